/*
 * Shows one post and, under it, a paged list of its comments, forwards or likes, and lets a
 * logged-in user like, favourite, comment on or forward the post. Construction inflates the views
 * and calls loadPost; requestPost then feeds handlePostData, which fills the header through
 * bindPostData and starts loadList(typeComment). Each tab has its own request, parser, result list
 * and page counter, and currentType records which tab the list shows. Results are applied through
 * runOnUiThread, and setLoading and showError switch between the progress, error and content
 * layouts. When no user is logged in, requestLogin reports back through handler, which resumes the
 * post or list load.
 */
package com.game.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.adapter.GamePostDetailCommentAdapter;
import com.game.adapter.GamePostDetailLikeAdapter;
import com.game.base.GameMResource;
import com.game.bean.GamePostComment;
import com.game.bean.GamePostLike;
import com.game.bean.GamePostResult;
import com.game.bean.GamePosts;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameDialogUtil;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameTimeRender;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Header and tab bar scroll inside the ListView, and a second copy of the tab bar is pinned at the
 * top once the header scrolls out of view. The view listens for its own clicks, the list's
 * scrolling and both tab groups.
 */
public class GamePostDetailView extends LinearLayout implements
		View.OnClickListener, AbsListView.OnScrollListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Tab codes, passed to loadList and stored in currentType; each one picks a request method, a
	 * result list and a page counter.
	 */
	private static final int typeForward = 0;
	private static final int typeComment = 1;
	private static final int typeLike = 2;
	/**
	 * Prefix for every log line written by this view.
	 */
	private static final String logTag = "PostDetailView";

	View contentView;

	LinearLayout errorLayout;
	LinearLayout loadMoreLayout;
	private LinearLayout headView;
	ListView listView;
	Button moreButton;

	/**
	 * Holds the last bitmap that loadHeadImage found in the shared cache; contentBitmap does the
	 * same for loadImage.
	 */
	Bitmap headBitmap;
	Bitmap contentBitmap;

	/**
	 * Starts on the comment tab to match the radios checked in initView; loadList overwrites it
	 * before each request, and the "more" button uses it to pick which page counter to raise.
	 */
	int currentType = typeComment;

	GameUser user;
	Activity activity;

	GamePostDetailCommentAdapter commentAdapter;
	GamePostDetailLikeAdapter likeAdapter;
	private GameImageBitmapCache imageCache;
	LinearLayout progressLayout;
	RelativeLayout contentLayout;
	GamePosts.Data post;

	/**
	 * Each list gathers every page fetched so far for its tab, because the handlers append with
	 * addAll. A list is cleared only when another tab is selected.
	 */
	ArrayList<GamePostComment.Data> commentList = new ArrayList<GamePostComment.Data>();
	ArrayList<GamePostComment.Data> forwardList = new ArrayList<GamePostComment.Data>();
	ArrayList<GamePostLike.Data> likeList = new ArrayList<GamePostLike.Data>();

	/**
	 * Written inside setLoading on the UI thread, so it changes together with the progress layout.
	 */
	boolean loading = false;

	/**
	 * Page numbers sent as pageNum, starting at 1. They are raised by the "more" button and set
	 * back to 1 when their list is cleared on a tab change.
	 */
	private int commentPage = 1;
	private int forwardPage = 1;
	private int likePage = 1;

	private RadioGroup mainRadioGroup;
	private RadioButton topCommentRadio;
	private RadioButton topForwardRadio;
	private RadioButton topLikeRadio;
	private RadioButton forwardRadio;
	private RadioButton commentRadio;
	private RadioButton likeRadio;
	private RadioGroup topRadioGroup;

	private LinearLayout topRadioLayout;
	/**
	 * Position cached by onScroll, because onScrollStateChanged is not passed the first visible
	 * item.
	 */
	private int firstVisibleItem;

	/**
	 * Set by onClick just before a like, favourite, comment or forward, so handleResult can choose
	 * the matching toast; it is not cleared afterwards.
	 */
	private int pendingAction=0;
	/**
	 * Sent as "tid" with every request. The AttributeSet constructor never sets it, so it stays
	 * null there.
	 */
	private String postId;
	
	/**
	 * Receives the outcome of requestLogin. On success it resumes the step that needed a login,
	 * and on failure it shows the error layout.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case HttpHandler.LOGIN_SUCCESS:
				// If the post never loaded, or its result was not "SUCCESS" (for example
				// "INVALID", which led to this login), the whole post is fetched again. Otherwise
				// only the current tab's list is reloaded.
				if (post == null || !post.getResult().equals("SUCCESS")) {
					loadPost();
				} else {
					loadList(currentType);
				}
				break;
			case HttpHandler.LOGIN_FAIL:
				showError();
				break;
			}
		}
	};

	/**
	 * Used by layout inflation. No post id is given, so requests run with a null "tid".
	 */
	public GamePostDetailView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Keeps the post id before initView, because initView ends by calling loadPost, which sends
	 * postId.
	 */
	public GamePostDetailView(Activity context,String postId) {
		super(context);
		this.postId=postId;
		initView(context);
	}

	public void setOnChooseFriendListener(onChooseFriendListener listener) {
		this.chooseFriendListener = listener;
	}

	/**
	 * Must finish finding every view and setting every listener before the final loadPost call,
	 * since the request callbacks and showError touch these fields.
	 */
	private void initView(Activity context) {
		activity = context;
		contentView = LayoutInflater.from(activity).inflate(GameMResource.getResourceId(activity, "layout", "game_layout_post_detail"), null);
		addView(contentView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		imageCache = GameImageBitmapCache.getInstance();

		// Inflated as its own view and added as the list header, so the post text and the first
		// tab bar scroll with the rows. Its radios are found on headView, not through findViewById
		// on this layout.
		headView = (LinearLayout) LayoutInflater.from(activity).inflate(GameMResource.getResourceId(activity, "layout", "game_layout_post_detail_head"), null);

		// The footer holds both the "more" button and its progress row; onClick and setLoading
		// switch between the two.
		LinearLayout loadMoreView = (LinearLayout) LayoutInflater.from(activity).inflate(GameMResource.getResourceId(activity, "layout", "game_layout_rank_foot"), null);
		loadMoreLayout = (LinearLayout) loadMoreView.findViewById(GameMResource.getResourceId(activity, "id", "game_rank_foot_layout_load_more_progress"));
		moreButton = (Button) loadMoreView.findViewById(GameMResource.getResourceId(activity, "id", "game_rank_foot_btn_more"));
		moreButton.setOnClickListener(this);

		// The pinned copy of the tab bar; onScroll and onScrollStateChanged show or hide it.
		topRadioLayout = (LinearLayout) findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_head_layout_main_radio_top"));
		contentLayout = (RelativeLayout) findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_layout_content"));
		progressLayout = (LinearLayout) findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_layout_progress"));
		errorLayout = (LinearLayout) findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_layout_error"));
		errorLayout.setOnClickListener(this);
		listView = (ListView) findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_lv_post"));
		// Header and footer are added before any adapter is set, which ListView on older Android
		// versions requires.
		listView.addHeaderView(headView);
		listView.addFooterView(loadMoreView);
		listView.setOnScrollListener(this);

		findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_btn_forward")).setOnClickListener(this);
		findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_btn_commend")).setOnClickListener(this);
		findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_btn_fav")).setOnClickListener(this);
		findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_btn_like")).setOnClickListener(this);

		// The header tabs and the top tabs are parallel sets. bindPostData and the select*Tab
		// methods update both so they look the same.
		forwardRadio = (RadioButton) headView.findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_head_forward_choose"));
		commentRadio = (RadioButton) headView.findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_head_comment_choose"));
		likeRadio = (RadioButton) headView.findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_head_like_choose"));

		topForwardRadio = (RadioButton) findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_head_forward_choose_top"));
		topCommentRadio = (RadioButton) findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_head_comment_choose_top"));
		topLikeRadio = (RadioButton) findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_head_like_choose_top"));
		// Checked before the group listeners are set just below, so this starting choice does not
		// fire onCheckedChanged and send an extra list request.
		commentRadio.setChecked(true);
		topCommentRadio.setChecked(true);
		mainRadioGroup = (RadioGroup) findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_head_main_radio"));
		mainRadioGroup.setOnCheckedChangeListener(this);
		topRadioGroup = (RadioGroup) findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_head_main_radio_top"));
		topRadioGroup.setOnCheckedChangeListener(this);
		// Starts the load: post first, then comments from handlePostData.
		loadPost();
	}

	/**
	 * Fills the header from post. It is called only after post has parsed with a "SUCCESS" result,
	 * and it also makes the author area clickable for onClick.
	 */
	private void bindPostData() {
		ImageView headImageView = (ImageView) headView.findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_head_icon_head"));
		loadHeadImage(headImageView, post.getHeadUrl());
		headView.findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_head_layout")).setOnClickListener(this);

		TextView nickNameTextView = (TextView) headView.findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_head_tv_name"));
		TextView timeTextView = (TextView) headView.findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_head_tv_time"));
		TextView contentTextView = (TextView) headView.findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_head_tv_content"));
		LinearLayout imageLayout = (LinearLayout) headView.findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_head_layout_img"));
		ImageView contentImageView = (ImageView) headView.findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_head_img"));

		nickNameTextView.setText(post.getName());
		timeTextView.setText(GameTimeRender.format(post.getTime()));
		contentTextView.setText(post.getContent());
		String imageUrl = post.getImageUrl();
		// The image row is shown only when the post has an image URL; an empty or null URL hides
		// it.
		if (!TextUtils.isEmpty(imageUrl)) {
			imageLayout.setVisibility(VISIBLE);
			loadImage(contentImageView, imageUrl);
		} else {
			imageLayout.setVisibility(GONE);
		}

		LinearLayout postLayout = (LinearLayout) headView.findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_head_layout_post"));
		ImageView postHeadImg = (ImageView) headView.findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_head_img_post"));
		TextView postNickTextView = (TextView) headView.findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_head_tv_post_name"));
		TextView postContentTextView = (TextView) headView.findViewById(GameMResource.getResourceId(activity, "id", "game_post_detail_head_tv_post_content"));
		// A forwarded post has a nested post, shown as "@name" plus its content and image; without
		// one the quoted area is hidden.
		GamePosts.Data childPost = post.getForwardPost();
		if (childPost != null) {
			postLayout.setVisibility(VISIBLE);
			postNickTextView.setText("@" + childPost.getName());
			postContentTextView.setText(childPost.getContent());
			loadImage(postHeadImg, childPost.getImageUrl());
		} else {
			postLayout.setVisibility(GONE);
		}

		// The counts become tab labels made of the number plus a word. For example, 12 comments
		// gives "12 评论" on both the header and top comment tabs.
		int forward = post.getForwardCount();
		int comment = post.getCommentCount();
		int like = post.getLikeCount();
		forwardRadio.setText(forward + " 转发");
		commentRadio.setText(comment + " 评论");
		likeRadio.setText(like + " 赞");

		topForwardRadio.setText(forward + " 转发");
		topCommentRadio.setText(comment + " 评论");
		topLikeRadio.setText(like + " 赞");

	}

	/**
	 * Sets the default drawable first, so an empty URL or a slow download still shows a
	 * placeholder. A cache hit is set at once; a miss starts an asynchronous GameImageLoader that
	 * fills the view later.
	 */
	private void loadImage(ImageView image, String url) {

		image.setImageResource(GameMResource.getResourceId(activity, "drawable", "game_led_default"));
		if (!TextUtils.isEmpty(url)) {
			contentBitmap = imageCache.getBitmap(url);
			if (contentBitmap == null) {
				GameImageLoader imageLoader = new GameImageLoader(image, activity, 1011);
				imageLoader.execute(url);
			} else {
				image.setImageBitmap(contentBitmap);
			}
		}
	}

	/**
	 * Reads the stored user each time. No user leads to a login request, no network shows the
	 * network error, and otherwise the post is requested.
	 */
	private void loadPost() {

		user = GameUserManager.getUser(activity);
		if (user != null) {
			if (GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				requestPost();
			} else {
				GameAuxiliaryUtils.showNetworkError(activity);
			}
		} else {
			// The result comes back to handler as LOGIN_SUCCESS or LOGIN_FAIL, and handler then
			// calls loadPost or loadList again.
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025, null);
		}
	}

	/**
	 * Posts sid, tid and gid with caching off, so each call fetches fresh counts. With an empty
	 * sid it only logs, and the screen stays as it was.
	 */
	private void requestPost() {

		String sidString = user.getSid();
		if (!TextUtils.isEmpty(sidString)) {
			GameAuxiliaryUtils.log(logTag + "：requestPost");
			NetHttpHandler httpHandler = new NetHttpHandler(activity);
			httpHandler.addParam("sid", sidString);
			httpHandler.addParam("tid", postId);
			httpHandler.addParam("gid", GameConfigs.GAME_ID);
			httpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
			httpHandler.setListener(new HttpHandler.HttpHandlerListener() {
						public void onResponse(int code, String key, byte[] data) {
							switch (code) {
							case HttpURLConnection.HTTP_OK:
								// An empty OK body returns without parsing or changing the
								// layouts.
								if (data == null || data.length == 0) {
									return;
								}
								handlePostData(data);
								break;
							case 503:
								showError();
								break;
							default:
								showError();
							}
						}
					});
			httpHandler.setRequest("https://api.gameserver.example:8091/post/query",
					HttpHandler.HttpRequestType.POST);
			httpHandler.start();
		} else {
			GameAuxiliaryUtils.log(logTag + "：sid is null");
		}
	}

	/**
	 * Turns on the progress layout and records the tab before dispatching. currentType therefore
	 * already names the new tab while its request is in flight, even if the request later fails.
	 */
	private void loadList(int type) {

		user = GameUserManager.getUser(activity);
		if (user != null) {
			if (GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				setLoading(true);
				currentType = type;
				switch (type) {
				case typeForward:
					requestForwards();
					break;
				case typeComment:
					requestComments();
					break;
				case typeLike:
					requestLikes();
					break;
				}
			} else {
				GameAuxiliaryUtils.showNetworkError(activity);
			}
		} else {
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025, null);
		}
	}

	/**
	 * Requests one page of ten comments. For example, after two "more" taps commentPage is 3, so
	 * pageNum=3 and pageSize=10 are sent.
	 */
	private void requestComments() {

		String sidString = user.getSid();
		if (!TextUtils.isEmpty(sidString)) {
			GameAuxiliaryUtils.log(logTag + "：requestMsgList");
			NetHttpHandler httpHandler = new NetHttpHandler(activity);
			httpHandler.addParam("sid", sidString);
			httpHandler.addParam("tid", postId);
			httpHandler.addParam("gid", GameConfigs.GAME_ID);
			httpHandler.addParam("pageNum", commentPage + "");
			httpHandler.addParam("pageSize", "10");
			httpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
			httpHandler.setListener(new HttpHandler.HttpHandlerListener() {
						public void onResponse(int code, String key, byte[] data) {
							switch (code) {
							case HttpURLConnection.HTTP_OK:
								if (data == null || data.length == 0) {
									return;
								}
								// The parser appends on the UI thread and hides the progress again
								// there; the call after it also clears loading.
								handleCommentList(data);
								setLoading(false);
								break;
							case 503:
								showError();
								break;
							default:
								showError();
							}
						}
					});
			httpHandler.setRequest("https://api.gameserver.example:8091/post/commentlist",
					HttpHandler.HttpRequestType.POST);
			httpHandler.start();
		} else {
			GameAuxiliaryUtils.log(logTag + "：sid is null");
		}
	}

	/**
	 * Same request shape as requestComments, but pages with forwardPage; the reply is handled by
	 * handleForwardList.
	 */
	private void requestForwards() {

		String sidString = user.getSid();
		if (!TextUtils.isEmpty(sidString)) {
			GameAuxiliaryUtils.log(logTag + "：requestForwardList");
			NetHttpHandler httpHandler = new NetHttpHandler(activity);
			httpHandler.addParam("sid", sidString);
			httpHandler.addParam("tid", postId);
			httpHandler.addParam("gid", GameConfigs.GAME_ID);
			httpHandler.addParam("pageNum", forwardPage + "");
			httpHandler.addParam("pageSize", "10");
			httpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
			httpHandler.setListener(new HttpHandler.HttpHandlerListener() {
						public void onResponse(int code, String key, byte[] data) {
							switch (code) {
							case HttpURLConnection.HTTP_OK:
								if (data == null || data.length == 0) {
									return;
								}
								handleForwardList(data);
								setLoading(false);
								break;
							case 503:
								showError();
								break;
							default:
								showError();
							}
						}
					});
			httpHandler.setRequest("https://api.gameserver.example:8091/post/post_repostlist",
					HttpHandler.HttpRequestType.POST);
			httpHandler.start();
		} else {
			GameAuxiliaryUtils.log(logTag + "：sid is null");
		}
	}

	/**
	 * Same request shape again, paged by likePage and parsed as like rows.
	 */
	private void requestLikes() {

		String sidString = user.getSid();
		if (!TextUtils.isEmpty(sidString)) {
			GameAuxiliaryUtils.log(logTag + "：requestLikeList");
			NetHttpHandler httpHandler = new NetHttpHandler(activity);
			httpHandler.addParam("sid", sidString);
			httpHandler.addParam("tid", postId);
			httpHandler.addParam("gid", GameConfigs.GAME_ID);
			httpHandler.addParam("pageNum", likePage + "");
			httpHandler.addParam("pageSize", "10");
			httpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
			httpHandler.setListener(new HttpHandler.HttpHandlerListener() {
						public void onResponse(int code, String key, byte[] data) {
							switch (code) {
							case HttpURLConnection.HTTP_OK:
								if (data == null || data.length == 0) {
									return;
								}
								handleLikeList(data);
								setLoading(false);
								break;
							case 503:
								showError();
								break;
							default:
								showError();
							}
						}
					});
			httpHandler.setRequest("https://api.gameserver.example:8091/post/postLikes",
					HttpHandler.HttpRequestType.POST);
			httpHandler.start();
		} else {
			GameAuxiliaryUtils.log(logTag + "：sid is null");
		}
	}

	/**
	 * Parses the body with Gson. On "SUCCESS" it appends the page to commentList, sets a new
	 * adapter over the whole list and selects the comment tab on the UI thread. "INVALID" asks for
	 * a login, and any other result shows the error layout.
	 */
	private void handleCommentList(byte[] data) {

		Gson gson = new Gson();
		final GamePostComment comment = gson.fromJson(new String(data), GamePostComment.class);
		if (comment.getResult().equals("SUCCESS")) {
			GameAuxiliaryUtils.log(logTag + "：" + comment.toString());
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					commentList.addAll(comment.getList());
					commentAdapter = new GamePostDetailCommentAdapter(activity,
							commentList);
					listView.setAdapter(commentAdapter);
					// selectCommentTab clears only the forward and like lists, so the comments
					// just appended are kept.
					selectCommentTab();
					setLoading(false);
				}
			});
		} else if (comment.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025, null);
		} else {
			showError();
		}
	}

	/**
	 * Forward rows use the same shape and adapter as comments; only the target list and the tab
	 * differ.
	 */
	private void handleForwardList(byte[] data) {

		Gson gson = new Gson();
		final GamePostComment comment = gson.fromJson(new String(data), GamePostComment.class);
		if (comment.getResult().equals("SUCCESS")) {
			GameAuxiliaryUtils.log(logTag + "：" + comment.toString());
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					forwardList.addAll(comment.getList());
					commentAdapter = new GamePostDetailCommentAdapter(activity,
							forwardList);
					listView.setAdapter(commentAdapter);
					selectForwardTab();
					setLoading(false);
				}
			});
		} else if (comment.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025, null);
		} else {
			showError();
		}
	}

	/**
	 * Like rows have their own bean and adapter, so the adapter is stored in likeAdapter rather
	 * than commentAdapter.
	 */
	final void handleLikeList(byte[] data) {

		Gson gson = new Gson();
		final GamePostLike like = gson.fromJson(new String(data), GamePostLike.class);
		if (like.getResult().equals("SUCCESS")) {
			GameAuxiliaryUtils.log(logTag + "：" + like.toString());
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					likeList.addAll(like.getList());
					likeAdapter = new GamePostDetailLikeAdapter(activity,
							likeList);
					listView.setAdapter(likeAdapter);
					selectLikeTab();
					setLoading(false);
				}
			});
		} else if (like.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025, null);
		} else {
			showError();
		}
	}

	/**
	 * Matches the clicked view's id against ids looked up by name, in order. The first match wins.
	 */
	public void onClick(View v) {
		if (v.getId() == GameMResource.getResourceId(activity, "id", "game_rank_foot_btn_more")) {
			// Swaps the "more" button for the footer spinner until setLoading restores it.
			moreButton.setVisibility(GONE);
			loadMoreLayout.setVisibility(VISIBLE);

			// Raises only the current tab's page, then reloads that tab. For example, with
			// comments on page 1 a tap sends pageNum=2, and the new rows are appended below the
			// first ten.
			if (currentType == typeComment) {
				commentPage++;
			} else if (currentType == typeForward) {
				forwardPage++;
			} else if (currentType == typeLike) {
				likePage++;
			}

			loadList(currentType);
		}
		// 转发
		else if (post != null && v.getId() == GameMResource.getResourceId(activity, "id", "game_post_detail_btn_forward")) {
			boolean login = GameUserManager.isLogin(activity);
			boolean isGuest = GameUserManager.isGuest(activity);
			if (login && !isGuest) {
				// Recorded before the request starts, so handleResult can see which action the
				// reply belongs to.
				pendingAction=1018;
				showForwardDialog();
			} else {
				GameAuxiliaryUtils.showToast(activity, "请登录后重试");
			}

		}
		// 评论
		else if (v.getId() == GameMResource.getResourceId(activity, "id", "game_post_detail_btn_commend")) {

			boolean login = GameUserManager.isLogin(activity);
			if (login) {
				pendingAction=1017;
				showCommentDialog();
			} else {
				GameAuxiliaryUtils.showToast(activity, "请登录后重试");
			}
		}
		// 收藏
		else if (v.getId() == GameMResource.getResourceId(activity, "id", "game_post_detail_btn_fav")) {
			boolean login = GameUserManager.isLogin(activity);
			if (login) {
				pendingAction=1019;
				requestFav();
			} else {
				GameAuxiliaryUtils.showToast(activity, "请登录后重试");
			}
		}
		// 赞
		else if (v.getId() == GameMResource.getResourceId(activity, "id", "game_post_detail_btn_like")) {
			boolean login = GameUserManager.isLogin(activity);
			if (login) {
				pendingAction=1016;
				requestLike();
			} else {
				GameAuxiliaryUtils.showToast(activity, "请登录后重试");
			}
		}

		// 点击头像
		else if (v.getId() == GameMResource.getResourceId(activity, "id", "game_post_detail_head_layout")) {
			// Passes the post author's id to the listener when one has been set; otherwise the tap
			// does nothing.
			if (chooseFriendListener != null) {
				chooseFriendListener.onChoose(post.getUserId());
			}
		} else if (v.getId() == GameMResource.getResourceId(activity, "id", "game_post_detail_layout_error")) {
			// Tapping the error layout shows the progress and restarts from the post request.
			setLoading(true);
			loadPost();
		}
	}

	/**
	 * Posts sid, gid and tid. The reply goes to handleResult, which reads pendingAction for the
	 * toast.
	 */
	private void requestLike() {

		user = GameUserManager.getUser(activity);
		if (user != null) {
			if (GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				String sidString = user.getSid();
				if (!TextUtils.isEmpty(sidString)) {
					GameAuxiliaryUtils.log(logTag + "：handlerLike");
					NetHttpHandler httpHandler = new NetHttpHandler(activity);
					httpHandler.addParam("sid", sidString);
					httpHandler.addParam("gid", GameConfigs.GAME_ID);
					httpHandler.addParam("tid", postId);
					httpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
					httpHandler.setListener(new HttpHandler.HttpHandlerListener() {
								public void onResponse(int code, String key,
										byte[] data) {
									switch (code) {
									case HttpURLConnection.HTTP_OK:
										if (data == null || data.length == 0) {
											return;
										}
										handleResult(data);
										break;
									case 503:
										showError();
										break;
									default:
										showError();
									}
								}
							});
					httpHandler.setRequest("https://api.gameserver.example:8091/post/like", HttpHandler.HttpRequestType.POST);
					httpHandler.start();
				} else {
					GameAuxiliaryUtils.log(logTag + "：sid is null");
				}
			} else {
				GameAuxiliaryUtils.showNetworkError(activity);
			}
		} else {
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025, null);
		}
	}

	/**
	 * Same flow as requestLike, sent to the favourite endpoint.
	 */
	private void requestFav() {

		user = GameUserManager.getUser(activity);
		if (user != null) {
			if (GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				String sidString = user.getSid();
				if (!TextUtils.isEmpty(sidString)) {
					GameAuxiliaryUtils.log(logTag + "：handlerFav");
					NetHttpHandler httpHandler = new NetHttpHandler(activity);
					httpHandler.addParam("sid", sidString);
					httpHandler.addParam("gid", GameConfigs.GAME_ID);
					httpHandler.addParam("tid", postId);
					httpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
					httpHandler.setListener(new HttpHandler.HttpHandlerListener() {
								public void onResponse(int code, String key,
										byte[] data) {
									switch (code) {
									case HttpURLConnection.HTTP_OK:
										if (data == null || data.length == 0) {
											return;
										}
										handleResult(data);
										break;
									case 503:
										showError();
										break;
									default:
										showError();
									}
								}
							});

					httpHandler.setRequest("https://api.gameserver.example:8091/post/fav",
							HttpHandler.HttpRequestType.POST);
					httpHandler.start();
				} else {
					GameAuxiliaryUtils.log(logTag + "：sid is null");
				}
			} else {
				GameAuxiliaryUtils.showNetworkError(activity);
			}
		} else {
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025, null);
		}
	}

	/**
	 * An empty comment keeps the dialog open and shows a toast. Non-empty text closes the dialog
	 * and sends the comment.
	 */
	private void showCommentDialog() {

		RelativeLayout layout = (RelativeLayout)LayoutInflater.from(activity).inflate(GameMResource.getResourceId(activity, "layout", "game_layout_edit_dialog"), null);
		final AlertDialog dialog = GameDialogUtil.createDialog(activity, "发评论", layout, "", "",
				"", null);

		dialog.show();

		final EditText text = (EditText) layout.findViewById(GameMResource.getResourceId(activity, "id", "game_edit_dialog_et_content"));
		text.setHint("写评论...");

		layout.findViewById(GameMResource.getResourceId(activity, "id", "game_edit_dialog_btn_ok_send")).setOnClickListener(
				new OnClickListener() {
							public void onClick(View v) {
								String textString = text.getText().toString();
								if (!TextUtils.isEmpty(textString)) {
									dialog.dismiss();
									requestComment(textString);
								} else {
									GameAuxiliaryUtils.showToast(activity, "请输入评论内容");
								}
							}
						});

		layout.findViewById(GameMResource.getResourceId(activity, "id", "game_edit_dialog_btn_cancel_send")).setOnClickListener(
				new OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
	}

	/**
	 * Sends the comment text as "comment". Success shows a toast through handleResult; the comment
	 * list is not reloaded here.
	 */
	private void requestComment(String comment) {

		user = GameUserManager.getUser(activity);
		if (user != null) {
			if (GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				String sidString = user.getSid();
				if (!TextUtils.isEmpty(sidString)) {
					GameAuxiliaryUtils.log(logTag + "：requestComment");
					NetHttpHandler httpHandler = new NetHttpHandler(activity);
					httpHandler.addParam("sid", sidString);
					httpHandler.addParam("gid", GameConfigs.GAME_ID);
					httpHandler.addParam("tid", postId);
					httpHandler.addParam("comment", comment);
					httpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
					httpHandler.setListener(new HttpHandler.HttpHandlerListener() {

								public void onResponse(int code, String key,
										byte[] data) {
									switch (code) {
									case HttpURLConnection.HTTP_OK:
										if (data == null || data.length == 0) {
											return;
										}
										handleResult(data);
										break;
									case 503:
										showError();
										break;
									default:
										showError();
									}
								}
							});
					httpHandler.setRequest("https://api.gameserver.example:8091/post/comment", HttpHandler.HttpRequestType.POST);
					httpHandler.start();
				} else {
					GameAuxiliaryUtils.log(logTag + "：sid is null");
				}
			} else {
				GameAuxiliaryUtils.showNetworkError(activity);
			}
		} else {
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025, null);
		}
	}

	private void showForwardDialog() {

		RelativeLayout layout = (RelativeLayout)LayoutInflater.from(activity).inflate(GameMResource.getResourceId(activity, "layout", "game_layout_edit_dialog"), null);
		
		final AlertDialog dialog = GameDialogUtil.createDialog(activity, "转发帖子", layout, "", "",
				"", null);
		dialog.show();

		String forwardHead = post.getHeadUrl();
		String contentImage = post.getImageUrl();

		final EditText text = (EditText) layout.findViewById(GameMResource.getResourceId(activity, "id", "game_edit_dialog_et_content"));
		text.setHint("说说分享心得...");
		LinearLayout forwardLayout = (LinearLayout) layout.findViewById(GameMResource.getResourceId(activity, "id", "game_edit_dialog_layout_forward"));
		View line = layout.findViewById(GameMResource.getResourceId(activity, "id", "game_edit_dialog_line"));

		forwardLayout.setVisibility(View.VISIBLE);
		line.setVisibility(View.VISIBLE);
		ImageView headIcon = (ImageView) layout.findViewById(GameMResource.getResourceId(activity, "id", "game_edit_dialog_ll_image"));
		if (!TextUtils.isEmpty(contentImage)) {
			loadImage(headIcon, contentImage);
		} else {
			loadHeadImage(headIcon, forwardHead);
		}
		TextView nameTextView = (TextView) layout.findViewById(GameMResource.getResourceId(activity, "id", "game_edit_dialog_tv_name"));
		TextView contentTextView = (TextView) layout.findViewById(GameMResource.getResourceId(activity, "id", "game_edit_dialog_tv_forward_content"));
		String name = post.getName();
		String forwardText = post.getContent();
		nameTextView.setText("@" + name);
		contentTextView.setText(forwardText);

		layout.findViewById(GameMResource.getResourceId(activity, "id", "game_edit_dialog_btn_ok_send")).setOnClickListener(
				new OnClickListener() {
							public void onClick(View v) {
								String str = text.getText().toString();
								// Empty text is replaced by a default status, so a forward is
								// always sent once OK is pressed.
								str = TextUtils.isEmpty(str) ? "转发帖子" : str;
								requestForward(str);
								dialog.dismiss();
							}
						});

		layout.findViewById(GameMResource.getResourceId(activity, "id", "game_edit_dialog_btn_cancel_send")).setOnClickListener(
				new OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
	}

	/**
	 * Sends the dialog text as "status" together with the post id, and handles the reply through
	 * handleResult.
	 */
	private void requestForward(String str) {

		user = GameUserManager.getUser(activity);
		if (user != null) {
			if (GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				String sidString = user.getSid();
				if (!TextUtils.isEmpty(sidString)) {
					GameAuxiliaryUtils.log(logTag + "：requestForworad");
					NetHttpHandler httpHandler = new NetHttpHandler(activity);
					httpHandler.addParam("sid", sidString);
					httpHandler.addParam("gid", GameConfigs.GAME_ID);
					httpHandler.addParam("tid", postId);
					httpHandler.addParam("status", str);
					httpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
					httpHandler.setListener(new HttpHandler.HttpHandlerListener() {

								public void onResponse(int code, String key,
										byte[] data) {
									switch (code) {
									case HttpURLConnection.HTTP_OK:
										if (data == null || data.length == 0) {
											return;
										}
										handleResult(data);
										break;
									case 503:
										showError();
										break;
									default:
										showError();
									}
								}
							});
					httpHandler.setRequest("https://api.gameserver.example:8091/post/repost", HttpHandler.HttpRequestType.POST);
					httpHandler.start();
				} else {
					GameAuxiliaryUtils.log(logTag + "：sid is null");
				}
			} else {
				GameAuxiliaryUtils.showNetworkError(activity);
			}
		} else {
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025, null);
		}
	}

	/**
	 * The reply is parsed straight into the post field, result status included, so a failed reply
	 * also replaces post. handler then sees a result other than "SUCCESS" and reloads the post
	 * after login instead of only the list.
	 */
	final void handlePostData(byte[] data) {

		GameAuxiliaryUtils.log(logTag + "：" + new String(data));
		Gson gson = new Gson();
		post = gson.fromJson(new String(data),GamePosts.Data.class);
		if (post.getResult().equals("SUCCESS")) {
			bindPostData();
			// A successful load always opens on the comment tab, whatever tab was current before.
			loadList(typeComment);
		} else if (post.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025, null);
		} else {
			showError();
		}
	}

	/**
	 * Reads getStatus from a GamePostResult held in a local named post, not the field. On success
	 * the toast text comes from pendingAction; a value matching none of the cases leaves it as "".
	 * Comment and like successes also enlarge that tab's header label on the UI thread.
	 */
	final void handleResult(byte[] data) {

		Gson gson = new Gson();
		GamePostResult post = gson.fromJson(new String(data), GamePostResult.class);
		if (post.getStatus().equals("SUCCESS")) {
			String str = "";
			switch (pendingAction) {
			case 1017:
				str = "评论成功";
				activity.runOnUiThread(new Runnable() {
							public void run() {
								commentRadio.setTextSize(16);
							}
						});
				break;
			case 1018:
				str = "转发成功";
				break;
			case 1016:
				str = "赞成功";
				activity.runOnUiThread(new Runnable() {
							public void run() {
								likeRadio.setTextSize(16);
							}
						});
				break;
			case 1019:
				str = "收藏成功";
				break;
			}
			GameAuxiliaryUtils.showToast(activity, str);
		} else if (post.getStatus().equals("INVALID")) {
			// a new login only: the tab's rows on screen are not listed again
			GameAuxiliaryUtils.requestLogin(activity, new Handler(Looper.getMainLooper()), "", "", 1025, null);
		} else {
			// Any status other than "SUCCESS" or "INVALID" shows a generic failure toast and
			// leaves the layouts unchanged.
			GameAuxiliaryUtils.showToast(activity, "操作失败，请重试");
		}
	}

	/**
	 * Works like loadImage but with the default head drawable and its own loader code, and keeps
	 * its cache hit in headBitmap.
	 */
	private void loadHeadImage(ImageView imageView, String url) {

		imageView.setImageResource(GameMResource.getResourceId(activity, "drawable", "game_default_head"));
		if (!TextUtils.isEmpty(url)) {
			headBitmap = imageCache.getBitmap(url);
			if (headBitmap == null) {
				GameImageLoader loader = new GameImageLoader(imageView, activity, 1012);
				loader.execute(url);
			} else {
				imageView.setImageBitmap(headBitmap);
			}
		}
	}

	/**
	 * Runs on the UI thread because it is called from network callbacks. loading=true shows the
	 * progress and hides the content and the "more" button; false does the reverse. Both cases
	 * hide the error layout and the footer spinner.
	 */
	private void setLoading(final boolean loading) {

		activity.runOnUiThread(new Runnable() {
					public void run() {
						progressLayout.setVisibility(loading ? VISIBLE : GONE);
						GamePostDetailView.this.loading = loading;
						errorLayout.setVisibility(GONE);
						moreButton.setVisibility(loading ? GONE : VISIBLE);
						loadMoreLayout.setVisibility(GONE);
						contentLayout
								.setVisibility(loading ? GONE : VISIBLE);
					}
				});
	}

	/**
	 * Inside the UI runnable, setLoading(false) runs at once because runOnUiThread runs
	 * immediately on the UI thread. It shows the content and hides the error layout. The three
	 * lines after it must come later, since they override that to show only the error layout.
	 */
	final void showError() {

		activity.runOnUiThread(new Runnable() {
					public void run() {
						setLoading(false);
						progressLayout.setVisibility(GONE);
						errorLayout.setVisibility(VISIBLE);
						contentLayout.setVisibility(GONE);
					}
				});
	}

	/**
	 * Handles both tab groups. Header and top radios for the same tab both start that tab's load,
	 * and the tab is selected at once so the labels change before the reply arrives.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		if (checkedId == GameMResource.getResourceId(activity, "id", "game_post_detail_head_forward_choose")) {

			loadList(typeForward);
			selectForwardTab();

		} else if (checkedId == GameMResource.getResourceId(activity, "id", "game_post_detail_head_comment_choose")) {
			loadList(typeComment);
			selectCommentTab();

		} else if (checkedId == GameMResource.getResourceId(activity, "id", "game_post_detail_head_like_choose")) {
			loadList(typeLike);
			selectLikeTab();

		} else if (checkedId == GameMResource.getResourceId(activity, "id", "game_post_detail_head_forward_choose_top")) {

			loadList(typeForward);
			selectForwardTab();

		} else if (checkedId == GameMResource.getResourceId(activity, "id", "game_post_detail_head_comment_choose_top")) {
			loadList(typeComment);
			selectCommentTab();

		} else if (checkedId == GameMResource.getResourceId(activity, "id", "game_post_detail_head_like_choose_top")) {
			loadList(typeLike);
			selectLikeTab();
		}
	}

	/**
	 * Enlarges the like labels in both bars and clears the other two lists, setting their pages
	 * back to 1. A list that is already empty keeps its page counter.
	 */
	final void selectLikeTab() {

		likeRadio.setTextSize(16);
		commentRadio.setTextSize(14);
		forwardRadio.setTextSize(14);

		topLikeRadio.setTextSize(16);
		topCommentRadio.setTextSize(14);
		topForwardRadio.setTextSize(14);
		if (forwardList != null && forwardList.size() != 0) {
			forwardList.clear();
			forwardPage = 1;
		}

		if (commentList != null && commentList.size() != 0) {
			commentList.clear();
			commentPage = 1;
		}
	}

	/**
	 * Like selectLikeTab, but for comments, so the forward and like lists are dropped.
	 */
	final void selectCommentTab() {

		commentRadio.setTextSize(16);
		forwardRadio.setTextSize(14);
		likeRadio.setTextSize(14);

		topCommentRadio.setTextSize(16);
		topForwardRadio.setTextSize(14);
		topLikeRadio.setTextSize(14);

		if (forwardList != null && forwardList.size() != 0) {
			forwardList.clear();
			forwardPage = 1;
		}

		if (likeList != null && likeList.size() != 0) {
			likeList.clear();
			likePage = 1;
		}
	}

	/**
	 * Like selectLikeTab, but for forwards, so the comment and like lists are dropped.
	 */
	final void selectForwardTab() {

		forwardRadio.setTextSize(16);
		commentRadio.setTextSize(14);
		likeRadio.setTextSize(14);

		topForwardRadio.setTextSize(16);
		topCommentRadio.setTextSize(14);
		topLikeRadio.setTextSize(14);

		if (commentList != null && commentList.size() != 0) {
			commentList.clear();
			commentPage = 1;
		}

		if (likeList != null && likeList.size() != 0) {
			likeList.clear();
			likePage = 1;
		}
	}

	/**
	 * Position 0 is the header. Once it is visible again the pinned tab bar is hidden at once,
	 * while showing the bar waits for onScrollStateChanged.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		this.firstVisibleItem = firstVisibleItem;
		if (firstVisibleItem < 1 && topRadioLayout.getVisibility() == VISIBLE) {
			topRadioLayout.setVisibility(GONE);
		}
	}

	/**
	 * The pinned bar appears only when scrolling rests or flings while the header is off screen,
	 * such as when firstVisibleItem is 3. This keeps the bar from flickering during a slow drag.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			if (firstVisibleItem > 0) {
				if (topRadioLayout.getVisibility() == GONE) {
					topRadioLayout.setVisibility(VISIBLE);
				}
			} else if (firstVisibleItem < 1
					&& topRadioLayout.getVisibility() == VISIBLE) {
				topRadioLayout.setVisibility(GONE);
			}
		}
	}

	/**
	 * Null until setOnChooseFriendListener is called, so onClick checks for null before using it.
	 */
	private onChooseFriendListener chooseFriendListener;

}
