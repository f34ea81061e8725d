/*
 * Base adapter over a caller-supplied List kept by reference: count and items come straight from
 * it, item ids are positions, and getView hands each row to createView. Changes to that list show
 * after notifyDataSetChanged.
 */
package com.tortaren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器基类，子类只需实现createView
 */
public abstract class MeBaseAdapter<T> extends BaseAdapter {

	protected List<T> list;
	protected Context context;

	public MeBaseAdapter(List<T> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent);
	}

	public abstract View createView(int position, View convertView, ViewGroup parent);
}
