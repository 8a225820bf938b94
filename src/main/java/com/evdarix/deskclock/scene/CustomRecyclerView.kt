/*
 * Wraps a vertical RecyclerView of strings and an add button in one inflated layout, reading the
 * button text and a max item count from XML attributes. setData copies the strings into this
 * view's own list and builds a new ItemAdapter over that same list, so removeItem can change the
 * list in place and only ask the adapter to redraw. Row clicks, row deletes and add clicks all go
 * to the one OptionListener, and nothing happens on them until it is set.
 */
package com.evdarix.deskclock.scene

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.evdarix.deskclock.R

class CustomRecyclerView
@JvmOverloads
constructor(private val context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    var items: MutableList<String> = ArrayList()
    var adapter: ItemAdapter? = null
    private var optionListener: OptionListener? = null
    private var recyclerView: RecyclerView? = null

    var maxItemCount = 5

    var addButton: TextView? = null

    init {

        val inflater = LayoutInflater.from(context)
        // Inflated with attachToRoot true, so custom_rv's views become children of this
        // LinearLayout and the lookups below search them.
        val view = inflater.inflate(R.layout.custom_rv, this, true)
        recyclerView = view.findViewById(R.id.id_rv)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.isNestedScrollingEnabled = false
        addButton = view.findViewById(R.id.id_tv_add)
        addButton?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                optionListener?.onAddClick()
            }
        })

        // Index 0 is read as the add-button text and index 1 as the max count, 5 when absent;
        // recycle has to come after both reads.
        val typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomRecyclerView)
        val addBtnText = typedArray.getString(0)
        maxItemCount = typedArray.getInteger(1, 5)
        // An empty or missing text leaves the layout's own button text in place.
        if (!TextUtils.isEmpty(addBtnText)) {
            addButton?.text = addBtnText
        }

        typedArray.recycle()
    }

    fun setData(items: List<String>) {
        this.items.clear()
        for (value in items) {
            this.items.add(value)
        }
        // A new adapter on each call; its callbacks read optionListener at click time, so a
        // listener set later still receives them.
        adapter = ItemAdapter(context = getContext(), items = this.items)
        adapter?.itemClickListener = object : ItemAdapter.ItemClickListener{
            override fun onItemClick(position: Int) {
                optionListener?.onItemClick(position)
            }

            override fun onItemDelete(position: Int) {
                optionListener?.onItemDelete(position)
            }

        }
        recyclerView?.adapter = adapter
    }

    // Throws if index is outside the list; the full rebind also refreshes the positions captured
    // by each row's listeners, e.g. after removing index 1 of 3 the old third row reports 1.
    fun removeItem(index: Int) {
        items.removeAt(index)
        adapter?.notifyDataSetChanged()
        addButton?.visibility = View.VISIBLE
    }

    fun setOptionListener(optionListener: OptionListener) {
        this.optionListener = optionListener
    }

    fun setAddBtnText(text: String) {
        addButton?.text = text
    }

    fun setAddBtnText(stringResoureId: Int) {
        addButton?.text = resources.getString(stringResoureId)
    }

    fun setAddBtnTextColor(color: Int?) {
        addButton?.setTextColor(color!!)
    }

    fun setAddBtnVisibility(visibility: Int) {
        addButton?.visibility = visibility
    }

    interface OptionListener {
        fun onAddClick()
        fun onItemClick(position: Int)
        fun onItemDelete(position: Int)
    }
}
