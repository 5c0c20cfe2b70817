/*
 * Shows two single-row grids of users, one for friends and one for suggested users, both filled
 * from one followers request. Construction checks the login state, and only a logged-in non-guest
 * user starts loadFriends. loadFriends asks for a login through handler when no user is stored,
 * and handler calls loadFriends again after a successful login. A 200 response is parsed by
 * handleResponse, which fills both grids on the UI thread. Visibility changes go through
 * runOnUiThread so the network listener can call them.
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.game.GameMimePage;
import com.game.adapter.GameFriendAdapter;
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

public class GameFriendView extends LinearLayout implements View.OnClickListener {
	private static final String TAG = "FriendView";
	Activity activity;
	private View rootView;

	private GridView friendGrid;
	private GridView findFriendGrid;
	LinearLayout progressLayout;
	LinearLayout errorLayout;
	LinearLayout friendLayout;
	LinearLayout findFriendLayout;

	ScrollView scrollView;

	private GameFriendAdapter friendAdapter;
	private GameFriendAdapter findFriendAdapter;
	private GameUser user;

	/**
	 * Optional: onClick calls it only when it is non-null.
	 */
	private onShowFirendsListener showFriendsListener;
	/**
	 * The grid item click handlers call this with no null check, so it must be set before a user
	 * can tap a grid item.
	 */
	onChooseFriendListener chooseFriendListener;

	public void setOnChooseFriendListener(onChooseFriendListener cfListener) {
		this.chooseFriendListener = cfListener;
	}

	public void setOnShowFirendsListener(onShowFirendsListener sfListener) {
		this.showFriendsListener = sfListener;
	}

	/**
	 * Both constructors need an Activity because the view later calls runOnUiThread on it.
	 */
	public GameFriendView(Activity context) {
		super(context);
		initView(context);
	}

	public GameFriendView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Activity context) {
		activity = context;
		rootView = LayoutInflater.from(activity).inflate(
				GameMResource.getIdentifier(activity, "layout", "game_layout_friend"),
				null);
		// The inflated tree becomes this view's only child, so the findViewById calls below search
		// it.
		addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		scrollView = (ScrollView) findViewById(GameMResource.getIdentifier(activity, "id",
				"game_friend_layout_scroll"));
		friendGrid = (GridView) findViewById(GameMResource.getIdentifier(activity, "id",
				"game_friend_gridView"));
		findFriendGrid = (GridView) findViewById(GameMResource.getIdentifier(activity,
				"id", "game_friend_gridView_find"));
		friendLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity,
				"id", "game_friend_layout_friend"));
		findFriendLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(
				activity, "id", "game_friend_layout_find_friend"));
		progressLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity,
				"id", "game_friend_layout_progress"));
		errorLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity,
				"id", "game_friend_layout_error"));
		findViewById(
				GameMResource.getIdentifier(activity, "id", "game_friend_tv_more"))
				.setOnClickListener(this);
		findViewById(
				GameMResource.getIdentifier(activity, "id", "game_friend_tv_refresh"))
				.setOnClickListener(this);
		// A tap on the error layout acts as a retry, handled in onClick.
		errorLayout.setOnClickListener(this);
		boolean isLoginToServer = GameUserManager.isLogin(activity);
		boolean isGuest = GameUserManager.isGuest(activity);
		if (isLoginToServer && !isGuest) {
			loadFriends();
		} else {
			// For a guest or a logged-out user, no request is made: progress and error layouts are
			// both hidden.
			showError(false);
		}
	}

	final void loadFriends() {
		// The user is read again on every call, so a login finished through handler is picked up
		// on the retry.
		user = GameUserManager.getUser(activity);
		if (user != null) {
			if (!GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				// Without a network, only the platform error is shown, and the progress layout
				// keeps its current state.
				GameAuxiliaryUtils.showNetworkError(activity);
			} else {
				requestFriends();
			}
		} else {
			// Passing handler makes the login result come back as LOGIN_SUCCESS or LOGIN_FAIL.
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "",
					1025,
					GameMimePage.Page.FRIEND);
		}
	}

	// Login callback: success retries the request, failure shows the error view.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpHandler.LOGIN_SUCCESS:
				loadFriends();
				break;
			case HttpHandler.LOGIN_FAIL:
				showError(true);
				break;
			}
		}
	};;
	
	
	/**
	 * Always asks for page 1 with ten entries. NOCACHE makes each refresh reach the server.
	 */
	private void requestFriends() {
		String sid = user.getSid();
		if (!TextUtils.isEmpty(sid)) {
			NetHttpHandler httpHandler = new NetHttpHandler(activity);
			httpHandler.addParam("sid", sid);
			httpHandler.addParam("gid", GameConfigs.GAME_ID);
			httpHandler.addParam("pageNum", "1");
			httpHandler.addParam("pageSize", "10");
			httpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
			httpHandler.setListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int responseCode, String errorMessage,
						byte[] bytesBody) {
					switch (responseCode) {
					case 200:
						// A 200 with an empty body changes no views.
						if (bytesBody != null && bytesBody.length != 0) {
							handleResponse(bytesBody);
						}
						break;
					// 503 and every other non-200 code show the error layout in the same way.
					case 503:
						showError(true);
						break;

					default:
						showError(true);
						break;
					}
				}
			});
			httpHandler.setRequest("https://www.social-api.example:8091/account/followers",
					HttpHandler.HttpRequestType.POST);
			httpHandler.start();
		} else {
			// With an empty sid, the call only logs and leaves the UI as it is.
			GameAuxiliaryUtils.log(TAG + "：sid is null");
		}

	}

	/**
	 * Rounds to the nearest pixel instead of truncating: 10.5 dp at density 1.5 gives 15.75 + 0.5
	 * = 16.25, which becomes 16.
	 */
	public int dpToPx(float dp) {

		float scale = getResources().getDisplayMetrics().density;

		return (int) (dp * scale + 0.5f);

	}

	private void handleResponse(byte[] bytesBody) {
		Gson gson = new Gson();
		// The bytes are decoded with the platform default charset before Gson parses them.
		String bodyStr = new String(bytesBody);
		final GameFriends friends = gson.fromJson(bodyStr, GameFriends.class);
		if (friends.getStatus().equals("SUCCESS")) {
			GameAuxiliaryUtils.log(TAG + "：" + friends.toString());
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					int friendSize = 5;
					int findFriendSize = 5;
					// Each column width comes from a dimension resource passed through dpToPx.
					int friends_width = dpToPx((int) getResources().getDimension(
							GameMResource.getIdentifier(activity, "dimen", "game_friends_width")));
					int findFriends_width = dpToPx((int) getResources().getDimension(
							GameMResource.getIdentifier(activity, "dimen", "game_findfriends_width")));
					setupFriendGrid(friends, friendSize, friends_width);
					setupFindFriendGrid(friends, findFriendSize,
							findFriends_width);
					// A successful load hides the progress and error layouts and reveals the
					// scroll view that holds both grids.
					showProgress(false);
					errorLayout.setVisibility(View.GONE);
					((ScrollView) findViewById(GameMResource.getIdentifier(activity,
							"id", "game_friend_layout_scroll")))
							.setVisibility(View.VISIBLE);
				}
			});
		} else if (friends.getStatus().equals("INVALID")) {
			// INVALID sends the user to login again, and handler then repeats loadFriends.
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "",
					1025,
					GameMimePage.Page.FRIEND);
		} else {
			showError(true);
		}

	}

	/**
	 * Lays the friends out as one horizontal row: one column per entry, with the grid exactly that
	 * many columns wide. For example, 4 friends at 100 px give 4 columns and a 400 px grid.
	 * NO_STRETCH keeps each column at width. A null or empty list returns early and leaves the
	 * grid unchanged.
	 */
	final void setupFriendGrid(GameFriends friends, int size, int width) {
		final ArrayList<GameFriends.Data> friendList = friends.getFriends();
		if (friendList == null || friendList.size() == 0) {
			return;
		}
		// The cast requires the grid's parent in the layout to be a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) friendGrid
				.getLayoutParams();
		layoutParams.height = LayoutParams.MATCH_PARENT;
		layoutParams.width = friendList.size() * width;
		friendGrid.setLayoutParams(layoutParams);
		friendGrid.setNumColumns(friendList.size());
		friendGrid.setColumnWidth(width);
		friendGrid.setStretchMode(GridView.NO_STRETCH);
		friendAdapter = new GameFriendAdapter(activity, friendList);
		friendGrid.setAdapter(friendAdapter);
		friendGrid
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The grid has no header, so position indexes friendList directly.
						chooseFriendListener.onChoose(friendList.get(position).getUid());
					}
				});
	}

	/**
	 * Same single-row layout as setupFriendGrid, applied to the suggested-users list and its own
	 * grid.
	 */
	final void setupFindFriendGrid(GameFriends friends, int size, int width) {
		final ArrayList<GameFriends.Data> findFriendList = friends.getFindFriends();
		if (findFriendList == null || findFriendList.size() == 0) {
			return;
		}
		LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) findFriendGrid
				.getLayoutParams();
		layoutParams.width = findFriendList.size() * width;
		layoutParams.height = LayoutParams.MATCH_PARENT;
		findFriendGrid.setLayoutParams(layoutParams);
		findFriendGrid.setNumColumns(findFriendList.size());
		findFriendGrid.setColumnWidth(width);
		findFriendGrid.setStretchMode(GridView.NO_STRETCH);
		findFriendAdapter = new GameFriendAdapter(activity, findFriendList);
		findFriendGrid.setAdapter(findFriendAdapter);
		findFriendGrid
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						chooseFriendListener.onChoose(findFriendList.get(position).getUid());
					}
				});

	}

	/**
	 * Always hides progress. The flag only decides whether the error layout is shown or hidden.
	 */
	private void showError(final boolean showErrorMsg) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showProgress(false);
				if (showErrorMsg) {
					errorLayout.setVisibility(View.VISIBLE);
				} else {
					errorLayout.setVisibility(View.GONE);
				}
			}
		});

	}

	final void showProgress(final boolean isShow) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isShow) {
					progressLayout.setVisibility(View.VISIBLE);
				} else {
					progressLayout.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// View IDs are resolved by resource name on each click and compared with the clicked
		// view's id.
		if (v.getId() == GameMResource.getIdentifier(activity, "id", "game_friend_tv_more")) {
			if (showFriendsListener != null) {
				showFriendsListener.onShow();
			}
		} else if (v.getId() == GameMResource.getIdentifier(activity, "id",
				"game_friend_tv_refresh")) {
			// Refresh shows progress first, and a later success or error hides it again.
			showProgress(true);
			loadFriends();
		} else if (v.getId() == GameMResource.getIdentifier(activity, "id",
				"game_friend_layout_error")) {
			boolean isLoginToServer = GameUserManager.isLogin(activity);
			boolean isGuest = GameUserManager.isGuest(activity);
			// The error layout retries only for a logged-in non-guest user, so other taps on it do
			// nothing.
			if (isLoginToServer && !isGuest) {
				showProgress(true);
				loadFriends();
			}
		}
	}
}
