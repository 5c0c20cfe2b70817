package com.game.view;

import com.game.net.HttpHandler;

class GameRankView$2 implements HttpHandler.HttpHandlerListener {
	final GameRankView owner;

	GameRankView$2(GameRankView view) {
		owner = view;
	}

	public void onResponse(int status, String cacheFileName,
			byte[] data) {
		switch (status) {
		default:
			return;
		case 200:
			if (data != null)
				if (data.length != 0)
					owner.handleRankResponse(data);
		}
	}
}
