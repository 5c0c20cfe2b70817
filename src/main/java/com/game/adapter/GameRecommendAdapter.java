/*
 * Renders the recommended posts as rows of author nickname and post text, from the
 * GameRecommend.Content list given. No images are loaded here, so rebinding only sets the two
 * texts.
 */
package com.game.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.bean.GameRecommend;

import java.util.ArrayList;

/**
 * Rows of the recommended contents: the author's name and the post's text.
 */
public class GameRecommendAdapter extends BaseAdapter {

	Activity activity;
	ArrayList<GameRecommend.Content> contents;

	public GameRecommendAdapter(Activity context, ArrayList<GameRecommend.Content> contents) {
		this.activity = context;
		this.contents = contents;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent without being attached, so the row's root layout parameters
			// apply and the list attaches the row itself.
			convertView = LayoutInflater.from(activity).inflate(GameMResource.getResourceId(activity,
					"layout", "game_layout_recommend_item"), parent, false);
		}
		// Each bind sets both texts, so a reused row shows nothing of its previous content.
		GameRecommend.Content content = contents.get(position);
		((TextView) convertView.findViewById(GameMResource.getResourceId(activity, "id",
				"game_recommend_item_tv_name"))).setText(content.getNickname());
		((TextView) convertView.findViewById(GameMResource.getResourceId(activity, "id",
				"game_recommend_item_tv_content"))).setText(content.getContent());
		return convertView;
	}
}
