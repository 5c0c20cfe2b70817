/*
 * Start of the community (not a test; surefire's default patterns leave it out): starts the stub server,
 * opens com.game.GameMimePage with Robolectric as the Android host, prints the texts that came up and
 * saves a picture of the window to target/community.png.
 * Run: mvn -B test -Dtest=CommunityStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.sysaria.stub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.GameMimePage;
import com.game.utils.GameUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityStart {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		try {
			GameMimePage page = Robolectric.buildActivity(GameMimePage.class).setup().get();
			long deadline = System.currentTimeMillis() + 10000;
			while (!GameUserManager.isLogin(page) && System.currentTimeMillis() < deadline) {
				Thread.sleep(20);
			}
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Community requests: " + server.log);
			View window = page.getWindow().getDecorView();
			print(window);
			Pictures.save(page, "target/community.png");
		} finally {
			server.stop();
		}
	}

	/** The texts of the views shown, one a line. */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
