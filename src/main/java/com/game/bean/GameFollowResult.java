/*
 * Holds only the status string that the follow request answers with.
 */
package com.game.bean;

/**
 * Answer of account/follow.
 */
public class GameFollowResult {
	private String status;

	public String getStatus() {
		return status;
	}
}
