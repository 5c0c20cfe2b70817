package com.game.view;

import com.game.bean.GameRank;

class GameRankView$3 implements Runnable {
	final GameRankView owner;
	private final GameRank rank;

	GameRankView$3(GameRankView view, GameRank rank) {
		owner = view;
		this.rank = rank;
	}

	public void run() {
		owner.updateHeader(rank);
		owner.setLoadingState(false);
	}
}
