/*
 * Shows either a nickname summary panel or a login/register form, and sends the form's input, or
 * an empty guest request, through GameAuxiliaryUtils.requestLogin. Each request carries a code
 * (1025 for the guest button, 1026 for register, 1027 for login) along with this view's Handler.
 * On LOGIN_SUCCESS, LoginHandler reads that code back from msg.obj to pick the toast, and for the
 * guest case it also fills in the nickname and swaps panels. One ProgressDialog is shown before
 * each request and dismissed by every reply type the handler recognises.
 */
package com.game.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.bean.GameUser;
import com.game.net.HttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameUserManager;

/**
 * Both constructors take an Activity rather than a plain Context, because the resource lookups,
 * dialogs and runOnUiThread calls all use it.
 */
@SuppressLint({"HandlerLeak","ViewConstructor"}) public class GameUpdateNicknameView extends LinearLayout implements
		View.OnClickListener {
	private final static String TAG = "UpdateNicknameView";
	private View inflatedView;
	Activity activity;
	TextView nicknameText;
	private EditText nicknameInput;
	private EditText passwordInput;
	private Button startLoginButton;
	private Button registerButton;
	private Button loginButton;
	private TextView visitorButton;
	// Looked up with the same id as visitorButton, so both fields refer to one view, and it gets
	// the same click listener twice.
	private TextView visitorLinkText;

	// A single dialog is reused for every request, and the isShowing checks in showProgress and
	// dismissProgress make repeated calls do nothing extra.
	ProgressDialog progressDialog;

	private GameUser user;
	private ScrollView scrollLayout;
	private RelativeLayout visitorLayout;
	// Passed unchanged into every requestLogin call and may be null.
	private onRefreshViewListener refreshListener;
	
	public GameUpdateNicknameView(Activity activity) {
		super(activity);
		initView(activity);
	}

	public GameUpdateNicknameView(Activity activity, AttributeSet attr) {
		super(activity, attr);
		initView(activity);

	}

	// Inflates the layout, binds widgets by name through GameMResource, then picks the starting
	// panel from the stored user and login state.
	private void initView(Activity activity) {
		this.activity = activity;
		// The layout is inflated with a null root, so its root layout params are dropped; addView
		// supplies MATCH_PARENT in both directions instead.
		inflatedView = LayoutInflater.from(this.activity).inflate(
				GameMResource.getResourceId(this.activity, "layout",
						"game_layout_me_login_nickname"), null);
		this.addView(inflatedView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		scrollLayout = (ScrollView) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_nickname_layout_scroll"));
		progressDialog = new ProgressDialog(this.activity);
		// The message reads roughly "updating, please wait".
		progressDialog.setMessage("修改中，请稍后");
		nicknameText = (TextView) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_nickname_tv_nickname"));
		nicknameInput = (EditText) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_nickname_et_nickname"));
		passwordInput = (EditText) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_nickname_et_password"));
		registerButton = (Button) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_nickname_btn_resgiter"));
		registerButton.setOnClickListener(this);
		loginButton = (Button) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_nickname_btn_login"));
		loginButton.setOnClickListener(this);
		visitorButton = (TextView) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_nickname_btn_visitor"));
		visitorButton.setOnClickListener(this);
		startLoginButton = (Button) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_nickname_btn_start_login"));
		startLoginButton.setOnClickListener(this);

		visitorLayout = (RelativeLayout) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_nickname_layout_visitor"));
		setupVisitorLink();
		boolean isLogin =GameUserManager.isLogin(this.activity);
		user = GameUserManager.getUser(this.activity);
		// With a logged-in user the summary panel is shown. A stored user who is not logged in
		// only triggers refreshListener and leaves panel visibility as inflated. No user shows the
		// form.
		if (user != null) {
			if(isLogin){
				nicknameText.setText(user.getNickname());
				setPanelVisible(false);
			}else{
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
				
			}
		} else {
			setPanelVisible(true);
		}

	}

	// Renders the guest label as an HTML anchor, then rebuilds the text so that each URLSpan is
	// replaced by a GameTextURLSpan plus a colour span over the same range, dropping the anchor's
	// href.
	private void setupVisitorLink() {
		visitorLinkText = (TextView) findViewById(GameMResource.getResourceId(this.activity,
				"id", "game_nickname_btn_visitor"));
		visitorLinkText.setOnClickListener(this);
		visitorLinkText.setText(Html
				.fromHtml("<a href=\"lianjie\" style=\"color:black;\">"
						+ "游客登录访问" + "</a>"));
		// Without a movement method, clickable spans in a TextView do not receive taps.
		visitorLinkText.setMovementMethod(LinkMovementMethod.getInstance());// 关键属性
		CharSequence text = visitorLinkText.getText();
		// Html.fromHtml output is normally Spannable; if it is not, the plain anchor text is left
		// as set.
		if (text instanceof Spannable) {
			int end = text.length();// 取其长度（这里表示这段文字全部加上超链接）
			// Span positions are read from this original text because the builder below loses all
			// its spans at clearSpans.
			Spannable sp = (Spannable) visitorLinkText.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);// 这里是取出其中的超链接属性
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();// 清除原有的超链接
			for (URLSpan url : urls) {
				GameTextURLSpan myURLSpan = new GameTextURLSpan(this.activity);
				style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				style.setSpan(new ForegroundColorSpan((-3381760)),
						sp.getSpanStart(url), sp.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 设置颜色，即自定义的超链接属性
			}
			visitorLinkText.setText(style);
		}
	}

	private void showProgress() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	// Resource ids are resolved by name at runtime, so they are compared in an if-chain rather
	// than a switch on constants.
	@Override
	public void onClick(View view) {
		if (view.getId() == GameMResource.getResourceId(this.activity, "id",
				"game_nickname_btn_start_login")) {
			setPanelVisible(true);
		} else if (view.getId() == GameMResource.getResourceId(this.activity, "id",
				"game_nickname_btn_resgiter")) {
			doRegister();
		} else if (view.getId() == GameMResource.getResourceId(this.activity, "id",
				"game_nickname_btn_login")) {
			doLogin();
		} else if (view.getId() == GameMResource.getResourceId(this.activity, "id",
				"game_nickname_btn_visitor")) {
			if (!GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				GameAuxiliaryUtils.showNetworkError(activity);
			} else {
				showProgress();
				// The guest request sends an empty name and password with code 1025, which
				// LoginHandler treats as the guest success path.
				GameAuxiliaryUtils.requestLogin(activity, handler, "", "",1025, refreshListener);
			}
		}
	}

	// Checks the network first, then trims both fields, so whitespace-only input counts as empty.
	// Focus moves to the first empty field and the method returns without showing the dialog.
	private void doLogin() {
		if (!GameAuxiliaryUtils.isNetworkAvailable(activity)) {
			GameAuxiliaryUtils.showNetworkError(activity);
		} else {
			String nickname = nicknameInput.getText().toString().trim();
			String password = passwordInput.getText().toString().trim();
			if (TextUtils.isEmpty(nickname)) {
				nicknameInput.requestFocus();
				GameAuxiliaryUtils.showToast(activity, "名号不能为空");
				return;
			}

			if (TextUtils.isEmpty(password)) {
				passwordInput.requestFocus();
				GameAuxiliaryUtils.showToast(activity, "密码不能为空");
				return;
			}

			showProgress();
			GameAuxiliaryUtils.requestLogin(activity, handler, nickname, password,
					1027, refreshListener);
		}
	}

	// Same validation as doLogin; only the request code differs (1026), which selects the register
	// toast on success.
	private void doRegister() {
		if (!GameAuxiliaryUtils.isNetworkAvailable(activity)) {
			GameAuxiliaryUtils.showNetworkError(activity);
		} else {
			String nickname = nicknameInput.getText().toString().trim();
			String password = passwordInput.getText().toString().trim();
			if (TextUtils.isEmpty(nickname)) {
				nicknameInput.requestFocus();
				GameAuxiliaryUtils.showToast(activity, "名号不能为空");
				return;
			}

			if (TextUtils.isEmpty(password)) {
				passwordInput.requestFocus();
				GameAuxiliaryUtils.showToast(activity, "密码不能为空");
				return;
			}
			showProgress();
			GameAuxiliaryUtils.requestLogin(activity, handler, nickname, password,
					1026, refreshListener);
		}
	}


	// Posts to the UI thread so it can be called from a thread other than the UI thread.
	final void dismissProgress() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	// true shows the form and hides the guest panel, and false does the reverse, so exactly one of
	// the two is visible.
	private void setPanelVisible(boolean isVisible) {
		if (isVisible) {
			scrollLayout.setVisibility(View.VISIBLE);
			visitorLayout.setVisibility(View.GONE);

		} else {
			scrollLayout.setVisibility(View.GONE);
			visitorLayout.setVisibility(View.VISIBLE);

		}
	}
	
	// The no-argument Handler binds to the Looper of the thread that constructs this view.
	private Handler handler = new LoginHandler(this);

	
	public void setOnRefreshViewListener(onRefreshViewListener refreshListener) {
		this.refreshListener = refreshListener;
	}
	
	public onRefreshViewListener getOnRefreshViewListener() {
		return refreshListener;
	}

	// Static nested class with an explicit owner reference instead of an implicit outer-class
	// reference.
	private static class LoginHandler extends Handler {
		final GameUpdateNicknameView owner;

		LoginHandler(GameUpdateNicknameView nicknameView) {
			this.owner = nicknameView;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpHandler.LOGIN_SUCCESS:
				// msg.obj is expected to be the Integer request code passed to requestLogin. An
				// unknown code shows no toast but still dismisses the dialog.
				switch ((Integer) msg.obj) {
				case 1026:
					GameAuxiliaryUtils.showToast(this.owner.activity, "注册成功");
					break;
				case 1027:
					GameAuxiliaryUtils.showToast(this.owner.activity, "登录成功");
					break;
				case 1025:
					// Reads the user freshly from GameUserManager, since the guest login has just
					// stored it.
					this.owner.nicknameText.setText(GameUserManager.getUser(this.owner.activity).getNickname());
					this.owner.setPanelVisible(false);
					GameAuxiliaryUtils.showToast(this.owner.activity, "游客登录成功");
					break;
				}
				this.owner.dismissProgress();
				return;
			case HttpHandler.LOGIN_FAIL:
				this.owner.dismissProgress();
				GameAuxiliaryUtils.showToast(this.owner.activity, "操作失败请重试");
				return;
			case GameAuxiliaryUtils.WRONG_PASSWORD:
				this.owner.dismissProgress();
				GameAuxiliaryUtils.showToast(this.owner.activity, "密码错误");
				return;
			case GameAuxiliaryUtils.NAME_TAKEN:
				this.owner.dismissProgress();
				GameAuxiliaryUtils.showToast(this.owner.activity, "用户名已存在");
				return;
			// Any other message type is ignored, and the progress dialog stays up.
			default:
				return;
			}
		}
	}
}
