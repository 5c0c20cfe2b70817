/*
 * pickImage opens an image picker with crop extras that ask for width by height and for output as
 * the target. The caller's onActivityResult for that requestCode can then read the picture back
 * with decodeBitmap.
 */
package com.game.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/** Picks a picture (cropped to a size) into a file uri for a result, and decodes it. */
public class GamePhotoUtils {

	public static void pickImage(Activity activity, Uri output, int width, int height, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra("crop", "true")
				.putExtra("outputX", width).putExtra("outputY", height).putExtra(MediaStore.EXTRA_OUTPUT, output);
		activity.startActivityForResult(intent, requestCode);
	}

	public static Bitmap decodeBitmap(Context context, Uri uri) {
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			// Null also comes back when the stream opens but does not decode to an image.
			return null;
		}
	}
}
