package com.game.view;

/** Opens the page that sends a post. */
public interface onOpenPostSendlListener {
	void onOpenSend();
}
