/*
 * Stand-in for the community server's posts (not the real server): the posts, their comments,
 * reposts, likes and favourites, and the pictures uploaded with them, kept in memory. PostRoutes
 * answers the post/ URLs from it; other areas read it through CommunityState.
 */
package com.sysaria.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PostState {
	/** Who did something to a post, when, and what they wrote (null for a like). */
	public static class Entry {
		public final String uid;
		public final String nickname;
		public final String headUrl;
		public final String content;
		public final long time = System.currentTimeMillis();

		public Entry(String uid, String nickname, String headUrl, String content) {
			this.uid = uid;
			this.nickname = nickname;
			this.headUrl = headUrl;
			this.content = content;
		}
	}

	/** One post: its author and text (an Entry), its picture's URL (or null) and the post it forwards (or null). */
	public static class Post {
		public final String id;
		public final Entry author;
		public final String imageUrl;
		public final Post forwarded;
		public final List<Entry> comments = new ArrayList<>();
		public final List<Entry> reposts = new ArrayList<>();
		public final List<Entry> likes = new ArrayList<>();
		/** The uids of the users who made it a favourite. */
		public final Set<String> favs = new LinkedHashSet<>();

		Post(String id, Entry author, String imageUrl, Post forwarded) {
			this.id = id;
			this.author = author;
			this.imageUrl = imageUrl;
			this.forwarded = forwarded;
		}

		public boolean likedBy(String uid) {
			for (Entry like : likes) {
				if (like.uid.equals(uid)) {
					return true;
				}
			}
			return false;
		}
	}

	/** Every post, newest first. Lock this state object while reading it. */
	public final List<Post> posts = new ArrayList<>();
	/** Uploaded pictures by the path they are served from. */
	public final Map<String, byte[]> images = new HashMap<>();

	public synchronized Post add(Entry author, String imageUrl, Post forwarded) {
		Post post = new Post(String.valueOf(posts.size() + 1), author, imageUrl, forwarded);
		posts.add(0, post);
		return post;
	}

	public synchronized Post find(String id) {
		for (Post post : posts) {
			if (post.id.equals(id)) {
				return post;
			}
		}
		return null;
	}
}
