/*
 * Binds a list of comment entries, each a reply to a post, into list rows and handles like,
 * comment, forward and favourite actions on the post each entry points to. getView fills a row
 * from one GameComment.Data and its GamePosts.Data. Each action click stores that row's data and
 * an action code in shared fields, then calls handleLike, handleFav or one of the two edit
 * dialogs. Each request method checks for a stored user, a network and a non-empty sid, then sends
 * a POST carrying the game id, sid and post id, and passes a non-empty 200 body to handleResponse.
 * When there is no user, or the server answers INVALID, requestLogin is given the handler, which
 * on LOGIN_SUCCESS replays the action held in action and currentData.
 */
package com.game.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.game.bean.GameComment;
import com.game.bean.GamePosts;
import com.game.bean.GamePostResult;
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
import com.game.view.GameTextURLSpan;

import java.util.ArrayList;

/**
 * Every row shares one GameComment header for its name and head icon, while each row's own text,
 * time, counts and post come from its entry in dataList.
 */
public class GameCommentAdapter extends BaseAdapter {
    private static final String TAG = "ShowAdapter";
    private LayoutInflater inflater;
    /**
     * Source of the name and icon URL shown identically on every row, and of the list that
     * dataList is taken from.
     */
    private GameComment comment;
    /**
     * Each holds only the bitmap from the most recent cache lookup; each load call overwrites it
     * and reads it back within the same call.
     */
    private Bitmap headBitmap, iconBitmap;
    private GameImageBitmapCache imageCache;
    /**
     * Re-read from GameUserManager at the start of every request method, so a login that finishes
     * between clicks is picked up on the next request.
     */
    private GameUser user;

    /**
     * Code of the last tapped action: 1016 like, 1017 comment, 1018 forward, 1019 favourite, as
     * the switches below dispatch them; 0 before any click. It is shared by all rows, so the login
     * handler replays whichever button was tapped last.
     */
    int action = 0;
    Activity activity;
    ArrayList<GameComment.Data> dataList;
    int currentPosition;
    /**
     * Entry of the row whose action button was tapped last; showForwardDialog, requestComment and
     * requestForward read it instead of taking a parameter, so it must be set before any of them
     * runs.
     */
    GameComment.Data currentData;


    public GameCommentAdapter(Activity context, GameComment comment) {
        // getCount, getItem and getView all index into this list, so the header must return a
        // non-null list.
        dataList = comment.getDataList();
        this.comment = comment;
        inflater = LayoutInflater.from(context);
        imageCache = GameImageBitmapCache.getInstance();
        this.activity = context;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id changes when entries are inserted or removed
        // before it.
        return position;
    }

    /**
     * 显示一行评论，复用缓存的视图
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        /* 自定义视图 */
        ViewHolder holder;
        // Inflates and looks up views only when no recycled row is offered; the holder is stored
        // as the view's tag so recycled rows skip every findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            /* 取得布局视图 */
            convertView = inflater.inflate(GameMResource.getResourceId(activity, "layout", "game_layout_comment_list_item"), null);
            /* 取得布局文件中的组件 */
            holder.nameText = (TextView) convertView.findViewById(GameMResource.getResourceId(activity, "id",
                    "game_comment_adapter_tv_name"));
            holder.timeText = (TextView) convertView.findViewById(GameMResource.getResourceId(activity, "id",
                    "game_comment_adapter_tv_time"));
            holder.contentText = (TextView) convertView.findViewById(GameMResource.getResourceId(activity, "id",
                    "game_comment_adapter_tv_content"));
            holder.likeText = (TextView) convertView.findViewById(GameMResource.getResourceId(activity, "id",
                    "game_comment_adapter_tv_like"));
            holder.commentText = (TextView) convertView.findViewById(GameMResource.getResourceId(activity, "id",
                    "game_comment_adapter_tv_comment"));
            holder.forwardText = (TextView) convertView.findViewById(GameMResource.getResourceId(activity, "id",
                    "game_comment_adapter_tv_forward"));
            holder.favText = (TextView) convertView.findViewById(GameMResource.getResourceId(activity, "id",
                    "game_comment_adapter_tv_fav"));
            holder.headIcon = (ImageView) convertView.findViewById(GameMResource.getResourceId(activity, "id",
                    "game_comment_adapter_icon_head"));
            holder.postImage = (ImageView) convertView.findViewById(GameMResource.getResourceId(activity, "id",
                    "game_comment_adapter_img_post"));
            holder.postLayout = (LinearLayout) convertView.findViewById(GameMResource.getResourceId(activity, "id",
                    "game_comment_adapter_layout_post"));
            holder.postNameText = (TextView) convertView.findViewById(GameMResource.getResourceId(activity, "id",
                    "game_comment_adapter_tv_post_name"));
            holder.postContentText = (TextView) convertView.findViewById(GameMResource.getResourceId(activity, "id",
                    "game_comment_adapter_tv_post_content"));


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Everything from here on runs for new and recycled rows alike, so each view and listener
        // is reset from this position's entry; without that, a recycled row would show or act on
        // another entry.
        final GameComment.Data data = dataList.get(position);
        GamePosts.Data post = data.getPost();
        // The name comes from the shared header, not from the entry, so every row shows the same
        // name.
        holder.nameText.setText(comment.getName());
        holder.timeText.setText(GameTimeRender.format(data.getTime()));
        // Counts are read from the referenced post, e.g. a likeCount of 4 shows "赞(4)". After a
        // successful like, handleResponse raises it to 5 and calls notifyDataSetChanged, which
        // runs this line again to show "赞(5)".
        holder.likeText.setText("赞(" + post.getLikeCount() + ")");
        holder.commentText.setText("评论(" + post.getCommentCount() + ")");

