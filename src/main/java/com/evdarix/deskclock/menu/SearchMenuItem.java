/*
 * Adds a search action view to the menu and remembers whether it was open and what it held.
 * Inflate builds a fresh SearchView each time from the remembered query and expanded flag. The
 * inner listener updates the flag when the view opens or closes, and text changes go to the
 * caller's query listener.
 */
package com.evdarix.deskclock.menu;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.evdarix.deskclock.R;

/**
 * 搜索菜单
 */
public final class SearchMenuItem implements MenuItemHandler {
    /**
     * 搜索监听器
     */
    private final SearchListener listener;

    /**
     * 监听器
     */
    private final SearchView.OnQueryTextListener queryListener;

    /**
     * 是否处于展开状态
     */
    public boolean expanded;

    /**
     * 查询关键字
     */
    public String query = "";

    /**
     * 上下文
     */
    private final Context context;

    /**
     * Restores "search_mode" and "search_query" from saved state. When state is null the item
     * starts collapsed with an empty query.
     */
    public SearchMenuItem(Context context, SearchView.OnQueryTextListener queryListener, Bundle savedState) {
        this.context = context;
        this.listener = new SearchListener();
        this.queryListener = queryListener;

        if (null != savedState) {
            expanded = savedState.getBoolean("search_mode", false);
            query = savedState.getString("search_query", "");
        }
    }

    @Override
    public final int getMenuItemId() {
        return R.id.menu_item_search;
    }

    @Override
    public final void inflate(Menu menu) {
        // A new SearchView per inflate means the remembered fields, not the old view, carry state
        // across menu rebuilds.
        final SearchView searchView = new SearchView(context);
        // Stops the keyboard from taking over the whole screen in landscape.
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        //输入时单词首字母大写
        searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        // Passing false sets the text without submitting it to the query listener.
        searchView.setQuery(query, false);
        searchView.setOnCloseListener(listener);
        searchView.setOnSearchClickListener(listener);
        searchView.setOnQueryTextListener(queryListener);

        // Menu.FIRST places search before the settings item, which uses order 0. It shows in the
        // bar only when there is room.
        menu.add(Menu.NONE,
            R.id.menu_item_search,
            Menu.FIRST,
            android.R.string.search_go).setActionView(searchView).setShowAsAction(
            MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Reopens the search view if it was expanded before a rebuild or restore, so the user
        // returns to the open field.
        if (expanded) {
            searchView.requestFocus();
            searchView.setIconified(false);
        }
    }

    @Override
    public final void updateItem(MenuItem item) {
    }

    @Override
    public final boolean onSelected() {
        // Returns false so a selection is never consumed here; the SearchView handles its own
        // clicks.
        return false;
    }

    /**
     * 监听器
     */
    private final class SearchListener implements SearchView.OnCloseListener, View.OnClickListener {
        @Override
        public final void onClick(View v) {
            // Clicking the search icon opens the field, so the item is marked expanded.
            expanded = true;
        }

        @Override
        public final boolean onClose() {
            expanded = false;
            // Returning false lets SearchView carry out its normal collapse after the flag is
            // cleared.
            return false;
        }
    }
}
