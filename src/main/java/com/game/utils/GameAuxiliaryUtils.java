/*
 * Small standalone helpers plus requestLogin, which posts an action chosen from requestCode to the
 * account URL. It parses the JSON answer and saves a successful user through GameUserManager
 * before notifying the handler. For a refresh-listener tag it then reloads on the UI thread.
 * showToast can be called from any thread because it posts to the UI thread.
 */
package com.game.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.game.bean.GameUser;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.view.onRefreshViewListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/** Log, toast, network check, dip2px and the login request of the community. */
public class GameAuxiliaryUtils {
	public static final int NAME_TAKEN = 3;
	public static final int WRONG_PASSWORD = 4;

	public static void log(String message) {
		Log.d("Game", message);
	}

	public static void showToast(final Activity activity, final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showNetworkError(Activity activity) {
		showToast(activity, "网络不可用，请检查网络连接");
	}

	public static int dip2px(Context context, float dip) {
		// Rounds to the nearest pixel: 3 dip at density 1.5 is 4.5, plus 0.5 gives 5.0, which
		// casts to 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * requestCode 1025: visitor login (the server makes a visitor account), 1026: register, 1027: login.
	 * The handler gets LOGIN_SUCCESS (the user saved first), LOGIN_FAIL, NAME_TAKEN or WRONG_PASSWORD,
	 * with obj = the requestCode; a Page tag comes back as "reqKey", an onRefreshViewListener tag is refreshed.
	 */
	public static void requestLogin(final Activity activity, final Handler handler, String name, String password,
			final int requestCode, final Object tag) {
		NetHttpHandler http = new NetHttpHandler(activity);
		http.addParam("gid", GameConfigs.GAME_ID);
		// Any requestCode other than 1026 or 1027, 1025 included, is sent as a visitor login.
		http.addParam("action", requestCode == 1026 ? "register" : requestCode == 1027 ? "login" : "visitor");
		http.addParam("name", name);
		http.addParam("password", password);
		http.setCacheType(HttpHandler.CacheType.NOCACHE);
		http.setListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int code, String status, byte[] data) {
				// A status other than 200, or no body, gives an empty object, so success is false,
				// the reason is empty and the result is LOGIN_FAIL.
				JsonObject answer = code == 200 && data != null
						? JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
				String reason = answer.has("reason") ? answer.get("reason").getAsString() : "";
				boolean success = answer.has("status") && "SUCCESS".equals(answer.get("status").getAsString());
				if (success) {
					// Saved before the message goes out, so the handler and the refresh listener
					// already find the new user stored.
					GameUserManager.saveUser(activity, new Gson().fromJson(answer, GameUser.class));
				}
				// The checks run in order: success first, then a NAME_TAKEN or WRONG_PASSWORD
				// reason, else LOGIN_FAIL. obj carries the requestCode so one handler can tell the
				// three requests apart.
				Message msg = handler.obtainMessage(success ? HttpHandler.LOGIN_SUCCESS : reason.equals("NAME_TAKEN")
						? NAME_TAKEN : reason.equals("WRONG_PASSWORD") ? WRONG_PASSWORD : HttpHandler.LOGIN_FAIL,
						requestCode);
				// An Integer tag travels back under reqKey only on success.
				if (success && tag instanceof Integer) {
					msg.getData().putInt("reqKey", (Integer) tag);
				}
				msg.sendToTarget();
				// Posted to the UI thread because onResponse runs on NetHttpHandler's background
				// thread. It runs only after the message has been sent.
				if (success && tag instanceof onRefreshViewListener) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((onRefreshViewListener) tag).onRefresh();
						}
					});
				}
			}
		});
		http.setRequest(GameConfigs.ACCOUNT_URL, HttpHandler.HttpRequestType.POST);
		http.start();
	}
}
