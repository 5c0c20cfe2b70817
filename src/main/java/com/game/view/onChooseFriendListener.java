package com.game.view;

/** Opens a user's detail page. */
public interface onChooseFriendListener {
	void onChoose(String uid);
}
