/*
 * Resolves drawables and colours for one theme, and picks how drawables are found from the theme's
 * type. The loaders are chosen once in init. Each getter goes through loadResource, which
 * validates its inputs, checks a weak-reference cache for this theme's own package, and otherwise
 * calls the loader. resources and themePackageName start null and must be set, as
 * ThemeRegistry.loadTheme does, before the default-argument getters return anything. getDialConfig
 * builds a ThemePlugin renderer from the dial section of the same theme data.
 */
package com.evdarix.deskclock.plugin

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import com.android.absbase.AppContext
import com.android.absbase.utils.DebugChecker
import com.evdarix.deskclock.plugin.clockface.AnalogClockDrawable
import com.evdarix.deskclock.plugin.clockface.PluginRenderer
import com.evdarix.deskclock.plugin.clockface.PointerData
import com.evdarix.deskclock.plugin.clockface.SecondHandDrawable
import com.evdarix.deskclock.plugin.clockface.ThemePlugin
import com.evdarix.deskclock.resource.AssetDrawables
import com.evdarix.deskclock.resource.ResourceLookup
import java.lang.ref.WeakReference

class ThemeResourceResolver(val themeData: ConfigBean.ThemeBean) {

    var resources: Resources? = null

    var themePackageName: String? = null

    /**
     * 缓存已经加载的资源
     */
    private val drawableCache = LinkedHashMap<String, WeakReference<Any>>()

    /**
     * 加载resource的方法
     */
    private val drawableLoader: ((String, Resources, String) -> Any?)?
    private val stringLoader: ((String, Resources, String) -> Any?)?
    private val colorLoader: ((String, Resources, String) -> Any?)?
    companion object {
        private const val TYPE_COLOR = "color"
        private const val TYPE_DRAWABLE = "drawable"
    }

    init {
        // Type 0 looks drawables up by name in the app's own package and ignores the packageName
        // argument. Type 2 looks them up in the given package. Any value other than 0, 1 or 2
        // leaves drawableLoader null, so getDrawable returns null.
        when (themeData.type) {
            0 -> drawableLoader = { resname: String, resources: Resources, packageName: String ->
                ResourceLookup.getDrawable(resname, resources,
                    AppContext.packageName
                )
            }
            // Type 1 reads files from assets under themeData.path/res and adds .png when the name
            // has no dot: "bg" becomes path/res/bg.png, while "bg.jpg" is used as is.
            1 -> drawableLoader = { resname: String, resources: Resources, packageName: String ->
                val path = if (!resname.contains(".")) {
                    "${themeData.path}/res/$resname.png"
                } else {
                    themeData.path + "/res/" + resname
                }
                AssetDrawables.loadDrawableFromAssets(path, resources, packageName)
            }
            2 -> drawableLoader = { resname: String, resources: Resources, packageName: String ->
                ResourceLookup.getDrawable(resname, resources, packageName)
            }
            else -> drawableLoader = null
        }
        stringLoader = { resname: String, resources: Resources, packageName: String -> ResourceLookup.getString(resname, resources, packageName) }
        // A value such as "#FF0000" is parsed directly, and a malformed one makes Color.parseColor
        // throw IllegalArgumentException. Other names are looked up as colour resources.
        colorLoader = { resname: String, resources: Resources, packageName: String ->
            if (resname.startsWith("#")) {
                Color.parseColor(resname)
            } else {
                ResourceLookup.getColor(resname, resources, packageName)
            }
        }
    }

