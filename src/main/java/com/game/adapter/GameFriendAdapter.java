/*
 * Shows friends as cells, one per GameFriends.Data, each with the friend's nickname and avatar, in
 * a layout chosen by name. The public constructor uses the grid cell layout. The package
 * constructor lets GameFriendListAdapter pass a row layout instead, which must hold the same two
 * view ids.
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
import com.game.bean.GameFriends;
import com.game.utils.GameImageLoader;

import java.util.ArrayList;

/**
 * A friend as a grid cell: his avatar above his name.
 */
public class GameFriendAdapter extends BaseAdapter {
	Activity activity;
	ArrayList<GameFriends.Data> friends;
	/**
	 * Name of the layout resource, looked up through GameMResource each time a cell is inflated.
	 */
	private String layout;

	public GameFriendAdapter(Activity activity, ArrayList<GameFriends.Data> friends) {
		this(activity, friends, "game_layout_friend_item");
	}

	GameFriendAdapter(Activity activity, ArrayList<GameFriends.Data> friends, String layout) {
		this.activity = activity;
		this.friends = friends;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a missing view is inflated, so any recycled view must come from this adapter's
			// layout for the id lookups below to find their views.
			convertView = LayoutInflater.from(activity).inflate(
					GameMResource.getResourceId(activity, "layout", layout), null);
		}
		GameFriends.Data friend = friends.get(position);
		((TextView) convertView.findViewById(GameMResource.getResourceId(activity, "id",
				"game_friend_item_tv_name"))).setText(friend.getNickname());
		ImageView head = (ImageView) convertView.findViewById(GameMResource.getResourceId(activity,
				"id", "game_friend_item_iv_head"));
		GameImageLoader.show(head, activity, 1012, friend.getAvatar());
		return convertView;
	}
}
