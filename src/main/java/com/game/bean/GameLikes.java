package com.game.bean;

import java.util.ArrayList;

/** Answer of post/likeList: a page of the posts a user marked as likes, and how many there are. */
public class GameLikes {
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
