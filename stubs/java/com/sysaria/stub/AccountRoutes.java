/*
 * Stand-in (not the real community server): accounts and sessions. /account/login makes a visitor
 * account, registers (a taken name refused) or logs in (a wrong password refused); /account/userinfo
 * answers the sid's user (with its sid) or, given a uid, that user.
 */
package com.sysaria.stub;

import java.util.Map;

public class AccountRoutes {
	private final CommunityState state;

	AccountRoutes(CommunityState state) {
		this.state = state;
	}

	public static void register(StubServer server) {
		AccountRoutes routes = new AccountRoutes(server.state);
		server.routes.put("/account/login", routes::login);
		server.routes.put("/account/userinfo", routes::userInfo);
	}

	private Object login(StubServer.Request request) {
		String name = request.get("name");
		String password = request.get("password");
		CommunityState.Account account;
		synchronized (state) {
			switch (String.valueOf(request.get("action"))) {
			case "visitor":
				account = state.addAccount("游客" + (state.accounts.size() + 1), "", true);
				break;
			case "register":
				if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
					return CommunityState.answer("FAIL");
				}
				if (state.byName(name) != null) {
					return fail("NAME_TAKEN");
				}
				account = state.addAccount(name, password, false);
				break;
			case "login":
				account = state.byName(name);
				if (account == null || account.visitor || !account.password.equals(password)) {
					return fail("WRONG_PASSWORD");
				}
				break;
			default:
				return CommunityState.answer("FAIL");
			}
		}
		return user(account, state.login(account));
	}

	private Object userInfo(StubServer.Request request) {
		CommunityState.Account me = state.user(request);
		if (me == null) {
			return CommunityState.invalid();
		}
		String uid = request.get("uid");
		if (uid == null || uid.isEmpty() || uid.equals(me.uid)) {
			return user(me, request.get("sid"));
		}
		CommunityState.Account other = state.accounts.get(uid);
		return other == null ? CommunityState.answer("FAIL") : user(other, null);
	}

	private static Map<String, Object> fail(String reason) {
		Map<String, Object> answer = CommunityState.answer("FAIL");
		answer.put("reason", reason);
		return answer;
	}

	/** A user as GameUser reads it; the sid only for its own session. */
	static Map<String, Object> user(CommunityState.Account account, String sid) {
		Map<String, Object> answer = CommunityState.answer("SUCCESS");
		answer.put("uid", account.uid);
		if (sid != null) {
			answer.put("sid", sid);
		}
		answer.put("userName", account.name);
		answer.put("nickname", account.nickname);
		answer.put("avatar", account.avatar);
		answer.put("visitor", account.visitor);
		return answer;
	}
}
