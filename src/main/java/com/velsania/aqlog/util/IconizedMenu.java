/*
 * Wraps a support MenuBuilder and a MenuPopupHelper anchored to the given view. Callers inflate
 * items into getMenu with getMenuInflater, set a listener, then call show. The object registers
 * itself as the menu's callback, so a picked item arrives in onMenuItemSelected and is passed on
 * to the listener.
 */
package com.velsania.aqlog.util;

import android.content.Context;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/**
 * A popup menu anchored to a view that shows each item's icon beside its title.
 */
public class IconizedMenu implements MenuBuilder.Callback {

	private Context context;
	private MenuBuilder menu;
	private MenuPopupHelper popup;
	private OnMenuItemClickListener menuItemClickListener;

	public IconizedMenu(Context context, View anchor) {
		this.context = context;
		menu = new MenuBuilder(context);
		menu.setCallback(this);
		popup = new MenuPopupHelper(context, menu, anchor);
		// Popup menus hide item icons unless this is forced.
		popup.setForceShowIcon(true);
	}

	public MenuInflater getMenuInflater() {
		return new SupportMenuInflater(context);
	}

	public Menu getMenu() {
		return menu;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	public void show() {
		popup.show();
	}

	@Override
	public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
		// Without a listener the pick is reported as not handled.
		return menuItemClickListener != null && menuItemClickListener.onMenuItemClick(item);
	}

	@Override
	public void onMenuModeChange(MenuBuilder menu) {
	}

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(MenuItem item);
	}
}
