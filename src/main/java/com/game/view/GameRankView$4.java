package com.game.view;

import android.widget.CompoundButton;
import android.widget.TextView;

class GameRankView$4 implements CompoundButton.OnCheckedChangeListener {
	final GameRankView owner;
	private final TextView modelTextView;

	GameRankView$4(GameRankView view, TextView modelTextView) {
		owner = view;
		this.modelTextView = modelTextView;
	}

	public void onCheckedChanged(CompoundButton button,
			boolean isChecked) {
		if (isChecked) {
			owner.rankType = 1;
			modelTextView.setText("生存模式");
		} else {
			owner.rankType = 0;
			modelTextView.setText("积分模式");
		}
		owner.integralRankList.clear();
		owner.survivalRankList.clear();
		owner.rankAdapter = null;
		owner.pageNum = 1;
		owner.setLoadingState(true);
		owner.requestRankList();
	}
}
