/*
 * Shows a leaderboard for the current user and game. A header shows the user's own standing, and
 * the list below can be paged, retried and switched between two ranking modes. requestRankList
 * sends a POST carrying rankType and pageNum. RankListListener drops answers for a mode that is no
 * longer selected and passes the body to handleRankResponse. On success, ShowRankRunnable runs on
 * the UI thread to fill the header, append rows and leave the loading state. The "more" button
 * increments pageNum and appends the next page. The mode checkbox clears both lists, drops the
 * adapter and restarts at page 1. Row clicks report the chosen user's id to chooseListener.
 */
package com.game.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.game.GameMimePage;
import com.game.adapter.GameAdapter;
import com.game.adapter.GameRankAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameRank;
import com.game.bean.GameUser;
import com.game.bean.Games;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameUserManager;

import java.util.ArrayList;

@SuppressLint({ "HandlerLeak", "ViewConstructor" })
public class GameRankView extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener, onRefreshHeadListener {

	private Activity activity;
	private View rootView;
	private GameUser user;
	private static final String TAG = "RankView";
	LinearLayout progressLayout;
	LinearLayout errorLayout;
	ScrollView scrollView;
	private ListView listView;
	private LinearLayout headLayout;
	private LinearLayout footLayout;
	LinearLayout footProgressLayout;
	Button moreButton;
	// One-based page index sent with each request; "more" raises it, a mode switch resets it to 1,
	// and an error retry reuses its current value.
	int pageNum = 1;
	// These values are sent as the "type" parameter: 0 gives "0", 1 gives "1".
	private static final int TYPE_INTEGRAL = 0;
	private static final int TYPE_SURVIVAL = 1;
	private GameImageBitmapCache imageCache;

	private Bitmap headBitmap;
	private GridView gamesGrid;
	private LinearLayout gamesLayout;
	private Bitmap iconBitmap;

	// Only the list matching rankType is filled; the adapter keeps the list it was built with, so
	// appending to that list and calling notifyDataSetChanged shows the new rows.
	ArrayList<GameRank.RankData> integralRankList = new ArrayList<GameRank.RankData>();
	ArrayList<GameRank.RankData> survivalRankList = new ArrayList<GameRank.RankData>();

	int rankType = TYPE_INTEGRAL;

	public GameRankView(Activity context) {
		super(context);
		initView(context);
	}

