/*
 * Loads photos for the current user, or for a given userId, nine per page, and shows them in a
 * grid while switching between progress, error and load-more panels. loadUser gates each request:
 * with a stored user and a network it calls requestPhotos, and with no stored user it asks for a
 * guest login whose 1025 success reply on handler calls loadUser again. PhotoListListener turns
 * the HTTP reply into either the error panel or handlePhotoResponse, which parses JSON with Gson
 * and posts ShowPhotosRunnable to the UI thread. Pages accumulate in photos, and tapping "more"
 * increments page and repeats the cycle.
 */
package com.game.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.adapter.GamePhotoAdapter;
import com.game.base.GameMResource;
import com.game.bean.GamePhotoResult;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;

import java.util.ArrayList;

public class GameUserPhotoView extends LinearLayout implements View.OnClickListener {
	private final static String TAG = "UserPhotoView";
	private View inflatedView;
	Activity activity;
	private String userId;
	private GameUser user;
	private TextView countText;
	GridView photoGrid;
	private Button moreButton;
	LinearLayout progressLayout;
	LinearLayout errorLayout;
	LinearLayout photoLayout;
	LinearLayout moreLayout;
	/**
	 * A 1-based page number sent as pageNum; the shown code only ever increments it.
	 */
	int page = 1;
	/**
	 * Grows with each successful page, and the grid adapter is rebuilt over the whole list each
	 * time.
	 */
	ArrayList<GamePhotoResult.Data> photos = new ArrayList<GamePhotoResult.Data>();

	/**
	 * An empty or null userId means no uid parameter is sent with the request.
	 */
	public GameUserPhotoView(Activity activity, String userId) {
		super(activity);
		this.userId = userId;
		initView(activity);
	}

	public GameUserPhotoView(Activity activity, AttributeSet attr) {
		super(activity, attr);
		initView(activity);

	}

