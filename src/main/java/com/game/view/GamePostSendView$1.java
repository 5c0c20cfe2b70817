package com.game.view;

import android.os.Handler;
import android.os.Message;

import com.game.utils.GameAuxiliaryUtils;

class GamePostSendView$1 extends Handler {
	final GamePostSendView owner;

	GamePostSendView$1(GamePostSendView view) {
		owner = view;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			owner.sendContent();
			break;
		case 1:
			owner.showSendFailed();
			break;
		case 1014:
			String str = (String) msg.obj;
			owner.handleResponse(str);
			break;
		case 1015:
			owner.hideProgress();
			GameAuxiliaryUtils.showToast(owner.activity, "发帖失败，请重试");
			break;
		}
	}
}
