/*
 * Plain data holder with private fields and getters only, no setters and no logic, so every value
 * comes from whatever fills it from the server's answer. RankInfo describes the asking player and
 * each RankData describes one ranked entry.
 */
package com.game.bean;

import java.util.ArrayList;

/**
 * Answer of integral/list: the asking player's own rank info and one page of the ranking.
 */
public class GameRank {

	private String status;
	/**
	 * The asking player's own standing, kept apart from the page so it is available even when the
	 * player is not on this page.
	 */
	private RankInfo rankInfo;
	/**
	 * Each entry carries its own rank field, so a position comes from that field and not from the
	 * entry's index in this list.
	 */
	private ArrayList<RankData> rankList;

	public String getStatus() {
		return status;
	}

	public RankInfo getRankInfo() {
		return rankInfo;
	}

	public ArrayList<RankData> getRankList() {
		return rankList;
	}

	public static class RankInfo {
		private String gameName;
		private String iconUrl;
		private String avatarUrl;
		private int rank;
		private int playerCount;
		private int integral;
		private int waves;

		public String getGameName() {
			return gameName;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public String getAvatarUrl() {
			return avatarUrl;
		}

		public int getRank() {
			return rank;
		}

		public int getPlayerCount() {
			return playerCount;
		}

		public int getIntegral() {
			return integral;
		}

		public int getWaves() {
			return waves;
		}
	}

	public static class RankData {
		private String userId;
		private String nickname;
		private int rank;
		private int integral;
		private int waves;

		public String getUserId() {
			return userId;
		}

		public String getNickname() {
			return nickname;
		}

		public int getRank() {
			return rank;
		}

		public int getIntegral() {
			return integral;
		}

		public int getWaves() {
			return waves;
		}
	}
}
