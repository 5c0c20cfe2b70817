/*
 * Builds and drives the profile screen for the signed-in player: counts for photos, favourites,
 * comments and likes, a message badge, the avatar, and a one-row grid of games. On creation it
 * inflates its layout by resource name and calls refreshUser. That starts a chain of POST
 * requests: the user info response fills the profile and then asks for the message count, and any
 * message-count response then asks for the game list. A shared Handler receives login results,
 * which restart the chain, and avatar upload results. The avatar path runs from an icon tap,
 * through the image picker and the activity result, to a multipart upload.
 */
package com.game.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.game.adapter.GameAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameMsgCount;
import com.game.bean.GamePostResult;
import com.game.bean.GameUser;
import com.game.bean.Games;
import com.game.frame.GameMainFragment;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameHttpMultipartRequest;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GamePhotoUtils;
import com.game.utils.GameUserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the profile views and owns the request chain. Its fields hold looked-up views and the
 * current GameUser, and they are read from network callbacks, so any change to a view is posted
 * through runOnUiThread.
 */
@SuppressLint({"HandlerLeak", "ViewConstructor"})
public class GameMimeView extends LinearLayout implements View.OnClickListener,
        onActivityResultListener {

    // Callbacks that let the host open the detail screens. Each is checked for null in onClick, so
    // a tap on a tile with no listener set does nothing.
    private onOpenMsgListener msgListener;
    private onOpenLikeListener likeListener;
    private onOpenFavListener favListener;
    private onOpenCommentListener commentListener;
    private onOpenPhotoListener photoListener;
    // Called after the profile data has been shown, so the host can refresh its own header from
    // the user just saved.
    onRefreshHeadListener refreshHeadListener;
    private final static String TAG = "MimeInfoView";
    public void setOnOpenMsgListener(onOpenMsgListener listener) {
        msgListener = listener;
    }

    public void setOnOpenLikeListener(onOpenLikeListener listener) {
        likeListener = listener;
    }

    public void setOnOpenFavListener(onOpenFavListener listener) {
        favListener = listener;
    }

    public void setOnOpenCommentListener(onOpenCommentListener listener) {
        commentListener = listener;
    }

    public void setOnOpenPhotoListener(onOpenPhotoListener listener) {
        photoListener = listener;
    }

    public void setOnRefreshHeadListener(onRefreshHeadListener listener) {
        refreshHeadListener = listener;
    }

    Activity activity;

    ScrollView scrollView;
    private LinearLayout photoLayout;
    private LinearLayout favLayout;
    private LinearLayout commentLayout;
    private LinearLayout likeLayout;
    TextView msgCountView;
    TextView photoCountView;
    TextView favCountView;
    TextView commentCountView;
    TextView likeCountView;
    TextView nameView;
    LinearLayout errorLayout;
    LinearLayout progressLayout;
    LinearLayout gameLayout;
    LinearLayout loadGameLayout;
    GameUser user;
    GridView gameGrid;
    private GameAdapter adapter;
    private GameImageBitmapCache imageCache;
    private Bitmap headBitmap;
    ImageView iconView;
    // The file path and the URI below name the same file. The picker writes the cropped image
    // through the URI, and uploadAvatar sends it from this path.
    private final static String TEMP_HEAD_PATH = "/sdcard/game_sdk/head_temp.png";
    private final static String TEMP_HEAD_URI = "file:///sdcard/game_sdk/head_temp.png";
    Uri tempUri;
    private View rootView;
    // Stays visible from the start of an avatar upload until the Handler gets UPLOAD_OK or
    // UPLOAD_FAIL and calls dismissUploadDialog.
    ProgressDialog progressDialog;

    public GameMimeView(Activity activity) {
        super(activity);
        init(activity);
    }

    public GameMimeView(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        init(activity);
    }

    // Every view is looked up by resource name through GameMResource rather than a compile-time
    // id, so the layout must define every name used here or the cast or listener call fails.
    // refreshUser runs last because it can start requests whose callbacks touch these views.
    private void init(Activity activity) {
        this.activity = activity;
        rootView = LayoutInflater.from(this.activity).inflate(
                GameMResource.getResourceId(this.activity, "layout", "game_layout_me"),
                null);
        this.addView(rootView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        imageCache = GameImageBitmapCache.getInstance();
        // Registers with the fragment so that picker results, which are sent to the fragment's
        // activity, reach onActivityResult here.
        GameMainFragment.instance.addActivityResultListener(this);
        tempUri = Uri.parse(TEMP_HEAD_URI);
        progressDialog = new ProgressDialog(this.activity);
        progressDialog.setMessage("上传中，请稍后");
        gameLayout = (LinearLayout) findViewById(GameMResource.getResourceId(this.activity,
                "id", "game_me_layout_game"));
        gameGrid = (GridView) findViewById(GameMResource.getResourceId(this.activity, "id", "game_me_gv_game"));
        iconView = (ImageView) findViewById(GameMResource.getResourceId(this.activity,
                "id", "game_me_icon_game"));
        iconView.setOnClickListener(this);
        progressLayout = (LinearLayout) findViewById(GameMResource.getResourceId(
                this.activity, "id", "game_me_layout_progress"));
        loadGameLayout = (LinearLayout) findViewById(GameMResource.getResourceId(
                this.activity, "id", "game_me_layout_load_game"));
        scrollView = (ScrollView) findViewById(GameMResource.getResourceId(this.activity,
                "id", "game_me_layout_scroll"));
        photoLayout = (LinearLayout) findViewById(GameMResource.getResourceId(
                this.activity, "id", "game_me_layout_photo"));
        favLayout = (LinearLayout) findViewById(GameMResource.getResourceId(this.activity,
                "id", "game_me_layout_fav"));
        commentLayout = (LinearLayout) findViewById(GameMResource.getResourceId(
                this.activity, "id", "game_me_layout_comment"));
        likeLayout = (LinearLayout) findViewById(GameMResource.getResourceId(this.activity,
                "id", "game_me_layout_like"));
        errorLayout = (LinearLayout) findViewById(GameMResource.getResourceId(
                this.activity, "id", "game_me_layout_error"));
        errorLayout.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        favLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        msgCountView = (TextView) findViewById(GameMResource.getResourceId(this.activity,
                "id", "game_me_tv_num"));

        findViewById(
                GameMResource.getResourceId(this.activity, "id", "game_me_tv_game_update"))
                .setOnClickListener(this);
        findViewById(
                GameMResource.getResourceId(this.activity, "id", "game_me_layout_msg"))
                .setOnClickListener(this);
        photoCountView = (TextView) findViewById(GameMResource.getResourceId(this.activity,
                "id", "game_me_tv_photo_count"));
        favCountView = (TextView) findViewById(GameMResource.getResourceId(this.activity,
                "id", "game_me_tv_fav_count"));
        commentCountView = (TextView) findViewById(GameMResource.getResourceId(
                this.activity, "id", "game_me_tv_comment_count"));
        likeCountView = (TextView) findViewById(GameMResource.getResourceId(this.activity,
                "id", "game_me_tv_like_count"));
        nameView = (TextView) findViewById(GameMResource.getResourceId(this.activity, "id",
                "game_me_tv_name"));
        refreshUser();
    }

    /**
     * 刷新当前用户
     */
    final void refreshUser() {
        // Reads the stored user again on each call, so a login that has just finished is picked up
        // when LOGIN_SUCCESS calls back into here.
        user = GameUserManager.getUser(activity);
        if (user != null) {
            boolean isNetworkConnected = GameAuxiliaryUtils.isNetworkAvailable(activity);
            if (isNetworkConnected) {
                requestUserInfo();
            } else {
                GameAuxiliaryUtils.showNetworkError(activity);
            }
        } else {
            // With no stored user it asks for a login and passes the shared handler. The handler's
            // LOGIN_SUCCESS case then calls refreshUser again, and LOGIN_FAIL shows the error
            // layout.
            GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025, null);
        }
    }

    /**
     * 加载头像
     */
    final void loadHeadImage() {
        // Shows the default head first, so an empty avatar URL or a failed download leaves a
        // placeholder, not a stale image.
        iconView.setImageResource(GameMResource
                .getResourceId(activity, "drawable", "game_default_head"));
        String iconUrl = user.getAvatar();
        if (!TextUtils.isEmpty(iconUrl)) {
            // Checks the shared bitmap cache first. Only on a miss is a GameImageLoader started,
            // and it fills iconView when it finishes.
            headBitmap = imageCache.getBitmap(iconUrl);
            if (headBitmap == null) {
                new GameImageLoader(iconView, activity, 1012)
                        .execute(iconUrl);
            } else {
                iconView.setImageBitmap(headBitmap);
            }
        }
    }

    /**
     * 查询该用户的信息
     */
    private void requestUserInfo() {
        // With an empty sid the method only logs. No error layout is shown and the progress state
        // stays as it was.
        String sid = user.getSid();
        if (!TextUtils.isEmpty(sid)) {
            GameAuxiliaryUtils.log(TAG + "：requestMimeUserInfo");
            NetHttpHandler httpHandler = new NetHttpHandler(activity);
            httpHandler.addParam("gid", GameConfigs.GAME_ID);
            httpHandler.addParam("sid", sid);
            httpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
            httpHandler.setListener(new HttpHandler.HttpHandlerListener() {
                @Override
                public void onResponse(int responseCode, final String message, byte[] data) {
                    // Only a 200 with a non-empty body goes on to parsing. An empty body, 503 and
                    // every other code all end in showError.
                    switch (responseCode) {
                        case 200:
                            if (data == null || data.length == 0) {
                                showError();
                                return;
                            }
                            handleUserInfo(data);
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
            httpHandler.setRequest("https://www.social-host.example:8091/account/userinfo",
                    HttpHandler.HttpRequestType.POST);
            httpHandler.start();
        } else {
            GameAuxiliaryUtils.log(TAG + "：sid is null");
        }
    }

    /**
     * 解析用户信息
     */
    private void handleUserInfo(byte[] data) {
        // Decodes the body as UTF-style text into a GameUser. The status string then picks one of
        // three paths: SUCCESS updates the screen, INVALID asks for a new login, and anything else
        // shows the error layout.
        GameUser userInfo = new Gson().fromJson(new String(data), GameUser.class);
        if (userInfo.getStatus().equals("SUCCESS")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The avatar is copied onto the current user before loadHeadImage runs,
                    // because that method reads the URL from user, not from userInfo.
                    user.setAvatar(userInfo.getAvatar());
                    // Saves the fresh profile, so the getUser calls in requestMsgCount and
                    // requestGames read this data.
                    GameUserManager.saveUser(activity, userInfo);
                    nameView.setText(userInfo.getNickname());
                    //主页头像
                    loadHeadImage();

                    likeCountView.setText(userInfo.getLikeCount());
                    commentCountView.setText(userInfo.getCommentCount());
                    photoCountView.setText(userInfo.getPhotoCount());
                    favCountView.setText(userInfo.getFavCount());

                    refreshHeadListener
                            .onRefresh();
                    // Goes on to the next request only after the profile is on screen. The message
                    // count then leads to the games request.
                    requestMsgCount();
                }
            });
        } else if (userInfo.getStatus().equals("INVALID")) {
            GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025,
                    null);
        } else {
            showError();
        }

    }

    /**
     * 查询游戏
     */
    final void requestGames() {
        // Reloads the user from storage. Unlike refreshUser, this method has no null check, so it
        // expects a stored user.
        user = GameUserManager.getUser(activity);
        String sid = user.getSid();
        if (!TextUtils.isEmpty(sid)) {
            NetHttpHandler httpHandler = new NetHttpHandler(activity);
            httpHandler.addParam("gid", GameConfigs.GAME_ID);
            httpHandler.addParam("sid", sid);
            httpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
            httpHandler.setListener(new HttpHandler.HttpHandlerListener() {
                @Override
                public void onResponse(int responseCode, final String message, byte[] data) {
                    switch (responseCode) {
                        case 200:
                            // A 200 with an empty body shows the empty state without calling
                            // setProgressVisible(false). Every other path hides the progress view.
                            if (data == null || data.length == 0) {
                                showEmptyGames();
                                return;
                            }
                            handleGames(data);
                            setProgressVisible(false);
                            break;
                        case 503:
                            setProgressVisible(false);
                            showEmptyGames();
                            break;
                        default:
                            setProgressVisible(false);
                            showEmptyGames();
                            break;
                    }
                }
            });
            httpHandler.setRequest("https://www.social-host.example:8091/account/games",
                    HttpHandler.HttpRequestType.POST);
            httpHandler.start();
        } else {
            GameAuxiliaryUtils.log(TAG + "：sid is null");
        }
    }

    /**
     * 私信数量
     */
    final void requestMsgCount() {
        user = GameUserManager.getUser(activity);
        String sid = user.getSid();
        if (!TextUtils.isEmpty(sid)) {
            NetHttpHandler httpHandler = new NetHttpHandler(activity);
            httpHandler.addParam("gid", GameConfigs.GAME_ID);
            httpHandler.addParam("sid", sid);
            httpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
            httpHandler.setListener(new HttpHandler.HttpHandlerListener() {
                @Override
                public void onResponse(int responseCode, final String message, byte[] data) {
                    switch (responseCode) {
                        case 200:
                            // Every response code, including errors, ends by hiding the progress
                            // view and requesting games. A failed count therefore never stops the
                            // game list from loading, and on failure the badge keeps its previous
                            // state.
                            if (data != null && data.length != 0)
                                handleMsgCount(data);
                            setProgressVisible(false);

                            requestGames();
                            break;
                        case 503:
                            setProgressVisible(false);
                            requestGames();
                            break;
                        default:
                            setProgressVisible(false);
                            requestGames();
                            break;
                    }
                }
            });
            httpHandler.setRequest("https://www.social-host.example:8091/post/msgCount",
                    HttpHandler.HttpRequestType.POST);
            httpHandler.start();
        } else {
            GameAuxiliaryUtils.log(TAG + "：sid is null");
        }
    }

    private void handleMsgCount(byte[] data) {
        GameMsgCount count = new Gson().fromJson(new String(data),
                GameMsgCount.class);
        if (count.getStatus().equals("SUCCESS")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A count of 0 hides the badge. A count of 3, for example, shows the badge
                    // with the text "3".
                    int countNum = count.getCount();
                    if (countNum == 0) {
                        msgCountView.setVisibility(View.GONE);
                    } else {
                        msgCountView.setVisibility(View.VISIBLE);
                        msgCountView.setText(countNum + "");
                    }
                }
            });
        } else if (count.getStatus().equals("INVALID")) {
            GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025,
                    null);
        } else {
            // Any status other than SUCCESS or INVALID hides the badge instead of showing an
            // error.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    msgCountView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 处理查询到的游戏
     */
    final void handleGames(byte[] data) {
        // Parses the list, then logs the raw body. The status picks the path: SUCCESS renders the
        // grid, INVALID asks for a login, and anything else shows a toast and the empty state.
        final Games games = new Gson().fromJson(new String(data), Games.class);
        GameAuxiliaryUtils.log(TAG + "：" + new String(data));
        if (games.getStatus().equals("SUCCESS")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Converts 60 dp to pixels and uses that value for both the item height and
                    // the column width. At a density of 2 that is 120 px.
                    int columnWidth = GameAuxiliaryUtils.dip2px(activity, 60);
                    showGames(columnWidth, columnWidth, games);
                }
            });
        } else if (games.getStatus().equals("INVALID")) {
            GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025,
                    null);
        } else {
            GameAuxiliaryUtils.showToast(activity, "数据获取失败");
            showEmptyGames();
        }
    }

    /**
     * 显示游戏列表，每个游戏占一列
     */
    final void showGames(int itemHeight, int columnWidth, Games games) {
        // A null or empty list takes the same empty-state path as a failed request.
        ArrayList<Games.Game> gameList = games.getGames();
        if (gameList != null && gameList.size() != 0) {
            LayoutParams params = (LayoutParams) gameGrid
                    .getLayoutParams();
            params.height = LayoutParams.MATCH_PARENT;
            // Sizes the grid to hold exactly one row. For example, 5 games at 120 px per column
            // give a width of 600 px and 5 columns, and NO_STRETCH keeps each column at 120 px.
            params.width = gameList.size() * columnWidth;
            gameGrid.setLayoutParams(params);
            gameGrid.setNumColumns(gameList.size());
            gameGrid.setColumnWidth(columnWidth);
            gameGrid
                    .setStretchMode(GridView.NO_STRETCH);
            adapter = new GameAdapter(activity, gameList);
            gameGrid.setAdapter(adapter);
            // Scrolls the page back to the top once the new grid is in place. The games section is
            // then shown and the loading indicator from a manual refresh is hidden.
            scrollView.smoothScrollTo(0, 0);
            gameLayout.setVisibility(View.VISIBLE);
            setGamesLoading(false);
        } else {
            showEmptyGames();
        }
    }

    // Created when the view is built, so messages are handled on that thread's looper. It receives
    // login results from requestLogin and upload results from GameHttpMultipartRequest.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GameHttpMultipartRequest.UPLOAD_OK:
                    String result = (String) msg.obj;
                    handleUploadResult(result);
                    break;
                case GameHttpMultipartRequest.UPLOAD_FAIL:
                    dismissUploadDialog();
                    GameAuxiliaryUtils.showToast(activity, "上传头像失败，请重试");
                    break;

                // A successful login restarts the whole chain from refreshUser, which reads the
                // newly stored user.
                case HttpHandler.LOGIN_SUCCESS:
                    refreshUser();
                    break;

                case HttpHandler.LOGIN_FAIL:
                    showError();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 网络错误
     */
    final void showError() {
        // Hides the progress view, shows a toast and swaps the scroll content for the error
        // layout. A tap on that layout, handled in onClick, shows progress and retries
        // requestUserInfo.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setProgressVisible(false);
                GameAuxiliaryUtils.showToast(activity, "网络链接超时");
                errorLayout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 设置菊花的可见或隐藏
     */
    private void setProgressVisible(final boolean visible) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The scroll content and the progress view are never shown together. The error
                // layout is always hidden here, so starting a retry clears it.
                scrollView.setVisibility(visible ? View.GONE : View.VISIBLE);
                progressLayout.setVisibility(visible ? View.VISIBLE
                        : View.GONE);
                errorLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 游戏列表加载中...
     */
    private void setGamesLoading(final boolean loading) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Swaps the grid for the loading layout while a manual game refresh is running.
                // showGames calls this with false once the data is shown.
                loadGameLayout.setVisibility(loading ? View.VISIBLE
                        : View.GONE);
                gameGrid.setVisibility(loading ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * 游戏列表无数据
     */
    private void showEmptyGames() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the whole games section. The avatar icon is made visible here as well.
                gameLayout.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
            }
        });
    }

    // Request code passed to the picker and matched again in onActivityResult.
    private static final int REQUEST_AVATAR = 3;

    final void dismissUploadDialog() {
        activity.runOnUiThread(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    // Parses the upload response. The dialog is dismissed before the status is checked, so it
    // closes on success and on failure.
    private void handleUploadResult(String result) {
        GamePostResult postResult = new Gson().fromJson(result,
                GamePostResult.class);
        GameAuxiliaryUtils.log(TAG + "：" + result);
        dismissUploadDialog();
        if (postResult.getStatus().equals("SUCCESS")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameAuxiliaryUtils.showToast(activity, "头像上传成功");
                    // A successful upload fetches the profile again, so the new avatar URL is
                    // saved and loadHeadImage shows the new image.
                    requestUserInfo();
                }
            });
        } else {
            GameAuxiliaryUtils.showToast(activity, "上传头像失败，请重试");
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each click instead of being compile-time constants, so they
        // are compared in an if chain and not a switch.
        if (v.getId() == GameMResource.getResourceId(activity, "id",
                "game_me_layout_error")) {
            setProgressVisible(true);
            requestUserInfo();
        } else if (v.getId() == GameMResource.getResourceId(activity, "id",
                "game_me_layout_photo")) {
            if (photoListener != null)
                photoListener.onOpenPhoto("");
        } else if (v.getId() == GameMResource.getResourceId(activity, "id",
                "game_me_layout_fav")) {
            if (favListener != null)
                favListener.onOpenFav("");
        } else if (v.getId() == GameMResource.getResourceId(activity, "id",
                "game_me_layout_comment")) {
            if (commentListener != null)
                commentListener.onOpenComment("");
        } else if (v.getId() == GameMResource.getResourceId(activity, "id",
                "game_me_layout_like")) {
            if (likeListener != null)
                likeListener.onOpenLike("");
        } else if (v.getId() == GameMResource.getResourceId(activity, "id",
                "game_me_tv_game_update")) {
            // Shows the grid's loading state before the request. showGames hides it when data
            // arrives.
            setGamesLoading(true);
            requestGames();
        } else if (v.getId() == GameMResource.getResourceId(activity, "id",
                "game_me_layout_msg")) {
            if (msgListener != null)
                msgListener.onOpenMsg();
        } else if (v.getId() == GameMResource.getResourceId(activity, "id",
                "game_me_icon_game")) {
            // Opens the picker on the fragment's activity with the shared temp URI and a size of
            // 480 by 480. The result arrives through the listener registered in init.
            GamePhotoUtils.pickImage(
                    GameMainFragment.instance.getActivity(), tempUri,
                    480, 480, REQUEST_AVATAR);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK together with REQUEST_AVATAR starts an upload. A cancelled pick or any
        // other request code is ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_AVATAR:
                        if (tempUri != null) {
                            uploadAvatar();
                        }
                        break;
                }
                break;

            default:
                break;
        }
    }

    // Does nothing when no user is stored. Otherwise it shows the dialog, builds the form fields
    // as name and value pairs, and posts the temp head file with the shared handler. The handler
    // then receives UPLOAD_OK or UPLOAD_FAIL.
    private void uploadAvatar() {
        user = GameUserManager.getUser(activity);
        if (user != null) {
            progressDialog.show();
            String sidString = user.getSid();
            List params = new ArrayList<>();
            // The sid goes in as one form field, a pair of a name and a value.
            String[] sid = {"sid", sidString};
            params.add(sid);

            List filesPath = new ArrayList();
            String[] i = {"i", TEMP_HEAD_PATH};
            filesPath.add(i);
            // 上传头像
            GameHttpMultipartRequest
                    .post(
                            "https://www.social-host.example:8091/account/update_avatar",
                            params, TEMP_HEAD_PATH, handler);
        }
    }

}
