package com.game.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

/** A dialog around a view; the message and the buttons are left out where their text is empty. */
public class GameDialogUtil {

	public static AlertDialog createDialog(Context context, String title, View view, String message, String okText,
			String cancelText, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(view);
		if (!TextUtils.isEmpty(message)) {
			builder.setMessage(message);
		}
		if (!TextUtils.isEmpty(okText)) {
			builder.setPositiveButton(okText, listener);
		}
		if (!TextUtils.isEmpty(cancelText)) {
			builder.setNegativeButton(cancelText, listener);
		}
		return builder.create();
	}
}
