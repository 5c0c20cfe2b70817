package com.game.view;

/** Opens the followers list. */
public interface onShowFirendsListener {
	void onShow();
}
