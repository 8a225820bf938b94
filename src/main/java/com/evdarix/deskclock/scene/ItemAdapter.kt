/*
 * Shows a list of strings as rows with a title and a delete icon, giving each row new click
 * listeners on every bind that report its position to itemClickListener. The list is read live by
 * getItemCount and binding, so whoever changes it must notify the adapter.
 */
package com.evdarix.deskclock.scene

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evdarix.deskclock.R

class ItemAdapter(private val context: Context, private val items: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var itemClickListener: ItemClickListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder returns only ItemViewHolder instances.
        val h = holder as ItemViewHolder
        h.titleView?.text = items[position]
        // The position is captured now, so it stays correct only until the next bind after a
        // change.
        h.titleView?.setOnClickListener(TitleClickListener(this, position))
        h.deleteView?.setOnClickListener(DeleteClickListener(this, position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        // attachToRoot is false because the RecyclerView adds the row itself; parent still
        // supplies the layout params.
        val view: View = inflater.inflate(R.layout.custom_rv_item, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleView: TextView? = null
        var deleteView: ImageView? = null

        init {
            titleView = itemView.findViewById(R.id.id_custom_rv_item_tv_title)
            deleteView = itemView.findViewById(R.id.id_custom_rv_item_iv_delete)
        }
    }

    interface ItemClickListener {
        fun onItemClick(position: Int)
        fun onItemDelete(position: Int)
    }

}
