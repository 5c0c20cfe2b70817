package com.game.view;

/** Opens the private messages. */
public interface onOpenMsgListener {
	void onOpenMsg();
}
