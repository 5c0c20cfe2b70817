package com.game.view;

/** Opens the dialogue with a user. */
public interface onOpenMsgDetailListener {
	void onOpenDetailMsg(String uid);
}
