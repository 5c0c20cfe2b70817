/*
 * Composes a text post with an optional picked image, sends it to a server and reports the
 * outcome. Clicks lead to picking an image, sending or cancelling. A picked image comes back
 * through onActivityResult and sets hasImage, and that flag makes sendContent choose between a
 * multipart upload and a plain form POST. Both paths end in handleResponse: the upload reaches it
 * through SendHandler and the form request through SendListener. handleResponse parses the JSON
 * status and then notifies openShowListener, asks for login or shows a failure toast. After a
 * successful login the handler calls sendContent again, which resends the current text and image
 * flag.
 */
package com.game.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.game.base.GameMResource;
import com.game.bean.GamePostResult;
import com.game.bean.GameUser;
import com.game.frame.GameMainFragment;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameHttpMultipartRequest;
import com.game.utils.GamePhotoUtils;
import com.game.utils.GameUserManager;

import java.util.ArrayList;
import java.util.List;

public class GamePostSendView extends LinearLayout implements View.OnClickListener,
		onActivityResultListener {
	Activity activity;
	onOpenShowlListener openShowListener;
	ProgressDialog progressDialog;
	private static final int PICK_IMAGE_REQUEST = 3;
	private static final String TAG = "ShowView";
	/**
	 * The path and the URI point at the same file: the picker writes the chosen image through the
	 * URI and the upload reads it back through the path, so the two must change together.
	 */
	private static final String IMG_TEMP_PATH = "/sdcard/game_sdk/img_temp.png";
	private static final String IMG_TEMP_URI = "file:///sdcard/game_sdk/img_temp.png";

	private EditText contentEdit;
	private LinearLayout chooseImageLayout;

	/**
	 * Set only in onActivityResult after a successful pick and never reset here, so once an image
	 * has been chosen every later send is a multipart upload.
	 */
	private boolean hasImage = false;
	private Uri imageUri;
	private GameUser user;
	private View rootView;

	public GamePostSendView(Activity context) {
		super(context);
		initView(context);
	}

	public GamePostSendView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@SuppressWarnings("deprecation")
	private void initView(Activity context) {
		activity = context;
		// Registering with GameMainFragment.instance is what routes the picker result to
		// onActivityResult, so that instance must exist before this view is built.
		GameMainFragment.instance.addActivityResultListener(this);

		rootView = LayoutInflater.from(activity).inflate(
				GameMResource.getIdentifier(activity, "layout", "game_layout_post_send"),
				null);
		this.addView(rootView, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		GameMainFragment.instance.addActivityResultListener(this);
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("发帖中，请稍后");
		imageUri = Uri.parse(IMG_TEMP_URI);

		contentEdit = (EditText) findViewById(GameMResource.getIdentifier(activity, "id",
				"game_show_send_et_content"));
		findViewById(
				GameMResource.getIdentifier(activity, "id", "game_show_send_btn_cancel_send"))
				.setOnClickListener(this);
		findViewById(
				GameMResource.getIdentifier(activity, "id", "game_show_send_btn_ok_send"))
				.setOnClickListener(this);
		chooseImageLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity,
				"id", "game_show_send_ll_choose_image2"));
		chooseImageLayout.setOnClickListener(this);
	}

	/**
	 * Field initializers run right after the super constructor, before the constructor body, so
	 * the handler exists before initView and any click; the no-argument Handler constructor binds
	 * it to the looper of the thread that creates the view.
	 */
	private Handler handler = new SendHandler(this);

	final void showSendFailed() {
		hideProgress();
		GameAuxiliaryUtils.showToast(activity, "发帖失败，请重试");
	}

	@SuppressWarnings("static-access")
	void handleResponse(String response) {
		Gson gson = new Gson();
		GamePostResult result = gson.fromJson(response, GamePostResult.class);
		GameAuxiliaryUtils.log("ShowView：" + response);
		hideProgress();
		if (result.getStatus().equals("SUCCESS")) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							GameAuxiliaryUtils.showToast(activity, "发帖成功");
							if (openShowListener != null) {
								openShowListener.onOpenShow();
							}
						}
					});
				}
			});
		} else if (result.getStatus().equals("INVALID")) {
			GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025,
					null);
		} else {
			showSendFailed();
		}
	}

	/**
	 * Runs the hide on the UI thread, so callers on any thread can use it, including the network
	 * callbacks.
	 */
	final void hideProgress() {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				progressDialog.hide();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == GameMResource.getIdentifier(activity, "id",
				"game_show_send_ll_choose_image2")) {
			// The picker result returns through onActivityResult with request code
			// PICK_IMAGE_REQUEST; only that code marks the image as chosen.
			GamePhotoUtils.pickImage(GameMainFragment.instance.getActivity(), imageUri, 480,
					480, PICK_IMAGE_REQUEST);
		} else if (v.getId() == GameMResource.getIdentifier(activity, "id",
				"game_show_send_btn_ok_send")) {
			sendContent();
		}else if (v.getId() == GameMResource.getIdentifier(activity, "id",
				"game_show_send_btn_cancel_send")) {
			// Cancel fires the same onOpenShow callback as a successful post, so the listener
			// leaves the compose view in both cases.
			if (openShowListener!=null) {
				openShowListener.onOpenShow();
			}
		}
	}

	/**
	 * With an image, text that trims to empty is replaced by a fixed default title. Without an
	 * image, empty text only shows a prompt toast. For example, "   " trims to "", so it is sent
	 * with the default title if an image exists and sends nothing otherwise.
	 */
	final void sendContent() {
		String content = contentEdit.getText().toString().trim();
		if (hasImage) {
			if (TextUtils.isEmpty(content)) {
				sendPost("截图炫贴", true);
			} else {
				sendPost(content, true);
			}
		} else {
			if (TextUtils.isEmpty(content)) {
				GameAuxiliaryUtils.showToast(activity, "请输入帖子内容");
			} else {
				sendPost(content, false);
			}
		}

	}

	private void sendPost(String content, boolean hasimage) {
		// The user is read again on each send; if there is none, nothing is sent and no progress
		// dialog appears.
		user = GameUserManager.getUser(activity);
		if (user != null) {
			progressDialog.show();
			String sid = user.getSid();
			if (hasimage) {
				// Title and content carry the same text; the image is sent from IMG_TEMP_PATH, and
				// the answer arrives on handler as UPLOAD_OK or UPLOAD_FAIL.
				List<String[]> params = new ArrayList<String[]>();
				params.add(new String[] { "sid", sid });
				params.add(new String[] { "type", "mixed" });
				params.add(new String[] { "title", content });
				params.add(new String[] { "gid", GameConfigs.GAME_ID });
				params.add(new String[] { "content", content });
				List<String[]> files = new ArrayList<String[]>();
				files.add(new String[] { "image", IMG_TEMP_PATH });
				GameHttpMultipartRequest.post("https://sns.example:8091/post/send",
						params, IMG_TEMP_PATH, handler);
			} else {
				// The text-only request uses type "text", skips the cache and reports to
				// SendListener.
				NetHttpHandler http = new NetHttpHandler(activity);
				http.addParam("sid", sid);
				http.addParam("type", "text");
				http.addParam("title", content);
				http.addParam("gid", GameConfigs.GAME_ID);
				http.addParam("content", content);
				http.setCacheType(HttpHandler.CacheType.NOCACHE);
				http.setListener(new SendListener(this));
				http.setRequest("https://sns.example:8091/post/send",
						HttpHandler.HttpRequestType.POST);
				http.start();
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only RESULT_OK together with PICK_IMAGE_REQUEST marks the image as present and shows it
		// as the chooser's background; any other result leaves hasImage as it was.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case PICK_IMAGE_REQUEST:
				if (imageUri != null) {
					hasImage = true;
					chooseImageLayout.setBackgroundDrawable(new BitmapDrawable(
							GamePhotoUtils.decodeBitmap(activity,
									imageUri)));
				}
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	public void setOnOpenShowlListener(onOpenShowlListener onOpen) {
		this.openShowListener = onOpen;
	}

	/**
	 * Static nested class holding an explicit owner reference; it routes login results back into
	 * sendContent or the failure toast, and routes upload results into handleResponse.
	 */
	private static class SendHandler extends Handler {
		final GamePostSendView owner;

		SendHandler(GamePostSendView view) {
			owner = view;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpHandler.LOGIN_SUCCESS:
				owner.sendContent();
				break;
			case HttpHandler.LOGIN_FAIL:
				owner.showSendFailed();
				break;
			case GameHttpMultipartRequest.UPLOAD_OK:
				owner.handleResponse((String) msg.obj);
				break;
			case GameHttpMultipartRequest.UPLOAD_FAIL:
				owner.hideProgress();
				GameAuxiliaryUtils.showToast(owner.activity, "发帖失败，请重试");
				break;
			}
		}
	}

	private static class SendListener implements HttpHandler.HttpHandlerListener {
		final GamePostSendView owner;

		SendListener(GamePostSendView view) {
			owner = view;
		}

		public void onResponse(int code, String status,
				byte[] data) {
			// Only code 200 with a non-empty body reaches handleResponse; every other code, 503
			// included, and an empty 200 body show the failure toast.
			switch (code) {
			default:
				owner.showSendFailed();
				break;
			case 503:
				owner.showSendFailed();
				break;
			case 200:
				if (data != null && data.length != 0)
					owner.handleResponse(new String(data));
				else
					owner.showSendFailed();
				break;
			}
		}
	}
}
