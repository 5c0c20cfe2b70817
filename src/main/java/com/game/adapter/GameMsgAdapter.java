/*
 * Lists private-message summaries, one row per person, showing the nickname, the latest text and
 * its time as formatted by GameTimeRender. A ViewHolder stored in each row's tag saves the three
 * view lookups when a row is reused.
 */
package com.game.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.bean.GameMsgs;
import com.game.utils.GameTimeRender;

import java.util.ArrayList;

/**
 * desc   : 私信摘要列表，每人一行：昵称、最后一条私信、时间
 */
public class GameMsgAdapter extends BaseAdapter {

	/**
	 * Holds a row's three text views, found once when the row is inflated.
	 */
	class ViewHolder {
		TextView nameView;
		TextView textView;
		TextView timeView;
	}

	ArrayList<GameMsgs.Data> msgs;
	Activity activity;
	private LayoutInflater inflater;

	public GameMsgAdapter(Activity context, ArrayList<GameMsgs.Data> msgList) {
		msgs = msgList;
		activity = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(GameMResource.getResourceId(activity, "layout",
					"game_layout_msg_list_item"), null);
			holder.nameView = (TextView) convertView.findViewById(GameMResource.getResourceId(activity, "id",
					"game_msg_item_tv_name"));
			holder.textView = (TextView) convertView.findViewById(GameMResource.getResourceId(activity, "id",
					"game_msg_item_tv_text"));
			holder.timeView = (TextView) convertView.findViewById(GameMResource.getResourceId(activity, "id",
					"game_msg_item_tv_time"));
			// The else branch relies on this tag. A recycled view not built here would give no
			// holder, and the setText calls would fail.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GameMsgs.Data data = msgs.get(position);
		holder.nameView.setText(data.getNickname());
		holder.textView.setText(data.getText());
		// The time is the raw long from the bean; how it reads on screen is decided by
		// GameTimeRender.format.
		holder.timeView.setText(GameTimeRender.format(data.getTime()));
		return convertView;
	}
}
