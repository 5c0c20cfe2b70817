/*
 * Robolectric tests for the community's recommend and rank tabs, opening the community in setUp
 * and switching tabs by the text of their buttons. Seed helpers write posts into
 * server.state.recommended and set accounts' integral and waves before the tab is pressed, so the
 * tab's first load sees them. failsThenLoads covers a failed load followed by a tap on the error
 * view, and tearDown checks that the server saw no cleartext requests.
 */
package com.game;

import static com.game.GameMimePageTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.game.bean.GameRank;
import com.game.bean.GameRecommend;
import com.sysaria.android.hvsm.R;
import com.sysaria.stub.CommunityState;
import com.sysaria.stub.PostState;
import com.sysaria.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RecommendRankTabsTest {
	private StubServer server;
	private GameMimePage page;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// openCommunity logs in account "1", the user whose own rank the rank head shows.
		page = GameMimePageTest.openCommunity(server);
	}

	@After
	public void tearDown() throws InterruptedException {
		server.stop();
		// each request that carries a session id goes over TLS
		assertEquals(java.util.List.of(), server.cleartext);
	}

	/** Presses the tab bar's button with that name. */
	private void tab(String name) {
		ArrayList<View> buttons = new ArrayList<View>();
		// Any view whose text contains the name matches, so the tab button must be the first
		// match.
		page.getWindow().getDecorView().findViewsWithText(buttons, name, View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
	}

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private void post(CommunityState.Account author, String text, String image, int comments, int likes) {
		PostState.Entry entry = new PostState.Entry(author.uid, author.nickname, "", text);
		PostState.Post post = server.state.posts.add(entry, image, null);
		// Repeating the author's entry gives the post that many comments and likes.
		post.comments.addAll(Collections.nCopies(comments, entry));
		post.likes.addAll(Collections.nCopies(likes, entry));
		// Only posts listed here by id are recommended.
		server.state.recommended.add(post.id);
	}

	private ListView openRecommend() throws InterruptedException {
		CommunityState.Account alice = server.state.addAccount("alice", "pw", false);
		alice.nickname = "Alice";
		// The two posts with an image fill the head's flow; the text-only post is listed only as
		// content.
		post(alice, "Castle night", "http://www.gamehost.example:8091/pic/7.png", 3, 5);
		post(alice, "Bridge", "http://www.gamehost.example:8091/pic/9.png", 1, 2);
		post(server.state.accounts.get("1"), "Just text", null, 0, 0);
		tab("推荐");
		ListView list = page.findViewById(R.id.game_recommend_lv_recommend);
		await(() -> list.getVisibility() == View.VISIBLE);
		return list;
	}

	private String title(ViewGroup flow, int child) {
		return ((TextView) flow.getChildAt(child).findViewById(R.id.game_head_tv_image_title)).getText().toString();
	}

	@Test
	public void recommendShowsAdsWithTheirCountsTheContentsAndThePlayers() throws Exception {
		ListView list = openRecommend();
		// Two distinct authors post: Alice and account "1".
		assertEquals("2", text(R.id.game_recommend_head_tv_gamer_count));
		assertEquals(3, rows(list));
		assertEquals("Alice", ((GameRecommend.Content) list.getItemAtPosition(1)).getNickname());
		assertEquals("Just text", ((GameRecommend.Content) list.getItemAtPosition(3)).getContent());
		ViewGroup flow = page.findViewById(R.id.game_recommend_head_viewflow);
		assertEquals(2, flow.getChildCount());
		assertEquals("Castle night", title(flow, 0));
		assertEquals("Bridge", title(flow, 1));
		assertEquals("3", text(R.id.game_recommend_head_tv_comment_count));
		assertEquals("5", text(R.id.game_recommend_head_tv_like_count));

		// Every 5 seconds the flow moves on: first to Bridge's 1 comment and 2 likes, then back
		// round to Castle night's 3 and 5.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("1", text(R.id.game_recommend_head_tv_comment_count));
		assertEquals("2", text(R.id.game_recommend_head_tv_like_count));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("3", text(R.id.game_recommend_head_tv_comment_count));
		assertEquals("5", text(R.id.game_recommend_head_tv_like_count));
	}

	@Test
	public void aContentOpensItsPost() throws Exception {
		ListView list = openRecommend();
		// Position 0 is the head, so this click opens nothing; position 2 is the second content,
		// Bridge.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 2, 2);
		await(() -> "Bridge".equals(text(R.id.game_post_detail_head_tv_content)));
		assertEquals("Alice", text(R.id.game_post_detail_head_tv_name));
	}

	/** Opens the tab while the server answers status with no body: the error shows, and a tap on it loads the tab. */
	private void failsThenLoads(String name, int status, int errorId, int shownId) throws InterruptedException {
		server.failWith = status;
		tab(name);
		View error = page.findViewById(errorId);
		await(() -> error.getVisibility() == View.VISIBLE);
		server.failWith = 0;
		error.performClick();
		View shown = page.findViewById(shownId);
		await(() -> shown.getVisibility() == View.VISIBLE);
	}

	@Test
	public void aFailedRecommendOrRankShowsTheErrorAndATapLoadsAgain() throws Exception {
		failsThenLoads("推荐", 503, R.id.game_recommend_layout_error, R.id.game_recommend_lv_recommend);
		// A 200 answer with no body counts as a failure just as a 503 does.
		failsThenLoads("推荐", 200, R.id.game_recommend_layout_error, R.id.game_recommend_lv_recommend);
		failsThenLoads("排行", 503, R.id.game_rank_layout_error, R.id.game_rank_layout_scroll);
		failsThenLoads("排行", 200, R.id.game_rank_layout_error, R.id.game_rank_layout_scroll);
	}

	private ListView openRank() throws InterruptedException {
		// Integrals: p1..p11 get 10..110 and the user 55; only p6..p11 (60..110) score more, so
		// the user ranks 7th of 12.
		server.state.accounts.get("1").integral = 55;
		for (int i = 1; i <= 11; i++) {
			CommunityState.Account player = server.state.addAccount("p" + i, "pw", false);
			player.integral = i * 10;
			// Waves: p1 gets 11 down to p11 with 1 and the user 0, which reverses the order in
			// survival mode.
			player.waves = 12 - i;
		}
		tab("排行");
		await(() -> rows(page.findViewById(R.id.game_rank_lv_rank)) > 0);
		return page.findViewById(R.id.game_rank_lv_rank);
	}

	private String player(ListView list, int position) {
		return ((GameRank.RankData) list.getItemAtPosition(position)).getNickname();
	}

	@Test
	public void rankShowsMyRankAndPagesThenTheSurvivalModeReloadsFromPageOne() throws Exception {
		ListView list = openRank();
		assertEquals("7", text(R.id.game_rank_head_tv_rank));
		assertEquals("55 分", text(R.id.game_rank_head_tv_integral));
		assertEquals("共12个玩家", text(R.id.game_rank_head_tv_count));
		assertEquals(10, rows(list));
		// p11 leads with 110.
		assertEquals("p11", player(list, 1));

		page.findViewById(R.id.game_rank_foot_btn_more).performClick();
		await(() -> rows(list) == 12);
		// The second page brings the last 2 rows; p1, with 10, is last at position 12.
		assertEquals("p1", player(list, 12));

		page.findViewById(R.id.game_rank_head_cb_model).performClick();
		assertEquals("生存模式", text(R.id.game_rank_head_tv_model));
		// The mode switch reloads from page one: p1 now leads with 11 waves, and the user, with 0,
		// is 12th.
		await(() -> rows(list) == 10);
		assertEquals("p1", player(list, 1));
		assertEquals("12", text(R.id.game_rank_head_tv_rank));
		assertEquals("生存波数：0", text(R.id.game_rank_head_tv_integral));
	}

	@Test
	public void aRankedPlayerNotTheHeaderNorTheFootOpensTheirDetail() throws Exception {
		ListView list = openRank();
		list.performItemClick(null, 0, 0);
		// The last position is the footer; neither click opens a detail.
		list.performItemClick(null, list.getCount() - 1, 0);
		assertNull(page.findViewById(R.id.game_friend_detail_tv_name));
		// Position 2 is the second ranked player, p10.
		list.performItemClick(null, 2, 2);
		await(() -> "p10".equals(text(R.id.game_friend_detail_tv_name)));
	}

	@Test
	public void theMePageRefreshesTheRankPage() throws Exception {
		boolean[] refreshed = { false };
		openRank().getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				refreshed[0] = true;
			}
		});
		// Switching to the me page makes the rank adapter notify its observers.
		page.getWindow().getDecorView().findViewWithTag(GameMimePage.Page.ME).performClick();
		await(() -> refreshed[0]);
	}

	@Test
	public void aLostSessionLogsInAgainAndLoadsTheRank() throws Exception {
		server.state.sessions.clear();
		ListView list = openRank();
		// The seed makes 12 accounts; the new login after the lost session adds a 13th, which
		// ranks last at 13.
		assertEquals(13, server.state.accounts.size());
		assertEquals("13", text(R.id.game_rank_head_tv_rank));
	}
}
