package com.game.view;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

/** A link span that opens no URL: the text view's own click listener acts. */
public class GameTextURLSpan extends ClickableSpan {

	public GameTextURLSpan(Context context) {
	}

	public GameTextURLSpan(Context context, Object data) {
	}

	@Override
	public void onClick(View widget) {
	}
}
