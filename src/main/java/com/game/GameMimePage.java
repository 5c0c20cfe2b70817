package com.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.game.frame.GameMainFragment;
import com.game.view.onRefreshViewListener;

/** The community's activity: hosts GameMainFragment, its tabs and its pages. */
public class GameMimePage extends Activity {
	public static GameMimePage instance;
	/** Reloads the page shown (a login tag: the page loads again once logged in). */
	public onRefreshViewListener listener;

	/** The tabs, in the order of the tab bar. */
	public static class Page {
		public static final int RECOMMEND = 0;
		public static final int POSTS = 1;
		public static final int RANK = 2;
		public static final int FRIEND = 3;
		public static final int ME = 4;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, new GameMainFragment()).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GameMainFragment.instance.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		if (!GameMainFragment.instance.back()) {
			super.onBackPressed();
		}
	}
}
