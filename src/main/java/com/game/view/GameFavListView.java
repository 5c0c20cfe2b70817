/*
 * Shows a list of favourite posts, fetched ten per request, for the logged-in user or for the user
 * whose uid was passed in. Construction inflates the layout and calls refresh at once; refresh
 * needs a stored user and a network connection, and without a user it asks for login, after which
 * the handler calls refresh on LOGIN_SUCCESS. requestFavs posts sid, uid, page and game id, and
 * the listener hands replies to handleResponse or showError. The page field is the shared paging
 * state, raised by the footer button, and every screen change from a response goes through
 * runOnUiThread.
 */
package com.game.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.game.adapter.GameShowAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameFavs;
import com.game.bean.GamePosts;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class GameFavListView extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private final static String TAG = "FavListView";

	private View rootView;

	Activity activity;
	ListView listView;
	LinearLayout progressLayout;
	LinearLayout errorLayout;
	LinearLayout loadMoreProgressLayout;
	private GameUser user;
	Button moreButton;
	GameShowAdapter adapter;
	private TextView countView;
	/**
	 * One-based page sent as pageNum; it is never reset, so each successful load-more asks for the
	 * next ten.
	 */
	private int page = 1;
	/**
	 * Null when the view comes from XML attributes, in which case no uid is sent and the header
	 * reads as the user's own favourites.
	 */
	private String uid;
	/**
	 * The same list instance is handed to the adapter and later appended to, so every page, the
	 * first included, is added with addAll.
	 */
	ArrayList<GamePosts.Data> posts = new ArrayList<GamePosts.Data>();

	public GameFavListView(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		this.setupViews(activity);
	}

	public GameFavListView(Activity activity, String uid) {
		super(activity);
		this.uid = uid;
		this.setupViews(activity);
	}

	private void setupViews(Activity activity) {
		this.activity = activity;

		rootView = LayoutInflater.from(this.activity).inflate(
				GameMResource.getResourceId(this.activity, "layout",
						"game_layout_friend_list"), null);
		this.addView(rootView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		listView = (ListView) findViewById(GameMResource.getResourceId(this.activity, "id",
				"game_friend_list_lv_friends"));

		// 加载更多事件
		LinearLayout moreLayout = (LinearLayout) LayoutInflater.from(
				this.activity).inflate(
				GameMResource.getResourceId(this.activity, "layout", "game_layout_rank_foot"),
				null);
		loadMoreProgressLayout = (LinearLayout) moreLayout
				.findViewById(GameMResource.getResourceId(this.activity, "id",
						"game_rank_foot_layout_load_more_progress"));
		moreButton = (Button) moreLayout.findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_rank_foot_btn_more"));
		moreButton.setOnClickListener(this);
		listView.addFooterView(moreLayout);

		// 显示头部
		countView = (TextView) LayoutInflater.from(this.activity).inflate(
				GameMResource.getResourceId(activity, "layout", "game_layout_show_head"),
				null);
		// Header and footer are attached before handleResponse sets any adapter on the list.
		listView.addHeaderView(countView);

		progressLayout = (LinearLayout) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_friend_list_layout_progress"));
		errorLayout = (LinearLayout) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_friend_list_layout_error"));
		errorLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		this.refresh();
	}

	/**
	 * Fetches the user again on each call so a login finished in between is used; without a
	 * network only the network error is shown and the page views keep their state.
	 */
	final void refresh() {
		user = GameUserManager.getUser(activity);

		if (user != null) {
			if (GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				// 有效
				this.requestFavs();
			} else {
				// 无效
				GameAuxiliaryUtils.showNetworkError(activity);
			}
		} else {
			// 未登录
			// 调起登录界面
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "",
					1025, null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == GameMResource.getResourceId(activity, "id",
				"game_rank_foot_btn_more")) {
			// 加载更多
			moreButton.setVisibility(View.GONE);
			loadMoreProgressLayout.setVisibility(View.VISIBLE);
			// The page rises before the request is sent, so a load-more that fails leaves the
			// counter on the new page.
			page++;
			refresh();
		} else if (v.getId() == GameMResource.getResourceId(activity, "id",
				"game_friend_list_layout_error")) {
			// 刷新
			showLoading(true);
			this.refresh();
		}
	}

	private void requestFavs() {
		String sid = user.getSid();
		// With an empty sid nothing is requested and only a log line is written, so any spinner
		// stays visible.
		if (!TextUtils.isEmpty(sid)) {

			GameAuxiliaryUtils.log(TAG + "：requestFavList");

			NetHttpHandler httpHandler = new NetHttpHandler(activity);
			httpHandler.addParam("sid", sid);
			if (!TextUtils.isEmpty(uid)) {
				httpHandler.addParam("uid", uid);
			}
			httpHandler.addParam("pageNum", String.valueOf(page));
			httpHandler.addParam("pageSize", "10");
			httpHandler.addParam("gid", GameConfigs.GAME_ID);
			httpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
			httpHandler.setListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int statusCode, String statusLine,
						byte[] data) {
					switch (statusCode) {
					case HttpURLConnection.HTTP_OK:
						// 请求成功
						if (data != null && data.length != 0) {
							showLoading(false);
							handleResponse(data);
						}
						break;
					// 503 and all other non-200 statuses end in the same error view.
					case HttpURLConnection.HTTP_UNAVAILABLE:
						showError();
						break;
					default:
						showError();
						break;
					}
				}
			});
			httpHandler.setRequest("https://www.community.example:8091/post/favList",
					HttpHandler.HttpRequestType.POST);
			httpHandler.start();
		} else {
			GameAuxiliaryUtils.log(TAG + "：sid is null");
		}
	}

	private void handleResponse(byte[] data) {
		// Bytes are turned into text with the platform default charset.
		String jsonString = new String(data);
		final GameFavs favs = new Gson().fromJson(jsonString, GameFavs.class);
		if (favs.getStatus().equals("SUCCESS")) {
			GameAuxiliaryUtils.log(TAG + "：" + favs.toString());
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ArrayList<GamePosts.Data> _favs = favs.getPosts();
					showCount(favs.getCount());
					if (_favs != null && _favs.size() != 0) {
						// Pages accumulate in order, so after pages 1 and 2 of ten items posts
						// holds 20 entries.
						posts.addAll(_favs);
						if (adapter == null) {
							// The adapter is created once, on the first non-empty page, from the
							// shared posts list and the value 1020.
							adapter = new GameShowAdapter(activity, posts,
									1020);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}

					// Also reached for an empty page, so the load-more button shows again even
					// when nothing was added.
					showLoading(false);
				}
			});
		} else {
			// INVALID restarts login, which calls refresh through the handler on success; any
			// other status shows the error view.
			if (favs.getStatus().equals("INVALID")) {
				// 无效
				GameAuxiliaryUtils.requestLogin(activity, handler, "", "",
						1025, null);
			} else {
				showError();
			}
		}

	}

	/**
	 * Uses the other-user label only when a uid was given and differs from the logged-in user's
	 * uid, fetched again here.
	 */
	private void showCount(int count) {
		// 显示统计信息
		if (!TextUtils.isEmpty(uid) && !uid.equals(GameUserManager.getUser(activity).getUid())) {
			countView.setText("他的收藏：" + count + "条");
		} else {
			countView.setText("我的收藏：" + count + "条");
		}
	}

	/**
	 * False hides both spinners and shows the load-more button; the error layout is hidden
	 * whichever way.
	 */
	private void showLoading(final boolean show) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (show) {
					progressLayout.setVisibility(View.VISIBLE);
				} else {
					progressLayout.setVisibility(View.GONE);
					moreButton.setVisibility(View.VISIBLE);
					loadMoreProgressLayout.setVisibility(View.GONE);
				}
				errorLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Leaves only the error layout visible, hiding progress views and the load-more button.
	 */
	final void showError() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressLayout.setVisibility(View.GONE);
				moreButton.setVisibility(View.GONE);
				loadMoreProgressLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Though declared last, this field is set before the constructor body runs, so refresh can
	 * already hand it to requestLogin; only LOGIN_SUCCESS is acted on.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpHandler.LOGIN_SUCCESS:
				refresh();
				break;
			default:
				break;
			}
		};
	};

}
