/*
 * Shows a recommendation page: a header carousel of ads above a list of recommended contents, both
 * filled from one HTTP response. Construction posts MSG_START_LOAD to messageHandler, which shows
 * the progress layout and calls loadRecommend. loadRecommend either asks for login or sends the
 * request. A SUCCESS reply refills the shared ads list, rebinds the header and sets the list
 * adapter on the UI thread, then posts MSG_LOAD_GAMER_COUNT to fetch a count shown in the header.
 * That count reply is what hides the progress layout. An INVALID status leads to a login request,
 * and other failures show the error layout, which reloads when clicked.
 */
package com.game.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.game.GameMimePage;
import com.game.adapter.GameImageAdapter;
import com.game.adapter.GameRecommendAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameRecommend;
import com.game.bean.GameUser;
import com.game.bean.GamerCount;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;
import com.game.widget.CircleFlowIndicator;
import com.game.widget.ViewFlow;

import java.util.ArrayList;

public class GameRecommendView extends LinearLayout implements View.OnClickListener {
	
	private static final String TAG = "RecommandView";
	
	/**
	 * Private message codes for messageHandler, handled alongside the HttpHandler login result
	 * codes.
	 */
	private static final int MSG_START_LOAD = 100;
	private static final int MSG_LOAD_GAMER_COUNT = 101;

	private View rootView;
	
	Activity activity;
	LinearLayout progressLayout;
	LinearLayout errorLayout;
	ListView listView;
	LinearLayout headLayout;
	
	private ViewFlow viewFlow;
	
	private GameUser user;
	
	private GameImageAdapter imageAdapter;
	
	onOpenPostDetailListener postDetailListener;
	
	/**
	 * The same list instance is handed to imageAdapter in initView, and handleRecommend refills it
	 * in place rather than replacing it.
	 */
	ArrayList<GameRecommend.Ads> ads = new ArrayList<GameRecommend.Ads>();
	
	public GameRecommendView(Activity context) {
		super(context);
		initView(context);
	}

