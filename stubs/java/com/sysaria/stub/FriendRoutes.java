/*
 * Stand-in (not the real community server): follows. /account/followers
 * answers a page of the people I follow and people to find (registered accounts I don't follow);
 * /account/userinfo with a uid adds whether I follow him; /account/follow follows `uid` or stops
 * following `destid`.
 */
package com.sysaria.stub;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FriendRoutes {
	private final CommunityState state;

	FriendRoutes(CommunityState state) {
		this.state = state;
	}

	/** After AccountRoutes: its /account/userinfo answers first. */
	public static void register(StubServer server) {
		FriendRoutes routes = new FriendRoutes(server.state);
		StubServer.Route userInfo = server.routes.get("/account/userinfo");
		server.routes.put("/account/userinfo", request -> routes.userInfo(request, userInfo));
		server.routes.put("/account/followers", routes::followers);
		server.routes.put("/account/follow", routes::follow);
	}

	private Set<String> following(String uid) {
		return state.follows.computeIfAbsent(uid, key -> new LinkedHashSet<>());
	}

	private Object followers(StubServer.Request request) {
		CommunityState.Account me = state.user(request);
		if (me == null) {
			return CommunityState.invalid();
		}
		synchronized (state) {
			List<String> mine = new ArrayList<>(following(me.uid));
			int size = request.getInt("pageSize", 10);
			List<Object> friends = new ArrayList<>();
			for (String uid : request.page(mine)) {
				friends.add(person(state.accounts.get(uid)));
			}
			List<Object> findFriends = new ArrayList<>();
			for (CommunityState.Account account : state.accounts.values()) {
				if (findFriends.size() < size && !account.visitor && !account.uid.equals(me.uid) && !mine.contains(account.uid)) {
					findFriends.add(person(account));
				}
			}
			Map<String, Object> answer = CommunityState.answer("SUCCESS");
			answer.put("friends", friends);
			answer.put("findFriends", findFriends);
			return answer;
		}
	}

	private static Map<String, Object> person(CommunityState.Account account) {
		Map<String, Object> person = new java.util.LinkedHashMap<>();
		person.put("uid", account.uid);
		person.put("nickname", account.nickname);
		person.put("avatar", account.avatar);
		return person;
	}

	@SuppressWarnings("unchecked")
	private Object userInfo(StubServer.Request request, StubServer.Route userInfo) throws Exception {
		Object answer = userInfo.answer(request);
		CommunityState.Account me = state.user(request);
		String uid = request.get("uid");
		if (me != null && uid != null && !uid.equals(me.uid) && "SUCCESS".equals(((Map<String, Object>) answer).get("status"))) {
			synchronized (state) {
				((Map<String, Object>) answer).put("beingFollowed", following(me.uid).contains(uid));
			}
		}
		return answer;
	}

	private Object follow(StubServer.Request request) {
		CommunityState.Account me = state.user(request);
		if (me == null) {
			return CommunityState.invalid();
		}
		String uid = request.get("uid");
		String destid = request.get("destid");
		synchronized (state) {
			if (uid != null && state.accounts.containsKey(uid) && !uid.equals(me.uid)) {
				following(me.uid).add(uid);
				return CommunityState.answer("SUCCESS");
			}
			return CommunityState.answer(destid != null && following(me.uid).remove(destid) ? "SUCCESS" : "FAIL");
		}
	}
}
