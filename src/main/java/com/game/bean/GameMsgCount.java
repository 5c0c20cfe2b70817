package com.game.bean;

/** Answer of post/msgCount: how many private messages to me are unread. */
public class GameMsgCount {
	private String status;
	private int count;

	public String getStatus() {
		return status;
	}

	public int getCount() {
		return count;
	}
}
