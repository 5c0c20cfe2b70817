/*
 * Renders the users who liked a post, one row each with the nickname and avatar from
 * GamePostLike.Data. It binds like the comment rows, but has no time or text.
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
import com.game.bean.GamePostLike;
import com.game.utils.GameImageLoader;

import java.util.ArrayList;

/**
 * The likes under a post in its detail page.
 */
public class GamePostDetailLikeAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<GamePostLike.Data> likes;

	public GamePostDetailLikeAdapter(Activity context,
			ArrayList<GamePostLike.Data> list) {
		activity = context;
		likes = list;
	}

	@Override
	public int getCount() {
		return likes.size();
	}

	@Override
	public Object getItem(int position) {
		return likes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when none is recycled; a reused row gets its name and head
			// set again below.
			convertView = LayoutInflater.from(activity).inflate(GameMResource.getResourceId(activity,
					"layout", "game_layout_post_detail_like_item"), null);
		}
		GamePostLike.Data data = likes.get(position);
		((TextView) convertView.findViewById(GameMResource.getResourceId(activity, "id",
				"game_post_detail_like_item_tv_name"))).setText(data.getNickname());
		ImageView head = (ImageView) convertView.findViewById(GameMResource.getResourceId(activity,
				"id", "game_post_detail_like_item_icon_head"));
		// The default head goes in first, then the loader runs, so a reused row does not keep the
		// previous user's avatar.
		head.setImageResource(GameMResource.getResourceId(activity, "drawable", "game_default_head"));
		GameImageLoader.show(head, activity, 1012, data.getHeadUrl());
		return convertView;
	}
}
