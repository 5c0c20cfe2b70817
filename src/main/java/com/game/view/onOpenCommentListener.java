package com.game.view;

/** Opens a user's comments (empty uid: one's own). */
public interface onOpenCommentListener {
	void onOpenComment(String uid);
}
