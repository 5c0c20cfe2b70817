package com.game.view;

import com.game.net.HttpHandler;

class GamePostSendView$4 implements HttpHandler.HttpHandlerListener {
	final GamePostSendView owner;

	GamePostSendView$4(GamePostSendView view) {
		owner = view;
	}

	public void onResponse(int status, String cacheFileName,
			byte[] data) {
		switch (status) {
		default:
			owner.showSendFailed();
			break;
		case 503:
			owner.showSendFailed();
			break;
		case 200:
			if (data != null && data.length != 0)
				owner.handleResponse(new String(data));
			else
				owner.showSendFailed();
			break;
		}
	}
}
