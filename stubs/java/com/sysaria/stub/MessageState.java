/*
 * Stand-in for the community server's store of private messages (not the real server): the
 * messages sent through post/sendmsg, in the order they came. CommunityState keeps one.
 */
package com.sysaria.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageState {
	public static class Message {
		public final String from;
		public final String to;
		public final String text;
		public final long time;
		/** Opened by its receiver (the dialogue's newest page loaded). */
		public boolean read;

		Message(String from, String to, String text, long time) {
			this.from = from;
			this.to = to;
			this.text = text;
			this.time = time;
		}
	}

	public final List<Message> messages = new ArrayList<>();
	/** The longest text that post/sendmsg takes (tests may raise it). */
	public int maxText = 140;

	public synchronized Message send(String from, String to, String text) {
		Message m = new Message(from, to, text, System.currentTimeMillis());
		messages.add(m);
		return m;
	}

	/** The messages between two users, oldest first. */
	public synchronized List<Message> between(String a, String b) {
		List<Message> list = new ArrayList<>();
		for (Message m : messages) {
			if (m.from.equals(a) && m.to.equals(b) || m.from.equals(b) && m.to.equals(a)) {
				list.add(m);
			}
		}
		return list;
	}

	/** Marks the messages from one user to another read. */
	public synchronized void read(String from, String to) {
		for (Message m : messages) {
			m.read |= m.from.equals(from) && m.to.equals(to);
		}
	}

	/** The last message with each user that uid exchanged messages with, newest first. */
	public synchronized List<Map.Entry<String, Message>> lastPerPartner(String uid) {
		Map<String, Message> last = new LinkedHashMap<>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Message m = messages.get(i);
			String partner = m.from.equals(uid) ? m.to : m.to.equals(uid) ? m.from : null;
			if (partner != null && !last.containsKey(partner)) {
				last.put(partner, m);
			}
		}
		return new ArrayList<>(last.entrySet());
	}
}