	private void initView(Activity activity) {
		this.activity = activity;
		inflatedView = LayoutInflater.from(this.activity).inflate(
				GameMResource.getResourceId(this.activity, "layout",
						"game_layout_photo"), null);
		this.addView(inflatedView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		moreLayout = (LinearLayout) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_photo_layout_more"));
		countText = (TextView) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_photo_tv_photo_count"));
		photoGrid = (GridView) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_photo_gv_photo"));
		moreButton = (Button) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_rank_foot_btn_more"));
		moreButton.setOnClickListener(this);
		photoLayout = (LinearLayout) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_photo_layout_photo"));
		progressLayout = (LinearLayout) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_photo_layout_progress"));
		errorLayout = (LinearLayout) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_photo_layout_error"));
		errorLayout.setOnClickListener(this);
		loadUser();

	}

	/**
	 * The false branch leaves moreLayout untouched, so the visibility ShowPhotosRunnable set just
	 * before calling it is kept.
	 */
	private void showLoading(final boolean show) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (show) {
					errorLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.VISIBLE);
					photoLayout.setVisibility(View.GONE);
					moreLayout.setVisibility(View.GONE);
				} else {
					errorLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
					photoLayout.setVisibility(View.VISIBLE);

				}
			}
		});
	}

	/**
	 * Without a network, only the error toast appears and the panels keep their current state.
	 */
	final void loadUser() {
		user = GameUserManager.getUser(this.activity);
		if (user != null) {
			if (!GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				GameAuxiliaryUtils.showNetworkError(activity);
			} else {
				requestPhotos();
			}
		} else {

			// The reply arrives on handler, whose 1025 success case calls loadUser again.
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "",
					1025, null);
		}

	}

	/**
	 * If sid is empty the method only logs, so whatever panel is showing stays as it is.
	 */
	private void requestPhotos() {
		String sid = user.getSid();
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.log(TAG + "：requestUserInfo");
			NetHttpHandler http = new NetHttpHandler(activity);
			http.addParam("sid", sid);
			if (!TextUtils.isEmpty(userId)) {
				http.addParam("uid", userId);
			}
			http.addParam("pageNum", String.valueOf(page));
			// The page size of 9 matches the 9 * page test in ShowPhotosRunnable.
			http.addParam("pageSize", "9");
			http.addParam("gid", GameConfigs.GAME_ID);
			// Caching is disabled so each page request reaches the server.
			http.setCacheType(HttpHandler.CacheType.NOCACHE);
			http.setListener(new PhotoListListener(this));
			http.setRequest("https://www.photo-service.example:8091/post/photoList",
					HttpHandler.HttpRequestType.POST);
			http.start();
		} else {
			GameAuxiliaryUtils.log(TAG + "：sid is null");

		}
	}

	/**
	 * Rounds to the nearest pixel. For example, dp 7 at density 1.5 gives 10.5 + 0.5 = 11.0, which
	 * casts to 11.
	 */
	public int dpToPx(float dp) {
		float densityDpi = getResources().getDisplayMetrics().density;
		return (int) (dp * densityDpi + 0.5f);
	}

	/**
	 * "SUCCESS" posts the grid update to the UI thread. "INVALID" triggers a guest login that
	 * reruns loadUser on success. Any other status shows the error panel.
	 */
	private void handlePhotoResponse(byte[] data) {
		Gson gson = new Gson();

		GamePhotoResult photoResult = gson.fromJson(new String(data),
				GamePhotoResult.class);
		if (photoResult.getStatus().equals("SUCCESS")) {
		
			GameAuxiliaryUtils.log(TAG + "：" + new String(data));
			activity.runOnUiThread(new ShowPhotosRunnable(this, photoResult));
			
		} else if (photoResult.getStatus().equals("INVALID")) {

			GameAuxiliaryUtils.requestLogin(activity, handler, "", "",
					1025, null);
		}else {
			showError();
		}

	}

	/**
	 * Examples: with an empty userId it shows the "all photos: N" label, and with another user's
	 * id it shows the "his photos: N" label. If userId matches the current user's uid, the text is
	 * left unchanged.
	 */
	private void updateCountText(int count) {
		if (!TextUtils.isEmpty(userId)) {
			if (!userId.equals(GameUserManager.getUser(activity).getUid())) {
				countText.setText("他的照片：" + count + "条");
			}
		} else {
			countText.setText("全部照片：" + count + "条");
		}

	}

	final void showError() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				progressLayout.setVisibility(View.GONE);
				photoLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				moreLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Tapping the error panel shows the loading state and retries the same page.
		if (view.getId() == GameMResource.getResourceId(this.activity, "id",
				"game_photo_layout_error")) {
			showLoading(true);
			loadUser();
		} else if (view.getId() == GameMResource.getResourceId(this.activity, "id",
				"game_rank_foot_btn_more")) {
			// "More" hides its own row first, and page is incremented before loadUser so the next
			// request asks for the following page.
			moreLayout.setVisibility(View.GONE);
			page++;
			loadUser();
		}
	}

	/**
	 * Only LOGIN_SUCCESS with code 1025 is acted on; all other messages are ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpHandler.LOGIN_SUCCESS:
				switch ((Integer) msg.obj) {
				case 1025:
					loadUser();
					break;
				}
				break;
			}
		}

	};

	private static class PhotoListListener implements HttpHandler.HttpHandlerListener {
		final GameUserPhotoView owner;

		PhotoListListener(GameUserPhotoView userPhotoView) {
			this.owner = userPhotoView;
		}

		@Override
		public void onResponse(int code, String status, byte[] data) {
			// Only a 200 reply with a non-empty body reaches parsing; 503, other codes and empty
			// bodies all show the error panel.
			switch (code) {
			case 200:
				if (data != null && data.length != 0) {
					this.owner.showLoading(false);
					this.owner.handlePhotoResponse(data);
				} else {
					this.owner.showError();
				}
				return;
			case 503:
				this.owner.showError();
				return;
			default:
				this.owner.showError();
				return;
			}
		}
	}

	private static class ShowPhotosRunnable implements Runnable {
		final GameUserPhotoView owner;
		private final GamePhotoResult photoResult;

		ShowPhotosRunnable(GameUserPhotoView userPhotoView, GamePhotoResult gamePhotoResult) {
			this.owner = userPhotoView;
			this.photoResult = gamePhotoResult;
		}

		@Override
		public void run() {
			// Worked example: with total 20 at page 2, 20 > 18 shows "more"; at page 3, 20 > 27
			// fails and the row stays hidden.
			int photoCount = this.photoResult.getTotal();
			this.owner.updateCountText(photoCount);
			if (photoCount > 9 * this.owner.page) {
				this.owner.moreLayout.setVisibility(View.VISIBLE);
			}
			ArrayList<GamePhotoResult.Data> photos = this.photoResult.getData();
			// An empty or null page adds nothing and keeps the current adapter.
			if (photos != null && photos.size() != 0) {
				this.owner.photos.addAll(photos);
				this.owner.photoGrid.setAdapter(new GamePhotoAdapter(this.owner.activity, this.owner.photos));
			}
			this.owner.showLoading(false);
		}
	}
}
