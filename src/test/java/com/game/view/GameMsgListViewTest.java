/*
 * Drives the private-message screens of GameMimePage under Robolectric against the stub server:
 * the summary list, one dialogue, sending, retrying, error layers and the more button. setUp opens
 * the community page and adds bob and carol, whom the tests address as uids 2 and 3, with uid 1 as
 * the page's own user. Each test seeds MessageState, clicks through the page and polls with await
 * until the shared list reaches an expected row count. tearDown also checks that no request went
 * to the stub in cleartext.
 */
package com.game.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.game.GameMimePageTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.game.GameMimePage;
import com.game.GameMimePageTest;
import com.game.bean.GameUser;
import com.game.utils.GameUserManager;
import com.google.gson.Gson;
import com.sysaria.android.hvsm.R;
import com.sysaria.stub.MessageState;
import com.sysaria.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
public class GameMsgListViewTest {
	private StubServer server;
	private MessageState messages;
	private GameMimePage page;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		messages = server.state.messages;
		page = GameMimePageTest.openCommunity(server);
		server.state.addAccount("bob", "pw", false);
		server.state.addAccount("carol", "pw", false);
	}

	@After
	public void tearDown() throws InterruptedException {
		server.stop();
		// each request that carries a session id goes over TLS
		assertEquals(java.util.List.of(), server.cleartext);
	}

	private ListView list() {
		return (ListView) page.findViewById(R.id.game_msg_list_lv_msgs);
	}

	/** The text of a view in the list's row at position (headers counted). */
	private String row(int position, int id) {
		// Passing a null convertView makes the adapter build a fresh row, so positions that are
		// not laid out on screen can still be read.
		View row = list().getAdapter().getView(position, null, list());
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Opens my messages, then the dialogue with the first person listed (bob, uid 2). */
	private GameMsgDetailListView openDialogue() throws InterruptedException {
		page.findViewById(R.id.game_me_layout_msg).performClick();
		// A count above 2 means at least one summary has loaded next to the header and the other
		// row. Position 1 is then the first summary, because position 0 is the header.
		await(() -> list().getCount() > 2);
		list().performItemClick(null, 1, 0);
		await(() -> list().getCount() > 1);
		// The summaries and the dialogue share one ListView id, so the dialogue view is found
		// three parents up from that list.
		return (GameMsgDetailListView) list().getParent().getParent().getParent();
	}

	private void meTab() {
		page.getWindow().getDecorView().findViewWithTag(GameMimePage.Page.ME).performClick();
	}

	private void send(String text) {
		((EditText) page.findViewById(R.id.game_msg_list_et_content)).setText(text);
		page.findViewById(R.id.game_msg_list_btn_send).performClick();
	}

	@Test
	public void listShowsOneSummaryPerPersonNewestFirstWithTheCount() throws Exception {
		messages.send("2", "1", "hi from bob");
		messages.send("1", "3", "hi carol");
		messages.send("1", "2", "hi bob");
		page.findViewById(R.id.game_me_layout_msg).performClick();
		await(() -> list().getCount() == 4);
		// Bob comes first because the newest message, "hi bob", is his. The four rows are the
		// header counting two conversations, bob, carol and one more row at position 3.
		assertEquals("我的私信摘要：2条", ((TextView) list().getAdapter().getView(0, null, list())).getText());
		assertEquals("bob", row(1, R.id.game_msg_item_tv_name));
		assertEquals("hi bob", row(1, R.id.game_msg_item_tv_text));
		assertEquals("carol", row(2, R.id.game_msg_item_tv_name));
		// Real taps on the header and on the row at position 3 must leave the list as it is and
		// must not ask the stub for a dialogue.
		tap(list().getChildAt(0));
		tap(list().getChildAt(3));
		assertEquals(4, list().getCount());
		assertFalse(server.log.contains("/post/pmsgDialogue"));
	}

	/** A touch down and up in the middle of a view, through the window. */
	private void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// This is the centre of the view in window coordinates, because the events go through the
		// decor view.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		page.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		page.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling for a second lets the click that the touch-up posts run before the test checks
		// anything.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void staleSessionLogsInAgainAsAVisitorAndLoads() throws Exception {
		messages.send("2", "4", "welcome");
		// The saved user's sid "stale" is unknown to the stub. The page has to log in again as a
		// visitor, and the message to uid 4 is expected to reach that new login.
		GameUserManager.saveUser(page, new Gson().fromJson("{\"uid\":\"1\",\"sid\":\"stale\"}", GameUser.class));
		page.findViewById(R.id.game_me_layout_msg).performClick();
		await(() -> list().getCount() == 3);
		assertEquals("welcome", row(1, R.id.game_msg_item_tv_text));
		assertFalse("stale".equals(GameUserManager.getUser(page).getSid()));
	}

	@Test
	public void summaryOpensTheDialogueNewestLastAndMoreLoadsTheOlderPageAbove() throws Exception {
		// Odd i goes from bob to me and even i from me to bob. So the messages m1 to m12 end with
		// m12, which is mine.
		for (int i = 1; i <= 12; i++) {
			messages.send(i % 2 == 0 ? "1" : "2", i % 2 == 0 ? "2" : "1", "m" + i);
		}
		GameMsgDetailListView dialogue = openDialogue();
		// The first page holds the newest ten, m3 to m12, at positions 1 to 10 below position 0.
		// Own messages are named 我 ("me").
		assertEquals(11, list().getCount());
		assertEquals("m3", row(1, R.id.game_msg_detail_tv_text));
		assertEquals("bob", row(1, R.id.game_msg_detail_tv_name));
		assertEquals("m12", row(10, R.id.game_msg_detail_tv_text));
		assertEquals("我", row(10, R.id.game_msg_detail_tv_name));

		dialogue.loadMoreButton.performClick();
		// The older page puts m1 and m2 above the rest. Now all twelve rows are messages, m1 at
		// position 0 down to m12 at position 11.
		await(() -> list().getCount() == 12);
		assertEquals("m1", row(0, R.id.game_msg_detail_tv_text));
		assertEquals("m12", row(11, R.id.game_msg_detail_tv_text));
	}

	@Test
	public void openingADialogueLowersTheMePagesUnreadCount() throws Exception {
		messages.send("3", "1", "hello");
		messages.send("2", "1", "hi");
		meTab();
		// Two unread messages from two people show as 2 on the me tab. Opening bob's dialogue must
		// bring the count down to 1.
		await(() -> "2".equals(((TextView) page.findViewById(R.id.game_me_tv_num)).getText().toString()));
		openDialogue();
		meTab();
		await(() -> "1".equals(((TextView) page.findViewById(R.id.game_me_tv_num)).getText().toString()));
	}

	@Test
	public void sendingAddsTheMessageAndClearsTheFieldAndAnEmptyTextIsRefused() throws Exception {
		messages.send("2", "1", "hello");
		GameMsgDetailListView dialogue = openDialogue();
		// Text that is only whitespace is refused with the toast "please enter message content",
		// and no send request is made.
		send("  ");
		assertEquals("请输入私信内容", ShadowToast.getTextOfLatestToast());
		assertFalse(server.log.contains("/post/sendmsg"));

		send("hello bob");
		// The third row is the sent message below the header and "hello". The stub stores it
		// second in the conversation.
		await(() -> list().getCount() == 3);
		assertEquals("hello bob", row(2, R.id.game_msg_detail_tv_text));
		assertEquals("", ((EditText) page.findViewById(R.id.game_msg_list_et_content)).getText().toString());
		assertEquals("hello bob", messages.between("1", "2").get(1).text);

		send("again");
		// This is read right after the click, while the second send is in flight, so the progress
		// dialog still shows "sending...".
		assertEquals("发送中...", shadowOf(dialogue.progressDialog).getMessage().toString());
		await(() -> list().getCount() == 4);
	}

	@Test
	public void refusedSendIsMarkedFailedAndRetrySendsItAgain() throws Exception {
		messages.send("2", "1", "hello");
		GameMsgDetailListView dialogue = openDialogue();
		// The stub refuses these 141 characters until maxText is raised to 200 further down.
		String longText = new String(new char[141]).replace('\0', 'x');
		send(longText);
		await(() -> list().getCount() == 3);
		// The refused message is at index 1 of msgList, after "hello", with state 3. Its row is
		// position 2 because of the header, and only "hello" is stored.
		assertEquals(3, dialogue.msgList.get(1).getState());
		View retry = list().getAdapter().getView(2, null, list()).findViewById(R.id.game_msg_detail_btn_retry);
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals(1, messages.between("1", "2").size());

		// A retry that meets a 503 must close the progress dialog without putting the error layer
		// over the dialogue.
		server.failWith = 503;
		retry.performClick();
		await(() -> !dialogue.progressDialog.isShowing());
		assertEquals(View.GONE, page.findViewById(R.id.game_msg_list_layout_error).getVisibility());
		server.failWith = 0;
		send("next");
		await(() -> list().getCount() == 4);
		// "next" was stored before the retry, so the retried long text becomes the third stored
		// message (index 2). Its state goes to 0 and its retry button hides.
		messages.maxText = 200;
		retry.performClick();
		await(() -> dialogue.msgList.get(1).getState() == 0);
		assertEquals(View.GONE, list().getAdapter().getView(2, null, list())
				.findViewById(R.id.game_msg_detail_btn_retry).getVisibility());
		assertEquals(longText, messages.between("1", "2").get(2).text);
	}

	@Test
	public void aRetryAfterAFailedLoadTakesTheErrorLayerOffTheSummariesAndTheDialogue() throws Exception {
		messages.send("2", "1", "hello");
		server.failWith = 503;
		page.findViewById(R.id.game_me_layout_msg).performClick();
		// The summary load fails first. Clicking the error layer reloads three rows: header, bob
		// and the other row.
		retryAfterFailure(3);
		server.failWith = 503;
		// With the stub failing again, opening bob's dialogue and sending leave the error layer
		// up. The retry then reloads the dialogue to two rows.
		list().performItemClick(null, 1, 0);
		send("hi");
		retryAfterFailure(2);
	}

	private void retryAfterFailure(int rows) throws InterruptedException {
		View error = page.findViewById(R.id.game_msg_list_layout_error);
		// Waits for the error layer, stops the failures, then clicks the layer. The reload must
		// reach the given row count and hide the layer.
		await(() -> error.getVisibility() == View.VISIBLE);
		server.failWith = 0;
		error.performClick();
		await(() -> list().getCount() == rows);
		assertEquals(View.GONE, error.getVisibility());
	}

	@Test
	public void summariesOfferMoreAgainAfterAPageAndNoSendBox() throws Exception {
		for (int i = 0; i < 11; i++) {
			// Eleven new accounts each send me one message, giving eleven separate summaries.
			messages.send(server.state.addAccount("p" + i, "pw", false).uid, "1", "hi");
		}
		page.findViewById(R.id.game_me_layout_msg).performClick();
		// The summaries show 12 rows and then 13 after more. The more button stays visible, and
		// the send box is hidden because this list is not a dialogue.
		await(() -> list().getCount() == 12);
		assertEquals(View.GONE, page.findViewById(R.id.game_msg_list_layout_send).getVisibility());
		page.findViewById(R.id.game_rank_foot_btn_more).performClick();
		await(() -> list().getCount() == 13);
		assertEquals(View.VISIBLE, page.findViewById(R.id.game_rank_foot_btn_more).getVisibility());
	}

	@Test
	public void dialogueOffersMoreAgainAfterAnOlderPage() throws Exception {
		for (int i = 1; i <= 21; i++) {
			messages.send("2", "1", "m" + i);
		}
		openDialogue();
		page.findViewById(R.id.game_rank_foot_btn_more).performClick();
		// Twenty-one messages from bob fill 21 rows after one more, and the button is offered
		// again.
		await(() -> list().getCount() == 21);
		assertEquals(View.VISIBLE, page.findViewById(R.id.game_rank_foot_btn_more).getVisibility());
	}

	@Test
	public void sendAfterMoreOnAOnePageDialogueIsAdded() throws Exception {
		messages.send("2", "1", "hello");
		openDialogue();
		View more = page.findViewById(R.id.game_rank_foot_btn_more);
		more.performClick();
		// More on a one-page dialogue is done once the button shows again. A send after that must
		// still add a third row and be stored second.
		await(() -> more.getVisibility() == View.VISIBLE);
		send("hi");
		await(() -> list().getCount() == 3);
		assertEquals("hi", messages.between("1", "2").get(1).text);
	}
}
