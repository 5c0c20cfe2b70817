package com.game.view;

import com.game.net.HttpHandler;

class GameRankView$2 implements HttpHandler.HttpHandlerListener {
	final GameRankView owner;
	// the mode asked for: an answer that comes after a switch of mode is dropped
	private final int rankType;

	GameRankView$2(GameRankView view) {
		owner = view;
		rankType = view.rankType;
	}

	public void onResponse(int status, String cacheFileName,
			byte[] data) {
		if (owner.rankType != rankType)
			return;
		switch (status) {
		default:
			owner.showRequestError();
			return;
		case 200:
			if (data != null)
				if (data.length != 0) {
					owner.handleRankResponse(data);
					return;
				}
			owner.showRequestError();
		}
	}
}
