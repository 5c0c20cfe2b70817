package com.game.adapter;

import android.app.Activity;

import com.game.bean.GameFriends;

import java.util.ArrayList;

/**
 * A friend as a list row: his avatar beside his name.
 */
public class GameFriendListAdapter extends GameFriendAdapter {
	public GameFriendListAdapter(Activity activity, ArrayList<GameFriends.Data> friends) {
		super(activity, friends, "game_layout_friend_list_item");
	}
}
