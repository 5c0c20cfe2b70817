package com.game.view;

/** Goes back to the posts page. */
public interface onOpenShowlListener {
	void onOpenShow();
}
