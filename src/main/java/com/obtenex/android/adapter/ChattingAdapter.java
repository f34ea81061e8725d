/*
 * Renders each ChatMessage as a row in the left-side message layout, using the list and context
 * held by MeBaseAdapter.
 */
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
 * 留言列表：患者的留言（在左侧）
 */
public class ChattingAdapter extends MeBaseAdapter<ChatMessage> {

	public ChattingAdapter(Context context, ArrayList<ChatMessage> list) {
		super(list, context);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		// Every row uses the same layout, so a recycled view only needs its text reset.
		ChatMessage message = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.msglist_left_item, parent, false);
		}
		TextView content = (TextView) convertView.findViewById(R.id.content);
		content.setText(message.getContent());
		return convertView;
	}
}
