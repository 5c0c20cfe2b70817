/*
 * Shows a list of comments, fetched ten per request, for the logged-in user or for the user whose
 * uid was passed in. The constructor inflates the layout and at once calls refresh, which needs a
 * stored user and a network connection; with no user it asks for login, and the handler calls
 * refresh again on LOGIN_SUCCESS. requestComments posts sid, uid, page and game id, and its
 * listener routes replies to handleResponse or showError. The page field is the shared paging
 * state, raised by the footer button, and UI changes from a response are posted through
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

import com.game.adapter.GameCommentAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameComment;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class GameCommentListView extends LinearLayout implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private final static String TAG = "CommentListView";

	private View rootView;

	Activity activity;
	ListView listView;
	LinearLayout progressLayout;
	LinearLayout errorLayout;
	LinearLayout loadMoreProgressLayout;
	private GameUser user;
	Button moreButton;
	private TextView countView;
	GameCommentAdapter adapter;
	/**
	 * One-based page sent as pageNum; it only grows, and a retry from the error layout asks again
	 * for whatever value it holds.
	 */
	private int page = 1;
	/**
	 * Null when the view is built from XML attributes, so no uid is sent and the header labels the
	 * comments as the user's own.
	 */
	private String uid;

	/**
	 * Items shown so far: replaced by the first non-empty page and appended to by later ones.
	 */
	ArrayList<GameComment.Data> comments = new ArrayList<GameComment.Data>();

	public GameCommentListView(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		this.setupViews(activity);
	}

	public GameCommentListView(Activity activity, String uid) {
		super(activity);
		this.uid = uid;
		this.setupViews(activity);
	}

	private void setupViews(Activity activity) {
		this.activity = activity;

		rootView = LayoutInflater.from(this.activity).inflate(
				GameMResource.getResourceId(this.activity, "layout",
						"game_layout_comment_list"), null);
		this.addView(rootView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		listView = (ListView) findViewById(GameMResource.getResourceId(this.activity, "id",
				"game_commend_list_lv_comments"));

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
		// Header and footer are attached here, before handleResponse sets any adapter on the list.
		listView.addHeaderView(countView);

		progressLayout = (LinearLayout) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_commend_list_layout_progress"));
		errorLayout = (LinearLayout) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_commend_list_layout_error"));
		errorLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		this.refresh();

	}

	/**
	 * Re-reads the user on each call so a login finished in between is picked up; with no network
	 * it only shows the network error and leaves the loading views as they are.
	 */
	final void refresh() {
		user = GameUserManager.getUser(activity);

		if (user != null) {
			if (GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				// 有效
				this.requestComments();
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

	/**
	 * The field initializer runs before the constructor body calls setupViews, so this handler
	 * already exists when refresh passes it to requestLogin; messages other than LOGIN_SUCCESS are
	 * ignored.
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

	private void requestComments() {
		String sid = user.getSid();
		// An empty sid only logs, so no request is made and the loading views stay unchanged.
		if (!TextUtils.isEmpty(sid)) {

			GameAuxiliaryUtils.log(TAG + "：requestCommentList");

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
					// 503 and every other non-200 status lead to the same error view.
					case HttpURLConnection.HTTP_UNAVAILABLE:
						showError();
						break;
					default:
						showError();
						break;
					}
				}
			});
			httpHandler.setRequest(
					"https://www.community.example:8091/post/postList",
					HttpHandler.HttpRequestType.POST);
			httpHandler.start();
		} else {
			GameAuxiliaryUtils.log(TAG + "：sid is null");
		}
	}

	private void handleResponse(byte[] data) {
		// The bytes are decoded with the platform default charset.
		String jsonString = new String(data);
		final GameComment comment = new Gson().fromJson(jsonString, GameComment.class);
		if (comment.getStatus().equals("SUCCESS")) {
			GameAuxiliaryUtils.log(TAG + "：" + comment.toString());
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ArrayList<GameComment.Data> _comments = comment.getDataList();
					showCount(comment.getCount());
					if (_comments != null && _comments.size() != 0) {
						// The first non-empty page replaces the list outright and later pages
						// append, so two full pages leave 20 entries.
						if (adapter == null) comments = _comments; else comments.addAll(_comments);
						if (adapter == null) {
							// The adapter is built once, from the whole first response object
							// rather than from the comments list.
							adapter = new GameCommentAdapter(
									activity, comment);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}

					// Runs for an empty page as well, so the load-more button comes back even when
					// nothing was added.
					showLoading(false);
				}
			});
		} else {
			// INVALID sends the user back through login, whose success reaches refresh through the
			// handler; any other status shows the error view.
			if (comment.getStatus().equals("INVALID")) {
				// 无效
				GameAuxiliaryUtils.requestLogin(activity, handler, "", "",
						1025, null);
			} else {
				showError();
			}
		}

	}

	/**
	 * Labels the count as another user's only when a uid was given and differs from the logged-in
	 * user's uid, which is looked up again here.
	 */
	private void showCount(int count) {
		// 显示统计信息
		if (!TextUtils.isEmpty(uid) && !uid.equals(GameUserManager.getUser(activity).getUid())) {
			countView.setText("他的评论：" + count + "条");
		} else {
			countView.setText("我的评论：" + count + "条");
		}
	}

	/**
	 * Passing false hides both spinners and shows the load-more button; the error layout is hidden
	 * in either case.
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
	 * Hides all progress views and the load-more button, leaving only the tappable error layout.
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
	public void onClick(View v) {
		// Resource ids are looked up by name on each click and compared with the clicked view's
		// id.
		if (v.getId() == GameMResource.getResourceId(activity, "id",
				"game_rank_foot_btn_more")) {
			// 加载更多
			moreButton.setVisibility(View.GONE);
			loadMoreProgressLayout.setVisibility(View.VISIBLE);
			// The page advances before the request, so a load-more that fails stays on the new
			// page number.
			page++;
			refresh();
		} else if (v.getId() == GameMResource.getResourceId(activity, "id",
				"game_commend_list_layout_error")) {
			// 刷新
			showLoading(true);
			this.refresh();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
}
