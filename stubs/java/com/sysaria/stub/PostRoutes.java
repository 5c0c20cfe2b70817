/*
 * Stand-in (not the real community server): the post/ URLs, answered from CommunityState.posts
 * (PostState). post/list pages the posts newest first; post/send takes a text post as a form or a
 * post with its picture as multipart, the picture then served from the URL the post names.
 */
package com.sysaria.stub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PostRoutes {
	private final CommunityState state;
	private final PostState posts;
	private final StubServer server;

	PostRoutes(StubServer server) {
		this.server = server;
		this.state = server.state;
		this.posts = server.state.posts;
	}

	public static void register(StubServer server) {
		PostRoutes routes = new PostRoutes(server);
		server.routes.put("/post/list", routes::list);
		server.routes.put("/post/send", routes::send);
		server.routes.put("/post/query", routes::query);
		server.routes.put("/post/commentlist", r -> routes.entries(r, false));
		server.routes.put("/post/post_repostlist", r -> routes.entries(r, true));
		server.routes.put("/post/postLikes", routes::likes);
		server.routes.put("/post/like", routes::like);
		server.routes.put("/post/fav", routes::fav);
		server.routes.put("/post/comment", routes::comment);
		server.routes.put("/post/repost", routes::repost);
	}

	/** A post as GamePosts.Data reads it, for the user of the given uid. */
	public static Map<String, Object> post(PostState.Post post, String uid) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("postId", post.id);
		answer.put("userId", post.author.uid);
		answer.put("name", post.author.nickname);
		answer.put("headUrl", post.author.headUrl);
		answer.put("content", post.author.content);
		answer.put("imageUrl", post.imageUrl);
		answer.put("time", post.author.time);
		answer.put("likeCount", post.likes.size());
		answer.put("commentCount", post.comments.size());
		answer.put("forwardCount", post.reposts.size());
		answer.put("liked", post.likedBy(uid));
		if (post.forwarded != null) {
			answer.put("forwardPost", post(post.forwarded, uid));
		}
		return answer;
	}

	private static PostState.Entry entry(CommunityState.Account user, String content) {
		return new PostState.Entry(user.uid, user.nickname, user.avatar, content);
	}

	private Object list(StubServer.Request request) {
		CommunityState.Account user = state.user(request);
		if (user == null) {
			return CommunityState.invalid();
		}
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		synchronized (posts) {
			int todayCount = 0;
			for (PostState.Post post : posts.posts) {
				todayCount += post.author.time >= today.getTimeInMillis() ? 1 : 0;
			}
			List<Map<String, Object>> data = new ArrayList<>();
			for (PostState.Post post : request.page(posts.posts)) {
				data.add(post(post, user.uid));
			}
			Map<String, Object> answer = CommunityState.answer("SUCCESS");
			int size = Math.max(1, request.getInt("pageSize", 10));
			answer.put("todayCount", todayCount);
			answer.put("totalPage", (posts.posts.size() + size - 1) / size);
			answer.put("data", data);
			return answer;
		}
	}

	private Object send(StubServer.Request request) {
		CommunityState.Account user = state.user(request);
		if (user == null) {
			return CommunityState.invalid();
		}
		String content = request.get("content");
		if (user.visitor || content == null || content.trim().isEmpty()) {
			return CommunityState.answer("FAIL");
		}
		String imageUrl = null;
		if (request.file != null) {
			synchronized (posts) {
				String path = "/post/image/" + (posts.images.size() + 1) + ".png";
				posts.images.put(path, request.file);
				server.routes.put(path, r -> new StubServer.Raw("image/png", posts.images.get(r.path)));
				imageUrl = "http://sns.example:8091" + path;
			}
		}
		posts.add(entry(user, content), imageUrl, null);
		return CommunityState.answer("SUCCESS");
	}

	private Object query(StubServer.Request request) {
		CommunityState.Account user = state.user(request);
		if (user == null) {
			return result("INVALID");
		}
		PostState.Post post = posts.find(request.get("tid"));
		if (post == null) {
			return result("FAIL");
		}
		synchronized (posts) {
			Map<String, Object> answer = post(post, user.uid);
			answer.put("result", "SUCCESS");
			return answer;
		}
	}

	private static Map<String, Object> result(String result) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("result", result);
		return answer;
	}

	private Object entries(StubServer.Request request, boolean reposts) {
		PostState.Post post = state.user(request) == null ? null : posts.find(request.get("tid"));
		if (post == null) {
			return result(state.user(request) == null ? "INVALID" : "FAIL");
		}
		Map<String, Object> answer = result("SUCCESS");
		List<Map<String, Object>> list = new ArrayList<>();
		synchronized (posts) {
			for (PostState.Entry entry : request.page(reposts ? post.reposts : post.comments)) {
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("nickname", entry.nickname);
				item.put("headUrl", entry.headUrl);
				item.put("content", entry.content);
				item.put("time", entry.time);
				list.add(item);
			}
		}
		answer.put("list", list);
		return answer;
	}

	private Object likes(StubServer.Request request) {
		PostState.Post post = state.user(request) == null ? null : posts.find(request.get("tid"));
		if (post == null) {
			return result(state.user(request) == null ? "INVALID" : "FAIL");
		}
		Map<String, Object> answer = result("SUCCESS");
		List<Map<String, Object>> list = new ArrayList<>();
		synchronized (posts) {
			for (PostState.Entry entry : request.page(post.likes)) {
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("nickname", entry.nickname);
				item.put("headUrl", entry.headUrl);
				list.add(item);
			}
		}
		answer.put("list", list);
		return answer;
	}

	/** Runs an action by the request's user on the request's post: INVALID, FAIL (no post, or refused) or SUCCESS. */
	private Object act(StubServer.Request request, Action action) {
		CommunityState.Account user = state.user(request);
		if (user == null) {
			return CommunityState.invalid();
		}
		PostState.Post post = posts.find(request.get("tid"));
		synchronized (posts) {
			return CommunityState.answer(post != null && action.run(user, post) ? "SUCCESS" : "FAIL");
		}
	}

	interface Action {
		boolean run(CommunityState.Account user, PostState.Post post);
	}

	private Object like(StubServer.Request request) {
		return act(request, (user, post) -> !post.likedBy(user.uid) && post.likes.add(entry(user, null)));
	}

	private Object fav(StubServer.Request request) {
		return act(request, (user, post) -> post.favs.add(user.uid));
	}

	private Object comment(StubServer.Request request) {
		String comment = request.get("comment");
		return act(request, (user, post) -> comment != null && !comment.trim().isEmpty()
				&& post.comments.add(entry(user, comment)));
	}

	private Object repost(StubServer.Request request) {
		String text = request.get("status");
		return act(request, (user, post) -> {
			post.reposts.add(entry(user, text));
			posts.add(entry(user, text), null, post);
			return true;
		});
	}
}
