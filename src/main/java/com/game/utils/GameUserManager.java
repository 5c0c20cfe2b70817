package com.game.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.game.bean.GameUser;
import com.google.gson.Gson;

/** The logged-in user, kept as JSON in SharedPreferences. */
public class GameUserManager {

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("game_user", Context.MODE_PRIVATE);
	}

	public static GameUser getUser(Context context) {
		String json = preferences(context).getString("user", null);
		return json == null ? null : new Gson().fromJson(json, GameUser.class);
	}

	public static void saveUser(Context context, GameUser user) {
		preferences(context).edit().putString("user", new Gson().toJson(user)).apply();
	}

	/** A user with a sid is stored. */
	public static boolean isLogin(Context context) {
		GameUser user = getUser(context);
		return user != null && !TextUtils.isEmpty(user.getSid());
	}

	/** The stored user is a visitor. */
	public static boolean isGuest(Context context) {
		GameUser user = getUser(context);
		return user != null && user.isVisitor();
	}
}
