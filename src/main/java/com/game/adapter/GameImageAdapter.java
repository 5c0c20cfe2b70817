/*
 * Builds one view per recommended ad for the head's image flow, showing the ad's picture and
 * title. The ad's comment and like counts are not shown; they are stored on the title view as
 * keyed tags. The ads list is held by reference, and each position doubles as its item id.
 */
package com.game.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.bean.GameRecommend;
import com.game.utils.GameImageLoader;

import java.util.ArrayList;

/**
 * One view per ad of the recommend head's flow: its picture and its title, which carries the
 * ad's comment and like counts as tags.
 */
public class GameImageAdapter extends BaseAdapter {

	Activity activity;
	ArrayList<GameRecommend.Ads> ads;

	public GameImageAdapter(Activity context, ArrayList<GameRecommend.Ads> ads) {
		this.activity = context;
		this.ads = ads;
	}

	@Override
	public int getCount() {
		return ads.size();
	}

	@Override
	public Object getItem(int position) {
		return ads.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(GameMResource.getResourceId(activity,
					"layout", "game_layout_recommend_image"), parent, false);
		}
		GameRecommend.Ads ad = ads.get(position);
		TextView title = (TextView) convertView.findViewById(GameMResource.getResourceId(activity,
				"id", "game_head_tv_image_title"));
		title.setText(ad.getTitle());
		// Both tag keys are id resources found by name. View.setTag with a key throws unless the
		// key is an application id resource, so both id names must exist. Code that reads these
		// counts back must use the same names.
		title.setTag(GameMResource.getResourceId(activity, "id", "game_head_tv_image_comment_count"),
				ad.getCommentCount());
		title.setTag(GameMResource.getResourceId(activity, "id", "game_head_tv_image_like_count"),
				ad.getLikeCount());
		ImageView image = (ImageView) convertView.findViewById(GameMResource.getResourceId(activity,
				"id", "game_head_iv_image"));
		// Reset to the default picture before the load, so a reused view does not show another
		// ad's image meanwhile.
		image.setImageResource(GameMResource.getResourceId(activity, "drawable", "game_icon_default"));
		GameImageLoader.show(image, activity, 1010, ad.getImageUrl());
		return convertView;
	}
}
