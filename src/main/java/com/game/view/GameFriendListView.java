/*
 * Lists the session user's followers ten per page, appending each page to one list served by a
 * single adapter. A footer button loads the next page, and tapping a row passes that friend's uid
 * to the choose listener. Loading checks login and network first; a missing login goes through
 * requestLogin, and its success message re-runs the load. Responses are parsed with Gson, and UI
 * changes are posted with runOnUiThread, switching among the progress, list and error layouts.
 */
package com.game.view;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.game.adapter.GameFriendListAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameFriends;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;

import java.util.ArrayList;

public class GameFriendListView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
	Activity activity;
	private View rootView;
	private GameUser user;
	LinearLayout progressLayout;
	LinearLayout errorLayout;
	LinearLayout loadMoreProgress;
	Button moreButton;
	ListView listView;
	GameFriendListAdapter adapter;
	/**
	 * Grows across pages and is shared with the adapter, so notifyDataSetChanged is enough after
	 * each append.
	 */
	ArrayList<GameFriends.Data> friends = new ArrayList<GameFriends.Data>();
	/**
	 * 1-based page number; it is increased before the next request and is not rolled back if that
	 * request fails.
	 */
	private int page = 1;

	private static final String TAG = "FriendListView";
	private onChooseFriendListener chooseListener;

	public GameFriendListView(Activity activity) {
		super(activity);
		initView(activity);
	}

	public GameFriendListView(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		initView(activity);
	}

	private void initView(Activity activity) {

		this.activity = activity;
		rootView = LayoutInflater.from(this.activity).inflate(GameMResource.getResourceId(this.activity, "layout", "game_layout_friend_list"), null);
		addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		listView = (ListView) findViewById(GameMResource.getResourceId(this.activity, "id", "game_friend_list_lv_friends"));
		// The footer is inflated on its own, so its button and spinner are found on loadMoreLayout
		// rather than on this view.
		final LinearLayout loadMoreLayout = (LinearLayout) LayoutInflater.from(this.activity)
				.inflate(GameMResource.getResourceId(this.activity, "layout", "game_layout_rank_foot"), null);
		loadMoreProgress = (LinearLayout) loadMoreLayout.findViewById(GameMResource.getResourceId(this.activity, "id",
				"game_rank_foot_layout_load_more_progress"));
		moreButton = (Button) loadMoreLayout.findViewById(GameMResource.getResourceId(this.activity, "id", "game_rank_foot_btn_more"));
		moreButton.setOnClickListener(this);
		// The footer is added before any adapter is set, because older Android versions require
		// addFooterView to come before setAdapter.
		listView.addFooterView(loadMoreLayout);
		progressLayout = (LinearLayout) findViewById(GameMResource.getResourceId(this.activity, "id", "game_friend_list_layout_progress"));
		errorLayout = (LinearLayout) findViewById(GameMResource.getResourceId(this.activity, "id", "game_friend_list_layout_error"));
		errorLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		loadFriends();
	}

	private Handler handler = new Handler() {
		public void dispatchMessage(final android.os.Message msg) {

			switch (msg.what) {
			case HttpHandler.LOGIN_SUCCESS:
				loadFriends();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 登陆检查，获取用户信息
	 */
	final void loadFriends() {
		user = GameUserManager.getUser(activity);
		if (user != null) {
			if (!GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				GameAuxiliaryUtils.showNetworkError(activity);
			} else {
				requestFriends();
			}
		} else {
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025, null);
		}
	}

	/**
	 * 查询朋友信息
	 */
	private void requestFriends() {
		String sid = user.getSid();

		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.log(TAG + "：" + "requestUserInfo");
			NetHttpHandler nHttpHandler = new NetHttpHandler(activity);
			nHttpHandler.addParam("sid", sid);
			nHttpHandler.addParam("gid", GameConfigs.GAME_ID);
			// Example: on the third page the request carries pageNum "3" and pageSize "10".
			nHttpHandler.addParam("pageNum", page + "");
			nHttpHandler.addParam("pageSize", 10 + "");
			nHttpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
			nHttpHandler.setListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int responseCode, String status, byte[] data) {
					switch (responseCode) {
					case 200:
						// A 200 with an empty body leaves the screen unchanged; other codes show
						// the error layout.
						if (data != null && data.length != 0) {
							showLoading(false);
							parseFriends(data);
						}
						break;
					case 503:// 服务不可用
						showError();
						break;
					default:
						showError();
						break;
					}
				}
			});
			nHttpHandler.setRequest("https://api.social.example:8091/account/followers", HttpHandler.HttpRequestType.POST);
			nHttpHandler.start();

		} else {
			GameAuxiliaryUtils.log(TAG + "：" + "sid is null");
		}

	}

	private void parseFriends(byte[] data) {
		GameFriends result = new Gson().fromJson(new String(data), GameFriends.class);
		if (result.getStatus().equals("SUCCESS")) {
			GameAuxiliaryUtils.log(TAG + "：" + result.toString());
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ArrayList<GameFriends.Data> list = result.getFriends();
					// An empty page appends nothing but still restores the more button below, so
					// the button stays available after the last page.
					if (list != null && list.size() != 0) {
						friends.addAll(list);
						// The adapter is created once on the first non-empty page; later pages
						// only notify it.
						if (adapter == null) {
							adapter = new GameFriendListAdapter(activity, friends);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
					loadMoreProgress.setVisibility(View.GONE);
					moreButton.setVisibility(View.VISIBLE);
					showLoading(false);
				}
			});
		} else if (result.getStatus().equals("INVALID")) {
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025, null);
		} else {
			showError();
		}
	}

	private void showLoading(boolean isLoading) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isLoading) {
					progressLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					errorLayout.setVisibility(View.GONE);
				} else {
					progressLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	final void showError() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressLayout.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Swaps the more button for the footer spinner, moves to the next page and reloads;
		// parseFriends swaps them back.
		if (v.getId() == GameMResource.getResourceId(activity, "id", "game_rank_foot_btn_more")) {
			moreButton.setVisibility(View.GONE);
			loadMoreProgress.setVisibility(View.VISIBLE);
			page = page + 1;
			loadFriends();
		} else if (v.getId() == GameMResource.getResourceId(activity, "id", "game_friend_list_layout_error")) {
			// Retry reloads the current page, and successful rows are appended to the friends
			// already shown.
			showLoading(true);
			loadFriends();
		}
	}

	/**
	 * Rounds to the nearest pixel: 10 dp at density 1.5 gives (int)(15 + 0.5) = 15.
	 */
	public int dpToPx(float dp) {
		float density = getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer sits at position friends.size(), so this check ignores taps on it; with 10
		// friends the footer is position 10.
		if (chooseListener != null && position < friends.size()) {
			chooseListener.onChoose(friends.get(position).getUid());
		}
	}

	/**
	 * 选择事件监听者
	 */
	public void setOnChooseFriendListener(onChooseFriendListener listener) {
		this.chooseListener = listener;
	}
}
