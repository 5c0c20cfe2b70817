/*
 * Feeds a ListView with posts and lets a logged-in, non-guest user like, comment on, forward or
 * favourite each one. getView binds a recycled row through a ViewHolder, loads the avatar and
 * images through a bitmap cache, and wires click listeners. Each listener records an action code,
 * the post and, for like and comment, its position in shared fields, then calls the matching
 * request or dialog. Each request method checks the stored user, the network and the session id,
 * posts to the server, and passes a non-empty 200 reply to handleResult with the action and post
 * captured when it was sent. An INVALID status asks for login through handler, whose LOGIN_SUCCESS
 * replays the last recorded action from those same fields.
 */
package com.game.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.bean.GamePostResult;
import com.game.bean.GamePosts;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.HttpHandler.CacheType;
import com.game.net.HttpHandler.HttpHandlerListener;
import com.game.net.HttpHandler.HttpRequestType;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameDialogUtil;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameTimeRender;
import com.game.utils.GameUserManager;

import java.util.ArrayList;

/**
 * desc   : 自定义ShowAdapter
 */
public class GameShowAdapter extends BaseAdapter {

	// log TAG
	private static final String TAG = "ShowAdapter";

	// view holder
	class ViewHolder {
		/**
		 * Views are looked up once, when a row is inflated, and reused on every later bind of that
		 * row, so findViewById runs only for new rows.
		 */
		ImageView headView;
		TextView nameView;
		TextView timeView;
		TextView contentView;
		ImageView imageView;
		TextView likeView;
		TextView commentView;
		TextView forwardView;
		TextView favView;
		LinearLayout imageLayout;
		/**
		 * Block shown only when the post carries a forwarded post; the image and two text views
		 * below fill it.
		 */
		LinearLayout postLayout;
		ImageView postImageView;
		TextView postNameView;
		TextView postContentView;
	}

	// data
	ArrayList<GamePosts.Data> posts;
	// context
	Activity activity;
	// 布局加载器
	private LayoutInflater inflater;

	// 图片缓存
	private GameImageBitmapCache imageCache;

	// 头像图片
	private Bitmap headBitmap;
	// 图片
	private Bitmap imageBitmap;

	// 当前数据位置
	int currentPosition;
	// 当前操作数据
	GamePosts.Data currentData;

	// 当前用户
	private GameUser currentUser;

	// 当前操作
	int action = 0;

	// 秀类型
	int showType = 1021;

	/**
	 * function : 构造函数
	 */
	public GameShowAdapter(Activity context,
			ArrayList<GamePosts.Data> postList, int type) {
		// The list is kept by reference, so changes the caller makes to it appear after
		// notifyDataSetChanged.
		posts = postList;
		inflater = LayoutInflater.from(context);
		// loadHeadImage and loadImage check this cache before starting any download.
		imageCache = GameImageBitmapCache.getInstance();
		activity = context;
		// showType is read only when a row is first inflated, so it must be set before the list
		// first draws.
		showType = type;
	}

	/**
	 * function : ListView数据总数
	 */
	@Override
	public int getCount() {
		// A null list makes this throw, so callers must pass a list; an empty one yields zero
		// rows.
		return posts.size();
	}

	/**
	 * function : 对应列表项的数据
	 */
	@Override
	public Object getItem(int position) {
		// Out-of-range positions throw from ArrayList.get; the ListView asks only for 0 to
		// getCount()-1.
		return posts.get(position);
	}

