/*
 * Shows a paged list of posts that a user has liked, with a header that holds the total count and
 * a footer button that loads the next page. When a uid is given it is sent with each request, and
 * the header then uses wording for another user unless the uid is the current user's. Each
 * successful page is appended to posts, which backs the adapter, so pages build up in place. Login
 * handling matches the friends view: a missing user or an INVALID status starts a login, and
 * handler retries loadLikes.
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
import com.game.bean.GameLikes;
import com.game.bean.GamePosts;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;

import java.util.ArrayList;

public class GameLikeListView extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "FavListView";
	Activity activity;
	private View rootView;
	ListView listView;
	LinearLayout progressLayout;
	LinearLayout errorLayout;

	LinearLayout loadMoreProgress;
	Button moreButton;
	GameShowAdapter adapter;
	private TextView headerText;

	private GameUser user;
	private String uid;
	/**
	 * Starts at 1, rises by one for each footer tap and is never reset, so later loads ask for the
	 * following page.
	 */
	private int page = 1;
	/**
	 * The adapter wraps this list, so appending to it and then calling notifyDataSetChanged shows
	 * new rows.
	 */
	ArrayList<GamePosts.Data> posts = new ArrayList<GamePosts.Data>();

	/**
	 * With this constructor uid stays null, so no uid is sent and the header uses the current
	 * user's wording.
	 */
	public GameLikeListView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public GameLikeListView(Activity context, String uid) {
		super(context);
		this.uid = uid;
		initView(context);
	}

	private void initView(Activity context) {
		activity = context;
		rootView = LayoutInflater.from(activity).inflate(
				GameMResource.getIdentifier(activity, "layout", "game_layout_friend_list"), null);
		addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listView = (ListView) findViewById(GameMResource.getIdentifier(activity, "id",
				"game_friend_list_lv_friends"));
		LinearLayout layout = (LinearLayout) LayoutInflater.from(activity)
				.inflate(GameMResource.getIdentifier(activity, "layout", "game_layout_rank_foot"), null);
		loadMoreProgress = (LinearLayout) layout.findViewById(GameMResource.getIdentifier(activity, "id",
				"game_rank_foot_layout_load_more_progress"));
		moreButton = (Button) layout.findViewById(GameMResource.getIdentifier(activity, "id",
				"game_rank_foot_btn_more"));
		moreButton.setOnClickListener(this);
		// Footer and header are attached here, before handleResponse sets any adapter.
		listView.addFooterView(layout);
		headerText = (TextView) LayoutInflater.from(activity).inflate(
				GameMResource.getIdentifier(activity, "layout", "game_layout_show_head"), null);
		listView.addHeaderView(headerText);

		progressLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id",
				"game_friend_list_layout_progress"));
		errorLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id",
				"game_friend_list_layout_error"));
		errorLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		// Loads right away with no login check, so a missing user leads straight to a login
		// request.
		loadLikes();
	}

	final void loadLikes() {
		user = GameUserManager.getUser(activity);
		if (user != null) {
			if (!GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				GameAuxiliaryUtils.showNetworkError(activity);
			} else {
				requestLikes();
			}
		} else {
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "",
					1025,
					null);
		}
	}

	// Login callback: 0 retries the request, 1 shows the error view.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpHandler.LOGIN_SUCCESS:
				loadLikes();
				break;
			case HttpHandler.LOGIN_FAIL:
				showError();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == GameMResource.getIdentifier(activity, "id", "game_rank_foot_btn_more")) {
			// The footer swaps its button for a spinner, and showProgress(false) swaps them back
			// once a response arrives.
			moreButton.setVisibility(View.GONE);
			loadMoreProgress.setVisibility(View.VISIBLE);
			page++;
			loadLikes();
		} else if (v.getId() == GameMResource.getIdentifier(activity, "id",
				"game_friend_list_layout_error")) {
			showProgress(true);
			loadLikes();
		}
	}

	private void requestLikes() {
		String sid = user.getSid();
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.log(TAG + "：requestFavList");
			NetHttpHandler httpHandler = new NetHttpHandler(activity);
			httpHandler.addParam("gid", GameConfigs.GAME_ID);
			httpHandler.addParam("sid", sid);
			// The uid is sent only when it is non-empty.
			if(!TextUtils.isEmpty(uid)){
				httpHandler.addParam("uid", uid);
			}
			httpHandler.addParam("pageNum", page + "");
			httpHandler.addParam("pageSize", "10");
			httpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
			httpHandler.setListener(new HttpHandler.HttpHandlerListener() {

				@Override
				public void onResponse(int responseCode, String errorMessage,
						byte[] bytesBody) {
					switch (responseCode) {
					case 200:
						if (bytesBody != null && bytesBody.length != 0) {
							handleResponse(bytesBody);
							// This runs after handleResponse queues its own UI work. Both are
							// posted to the UI thread, so the progress layout ends hidden either
							// way.
							showProgress(false);
						}
						break;
					case 503:
						showError();
						break;
					default:
						showError();
						break;
					}
				}
			});
			httpHandler.setRequest("https://www.social-api.example:8091/post/likeList",
					HttpHandler.HttpRequestType.POST);
			httpHandler.start();
		} else {
			GameAuxiliaryUtils.log(TAG + "：sid is null");
		}
	}

	private void handleResponse(byte[] bytesBody) {
		Gson gson = new Gson();
		String bodyStr = new String(bytesBody);
		final GameLikes likes = gson.fromJson(bodyStr, GameLikes.class);
		if (likes.getStatus().equals("SUCCESS")) {
			GameAuxiliaryUtils.log(TAG + "：" + likes.toString());
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ArrayList<GamePosts.Data> temp = likes.getPosts();
					// The count is shown even when the page holds no posts.
					setCount(likes.getCount());
					if (temp != null && temp.size() != 0) {
						posts.addAll(temp);
						// The adapter is created on the first non-empty page. Later pages only
						// notify it.
						if (adapter == null) {
							adapter = new GameShowAdapter(activity, posts,
									1022);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
					showProgress(false);
				}
			});

		} else if (likes.getStatus().equals("INVALID")) {
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "",
					1025,
					null);
		} else {
			showError();
		}

	}
	
	private void setCount(int count){
		// Uses the "other user" wording only when uid is set and differs from the stored user's
		// uid. Otherwise it uses the "own likes" wording.
		if(!TextUtils.isEmpty(uid) && !uid.equals(GameUserManager.getUser(activity).getUid())){
			headerText.setText("他赞过的帖子："+count+"条");
		}else{
			headerText.setText("我赞过的帖子："+count+"条");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Hiding also ends a footer load by restoring the more button and hiding its spinner. Showing
	 * also hides the error layout.
	 */
	private void showProgress(final boolean isShow) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isShow) {
					progressLayout.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
				} else {
					progressLayout.setVisibility(View.GONE);
					moreButton.setVisibility(View.VISIBLE);
					loadMoreProgress.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Only reveals the error layout. The progress layout and footer spinner keep whatever state
	 * they had.
	 */
	final void showError() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				errorLayout.setVisibility(View.VISIBLE);
			}
		});

	}

}