    private fun loadResource(type: String, resname: String, resources: Resources?, packageName: String?,
                             useCache: Boolean, loader: ((String, Resources, String) -> Any?)?): Any? {
        // A missing type, package or Resources throws in debuggable builds and yields null
        // otherwise.
        if (type.isEmpty() || packageName.isNullOrEmpty() || resources == null){
            if (DebugChecker.isDebuggable()) {
                throw RuntimeException("Invalid parameter")
            }
            return null
        }
        if (resname.isBlank()) {
            return null
        }
        // The cache is used only when loading from this resolver's own package with useCache set.
        // Lookups against another package call the loader every time.
        val selfTheme = packageName == themePackageName
        // The type prefix keeps a drawable and a colour of the same name apart, e.g. "drawable_bg"
        // versus "color_bg". A cached object is returned to every caller while it is still
        // reachable. Once the weak reference clears, the loader runs again and the entry is
        // replaced.
        val key = type + "_" + resname
        var obj: Any? = if (selfTheme && useCache) (drawableCache[key]?.get()) else null
        if (obj == null && loader != null) {
            obj = loader(resname, resources, packageName!!)
            // Null results are not cached, so a missing resource is looked up again on each call.
            if (selfTheme && obj != null && useCache) {
                drawableCache[key] = WeakReference<Any>(obj)
            }
        }
        return obj
    }

    fun getDrawable(resname: String, resources: Resources? = this.resources,
                    themePackageName: String? = this.themePackageName,
                    useCache: Boolean = true): Drawable? {
        return loadResource(TYPE_DRAWABLE, resname, resources, themePackageName, useCache, drawableLoader) as? Drawable
    }

    fun getColor(resname: String, fallback: Int = Color.WHITE,
                 resources: Resources? = this.resources,
                 themePackageName: String? = this.themePackageName): Int {
        val obj = loadResource(TYPE_COLOR, resname, resources, themePackageName, true, colorLoader)
        // Anything other than an Int, including null for a missing resource, returns fallback,
        // which is white unless another value is passed.
        return if (obj is Int) {
            obj
        } else fallback
    }


    fun getDrawable(resname: String): Drawable? {
        return getDrawable(resname, resources, themePackageName, true)
    }

    fun getColor(resname: String): Int {
        return getColor(resname, Color.WHITE, resources, themePackageName)
    }

    fun getColorOrDefault(resname: String): Int {
        return getColor(resname, Color.WHITE, resources, themePackageName)
    }


    /**
     * 表盘配置；字段为空时根据主题数据构建
     */
    private var cachedDial: PluginRenderer? = null
        get() {
            if (field != null) return field

            val resources = resources
            val pkgname = themePackageName
            val dial = themeData.dial
            // Returns null until resources and package name are set, or when the theme has no dial
            // section.
            if (resources == null || pkgname == null || dial == null) return null
            return ThemePlugin(resources, pkgname).apply {
                // Missing background or face names become empty strings.
                mainBgRes = dial.clockBg ?: ""
                previewRes = dial.clockFace ?: ""

                // Each gear becomes a SecondHandDrawable, and layers stays unassigned when the
                // gear list is empty.
                dial.gears?.also {
                    val list: MutableList<SecondHandDrawable> = ArrayList<SecondHandDrawable>()

                    for (secondPointer in it) {
                        list.add(SecondHandDrawable(
                            secondPointer.resname,
                            secondPointer.posX,
                            secondPointer.posY,
                            secondPointer.speed,
                            secondPointer.sAngle,
                            secondPointer.eAngle,
                            resources, pkgname)
                        )
                    }

                    if (list.size > 0) {
                        layers = list.toTypedArray<SecondHandDrawable>()
                    }
                }

                dial.pointers?.also {
                    // Absent hands fall back to an empty name and position 0F, 0F.
                    val pointerData = PointerData(
                        it.hour?.resname ?: "",
                        it.hour?.x ?: 0F, it.hour?.y ?: 0F,
                        it.minute?.resname ?: "",
                        it.minute?.x ?: 0F, it.minute?.y ?: 0F,
                        it.second?.resname ?: "",
                        it.second?.x ?: 0F, it.second?.y ?: 0F,
                        it.center?.resname ?: ""
                    )
                    // 加载指针
                    overlay = AnalogClockDrawable(pointerData, resources, pkgname)
                }
            }
        }


    fun getDialConfig(): PluginRenderer? {
        return cachedDial
    }
}
