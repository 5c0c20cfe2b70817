/*
 * Stand-in (not the real community server): private messages, kept in CommunityState's
 * MessageState. post/pmsglist answers one summary per person the sid's user exchanged messages
 * with (newest first, pages of pageSize, and their count); post/pmsgDialogue the messages between
 * that user and uid (page 1 the newest, each page oldest first, and the number of pages; page 1
 * marks uid's messages to that user read);
 * post/sendmsg stores a message, refusing an unknown receiver and an empty or too long text.
 */
package com.sysaria.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageRoutes {
	private final CommunityState state;

	MessageRoutes(CommunityState state) {
		this.state = state;
	}

	public static void register(StubServer server) {
		MessageRoutes routes = new MessageRoutes(server.state);
		server.routes.put("/post/pmsglist", routes::list);
		server.routes.put("/post/pmsgDialogue", routes::dialogue);
		server.routes.put("/post/sendmsg", routes::send);
	}

	private Object list(StubServer.Request request) {
		CommunityState.Account me = state.user(request);
		if (me == null) {
			return CommunityState.invalid();
		}
		List<Map.Entry<String, MessageState.Message>> summaries = state.messages.lastPerPartner(me.uid);
		List<Map<String, Object>> data = new ArrayList<>();
		for (Map.Entry<String, MessageState.Message> summary : request.page(summaries)) {
			data.add(message(summary.getKey(), summary.getValue()));
		}
		Map<String, Object> answer = CommunityState.answer("SUCCESS");
		answer.put("count", summaries.size());
		answer.put("data", data);
		return answer;
	}

	private Object dialogue(StubServer.Request request) {
		CommunityState.Account me = state.user(request);
		if (me == null) {
			return CommunityState.invalid();
		}
		String uid = request.get("uid");
		if (!state.accounts.containsKey(uid)) {
			return CommunityState.answer("FAIL");
		}
		if (request.getInt("pageNum", 1) == 1) {
			state.messages.read(uid, me.uid);
		}
		List<MessageState.Message> messages = state.messages.between(me.uid, uid);
		int size = request.getInt("pageSize", 10);
		int end = Math.max(0, messages.size() - (request.getInt("pageNum", 1) - 1) * size);
		List<Map<String, Object>> data = new ArrayList<>();
		for (MessageState.Message m : messages.subList(Math.max(0, end - size), end)) {
			Map<String, Object> item = message(uid, m);
			item.put("state", 0);
			item.put("received", m.from.equals(uid));
			data.add(item);
		}
		Map<String, Object> answer = CommunityState.answer("SUCCESS");
		answer.put("pages", (messages.size() + size - 1) / size);
		answer.put("data", data);
		return answer;
	}

	private Object send(StubServer.Request request) {
		CommunityState.Account me = state.user(request);
		if (me == null) {
			return CommunityState.invalid();
		}
		String uid = request.get("uid");
		String text = request.get("text");
		if (!state.accounts.containsKey(uid) || text == null || text.isEmpty()
				|| text.length() > state.messages.maxText) {
			return CommunityState.answer("FAIL");
		}
		state.messages.send(me.uid, uid, text);
		return CommunityState.answer("SUCCESS");
	}

	/** A message with the other person's uid and nickname. */
	private Map<String, Object> message(String other, MessageState.Message m) {
		Map<String, Object> item = new LinkedHashMap<>();
		item.put("uid", other);
		item.put("nickname", state.accounts.get(other).nickname);
		item.put("text", m.text);
		item.put("time", m.time);
		return item;
	}
}
