package com.game.bean;

import java.util.ArrayList;

/**
 * The answer of post/postLikes: a page of the users who liked a post.
 */
public class GamePostLike {
	private String result;
	private ArrayList<Data> list;

	public String getResult() {
		return result;
	}

	public ArrayList<Data> getList() {
		return list;
	}

	/** One user who liked the post. */
	public static class Data {
		private String nickname;
		private String headUrl;

		public String getNickname() {
			return nickname;
		}

		public String getHeadUrl() {
			return headUrl;
		}
	}
}
