package com.game.bean;

import java.util.ArrayList;

/**
 * Answer of account/followers: the people I follow and people to find.
 */
public class GameFriends {
	private String status;
	private ArrayList<Data> friends;
	private ArrayList<Data> findFriends;

	public String getStatus() {
		return status;
	}

	public ArrayList<Data> getFriends() {
		return friends;
	}

	public ArrayList<Data> getFindFriends() {
		return findFriends;
	}

	/** One person: his uid, name and avatar URL. */
	public static class Data {
		private String uid;
		private String nickname;
		private String avatar;

		public String getUid() {
			return uid;
		}

		public String getNickname() {
			return nickname;
		}

		public String getAvatar() {
			return avatar;
		}
	}
}
