package com.game.view;

/** Reloads a page (after a login, or when it shows again). */
public interface onRefreshViewListener {
	void onRefresh();
}
