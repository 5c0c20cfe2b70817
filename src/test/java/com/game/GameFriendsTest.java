/*
 * Tests the friend tab, the followers list and a friend's detail page against a stub server's
 * community state. openAsMe stores a logged-in user and creates further accounts named a, b, c and
 * so on. The tests change the server state directly, through follows, accounts, games and
 * failWith, and then wait with the polling helpers shared from GameMimePageTest for the views to
 * show the answers.
 */
package com.game;

import static com.game.GameMimePageTest.await;
import static com.game.GameMimePageTest.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.game.bean.GameFriends;
import com.game.bean.GameUser;
import com.game.utils.GameUserManager;
import com.google.gson.Gson;
import com.sysaria.android.hvsm.R;
import com.sysaria.stub.CommunityState;
import com.sysaria.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GameFriendsTest {
	private StubServer server;
	private CommunityState.Account me;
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

	/** Stores a registered user "me" (with a session) and accounts a, b, c...; opens the community. */
	private void openAsMe(int others) throws Exception {
		// The session id comes from the server's own login, so the stored user is accepted as a
		// logged-in one.
		me = server.state.addAccount("me", "pw", false);
		String user = "{\"uid\":\"" + me.uid + "\",\"sid\":\"" + server.state.login(me) + "\",\"nickname\":\"me\"}";
		GameUserManager.saveUser(RuntimeEnvironment.getApplication(), new Gson().fromJson(user, GameUser.class));
		// The account names come from 'a' + i, so 12 others are a to l.
		for (int i = 0; i < others; i++) {
			server.state.addAccount(String.valueOf((char) ('a' + i)), "pw", false);
		}
		page = Robolectric.buildActivity(GameMimePage.class).setup().get();
	}

	private Set<String> myFollows() {
		// An insertion-ordered set is created on first use, so the follows are listed in the order
		// they were added.
		return server.state.follows.computeIfAbsent(me.uid, uid -> new LinkedHashSet<>());
	}

	private <T extends View> T view(int id) {
		return page.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private static String nameAt(AdapterView<?> grid, int position) {
		return ((GameFriends.Data) grid.getAdapter().getItem(position)).getNickname();
	}

	/** Presses the tab bar's button of that page. */
	private void tab(int tab) {
		// Tab buttons are found by their tag, which is the page constant.
		page.getWindow().getDecorView().findViewWithTag(tab).performClick();
	}

	/** Opens the friend tab, then the detail of the first person I follow. */
	private void openDetail() throws Exception {
		tab(GameMimePage.Page.FRIEND);
		GridView friends = view(R.id.game_friend_gridView);
		// The grid's adapter is only set once the followers answer has been handled.
		await(() -> friends.getAdapter() != null);
		friends.performItemClick(null, 0, 0);
		await(() -> text(R.id.game_friend_detail_tv_name).length() > 0);
	}

	@Test
	public void friendTabShowsWhomIFollowAndPeopleToFindAndOpensAFriend() throws Exception {
		openAsMe(3);
		// A visitor account is added to show that visitors are not offered among the people to
		// find.
		server.state.addAccount("visitor", "", true);
		myFollows().add(server.state.byName("b").uid);
		tab(GameMimePage.Page.FRIEND);
		GridView friends = view(R.id.game_friend_gridView);
		GridView find = view(R.id.game_friend_gridView_find);
		await(() -> find.getAdapter() != null);
		assertEquals(1, friends.getAdapter().getCount());
		assertEquals("b", nameAt(friends, 0));
		// Only a and c are offered. b is already followed, and neither me nor the visitor appears.
		assertEquals(2, find.getAdapter().getCount());
		assertEquals("a", nameAt(find, 0));
		assertEquals("c", nameAt(find, 1));

		friends.performItemClick(null, 0, 0);
		await(() -> text(R.id.game_friend_detail_tv_name).equals("b"));
		await(() -> text(R.id.game_friend_detail_tv_photo_count).equals("0"));
		assertEquals("取消关注", text(R.id.game_friend_detail_btn_follow));
	}

	@Test
	public void aVisitorSeesNoFriendsSendsNothingAndHasNoFollowOrSendButton() throws Exception {
		server.state.addAccount("bob", "pw", false);
		page = Robolectric.buildActivity(GameMimePage.class).setup().get();
		// Nobody is stored, so the page logs in as a visitor by itself.
		await(() -> GameUserManager.isGuest(page));
		tab(GameMimePage.Page.FRIEND);
		assertEquals(View.GONE, view(R.id.game_friend_layout_scroll).getVisibility());
		assertEquals(View.GONE, view(R.id.game_friend_layout_error).getVisibility());
		// A visitor's friend tab sends no followers request.
		assertFalse(server.log.contains("/account/followers"));

		tab(GameMimePage.Page.RANK);
		ListView rank = view(R.id.game_rank_lv_rank);
		// The test waits until the ranking has rows and then opens the detail from the row at
		// position 1.
		await(() -> rank.getCount() > 2);
		rank.performItemClick(null, 1, 1);
		await(() -> text(R.id.game_friend_detail_tv_name).equals("bob"));
		assertEquals(View.INVISIBLE, view(R.id.game_friend_detail_btn_follow).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.game_friend_detail_btn_send).getVisibility());
	}

	@Test
	public void followersListPagesWithMoreAndOpensTheChosenFriendNotTheFoot() throws Exception {
		// Twelve follows are more than the first page holds.
		openAsMe(12);
		for (int i = 0; i < 12; i++) {
			myFollows().add(server.state.byName(String.valueOf((char) ('a' + i))).uid);
		}
		tab(GameMimePage.Page.FRIEND);
		await(() -> view(R.id.game_friend_layout_scroll).getVisibility() == View.VISIBLE);
		view(R.id.game_friend_tv_more).performClick();
		ListView list = view(R.id.game_friend_list_lv_friends);
		// The first page shows 10 friends plus the foot row, which makes 11.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
		View more = view(R.id.game_rank_foot_btn_more);
		assertEquals(View.VISIBLE, more.getVisibility());

		more.performClick();
		// More appends the last two, giving 12 friends and the foot, which makes 13. Position 11
		// is then the twelfth account, l.
		await(() -> list.getAdapter().getCount() == 13);
		assertEquals("l", nameAt(list, 11));
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals(View.GONE, view(R.id.game_rank_foot_layout_load_more_progress).getVisibility());

		// A click at position 13, past the friend rows, opens no detail, so the detail's name view
		// is absent.
		list.performItemClick(null, 13, 13);
		assertNull(view(R.id.game_friend_detail_tv_name));
		list.performItemClick(null, 11, 11);
		await(() -> text(R.id.game_friend_detail_tv_name).equals("l"));
	}

	@Test
	public void stopFollowingThenFollowFlipsTheButtonAndTheServerState() throws Exception {
		openAsMe(1);
		String friend = server.state.byName("a").uid;
		myFollows().add(friend);
		openDetail();
		assertEquals("取消关注", text(R.id.game_friend_detail_btn_follow));

		view(R.id.game_friend_detail_btn_follow).performClick();
		await(() -> text(R.id.game_friend_detail_btn_follow).equals("关注"));
		assertFalse(myFollows().contains(friend));

		view(R.id.game_friend_detail_btn_follow).performClick();
		await(() -> text(R.id.game_friend_detail_btn_follow).equals("取消关注"));
		assertTrue(myFollows().contains(friend));

		openDetail();
		assertEquals("取消关注", text(R.id.game_friend_detail_btn_follow));

		// The follow is removed on the server, so the stop-following request fails. The test
		// expects the failure toast and the progress dialog closed.
		myFollows().remove(friend);
		view(R.id.game_friend_detail_btn_follow).performClick();
		awaitToast("数据获取失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void sendsAPrivateMessageFromTheDialogAndRefusesAnEmptyOne() throws Exception {
		openAsMe(1);
		String friend = server.state.byName("a").uid;
		myFollows().add(friend);
		openDetail();
		view(R.id.game_friend_detail_btn_send).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Sending with no text is refused by a toast, and the dialog stays open.
		dialog.findViewById(R.id.game_edit_dialog_btn_ok_send).performClick();
		awaitToast("请输入评论内容");
		assertTrue(dialog.isShowing());

		((EditText) dialog.findViewById(R.id.game_edit_dialog_et_content)).setText("hello");
		dialog.findViewById(R.id.game_edit_dialog_btn_ok_send).performClick();
		awaitToast("发送成功");
		assertFalse(dialog.isShowing());
		assertEquals(1, server.state.messages.messages.size());
		assertEquals(me.uid, server.state.messages.messages.get(0).from);
		assertEquals(friend, server.state.messages.messages.get(0).to);
		assertEquals("hello", server.state.messages.messages.get(0).text);

		// While the server answers 503, the test waits until the sending dialog closes.
		server.failWith = 503;
		view(R.id.game_friend_detail_btn_send).performClick();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.game_edit_dialog_et_content)).setText("again");
		dialog.findViewById(R.id.game_edit_dialog_btn_ok_send).performClick();
		// This is taken after the press, so it is the sending dialog rather than the edit dialog.
		Dialog sending = ShadowDialog.getLatestDialog();
		await(() -> !sending.isShowing());
	}

	/** Presses the friends tab button and returns the grid of whom I follow or of people to find. */
	private GridView friendsTab(int grid) {
		tab(GameMimePage.Page.FRIEND);
		return view(grid);
	}

	@Test
	public void aRetryAfterAFailedLoadTakesTheErrorLayerOffTheFriends() throws Exception {
		openAsMe(1);
		// The friend tab's first load fails with 503 and shows the error layer.
		server.failWith = 503;
		friendsTab(R.id.game_friend_gridView);
		View error = view(R.id.game_friend_layout_error);
		await(() -> error.getVisibility() == View.VISIBLE);
		// With the server answering again, tapping the error layer reloads the friends.
		server.failWith = 0;
		error.performClick();
		await(() -> view(R.id.game_friend_layout_scroll).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, error.getVisibility());
	}

	@Test
	public void aPersonToFindOpensHisDetailWhereHeCanBeFollowed() throws Exception {
		openAsMe(1);
		GridView find = friendsTab(R.id.game_friend_gridView_find);
		await(() -> find.getAdapter() != null);
		find.performItemClick(null, 0, 0);
		await(() -> text(R.id.game_friend_detail_tv_name).equals("a"));
		assertEquals("关注", text(R.id.game_friend_detail_btn_follow));
	}

	@Test
	public void aPersonTheServerNoLongerKnowsLeavesTheErrorShown() throws Exception {
		openAsMe(1);
		GridView find = friendsTab(R.id.game_friend_gridView_find);
		await(() -> find.getAdapter() != null);
		// The account is removed after the grid has loaded, so the detail request asks for a user
		// the server no longer has.
		server.state.accounts.remove(server.state.byName("a").uid);
		find.performItemClick(null, 0, 0);
		View error = view(R.id.game_friend_detail_layout_error);
		await(() -> error.getVisibility() == View.VISIBLE);
		// After all answers have come in, nothing has hidden the error layer.
		GameMimePageTest.settle(server);
		assertEquals(View.VISIBLE, error.getVisibility());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void onADenseScreenTheFriendCellsAre72dpWide() throws Exception {
		openAsMe(2);
		myFollows().add(server.state.byName("a").uid);
		GridView find = friendsTab(R.id.game_friend_gridView_find);
		await(() -> find.getAdapter() != null);
		// The xhdpi density is 2, so a 72 dp cell is 144 px in both grids.
		assertEquals(144, find.getRequestedColumnWidth());
		assertEquals(144, ((GridView) view(R.id.game_friend_gridView)).getRequestedColumnWidth());
	}

	@Test
	public void aFriendsDetailShowsHisGamesAndRefreshLoadsThemAgain() throws Exception {
		openAsMe(1);
		String friend = server.state.byName("a").uid;
		myFollows().add(friend);
		// Each game is a String array. The second entry is left empty.
		server.state.games.put(friend, Arrays.<String[]>asList(new String[] { "his game", "" }));
		GridView friends = friendsTab(R.id.game_friend_gridView);
		await(() -> friends.getAdapter() != null);
		friends.performItemClick(null, 0, 0);
		GridView games = view(R.id.game_friend_detail_gv_game);
		await(() -> games.getAdapter() != null);
		assertEquals(View.VISIBLE, view(R.id.game_friend_detail_layout_game).getVisibility());
		assertEquals(1, games.getAdapter().getCount());

		// A second game is added on the server, and the refresh label reloads the grid to two
		// entries.
		server.state.games.put(friend, Arrays.asList(new String[] { "his game", "" }, new String[] { "new game", "" }));
		view(R.id.game_friend_detail_tv_game_update).performClick();
		await(() -> games.getAdapter().getCount() == 2);
	}
}
