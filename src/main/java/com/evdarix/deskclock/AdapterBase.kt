/*
 * Each item carries its own layout id, which the adapter returns as the view type.
 * onCreateViewHolder uses that id to pick the factory and click listener registered under the
 * layout, and onBindViewHolder hands the item to the holder. setItems moves one shared change
 * notifier from the old items to the new ones. An item's notifyItemChanged therefore reaches the
 * external listener first and then rebinds its row. registerViewType must be called for every
 * layout the items use before the list is laid out.
 */
package com.evdarix.deskclock

import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import com.evdarix.deskclock.plugin.ApplyThemeEvent
import com.evdarix.deskclock.plugin.ThemeListener

/**
 * A list adapter over typed items. Each item names the layout it is shown with, which is its view
 * type; the holder factory registered for that layout makes the holders. An item that changes
 * (for example an alarm row expanding) is rebound and reported to the OnItemChangedListener.
 */
open class AdapterBase<T : AdapterBase.ItemWrapper<*>> : RecyclerView.Adapter<AdapterBase.HolderBase<*>>(),
        ThemeListener {

    /**
     * Both are keyed by layout id, which is also the view type.
     */
    private val factories = SparseArray<HolderBase.HolderFactory>()
    private val clickListeners = SparseArray<View.OnClickListener>()
    private var onItemChangedListener: OnItemChangedListener? = null
    private var items: List<T> = emptyList()

    /** Passes an item's change to the listener, then rebinds the item's row. */
    private val changeNotifier = object : OnItemChangedListener {
        override fun onItemChanged(itemWrapper: ItemWrapper<*>) {
            onItemChangedListener?.onItemChanged(itemWrapper)
            // indexOf uses equals and gives -1, which is NO_POSITION, for an item no longer in the
            // list, so no rebind is requested.
            val position = items.indexOf(itemWrapper)
            if (position != RecyclerView.NO_POSITION) {
                notifyItemChanged(position)
            }
        }

        override fun onItemChanged(itemWrapper: ItemWrapper<*>, payload: Any) {
            onItemChangedListener?.onItemChanged(itemWrapper, payload)
            val position = items.indexOf(itemWrapper)
            if (position != RecyclerView.NO_POSITION) {
                notifyItemChanged(position, payload)
            }
        }
    }

    /** Item ids are stable: a row keeps its holder across setItems. */
    fun setHasStableIds() {
        setHasStableIds(true)
    }

    /** Holders for rows of the given layout come from factory; listener, if any, gets their clicks. */
    fun registerViewType(factory: HolderBase.HolderFactory, listener: View.OnClickListener?, layoutId: Int) {
        factories.put(layoutId, factory)
        if (listener != null) {
            clickListeners.put(layoutId, listener)
        }
    }

    fun setOnItemChangedListener(listener: OnItemChangedListener?) {
        onItemChangedListener = listener
    }

    fun setItems(items: List<T>?) {
        // Detach from the old items first, so they stop rebinding rows of a list they are no
        // longer in.
        for (item in this.items) {
            item.removeOnItemChangedListener(changeNotifier)
        }
        // Null clears the list.
        this.items = items ?: emptyList()
        for (item in this.items) {
            item.addOnItemChangedListener(changeNotifier)
        }
        notifyDataSetChanged()
    }

    /**
     * Linear search; returns the first item with that id, or null when none has it.
     */
    fun findItemById(id: Long): T? = items.firstOrNull { it.itemId == id }

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long = items[position].itemId

    override fun getItemViewType(position: Int): Int = items[position].getLayoutId()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderBase<*> {
        // A layout with no registered factory fails here with IllegalArgumentException rather than
        // at bind time.
        val factory = factories.get(viewType)
                ?: throw IllegalArgumentException("No holder factory for view type $viewType")
        val holder = factory.onCreateViewHolder(parent, viewType)
        // The listener is set once, when the holder is made; a recycled holder keeps it.
        clickListeners.get(viewType)?.let { holder.itemView.setOnClickListener(it) }
        return holder
    }

    override fun onBindViewHolder(holder: HolderBase<*>, position: Int) {
        holder.bindItem(items[position])
    }

    /** Holders take the current theme when they are bound; the caller rebinds them after this. */
    override fun onApplyThemeEvent(event: ApplyThemeEvent?) {
    }

    interface OnItemChangedListener {
        fun onItemChanged(itemWrapper: ItemWrapper<*>)

        fun onItemChanged(itemWrapper: ItemWrapper<*>, payload: Any)
    }

    /** One row's data: the item, its stable id and the layout it is shown with. */
    abstract class ItemWrapper<T>(@JvmField val item: T, val itemId: Long) {
        private val listeners = ArrayList<OnItemChangedListener>()

        abstract fun getLayoutId(): Int

        fun addOnItemChangedListener(listener: OnItemChangedListener) {
            // Adding the same listener twice is ignored, so one change never notifies it twice.
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }

        fun removeOnItemChangedListener(listener: OnItemChangedListener) {
            listeners.remove(listener)
        }

        /** Tells the adapters showing this item that it changed, so its row is rebound. */
        fun notifyItemChanged() {
            // Iterates over a copy, so a listener may add or remove listeners while being
            // notified, as setItems does.
            for (listener in ArrayList(listeners)) {
                listener.onItemChanged(this)
            }
        }
    }

    /** The view of one row; bind fills it from the row's item. */
    abstract class HolderBase<T : ItemWrapper<*>>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /** The item last bound, or null before the first bind. */
        var item: T? = null
            private set

        @Suppress("UNCHECKED_CAST")
        internal fun bindItem(item: ItemWrapper<*>) {
            // The cast is unchecked, so a factory must make holders for the same item type that
            // its layout's items have.
            this.item = item as T
            bind(item)
        }

        protected abstract fun bind(item: T)

        interface HolderFactory {
            fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderBase<*>
        }
    }
}
