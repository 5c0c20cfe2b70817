package com.game.view;

/** Opens a post's detail page. */
public interface onOpenPostDetailListener {
	void onOpenPost(String postId);
}
