/*
 * Shows a fixed list of SceneItem rows in a RecyclerView and styles them from the current theme
 * resolver. The constructor runs onApplyThemeEvent(null), so theme, bgColor and textColor are read
 * from ThemeRegistry before any row binds, with no refresh. Later theme events read them again and
 * rebind every row. A row click goes through SceneItemClickListener to whatever listener holds
 * when the click happens.
 */
package com.evdarix.deskclock.scene

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.evdarix.deskclock.R
import com.evdarix.deskclock.plugin.ApplyThemeEvent
import com.evdarix.deskclock.plugin.ThemeListener
import com.evdarix.deskclock.plugin.ThemeRegistry
import com.evdarix.deskclock.plugin.ThemeResourceResolver

/**
 *@Description:    场景列表
 */
class SceneAdapter(private val context:Context,private val sceneItemList:List<SceneItem>):RecyclerView.Adapter<RecyclerView.ViewHolder>(),ThemeListener {

    /**
     * Read when the row is clicked, not when it is bound, so setting it after binding still takes
     * effect.
     */
    var listener: OnItemClickListener? = null

    /**
     * Zero means no theme colour, and each row then keeps its own start and end gradient colours.
     */
    private var bgColor:Int = Color.TRANSPARENT
    /**
     * While this is null, rows use each item's bundled iconResId and gradient background.
     */
    private var theme:ThemeResourceResolver? = null
    private var textColor:Int = Color.WHITE

    init {
        onApplyThemeEvent(null)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Both branches inflate the same layout, so type 99 and every other type get identical
     * holders.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            99 -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_scene, parent, false)
                ViewHolder(itemView)
            }
            else->{
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_scene, parent, false)
                ViewHolder(itemView)
            }
        }
    }

    /**
     * The scene id is the view type, so rows are recycled only among items with the same id.
     */
    override fun getItemViewType(position: Int): Int {
       return sceneItemList[position].sceneId
    }

    override fun getItemCount(): Int {
        return sceneItemList.size
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var label: TextView? = itemView.findViewById(R.id.id_scene_item_tv_label) as TextView?
        var icon: ImageView? = itemView.findViewById(R.id.id_scene_item_iv_icon) as ImageView?
        var root: RelativeLayout? = itemView.findViewById(R.id.id_scene_item_rl_root) as RelativeLayout?
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = sceneItemList[position]
        val h = holder as ViewHolder
        h.label?.text = item.label
        h.label?.setTextColor(textColor)
        if(theme != null) {
            val icon = SceneItems.getIconDrawable(item,theme!!)
            h.icon?.setImageDrawable(icon)
            // A non-zero theme colour fills every row with one flat colour; zero keeps the
            // per-item gradient.
            if(bgColor != 0) {
                h.root?.setBackgroundResource(R.drawable.scene_item_bg)
                SceneItems.applyBackgroundColor(item,h.root,bgColor)
            } else {
                h.root?.setBackgroundResource(R.drawable.scene_item_color_bg)
                SceneItems.applyBackground(item,h.root)
            }
        } else {
            h.icon?.setImageResource(item.iconResId)
            SceneItems.applyBackground(item,h.root)
        }
        // The position is fixed when the row is bound, and that value is what the click reports.
        h.root?.setOnClickListener(SceneItemClickListener(this,position))
    }

    override fun onApplyThemeEvent(event: ApplyThemeEvent?) {
        val resolver = ThemeRegistry.getCurrentResolver()
        // With no current resolver, the theme values already held are kept.
        if(resolver != null) {
            theme = resolver
            bgColor = resolver.getColor(resolver.themeData.sceneItemBgColor,Color.TRANSPARENT)
            textColor = resolver.getColor(resolver.themeData.textColor)
            // The null event from init skips notifyDataSetChanged, because no rows exist yet.
            if(event != null) {
                notifyDataSetChanged()
            }
        }
    }

}
