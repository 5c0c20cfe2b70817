/*
 * One picture cell per photo URL of a GamePhotoResult page. The list is held by reference, and
 * each position is its own id.
 */
package com.game.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.game.base.GameMResource;
import com.game.bean.GamePhotoResult;
import com.game.utils.GameImageLoader;

import java.util.ArrayList;

/** One picture cell per photo of a user's posts. */
public class GamePhotoAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<GamePhotoResult.Data> photos;

	public GamePhotoAdapter(Activity activity, ArrayList<GamePhotoResult.Data> photos) {
		this.activity = activity;
		this.photos = photos;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a missing cell is inflated; a recycled one keeps its layout and only gets a new
			// picture.
			convertView = LayoutInflater.from(activity).inflate(
					GameMResource.getResourceId(activity, "layout", "game_layout_photo_item"), null);
		}
		ImageView image = (ImageView) convertView.findViewById(
				GameMResource.getResourceId(activity, "id", "game_photo_item_img"));
		// The default picture goes in first, so a reused cell does not show the last photo while
		// the new one loads.
		image.setImageResource(GameMResource.getResourceId(activity, "drawable", "game_icon_default"));
		GameImageLoader.show(image, activity, 1011, photos.get(position).getUrl());
		return convertView;
	}
}
