/*
 * One page of a private conversation as the server answers it: the status, the page count and the
 * messages.
 */
package com.game.bean;

import java.util.ArrayList;

/**
 * 与某人的私信对话，一页（post/pmsgDialogue）
 */
public class GameDetailMsgs {
	private String status;
	private int pages;
	private ArrayList<GameMsgData> data;

	public String getStatus() {
		return status;
	}

	public int getPages() {
		return pages;
	}

	public ArrayList<GameMsgData> getData() {
		return data;
	}
}
