package com.game.bean;

import java.util.ArrayList;

/**
 * The answer of post/commentlist and post/post_repostlist: a page of a post's comments or reposts.
 */
public class GamePostComment {
	private String result;
	private ArrayList<Data> list;

	public String getResult() {
		return result;
	}

	public ArrayList<Data> getList() {
		return list;
	}

	/** One comment or repost: who wrote it, when, and its text. */
	public static class Data {
		private String nickname;
		private String headUrl;
		private String content;
		private long time;

		public String getNickname() {
			return nickname;
		}

		public String getHeadUrl() {
			return headUrl;
		}

		public String getContent() {
			return content;
		}

		public long getTime() {
			return time;
		}
	}
}
