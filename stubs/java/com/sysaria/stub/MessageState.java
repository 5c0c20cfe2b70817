/*
 * Stand-in server state (not the real server): the private messages between accounts, kept in
 * memory in the order they were sent. post/sendmsg adds to it; the message pages read it.
 */
package com.sysaria.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageState {
	/** One private message: sender's and receiver's uid, its text and when it was sent (ms). */
	public static class Message {
		public final String from;
		public final String to;
		public final String text;
		public final long time = System.currentTimeMillis();

		Message(String from, String to, String text) {
			this.from = from;
			this.to = to;
			this.text = text;
		}
	}

	public final List<Message> messages = Collections.synchronizedList(new ArrayList<>());

	public Message add(String from, String to, String text) {
		Message message = new Message(from, to, text);
		messages.add(message);
		return message;
	}
}
