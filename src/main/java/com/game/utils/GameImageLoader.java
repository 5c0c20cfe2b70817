package com.game.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Loads a picture from its URL into an ImageView and the cache; the view keeps its placeholder until then. */
public class GameImageLoader extends AsyncTask<String, Void, Bitmap> {
	private final ImageView view;

	/** kind: 1010 a post's picture, 1011 a game icon, 1012 a head; all load alike. */
	public GameImageLoader(ImageView view, Context context, int kind) {
		this.view = view;
	}

	/** Shows the cached picture of url in the view, or loads it there; an empty url leaves the view as it is. */
	public static void show(ImageView view, Context context, int kind, String url) {
		if (url == null || url.isEmpty()) {
			return;
		}
		Bitmap bitmap = GameImageBitmapCache.getInstance().getBitmap(url);
		if (bitmap == null) {
			new GameImageLoader(view, context, kind).execute(url);
		} else {
			view.setImageBitmap(bitmap);
		}
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		try (InputStream in = new URL(urls[0]).openStream()) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap != null) {
				GameImageBitmapCache.getInstance().putBitmap(urls[0], bitmap);
			}
			return bitmap;
		} catch (IOException e) {
			GameAuxiliaryUtils.log("image " + urls[0] + ": " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		}
	}
}
