package com.game.view;

/** Opens a user's photos (empty uid: one's own). */
public interface onOpenPhotoListener {
	void onOpenPhoto(String uid);
}
