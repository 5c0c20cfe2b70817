package com.game.view;

/** Opens a user's likes (empty uid: one's own). */
public interface onOpenLikeListener {
	void onOpenLike(String uid);
}
