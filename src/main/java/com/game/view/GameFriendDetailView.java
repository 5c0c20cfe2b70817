/*
 * Shows one friend's profile. On construction it checks for a logged-in user and requests the
 * friend's info. On success it fills four red counts, a display name and the follow label, then
 * requests the friend's games into a one-row grid. Every response is parsed with Gson, and UI
 * changes are posted through runOnUiThread. An INVALID status starts login, and the handler
 * re-runs the whole load when login succeeds. The field user supplies the sid for every request,
 * isFollowing tracks the follow button's label, and all clicks go through one onClick that matches
 * ids looked up by name.
 */
package com.game.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.game.adapter.GameAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameCommonResult;
import com.game.bean.GameFollowResult;
import com.game.bean.GameUser;
import com.game.bean.Games;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameDialogUtil;
import com.game.utils.GameUserManager;

import java.util.ArrayList;

public class GameFriendDetailView extends LinearLayout implements View.OnClickListener {
	Activity activity;
	private View rootView;
	/**
	 * Id of the friend being shown. It is sent as uid, or as destid when unfollowing. Only the
	 * two-argument constructor sets it; with the AttributeSet constructor it stays null, so the
	 * guarded requests are skipped and only a log line is written.
	 */
	private String friendId;
	/**
	 * Logged-in session user, re-read from GameUserManager on each checkLoginAndLoad; its sid goes
	 * with every request this view makes.
	 */
	GameUser user;
	LinearLayout errorLayout;
	LinearLayout progressLayout;
	ScrollView scrollView;
	private LinearLayout photoLayout;
	private LinearLayout favLayout;
	private LinearLayout commentLayout;
	private LinearLayout likeLayout;
	private onOpenLikeListener likeListener;
	private onOpenPhotoListener photoListener;
	private onOpenCommentListener commentListener;
	private onOpenFavListener favListener;
	TextView photoCountView;
	TextView favCountView;
	TextView commentCountView;
	TextView likeCountView;
	TextView nameView;
	Button followButton;
	private Button sendButton;
	private LinearLayout gameLayout;
	GridView gameGrid;
	GameAdapter gameAdapter;
	ProgressBar gameProgressBar;
	/**
	 * Set from the friend's beingFollowed flag once user info loads, then flipped locally after
	 * each successful follow or unfollow; handleFollow reads it to choose which action to send.
	 */
	boolean isFollowing = false;
	/**
	 * progressDialog covers private message sending; followProgressDialog covers follow toggling
	 * and gets its message set per action just before it is shown.
	 */
	ProgressDialog progressDialog;
	ProgressDialog followProgressDialog;
	private static final String TAG = "FriendDetailView";

	public GameFriendDetailView(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		initView(activity);
	}

	public GameFriendDetailView(Activity activity, String friendId) {
		super(activity);
		this.friendId = friendId;
		initView(activity);
	}

	public void setOnOpenLikeListener(onOpenLikeListener likeListener) {
		this.likeListener = likeListener;
	}

	public void setOnOpenFavListener(onOpenFavListener favListener) {
		this.favListener = favListener;
	}

	public void setOnOpenCommentListener(onOpenCommentListener commentListener) {
		this.commentListener = commentListener;
	}

	public void setOnOpenPhotoListener(onOpenPhotoListener photoListener) {
		this.photoListener = photoListener;
	}

