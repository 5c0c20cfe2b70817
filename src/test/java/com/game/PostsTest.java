/*
 * Robolectric tests drive GameMimePage's posts tab and post detail against a local server started
 * for each test, seeding its state (accounts, posts, comments, reposts, likes) directly and then
 * clicking views and waiting for toasts, texts or list counts. Most tests follow one path:
 * openPosts saves a user, builds the activity, waits for the nickname and switches to the posts
 * tab; then row, button and dialog helpers act on what is shown. Tests that inject failures set
 * server.failWith and put it back to 0 before the call that must succeed. tearDown then checks
 * that the server logged no cleartext requests.
 */
package com.game;

import static com.game.GameMimePageTest.await;
import static com.game.GameMimePageTest.awaitToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.game.bean.GamePostComment;
import com.game.bean.GamePostLike;
import com.game.bean.GamePosts;
import com.game.bean.GameUser;
import com.game.utils.GameUserManager;
import com.google.gson.Gson;
import com.sysaria.android.hvsm.R;
import com.sysaria.stub.CommunityState;
import com.sysaria.stub.PostState;
import com.sysaria.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PostsTest {
	/**
	 * Created fresh in setUp, so accounts, posts and sessions never carry over between tests.
	 */
	private StubServer server;
	/**
	 * Null until openPosts or GameMimePageTest.openCommunity builds the activity.
	 */
	private GameMimePage page;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
	}

	@After
	public void tearDown() throws InterruptedException {
		server.stop();
		// each request that carries a session id goes over TLS
		assertEquals(java.util.List.of(), server.cleartext);
	}

	private CommunityState.Account account(String name) {
		// Every account gets the password "pw"; the returned Account gives tests its uid and
		// nickname.
		return server.state.addAccount(name, "pw", false);
	}

	private PostState.Post post(CommunityState.Account author, String text) {
		// Adds a post with no image and returns the server's own Post, so a test can later read
		// its likes, comments, reposts and favs to see what the page sent.
		return server.state.posts.add(new PostState.Entry(author.uid, author.nickname, "", text), null, null);
	}

	/** Stores a user with this sid (none: a visitor is made), opens the community and its posts tab. */
	private void openPosts(CommunityState.Account user, String sid) throws Exception {
		if (user != null) {
			// The sid need not be one the server issued: invalidAnswerLeadsToANewLoginAndAReload
			// passes "stale" to force a new login.
			GameUserManager.saveUser(RuntimeEnvironment.getApplication(), new Gson().fromJson("{\"uid\":\"" + user.uid
					+ "\",\"sid\":\"" + sid + "\",\"nickname\":\"" + user.nickname + "\"}", GameUser.class));
		}
		page = Robolectric.buildActivity(GameMimePage.class).setup().get();
		// A non-empty nickname means the community page has finished its first load, so the tab
		// click below has a view to land on.
		await(() -> ((TextView) page.findViewById(R.id.game_nickname_tv_nickname)).length() > 0);
		page.getWindow().getDecorView().findViewWithTag(GameMimePage.Page.POSTS).performClick();
		// The list turns visible only once its first page has arrived, so callers can count rows
		// right away.
		await(() -> list().getVisibility() == View.VISIBLE);
	}

	private ListView list() {
		return page.findViewById(R.id.game_show_lv_show);
	}

	private static int shown(ListView list) {
		// Counts post rows only; with one header, ten posts and one footer getCount is 12 and this
		// returns 10.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String content(ListView list, int index) {
		// Position 0 is the header, so index 0 reads position 1, the newest post.
		return ((GamePosts.Data) list.getItemAtPosition(index + 1)).getContent();
	}

	/** The list's row of its first post as it is drawn now. */
	private TextView rowText(int id) {
		// getView is called with no view to reuse, so each call builds a row from the adapter's
		// current data; tests call this again inside await instead of holding on to an old row.
		return list().getAdapter().getView(1, null, list()).findViewById(id);
	}

	private void click(int id) {
		page.findViewById(id).performClick();
	}

	private void openSend() {
		click(R.id.game_show_btn_send_new);
		// Runs the queued main-thread work so the send view, or the visitor's toast, is there
		// before the test checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the edit dialog that is shown and presses its send button. */
	private static void answerDialog(String text) {
		// The latest dialog is the one the comment or forward click just opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.game_edit_dialog_et_content)).setText(text);
		dialog.findViewById(R.id.game_edit_dialog_btn_ok_send).performClick();
	}

	@Test
	public void listShowsPagesNewestFirstWithTodaysCountAndDropsTheFooterAfterTheLastPage() throws Exception {
		CommunityState.Account bob = account("bob");
		// 21 posts at 10 per page load as 10, then 20, then 21.
		for (int i = 1; i <= 21; i++) {
			post(bob, "post " + i);
		}
		openPosts(null, null);
		assertEquals(10, shown(list()));
		// Newest first: the last post added heads the list.
		assertEquals("post 21", content(list(), 0));
		assertEquals("今日新帖总数：21条", headerText());
		// The footer's more button is present while more pages remain.
		assertEquals(1, list().getFooterViewsCount());
		click(R.id.game_rank_foot_btn_more);
		await(() -> shown(list()) == 20);
		assertEquals(View.VISIBLE, page.findViewById(R.id.game_rank_foot_btn_more).getVisibility());
		click(R.id.game_rank_foot_btn_more);
		await(() -> shown(list()) == 21);
		assertEquals("post 1", content(list(), 20));
		// The third page holds only 1 post, so the footer is taken away.
		assertEquals(0, list().getFooterViewsCount());
	}

	private String headerText() {
		// Position 0 is the header row, drawn as a single TextView.
		return ((TextView) list().getAdapter().getView(0, null, list())).getText().toString();
	}

	@Test
	public void registeredUserSendsATextPostThatHeadsTheListButNoEmptyOne() throws Exception {
		CommunityState.Account alice = account("alice");
		post(alice, "older");
		openPosts(alice, server.state.login(alice));
		openSend();
		// Sending with empty content only shows a toast; the log check proves no request went out.
		click(R.id.game_show_send_btn_ok_send);
		assertEquals("请输入帖子内容", ShadowToast.getTextOfLatestToast());
		assertFalse(server.log.contains("/post/send"));
		((EditText) page.findViewById(R.id.game_show_send_et_content)).setText("hello");
		server.failWith = 500;
		click(R.id.game_show_send_btn_ok_send);
		awaitToast("发帖失败，请重试");
		// After the failed send no dialog is left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		server.failWith = 0;
		click(R.id.game_show_send_btn_ok_send);
		awaitToast("发帖成功");
		// Guarded against null, as the posts list may not be in the page at the moment the send
		// view closes.
		await(() -> list() != null && shown(list()) == 2);
		assertEquals("hello", content(list(), 0));
		// posts.get(0) is the newest post, so the new post is stored under alice's uid.
		assertEquals(alice.uid, server.state.posts.posts.get(0).author.uid);
	}

	@Test
	public void postWithAPickedPictureIsSentWithThePicture() throws Exception {
		CommunityState.Account alice = account("alice");
		openPosts(alice, server.state.login(alice));
		openSend();
		click(R.id.game_show_send_ll_choose_image2);
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The result Intent below carries no data; the picture the post uses is the file written
		// at this path.
		File picture = new File("/sdcard/game_sdk/img_temp.png");
		picture.getParentFile().mkdirs();
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/game_led_default.png").toPath());
		Files.write(picture.toPath(), png);
		try {
			shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent());
			click(R.id.game_show_send_btn_ok_send);
			awaitToast("发帖成功");
		} finally {
			// Removed in finally so the file and folder go away even when the send never succeeds.
			picture.delete();
			picture.getParentFile().delete();
		}
		PostState.Post sent = server.state.posts.posts.get(0);
		// The content field was never filled, so the post carries a fixed text for picture posts.
		assertEquals("截图炫贴", sent.author.content);
		// The image URL the server stored must give back the exact bytes that were picked.
		try (InputStream in = new URL(sent.imageUrl).openStream()) {
			assertArrayEquals(png, in.readAllBytes());
		}
	}

	@Test
	public void visitorIsToldToLogInAndSendsNothing() throws Exception {
		post(account("bob"), "hi");
		openPosts(null, null);
		openSend();
		assertEquals("请登录后重试", ShadowToast.getTextOfLatestToast());
		// For a visitor the send view is never opened, so its content field is absent.
		assertNull(page.findViewById(R.id.game_show_send_et_content));
		rowText(R.id.game_show_item_tv_like).performClick();
		assertEquals("请登录后重试", ShadowToast.getTextOfLatestToast());
		// The like from a row also needs a login and never reaches the server.
		assertTrue(server.state.posts.posts.get(0).likes.isEmpty());
	}

	@Test
	public void likeCommentForwardAndFavouriteFromTheListReachTheServer() throws Exception {
		PostState.Post post = post(account("bob"), "hi");
		CommunityState.Account alice = account("alice");
		openPosts(alice, server.state.login(alice));
		server.failWith = 500;
		rowText(R.id.game_show_item_tv_like).performClick();
		awaitToast("操作失败，请重试");
		server.failWith = 0;
		rowText(R.id.game_show_item_tv_like).performClick();
		awaitToast("赞成功");
		await(() -> rowText(R.id.game_show_item_tv_like).getText().toString().equals("赞(1)"));
		// A second like by the same user is answered with the failure toast.
		rowText(R.id.game_show_item_tv_like).performClick();
		awaitToast("操作失败，请重试");
		rowText(R.id.game_show_item_tv_comment).performClick();
		answerDialog("nice");
		awaitToast("评论成功");
		await(() -> rowText(R.id.game_show_item_tv_comment).getText().toString().equals("评论(1)"));
		rowText(R.id.game_show_item_tv_forward).performClick();
		// An empty forward text is sent as a fixed text, checked below against post.reposts.
		answerDialog("");
		awaitToast("转发成功");
		rowText(R.id.game_show_item_tv_fav).performClick();
		awaitToast("收藏成功");
		assertEquals(alice.uid, post.likes.get(0).uid);
		assertEquals("nice", post.comments.get(0).content);
		// The forward adds a new post at the head whose forwarded field is the very Post object
		// that was forwarded.
		assertSame(post, server.state.posts.posts.get(0).forwarded);
		assertEquals("转发帖子", post.reposts.get(0).content);
		assertTrue(post.favs.contains(alice.uid));
	}

	@Test
	public void detailShowsThePostItsTabsAndDoesItsOwnActions() throws Exception {
		CommunityState.Account bob = account("bob");
		CommunityState.Account carol = account("carol");
		PostState.Post post = post(bob, "my post");
		post.comments.add(new PostState.Entry(carol.uid, "carol", "", "a comment"));
		post.reposts.add(new PostState.Entry(carol.uid, "carol", "", "a repost"));
		post.likes.add(new PostState.Entry(carol.uid, "carol", "", null));
		CommunityState.Account alice = account("alice");
		openPosts(alice, server.state.login(alice));
		// Position 1 is the first post, under the header.
		list().performItemClick(null, 1, 1);
		ListView detail = page.findViewById(R.id.game_post_detail_lv_post);
		// One comment makes 3 rows; waiting for a comment at position 1 also ensures the comment
		// tab is the one shown.
		await(() -> detail.getCount() == 3 && detail.getItemAtPosition(1) instanceof GamePostComment.Data);
		assertEquals("bob", ((TextView) page.findViewById(R.id.game_post_detail_head_tv_name)).getText().toString());
		assertEquals("my post", ((TextView) page.findViewById(R.id.game_post_detail_head_tv_content)).getText().toString());
		assertEquals("1 评论", ((TextView) page.findViewById(R.id.game_post_detail_head_comment_choose)).getText().toString());
		assertEquals("a comment", ((GamePostComment.Data) detail.getItemAtPosition(1)).getContent());
		click(R.id.game_post_detail_head_forward_choose);
		await(() -> detail.getItemAtPosition(1) instanceof GamePostComment.Data
				&& "a repost".equals(((GamePostComment.Data) detail.getItemAtPosition(1)).getContent()));
		click(R.id.game_post_detail_head_like_choose);
		await(() -> detail.getItemAtPosition(1) instanceof GamePostLike.Data);
		assertEquals("carol", ((GamePostLike.Data) detail.getItemAtPosition(1)).getNickname());

		// The detail's own buttons act on the post that is open, adding alice's like after
		// carol's.
		click(R.id.game_post_detail_btn_like);
		awaitToast("赞成功");
		click(R.id.game_post_detail_btn_fav);
		awaitToast("收藏成功");
		click(R.id.game_post_detail_btn_commend);
		answerDialog("mine");
		awaitToast("评论成功");
		click(R.id.game_post_detail_btn_forward);
		answerDialog("look");
		awaitToast("转发成功");
		assertEquals(alice.uid, post.likes.get(1).uid);
		assertTrue(post.favs.contains(alice.uid));
		assertEquals("mine", post.comments.get(1).content);
		assertEquals("look", post.reposts.get(1).content);
		// Clearing sessions makes alice's sid unknown; the next fav has to log in again, and the
		// await waits until the page's saved sid is one the server knows.
		server.state.sessions.clear();
		click(R.id.game_post_detail_btn_fav);
		await(() -> server.state.sessions.containsKey(GameUserManager.getUser(page).getSid()));
		// After that login a comment succeeds with no further steps.
		click(R.id.game_post_detail_btn_commend);
		answerDialog("again");
		awaitToast("评论成功");
		GameMimePageTest.settle(server);
		assertEquals("the like tab lists its rows once", 3, detail.getCount());

		// Tapping the head opens the author's detail.
		click(R.id.game_post_detail_head_layout);
		await(() -> ((TextView) page.findViewById(R.id.game_friend_detail_tv_name)).getText().toString().equals("bob"));
	}

	@Test
	public void detailTabsListEachEntryOnceAndOfferMoreAgainAfterAPage() throws Exception {
		CommunityState.Account carol = account("carol");
		PostState.Post post = post(account("bob"), "my post");
		// The same entry goes 11 times into each list, one more than a page of 10.
		for (int i = 0; i < 11; i++) {
			PostState.Entry entry = new PostState.Entry(carol.uid, "carol", "", "entry " + i);
			post.comments.add(entry);
			post.reposts.add(entry);
			post.likes.add(entry);
		}
		openPosts(null, null);
		list().performItemClick(null, 1, 1);
		ListView detail = page.findViewById(R.id.game_post_detail_lv_post);
		View content = page.findViewById(R.id.game_post_detail_layout_content);
		// 12 rows are the header, a first page of 10 and the footer.
		await(() -> detail.getCount() == 12);
		for (int tab : new int[] { R.id.game_post_detail_head_comment_choose, R.id.game_post_detail_head_forward_choose,
				R.id.game_post_detail_head_like_choose }) {
			click(tab);
			// Each tab starts again from its first page, not after the rows of the tab shown
			// before.
			await(() -> detail.getCount() == 12 && content.getVisibility() == View.VISIBLE);
			click(R.id.game_rank_foot_btn_more);
			// The second page adds 1 row; the more button stays visible afterwards.
			await(() -> detail.getCount() == 13);
			assertEquals(View.VISIBLE, page.findViewById(R.id.game_rank_foot_btn_more).getVisibility());
		}
		// Coming back to the comment tab shows its first page again, not the 11 loaded before.
		click(R.id.game_post_detail_head_comment_choose);
		await(() -> detail.getCount() == 12 && content.getVisibility() == View.VISIBLE);
	}

	@Test
	public void myLikesRetriedAfterAFailureHideTheError() throws Exception {
		page = GameMimePageTest.openCommunity(server);
		// openCommunity has logged in a user; its account is found by the saved uid.
		CommunityState.Account me = server.state.accounts.get(GameUserManager.getUser(page).getUid());
		// Gives the logged-in user exactly one like, on bob's post.
		post(account("bob"), "hi").likes.add(new PostState.Entry(me.uid, me.nickname, "", null));
		server.failWith = 503;
		click(R.id.game_me_layout_like);
		View error = page.findViewById(R.id.game_friend_list_layout_error);
		await(() -> error.getVisibility() == View.VISIBLE);
		server.failWith = 0;
		// Tapping the error view is how the like list is loaded again.
		error.performClick();
		ListView likes = page.findViewById(R.id.game_friend_list_lv_friends);
		await(() -> likes.getAdapter() != null && likes.getAdapter().getCount() == 3);
		assertEquals(View.GONE, error.getVisibility());
	}

	@Test
	public void invalidAnswerLeadsToANewLoginAndAReload() throws Exception {
		post(account("bob"), "hi");
		openPosts(account("alice"), "stale");
		assertEquals(1, shown(list()));
		// The saved sid is now one the server knows, so the stale one led to a new login before
		// the list loaded.
		assertTrue(server.state.sessions.containsKey(GameUserManager.getUser(page).getSid()));
		server.failWith = 503;
		// The detail request fails and its error view shows.
		list().performItemClick(null, 1, 1);
		View error = page.findViewById(R.id.game_post_detail_layout_error);
		await(() -> error.getVisibility() == View.VISIBLE);
		server.failWith = 0;
		// The like button works while the detail still shows its error.
		click(R.id.game_post_detail_btn_like);
		awaitToast("赞成功");
		// With sessions cleared, the retry below has to log in again before the detail can load
		// and show the author.
		server.state.sessions.clear();
		error.performClick();
		TextView name = page.findViewById(R.id.game_post_detail_head_tv_name);
		await(() -> name.getText().toString().equals("bob"));
	}
}
