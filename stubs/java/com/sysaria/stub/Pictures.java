/*
 * Part of the starts (not app code): saves a picture of an activity's window under Robolectric,
 * which stands in for the Android host. Needs @GraphicsMode(GraphicsMode.Mode.NATIVE).
 */
package com.sysaria.stub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

public class Pictures {
	public static void save(Activity activity, String path) throws IOException {
		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture of " + activity.getClass().getSimpleName() + " saved to " + path);
	}
}
