/*
 * Stand-in (not the real community server): the in-memory state that every area's routes share.
 * Accounts and sessions, follows, posts, messages, avatars, the games and the recommended posts.
 */
package com.sysaria.stub;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CommunityState {
	public static class Account {
		public final String uid;
		public final String name;
		public final String password;
		public String nickname;
		public String avatar = "";
		public final boolean visitor;
		/** The game's scores, ranked by /integral/list: integral, and survival waves. */
		public int integral;
		public int waves;

		Account(String uid, String name, String password, boolean visitor) {
			this.uid = uid;
			this.name = name;
			this.password = password;
			this.nickname = name;
			this.visitor = visitor;
		}
	}

	/** Accounts by uid, in the order they were made. */
	public final Map<String, Account> accounts = new LinkedHashMap<>();
	/** Sessions: sid to uid. */
	public final Map<String, String> sessions = new LinkedHashMap<>();
	/** Follows: a uid to the uids it follows, in the order followed. */
	public final Map<String, Set<String>> follows = new HashMap<>();
	/** The posts and what users did to them (PostRoutes). */
	public final PostState posts = new PostState();
	/** Private messages (post/sendmsg, post/pmsglist, post/pmsgDialogue). */
	public final MessageState messages = new MessageState();
	/** Avatars uploaded through account/update_avatar: uid to the picture. */
	public final Map<String, byte[]> avatars = new LinkedHashMap<>();
	/** Each account's games (account/games): uid to name and icon URL pairs. */
	public final Map<String, java.util.List<String[]>> games = new LinkedHashMap<>();
	/** This game's name and icon URL, the rank page's head (/integral/list). */
	public String[] game = { "HVSM", "" };
	/** The ids of the recommended posts (RecommendRoutes), in the order shown. */
	public final java.util.List<String> recommended = new java.util.ArrayList<>();

	public synchronized Account addAccount(String name, String password, boolean visitor) {
		Account account = new Account(String.valueOf(accounts.size() + 1), name, password, visitor);
		accounts.put(account.uid, account);
		return account;
	}

	public synchronized Account byName(String name) {
		for (Account account : accounts.values()) {
			if (account.name.equals(name)) {
				return account;
			}
		}
		return null;
	}

	/** A new session for the account: its sid. */
	public synchronized String login(Account account) {
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, account.uid);
		return sid;
	}

	/** The account of a request's sid, or null (the route then answers {@link #invalid()}). */
	public synchronized Account user(StubServer.Request request) {
		String uid = request.get("sid") == null ? null : sessions.get(request.get("sid"));
		return uid == null ? null : accounts.get(uid);
	}

	public static Map<String, Object> answer(String status) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("status", status);
		return answer;
	}

	public static Map<String, Object> invalid() {
		return answer("INVALID");
	}
}
