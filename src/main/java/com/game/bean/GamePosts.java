/*
 * A page of posts, with today's count and the total number of pages. Each Data is one post,
 * holding its author, content, image, counters and liked flag. A repost holds the post it forwards
 * in forwardPost, which is of the same type.
 */
package com.game.bean;

import java.util.ArrayList;

/** A page of posts (post/list) as the server answers it; filled by Gson. */
public class GamePosts {
	private String status;
	private int todayCount;
	private int totalPage;
	private ArrayList<Data> data;

	public String getStatus() {
		return status;
	}

	public int getTodayCount() {
		return todayCount;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public ArrayList<Data> getData() {
		return data;
	}

	/** One post; a post/query answer is one of these with its result. */
	public static class Data {
		private String result;
		private String postId;
		private String userId;
		private String name;
		private String headUrl;
		private String content;
		private String imageUrl;
		private long time;
		private int likeCount;
		private int commentCount;
		private int forwardCount;
		private boolean liked;
		/**
		 * The forwarded post of a repost, itself a Data.
		 */
		private Data forwardPost;

		public String getResult() {
			return result;
		}

		public String getPostId() {
			return postId;
		}

		public String getUserId() {
			return userId;
		}

		public String getName() {
			return name;
		}

		public String getHeadUrl() {
			return headUrl;
		}

		public String getContent() {
			return content;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public long getTime() {
			return time;
		}

		public int getLikeCount() {
			return likeCount;
		}

		/**
		 * Takes a long but stores an int. The cast keeps only the low 32 bits, so a count above
		 * Integer.MAX_VALUE would not read back the same.
		 */
		public void setLikeCount(long likeCount) {
			this.likeCount = (int) likeCount;
		}

		public int getCommentCount() {
			return commentCount;
		}

		public void setCommentCount(long commentCount) {
			this.commentCount = (int) commentCount;
		}

		public int getForwardCount() {
			return forwardCount;
		}

		/**
		 * Changes the liked flag on this post; the count is changed separately, through
		 * setLikeCount.
		 */
		public void setLiked(boolean liked) {
			this.liked = liked;
		}

		public Data getForwardPost() {
			return forwardPost;
		}
	}
}
