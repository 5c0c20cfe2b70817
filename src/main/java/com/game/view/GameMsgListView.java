/*
 * Shows the user's private-message conversations ten per page, under a header with the total count
 * and above a load-more footer. loadData checks for a stored user and a network before calling
 * requestMsgList. A missing user or an INVALID status starts a login, and the handler reruns
 * loadData on LOGIN_SUCCESS. Each page is appended to msgList, and tapping an item passes that
 * conversation's uid to the registered listener.
 */
package com.game.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.game.adapter.GameMsgAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameMsgs;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;

import java.util.ArrayList;

public class GameMsgListView extends LinearLayout implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String tag = "GameMsgListView";
	private View contentView;
	Activity activity;

	ListView msgListView;
	LinearLayout progressLayout;
	LinearLayout errorLayout;
	LinearLayout loadMoreProgress;
	Button loadMoreButton;
	TextView summaryView;
	GameMsgAdapter msgAdapter;

	private GameUser user;
	/**
	 * May be null, and onItemClick checks for that before calling it.
	 */
	private onOpenMsgDetailListener listener;

	/**
	 * Only the load-more button raises it, so a retry from the error layout fetches the same page
	 * again.
	 */
	private int pageNum = 1;
	ArrayList<GameMsgs.Data> msgList = new ArrayList<GameMsgs.Data>();

	/**
	 * Handles only LOGIN_SUCCESS and ignores every other message.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HttpHandler.LOGIN_SUCCESS:
				loadData();
				break;
			}
		};
	};

	public GameMsgListView(Activity activity) {
		super(activity);
		initView(activity);
	}

	public GameMsgListView(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		initView(activity);
	}
	public void setOnOpenMsgDetailListener(onOpenMsgDetailListener l){
		listener = l;
	}

	private void initView(Activity _activity) {
		activity = _activity;

		contentView = LayoutInflater.from(activity).inflate(
				GameMResource.getResourceId(activity, "layout", "game_layout_msg_list"),
				null);
		addView(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		msgListView = (ListView) findViewById(GameMResource.getResourceId(activity, "id",
				"game_msg_list_lv_msgs"));
		// The layout is shared with the conversation view, so its send bar is hidden here.
		findViewById(GameMResource.getResourceId(activity, "id", "game_msg_list_layout_send")).setVisibility(View.GONE);
		
		LinearLayout footView = (LinearLayout) LayoutInflater.from(activity).inflate(
				GameMResource.getResourceId(activity, "layout", "game_layout_rank_foot"),
				null);
		
		loadMoreProgress = (LinearLayout) footView.findViewById(GameMResource.getResourceId(activity, "id", "game_rank_foot_layout_load_more_progress"));
		loadMoreButton = (Button) footView.findViewById(GameMResource.getResourceId(activity, "id", "game_rank_foot_btn_more"));
		loadMoreButton.setOnClickListener(this);
		// The footer is the last list position, and onItemClick skips that position.
		msgListView.addFooterView(footView);
		
		summaryView = (TextView)LayoutInflater.from(activity).inflate(GameMResource.getResourceId(activity, "layout", "game_layout_show_head"), null);
		// The header holds list position 0, which is why item positions are off by one from
		// msgList.
		msgListView.addHeaderView(summaryView);
		
		progressLayout = (LinearLayout) findViewById(GameMResource.getResourceId(activity,
				"id", "game_msg_list_layout_progress"));
		errorLayout = (LinearLayout) findViewById(GameMResource.getResourceId(activity,
				"id", "game_msg_list_layout_error"));
		errorLayout.setOnClickListener(this);
		msgListView.setOnItemClickListener(this);
		loadData();
	}

	final void loadData() {
		user = GameUserManager.getUser(activity);
		if (user == null) {
			GameAuxiliaryUtils.requestLogin(activity,handler,"","",1025,null);
		} else {
			if (!GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				GameAuxiliaryUtils.showNetworkError(activity);
			} else {
				requestMsgList();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == GameMResource.getResourceId(activity, "id",
				"game_rank_foot_btn_more")) {
			loadMoreButton.setVisibility(View.GONE);
			loadMoreProgress.setVisibility(View.VISIBLE);
			// Raised before loadData so requestMsgList asks for the next page.
			pageNum ++;
			loadData();

		} else if (v.getId() == GameMResource.getResourceId(activity, "id",
				"game_msg_list_layout_error")) {
			errorLayout.setVisibility(View.GONE);
			showLoading(true);
			loadData();
		}
	}
	/*--------------------- 网络数据请求   -------------------------*/
	private void requestMsgList() {
		String sid = user.getSid();
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.log(tag + "：requestMsgList");
			NetHttpHandler handler = new NetHttpHandler(activity);
			handler.addParam("sid", sid);
			handler.addParam("gid", GameConfigs.GAME_ID);
			handler.addParam("pageNum", pageNum + "");
			handler.addParam("pageSize", "10");
			handler.setCacheType(HttpHandler.CacheType.NOCACHE);
			handler.setListener(new HttpHandler.HttpHandlerListener() {
				
				@Override
				public void onResponse(int responseCode, String content, byte[] data) {
					switch(responseCode){
					case 200:
						if(data != null && data.length != 0){
							parseMsgList(data);
							// A 200 with an empty body only hides the progress.
							showLoading(false);
						}
						break;
					case 503:
						showLoadFailed();
						break;
					default:
						showLoadFailed();
						break;
					}
				}
			});
			handler.setRequest("https://www.msghost.example:8091/post/pmsglist", HttpHandler.HttpRequestType.POST);// 提交信息的URL地址
			handler.start();
		} else {
			GameAuxiliaryUtils.log(tag + "：sid is null");
		}
	}

	private void parseMsgList(byte[] data) {
		Gson gson = new Gson();
		final GameMsgs msgs = gson.fromJson(new String(data), GameMsgs.class);
		if (msgs.getStatus().equals("SUCCESS")) {
			GameAuxiliaryUtils.log(tag + "：" + msgs.toString());
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ArrayList<GameMsgs.Data> datas = msgs.getData();
					// The count is updated after each successful reply, even when that page has no
					// entries.
					summaryView.setText("我的私信摘要：" + msgs.getCount() + "条");
					if (datas != null && datas.size() != 0) {
						msgList.addAll(datas);
						// The adapter is created once and wraps msgList itself, so later pages
						// only need notifyDataSetChanged.
						if(msgAdapter == null){
							msgAdapter = new GameMsgAdapter(activity, msgList);
							msgListView.setAdapter(msgAdapter);
						}else{
							msgAdapter.notifyDataSetChanged();
						}
					}
					showLoading(false);
				}

			});

		}else if(msgs.getStatus().equals("INVALID")){
			GameAuxiliaryUtils.requestLogin(activity,handler,"","",1025,null);
		} else {
			showLoadFailed();
		}
	}

	private void showLoading(final boolean show) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
				loadMoreButton.setVisibility(show ? View.GONE : View.VISIBLE);
				loadMoreProgress.setVisibility(View.GONE);
			}
		});

	}

	final void showLoadFailed() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showLoading(false);
				loadMoreProgress.setVisibility(View.GONE);
				loadMoreButton.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position 0 is the list header, the last one its foot
		if(listener != null && position != 0 && position != parent.getCount() - 1){
			// Position 1 is the first message and maps to msgList index 0.
			String uid = msgList.get(position-1).getUid();
			listener.onOpenDetailMsg(uid);
		}
	}
}
