package com.game.view;

/** Sends a failed private message again. */
public interface onRetrySendMsgListener {
	void onRetry(int index);
}
