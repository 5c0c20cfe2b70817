/*
 * Stand-in for the community server's store of posts (not the real server), as far as the me
 * area reads it: posts with their picture, who liked and who favoured them, and their comments.
 * CommunityState keeps one; the posts area's routes are the ones that change it in the app.
 */
package com.sysaria.stub;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PostRecords {
	public static class Post {
		public final String id;
		public final String uid;
		public final String content;
		public final String imageUrl;
		public final long time;
		public final Set<String> likers = new LinkedHashSet<>();
		public final Set<String> favers = new LinkedHashSet<>();
		public final List<Comment> comments = new ArrayList<>();

		Post(String id, String uid, String content, String imageUrl, long time) {
			this.id = id;
			this.uid = uid;
			this.content = content;
			this.imageUrl = imageUrl;
			this.time = time;
		}
	}

	public static class Comment {
		public final String uid;
		public final String content;
		public final long time;

		Comment(String uid, String content, long time) {
			this.uid = uid;
			this.content = content;
			this.time = time;
		}
	}

	/** Posts, oldest first. */
	public final List<Post> posts = new ArrayList<>();

	public synchronized Post add(String uid, String content, String imageUrl) {
		Post post = new Post(String.valueOf(posts.size() + 1), uid, content, imageUrl, System.currentTimeMillis());
		posts.add(post);
		return post;
	}

	public synchronized Comment comment(Post post, String uid, String content) {
		Comment comment = new Comment(uid, content, System.currentTimeMillis());
		post.comments.add(comment);
		return comment;
	}
}
