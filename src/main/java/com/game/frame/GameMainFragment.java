package com.game.frame;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.game.GameMimePage;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameUserManager;
import com.game.view.GameCommentListView;
import com.game.view.GameFavListView;
import com.game.view.GameFriendDetailView;
import com.game.view.GameFriendListView;
import com.game.view.GameFriendView;
import com.game.view.GameLikeListView;
import com.game.view.GameMimeView;
import com.game.view.GameMsgDetailListView;
import com.game.view.GameMsgListView;
import com.game.view.GamePostDetailView;
import com.game.view.GamePostSendView;
import com.game.view.GameRankView;
import com.game.view.GameRecommendView;
import com.game.view.GameShowView;
import com.game.view.GameUpdateNicknameView;
import com.game.view.GameUserPhotoView;
import com.game.view.onActivityResultListener;
import com.game.view.onChooseFriendListener;
import com.game.view.onOpenCommentListener;
import com.game.view.onOpenFavListener;
import com.game.view.onOpenLikeListener;
import com.game.view.onOpenMsgDetailListener;
import com.game.view.onOpenMsgListener;
import com.game.view.onOpenPhotoListener;
import com.game.view.onOpenPostDetailListener;
import com.game.view.onOpenPostSendlListener;
import com.game.view.onOpenShowlListener;
import com.game.view.onRefreshHeadListener;
import com.game.view.onRefreshViewListener;
import com.game.view.onShowFirendsListener;

import java.util.ArrayList;

/**
 * The community's frame: a tab bar (GameMimePage.Page order) above which the shown tab's page stack lies.
 * createTab makes a tab's top page; openPage opens further pages above it.
 */
public class GameMainFragment extends Fragment implements View.OnClickListener {
	public static GameMainFragment instance;
	private static final String[] TAB_NAMES = { "推荐", "帖子", "排行", "好友", "我" };
	private final ArrayList<onActivityResultListener> resultListeners = new ArrayList<onActivityResultListener>();
	/** The pages of the shown tab, its top page first; back returns to the page before. */
	private final ArrayList<View> pages = new ArrayList<View>();
	private FrameLayout content;
	private int tab = GameMimePage.Page.ME;

