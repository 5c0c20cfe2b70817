package com.game.bean;

import java.util.ArrayList;

/** Answer of post/favList: a page of the posts a user marked as favourites, and how many there are. */
public class GameFavs {
	private String status;
	private int count;
	private ArrayList<GamePosts.Data> posts;

	public String getStatus() {
		return status;
	}

	public int getCount() {
		return count;
	}

	public ArrayList<GamePosts.Data> getPosts() {
		return posts;
	}
}
