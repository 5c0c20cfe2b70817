package com.game.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.bean.GameDetailMsgs;
import com.game.bean.GameMsgData;
import com.game.utils.GameTimeRender;
import com.game.view.onRetrySendMsgListener;

import java.util.ArrayList;

/**
 * desc   : 私信对话：对方的私信靠左，我的靠右；发送失败的我的私信带“重发”
 */
public class GameMsgDetailAdapter extends BaseAdapter {

	class ViewHolder {
		LinearLayout itemLayout;
		TextView nameView;
		TextView textView;
		TextView timeView;
		TextView retryView;
	}

	ArrayList<GameMsgData> msgs;
	Activity activity;
	private LayoutInflater inflater;
	private onRetrySendMsgListener retryListener;

	/**
	 * The message list is held by reference, so messages added to it appear after
	 * notifyDataSetChanged.
	 */
	public GameMsgDetailAdapter(Activity context, ArrayList<GameMsgData> msgList, GameDetailMsgs detailMsgs) {
		msgs = msgList;
		activity = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * This may be set after rows exist, because the click handler reads the field only when
	 * tapped. While the field is null, a tap does nothing.
	 */
	public void setOnRetrySendMsgListener(onRetrySendMsgListener listener) {
		retryListener = listener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(GameMResource.getResourceId(activity, "layout",
					"game_layout_msg_detail_item"), null);
			holder.itemLayout = (LinearLayout) convertView.findViewById(GameMResource.getResourceId(activity, "id",
					"game_msg_detail_layout_item"));
			holder.nameView = (TextView) convertView.findViewById(GameMResource.getResourceId(activity, "id",
					"game_msg_detail_tv_name"));
			holder.textView = (TextView) convertView.findViewById(GameMResource.getResourceId(activity, "id",
					"game_msg_detail_tv_text"));
			holder.timeView = (TextView) convertView.findViewById(GameMResource.getResourceId(activity, "id",
					"game_msg_detail_tv_time"));
			holder.retryView = (TextView) convertView.findViewById(GameMResource.getResourceId(activity, "id",
					"game_msg_detail_btn_retry"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GameMsgData data = msgs.get(position);
		// received is true for messages from the other side, so mine is its reverse.
		boolean mine = !data.isReceived();
		holder.itemLayout.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
		holder.textView.setBackgroundResource(GameMResource.getResourceId(activity, "drawable",
				mine ? "game_msg_bg_mine" : "game_msg_bg_his"));
		holder.nameView.setText(mine ? "我" : data.getNickname());
		holder.textView.setText(data.getText());
		holder.timeView.setText(GameTimeRender.format(data.getTime()));
		// State 3 is the failed send of GameMsgData. A received message never shows the button,
		// whatever its state.
		holder.retryView.setVisibility(mine && data.getState() == 3 ? View.VISIBLE : View.GONE);
		// A new handler is made on each bind and captures this position, so a reused row reports
		// its current message, not the one it first showed.
		holder.retryView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (retryListener != null) {
					retryListener.onRetry(position);
				}
			}
		});
		return convertView;
	}
}
