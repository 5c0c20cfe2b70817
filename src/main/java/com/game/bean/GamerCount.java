package com.game.bean;

/**
 * Answer of account/usercount: the number of players.
 */
public class GamerCount {

	private String status;
	private int count;

	public String getStatus() {
		return status;
	}

	public int getCount() {
		return count;
	}
}
