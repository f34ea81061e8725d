package com.obtenex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtenex.android.R;
import com.obtenex.android.entity.ChatMessage;
import com.tortaren.adapter.MeBaseAdapter;

import java.util.ArrayList;

/**
 * 留言列表：收到的消息在左侧，发出的在右侧
 */
public class ChattingAdapter extends MeBaseAdapter<ChatMessage> {

	public ChattingAdapter(Context context, ArrayList<ChatMessage> list) {
		super(list, context);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return list.get(position).getType() == ChatMessage.RECEIVE ? 0 : 1;
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ChatMessage message = list.get(position);
		if (convertView == null) {
			int layout = message.getType() == ChatMessage.RECEIVE ? R.layout.msglist_left_item
					: R.layout.msglist_right_item;
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		TextView content = (TextView) convertView.findViewById(R.id.content);
		content.setText(message.getContent());
		return convertView;
	}
}
