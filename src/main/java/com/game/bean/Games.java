/*
 * Holds a status and the user's games, each with a name and an icon URL, behind getters only.
 */
package com.game.bean;

import java.util.ArrayList;

/** A user's games (account/games); filled by Gson. */
public class Games {
	private String status;
	private ArrayList<Game> games;

	public String getStatus() {
		return status;
	}

	public ArrayList<Game> getGames() {
		return games;
	}

	public static class Game {
		private String name;
		private String iconUrl;

		public String getName() {
			return name;
		}

		public String getIconUrl() {
			return iconUrl;
		}
	}
}