	private void initView(Activity activity) {
		this.activity = activity;
		// Inflated with a null parent, so the XML root's layout params are dropped; addView below
		// supplies MATCH_PARENT in both directions instead.
		rootView = LayoutInflater.from(this.activity).inflate(GameMResource.getResourceId(this.activity, "layout", "game_layout_friend_detail"), null);
		progressDialog = new ProgressDialog(this.activity);
		progressDialog.setMessage("发送中...");
		addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// addView has already run, so the findViewById calls that follow can find the inflated
		// children; before it they would return null.
		followProgressDialog = new ProgressDialog(this.activity);
		// 游戏列表
		gameProgressBar = (ProgressBar) findViewById(GameMResource.getResourceId(this.activity, "id", "game_friend_detail_pb_load_game"));
		gameLayout = (LinearLayout) findViewById(GameMResource.getResourceId(this.activity, "id", "game_friend_detail_layout_game"));
		gameGrid = (GridView) findViewById(GameMResource.getResourceId(this.activity, "id", "game_friend_detail_gv_game"));

		progressLayout = (LinearLayout) findViewById(GameMResource.getResourceId(this.activity, "id", "game_friend_detail_layout_progress"));
		scrollView = (ScrollView) findViewById(GameMResource.getResourceId(this.activity, "id", "game_friend_detail_layout_scroll"));
		photoLayout = (LinearLayout) findViewById(GameMResource.getResourceId(this.activity, "id", "game_friend_detail_layout_photo"));
		favLayout = (LinearLayout) findViewById(GameMResource.getResourceId(this.activity, "id", "game_friend_detail_layout_fav"));
		commentLayout = (LinearLayout) findViewById(GameMResource.getResourceId(this.activity, "id", "game_friend_detail_layout_comment"));
		likeLayout = (LinearLayout) findViewById(GameMResource.getResourceId(this.activity, "id", "game_friend_detail_layout_like"));
		errorLayout = (LinearLayout) findViewById(GameMResource.getResourceId(this.activity, "id", "game_friend_detail_layout_error"));
		// Every clickable view shares this as its listener, and onClick tells them apart by id.
		errorLayout.setOnClickListener(this);
		photoLayout.setOnClickListener(this);
		favLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		likeLayout.setOnClickListener(this);

		// Refresh control for the games list; its click re-runs only requestGames.
		findViewById(GameMResource.getResourceId(this.activity, "id", "game_friend_detail_tv_game_update")).setOnClickListener(this);

		photoCountView = (TextView) findViewById(GameMResource.getResourceId(this.activity, "id", "game_friend_detail_tv_photo_count"));
		favCountView = (TextView) findViewById(GameMResource.getResourceId(this.activity, "id", "game_friend_detail_tv_fav_count"));
		commentCountView = (TextView) findViewById(GameMResource.getResourceId(this.activity, "id", "game_friend_detail_tv_comment_count"));
		likeCountView = (TextView) findViewById(GameMResource.getResourceId(this.activity, "id", "game_friend_detail_tv_like_count"));
		nameView = (TextView) findViewById(GameMResource.getResourceId(this.activity, "id", "game_friend_detail_tv_name"));

		followButton = (Button) findViewById(GameMResource.getResourceId(this.activity, "id", "game_friend_detail_btn_follow"));
		followButton.setOnClickListener(this);

		sendButton = (Button) findViewById(GameMResource.getResourceId(this.activity, "id", "game_friend_detail_btn_send"));
		sendButton.setOnClickListener(this);

		// INVISIBLE rather than GONE keeps the buttons' space, so the rest of the layout does not
		// shift for guests.
		if (GameUserManager.isGuest(this.activity)) {
			followButton.setVisibility(View.INVISIBLE);
			sendButton.setVisibility(View.INVISIBLE);
		}

		// Loading starts straight from the constructor, so a fresh view is already fetching data.
		checkLoginAndLoad();
	}

