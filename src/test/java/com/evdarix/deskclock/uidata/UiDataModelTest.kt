package com.evdarix.deskclock.uidata

import android.view.View
import com.evdarix.deskclock.DropShadowHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The tab model: selection tells its listeners once, and the drop shadow follows the selected tab's scroll. */
@RunWith(RobolectricTestRunner::class)
class UiDataModelTest {
    @Test
    fun selectionAndScrollReachListeners() {
        val model = UiDataModel.getUiDataModel()
        assertEquals(listOf(UiDataModel.Tab.SCENE, UiDataModel.Tab.CALENDAR), (0 until model.tabs.size).map { TabOrder.tabAt(it) })
        model.setSelectedTab(UiDataModel.Tab.SCENE)
        val seen = ArrayList<UiDataModel.Tab>()
        val listener = object : TabListener {
            override fun onSelectedTabChanged(selectedTab: UiDataModel.Tab) {
                seen.add(selectedTab)
            }
        }
        model.addTabListener(listener)
        model.setSelectedTab(UiDataModel.Tab.CALENDAR)
        model.setSelectedTab(UiDataModel.Tab.CALENDAR)
        model.removeTabListener(listener)
        model.setSelectedTab(UiDataModel.Tab.SCENE)
        assertEquals(listOf(UiDataModel.Tab.CALENDAR), seen)

        val shadow = View(RuntimeEnvironment.getApplication())
        val helper = DropShadowHelper(shadow, model)
        assertEquals(View.INVISIBLE, shadow.visibility)
        model.setTabScrolledToTop(UiDataModel.Tab.CALENDAR, false)
        assertEquals(View.INVISIBLE, shadow.visibility)
        model.setSelectedTab(UiDataModel.Tab.CALENDAR)
        assertEquals(View.VISIBLE, shadow.visibility)
        helper.stop()
        model.setTabScrolledToTop(UiDataModel.Tab.CALENDAR, true)
        assertEquals(View.VISIBLE, shadow.visibility)
        model.setSelectedTab(UiDataModel.Tab.SCENE)
    }
}