	public GameRecommendView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Activity context) {
		this.activity = context;
		
		// Layouts and ids are looked up by name through GameMResource. The root is inflated
		// without a parent and then added so that it fills this layout.
		rootView = LayoutInflater.from(activity).inflate(GameMResource.getResourceId(activity, "layout", "game_layout_recommend"), null);
		addView(rootView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		progressLayout = (LinearLayout) findViewById(GameMResource.getResourceId(activity, "id", "game_recommend_layout_progress"));
		errorLayout = (LinearLayout) findViewById(GameMResource.getResourceId(activity, "id", "game_recommend_layout_error"));
		errorLayout.setOnClickListener(this);
		listView = (ListView) findViewById(GameMResource.getResourceId(activity, "id", "game_recommend_lv_recommend"));
		// The head layout is not part of rootView, so its children must be found through
		// headLayout rather than findViewById.
		headLayout = (LinearLayout) LayoutInflater.from(activity).inflate(GameMResource.getResourceId(activity, "layout", "game_layout_recommend_head"), null);
		
		imageAdapter = new GameImageAdapter(activity, ads);
		
		// The header occupies list position 0, so the item click handler subtracts one to index
		// contents.
		listView.addHeaderView(headLayout);
		
		// The first load is posted rather than called, so it runs from this handler's queue after
		// construction returns.
		messageHandler.sendEmptyMessage(MSG_START_LOAD);
	}
	
	private Handler messageHandler = new Handler() {
		
		// messageHandler is also passed to requestLogin as the callback, so login results arrive
		// here. A start or a login success shows progress and then loads. Code 2 reloads without
		// touching visibility, and a login failure shows a toast and the error layout.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case MSG_START_LOAD:
			case HttpHandler.LOGIN_SUCCESS:
				showLoading(true);
				loadRecommend();
				break;
			case MSG_LOAD_GAMER_COUNT:
				getGamerCount();
				break;
			case HttpHandler.LOGIN_FAIL:
				GameAuxiliaryUtils.showToast(activity, "数据获取失败");
				showError();
				break;
			case 2:
				loadRecommend();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 登录结果回调
	 */
	private Handler loginHandler = new Handler() {
		
		// Only used as the callback for the login started by an INVALID gamer-count reply. A
		// success whose reqKey is POSTS reloads through message 2. A missing reqKey reads as 0 and
		// does nothing. LOGIN_CALL_BACK starts a new login that reports to messageHandler.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			switch (msg.what) {
				case HttpHandler.LOGIN_SUCCESS:
					int reqKey = data.getInt("reqKey", 0);
					if (reqKey == GameMimePage.Page.POSTS) {
						messageHandler.sendEmptyMessage(2);
						return;
					}
					break;
				case HttpHandler.LOGIN_FAIL:
					break;
				case HttpHandler.LOGIN_CANCEL:
					messageHandler.sendEmptyMessage(1);
					break;
				case HttpHandler.LOGIN_CALL_BACK:
					GameAuxiliaryUtils.requestLogin(activity, messageHandler, "", "", 1025, 
							GameMimePage.Page.POSTS);
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Unlike loadRecommend, a missing user makes this return silently without asking for login.
	 */
	final void getGamerCount() {
		user = GameUserManager.getUser(activity);
		if (user == null) {
			return;
		}
		if (GameAuxiliaryUtils.isNetworkAvailable(activity)) {
			requestGamerCount();
		} else {
			GameAuxiliaryUtils.showNetworkError(activity);
		}
	}
	
	private void requestGamerCount() {
		String sid = user.getSid();
		// An empty sid only logs and returns, leaving the current views unchanged.
		if (TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.log(TAG + "：sid is null");
			return;
		}
		
		GameAuxiliaryUtils.log(TAG + "：requestGamerCount");
		NetHttpHandler handler = new NetHttpHandler(activity);
		handler.addParam("sid", sid);
		handler.addParam("gid", GameConfigs.GAME_ID);
		handler.setCacheType(HttpHandler.CacheType.NOCACHE);
		handler.setListener(new HttpHandler.HttpHandlerListener() {
			
			@Override
			public void onResponse(int code, String url, byte[] data) {
				// A non-200 code or an empty body only hides progress and shows the list, so a
				// failed count never shows the error layout.
				switch (code) {
				case 200:
					if (data == null || data.length == 0) {
						showLoading(false);
						return;
					}
					handleGamerCount(data);
					break;
				case 503:
					showLoading(false);
					break;
				default:
					showLoading(false);
					break;
				}
			}
		});
		handler.setRequest("https://www.gamehost.example:8091/account/usercount", HttpHandler.HttpRequestType.POST);
		handler.start();
	}
	
	/**
	 * Parses the body as GamerCount. SUCCESS writes the count into the header on the UI thread and
	 * ends loading. INVALID starts a login reported to loginHandler, and any other status just
	 * ends loading.
	 */
	private void handleGamerCount(byte[] data) {
		Gson gson = new Gson();
		final GamerCount count = gson.fromJson(new String(data), GamerCount.class);
		final TextView view = (TextView) headLayout.findViewById(GameMResource.getResourceId(activity, "id", "game_recommend_head_tv_gamer_count"));
		if (count.getStatus().equals("SUCCESS")) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					view.setText(String.valueOf(count.getCount()));
					showLoading(false);
				}
			});
		} else if (count.getStatus().equals("INVALID")){
			GameAuxiliaryUtils.requestLogin(activity, loginHandler, "", "", 
					1025, GameMimePage.Page.POSTS);
		} else {
			showLoading(false);
		}
	}
	
	/**
	 * The user is reread on every call. With no user, login is requested with messageHandler as
	 * callback, so LOGIN_SUCCESS restarts the load. With no network, only a network error is shown
	 * and the current layout stays.
	 */
	final void loadRecommend() {
		user = GameUserManager.getUser(activity);
		if (user == null) {
			GameAuxiliaryUtils.requestLogin(activity, messageHandler, "", "", 1025, 
					GameMimePage.Page.POSTS);
			return;
		}
		if (GameAuxiliaryUtils.isNetworkAvailable(activity)) {
			requestRecommend();
		} else {
			GameAuxiliaryUtils.showNetworkError(activity);
		}
	}
	
	private void requestRecommend() {
		String sid = user.getSid();
		if (TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.log(TAG + "：sid is null");
			return;
		}
		
		NetHttpHandler handler = new NetHttpHandler(activity);
		handler.addParam("sid", sid);
		handler.addParam("gid", GameConfigs.GAME_ID);
		// Only the first page of up to 50 items is ever requested, and there is no paging here.
		handler.addParam("pageNum", "1");
		handler.addParam("pageSize", "50");
		handler.setCacheType(HttpHandler.CacheType.NOCACHE);
		handler.setListener(new HttpHandler.HttpHandlerListener() {
			
			@Override
			public void onResponse(int code, String url, byte[] data) {
				// Every failure shows the error layout, whose click handler retries from
				// MSG_START_LOAD.
				switch (code) {
				case 200:
					if (data == null || data.length == 0) {
						showError();
						return;
					}
					handleRecommend(data);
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
		handler.setRequest("https://www.gamehost.example:8091/ginfo/recommend", HttpHandler.HttpRequestType.POST);
		handler.start();
	}
	
	final void handleRecommend(byte[] data) {
		Gson gson = new Gson();
		final GameRecommend recommend = gson.fromJson(new String(data), GameRecommend.class);
		
		GameAuxiliaryUtils.log(TAG + "："+ new String(data));
		if (recommend.getStatus().equals("SUCCESS")) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Clearing before addAll means each successful load replaces the ads rather
					// than appending to them.
					ads.clear();
					ads.addAll(recommend.getAds());
					// Runs on every successful load, resetting the carousel adapter and restarting
					// its auto flow.
					bindHeadView(headLayout);
					final ArrayList<GameRecommend.Content> contents = recommend.getContents();
					// With no contents, the method returns before setting an adapter, so the list
					// keeps whatever adapter it had.
					if (contents == null || contents.size() == 0) {
						return;
					} 
					GameRecommendAdapter adapter = new GameRecommendAdapter(activity, contents);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> av, View v,
								int pos, long id) {
							// position 0 is the list header
							if (pos == 0) {
								return;
							}
							// The header sits at position 0, so position 1 maps to contents index
							// 0.
							GameRecommend.Content item = contents.get(pos-1);
							if (postDetailListener != null) {
								postDetailListener.onOpenPost(item.getPostId());
							}
						}
					});
					
				}
			});
			// Posted outside the Runnable, so the count request can start before the list update
			// runs. Progress is hidden by the count path, not here.
			messageHandler.sendEmptyMessage(MSG_LOAD_GAMER_COUNT);
		} else if (recommend.getStatus().equals("INVALID")){
			GameAuxiliaryUtils.requestLogin(activity, messageHandler, "", "", 
					1025, GameMimePage.Page.POSTS);
		} else {
			showError();
		}
	}
	
	public void setOnOpenPostDetailListener(onOpenPostDetailListener postDetailListener) {
		this.postDetailListener = postDetailListener;
	}
	
	/**
	 * Wrapped in runOnUiThread so it can be called from the response listeners.
	 */
	final void showError() {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				errorLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * true shows only the progress layout. false shows only the list. The error layout is hidden
	 * either way.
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
				}
			}
		});
	}
	
	/**
	 * Wires the carousel over imageAdapter with a side buffer of 5, the indicator, and auto
	 * advance every 5000 ms. On each switch, the listener copies the comment and like counts into
	 * the header. They are read from tags, keyed by resource ids, on the page's title view, so
	 * every page must carry both tags because toString is called on them directly.
	 */
	private void bindHeadView(LinearLayout headLayout) {
		final TextView id_comment_count = (TextView) headLayout.findViewById(GameMResource.getResourceId(activity, "id", "game_recommend_head_tv_comment_count"));
		final TextView id_like_count = (TextView) headLayout.findViewById(GameMResource.getResourceId(activity, "id", "game_recommend_head_tv_like_count"));
		viewFlow = (ViewFlow) headLayout.findViewById(GameMResource.getResourceId(activity, "id", "game_recommend_head_viewflow"));
		viewFlow.setAdapter(imageAdapter);
		viewFlow.setmSideBuffer(5);
		CircleFlowIndicator ind = (CircleFlowIndicator) headLayout.findViewById(GameMResource.getResourceId(activity, "id", "game_recommend_head_viewflowindic"));
		viewFlow.setFlowIndicator(ind);
		viewFlow.setTimeSpan(5000L);
	    viewFlow.startAutoFlow();
	    viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

			@Override
			public void onSwitched(View view, int position) {
				TextView t = (TextView) view.findViewById(GameMResource.getResourceId(activity, "id",
						"game_head_tv_image_title"));
				id_comment_count.setText(t.getTag(GameMResource.getResourceId(activity, "id",
						"game_head_tv_image_comment_count")).toString());
				id_like_count.setText(t.getTag(GameMResource.getResourceId(activity, "id",
						"game_head_tv_image_like_count")).toString());
			}
		});
	    viewFlow.setSelection(0);
	}
	
	/**
	 * Null until the first successful bindHeadView call.
	 */
	public ViewFlow getViewFlow() {
		return viewFlow;
	}
	
	public GameImageAdapter getGameImageAdapter() {
		return imageAdapter;
	}

	@Override
	public void onClick(View v) {
		// Only the error layout registers this listener; a click shows progress and restarts the
		// full load.
		if (v.getId() == GameMResource.getResourceId(activity, "id", "game_recommend_layout_error")) {
			showLoading(true);
			messageHandler.sendEmptyMessage(MSG_START_LOAD);
		} 
	}

}
