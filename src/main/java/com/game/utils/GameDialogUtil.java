package com.game.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** A dialog with a title around a view (the message, button and listener parameters go unused). */
public class GameDialogUtil {

	public static AlertDialog createDialog(Context context, String title, View view, String message, String okText,
			String cancelText, DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context).setTitle(title).setView(view).create();
	}
}
