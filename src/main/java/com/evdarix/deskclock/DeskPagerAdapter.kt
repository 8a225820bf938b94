/*
 * The ViewPager drives it: instantiateItem and destroyItem add, attach or detach fragments in one
 * pending transaction, which finishUpdate commits and runs at once. Fragments are cached per
 * position and tagged with their tab's name, so after recreation the ones the FragmentManager
 * restored are reused. Only the primary page has its menu and user-visible hint turned on.
 */
package com.evdarix.deskclock

import android.app.Fragment
import android.app.FragmentTransaction
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import com.evdarix.deskclock.uidata.TabOrder
import com.evdarix.deskclock.uidata.UiDataModel

/**
 * The main screen's pages: one TabFragment (android.app.Fragment) per tab of UiDataModel, in
 * TabOrder, kept alive and attached/detached as the ViewPager needs them.
 */
class DeskPagerAdapter(private val deskClock: DeskClock) : PagerAdapter() {

    private val fragmentManager = deskClock.fragmentManager
    /**
     * One slot per tab, filled lazily by getTabFragment; getCount returns this size.
     */
    private val fragments = arrayOfNulls<TabFragment>(UiDataModel.getUiDataModel().tabs.size)
    private var currentTransaction: FragmentTransaction? = null
    private var currentPrimaryItem: Fragment? = null

    override fun getCount(): Int = fragments.size

    /** The page's fragment: the one the FragmentManager kept (tagged with its tab), else a new one. */
    fun getTabFragment(position: Int): TabFragment {
        var fragment = fragments[position]
        if (fragment == null) {
            val tab = TabOrder.tabAt(position)
            fragment = fragmentManager.findFragmentByTag(tab.name) as TabFragment?
                    ?: Fragment.instantiate(deskClock, FRAGMENTS.getValue(tab)) as TabFragment
            fragment.animationCallback = deskClock
            fragments[position] = fragment
        }
        return fragment
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Reuses the open transaction, so every change of one pager update is committed together.
        val transaction = currentTransaction ?: fragmentManager.beginTransaction()
        currentTransaction = transaction
        val fragment = getTabFragment(position)
        if (fragment.isAdded) {
            transaction.attach(fragment)
        } else {
            // The tag is the tab's name, the same one getTabFragment searches for.
            transaction.add(container.id, fragment, fragment.tab.name)
        }
        if (fragment !== currentPrimaryItem) {
            fragment.setMenuVisibility(false)
            fragment.userVisibleHint = false
        }
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val transaction = currentTransaction ?: fragmentManager.beginTransaction()
        currentTransaction = transaction
        // Detached, not removed: the fragment stays with the manager and is attached again when
        // its page returns.
        transaction.detach(obj as Fragment)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        val fragment = obj as Fragment
        if (fragment !== currentPrimaryItem) {
            currentPrimaryItem?.setMenuVisibility(false)
            currentPrimaryItem?.userVisibleHint = false
            fragment.setMenuVisibility(true)
            fragment.userVisibleHint = true
            currentPrimaryItem = fragment
        }
    }

    override fun finishUpdate(container: ViewGroup) {
        // Allows state loss, so a commit after the state is saved does not throw.
        currentTransaction?.commitAllowingStateLoss()
        currentTransaction = null
        if (!deskClock.isDestroyed) {
            // Runs the commit now, so the fragment's view exists when isViewFromObject compares
            // it; this is skipped once the activity is destroyed.
            fragmentManager.executePendingTransactions()
        }
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = (obj as Fragment).view === view

    companion object {
        /** The page class of each pager tab. */
        private val FRAGMENTS = mapOf(
                UiDataModel.Tab.SCENE to "com.evdarix.deskclock.scene.SceneFragment",
                UiDataModel.Tab.CALENDAR to "com.evdarix.deskclock.calendar.CalendarFragment")
    }
}
