/*
 * Shows one private-message conversation with the user in `uid`, fetched ten per page, and sends
 * new messages typed into the edit box. loadData checks for a stored user and a network before
 * calling requestMsgList. A missing user or an INVALID status starts a login, and the handler
 * reruns loadData on LOGIN_SUCCESS. Fetched pages are inserted at the head of msgList, and the
 * load-more control sits in the list header. New sends and adapter-driven retries both go through
 * requestSendMsg, where the retrying flag and retryIndex, set by onRetry, route the reply to
 * handleRetryResponse instead of handleSendResponse.
 */
package com.game.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.game.adapter.GameMsgDetailAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameCommonResult;
import com.game.bean.GameDetailMsgs;
import com.game.bean.GameMsgData;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;

import java.util.ArrayList;

public class GameMsgDetailListView extends LinearLayout implements
		View.OnClickListener, AdapterView.OnItemClickListener, onRetrySendMsgListener {

	private static final String tag = "GameMsgDetailListView";
	private View contentView;
	Activity activity;

	ListView msgListView;
	LinearLayout footView;
	LinearLayout progressLayout;
	LinearLayout errorLayout;
	LinearLayout loadMoreProgress;
	LinearLayout sendLayout;
	Button loadMoreButton;
	GameMsgDetailAdapter adapter;
	EditText contentEdit;

	private GameUser user;
	private String uid;
	GameDetailMsgs detailMsgs;

	/**
	 * Page number asked for next. It starts at 1 and only the load-more button raises it, so a
	 * retry from the error layout asks for the same page again.
	 */
	int pageNum = 1;
	/**
	 * Each fetched page is inserted at index 0, so earlier pages end up in front. Sent messages
	 * are appended at the end, and the adapter and retryIndex both index this same list.
	 */
	ArrayList<GameMsgData> msgList = new ArrayList<GameMsgData>();

	/**
	 * Bound to the main looper, so login results and the delayed send-result messages run on the
	 * UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HttpHandler.LOGIN_SUCCESS:
				loadData();
				break;
			default:
				// the delayed send result messages close the send dialog
				progressDialog.dismiss();
				break;
			}
		};
	};
	ProgressDialog progressDialog;
	/**
	 * Set by onRetry and cleared once a reply is handled or the send fails. While it is true, a
	 * 200 reply updates the entry at retryIndex instead of appending a new message.
	 */
	boolean retrying = false;
	int retryIndex;

	public GameMsgDetailListView(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		initView(activity);
	}

	public GameMsgDetailListView(Activity activity,String uid) {
		super(activity);
		this.uid = uid;
		initView(activity);
	}

	private void initView(Activity _activity) {
		activity = _activity;

		contentView = LayoutInflater.from(activity).inflate(
				GameMResource.getResourceId(activity, "layout", "game_layout_msg_list"),
				null);
		addView(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("发送中...");

		msgListView = (ListView) findViewById(GameMResource.getResourceId(activity, "id",
				"game_msg_list_lv_msgs"));
		// Makes the list scroll to its bottom whenever the data changes, so the newest message
		// stays in view.
		msgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		footView = (LinearLayout) LayoutInflater.from(activity).inflate(
				GameMResource.getResourceId(activity, "layout", "game_layout_rank_foot"),
				null);
		loadMoreProgress = (LinearLayout) footView.findViewById(GameMResource
				.getResourceId(activity, "id", "game_rank_foot_layout_load_more_progress"));
		sendLayout = (LinearLayout) findViewById(GameMResource.getResourceId(activity,"id","game_msg_list_layout_send"));
		loadMoreButton = (Button) footView.findViewById(GameMResource.getResourceId(
				activity, "id", "game_rank_foot_btn_more"));
		loadMoreButton.setOnClickListener(this);
		// The foot layout is added as a header so the load-more button sits above the messages,
		// which is where earlier pages are inserted.
		msgListView.addHeaderView(footView);
		
		contentEdit = (EditText)findViewById(GameMResource.getResourceId(activity, "id", "game_msg_list_et_content"));
		View sendBtn = findViewById(GameMResource.getResourceId(activity,"id","game_msg_list_btn_send"));
		sendBtn.setOnClickListener(this);

		progressLayout = (LinearLayout) findViewById(GameMResource.getResourceId(activity,
				"id", "game_msg_list_layout_progress"));
		errorLayout = (LinearLayout) findViewById(GameMResource.getResourceId(activity,
				"id", "game_msg_list_layout_error"));
		errorLayout.setOnClickListener(this);
		msgListView.setOnItemClickListener(this);
		// Runs after every view is looked up, because the request callbacks touch these fields.
		loadData();
	}

	final void loadData() {
		user = GameUserManager.getUser(activity);
		if (user == null) {
			// Once the user is logged in, the handler receives LOGIN_SUCCESS and calls loadData
			// again.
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
		}else if(v.getId() == GameMResource.getResourceId(activity,"id","game_msg_list_btn_send")){
			sendMessage();
		}
	}
	private void sendMessage(){
		String text = contentEdit.getText().toString().trim();
		if(!TextUtils.isEmpty(text)){
			if(msgList.isEmpty()){
				// nothing listed yet (loading, or the first page failed): no message to answer
				return;
			}
			// The reply copies its uid and nickname from the first listed message and is stamped
			// with the current time.
			GameMsgData oldMsg = msgList.get(0);
			GameMsgData msg = new GameMsgData(oldMsg.getUid(), oldMsg.getNickname(), 0, text, System.currentTimeMillis(), false);
			requestSendMsg(msg);
		}else{
			GameAuxiliaryUtils.showToast(activity, "请输入私信内容");
		}
	}
	private void requestSendMsg(final GameMsgData msg){
		// user was set by the last loadData, which happened before any message could be listed.
		String sid = user.getSid();
		if (!TextUtils.isEmpty(sid)) {
			progressDialog.setMessage("发送中...");
			progressDialog.show();
			GameAuxiliaryUtils.log(tag + "：requestSendMsg");
			NetHttpHandler handler = new NetHttpHandler(activity);
			handler.addParam("sid", sid);
			handler.addParam("uid", uid);
			handler.addParam("gid", GameConfigs.GAME_ID);
			handler.addParam("text", msg.getText());
			handler.setCacheType(HttpHandler.CacheType.NOCACHE);
			handler.setListener(new HttpHandler.HttpHandlerListener() {
				
				@Override
				public void onResponse(int responseCode, String content, byte[] data) {
					// Any code other than 200, and a 200 with an empty body, both end in
					// showSendFailed. A 503 gets no separate handling.
					switch(responseCode){
					case 200:
						if(data != null && data.length != 0){
							// retrying is read when the reply arrives, not when the request was
							// made.
							if(retrying){
								handleRetryResponse(data, msg);
							}else{
								handleSendResponse(data, msg);
							}
							
							showLoading(false);
						}else{
							showSendFailed();
						}
						break;
					case 503:
						showSendFailed();
						break;
					default:
						showSendFailed();
						break;
					}
				}
			});
			handler.setRequest("https://www.msghost.example:8091/post/sendmsg",HttpHandler.HttpRequestType.POST);// 提交信息的URL地址
			// Unlike requestMsgList, the send passes sid and uid in the query string as well as in
			// the posted parameters.
			handler.start("https://www.msghost.example:8091/post/sendmsg?sid="
					+ sid + "&uid="+uid);
		} else {
			GameAuxiliaryUtils.log(tag + "：sid is null");
		}
	}
	final void handleSendResponse(final byte[] data,final GameMsgData msg){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				GameCommonResult result = new Gson().fromJson(new String(data), GameCommonResult.class);
				if(result.getStatus().equals("SUCCESS")){
					progressDialog.setMessage("发送成功");
					// About 1.5 s later the message reaches the handler's default branch, which
					// closes the dialog.
					handler.sendEmptyMessageDelayed(GameConfigs.MSG_TOAST_SUCCESS,1500);
					contentEdit.setText(null);
					msgList.add(msg);
					adapter.notifyDataSetChanged();
				}else{
					progressDialog.setMessage("发送失败");
					// State 3 is also what a failed retry sets, and 0 is what a successful retry
					// sets. The failed message is still appended so it can be retried from the
					// list.
					msg.setState(3);
					msgList.add(msg);
					adapter.notifyDataSetChanged();
					msgListView.setAdapter(adapter);
					// Setting the adapter again and selecting position getCount() moves the list
					// to its end, where the failed message now sits.
					msgListView.setSelection(adapter.getCount());
					handler.sendEmptyMessageDelayed(GameConfigs.MSG_TOAST_FAILED,1500);
				}
			}
		});
	}
	final void handleRetryResponse(final byte[] data,final GameMsgData msg){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				progressDialog.dismiss();
				GameCommonResult result = new Gson().fromJson(new String(data), GameCommonResult.class);
				if(result.getStatus().equals("SUCCESS")){
					// A retry changes the state of the existing entry and adds no new one.
					msgList.get(retryIndex).setState(0);
					adapter.notifyDataSetChanged();
				}else{
					msgList.get(retryIndex).setState(3);
					adapter.notifyDataSetChanged();
				}
				handler.sendEmptyMessageDelayed(GameConfigs.MSG_TOAST_RETRY_RESULT,1500);
				// Cleared on the UI thread after the state change, so the next normal send is
				// handled as a new message.
				retrying = false;
			}
		});
	}
	// a send that got no answer: the text stays in the box, a retried message keeps 重发
	final void showSendFailed(){
		// Cleared here too, so the next send after a failed retry is not mistaken for a retry.
		retrying = false;
		progressDialog.dismiss();
		GameAuxiliaryUtils.showToast(activity, "发送失败");
	}
	
	/*--------------------- 网络数据请求   -------------------------*/
	private void requestMsgList() {
		String sid = user.getSid();
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.log(tag + "：requestMsgList");
			NetHttpHandler handler = new NetHttpHandler(activity);
			handler.addParam("sid", sid);
			handler.addParam("uid", uid);
			handler.addParam("gid", GameConfigs.GAME_ID);
			// With 10 per page, page 3 asks for messages 21 to 30.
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
							// A 200 with an empty body just hides the progress and adds nothing.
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
			handler.setRequest("https://www.msghost.example:8091/post/pmsgDialogue", HttpHandler.HttpRequestType.POST);// 提交信息的URL地址
			handler.start();
		} else {
			GameAuxiliaryUtils.log(tag + "：sid is null");
		}
	}

	private void parseMsgList(byte[] data) {
		Gson gson = new Gson();
		// Kept in a field because the UI runnable reads it later and the adapter is built from it.
		detailMsgs = gson.fromJson(new String(data), GameDetailMsgs.class);
		if (detailMsgs.getStatus().equals("SUCCESS")) {
			GameAuxiliaryUtils.log(tag + "：" + detailMsgs.toString());
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ArrayList<GameMsgData> datas = detailMsgs.getData();
					if (datas != null && datas.size() != 0) {
						// For example, if page 1 added 10 messages, page 2's 10 messages take
						// indices 0 to 9 and page 1's messages move to indices 10 to 19.
						msgList.addAll(0, datas);
						// A new adapter is built for every page and registered again as the retry
						// listener.
						adapter = new GameMsgDetailAdapter(activity, msgList, detailMsgs);
						adapter.setOnRetrySendMsgListener(GameMsgDetailListView.this);
						msgListView.setAdapter(adapter);
						// The first page jumps to the newest message. A later page drops the
						// load-more header once pageNum reaches the server's page count: with 3
						// pages, the second click asks for page 3 and removes it.
						if (pageNum == 1)
							msgListView.setSelection(msgList.size());
						else{
							int total = detailMsgs.getPages();
							if(pageNum >= total)
								msgListView.removeHeaderView(footView);
						}
					}
					showLoading(false);
				}

			});

		}else if(detailMsgs.getStatus().equals("INVALID")){
			GameAuxiliaryUtils.requestLogin(activity,handler,"","",1025,null);
		} else {
			showLoadFailed();
		}
	}

	private void showLoading(final boolean show) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Shows the progress layout and hides the load-more button together, or the
				// reverse, and always hides the small load-more spinner.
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
				// The error layout is clickable, and tapping it hides the layout and reloads the
				// same page.
				errorLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onRetry(int index) {
		// The flag and index must be set before requestSendMsg, because the reply handler reads
		// them.
		retrying = true;
		this.retryIndex = index;
		GameMsgData msg = msgList.get(index);
		requestSendMsg(msg);
	}
}
