package com.game.view;

/** Opens a user's favourites (empty uid: one's own). */
public interface onOpenFavListener {
	void onOpenFav(String uid);
}
