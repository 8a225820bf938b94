/*
 * Holds the built-in scene catalogue, plus helpers that find themed icons and paint row
 * backgrounds. Entries are built once, when the object first initialises: labels come through
 * ResourcesHelper and hex colours are parsed at that point. To find an icon, getLabel picks the
 * themeData field that matches the scene id and uses it as the drawable name. Backgrounds are
 * tinted in place on the view's GradientDrawable.
 */
package com.evdarix.deskclock.scene

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.android.absbase.utils.ResourcesHelper
import com.evdarix.deskclock.R
import com.evdarix.deskclock.plugin.ThemeRegistry
import com.evdarix.deskclock.plugin.ThemeResourceResolver

/**
 *@Description:    场景事件
 */
object SceneItems {

    /**
     * Array order is display order and does not follow sceneId; each id here has its own case in
     * getLabel.
     */
    val items: Array<SceneItem> = arrayOf(
        // data : + 图标 + label
        createItem(2,R.string.scene_label_custom,R.drawable.t_main_icon_custom,"#4e9cf3","#3c8ae1"),
        createItem(3,R.string.scene_label_get_up,R.drawable.t_main_icon_getup,"#ffcd2f","#febb08"),
        createItem(4,R.string.scene_label_healthy_sleep,R.drawable.t_main_icon_sleep,"#b38ef3","#9d77e4"),
        createItem(7,R.string.scene_label_exercises,R.drawable.t_main_icon_exercise,"#00d4ae","#00c199"),
        createItem(6,R.string.scene_label_drink_water,R.drawable.t_main_icon_water,"#92d952","#7ac438"),
        createItem(5,R.string.scene_label_birthday,R.drawable.t_main_icon_birthday,"#ff6347","#f64a2f"),
        createItem(1,R.string.scene_label_schedule,R.drawable.t_main_icon_schedule,"#00c2ed","#00afdd"),
        createItem(13,R.string.scene_label_anniversary,R.drawable.t_main_icon_anniversaries,"#fb80c3","#e367ae")
    )

    /**
     * Returns the first item with that sceneId, or null when none matches.
     */
    fun findItemById(bindId:Int): SceneItem? {
        return items.firstOrNull{ it.sceneId == bindId }
    }

    /**
     * A null theme falls back to the registry's current resolver, and the result is null if that
     * is null too. A null name becomes an empty string.
     */
    fun getIconDrawable(sceneItem: SceneItem, theme:ThemeResourceResolver?): Drawable? {
        var resolve:ThemeResourceResolver? = theme
        if(resolve == null) {
            resolve = ThemeRegistry.getCurrentResolver()
        }
        return resolve?.getDrawable(getLabel(sceneItem,resolve).orEmpty())
    }

    /**
     * Appends _s to the themed name, so a name N is requested as N_s. Returns null when no
     * resolver is registered.
     */
    fun getSelectedIconDrawable(sceneItem: SceneItem): Drawable? {
        return ThemeRegistry.getCurrentResolver()?.let { it.getDrawable(getLabel(sceneItem,it) + "_s" ) }
    }

    fun applyBackground(item: SceneItem,view:View?) {
        applyBackgroundColor(item,view,null)
    }

    /**
     * A null color draws the item's two-colour gradient and a non-null one fills a single colour.
     * A background that is not a GradientDrawable gets the item's end colour, whatever color is
     * passed.
     */
    fun applyBackgroundColor(sceneItem: SceneItem,view:View?,color:Int?) {
        val drawable = view?.background
        if(drawable is GradientDrawable) {
            // mutate gives this view its own drawable state, so tinting one row does not change
            // other views that share the background resource.
            drawable.mutate()
            if(color != null) {
                drawable.setColor(color)
            } else {
                drawable.colors = intArrayOf(sceneItem.bgStartColor,sceneItem.bgEndColor)
            }
            // 去掉边框
            drawable.setStroke(0,0)
        } else {
            view?.setBackgroundColor(sceneItem.bgEndColor)
        }
    }

    private fun createItem(
        bindId:Int,
        strRes: Int,
        iconRes: Int,
        startColor: String,
        endColor: String): SceneItem {
        // bgResId is the same for every entry; each scene's look comes from the parsed start and
        // end colours. Color.parseColor throws on a malformed string, which would fail
        // initialisation of the object.
        return SceneItem(sceneId = bindId,
            label = ResourcesHelper.getString(strRes),
            iconResId = iconRes,
            bgResId = R.color.colorAccent,
            bgStartColor = Color.parseColor(startColor),
            bgEndColor = Color.parseColor(endColor))
    }

    private fun getLabel(item: SceneItem,theme:ThemeResourceResolver?): String? {
        var resolve:ThemeResourceResolver? = theme
        if(resolve == null) {
            resolve = ThemeRegistry.getCurrentResolver()
        }
        // Stays empty when no resolver exists, so the icon lookup asks for an empty name.
        var label:String? = ""
        if(resolve != null) {
            // Ids with no case of their own use the custom scene's name.
            label = when (item.sceneId) {
                2 -> resolve.themeData.sceneItemCustom
                3 -> resolve.themeData.sceneItemGetup
                1 -> resolve.themeData.sceneItemSchedule
                5 -> resolve.themeData.sceneItemBirthday
                6 -> resolve.themeData.sceneItemWater
                7 -> resolve.themeData.sceneItemExercise
                4 -> resolve.themeData.sceneItemSleep
                13 -> resolve.themeData.sceneItemAnniversaries
                else -> resolve.themeData.sceneItemCustom
            }
            // Also covers a theme that leaves one field null: for example, id 13 with no
            // anniversary name uses sceneItemCustom.
            if(label == null) {
                label = resolve.themeData.sceneItemCustom
            }
        }
        return label
    }
}
