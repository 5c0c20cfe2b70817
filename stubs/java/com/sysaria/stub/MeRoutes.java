/*
 * Stand-in (not the real community server): the me page and a user's lists, from CommunityState.
 * account/userinfo adds the answered user's counts (likes, comments, photos, favourites) to the
 * route registered before it, mine without uid or another user's with uid; account/games answers
 * a user's games (uid for another user, else the sid's); post/msgCount the messages to the sid's
 * user that he has not read (opened in their dialogue); account/update_avatar stores the uploaded
 * picture and serves it back from the new avatar URL (account/avatar); post/photoList,
 * post/postList, post/favList and post/likeList answer a page of the pictures of a user's posts,
 * his comments with their posts, the posts he favoured and the posts he liked (uid for another
 * user, else the sid's), newest first.
 */
package com.sysaria.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MeRoutes {
	private static final String AVATAR_URL = "http://www.social-host.example:8091/account/avatar?uid=";
	private final CommunityState state;

	MeRoutes(CommunityState state) {
		this.state = state;
	}

	public static void register(StubServer server) {
		MeRoutes routes = new MeRoutes(server.state);
		StubServer.Route userInfo = server.routes.get("/account/userinfo");
		server.routes.put("/account/userinfo", request -> routes.withCounts(userInfo.answer(request)));
		server.routes.put("/account/games", routes.userList(routes::games));
		server.routes.put("/post/msgCount", routes::msgCount);
		server.routes.put("/account/update_avatar", routes::updateAvatar);
		server.routes.put("/account/avatar", routes::avatar);
		server.routes.put("/post/photoList", routes.userList(routes::photoList));
		server.routes.put("/post/postList", routes.userList(routes::commentList));
		server.routes.put("/post/favList", routes.userList((request, me, owner) -> routes.postList(request, me, owner, true)));
		server.routes.put("/post/likeList", routes.userList((request, me, owner) -> routes.postList(request, me, owner, false)));
	}

	@SuppressWarnings("unchecked")
	private Object withCounts(Object answer) {
		Map<String, Object> user = (Map<String, Object>) answer;
		if ("SUCCESS".equals(user.get("status"))) {
			String uid = (String) user.get("uid");
			int likes = 0, comments = 0, photos = 0, favs = 0;
			synchronized (state.posts) {
				for (PostState.Post post : state.posts.posts) {
					likes += post.likedBy(uid) ? 1 : 0;
					favs += post.favs.contains(uid) ? 1 : 0;
					photos += post.author.uid.equals(uid) && hasPicture(post) ? 1 : 0;
					for (PostState.Entry comment : post.comments) {
						comments += comment.uid.equals(uid) ? 1 : 0;
					}
				}
			}
			user.put("likeCount", String.valueOf(likes));
			user.put("commentCount", String.valueOf(comments));
			user.put("photoCount", String.valueOf(photos));
			user.put("favCount", String.valueOf(favs));
		}
		return user;
	}

	private static boolean hasPicture(PostState.Post post) {
		return post.imageUrl != null && !post.imageUrl.isEmpty();
	}

	private Object games(StubServer.Request request, CommunityState.Account me, CommunityState.Account owner) {
		List<Map<String, Object>> games = new ArrayList<>();
		for (String[] game : state.games.getOrDefault(owner.uid, Collections.emptyList())) {
			Map<String, Object> entry = new LinkedHashMap<>();
			entry.put("name", game[0]);
			entry.put("iconUrl", game[1]);
			games.add(entry);
		}
		Map<String, Object> answer = CommunityState.answer("SUCCESS");
		answer.put("games", games);
		return answer;
	}

	private Object msgCount(StubServer.Request request) {
		CommunityState.Account me = state.user(request);
		if (me == null) {
			return CommunityState.invalid();
		}
		int count = 0;
		synchronized (state.messages) {
			for (MessageState.Message m : state.messages.messages) {
				count += m.to.equals(me.uid) && !m.read ? 1 : 0;
			}
		}
		Map<String, Object> answer = CommunityState.answer("SUCCESS");
		answer.put("count", count);
		return answer;
	}

	private Object updateAvatar(StubServer.Request request) {
		CommunityState.Account me = state.user(request);
		if (me == null) {
			return CommunityState.invalid();
		}
		if (request.file == null || request.file.length == 0) {
			return CommunityState.answer("FAIL");
		}
		synchronized (state) {
			state.avatars.put(me.uid, request.file);
			me.avatar = AVATAR_URL + me.uid + "&v=" + System.nanoTime();
		}
		return CommunityState.answer("SUCCESS");
	}

	private Object avatar(StubServer.Request request) {
		byte[] picture = state.avatars.get(request.get("uid"));
		return picture == null ? null : new StubServer.Raw("image/png", picture);
	}

	/** A list of a user's things: asked by me (the sid's user) for owner (uid, else me). */
	private interface UserList {
		Object answer(StubServer.Request request, CommunityState.Account me, CommunityState.Account owner);
	}

	/** Answers a user list once the sid (INVALID when unknown) and the uid (FAIL when unknown) are found. */
	private StubServer.Route userList(UserList list) {
		return request -> {
			CommunityState.Account me = state.user(request);
			if (me == null) {
				return CommunityState.invalid();
			}
			String uid = request.get("uid");
			CommunityState.Account owner = uid == null || uid.isEmpty() ? me : state.accounts.get(uid);
			return owner == null ? CommunityState.answer("FAIL") : list.answer(request, me, owner);
		};
	}

	private Object photoList(StubServer.Request request, CommunityState.Account me, CommunityState.Account owner) {
		List<Map<String, Object>> photos = new ArrayList<>();
		synchronized (state.posts) {
			for (PostState.Post post : state.posts.posts) {
				if (post.author.uid.equals(owner.uid) && hasPicture(post)) {
					photos.add(Collections.singletonMap("url", post.imageUrl));
				}
			}
		}
		Map<String, Object> answer = CommunityState.answer("SUCCESS");
		answer.put("total", photos.size());
		answer.put("data", request.page(photos));
		return answer;
	}

	private Object commentList(StubServer.Request request, CommunityState.Account me, CommunityState.Account owner) {
		List<Map<String, Object>> comments = new ArrayList<>();
		synchronized (state.posts) {
			for (int i = state.posts.posts.size() - 1; i >= 0; i--) {
				PostState.Post post = state.posts.posts.get(i);
				for (PostState.Entry comment : post.comments) {
					if (comment.uid.equals(owner.uid)) {
						Map<String, Object> entry = new LinkedHashMap<>();
						entry.put("content", comment.content);
						entry.put("time", comment.time);
						entry.put("post", PostRoutes.post(post, me.uid));
						comments.add(0, entry);
					}
				}
			}
		}
		comments.sort((a, b) -> Long.compare((Long) b.get("time"), (Long) a.get("time")));
		Map<String, Object> answer = CommunityState.answer("SUCCESS");
		answer.put("count", comments.size());
		answer.put("name", owner.nickname);
		answer.put("iconUrl", owner.avatar);
		answer.put("data", request.page(comments));
		return answer;
	}

	private Object postList(StubServer.Request request, CommunityState.Account me, CommunityState.Account owner, boolean favs) {
		List<Map<String, Object>> posts = new ArrayList<>();
		synchronized (state.posts) {
			for (PostState.Post post : state.posts.posts) {
				if (favs ? post.favs.contains(owner.uid) : post.likedBy(owner.uid)) {
					posts.add(PostRoutes.post(post, me.uid));
				}
			}
		}
		Map<String, Object> answer = CommunityState.answer("SUCCESS");
		answer.put("count", posts.size());
		answer.put("posts", request.page(posts));
		return answer;
	}
}
