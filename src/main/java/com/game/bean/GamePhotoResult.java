package com.game.bean;

import java.util.ArrayList;

/** Answer of post/photoList: a page of the pictures of a user's posts and their total. */
public class GamePhotoResult {
	private String status;
	private int total;
	private ArrayList<Data> data;

	public String getStatus() {
		return status;
	}

	public int getTotal() {
		return total;
	}

	public ArrayList<Data> getData() {
		return data;
	}

	public static class Data {
		private String url;

		public String getUrl() {
			return url;
		}
	}
}
