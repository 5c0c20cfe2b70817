/*
 * Tests the me tab and the lists it opens (comments, favourites, likes and photos), both for me
 * and for a followed account's detail, against a stub server. Posts, likes, favourites, comments
 * and games are seeded into the server state, and the views are checked once the answers have been
 * handled. The lists show a head row with the total and a foot row with the more button around
 * each page, and this is where many of the counts come from.
 */
package com.game;

import static com.game.GameMimePageTest.await;
import static com.game.GameMimePageTest.awaitToast;
import static com.game.GameMimePageTest.openCommunity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.game.adapter.GameCommentAdapter;
import com.game.bean.GameUser;
import com.game.frame.GameMainFragment;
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

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MePageTest {
	private StubServer server;
	private CommunityState.Account me;
	private CommunityState.Account other;
	private GameMimePage page;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// Two accounts exist before each test. A visitor made later is therefore the third.
		me = server.state.addAccount("alice", "pw", false);
		other = server.state.addAccount("bob", "pw", false);
	}

	@After
	public void tearDown() throws InterruptedException {
		server.stop();
		// each request that carries a session id goes over TLS
		assertEquals(java.util.List.of(), server.cleartext);
	}

	/** Stores me with the given sid and opens the community on the me tab. */
	private void open(String sid) throws InterruptedException {
		// The stored user has only a uid and a session id. The nickname on screen comes from the
		// server.
		GameUserManager.saveUser(RuntimeEnvironment.getApplication(), new Gson().fromJson(
				"{\"uid\":\"" + me.uid + "\",\"sid\":\"" + sid + "\"}", GameUser.class));
		page = Robolectric.buildActivity(GameMimePage.class).setup().get();
		await(() -> text(R.id.game_me_tv_name).length() > 0);
	}

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static int count(AdapterView<?> list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/**
	 * The entry carries the author's uid, nickname and avatar from the account.
	 */
	private static PostState.Entry by(CommunityState.Account user, String content) {
		return new PostState.Entry(user.uid, user.nickname, user.avatar, content);
	}

	/** I follow bob and open his detail from the friends tab. */
	private void openHisDetail() throws InterruptedException {
		// The follows are replaced with an immutable set that holds only the other account.
		server.state.follows.put(me.uid, java.util.Set.of(other.uid));
		page.getWindow().getDecorView().findViewWithTag(GameMimePage.Page.FRIEND).performClick();
		GridView friends = page.findViewById(R.id.game_friend_gridView);
		await(() -> count(friends) == 1);
		friends.performItemClick(null, 0, 0);
		await(() -> text(R.id.game_friend_detail_tv_name).equals("bob"));
	}

	/** A post by bob that I commented on (comments times), liked and favoured if asked, and a picture post of mine. */
	private PostState.Post seed(int comments, boolean likeAndFav) {
		PostState.Post post = server.state.posts.add(by(other, "bob's post"), null, null);
		if (likeAndFav) {
			post.likes.add(by(me, null));
			post.favs.add(me.uid);
		}
		for (int i = 0; i < comments; i++) {
			post.comments.add(by(me, "comment " + i));
		}
		// The picture address is a fixed string that the tests do not fetch.
		server.state.posts.add(by(me, "a picture"), "http://www.photo-service.example:8091/none.png", null);
		return post;
	}

	@Test
	public void showsMyNameCountsUnreadMessagesAndGamesAfterRefresh() throws Exception {
		seed(3, true);
		server.state.messages.send(other.uid, me.uid, "hi");
		server.state.messages.send(other.uid, me.uid, "there?");
		open(server.state.login(me));
		View games = page.findViewById(R.id.game_me_layout_game);
		// No games are stored yet, so the game layout ends up hidden.
		await(() -> games.getVisibility() == View.GONE);
		server.state.games.put(me.uid, Arrays.asList(new String[] { "game one", "" }, new String[] { "game two", "" }));
		page.findViewById(R.id.game_me_tv_game_update).performClick();
		assertEquals("alice", text(R.id.game_me_tv_name));
		// seed(3, true) gives 1 like, 3 comments, 1 photo and 1 favourite.
		assertEquals("1", text(R.id.game_me_tv_like_count));
		assertEquals("3", text(R.id.game_me_tv_comment_count));
		assertEquals("1", text(R.id.game_me_tv_photo_count));
		assertEquals("1", text(R.id.game_me_tv_fav_count));
		await(() -> count(page.findViewById(R.id.game_me_gv_game)) == 2);
		assertEquals(View.VISIBLE, games.getVisibility());
		assertEquals("2", text(R.id.game_me_tv_num));
		assertEquals(View.VISIBLE, page.findViewById(R.id.game_me_tv_num).getVisibility());
		// A failed refresh hides the games again.
		server.failWith = 503;
		page.findViewById(R.id.game_me_tv_game_update).performClick();
		await(() -> games.getVisibility() == View.GONE);
		// With failWith at 200, reopening the me tab ends on its error layer. Clearing failWith
		// and tapping the layer reloads it.
		server.failWith = 200;
		page.getWindow().getDecorView().findViewWithTag(GameMimePage.Page.ME).performClick();
		View error = page.findViewById(R.id.game_me_layout_error);
		await(() -> error.getVisibility() == View.VISIBLE);
		server.failWith = 0;
		error.performClick();
		await(() -> page.findViewById(R.id.game_me_layout_scroll).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aNewAvatarIsUploadedAndShown() throws Exception {
		open(server.state.login(me));
		page.findViewById(R.id.game_me_icon_game).performClick();
		// Tapping the icon starts a picker for result with request code 3.
		assertEquals(3, shadowOf(page).getNextStartedActivityForResult().requestCode);
		// The result below carries no data, so the upload takes its picture from the file written
		// here.
		File picked = new File("/sdcard/game_sdk/head_temp.png");
		picked.getParentFile().mkdirs();
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/game_icon_default.png").toPath());
		Files.write(picked.toPath(), png);
		// The result is delivered to the fragment by hand, as the picker would.
		GameMainFragment.instance.onActivityResult(3, Activity.RESULT_OK, null);
		awaitToast("头像上传成功");
		assertTrue(Arrays.equals(png, server.state.avatars.get(me.uid)));
		await(() -> server.log.contains("/account/avatar"));
		await(() -> GameUserManager.getUser(page).getAvatar().equals(me.avatar));
	}

	@Test
	public void anInvalidSessionLogsInAnewAndReloads() throws Exception {
		open("stale");
		// The stale session leads to a new visitor login. That visitor is the third account, so it
		// is named 游客3.
		assertEquals("游客3", text(R.id.game_me_tv_name));
		assertTrue(GameUserManager.isGuest(page));
	}

	@Test
	public void myCommentsListTheServersAndMoreAppends() throws Exception {
		seed(12, false);
		open(server.state.login(me));
		page.findViewById(R.id.game_me_layout_comment).performClick();
		ListView list = page.findViewById(R.id.game_commend_list_lv_comments);
		// Twelve comments give 10 rows plus the head and the foot, 12 in all. More brings in the
		// last two, making 14.
		await(() -> count(list) == 12);
		// The head shows the server's total of 12, not the number of rows loaded.
		assertEquals("我的评论：12条", head(R.id.game_commend_list_lv_comments));
		page.findViewById(R.id.game_rank_foot_btn_more).performClick();
		await(() -> count(list) == 14);
	}

	@Test
	public void actionsOnACommentedPostReachTheServer() throws Exception {
		PostState.Post post = seed(1, false);
		open(server.state.login(me));
		page.findViewById(R.id.game_me_layout_comment).performClick();
		ListView list = page.findViewById(R.id.game_commend_list_lv_comments);
		await(() -> count(list) == 3);
		// Row 0 is the head, so row 1 is the one commented post.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("bob's post", ((TextView) row.findViewById(R.id.game_comment_adapter_tv_post_content)).getText().toString());
		row.findViewById(R.id.game_comment_adapter_tv_like).performClick();
		await(() -> post.likedBy(me.uid));
		awaitToast("赞成功");
		row.findViewById(R.id.game_comment_adapter_tv_fav).performClick();
		await(() -> post.favs.contains(me.uid));
		awaitToast("收藏成功");
		row.findViewById(R.id.game_comment_adapter_tv_comment).performClick();
		send("nice");
		await(() -> post.comments.size() == 2);
		// each answer is shown before the next action, so the last toast is the forward's own
		awaitToast("评论成功");
		row.findViewById(R.id.game_comment_adapter_tv_forward).performClick();
		// A repost is sent with empty text and is still accepted.
		send("");
		await(() -> post.reposts.size() == 1);
		awaitToast("转发成功");
	}

	private void send(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.game_edit_dialog_et_content)).setText(text);
		dialog.findViewById(R.id.game_edit_dialog_btn_ok_send).performClick();
	}

	private String head(int listId) {
		ListView list = page.findViewById(listId);
		// The head row at position 0 is a TextView holding the list's title and total.
		return ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
	}

	@Test
	public void myFavouritesAndLikesListTheServers() throws Exception {
		seed(0, true);
		server.state.posts.add(by(other, "liked only"), null, null).likes.add(by(me, null));
		open(server.state.login(me));
		page.findViewById(R.id.game_me_layout_fav).performClick();
		// One favourite plus the head and foot gives 3 rows.
		await(() -> count(page.findViewById(R.id.game_friend_list_lv_friends)) == 3);
		assertEquals("我的收藏：1条", head(R.id.game_friend_list_lv_friends));
		page.onBackPressed();
		page.findViewById(R.id.game_me_layout_like).performClick();
		// Two liked posts, the seeded one and "liked only", give 4 rows.
		await(() -> count(page.findViewById(R.id.game_friend_list_lv_friends)) == 4);
		assertEquals("我赞过的帖子：2条", head(R.id.game_friend_list_lv_friends));
		page.onBackPressed();
		// The first back returns from the list to the me tab, and the second finishes the page.
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void myLikesOfferMoreAgainAfterAPage() throws Exception {
		for (int i = 0; i < 11; i++) {
			server.state.posts.add(by(other, "post " + i), null, null).likes.add(by(me, null));
		}
		open(server.state.login(me));
		page.findViewById(R.id.game_me_layout_like).performClick();
		ListView list = page.findViewById(R.id.game_friend_list_lv_friends);
		// Eleven likes give 10 rows plus the head and foot. More adds the eleventh, making 13.
		await(() -> count(list) == 12);
		page.findViewById(R.id.game_rank_foot_btn_more).performClick();
		await(() -> count(list) == 13);
		// The more button stays visible after the second page.
		assertEquals(View.VISIBLE, page.findViewById(R.id.game_rank_foot_btn_more).getVisibility());
	}

	@Test
	public void photosListMineAndListsOfAnotherUserSayHis() throws Exception {
		seed(0, false);
		open(server.state.login(me));
		// With failWith at 200 the photo list shows its error layer, and tapping the layer after
		// clearing failWith reloads it.
		server.failWith = 200;
		page.findViewById(R.id.game_me_layout_photo).performClick();
		View error = page.findViewById(R.id.game_photo_layout_error);
		await(() -> error.getVisibility() == View.VISIBLE);
		server.failWith = 0;
		error.performClick();
		await(() -> text(R.id.game_photo_tv_photo_count).equals("全部照片：1条"));
		assertEquals(1, count(page.findViewById(R.id.game_photo_gv_photo)));
		// Only his picture post counts as a photo. The text post that follows does not.
		PostState.Post his = server.state.posts.add(by(other, "his picture"), "http://www.photo-service.example:8091/his.png", null);
		server.state.posts.add(by(other, "his text"), null, null);
		his.comments.add(by(other, "his comment"));
		his.favs.add(other.uid);
		his.likes.add(by(other, null));
		openHisDetail();
		page.findViewById(R.id.game_friend_detail_layout_photo).performClick();
		// Lists of another account use his wording in their titles.
		await(() -> text(R.id.game_photo_tv_photo_count).equals("他的照片：1条"));
		page.onBackPressed();
		page.findViewById(R.id.game_friend_detail_layout_comment).performClick();
		await(() -> count(page.findViewById(R.id.game_commend_list_lv_comments)) == 3);
		assertEquals("他的评论：1条", head(R.id.game_commend_list_lv_comments));
		page.onBackPressed();
		page.findViewById(R.id.game_friend_detail_layout_fav).performClick();
		await(() -> count(page.findViewById(R.id.game_friend_list_lv_friends)) == 3);
		assertEquals("他的收藏：1条", head(R.id.game_friend_list_lv_friends));
		page.onBackPressed();
		page.findViewById(R.id.game_friend_detail_layout_like).performClick();
		await(() -> count(page.findViewById(R.id.game_friend_list_lv_friends)) == 3);
		assertEquals("他赞过的帖子：1条", head(R.id.game_friend_list_lv_friends));
	}

	/** Opens the community as a new user would: the visitor it logs in is me. */
	private void openAsVisitor() throws InterruptedException {
		page = openCommunity(server);
		// The account the page logged in as a visitor becomes me, so posts seeded later are mine.
		me = server.state.accounts.get(GameUserManager.getUser(page).getUid());
	}

	@Test
	public void listsOfAUserTheServerNoLongerKnowsLeaveTheErrorShown() throws Exception {
		open(server.state.login(me));
		openHisDetail();
		server.state.accounts.remove(other.uid);
		int[][] lists = {{R.id.game_friend_detail_layout_photo, R.id.game_photo_layout_error},
				{R.id.game_friend_detail_layout_comment, R.id.game_commend_list_layout_error},
				{R.id.game_friend_detail_layout_fav, R.id.game_friend_list_layout_error}};
		for (int[] list : lists) {
			// Each list waits for at least one new answer and then settles, before the error layer
			// is checked.
			int answered = server.log.size();
			page.findViewById(list[0]).performClick();
			// This waits until a request for this list has been logged.
			await(() -> server.log.size() > answered);
			GameMimePageTest.settle(server);
			assertEquals(View.VISIBLE, page.findViewById(list[1]).getVisibility());
			page.onBackPressed();
		}
	}

	@Test
	public void morePhotosAddsTheNextPageWhileThereAreMore() throws Exception {
		openAsVisitor();
		for (int i = 0; i < 11; i++) {
			server.state.posts.add(by(me, "picture " + i), "http://www.photo-service.example:8091/" + i + ".png", null);
		}
		page.findViewById(R.id.game_me_layout_photo).performClick();
		View more = page.findViewById(R.id.game_photo_layout_more);
		// Eleven pictures give a first page of 9 with the more layout shown. More adds the other 2
		// and hides the layout.
		await(() -> count(page.findViewById(R.id.game_photo_gv_photo)) == 9 && more.getVisibility() == View.VISIBLE);
		more.findViewById(R.id.game_rank_foot_btn_more).performClick();
		await(() -> count(page.findViewById(R.id.game_photo_gv_photo)) == 11);
		// Once every picture is loaded there is no further page, so more is gone.
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void aCommentRowsCountsFollowItsLikeAndComment() throws Exception {
		openAsVisitor();
		seed(1, false);
		page.findViewById(R.id.game_me_layout_comment).performClick();
		ListView list = page.findViewById(R.id.game_commend_list_lv_comments);
		await(() -> count(list) == 3);
		rowText(list, R.id.game_comment_adapter_tv_like).performClick();
		awaitToast("赞成功");
		// The like count becomes 1, and the comment count becomes 2: the seeded comment plus the
		// new one.
		assertEquals("赞(1)", rowText(list, R.id.game_comment_adapter_tv_like).getText().toString());
		rowText(list, R.id.game_comment_adapter_tv_comment).performClick();
		send("nice");
		awaitToast("评论成功");
		assertEquals("评论(2)", rowText(list, R.id.game_comment_adapter_tv_comment).getText().toString());
	}

	private static TextView rowText(ListView list, int id) {
		// A fresh row is built on each call, so its labels reflect the adapter's data after the
		// answer.
		return list.getAdapter().getView(1, null, list).findViewById(id);
	}
}
