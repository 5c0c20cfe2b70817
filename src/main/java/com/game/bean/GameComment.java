package com.game.bean;

import java.util.ArrayList;

/** Answer of post/postList: a page of a user's comments (his name and avatar once), each with its post. */
public class GameComment {
	private String status;
	private int count;
	private String name;
	private String iconUrl;
	private ArrayList<Data> data;

	public String getStatus() {
		return status;
	}

	public int getCount() {
		return count;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public ArrayList<Data> getDataList() {
		return data;
	}

	public static class Data {
		private String content;
		private long time;
		private GamePosts.Data post;

		public String getContent() {
			return content;
		}

		public long getTime() {
			return time;
		}

		public GamePosts.Data getPost() {
			return post;
		}
	}
}
