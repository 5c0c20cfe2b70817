/*
 * Renders a post's comments, or its reposts, as rows. Each row holds the writer's nickname and
 * avatar, the time as formatted by GameTimeRender, and the text. Both kinds use
 * GamePostComment.Data, so one adapter serves both lists, reading items straight from the list
 * passed in.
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
import com.game.bean.GamePostComment;
import com.game.utils.GameImageLoader;
import com.game.utils.GameTimeRender;

import java.util.ArrayList;

/**
 * The comments (or reposts) under a post in its detail page.
 */
public class GamePostDetailCommentAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<GamePostComment.Data> comments;

	public GamePostDetailCommentAdapter(Activity context,
			ArrayList<GamePostComment.Data> list) {
		activity = context;
		comments = list;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused with its views. Each bind sets every text and resets the
			// head, so nothing of the earlier comment stays.
			convertView = LayoutInflater.from(activity).inflate(GameMResource.getResourceId(activity,
					"layout", "game_layout_post_detail_comment_item"), null);
		}
		GamePostComment.Data data = comments.get(position);
		((TextView) convertView.findViewById(GameMResource.getResourceId(activity, "id",
				"game_post_detail_comment_item_tv_name"))).setText(data.getNickname());
		((TextView) convertView.findViewById(GameMResource.getResourceId(activity, "id",
				"game_post_detail_comment_item_tv_time"))).setText(GameTimeRender.format(data.getTime()));
		((TextView) convertView.findViewById(GameMResource.getResourceId(activity, "id",
				"game_post_detail_comment_item_tv_content"))).setText(data.getContent());
		ImageView head = (ImageView) convertView.findViewById(GameMResource.getResourceId(activity,
				"id", "game_post_detail_comment_item_icon_head"));
		// The default head is shown until GameImageLoader.show puts in this writer's avatar, so a
		// reused row does not show another writer's face meanwhile.
		head.setImageResource(GameMResource.getResourceId(activity, "drawable", "game_default_head"));
		GameImageLoader.show(head, activity, 1012, data.getHeadUrl());
		return convertView;
	}
}
