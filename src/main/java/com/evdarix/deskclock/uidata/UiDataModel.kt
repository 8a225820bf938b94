/*
 * A single process-wide model holds the main screen's tab state: the selected pager tab, each
 * tab's scrolled-to-top flag, and two listener lists. setSelectedTab first tells the TabListeners,
 * then the TabScrollListeners with the new tab's own scroll flag. setTabScrolledToTop notifies
 * only when the tab it changes is the selected one. Each Tab constant loads its icon lazily from
 * the current theme and caches it until onThemeApplied clears all of them. The model also answers
 * small lookups that read the app context: animation duration, weekday names and shortcut ids.
 */
package com.evdarix.deskclock.uidata

import android.graphics.drawable.Drawable
import android.support.annotation.StringRes
import com.android.absbase.AppContext
import com.evdarix.deskclock.R
import com.evdarix.deskclock.plugin.ConfigBean
import com.evdarix.deskclock.plugin.ThemeRegistry
import java.text.DateFormatSymbols

/**
 * The main screen's state: its tabs, the selected one, and whether each tab's content is
 * scrolled to its top.
 */
class UiDataModel private constructor() {

    /**
     * The main screen's tabs. SCENE and CALENDAR are the pager's pages; the other values name the
     * timer and stopwatch pages and the events logged for them.
     */
    enum class Tab(
            @StringRes private val labelResId: Int,
            private val iconResId: Int,
            private val themeIcon: (ConfigBean.ThemeBean) -> String
    ) {
        /**
         * Each lambda picks this tab's icon name out of the theme data; getDrawable hands that
         * name to the current resolver.
         */
        SCENE(R.string.tab_label_scene, R.drawable.t_main_icon_scene, { it.mainIconScene }),
        CALENDAR(R.string.tab_label_calendar, R.drawable.t_main_icon_calendar, { it.mainIconCalendar }),
        ALARMS(R.string.tab_label_alarms, R.drawable.t_main_icon_calendar, { it.mainIconAlarm }),
        CLOCKS(R.string.tab_label_clocks, R.drawable.t_main_icon_scene, { it.mainIconClock }),
        TIMERS(R.string.tab_label_timers, R.drawable.t_main_icon_timer, { it.mainIconTimer }),
        STOPWATCH(R.string.tab_label_stopwatch, R.drawable.t_main_icon_stopwatch, { it.mainIconStopwatch });

        /** Loaded once per theme; onThemeApplied drops it. */
        private var drawable: Drawable? = null

        fun getLabelResId(): Int = labelResId

        fun getIconResId(): Int = iconResId

        /** The current theme's icon for this tab, or null when the theme has none. */
        fun getDrawable(): Drawable? {
            // On a cache miss with no current resolver, this returns null and caches nothing, so a
            // later call tries again once a theme is set.
            if (drawable == null) {
                val resolver = ThemeRegistry.getCurrentResolver() ?: return null
                // If the resolver yields null, drawable stays null and the lookup repeats on the
                // next call.
                drawable = resolver.getDrawable(themeIcon(resolver.themeData))
            }
            return drawable
        }

        /**
         * onThemeApplied calls this for every constant, so the next getDrawable reloads the icon
         * from the new theme.
         */
        internal fun clearDrawable() {
            drawable = null
        }
    }

    /** The pager's tabs, in order. */
    val tabs: List<Tab> = listOf(Tab.SCENE, Tab.CALENDAR)

    /**
     * Starts on SCENE, which is also tabs[0].
     */
    private var selectedTab = Tab.SCENE
    private val tabListeners = ArrayList<TabListener>()
    /**
     * Holds only tabs whose flag has been set; isTabScrolledToTop reads a missing entry as true.
     */
    private val scrolledToTop = HashMap<Tab, Boolean>()
    private val scrollListeners = ArrayList<TabScrollListener>()

    fun getSelectedTab(): Tab = selectedTab

