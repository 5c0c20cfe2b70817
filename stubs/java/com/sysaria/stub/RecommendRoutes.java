/*
 * Stand-in (not the real community server): the recommend and rank tabs' answers, from the shared
 * state. /ginfo/recommend answers the recommended posts (CommunityState.recommended, found in the
 * posts' state; those with a picture also as ads, with their comment and like counts),
 * /account/usercount the number of accounts, and /integral/list one page of the accounts ranked
 * by integral (type 0) or survival waves (type 1), with the asking player's own rank.
 */
package com.sysaria.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecommendRoutes {
	private final CommunityState state;

	RecommendRoutes(CommunityState state) {
		this.state = state;
	}

	public static void register(StubServer server) {
		RecommendRoutes routes = new RecommendRoutes(server.state);
		server.routes.put("/ginfo/recommend", routes::recommend);
		server.routes.put("/account/usercount", routes::userCount);
		server.routes.put("/integral/list", routes::rankList);
	}

	private Object recommend(StubServer.Request request) {
		if (state.user(request) == null) {
			return CommunityState.invalid();
		}
		List<Map<String, Object>> ads = new ArrayList<>();
		List<Map<String, Object>> contents = new ArrayList<>();
		List<String> recommended;
		synchronized (state) {
			recommended = new ArrayList<>(state.recommended);
		}
		synchronized (state.posts) {
			for (String id : recommended) {
				PostState.Post post = state.posts.find(id);
				if (post == null) {
					continue;
				}
				if (post.imageUrl != null) {
					Map<String, Object> ad = new LinkedHashMap<>();
					ad.put("title", post.author.content);
					ad.put("imageUrl", post.imageUrl);
					ad.put("commentCount", post.comments.size());
					ad.put("likeCount", post.likes.size());
					ads.add(ad);
				}
				Map<String, Object> content = new LinkedHashMap<>();
				content.put("postId", post.id);
				content.put("nickname", post.author.nickname);
				content.put("content", post.author.content);
				contents.add(content);
			}
		}
		Map<String, Object> answer = CommunityState.answer("SUCCESS");
		answer.put("ads", ads);
		answer.put("contents", contents);
		return answer;
	}

	private Object userCount(StubServer.Request request) {
		if (state.user(request) == null) {
			return CommunityState.invalid();
		}
		Map<String, Object> answer = CommunityState.answer("SUCCESS");
		answer.put("count", state.accounts.size());
		return answer;
	}

	private Object rankList(StubServer.Request request) {
		CommunityState.Account me = state.user(request);
		if (me == null) {
			return CommunityState.invalid();
		}
		boolean survival = request.getInt("type", 0) == 1;
		int pageSize = Math.max(1, request.getInt("pageSize", 10));
		int first = (Math.max(1, request.getInt("pageNum", 1)) - 1) * pageSize;
		List<CommunityState.Account> ranked;
		synchronized (state) {
			ranked = new ArrayList<>(state.accounts.values());
		}
		ranked.sort(Comparator.comparingInt((CommunityState.Account a) -> survival ? a.waves : a.integral).reversed());
		List<Map<String, Object>> list = new ArrayList<>();
		for (int i = first; i < Math.min(ranked.size(), first + pageSize); i++) {
			CommunityState.Account account = ranked.get(i);
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("userId", account.uid);
			row.put("nickname", account.nickname);
			row.put("rank", i + 1);
			row.put("integral", account.integral);
			row.put("waves", account.waves);
			list.add(row);
		}
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("gameName", state.game[0]);
		info.put("iconUrl", state.game[1]);
		info.put("avatarUrl", me.avatar);
		info.put("rank", ranked.indexOf(me) + 1);
		info.put("playerCount", ranked.size());
		info.put("integral", me.integral);
		info.put("waves", me.waves);
		Map<String, Object> answer = CommunityState.answer("SUCCESS");
		answer.put("rankInfo", info);
		answer.put("rankList", list);
		return answer;
	}
}
