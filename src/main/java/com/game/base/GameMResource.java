package com.game.base;

import android.content.Context;

/** A resource id of the app by type ("layout", "id", "drawable"...) and name. */
public class GameMResource {

	public static int getResourceId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getIdentifier(Context context, String type, String name) {
		return getResourceId(context, type, name);
	}
}
