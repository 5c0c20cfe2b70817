package com.game.view;

import android.content.Intent;

/** Gets the pictures picked for a result (GameMainFragment.onActivityResult). */
public interface onActivityResultListener {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
