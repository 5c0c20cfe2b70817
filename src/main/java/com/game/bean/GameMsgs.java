/*
 * A summary list of private conversations, one Data per person with uid, nickname, latest text and
 * its time, along with a count.
 */
package com.game.bean;

import java.util.ArrayList;

/**
 * 私信摘要列表：每个私信对象一条（post/pmsglist）
 */
public class GameMsgs {
	private String status;
	private int count;
	private ArrayList<Data> data;

	public String getStatus() {
		return status;
	}

	public int getCount() {
		return count;
	}

	public ArrayList<Data> getData() {
		return data;
	}

	/**
	 * One person's summary; GameMsgAdapter shows its nickname, text and formatted time.
	 */
	public static class Data {
		private String uid;
		private String nickname;
		private String text;
		private long time;

		public String getUid() {
			return uid;
		}

		public String getNickname() {
			return nickname;
		}

		public String getText() {
			return text;
		}

		public long getTime() {
			return time;
		}
	}
}
