/*
 * Shows a paged list of forum posts with a header count of today's posts, a load-more footer and a
 * button to write a new post. Construction calls loadPosts, which asks for login when no user is
 * stored; otherwise it requests page pageNum with 10 items. Each SUCCESS reply is appended to the
 * shared posts list on the UI thread. The adapter is created once and later notified, and the
 * footer is removed once the last page has arrived. The footer button advances pageNum, and the
 * error layout retries the current page.
 */
package com.game.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.GameMimePage;
import com.game.adapter.GameShowAdapter;
import com.game.base.GameMResource;
import com.game.bean.GamePosts;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;

import java.util.ArrayList;

public class GameShowView extends LinearLayout implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private static final String TAG = "ShowView";

	private View rootView;

	Activity activity;
	ListView listView;
	RelativeLayout contentLayout;
	LinearLayout progressLayout;
	LinearLayout errorLayout;
	LinearLayout loadMoreProgress;
	/**
	 * Detached from the list once the last page is loaded.
	 */
	LinearLayout footerView;
	private LinearLayout tipLayout;
	
	private GameUser user;

	TextView headerText;
	Button loadMoreButton;
	private Button sendButton;

	GameShowAdapter adapter;
	
	private onOpenPostSendlListener sendListener;
	private onOpenPostDetailListener detailListener;

	/**
	 * Posts accumulated across all loaded pages; the adapter is built over this list and notified
	 * as it grows.
	 */
	ArrayList<GamePosts.Data> posts = new ArrayList<GamePosts.Data>();

	/**
	 * The 1-based page to request. It is incremented only by the load-more button, so an error
	 * retry refetches the same page.
	 */
	int pageNum = 1;
	/**
	 * Once true, the scroll handler always shows the send button.
	 */
	boolean noMoreData = false;

	public GameShowView(Activity context) {
		super(context);
		initView(context);
	}

	public GameShowView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 设置发表新贴页面回调事件监听
	 * @param sendListener
	 */
	public void setOnOpenPostSendistener(onOpenPostSendlListener sendListener) {
		this.sendListener = sendListener;
	}

	/**
	 * 初始化
	 * @param context 上下文
	 */
	private void initView(Activity context) {
		this.activity = context;

		rootView = LayoutInflater.from(activity).inflate(
				GameMResource.getResourceId(activity, "layout", "game_layout_show"), null);
		addView(rootView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		listView = (ListView) findViewById(GameMResource.getResourceId(activity, "id",
				"game_show_lv_show"));
		listView.setOnScrollListener(this);
		headerText = (TextView) LayoutInflater.from(activity).inflate(
				GameMResource.getResourceId(activity, "layout", "game_layout_show_head"),
				null);
		// The header takes position 0, which onItemClick subtracts.
		listView.addHeaderView(headerText);
		footerView = (LinearLayout) LayoutInflater.from(activity).inflate(
				GameMResource.getResourceId(activity, "layout", "game_layout_rank_foot"),
				null);
		loadMoreProgress = (LinearLayout) footerView.findViewById(GameMResource
				.getResourceId(activity, "id", "game_rank_foot_layout_load_more_progress"));
		loadMoreButton = (Button) footerView.findViewById(GameMResource.getResourceId(
				activity, "id", "game_rank_foot_btn_more"));
		loadMoreButton.setOnClickListener(this);
		listView.addFooterView(footerView);
		listView.setOnItemClickListener(this);
		
		contentLayout = (RelativeLayout) findViewById(GameMResource.getResourceId(
				activity, "id", "game_show_layout_content"));
		sendButton = (Button) findViewById(GameMResource.getResourceId(activity, "id",
				"game_show_btn_send_new"));

		sendButton.setOnClickListener(this);
		progressLayout = (LinearLayout) findViewById(GameMResource.getResourceId(activity,
				"id", "game_show_layout_progress"));
		errorLayout = (LinearLayout) findViewById(GameMResource.getResourceId(activity,
				"id", "game_show_layout_error"));
		errorLayout.setOnClickListener(this);

		// Called directly, so a missing user starts a login while the view is being built.
		loadPosts();
		}

	/**
	 * 登录回调消息
	 */
	private Handler messageHandler = new Handler() {

		// Login callback. A success shows progress and loads. A failure shows the error layout. A
		// cancel calls loadPosts again, which asks for login again if there is still no user.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case HttpHandler.LOGIN_SUCCESS:
				showLoading(true);
				loadPosts();
				break;
			case HttpHandler.LOGIN_FAIL:
				showError();
				break;
			case HttpHandler.LOGIN_CANCEL:
				loadPosts();
				break;
			default:
				break;
			}
		}
	};

	final void loadPosts() {
		user = GameUserManager.getUser(activity);
		if (user == null) {
			GameAuxiliaryUtils.requestLogin(activity, messageHandler, "", "",
					1025, GameMimePage.Page.POSTS);
			return;
		}
		if (GameAuxiliaryUtils.isNetworkAvailable(activity)) {
			requestPosts();
		} else {
			GameAuxiliaryUtils.showNetworkError(activity);
		}
	}

	/**
	 * 请求获取帖子列表
	 */
	private void requestPosts() {
		final String sid = user.getSid();
		if (TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.log(TAG + "：sid is null");
			return;
		}

		GameAuxiliaryUtils.log(TAG + "：requestShowData");
		NetHttpHandler handler = new NetHttpHandler(activity);
		handler.addParam("sid", sid);
		// pageNum and the fixed page size of 10 decide which slice the server returns.
		handler.addParam("pageNum", String.valueOf(pageNum));
		handler.addParam("pageSize", "10");
		handler.addParam("gid", GameConfigs.GAME_ID);
		
		handler.setCacheType(HttpHandler.CacheType.NOCACHE);
		handler.setListener(new HttpHandler.HttpHandlerListener() {

			@Override
			public void onResponse(int code, String url, byte[] data) {
				// The body is logged whenever present, whatever the status code.
				if (data != null) {
					GameAuxiliaryUtils.log(TAG + "：" + new String(data));
				}

				switch (code) {
				case 200:
					// An empty 200 body returns without any view change, so the progress or
					// load-more spinner stays visible.
					if (data == null || data.length == 0) {
						return;
					}
					handlePosts(data);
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
		handler.setRequest("https://www.gamehost.example:8091/post/list", HttpHandler.HttpRequestType.POST);
		handler.start();
	}

	/**
	 * 处理post数据
	 * 将数据存在posts里
	 * @param data 服务器返回的post数据
	 */
	private void handlePosts(byte[] data) {
		Gson gson = new Gson();
		final GamePosts gamePosts = gson
				.fromJson(new String(data), GamePosts.class);

		// SUCCESS appends and updates the view on the UI thread. INVALID asks for login with
		// messageHandler as callback, and anything else shows the error layout.
		if (gamePosts.getStatus().equals("SUCCESS")) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A failed page adds nothing, so retrying it does not duplicate posts.
					posts.addAll(gamePosts.getData());
					if (adapter == null) {
						adapter = new GameShowAdapter(activity, posts, 1021);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					headerText.setText("今日新帖总数：" + gamePosts.getTodayCount() + "条");
					int totalPage = gamePosts.getTotalPage();
					// With totalPage 3, loading page 3 gives 3 >= 3, so the footer is removed. A
					// totalPage of 0 or 1 removes it after the first page.
					if (pageNum >= totalPage) {
						noMoreData = true;
						listView.removeFooterView(footerView);
					}
					showLoading(false);
				}
			});
		} else if (gamePosts.getStatus().equals("INVALID")) {
			GameAuxiliaryUtils.requestLogin(activity, messageHandler, "", "",
					1025, GameMimePage.Page.POSTS);
		} else {
			showError();
		}
	}

	/**
	 * Also restores the footer button, so load-more can be tried again after the list returns.
	 */
	final void showError() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				errorLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				loadMoreProgress.setVisibility(View.GONE);
				loadMoreButton.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * The false branch also resets the footer from spinner back to button after a page loads.
	 */
	private void showLoading(final boolean isShow) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isShow) {
					progressLayout.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
				} else {
					progressLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					loadMoreProgress.setVisibility(View.GONE);
					loadMoreButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// A new post opens only for a logged-in, non-guest user; otherwise a toast is shown.
		if (v.getId() == GameMResource.getResourceId(activity, "id", "game_show_btn_send_new")) {
			boolean isLoggedIn = GameUserManager.isLogin(activity);
			boolean isLoggedInAsGuest = GameUserManager.isGuest(activity);
			if (!isLoggedIn || isLoggedInAsGuest) {
				GameAuxiliaryUtils.showToast(activity, "请登录后重试");
			} else {
				if (sendListener != null) {
					sendListener.onOpenSend();
				}
			}

		} else if (v.getId() == GameMResource.getResourceId(activity, "id",
				"game_show_layout_error")) {
			showLoading(true);
			loadPosts();
		} else if (v.getId() == GameMResource.getResourceId(activity, "id",
				"game_rank_foot_btn_more")) {
			// Swaps the button for the spinner, then fetches the next page. showLoading(false)
			// swaps them back on success.
			loadMoreButton.setVisibility(View.GONE);
			loadMoreProgress.setVisibility(View.VISIBLE);
			pageNum++;
			loadPosts();
		} 
	}

	/**
	 * getCount includes the header and footer. While pages remain, the send button hides only when
	 * the last row, the footer, is visible.
	 */
	@Override
	public void onScrollStateChanged(AbsListView v, int state) {
		if (noMoreData) {
			sendButton.setVisibility(View.VISIBLE);
		} else if (v.getLastVisiblePosition() == v.getCount() - 1) {
			sendButton.setVisibility(View.GONE);
		} else {
			sendButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Required by OnScrollListener; scrolling itself needs no handling.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the list has one header view, so data starts at position 1
		int index = position - 1;
		// The bounds check skips both extra rows. With 2 posts, the header at position 0 gives -1
		// and the footer at position 3 gives 2, which is not less than 2.
		if (detailListener != null && posts != null && index >= 0 && index < posts.size()) {
			detailListener.onOpenPost(posts.get(index).getPostId());
		}
	}
	
	public void setOnOpenPostDetailListener(onOpenPostDetailListener detailListener) {
		this.detailListener = detailListener;
	}

}