	/**
	 * 登陆检查，获取用户信息
	 */
	final void checkLoginAndLoad() {
		// Re-read on every call so that, after a login triggered from here, the new session's sid
		// is used.
		user = GameUserManager.getUser(activity);
		if (user != null) {
			if (!GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				GameAuxiliaryUtils.showNetworkError(activity);
			} else {
				requestUserInfo();
			}
		} else {
			// With no user, login is requested with this view's handler; its LOGIN_SUCCESS message
			// calls this method again.
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025, null);
		}
	}

	/**
	 * 查询朋友信息
	 */
	private void requestUserInfo() {
		String sid = user.getSid();

		// Both a sid and a friend id are required; otherwise only a log line is written and the
		// screen stays as it is.
		if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(friendId)) {
			GameAuxiliaryUtils.log(TAG + "：" + "requestUserInfo");
			NetHttpHandler nHttpHandler = new NetHttpHandler(activity);
			nHttpHandler.addParam("sid", sid);
			nHttpHandler.addParam("gid", GameConfigs.GAME_ID);
			nHttpHandler.addParam("uid", friendId);
			nHttpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
			nHttpHandler.setListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int responseCode, String status, byte[] data) {
					switch (responseCode) {
					case 200:
						// A 200 with an empty body changes nothing on screen; only non-200 codes
						// switch to the error layout.
						if (data != null && data.length != 0) {
							// Content is shown before parsing, and a non-SUCCESS status then
							// replaces it with login or the error layout.
							showLoading(false);
							parseUserInfo(data);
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
			nHttpHandler.setRequest("https://api.social.example:8091/account/userinfo", HttpHandler.HttpRequestType.POST);
			nHttpHandler.start();

		} else {
			GameAuxiliaryUtils.log(TAG + "：" + "sid is null");
		}

	}

	/**
	 * 解析用户信息
	 */
	private void parseUserInfo(byte[] data) {
		// new String(byte[]) decodes with the platform default charset.
		String json = new String(data);
		Gson gson = new Gson();
		// This local shadows the user field, so the field keeps the session user whose sid later
		// requests still need.
		final GameUser user = gson.fromJson(json, GameUser.class);
		if (user.getStatus().equals("SUCCESS")) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Each count is wrapped in a red font tag and rendered as styled text through
					// Html.fromHtml.
					String photoCount = "<font color=\"#FF0000\">" + user.getPhotoCount() + "</font>";

					String favCount = "<font color=\"#FF0000\">" + user.getFavCount() + "</font>";

					String commentCount = "<font color=\"#FF0000\">" + user.getCommentCount() + "</font>";

					String likeCount = "<font color=\"#FF0000\">" + user.getLikeCount() + "</font>";
					photoCountView.setText(Html.fromHtml(photoCount));
					favCountView.setText(Html.fromHtml(favCount));
					commentCountView.setText(Html.fromHtml(commentCount));
					likeCountView.setText(Html.fromHtml(likeCount));

					// Name fallback: nickname if non-empty, else phone if non-empty, else user
					// name. Example: nickname "", phone "", userName "abc" gives "abc".
					String strName = user.getNickname();
					if (TextUtils.isEmpty(strName)) {
						strName = user.getUserName();
						if (user.getPhone() != null && !TextUtils.isEmpty(user.getPhone())) {
							strName = user.getPhone();
						}
					}

					nameView.setText(strName);
					// The follow button's label mirrors isFollowing: the unfollow text when true,
					// the follow text when false.
					isFollowing = user.getBeingFollowed();
					if (isFollowing) {
						followButton.setText("取消关注");
					} else {
						followButton.setText("关注");
					}

				}

			});
			// Runs as soon as the UI update is queued, not after it has run, so the games request
			// starts in parallel with filling the profile.
			requestGames();

		} else if (user.getStatus().equals("INVALID")) {
			// An INVALID status asks for login again; LOGIN_SUCCESS then reloads user info and
			// games from the start.
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025, null);
		} else {
			showError();
		}
	}

	/**
	 * 游戏列表
	 */
	final void requestGames() {
		String sid = user.getSid();
		if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(friendId)) {
			NetHttpHandler nHttpHandler = new NetHttpHandler(activity);
			nHttpHandler.addParam("gid", GameConfigs.GAME_ID);
			nHttpHandler.addParam("sid", sid);
			nHttpHandler.addParam("uid", friendId);
			nHttpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
			nHttpHandler.setListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int responseCode, String status, byte[] data) {
					switch (responseCode) {
					case 200:
						if (data != null && data.length != 0) {
							// Failed games loads only drop the loading overlay, so the profile
							// stays visible and the games section keeps its previous state.
							parseGames(data);
							showLoading(false);
						}
						break;
					case 503:// 服务不可用
						showLoading(false);
						break;
					default:
						showLoading(false);
						break;
					}
				}
			});
			nHttpHandler.setRequest("https://api.social.example:8091/account/games", HttpHandler.HttpRequestType.POST);
			nHttpHandler.start();

		} else {
			GameAuxiliaryUtils.log(TAG + "：" + "sid is null");
		}

	}

	private void parseGames(byte[] data) {
		String json = new String(data);
		Gson gson = new Gson();
		final Games games = gson.fromJson(json, Games.class);
		if (games.getStatus().equals("SUCCESS")) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Each column is 60 wide, so the row's width is the number of games times 60.
					showGames(7, 60, games);

				}
			});

		} else if (games.getStatus().equals("INVALID")) {
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025, null);
		} else {
			GameAuxiliaryUtils.showToast(activity, "数据获取失败");
		}

		// Posted for every status, including INVALID and failures, so the spinner shown by a
		// refresh click is always cleared after a non-empty 200 reply.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				gameProgressBar.setVisibility(View.INVISIBLE);
			}
		});

	}

	final void showGames(int horizontalSpacing, int columnWidth, final Games games) {
		final ArrayList<Games.Game> processedGames = games.getGames();
		// An empty or missing list returns before touching gameLayout, leaving the game section as
		// it was.
		if (processedGames == null || processedGames.size() == 0) {
			return;
		}

		// LayoutParams here resolves to LinearLayout.LayoutParams, so this cast holds only while
		// the grid's parent supplies that type.
		LayoutParams gLayoutParams = (LayoutParams) gameGrid.getLayoutParams();
		gLayoutParams.height = LayoutParams.MATCH_PARENT;
		// One row of fixed cells: 4 games give 4 columns and a width of 4 * 60 = 240; NO_STRETCH
		// keeps each column at exactly columnWidth.
		gLayoutParams.width = processedGames.size() * columnWidth;
		gameGrid.setLayoutParams(gLayoutParams);
		gameGrid.setNumColumns(processedGames.size());
		gameGrid.setColumnWidth(columnWidth);
		gameGrid.setStretchMode(GridView.NO_STRETCH);
		gameAdapter = new GameAdapter(activity, processedGames);
		gameGrid.setAdapter(gameAdapter);

		gameLayout.setVisibility(View.VISIBLE);

		gameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	/**
	 * Both states hide the error layout, so a later success also clears an earlier error.
	 */
	private void showLoading(boolean isLoading) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isLoading) {
					progressLayout.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.GONE);
					errorLayout.setVisibility(View.GONE);
				} else {
					progressLayout.setVisibility(View.GONE);
					scrollView.setVisibility(View.VISIBLE);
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
				scrollView.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Ids are looked up by resource name on each click and compared with the clicked view's
		// id.
		if (v.getId() == GameMResource.getResourceId(activity, "id", "game_friend_detail_btn_follow")) {
			// Passes the current state: true sends an unfollow, false sends a follow.
			handleFollow(isFollowing);
		} else if (v.getId() == GameMResource.getResourceId(activity, "id", "game_friend_detail_layout_error")) {
			// Retry goes straight to requestUserInfo, so the stored user is reused and network
			// availability is not checked again.
			showLoading(true);
			requestUserInfo();
		} else if (v.getId() == GameMResource.getResourceId(activity, "id", "game_friend_detail_layout_photo")) {
			if (photoListener != null) {
				photoListener.onOpenPhoto(friendId);
			}
		} else if (v.getId() == GameMResource.getResourceId(activity, "id", "game_friend_detail_layout_fav")) {
			if (favListener != null) {
				favListener.onOpenFav(friendId);
			}
		} else if (v.getId() == GameMResource.getResourceId(activity, "id", "game_friend_detail_layout_comment")) {
			if (commentListener != null) {
				commentListener.onOpenComment(friendId);
			}
		} else if (v.getId() == GameMResource.getResourceId(activity, "id", "game_friend_detail_layout_like")) {
			if (likeListener != null) {
				likeListener.onOpenLike(friendId);
			}
		} else if (v.getId() == GameMResource.getResourceId(activity, "id", "game_friend_detail_btn_send")) {
			showSendDialog();
		} else if (v.getId() == GameMResource.getResourceId(activity, "id", "game_friend_detail_tv_game_update")) {
			gameProgressBar.setVisibility(View.VISIBLE);
			requestGames();
		}

	}

	private void showSendDialog() {
		RelativeLayout dialogLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(GameMResource.getResourceId(activity, "layout", "game_layout_edit_dialog"), null);
		final AlertDialog dialog = GameDialogUtil.createDialog(activity, "发送私信", dialogLayout, "", "", "", null);
		dialog.show();

		final EditText text = (EditText) dialogLayout.findViewById(GameMResource.getResourceId(activity, "id", "game_edit_dialog_et_content"));
		text.setHint("输入私信内容...");

		dialogLayout.findViewById(GameMResource.getResourceId(activity, "id", "game_edit_dialog_btn_ok_send")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = text.getText().toString();
				// Empty text keeps the dialog open and shows a toast; non-empty text closes it
				// before sending.
				if (!TextUtils.isEmpty(content)) {
					dialog.dismiss();
					sendMessage(content);
				} else {
					GameAuxiliaryUtils.showToast(activity, "请输入评论内容");
				}
			}
		});
		dialogLayout.findViewById(GameMResource.getResourceId(activity, "id", "game_edit_dialog_btn_cancel_send")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	private void sendMessage(String content) {
		String sid = user.getSid();

		if (!TextUtils.isEmpty(sid)) {
			// Shown before the request starts. Failure branches dismiss it from the response
			// callback, and success dismisses it in onSendResponse.
			progressDialog.show();
			GameAuxiliaryUtils.log(TAG + "：" + "requestSendMsg");
			NetHttpHandler nHttpHandler = new NetHttpHandler(activity);
			nHttpHandler.addParam("gid", GameConfigs.GAME_ID);
			nHttpHandler.addParam("sid", sid);
			nHttpHandler.addParam("uid", friendId);
			nHttpHandler.addParam("text", content);
			nHttpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
			nHttpHandler.setListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int responseCode, String status, byte[] data) {
					switch (responseCode) {
					case 200:
						if (data != null && data.length != 0) {
							// Also hides any error layout left by an earlier failure before the
							// send result is handled.
							showLoading(false);
							onSendResponse(data);
						} else {
							progressDialog.dismiss();
							// A failed send switches the whole view to the error layout, and
							// tapping it reloads the profile.
							showError();
						}
						break;
					case 503:// 服务不可用
						progressDialog.dismiss();
						showError();
						break;
					default:
						progressDialog.dismiss();
						showError();
						break;
					}
				}
			});
			nHttpHandler.setRequest("https://api.social.example:8091/post/sendmsg", HttpHandler.HttpRequestType.POST);
			nHttpHandler.start("https://api.social.example:8091/post/sendmsg" + "?sid=" + sid + "&uid=" + user.getUid());
		} else {
			GameAuxiliaryUtils.log(TAG + "：" + "sid is null");
		}
	}

	/**
	 * Parsing and status handling run inside the posted Runnable, so the dialog, toast and error
	 * changes all happen on the UI thread.
	 */
	final void onSendResponse(final byte[] data) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressDialog.dismiss();
				String json = new String(data);
				Gson gson = new Gson();
				GameCommonResult sendResult = gson.fromJson(json, GameCommonResult.class);
				// Comparing from the literal side means a null status falls through to the error
				// branch rather than throwing.
				if ("SUCCESS".equals(sendResult.getStatus())) {
					GameAuxiliaryUtils.showToast(activity, "发送成功");
				} else if ("INVALID".equals(sendResult.getStatus())) {
					GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025, null);
				} else {
					showError();
				}
			}
		});
	}

	private void handleFollow(boolean isFollow) {
		String sid = user.getSid();

		if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(friendId)) {
			GameAuxiliaryUtils.log(TAG + "：" + "handlerFollow");
			NetHttpHandler nHttpHandler = new NetHttpHandler(activity);
			nHttpHandler.addParam("gid", GameConfigs.GAME_ID);
			nHttpHandler.addParam("sid", sid);
			// Both actions post to the same follow request; unfollow sends the friend as destid
			// and follow sends it as uid.
			if (isFollow) {
				followProgressDialog.setMessage("取消关注中，请稍后");
				nHttpHandler.addParam("destid", friendId);
			} else {
				followProgressDialog.setMessage("关注中，请稍后");
				nHttpHandler.addParam("uid", friendId);
			}
			// Shown synchronously before the request, so a second tap on follow can't easily start
			// another toggle.
			followProgressDialog.show();
			nHttpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
			nHttpHandler.setListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int responseCode, String status, byte[] data) {
					switch (responseCode) {
					case 200:
						if (data != null && data.length != 0) {
							parseFollowResult(data);
						}
						break;
					case 503:// 服务不可用
						onFollowError();
						break;
					default:
						onFollowError();
						break;
					}
				}
			});
			nHttpHandler.setRequest("https://api.social.example:8091/account/follow", HttpHandler.HttpRequestType.POST);
			nHttpHandler.start();

		} else {
			GameAuxiliaryUtils.log(TAG + "：" + "sid is null");
		}

	}

	/**
	 * Posted to the UI thread because it is called from the response listener.
	 */
	final void onFollowError() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				followProgressDialog.dismiss();
				GameAuxiliaryUtils.showToast(activity, "发送失败，请重试");
			}
		});
	}

	final void parseFollowResult(byte[] data) {
		String json = new String(data);
		Gson gson = new Gson();
		final GameFollowResult followResult = gson.fromJson(json, GameFollowResult.class);
		GameAuxiliaryUtils.log(TAG + "：" + followResult.toString());
		if (followResult.getStatus().equals("SUCCESS")) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// State is flipped locally rather than read from the reply, so isFollowing
					// stays correct only while each success matches one button press.
					isFollowing = !isFollowing;
					if (isFollowing) {
						GameAuxiliaryUtils.showToast(activity, "关注成功");
						followButton.setText("取消关注");
					} else {
						GameAuxiliaryUtils.showToast(activity, "取消关注成功");
						followButton.setText("关注");
					}
					followProgressDialog.dismiss();
				}
			});
		} else if (followResult.getStatus().equals("INVALID")) {
			// These branches dismiss the dialog directly from the calling thread, not through
			// runOnUiThread.
			followProgressDialog.dismiss();
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025, null);
		} else {
			followProgressDialog.dismiss();
			GameAuxiliaryUtils.showToast(activity, "数据获取失败");

		}
	}

	/**
	 * Instance field initializers run before the constructor body, so this handler already exists
	 * when initView reaches requestLogin. It overrides dispatchMessage, so every message arrives
	 * here, and only LOGIN_SUCCESS acts by restarting the load.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(final android.os.Message msg) {

			switch (msg.what) {
			case HttpHandler.LOGIN_SUCCESS:
				checkLoginAndLoad();
				break;
			default:
				break;
			}

		}
	};
}
