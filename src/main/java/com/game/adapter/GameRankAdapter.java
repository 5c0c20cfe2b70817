/*
 * Renders ranking rows with rank, nickname and a score. The score's form depends on the type given
 * at construction: TYPE_INTEGRAL shows integral points with GameConfigs.INTEGRAL_UNIT, and any
 * other value shows survival waves.
 */
package com.game.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.bean.GameRank;
import com.game.utils.GameConfigs;

import java.util.ArrayList;

/**
 * Rows of the ranking: rank, name and score, the integral or the survival waves by the type
 * that it is given.
 */
public class GameRankAdapter extends BaseAdapter {

	/**
	 * Only 0 selects the integral score; every other type value shows waves.
	 */
	private static final int TYPE_INTEGRAL = 0;

	Activity activity;
	ArrayList<GameRank.RankData> ranks;
	int type;

	public GameRankAdapter(Activity context, ArrayList<GameRank.RankData> ranks, int type) {
		this.activity = context;
		this.ranks = ranks;
		this.type = type;
	}

	@Override
	public int getCount() {
		return ranks.size();
	}

	@Override
	public Object getItem(int position) {
		return ranks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(GameMResource.getResourceId(activity,
					"layout", "game_layout_rank_item"), parent, false);
		}
		GameRank.RankData data = ranks.get(position);
		// The rank shown is the server's number turned into text, not the row's position in the
		// list.
		text(convertView, "game_rank_item_tv_rank").setText(String.valueOf(data.getRank()));
		text(convertView, "game_rank_item_tv_name").setText(data.getNickname());
		// For example, an integral of 120 shows as "120 " followed by the unit, and a waves row
		// with 7 shows 生存波数：7.
		text(convertView, "game_rank_item_tv_score").setText(type == TYPE_INTEGRAL
				? data.getIntegral() + " " + GameConfigs.INTEGRAL_UNIT : "生存波数：" + data.getWaves());
		return convertView;
	}

	/**
	 * Finds a row's text view by its id name. A name with no resource gives id 0 from
	 * getIdentifier.
	 */
	private TextView text(View row, String name) {
		return (TextView) row.findViewById(GameMResource.getResourceId(activity, "id", name));
	}
}
