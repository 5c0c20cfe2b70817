package com.game.view;

/** Shows the user's new head picture. */
public interface onRefreshHeadListener {
	void onRefresh();
}
