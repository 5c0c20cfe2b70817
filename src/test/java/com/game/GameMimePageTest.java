/*
 * Tests the login panel of the community page, for visitor, register and login flows, against a
 * stub server. It also holds the polling helpers that the other community tests import: await,
 * awaitToast, openCommunity and settle. These run Robolectric's main looper between checks, so
 * that answers arriving from the stub server's thread are handled on the main thread.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.game.utils.GameUserManager;
import com.sysaria.android.hvsm.R;
import com.sysaria.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameMimePageTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
	}

	@After
	public void tearDown() throws InterruptedException {
		server.stop();
		// each request that carries a session id goes over TLS
		assertEquals(List.of(), server.cleartext);
	}

	/**
	 * Fails with "timed out" if the condition is still false after 10 seconds. Otherwise it idles
	 * the main looper and sleeps 10 ms between checks.
	 */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// Idling the main looper lets posted answers and toasts run before the next check.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * On timeout the assertion is repeated with assertEquals, so the failure shows the latest
	 * toast next to the one expected.
	 */
	static void awaitToast(String text) throws InterruptedException {
		try {
			await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError timedOut) {
			assertEquals("latest toast", text, ShadowToast.getTextOfLatestToast());
		}
	}

	private GameMimePage open() throws InterruptedException {
		GameMimePage page = openCommunity(server);
		await(() -> ((TextView) page.findViewById(R.id.game_nickname_tv_nickname)).length() > 0);
		return page;
	}

	/**
	 * Opens the community and waits until the me page's loads are answered (its user saved again), then settles, so
	 * that no earlier page's load saves its user later.
	 */
	public static GameMimePage openCommunity(StubServer server) throws InterruptedException {
		// Only log entries made after this point count as this page's answers.
		int before = server.log.size();
		GameMimePage page = Robolectric.buildActivity(GameMimePage.class).setup().get();
		await(() -> GameUserManager.isLogin(page));
		await(() -> {
			// A copy of the log is taken so that the sub-list is read from a fixed snapshot.
			List<String> log = List.copyOf(server.log);
			List<String> answered = log.subList(before, log.size());
			return answered.contains("/post/msgCount") && answered.contains("/account/games");
		});
		// Settling afterwards lets any remaining loads finish before the caller goes on.
		settle(server);
		return page;
	}

	/** Runs the main looper until no answer has come for 300 ms, so that the loads under way are done. */
	public static void settle(StubServer server) throws InterruptedException {
		// Each round idles the looper 30 times with 10 ms sleeps, about 300 ms, and rounds repeat
		// until a round ends with the same log size. For example, a log of 5 that grows to 6 in
		// the first round needs a second round, which ends if the log stays at 6.
		for (int answered = -1; answered != server.log.size(); ) {
			answered = server.log.size();
			for (int i = 0; i < 30; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		}
	}

	/** Types a name and a password and presses a button of the login panel. */
	private static void submit(GameMimePage page, String name, String password, int button) {
		// The login panel is opened first, so that the name and password fields are in place.
		page.findViewById(R.id.game_nickname_btn_start_login).performClick();
		((EditText) page.findViewById(R.id.game_nickname_et_nickname)).setText(name);
		((EditText) page.findViewById(R.id.game_nickname_et_password)).setText(password);
		page.findViewById(button).performClick();
	}

	private static String nickname(GameMimePage page) {
		return ((TextView) page.findViewById(R.id.game_nickname_tv_nickname)).getText().toString();
	}

	@Test
	public void opensWithNobodyStoredAsAVisitorShowingItsNickname() throws Exception {
		GameMimePage page = open();
		// With no accounts on the server, the visitor made is the first one, and the server then
		// has exactly one account.
		assertEquals("游客1", nickname(page));
		assertTrue(GameUserManager.isGuest(page));
		assertEquals(1, server.state.accounts.size());
	}

	@Test
	public void registersThenLogsInWithThatNameOnAFreshStart() throws Exception {
		GameMimePage page = open();
		submit(page, "alice", "secret", R.id.game_nickname_btn_resgiter);
		awaitToast("注册成功");
		await(() -> nickname(GameMimePage.instance).equals("alice"));
		assertFalse(GameUserManager.isGuest(page));
		String registeredSid = GameUserManager.getUser(page).getSid();

		GameMimePage fresh = open();
		submit(fresh, "alice", "secret", R.id.game_nickname_btn_login);
		awaitToast("登录成功");
		String sid = GameUserManager.getUser(fresh).getSid();
		// A fresh login gets a new session, which the server maps to the registered account's uid.
		assertFalse(sid.equals(registeredSid));
		assertEquals(server.state.byName("alice").uid, server.state.sessions.get(sid));
	}

	@Test
	public void refusesATakenNameAndAWrongPassword() throws Exception {
		GameMimePage page = open();
		// The visitor's own name is already taken, so registering it is refused. Logging in with
		// it and a made-up password gives the wrong-password toast.
		submit(page, "游客1", "secret", R.id.game_nickname_btn_resgiter);
		awaitToast("用户名已存在");
		submit(page, "游客1", "secret", R.id.game_nickname_btn_login);
		awaitToast("密码错误");
		assertEquals(1, server.state.accounts.size());
	}

	@Test
	public void refusesAnEmptyNameOrPasswordBeforeAnyRequest() throws Exception {
		GameMimePage page = open();
		// The login requests are counted before and after. The empty-field toasts are shown
		// without waiting, so no request has been sent.
		int logins = Collections.frequency(List.copyOf(server.log), "/account/login");
		submit(page, "", "secret", R.id.game_nickname_btn_resgiter);
		assertEquals("名号不能为空", ShadowToast.getTextOfLatestToast());
		submit(page, "bob", "", R.id.game_nickname_btn_login);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(logins, Collections.frequency(List.copyOf(server.log), "/account/login"));
	}

	@Test
	public void withoutNetworkShowsTheNetworkErrorAndSendsNothing() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network is reported, so both the visitor button and the login button stop at
		// the network toast.
		shadowOf(manager).setActiveNetworkInfo(null);
		GameMimePage page = Robolectric.buildActivity(GameMimePage.class).setup().get();
		page.findViewById(R.id.game_nickname_btn_visitor).performClick();
		awaitToast("网络不可用，请检查网络连接");
		submit(page, "bob", "secret", R.id.game_nickname_btn_login);
		// One idle runs anything posted by the press, so a late request would show up in the log.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
		assertTrue(server.log.isEmpty());
		assertFalse(GameUserManager.isLogin(page));
	}
}