	public GameRankView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Activity context) {
		this.activity = context;
		LayoutInflater inflater = LayoutInflater.from(activity);

		rootView = LayoutInflater.from(activity).inflate(
				GameMResource.getIdentifier(activity, "layout", "game_layout_rank"), null);
		this.addView(rootView, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		imageCache = GameImageBitmapCache.getInstance();
		scrollView = (ScrollView) findViewById(GameMResource.getIdentifier(activity, "id",
				"game_rank_layout_scroll"));
		progressLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity,
				"id", "game_rank_layout_progress"));
		errorLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity,
				"id", "game_rank_layout_error"));
		errorLayout.setOnClickListener(this);
		listView = (ListView) findViewById(GameMResource.getIdentifier(activity, "id",
				"game_rank_lv_rank"));
		gamesLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity,
				"id", "game_rank_layout_games"));
		gamesGrid = (GridView) findViewById(GameMResource.getIdentifier(activity, "id",
				"game_rank_gridView"));
		headLayout = (LinearLayout) inflater.inflate(
				GameMResource.getIdentifier(activity, "layout", "game_layout_rank_head"),
				null);
		footLayout = (LinearLayout) inflater.inflate(
				GameMResource.getIdentifier(activity, "layout", "game_layout_rank_foot"),
				null);
		moreButton = (Button) footLayout.findViewById(GameMResource.getIdentifier(activity,
				"id", "game_rank_foot_btn_more"));
		footProgressLayout = (LinearLayout) footLayout
				.findViewById(GameMResource.getIdentifier(activity, "id",
						"game_rank_foot_layout_load_more_progress"));
		moreButton.setOnClickListener(this);
		// The header and footer shift adapter positions by one, which onItemClick compensates for
		// with position - 1.
		listView.addHeaderView(headLayout);
		listView.addFooterView(footLayout);
		listView.setOnItemClickListener(this);
		// Loading starts as soon as the view is built; with no stored user a login is requested
		// instead.
		requestRankList();
	}

	// With a user whose sid is empty, the request is only logged and the screen keeps its current
	// state. Each page is fixed at 10 rows.
	final void requestRankList() {
		user = GameUserManager.getUser(activity);
		if (user != null) {
			String sid = user.getSid();
			if (!TextUtils.isEmpty(sid)) {
				GameAuxiliaryUtils.log("RankView：requestRankListData");
				NetHttpHandler http = new NetHttpHandler(activity);
				http.addParam("sid", sid);
				http.addParam("gid", GameConfigs.GAME_ID);
				http.addParam("type", rankType + "");
				http.addParam("pageNum", pageNum + "");
				http.addParam("pageSize", "10");
				http.setCacheType(HttpHandler.CacheType.NOCACHE);
				http.setListener(new RankListListener(this));
				http.setRequest("https://sns.example:8091/integral/list",
						HttpHandler.HttpRequestType.POST);
				http.start();
			} else {
				GameAuxiliaryUtils.log("RankView：sid is null");
			}
		} else {
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "",
					1025, GameMimePage.instance.listener);
		}
	}

	@SuppressWarnings("static-access")
	void handleRankResponse(byte[] data) {
		Gson gson = new Gson();
		GameAuxiliaryUtils.log("RankView：" + new String(data));
		final GameRank rank = gson.fromJson(new String(data), GameRank.class);
		if (rank.getStatus().equals("SUCCESS")) {
			activity.runOnUiThread(new ShowRankRunnable(this, rank));
		} else if (rank.getStatus().equals("INVALID")) {
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "",
					1025, GameMimePage.instance.listener);
		} else {
			showRequestError();
		}
	}

	// Runs on the UI thread through ShowRankRunnable and looks up the header widgets on each call.
	// SHOW_RANK_MODEL decides whether the mode switch or the player count is shown, and rankType
	// decides whether integral or survival waves are displayed.
	void updateHeader(GameRank rank) {
		GameRank.RankInfo info = rank.getRankInfo();
		ImageView icon = (ImageView) headLayout.findViewById(GameMResource.getIdentifier(
				activity, "id", "game_rank_head_icon_game"));
		ImageView headIcon = (ImageView) headLayout.findViewById(GameMResource
				.getIdentifier(activity, "id", "game_rank_head_avatar_game"));
		TextView gameName = (TextView) headLayout.findViewById(GameMResource
				.getIdentifier(activity, "id", "game_rank_head_tv_game_name"));
		TextView rankText = (TextView) headLayout.findViewById(GameMResource
				.getIdentifier(activity, "id", "game_rank_head_tv_rank"));
		LinearLayout switchLayout = (LinearLayout) headLayout.findViewById(GameMResource
				.getIdentifier(activity, "id", "game_rank_head_model"));
		TextView integralText = (TextView) headLayout.findViewById(GameMResource
				.getIdentifier(activity, "id", "game_rank_head_tv_integral"));
		TextView countText = (TextView) headLayout.findViewById(GameMResource
				.getIdentifier(activity, "id", "game_rank_head_tv_count"));
		CheckBox modelButton=(CheckBox)headLayout.findViewById(GameMResource
				.getIdentifier(activity, "id", "game_rank_head_cb_model"));
		TextView modelTextView=(TextView)headLayout.findViewById(GameMResource
				.getIdentifier(activity, "id", "game_rank_head_tv_model"));
		if (GameConfigs.SHOW_RANK_MODEL) {
			switchLayout.setVisibility(View.VISIBLE);
			countText.setVisibility(View.GONE);
		} else {
			switchLayout.setVisibility(View.GONE);
			countText.setVisibility(View.VISIBLE);
		}
		// setOnCheckedChangeListener replaces the previous listener, so setting one on each update
		// leaves a single active listener; setting it does not fire for the current checked state.
		modelButton.setOnCheckedChangeListener(new ModelCheckedListener(this, modelTextView));
		gameName.setText(info.getGameName());
		rankText.setText(info.getRank() + "");
		countText.setText("共" + info.getPlayerCount() + "个玩家");
		if (rankType==TYPE_INTEGRAL) {
			integralText.setText(info.getIntegral() + " "
					+ GameConfigs.INTEGRAL_UNIT);
		}else {
			integralText.setText("生存波数：" + info.getWaves());
		}

		loadIconImage(icon, info);
		loadHeadAvatar(headIcon, info);
		// Rows are appended, not replaced: page 1 with 10 rows and then page 2 with 10 more leave
		// 20 rows in the same list. The adapter is created once per mode and only notified
		// afterwards.
		if (rankType==TYPE_INTEGRAL) {
			integralRankList.addAll(rank.getRankList());
			if (rankAdapter == null) {
				rankAdapter = new GameRankAdapter(activity, integralRankList,rankType);
				listView.setAdapter(rankAdapter);
			} else {
				rankAdapter.notifyDataSetChanged();
			}
		}else {
			survivalRankList.addAll(rank.getRankList());
			if (rankAdapter==null) {
				rankAdapter=new GameRankAdapter(activity, survivalRankList,rankType);
				listView.setAdapter(rankAdapter);
			}else {
				rankAdapter.notifyDataSetChanged();
			}
		}
	}

	// The default avatar is set first, so it shows until the async loader finishes; a cached
	// bitmap is applied at once instead.
	private void loadHeadAvatar(ImageView headIcon, GameRank.RankInfo info) {
		headIcon.setImageResource(GameMResource.getIdentifier(activity, "drawable",
				"game_default_head"));
		String url = info.getAvatarUrl();
		if (!TextUtils.isEmpty(url)) {
			headBitmap = imageCache.getBitmap(url);
			if (headBitmap == null) {
				new GameImageLoader(headIcon, activity, 1012)
						.execute(new String[] { url });
			} else {
				headIcon.setImageBitmap(headBitmap);
			}
		}
	}

	// Multiplies by screen density and adds 0.5 before truncating to round half up: 3dp at density
	// 1.5 gives 4.5 + 0.5 = 5.0, so 5px.
	public static int dp2px(Context cxt, float dp) {
		final float scale = cxt.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5F);
	}

	// Lays the games out in a single row: width is count × columnWidth and columns equal count
	// with no stretching, so 4 games of 100px give a 400px grid. A null or empty list leaves the
	// games area untouched.
	private void showGames(int width, int columnWidth,
			ArrayList<Games.Game> myGames) {
		if (myGames == null || myGames.size() == 0)
			return;
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gamesGrid
				.getLayoutParams();
		linearParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		linearParams.width = myGames.size() * columnWidth;
		gamesGrid.setLayoutParams(linearParams);
		gamesGrid.setNumColumns(myGames.size());
		gamesGrid.setColumnWidth(columnWidth);
		gamesGrid.setStretchMode(GridView.NO_STRETCH);
		GameAdapter gameAdapter = new GameAdapter(activity, myGames);
		gamesGrid.setAdapter(gameAdapter);
		scrollView.smoothScrollTo(0, 0);
		gamesLayout.setVisibility(View.VISIBLE);
		gamesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Any game tap reports null to chooseListener, whichever item was tapped.
				if (chooseListener != null) {
					chooseListener.onChoose(null);
				}
			}
		});
	}

	private void loadIconImage(ImageView icon, GameRank.RankInfo info) {
		icon.setImageResource(GameMResource.getIdentifier(activity, "drawable",
				"game_icon_default"));
		String url = info.getIconUrl();
		if (!TextUtils.isEmpty(url)) {
			iconBitmap = imageCache.getBitmap(url);
			if (iconBitmap == null) {
				new GameImageLoader(icon, activity, 1011)
						.execute(new String[] { url });
			} else {
				icon.setImageBitmap(iconBitmap);
			}
		}
	}

	// Hides progress and the list and shows the error layout, whose click handler retries the
	// request.
	final void showRequestError() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				progressLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
			}
		});
	}

	// Both branches first hide the footer progress and show the "more" button, so a finished page
	// load restores the button. loading = true also hides the games area and shows full-screen
	// progress.
	void setLoadingState(final boolean loading) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				progressLayout.setVisibility(View.GONE);
				footProgressLayout.setVisibility(View.GONE);
				moreButton.setVisibility(View.VISIBLE);
				if (loading) {
					if (gamesLayout != null) {
						gamesLayout.setVisibility(View.GONE);
					}
					progressLayout.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
					scrollView.setVisibility(View.GONE);
				} else {
					progressLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.GONE);
					scrollView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// An error retry shows the loading state and repeats the request with the same pageNum and
		// mode.
		if (v.getId() == GameMResource.getIdentifier(activity, "id",
				"game_rank_layout_error")) {
			setLoadingState(true);
			requestRankList();
		} else if (v.getId() == GameMResource.getIdentifier(activity, "id",
				"game_rank_foot_btn_more")) {
			// The page number rises before the request, so the listener's response is appended as
			// the next page.
			moreButton.setVisibility(View.GONE);
			footProgressLayout.setVisibility(View.VISIBLE);
			pageNum++;
			requestRankList();
		}
	}

	GameRankAdapter rankAdapter;

	private onChooseFriendListener chooseListener;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (chooseListener != null) {
			// position 0 is the list header, the last one its foot
			if (position != 0 && position != parent.getCount() - 1) {
				if (rankType==TYPE_INTEGRAL) {
					// Rows start at position 1 because of the header, so position 3 maps to list
					// index 2.
					chooseListener.onChoose(integralRankList.get(position - 1).getUserId());
				}else {
					chooseListener.onChoose(survivalRankList.get(position - 1).getUserId());
				}
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			}
		};
	};

	public void setOnChooseFriendsListener(onChooseFriendListener listener) {
		this.chooseListener = listener;
	}

	// Redraws the current rows without sending a new request.
	@Override
	public void onRefresh() {
		if (rankAdapter != null) rankAdapter.notifyDataSetChanged();
	}

	private static class RankListListener implements HttpHandler.HttpHandlerListener {
		final GameRankView owner;
		// the mode asked for: an answer that comes after a switch of mode is dropped
		private final int rankType;

		RankListListener(GameRankView view) {
			owner = view;
			rankType = view.rankType;
		}

		public void onResponse(int code, String status,
				byte[] data) {
			// The mode check comes before the status code, so even an error from a stale mode is
			// ignored and cannot replace the current screen.
			if (owner.rankType != rankType)
				return;
			switch (code) {
			default:
				owner.showRequestError();
				return;
			case 200:
				// A null or empty body with code 200 falls through to the error layout, as every
				// non-200 code does.
				if (data != null)
					if (data.length != 0) {
						owner.handleRankResponse(data);
						return;
					}
				owner.showRequestError();
			}
		}
	}

	private static class ShowRankRunnable implements Runnable {
		final GameRankView owner;
		private final GameRank rank;

		ShowRankRunnable(GameRankView view, GameRank rank) {
			owner = view;
			this.rank = rank;
		}

		/**
		 * updateHeader fills the rows first; setLoadingState then posts the visibility change, so
		 * the list appears already filled.
		 */
		public void run() {
			owner.updateHeader(rank);
			owner.setLoadingState(false);
		}
	}

	private static class ModelCheckedListener implements CompoundButton.OnCheckedChangeListener {
		final GameRankView owner;
		private final TextView modelTextView;

		ModelCheckedListener(GameRankView view, TextView modelTextView) {
			owner = view;
			this.modelTextView = modelTextView;
		}

		/**
		 * rankType changes before the new request, so the new RankListListener captures the new
		 * mode and any answer still pending for the old mode is dropped. The adapter is nulled so
		 * updateHeader builds a fresh one bound to the other list, and pageNum returns to 1.
		 */
		public void onCheckedChanged(CompoundButton button,
				boolean isChecked) {
			if (isChecked) {
				owner.rankType = TYPE_SURVIVAL;
				modelTextView.setText("生存模式");
			} else {
				owner.rankType = TYPE_INTEGRAL;
				modelTextView.setText("积分模式");
			}
			owner.integralRankList.clear();
			owner.survivalRankList.clear();
			owner.rankAdapter = null;
			owner.pageNum = 1;
			owner.setLoadingState(true);
			owner.requestRankList();
		}
	}
}