	/**
	 * function : 对应列表项
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row, not the post, when posts are
		// inserted or removed.
		return position;
	}

	/**
	 * function : 对应列表项的视图
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 获取当前view holder
		final ViewHolder holder;
		// 获取对应位置的数据信息
		final GamePosts.Data data;
		// 当前convertView为null
		if (convertView == null) {
			// Only new rows pay for inflation and lookups; the holder is stored as the view tag at
			// the end of this branch.
			holder = new ViewHolder();
			// 获取list item layout
			convertView = inflater.inflate(GameMResource.getIdentifier(activity, "layout",
					"game_layout_show_list_item"), null);
			// 用户名
			holder.nameView = (TextView) convertView
					.findViewById(GameMResource.getIdentifier(activity, "id",
							"game_show_item_tv_name"));
			// 发帖时间
			holder.timeView = (TextView) convertView
					.findViewById(GameMResource.getIdentifier(activity, "id",
							"game_show_item_tv_time"));
			// 内容
			holder.contentView = (TextView) convertView
					.findViewById(GameMResource.getIdentifier(activity, "id",
							"game_show_item_tv_content"));
			// 点赞数
			holder.likeView = (TextView) convertView
					.findViewById(GameMResource.getIdentifier(activity, "id",
							"game_show_item_tv_like"));
			// 评论数
			holder.commentView = (TextView) convertView
					.findViewById(GameMResource.getIdentifier(activity, "id",
							"game_show_item_tv_comment"));
			// 转发
			holder.forwardView = (TextView) convertView
					.findViewById(GameMResource.getIdentifier(activity, "id",
							"game_show_item_tv_forward"));
			// 收藏
			holder.favView = (TextView) convertView
					.findViewById(GameMResource.getIdentifier(activity, "id",
							"game_show_item_tv_fav"));
			// 按列表类型隐藏收藏
			if (showType == 1020) {
				// For list type 1020 the favourite view is removed and the forward view's left
				// margin is zeroed, so the remaining buttons close the gap.
				holder.favView.setVisibility(View.GONE);

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.forwardView
						.getLayoutParams();
				params.leftMargin = 0;

				holder.forwardView.setLayoutParams(params);
			} else {
				// This runs only at inflation, so a recycled row keeps the button layout it was
				// created with.
				holder.favView.setVisibility(View.VISIBLE);
			}
			// 按列表类型隐藏点赞
			if (showType == 1022) {
				// For type 1022 the like view is removed and the comment view gets a margin of -1
				// dip converted to pixels, pulling it slightly left.
				holder.likeView.setVisibility(View.GONE);

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.commentView
						.getLayoutParams();
				params.leftMargin = GameAuxiliaryUtils
						.dip2px(activity, -1.0F);

				holder.commentView.setLayoutParams(params);
			} else {
				holder.likeView.setVisibility(View.VISIBLE);
			}
			// 用户头像
			holder.headView = (ImageView) convertView
					.findViewById(GameMResource.getIdentifier(activity, "id",
							"game_show_item_icon_head"));
			// 图片显示
			holder.imageView = (ImageView) convertView
					.findViewById(GameMResource.getIdentifier(activity, "id",
							"game_show_item_img"));
			// 图片布局
			holder.imageLayout = (LinearLayout) convertView
					.findViewById(GameMResource.getIdentifier(activity, "id",
							"game_show_item_layout_img"));
			// 转发布局
			holder.postLayout = (LinearLayout) convertView
					.findViewById(GameMResource.getIdentifier(activity, "id",
							"game_show_item_layout_post"));
			// 转发图片
			holder.postImageView = (ImageView) convertView
					.findViewById(GameMResource.getIdentifier(activity, "id",
							"game_show_item_img_post"));
			// 转发作者名
			holder.postNameView = (TextView) convertView
					.findViewById(GameMResource.getIdentifier(activity, "id",
							"game_show_item_tv_post_name"));
			// 转发内容
			holder.postContentView = (TextView) convertView
					.findViewById(GameMResource.getIdentifier(activity, "id",
							"game_show_item_tv_post_content"));
			// 设置 view holder
			convertView.setTag(holder);
		} else {
			// 获取当前view holder
			holder = (ViewHolder) convertView.getTag();
		}
		// 获取对应位置的数据信息
		data = posts.get(position);
		// Everything from here runs on every bind, new or recycled, so each step must overwrite
		// whatever the previous post left on the row.
		holder.nameView.setText(data.getName());
		holder.timeView.setText(GameTimeRender.format(data.getTime()));
		holder.contentView.setText(data.getContent());
		// With a like count of 5 this shows 赞(5); counts are read fresh on each bind, so the
		// increment made in handleResult shows after notifyDataSetChanged.
		holder.likeView.setText("赞(" + data.getLikeCount() + ")");
		holder.commentView.setText("评论(" + data.getCommentCount() + ")");
		// A null or empty image address hides the whole image block; otherwise loadImage sets the
		// placeholder first and then the real image.
		if (!TextUtils.isEmpty(data.getImageUrl())) {
			holder.imageLayout.setVisibility(View.VISIBLE);
			loadImage(holder.imageView, data.getImageUrl());
		} else {
			holder.imageLayout.setVisibility(View.GONE);
		}
		// 添加图片点击事件
		holder.imageLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 当前view
				View popView = null;
				// TextView
				TextView textView = null;
				// ImageView
				ImageView imageView = null;
				// 获取popView
				popView = inflater.inflate(GameMResource.getIdentifier(activity, "layout",
						"game_layout_imageview"), null);
				// 获取imageView
				imageView = (ImageView) popView.findViewById(GameMResource
						.getIdentifier(activity, "id", "game_image_iv"));
				// 获取textView
				textView = (TextView) popView
						.findViewById(GameMResource.getIdentifier(activity, "id",
								"game_image_tv"));
				// The popup's caption is hidden so only the image shows, loaded from the same
				// address as the row image.
				textView.setVisibility(View.GONE);
				loadImage(imageView, data.getImageUrl());

				// 显示图片
				showPopup(popView);
			}
		});
		// 获取转发信息
		GamePosts.Data postData = data.getForwardPost();
		// A null forwarded post hides the quoted block; otherwise its author is prefixed with @
		// and its image loaded, or left as placeholder if its address is empty.
		if (postData != null) {
			holder.postLayout.setVisibility(View.VISIBLE);
			holder.postNameView.setText("@" + postData.getName());
			holder.postContentView.setText(postData.getContent());
			loadImage(holder.postImageView, postData.getImageUrl());
		} else {
			holder.postLayout.setVisibility(View.GONE);
		}
		// 添加点赞事件
		holder.likeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each action needs both a logged-in user and a non-guest account; a guest sees
				// the same toast as a logged-out user.
				boolean login = GameUserManager.isLogin(activity);
				boolean limited = GameUserManager.isGuest(activity);
				if (login && !limited) {
					// The post, the action code and the position are written to shared fields
					// first so that a later LOGIN_SUCCESS in handler can replay this action; only
					// the latest click is remembered.
					currentData = data;
					action = 1016;
					currentPosition = position;
					handleLike(data);
				} else {
					GameAuxiliaryUtils.showToast(activity, "请登录后重试");
				}
			}
		});
		// A comment click does not send at once: it opens the dialog, and requestComment later
		// reads the post from currentData.
		holder.commentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean login = GameUserManager.isLogin(activity);
				boolean limited = GameUserManager.isGuest(activity);
				if (login && !limited) {
					currentData = data;
					action = 1017;
					currentPosition = position;
					showCommentDialog();
				} else {
					GameAuxiliaryUtils.showToast(activity, "请登录后重试");
				}
			}
		});
		// Forward stores the post and code 1018 but not the position; showForwardDialog reads
		// currentData to fill its preview.
		holder.forwardView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean login = GameUserManager.isLogin(activity);
				boolean limited = GameUserManager.isGuest(activity);
				if (login && !limited) {
					currentData = data;
					action = 1018;
					showForwardDialog();
				} else {
					GameAuxiliaryUtils.showToast(activity, "请登录后重试");
				}
			}
		});
		// Favourite stores code 1019 and sends at once through handleFav, with no dialog.
		holder.favView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean login = GameUserManager.isLogin(activity);
				boolean limited = GameUserManager.isGuest(activity);
				if (login && !limited) {
					currentData = data;
					action = 1019;
					handleFav(data);
				} else {
					GameAuxiliaryUtils.showToast(activity, "请登录后重试");
				}
			}
		});
		// 显示头像
		loadHeadImage(holder.headView, data.getHeadUrl());
		// return convert view
		return convertView;
	}

	/**
	 * function ： 数据操作处理
	 */
	private Handler handler = new Handler() {
		// Passed to requestLogin as the callback; on LOGIN_SUCCESS it re-runs the action last
		// recorded by a click, so the user need not tap again.
		@Override
		public void handleMessage(Message msg) {
			// 调用父类方法
			super.handleMessage(msg);
			// 处理消息
			switch (msg.what) {
			case HttpHandler.LOGIN_SUCCESS:
				switch (action) {
				case 1016:
					handleLike(currentData);
					break;
				case 1017:
					showCommentDialog();
					break;
				case 1018:
					showForwardDialog();
					break;
				case 1019:
					handleFav(currentData);
					break;
				// An action value other than the four codes, such as the initial 0, does nothing
				// after login.
				default:
					break;
				}
				break;
			// A failed login only shows the retry toast and leaves the recorded action in place.
			case HttpHandler.LOGIN_FAIL:
				GameAuxiliaryUtils.showToast(activity,
						"操作失败，请重试");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * function ： 评论框
	 */
	final void showCommentDialog() {
		// 加载布局
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				GameMResource.getIdentifier(activity, "layout",
						"game_layout_edit_dialog"), null);
		// 创建自定义对话框
		final AlertDialog dialog = GameDialogUtil.createDialog(activity,
				"发评论", layout, "", "", "", null);
		// 显示对话框
		dialog.show();
		// 获取et
		final EditText text = (EditText) layout.findViewById(GameMResource
				.getIdentifier(activity, "id", "game_edit_dialog_et_content"));
		// 设置hint
		text.setHint("写评论...");
		// 添加点击确认事件
		layout.findViewById(
				GameMResource.getIdentifier(activity, "id",
						"game_edit_dialog_btn_ok_send"))
				.setOnClickListener(new OnClickListener() {
					// An empty comment keeps the dialog open with a prompt; a non-empty one closes
					// it and sends.
					@Override
					public void onClick(View v) {
						String content = text.getText().toString();
						if (!TextUtils.isEmpty(content)) {
							dialog.dismiss();
							requestComment(content);
						} else {
							GameAuxiliaryUtils
									.showToast(activity, "请输入评论内容");
						}
					}
				});
		// 取消
		layout.findViewById(
				GameMResource.getIdentifier(activity, "id",
						"game_edit_dialog_btn_cancel_send"))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * function ： 转发框
	 */
	final void showForwardDialog() {
		// 加载布局
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				GameMResource.getIdentifier(activity, "layout",
						"game_layout_edit_dialog"), null);
		// 创建自定义对话框
		final AlertDialog dialog = GameDialogUtil.createDialog(activity,
				"转发帖子", layout, "", "", "", null);
		// 显示对话框
		dialog.show();

		// 获取头像
		String image = currentData.getHeadUrl();
		// 获取帖子图片
		String forwardImage = currentData.getImageUrl();
		// 获取et
		final EditText text = (EditText) layout.findViewById(GameMResource
				.getIdentifier(activity, "id", "game_edit_dialog_et_content"));
		// 设置edit text hint
		text.setHint("说说分享心得...");
		// 获取转发布局
		LinearLayout forwardLayout = (LinearLayout) layout
				.findViewById(GameMResource.getIdentifier(activity,
						"id", "game_edit_dialog_layout_forward"));
		// 获取分割线
		View line = layout.findViewById(GameMResource
				.getIdentifier(activity, "id", "game_edit_dialog_line"));
		// 显示布局
		forwardLayout.setVisibility(View.VISIBLE);
		// 显示分割线
		line.setVisibility(View.VISIBLE);
		// 转发图片
		ImageView forward = (ImageView) layout.findViewById(GameMResource
				.getIdentifier(activity, "id", "game_edit_dialog_ll_image"));
		// A post without an image previews the author's avatar instead, with the default avatar as
		// placeholder.
		if (!TextUtils.isEmpty(forwardImage)) {
			loadImage(forward, forwardImage);
		} else {
			loadHeadImage(forward, image);
		}
		// 转发作者名
		TextView forwardName = (TextView) layout.findViewById(GameMResource
				.getIdentifier(activity, "id", "game_edit_dialog_tv_name"));
		// 转发内容
		TextView forwardContent = (TextView) layout.findViewById(GameMResource
				.getIdentifier(activity, "id", "game_edit_dialog_tv_forward_content"));
		// 获取作者
		String name = currentData.getName();
		// 获取内容
		String content = currentData.getContent();
		// 设置作者和内容
		forwardName.setText("@" + name);
		forwardContent.setText(content);
		// 添加点击确认事件
		layout.findViewById(
				GameMResource.getIdentifier(activity, "id",
						"game_edit_dialog_btn_ok_send"))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unlike a comment, empty forward text is accepted and replaced by the
						// default text 转发帖子 before sending.
						String content = text.getText().toString();
						if (TextUtils.isEmpty(content)) {
							content = "转发帖子";
						}
						// requestForward reads currentData itself, so the post sent is the one
						// that opened this dialog unless another forward or click changed
						// currentData meanwhile.
						requestForward(content);
						dialog.dismiss();
					}
				});
		// 取消
		layout.findViewById(
				GameMResource.getIdentifier(activity, "id",
						"game_edit_dialog_btn_cancel_send"))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * function ： 处理返回数据（action、currentData：发请求时的操作和帖子）
	 */
	private void handleResult(byte[] result, final int action, final GamePosts.Data currentData) {
		// 转换post result
		Gson gson = new Gson();
		// The body is decoded with the platform default charset and parsed as JSON; SUCCESS
		// updates the post and toasts, INVALID starts login with handler, and action and
		// currentData here are the parameters captured at send time, not the fields.
		GamePostResult postResult = gson.fromJson(new String(
				result), GamePostResult.class);
		// 判断查询结果
		if (postResult.getStatus().equals("SUCCESS")) {
			// 操作消息
			String message = "";
			// Only like and comment change local counts; forward and favourite just show a
			// message.
			switch (action) {
			case 1016:
				message = "赞成功";
				// runOnUiThread moves the count change and notifyDataSetChanged onto the main
				// thread, where adapter changes belong.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (posts != null && currentData != null) {
							// A post at 5 likes becomes 6 and is marked liked; the list then
							// rebinds and that row reads 赞(6).
							long number = currentData.getLikeCount();
							number++;
							currentData.setLikeCount(number);
							currentData.setLiked(true);
							notifyDataSetChanged();
						}
					}
				});
				break;
			case 1017:
				message = "评论成功";
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (posts != null && currentData != null) {
							// A post at 2 comments becomes 3, so its row reads 评论(3) after the
							// rebind.
							long number = currentData.getCommentCount();
							number++;
							currentData.setCommentCount(number);
							notifyDataSetChanged();
						}
					}
				});
				break;
			case 1018:
				message = "转发成功";
				break;
			case 1019:
				message = "收藏成功";
				break;
			// An unknown action leaves the message empty, which is still passed to showToast.
			default:
				break;
			}
			// 显示提示
			GameAuxiliaryUtils.showToast(activity, message);
		} else if (postResult.getStatus().equals("INVALID")) {
			// 请求登录
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "",
					1025, null);
		} else {
			// Any status other than SUCCESS or INVALID shows the generic retry toast.
			GameAuxiliaryUtils.showToast(activity,
					"操作失败，请重试");
		}
	}

	/**
	 * function : 处理点赞
	 */
	private void handleLike(GamePosts.Data data) {
		// 获取用户信息，如果用户不为空
		currentUser = GameUserManager.getUser(activity);
		// With no stored user, login is requested instead; with a user but no network, an error
		// shows and nothing is sent.
		if (currentUser != null) {
			// 判断网络
			boolean isNetworkConnected = GameAuxiliaryUtils
					.isNetworkAvailable(activity);
			if (!isNetworkConnected) {
				GameAuxiliaryUtils.showNetworkError(activity);
			} else {
				String sid = currentUser.getSid();
				// An empty session id only logs and sends nothing, with no message to the user.
				if (!TextUtils.isEmpty(sid)) {
					GameAuxiliaryUtils.log(TAG + "：handlerLike");
					// 执行操作
					NetHttpHandler httpHandler = new NetHttpHandler(activity);
					// 设置参数
					httpHandler.addParam("sid", sid);
					// The request carries the session id, the post id as tid and the configured
					// game id, with caching set to NOCACHE.
					httpHandler.addParam("tid", data.getPostId());
					httpHandler.addParam("gid", GameConfigs.GAME_ID);
					httpHandler.setCacheType(CacheType.NOCACHE);
					// 设置监听器
					httpHandler.setListener(new HttpHandlerListener() {
						@Override
						public void onResponse(int statusCode, String error,
								byte[] result) {
							// The raw reply is logged, or null when there is no body.
							GameAuxiliaryUtils.log(TAG + "：" + (result != null ? new String(result) : null));
							// 判断返回值
							switch (statusCode) {
							// Only a 200 with a non-empty body is parsed; a 200 with an empty body
							// is dropped silently, and 503 and every other code show the retry
							// toast.
							case 200:
								if (null != result && result.length != 0) {
									// The data passed to this method, not currentData, goes on, so
									// the like is credited to the post that was tapped.
									handleResult(result, 1016, data);
								}
								break;
							case 503:
								GameAuxiliaryUtils.showToast(
										activity, "操作失败，请重试");
								break;
							default:
								GameAuxiliaryUtils.showToast(
										activity, "操作失败，请重试");
								break;
							}
						}
					});
					// 执行发送请求
					httpHandler.setRequest("https://www.posts-server.example:8091/post/like",
							HttpRequestType.POST);
					httpHandler.start();
				} else {
					GameAuxiliaryUtils.log(TAG + "：sid is null");
				}
			}
		} else {
			// 请求登录
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "",
					1025, null);
		}
	}

	/**
	 * function : 处理收藏
	 */
	private void handleFav(GamePosts.Data data) {
		// 获取用户信息，如果用户不为空
		currentUser = GameUserManager.getUser(activity);
		// Same checks and order as handleLike: user, then network, then session id.
		if (currentUser != null) {
			// 判断网络
			boolean isNetworkConnected = GameAuxiliaryUtils
					.isNetworkAvailable(activity);
			if (!isNetworkConnected) {
				GameAuxiliaryUtils.showNetworkError(activity);
			} else {
				String sid = currentUser.getSid();
				if (!TextUtils.isEmpty(sid)) {
					GameAuxiliaryUtils.log(TAG + "：handlerFav");
					// 执行操作
					NetHttpHandler httpHandler = new NetHttpHandler(activity);
					// 设置参数
					httpHandler.addParam("sid", sid);
					// Same parameters as a like; only the endpoint differs.
					httpHandler.addParam("tid", data.getPostId());
					httpHandler.addParam("gid", GameConfigs.GAME_ID);
					httpHandler.setCacheType(CacheType.NOCACHE);
					// 设置监听器
					httpHandler.setListener(new HttpHandlerListener() {
						@Override
						public void onResponse(int statusCode, String error,
								byte[] result) {
							GameAuxiliaryUtils.log(TAG + "：" + (result != null ? new String(result) : null));
							// 判断返回值
							switch (statusCode) {
							case 200:
								if (null != result && result.length != 0) {
									// Code 1019 makes handleResult show only the favourite
									// message, with no count change.
									handleResult(result, 1019, data);
								}
								break;
							case 503:
								GameAuxiliaryUtils.showToast(
										activity, "操作失败，请重试");
								break;
							default:
								GameAuxiliaryUtils.showToast(
										activity, "操作失败，请重试");
								break;
							}
						}
					});
					// 执行发送请求
					httpHandler.setRequest("https://www.posts-server.example:8091/post/fav",
							HttpRequestType.POST);
					httpHandler.start();
				} else {
					GameAuxiliaryUtils.log(TAG + "：sid is null");
				}
			}
		} else {
			// 请求登录
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "",
					1025, null);
		}
	}

	/**
	 * function : 评论
	 */
	private void requestComment(String content) {
		// 获取用户信息，如果用户不为空
		currentUser = GameUserManager.getUser(activity);
		// Same checks as handleLike; reached from the comment dialog after non-empty text was
		// entered.
		if (currentUser != null) {
			// 判断网络
			boolean isNetworkConnected = GameAuxiliaryUtils
					.isNetworkAvailable(activity);
			if (!isNetworkConnected) {
				GameAuxiliaryUtils.showNetworkError(activity);
			} else {
				String sid = currentUser.getSid();
				if (!TextUtils.isEmpty(sid)) {
					GameAuxiliaryUtils.log(TAG + "：requestComment");
					// 执行操作
					NetHttpHandler httpHandler = new NetHttpHandler(activity);
					// The post is copied from currentData into a final local when the request is
					// built, so a click on another row before the reply arrives cannot redirect
					// the result.
					final GamePosts.Data data = currentData;
					// 设置参数
					httpHandler.addParam("sid", sid);
					httpHandler.addParam("tid", data.getPostId());
					httpHandler.addParam("gid", GameConfigs.GAME_ID);
					// The comment text goes in its own parameter beside the three common ones.
					httpHandler.addParam("comment", content);
					httpHandler.setCacheType(CacheType.NOCACHE);
					// 设置监听器
					httpHandler.setListener(new HttpHandlerListener() {
						@Override
						public void onResponse(int statusCode, String error,
								byte[] result) {
							GameAuxiliaryUtils.log(TAG + "：" + (result != null ? new String(result) : null));
							// 判断返回值
							switch (statusCode) {
							case 200:
								if (null != result && result.length != 0) {
									// Code 1017 makes handleResult add one to this post's comment
									// count.
									handleResult(result, 1017, data);
								}
								break;
							case 503:
								GameAuxiliaryUtils.showToast(
										activity, "操作失败，请重试");
								break;
							default:
								GameAuxiliaryUtils.showToast(
										activity, "操作失败，请重试");
								break;
							}
						}
					});
					// 执行发送请求
					httpHandler.setRequest(
							"https://www.posts-server.example:8091/post/comment",
							HttpRequestType.POST);
					httpHandler.start();
				} else {
					GameAuxiliaryUtils.log(TAG + "：sid is null");
				}
			}
		} else {
			// 请求登录
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "",
					1025, null);
		}
	}

	/**
	 * function : 转发
	 */
	private void requestForward(String content) {
		// 获取用户信息，如果用户不为空
		currentUser = GameUserManager.getUser(activity);
		if (currentUser != null) {
			// 判断网络
			boolean isNetworkConnected = GameAuxiliaryUtils
					.isNetworkAvailable(activity);
			if (!isNetworkConnected) {
				GameAuxiliaryUtils.showNetworkError(activity);
			} else {
				String sid = currentUser.getSid();
				if (!TextUtils.isEmpty(sid)) {
					GameAuxiliaryUtils.log(TAG + "：requestForworad");
					// 执行操作
					NetHttpHandler httpHandler = new NetHttpHandler(activity);
					// As in requestComment, the target post is fixed here, at send time.
					final GamePosts.Data data = currentData;
					// 设置参数
					httpHandler.addParam("sid", sid);
					httpHandler.addParam("tid", data.getPostId());
					httpHandler.addParam("gid", GameConfigs.GAME_ID);
					// The forward text, or its default 转发帖子, is sent as the status parameter.
					httpHandler.addParam("status", content);
					httpHandler.setCacheType(CacheType.NOCACHE);
					// 设置监听器
					httpHandler.setListener(new HttpHandlerListener() {
						@Override
						public void onResponse(int statusCode, String error,
								byte[] result) {
							GameAuxiliaryUtils.log(TAG + "：" + (result != null ? new String(result) : null));
							// 判断返回值
							switch (statusCode) {
							case 200:
								if (null != result && result.length != 0) {
									// Code 1018 only produces the forward message; no count on the
									// list changes.
									handleResult(result, 1018, data);
								}
								break;
							case 503:
								GameAuxiliaryUtils.showToast(
										activity, "操作失败，请重试");
								break;
							default:
								GameAuxiliaryUtils.showToast(
										activity, "操作失败，请重试");
								break;
							}
						}
					});
					// 执行发送请求
					httpHandler.setRequest(
							"https://www.posts-server.example:8091/post/repost",
							HttpRequestType.POST);
					httpHandler.start();
				} else {
					GameAuxiliaryUtils.log(TAG + "：sid is null");
				}
			}
		} else {
			// 请求登录
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "",
					1025, null);
		}
	}

	/**
	 * function : 显示弹出view
	 */
	private void showPopup(View view) {
		// The dialog closes on an outside touch or on any tap of its content; its window is
		// centred with a blur flag and a light dim of 0.1.
		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.create();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		WindowManager.LayoutParams windowManagerParams = window.getAttributes();
		dialog.onWindowAttributesChanged(windowManagerParams);
		// Zero offsets with CENTER gravity keep the image in the middle of the screen.
		windowManagerParams.x = 0;
		windowManagerParams.y = 0;
		windowManagerParams.dimAmount = 0.1f;
		dialog.show();
		// The content view is set after show, replacing the dialog's default content with the
		// inflated image layout.
		dialog.getWindow().setContentView(view);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * function : 加载头像
	 */
	private void loadHeadImage(ImageView imageView, final String address) {
		// 设置默认头像
		imageView.setImageResource(GameMResource.getIdentifier(activity,
				"drawable", "game_default_head"));
		// The default avatar is set first so a recycled row never shows the previous post's avatar
		// while loading; an empty address keeps the default.
		if (!TextUtils.isEmpty(address)) {
			// A cache hit is shown at once; a miss starts an asynchronous GameImageLoader bound to
			// this view with 1012.
			headBitmap = imageCache.getBitmap(address);
			if (null == headBitmap) {
				new GameImageLoader(imageView, activity,
						1012)
						.execute(address);
			} else {
				imageView.setImageBitmap(headBitmap);
			}
		}
	}

	/**
	 * function : 加载图片
	 */
	private void loadImage(ImageView imageView, final String address) {
		// 设置默认图片
		imageView.setImageResource(GameMResource.getIdentifier(activity,
				"drawable", "game_led_default"));
		// The placeholder is set first for the same reason as in loadHeadImage; an empty address
		// keeps it.
		if (!TextUtils.isEmpty(address)) {
			imageBitmap = imageCache.getBitmap(address);
			// A miss starts a GameImageLoader with 1010, the value that separates it from the
			// avatar loader; a hit is shown at once.
			if (null == imageBitmap) {
				new GameImageLoader(imageView, activity,
						1010)
						.execute(address);
			} else {
				imageView.setImageBitmap(imageBitmap);
			}
		}
	}
}