    /** Tells every TabListener when the selection changes. */
    fun setSelectedTab(tab: Tab) {
        val old = selectedTab
        // Selecting the tab that is already selected does nothing, and no listener hears it.
        if (old != tab) {
            selectedTab = tab
            // Iterates over a copy, so a listener may add or remove listeners inside its callback
            // without breaking the loop.
            for (listener in ArrayList(tabListeners)) {
                listener.onSelectedTabChanged(tab)
            }
            // Scroll listeners then get the new tab's own flag. For example, switching to a
            // CALENDAR tab that was never scrolled reports true.
            notifyScrolled()
        }
    }

    fun addTabListener(listener: TabListener) {
        tabListeners.add(listener)
    }

    fun removeTabListener(listener: TabListener) {
        tabListeners.remove(listener)
    }

    fun setTabScrolledToTop(tab: Tab, scrolledToTop: Boolean) {
        // Compares against the effective value, so setting true on a tab with no entry is a no-op
        // and stores nothing.
        if (isTabScrolledToTop(tab) != scrolledToTop) {
            this.scrolledToTop[tab] = scrolledToTop
            // A change to a background tab is only stored; listeners hear it through
            // notifyScrolled when that tab is next selected.
            if (tab == selectedTab) {
                notifyScrolled()
            }
        }
    }

    /**
     * Defaults to true, so a tab never reported counts as being at its top.
     */
    fun isTabScrolledToTop(tab: Tab): Boolean = scrolledToTop[tab] ?: true

    fun isSelectedTabScrolledToTop(): Boolean = isTabScrolledToTop(selectedTab)

    fun addTabScrollListener(listener: TabScrollListener) {
        scrollListeners.add(listener)
    }

    fun removeTabScrollListener(listener: TabScrollListener) {
        scrollListeners.remove(listener)
    }

    private fun notifyScrolled() {
        val top = isSelectedTabScrolledToTop()
        // Iterates over a copy for the same reason as setSelectedTab, since listeners may
        // unregister while being notified.
        for (listener in ArrayList(scrollListeners)) {
            listener.onSelectedTabScrollChanged(selectedTab, top)
        }
    }

    /** Duration of the fab and button animations, in ms. */
    fun getAnimationDuration(): Int =
            AppContext.getContext().resources.getInteger(android.R.integer.config_shortAnimTime)

    /** The short name of a Calendar day (Calendar.SUNDAY..SATURDAY), e.g. "Mon". */
    fun getShortWeekday(calendarDay: Int): String = DateFormatSymbols.getInstance().shortWeekdays[calendarDay]

    /** The shortcut id that an event of this category and action stands for. */
    fun getShortcutId(@StringRes category: Int, @StringRes action: Int): String {
        val context = AppContext.getContext()
        // Stopwatch shortcuts use the category string alone and ignore the action. Other shortcuts
        // join both strings: if they resolve to "timer" and "start", the id is "timer_start".
        if (category == R.string.category_stopwatch) {
            return context.getString(category)
        }
        return context.getString(category) + "_" + context.getString(action)
    }

    /** Told when the selected tab or its scroll state changes. */
    interface TabScrollListener {
        fun onSelectedTabScrollChanged(selectedTab: Tab, scrolledToTop: Boolean)
    }

    companion object {
        /**
         * Created eagerly with the companion; getUiDataModel and getInstance both return this same
         * object.
         */
        private val instance = UiDataModel()

        @JvmStatic
        fun getUiDataModel(): UiDataModel = instance

        @JvmStatic
        fun getInstance(): UiDataModel = instance

        /** A new theme was applied: the tab icons are loaded again from it. */
        @JvmStatic
        fun onThemeApplied() {
            // Clears every constant, not just those in tabs, since each constant caches its own
            // drawable.
            for (tab in Tab.values()) {
                tab.clearDrawable()
            }
        }
    }
}
