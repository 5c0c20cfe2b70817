/*
 * A single message in a conversation. After construction only its state can change, through
 * setState; for example, it goes from 0 to 3 when a send fails. GameMsgDetailAdapter shows a retry
 * button on my messages in state 3.
 */
package com.game.bean;

/**
 * 对话中的一条私信：uid、nickname 为对方；received 为 true 时是对方发来的
 */
public class GameMsgData {
	// 发送状态：0 已发送，3 发送失败
	private int state;
	private String uid;
	private String nickname;
	private String text;
	private long time;
	private boolean received;

	public GameMsgData(String uid, String nickname, int state, String text, long time, boolean received) {
		this.uid = uid;
		this.nickname = nickname;
		this.state = state;
		this.text = text;
		this.time = time;
		this.received = received;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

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

	public boolean isReceived() {
		return received;
	}
}
