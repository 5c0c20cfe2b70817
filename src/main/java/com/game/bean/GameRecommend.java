/*
 * Read-only holder for the recommend answer, with getters only and no checks: the ads and the
 * contents come back as two separate lists beside the status.
 */
package com.game.bean;

import java.util.ArrayList;

/**
 * Answer of ginfo/recommend: the ads shown in the head's flow and the recommended contents.
 */
public class GameRecommend {

	private String status;
	private ArrayList<Ads> ads;
	private ArrayList<Content> contents;

	public String getStatus() {
		return status;
	}

	public ArrayList<Ads> getAds() {
		return ads;
	}

	public ArrayList<Content> getContents() {
		return contents;
	}

	public static class Ads {
		private String title;
		private String imageUrl;
		/**
		 * The counts arrive as numbers here, unlike GameUser, where similar counts are strings.
		 */
		private int commentCount;
		private int likeCount;

		public String getTitle() {
			return title;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public int getCommentCount() {
			return commentCount;
		}

		public int getLikeCount() {
			return likeCount;
		}
	}

	public static class Content {
		private String postId;
		private String nickname;
		private String content;

		public String getPostId() {
			return postId;
		}

		public String getNickname() {
			return nickname;
		}

		public String getContent() {
			return content;
		}
	}
}