	/** Reloads the shown tab (GameMimePage.listener; a login tag). */
	private final onRefreshViewListener refreshListener = new onRefreshViewListener() {
		@Override
		public void onRefresh() {
			showTab(tab);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		GameMimePage.instance.listener = refreshListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Activity activity = getActivity();
		LinearLayout frame = new LinearLayout(activity);
		frame.setOrientation(LinearLayout.VERTICAL);
		content = new FrameLayout(activity);
		frame.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout tabBar = new LinearLayout(activity);
		for (int i = 0; i < TAB_NAMES.length; i++) {
			Button button = new Button(activity);
			button.setText(TAB_NAMES[i]);
			button.setTag(i);
			button.setOnClickListener(this);
			tabBar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		frame.addView(tabBar);
		showTab(tab);
		// A visitor login shows the tab again once the visitor is stored.
		if (GameUserManager.getUser(activity) == null && GameAuxiliaryUtils.isNetworkAvailable(activity)) {
			GameAuxiliaryUtils.requestLogin(activity, new Handler(), "", "", 1025, refreshListener);
		}
		return frame;
	}

	@Override
	public void onClick(View tabButton) {
		showTab((Integer) tabButton.getTag());
	}

	/** Opens a user's detail page (friends, followers list). */
	private final onChooseFriendListener chooseFriendListener = new onChooseFriendListener() {
		@Override
		public void onChoose(String uid) {
			GameFriendDetailView detail = new GameFriendDetailView(getActivity(), uid);
			detail.setOnOpenPhotoListener(userLists);
			detail.setOnOpenCommentListener(userLists);
			detail.setOnOpenFavListener(userLists);
			detail.setOnOpenLikeListener(userLists);
			openPage(detail);
		}
	};

	/** The rank page last made: GameMimeView's refresh-head listener. */
	private GameRankView rankView;

	/** A tab's top page. */
	private View createTab(int page) {
		Activity activity = getActivity();
		switch (page) {
		case GameMimePage.Page.RECOMMEND:
			GameRecommendView recommendView = new GameRecommendView(activity);
			recommendView.setOnOpenPostDetailListener(postOpener);
			return recommendView;
		case GameMimePage.Page.RANK:
			rankView = new GameRankView(activity);
			rankView.setOnChooseFriendsListener(chooseFriendListener);
			return rankView;
		case GameMimePage.Page.ME:
			LinearLayout me = new LinearLayout(activity);
			me.setOrientation(LinearLayout.VERTICAL);
			GameUpdateNicknameView nicknameView = new GameUpdateNicknameView(activity);
			nicknameView.setOnRefreshViewListener(refreshListener);
			me.addView(nicknameView);
			if (GameUserManager.getUser(activity) != null) {
				me.addView(mimeView(activity));
			}
			return me;
		case GameMimePage.Page.FRIEND:
			GameFriendView friendView = new GameFriendView(activity);
			friendView.setOnChooseFriendListener(chooseFriendListener);
			friendView.setOnShowFirendsListener(new onShowFirendsListener() {
				@Override
				public void onShow() {
					GameFriendListView listView = new GameFriendListView(getActivity());
					listView.setOnChooseFriendListener(chooseFriendListener);
					openPage(listView);
				}
			});
			return friendView;
		default: // GameMimePage.Page.POSTS
			return postsTab(activity);
		}
	}

	/** The posts tab: send opens GamePostSendView (back to a reloaded list), a post opens its detail. */
	private View postsTab(final Activity activity) {
		GameShowView show = new GameShowView(activity);
		show.setOnOpenPostSendistener(new onOpenPostSendlListener() {
			@Override
			public void onOpenSend() {
				GamePostSendView send = new GamePostSendView(activity);
				send.setOnOpenShowlListener(new onOpenShowlListener() {
					@Override
					public void onOpenShow() {
						showTab(GameMimePage.Page.POSTS);
					}
				});
				openPage(send);
			}
		});
		show.setOnOpenPostDetailListener(postOpener);
		return show;
	}

	/** Opens a post's detail page (posts, recommend); its author opens his detail page. */
	private final onOpenPostDetailListener postOpener = new onOpenPostDetailListener() {
		@Override
		public void onOpenPost(String postId) {
			GamePostDetailView detail = new GamePostDetailView(getActivity(), postId);
			detail.setOnChooseFriendListener(chooseFriendListener);
			openPage(detail);
		}
	};

	/** Shows a tab's top page, made anew. */
	public void showTab(int page) {
		tab = page;
		pages.clear();
		resultListeners.clear();
		openPage(createTab(page));
	}

	/** Shows a page above the one shown (details, lists, dialogues). */
	public void openPage(View page) {
		pages.add(page);
		content.removeAllViews();
		content.addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/** My page; my messages and my lists open from it (a stored user only: the fragment logs a visitor in first). */
	private GameMimeView mimeView(Activity activity) {
		GameMimeView mime = new GameMimeView(activity);
		mime.setOnRefreshHeadListener(new onRefreshHeadListener() {
			@Override
			public void onRefresh() {
				// The rank page, once one has been made.
				if (rankView != null) {
					rankView.onRefresh();
				}
			}
		});
		mime.setOnOpenPhotoListener(userLists);
		mime.setOnOpenCommentListener(userLists);
		mime.setOnOpenFavListener(userLists);
		mime.setOnOpenLikeListener(userLists);
		mime.setOnOpenMsgListener(new onOpenMsgListener() {
			@Override
			public void onOpenMsg() {
				openMsgList();
			}
		});
		return mime;
	}

	/** Opens a user's photos, comments, favourites or likes (empty uid: mine). */
	private final UserLists userLists = new UserLists();

	private class UserLists implements onOpenPhotoListener, onOpenCommentListener, onOpenFavListener, onOpenLikeListener {
		@Override
		public void onOpenPhoto(String uid) {
			openPage(new GameUserPhotoView(getActivity(), uid));
		}

		@Override
		public void onOpenComment(String uid) {
			openPage(new GameCommentListView(getActivity(), uid));
		}

		@Override
		public void onOpenFav(String uid) {
			openPage(new GameFavListView(getActivity(), uid));
		}

		@Override
		public void onOpenLike(String uid) {
			openPage(new GameLikeListView(getActivity(), uid));
		}
	}

	/** My private messages; a summary opens the dialogue with that person. */
	public void openMsgList() {
		GameMsgListView msgList = new GameMsgListView(getActivity());
		msgList.setOnOpenMsgDetailListener(new onOpenMsgDetailListener() {
			@Override
			public void onOpenDetailMsg(String uid) {
				openPage(new GameMsgDetailListView(getActivity(), uid));
			}
		});
		openPage(msgList);
	}

	/** Returns to the page before; false when the tab's top page is shown. */
	public boolean back() {
		if (pages.size() < 2) {
			return false;
		}
		pages.remove(pages.size() - 1);
		content.removeAllViews();
		content.addView(pages.get(pages.size() - 1));
		return true;
	}

	public void addActivityResultListener(onActivityResultListener listener) {
		resultListeners.add(listener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (onActivityResultListener listener : new ArrayList<onActivityResultListener>(resultListeners)) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
}
