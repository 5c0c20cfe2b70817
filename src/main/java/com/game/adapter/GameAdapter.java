/*
 * Fills one grid cell per game with the game's name and icon. The list is held by reference, not
 * copied, so changes to it show after notifyDataSetChanged. Each item's position is also its id.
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
import com.game.bean.Games;
import com.game.utils.GameImageLoader;

import java.util.ArrayList;

/** A grid of games: each one's icon and name. */
public class GameAdapter extends BaseAdapter {
	private final Activity activity;
	private final ArrayList<Games.Game> games;

	public GameAdapter(Activity activity, ArrayList<Games.Game> games) {
		this.activity = activity;
		this.games = games;
	}

	@Override
	public int getCount() {
		return games.size();
	}

	@Override
	public Object getItem(int position) {
		return games.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as it is. A new one is inflated against parent without being
		// attached, so its root layout parameters fit the grid and the grid attaches it itself.
		View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(
				GameMResource.getResourceId(activity, "layout", "game_layout_game_item"), parent, false);
		Games.Game game = games.get(position);
		((TextView) view.findViewById(GameMResource.getResourceId(activity, "id", "game_item_tv_name")))
				.setText(game.getName());
		ImageView icon = (ImageView) view.findViewById(GameMResource.getResourceId(activity, "id", "game_item_iv_icon"));
		// The default icon goes in first, so a reused cell does not keep the previous game's icon
		// until GameImageLoader.show sets this game's one.
		icon.setImageResource(GameMResource.getResourceId(activity, "drawable", "game_icon_default"));
		GameImageLoader.show(icon, activity, 1011, game.getIconUrl());
		return view;
	}
}