        setContentWithLinks(holder.contentText, data);
        holder.postNameText.setText(post.getName());
        holder.postContentText.setText(post.getContent());
        // The listener captures this row's final data and position, so a tap acts on the entry
        // bound at the time of the last getView for this view.
        holder.likeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared fields are set before the request because, if login is needed, the
                // handler replays the action only from action and currentData.
                currentData = data;
                action = 1016;
                currentPosition = position;
                handleLike(data);
            }
        });

        // No request is sent here: the dialog collects the text, and requestComment then reads
        // currentData, so that field has to be set first.
        holder.commentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentData = data;
                action = 1017;
                showCommentDialog();

            }
        });

        // As with comment, the forward dialog reads the post to preview from currentData.
        holder.forwardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentData = data;
                action = 1018;

                showForwardDialog();
            }
        });
        holder.favText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentData = data;
                action = 1019;
                handleFav(data);
            }
        });
        // The post thumbnail uses the post image with the default icon when an image URL exists,
        // otherwise the author's head URL with the default head drawable.
        String iconUrl = post.getImageUrl();
        String headUrl = post.getHeadUrl();
        if (!TextUtils.isEmpty(iconUrl)) {
            loadIconImage(holder.postImage, iconUrl);
        } else {
            loadHeadImage(holder.postImage,
                    headUrl);
        }
        // The row's head icon always comes from the header's icon URL, the same for every row.
        loadIconImage(holder.headIcon,
                comment.getIconUrl());

        return convertView;
    }

    private void setContentWithLinks(TextView textView, GameComment.Data data) {
        textView.setText(Html.fromHtml("回复:" + "<a style=\"color:blue;\" href='lianjie'>@" +data.getPost().getName()+"</a>:"+data.getContent()));
        // Spans only receive taps when a LinkMovementMethod is set on the TextView.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        // The cast below needs a Spannable; if the text is not one, the plain HTML result with its
        // default URLSpan is left in place.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) textView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            // The text is copied into a builder and all its spans are cleared, which also drops
            // any styling that Html produced. Only the replacement link spans are put back, so
            // span positions are read from sp, which still holds the originals.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();//should clear old spans
            // The markup holds one anchor, so there is normally one span. Each one gets a new
            // GameTextURLSpan bound to this row's data, with exclusive ends so text typed at its
            // edges is not linked.
            for (URLSpan url : urls) {
                GameTextURLSpan myURLSpan = new GameTextURLSpan(activity,data);
                style.setSpan(myURLSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(style);
        }
    }

    //登录回调：成功后继续之前的操作
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages come back from requestLogin. Only the two login results are handled, and
            // any other message code is ignored.
            switch (msg.what) {
                case HttpHandler.LOGIN_SUCCESS:
                    // Replays the last action after login; with action still 0 nothing happens.
                    // Like and favourite get currentData passed in, while the two dialogs read it
                    // themselves.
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
                    }
                    break;


                case HttpHandler.LOGIN_FAIL:
                    GameAuxiliaryUtils.showToast(activity, "操作失败，请重试");
                    break;


            }
        }
    };

    //处理返回数据：action、currentData 为发请求时的操作和评论
    private void handleResponse(byte[] result, final int action, final GameComment.Data currentData) {
        // The body is decoded with the platform default charset and parsed by Gson; the status
        // string then picks one of three outcomes, and a null status would throw here.
        GamePostResult postResult = new Gson().fromJson(new String(result), GamePostResult.class);
        // Counts change only on SUCCESS, and those changes are posted to the UI thread because
        // notifyDataSetChanged touches the list views.
        if (postResult.getStatus().equals("SUCCESS")) {
            String msg = "";
            switch (action) {

                // A liked post goes from likeCount n to n+1, is marked liked, and is then redrawn;
                // other rows showing the same post object show the new count too.
                case 1016:
                    msg = "赞成功";
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GamePosts.Data post = currentData.getPost();
                            post.setLikeCount(post.getLikeCount() + 1);
                            post.setLiked(true);
                            notifyDataSetChanged();
                        }
                    });
                    break;

                // A successful comment raises only the comment count, e.g. "评论(2)" becomes "评论(3)"
                // after the redraw.
                case 1017:
                    msg = "评论成功";
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GamePosts.Data post = currentData.getPost();
                            post.setCommentCount(post.getCommentCount() + 1);
                            notifyDataSetChanged();
                        }
                    });
                    break;

                // Forward and favourite only show a message; no local count or flag changes.
                case 1018:
                    msg = "转发成功";
                    break;

                case 1019:
                    msg = "收藏成功";
                    break;
            }

            GameAuxiliaryUtils.showToast(activity, msg);

        } else if (postResult.getStatus().equals("INVALID")) {
            GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025, null);
        } else {
            GameAuxiliaryUtils.showToast(activity, "操作失败，请重试");
        }
    }


    /**
     * The guards run in order: no stored user starts a login, no network shows an error, and an
     * empty sid only logs, so in that case the user sees nothing.
     */
    private void handleLike(GameComment.Data data) {
        user = GameUserManager.getUser(activity);
        if (null != user) {
            if (!GameAuxiliaryUtils.isNetworkAvailable(activity)) {
                GameAuxiliaryUtils.showNetworkError(activity);
            } else {
                String sid = user.getSid();
                if (!TextUtils.isEmpty(sid)) {
                    GameAuxiliaryUtils.log(TAG + "：handlerLike");
                    //给NetHandler传参
                    NetHttpHandler nhh = new NetHttpHandler(activity);
                    nhh.addParam("gid", GameConfigs.GAME_ID);
                    nhh.addParam("sid", sid);
                    // tid is the id of the referenced post, not of the comment, so the like
                    // applies to the post.
                    nhh.addParam("tid", data.getPost().getPostId());
                    // Caching is turned off so each action really reaches the server and a stale
                    // response is never replayed.
                    nhh.setCacheType(HttpHandler.CacheType.NOCACHE);
                    nhh.setListener(new HttpHandler.HttpHandlerListener() {
                        @Override
                        public void onResponse(int statusCode, String statusDescription, byte[] result) {
                            GameAuxiliaryUtils.log(TAG + "：" + (result != null ? new String(result) : null));
                            // Only a 200 with a non-empty body is parsed; a 200 with an empty body
                            // does nothing at all, and every other status shows the failure
                            // message.
                            switch (statusCode) {
                                case 200:
                                    if (result != null && result.length != 0)
                                        handleResponse(result, 1016, data);
                                    break;
                                case 503:
                                default:
                                    GameAuxiliaryUtils.showToast(activity, "操作失败，请重试");
                                    break;
                            }
                        }
                    });
                    nhh.setRequest("https://api.example:8091/post/like", HttpHandler.HttpRequestType.POST);
                    nhh.start();
                } else {
                    GameAuxiliaryUtils.log(TAG + "：sid is null");
                }
            }
        } else {
            GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025, null);
        }
    }

    /**
     * Same guards and parameters as handleLike; only the endpoint and the action code 1019 differ,
     * so the result shows just a message and changes no count.
     */
    private void handleFav(GameComment.Data data) {
        user = GameUserManager.getUser(activity);
        if (null != user) {
            if (!GameAuxiliaryUtils.isNetworkAvailable(activity)) {
                GameAuxiliaryUtils.showNetworkError(activity);
            } else {
                String sid = user.getSid();
                if (!TextUtils.isEmpty(sid)) {
                    GameAuxiliaryUtils.log(TAG + "：handlerFav");
                    //给NetHandler传参
                    NetHttpHandler nhh = new NetHttpHandler(activity);
                    nhh.addParam("gid", GameConfigs.GAME_ID);
                    nhh.addParam("sid", sid);
                    nhh.addParam("tid", data.getPost().getPostId());
                    nhh.setCacheType(HttpHandler.CacheType.NOCACHE);
                    nhh.setListener(new HttpHandler.HttpHandlerListener() {
                        @Override
                        public void onResponse(int statusCode, String statusDescription, byte[] result) {
                            GameAuxiliaryUtils.log(TAG + "：" + (result != null ? new String(result) : null));
                            switch (statusCode) {
                                case 200:
                                    if (result != null && result.length != 0)
                                        handleResponse(result, 1019, data);
                                    break;
                                case 503:
                                default:
                                    GameAuxiliaryUtils.showToast(activity, "操作失败，请重试");
                                    break;
                            }
                        }
                    });
                    nhh.setRequest("https://api.example:8091/post/fav", HttpHandler.HttpRequestType.POST);
                    nhh.start();
                } else {
                    GameAuxiliaryUtils.log(TAG + "：sid is null");
                }
            }
        } else {
            GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025, null);
        }
    }

    /**
     * Opens an edit dialog for a new comment on the post held in currentData; send submits only
     * non-empty text, and cancel just closes the dialog.
     */
    final void showCommentDialog() {
        // A fresh layout is inflated on each call, so no text or listeners carry over from a
        // previous dialog.
        RelativeLayout dialogView = (RelativeLayout) inflater.inflate(GameMResource.getResourceId(activity, "layout", "game_layout_edit_dialog"), null);
        final AlertDialog dialog = GameDialogUtil.createDialog(
                activity,
                "发评论",
                dialogView, "", "", "", null);
        dialog.show();
        final EditText et;
        et = (EditText) dialogView.findViewById(GameMResource.getResourceId(activity, "id",
                "game_edit_dialog_et_content"));
        et.setHint("写评论...");
        dialogView.findViewById(GameMResource.getResourceId(activity, "id",
                "game_edit_dialog_btn_ok_send")).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String content = et.getText().toString();

                        // On empty input the dialog stays open and a prompt is shown; otherwise it
                        // is closed before the request starts.
                        if (!TextUtils.isEmpty(content)) {
                            dialog.dismiss();
                            requestComment(content);
                        } else {
                            GameAuxiliaryUtils.showToast(activity, "请输入评论内容");
                        }

                    }
                });
        dialogView.findViewById(GameMResource.getResourceId(activity, "id",
                "game_edit_dialog_btn_cancel_send")).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Opens the same edit layout as the comment dialog but shows a preview of the post held in
     * currentData, so currentData must be set before this call.
     */
    final void showForwardDialog() {
        RelativeLayout dialogView = (RelativeLayout) inflater.inflate(GameMResource.getResourceId(activity, "layout", "game_layout_edit_dialog"), null);
        final AlertDialog dialog = GameDialogUtil.createDialog(
                activity,
                "转发帖子",
                dialogView, "", "", "", null);
        dialog.show();
        final EditText et;
        String headUrl = currentData.getPost().getHeadUrl();
        String iconUrl = currentData.getPost().getImageUrl();
        et = (EditText) dialogView.findViewById(GameMResource.getResourceId(activity, "id",
                "game_edit_dialog_et_content"));
        et.setHint("说说分享心得...");
        LinearLayout forwardLayout = (LinearLayout) dialogView.findViewById(GameMResource.getResourceId(activity, "id", "game_edit_dialog_layout_forward"));
        View edit_dialog_line = dialogView.findViewById(GameMResource.getResourceId(activity, "id", "game_edit_dialog_line"));
        // The forward preview block and its divider are shown only here; the comment dialog leaves
        // them as the layout defines them.
        forwardLayout.setVisibility(View.VISIBLE);
        edit_dialog_line.setVisibility(View.VISIBLE);

        ImageView forward_image = (ImageView) dialogView.findViewById(GameMResource.getResourceId(activity, "id", "game_edit_dialog_ll_image"));
        // Same image choice as the row thumbnail: the post image if one exists, otherwise the
        // author's head image.
        if (!TextUtils.isEmpty(iconUrl)) {
            loadIconImage(forward_image, iconUrl);
        } else {
            loadHeadImage(forward_image, headUrl);
        }

        TextView name = (TextView) dialogView.findViewById(GameMResource.getResourceId(activity, "id", "game_edit_dialog_tv_name"));
        TextView forward_content = (TextView) dialogView.findViewById(GameMResource.getResourceId(activity, "id", "game_edit_dialog_tv_forward_content"));
        String wbName = currentData.getPost().getName();
        String wbContent = currentData.getPost().getContent();
        name.setText("@" + wbName);
        forward_content.setText(wbContent);

        dialogView.findViewById(GameMResource.getResourceId(activity, "id",
                "game_edit_dialog_btn_ok_send")).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String content = et.getText().toString();

                        // Empty text is replaced by a default phrase, so a forward is sent every
                        // time send is tapped.
                        if (TextUtils.isEmpty(content)) {
                            content = "转发帖子";
                        }
                        // The request is started before the dialog is closed; it does not read the
                        // dialog's views, so the order has no effect on it.
                        requestForward(content);
                        dialog.dismiss();
                    }
                });

        dialogView.findViewById(GameMResource.getResourceId(activity, "id",
                "game_edit_dialog_btn_cancel_send")).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
    }

    /**
     * The parameter is the text to post; it shadows the comment field only inside this method.
     */
    private void requestComment(String comment) {
        user = GameUserManager.getUser(activity);
        if (null != user) {
            if (!GameAuxiliaryUtils.isNetworkAvailable(activity)) {
                GameAuxiliaryUtils.showNetworkError(activity);
            } else {
                String sid = user.getSid();
                if (!TextUtils.isEmpty(sid)) {
                    GameAuxiliaryUtils.log(TAG + "：requestComment");
                    //给NetHandler传参
                    NetHttpHandler nhh = new NetHttpHandler(activity);
                    // currentData is copied into a final local so the response updates the entry
                    // that was commented on, even if another row's tap changes currentData before
                    // the reply arrives.
                    final GameComment.Data data = currentData;
                    nhh.addParam("gid", GameConfigs.GAME_ID);
                    nhh.addParam("sid", sid);
                    nhh.addParam("tid", data.getPost().getPostId());
                    // The text travels in the "comment" parameter; the other three parameters
                    // match handleLike.
                    nhh.addParam("comment", comment);
                    nhh.setCacheType(HttpHandler.CacheType.NOCACHE);
                    nhh.setListener(new HttpHandler.HttpHandlerListener() {
                        @Override
                        public void onResponse(int statusCode, String statusDescription, byte[] result) {
                            GameAuxiliaryUtils.log(TAG + "：" + (result != null ? new String(result) : null));
                            switch (statusCode) {
                                case 200:
                                    if (result != null && result.length != 0)
                                        handleResponse(result, 1017, data);
                                    break;
                                case 503:
                                default:
                                    GameAuxiliaryUtils.showToast(activity, "操作失败，请重试");
                                    break;
                            }
                        }
                    });
                    nhh.setRequest("https://api.example:8091/post/comment", HttpHandler.HttpRequestType.POST);
                    nhh.start();
                } else {
                    GameAuxiliaryUtils.log(TAG + "：sid is null");
                }
            }
        } else {
            GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025, null);
        }
    }

    /**
     * Same flow as requestComment, with the text sent as "status" and result code 1018, which
     * shows only a message.
     */
    private void requestForward(String content) {
        user = GameUserManager.getUser(activity);
        if (null != user) {
            if (!GameAuxiliaryUtils.isNetworkAvailable(activity)) {
                GameAuxiliaryUtils.showNetworkError(activity);
            } else {
                String sid = user.getSid();
                if (!TextUtils.isEmpty(sid)) {
                    GameAuxiliaryUtils.log(TAG + "：requestForworad");
                    //给NetHandler传参
                    NetHttpHandler nhh = new NetHttpHandler(activity);
                    // This copy keeps the response tied to the forwarded entry even if currentData
                    // changes while the request is running.
                    final GameComment.Data data = currentData;
                    nhh.addParam("gid", GameConfigs.GAME_ID);
                    nhh.addParam("sid", sid);
                    nhh.addParam("tid", data.getPost().getPostId());
                    nhh.addParam("status", content);
                    nhh.setCacheType(HttpHandler.CacheType.NOCACHE);
                    nhh.setListener(new HttpHandler.HttpHandlerListener() {
                        @Override
                        public void onResponse(int statusCode, String statusDescription, byte[] result) {
                            GameAuxiliaryUtils.log(TAG + "：" + (result != null ? new String(result) : null));
                            switch (statusCode) {
                                case 200:
                                    if (result != null && result.length != 0)
                                        handleResponse(result, 1018, data);
                                    break;
                                case 503:
                                default:
                                    GameAuxiliaryUtils.showToast(activity, "操作失败，请重试");
                                    break;
                            }
                        }
                    });
                    nhh.setRequest("https://api.example:8091/post/repost", HttpHandler.HttpRequestType.POST);
                    nhh.start();
                } else {
                    GameAuxiliaryUtils.log(TAG + "：sid is null");
                }
            }
        } else {
            GameAuxiliaryUtils.requestLogin(activity, handler, "", "", 1025, null);
        }
    }

    /**
     * Shows the given view in a centred dialog with the background blurred and lightly dimmed;
     * tapping outside or on the view itself closes it.
     */
    private void showCenteredView(View dialogView) {
// 声明一个AlertDialog对象
        final AlertDialog mDialog = new AlertDialog.Builder(activity).create();
        mDialog.setCanceledOnTouchOutside(true); // 设置点击屏幕让Dialog消失
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.CENTER);// 设置显示位置
        window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);// 模糊Dialog后面的内容
        WindowManager.LayoutParams layoutParams = window.getAttributes();// 获取LayoutParams
        mDialog.onWindowAttributesChanged(layoutParams);
        // With CENTER gravity, zero offsets keep the window exactly centred; dimAmount 0.1 darkens
        // the background only slightly.
        layoutParams.x = 0;// 设置坐标
        layoutParams.y = 0;// 设置坐标
        layoutParams.dimAmount = 0.1f;// 设置Dialog背景的阴暗度
        mDialog.show();// 显示

        // The content view is set after show, once the dialog's window exists, and it replaces the
        // window's default content.
        mDialog.getWindow().setContentView(dialogView);
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    //加载头像
    private void loadHeadImage(ImageView ivHeadLogo, String iu) {
        // The default drawable is set first so a recycled view never shows the previous row's
        // image while loading or when the URL is empty.
        ivHeadLogo.setImageResource(GameMResource.getResourceId(activity, "drawable",
                "game_default_head"));
        if (!TextUtils.isEmpty(iu)) {
            // A cache hit is shown at once; a miss starts a GameImageLoader task that receives the
            // view, the activity and the code 1012, and the task loads the image.
            headBitmap = imageCache.getBitmap(iu);
            if (headBitmap == null)
                new GameImageLoader(ivHeadLogo, activity, 1012).execute(iu);
            else
                ivHeadLogo.setImageBitmap(headBitmap);
        }
    }

    //加载图标
    private void loadIconImage(ImageView ivIconLogo, String iu) {
        // Same pattern as loadHeadImage, but with the default icon drawable and the code 1011.
        ivIconLogo.setImageResource(GameMResource.getResourceId(activity, "drawable",
                "game_icon_default"));
        if (!TextUtils.isEmpty(iu)) {
            iconBitmap = imageCache.getBitmap(iu);
            if (iconBitmap == null)
                new GameImageLoader(ivIconLogo, activity, 1011).execute(iu);
            else
                ivIconLogo.setImageBitmap(iconBitmap);
        }
    }


    /**
     * Holds one row's views after their first lookup; getView stores it as the row's tag and reads
     * it back when the view is reused.
     */
    class ViewHolder {
        TextView nameText, timeText, contentText, likeText, commentText, forwardText, favText, postNameText, postContentText;
        ImageView headIcon, postImage;
        LinearLayout itemLayout, postLayout;
    }
}
