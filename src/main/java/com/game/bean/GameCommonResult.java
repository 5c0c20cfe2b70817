package com.game.bean;

/** The answer of post/sendmsg; filled by Gson. */
public class GameCommonResult {
	private String status;

	public String getStatus() {
		return status;
	}
}
