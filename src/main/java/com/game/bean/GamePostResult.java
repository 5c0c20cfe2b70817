package com.game.bean;

/** The answer of a post action (send, like, fav, comment, repost, upload); filled by Gson. */
public class GamePostResult {
	private String status;

	public String getStatus() {
		return status;
	}
}
