/*
 * Shows a list of PatientBean entries as doctor_checkitem cells holding each name, reusing cell
 * views through a ViewHolder kept in the view's tag; addList swaps in a new list and redraws.
 */
package com.tortaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortaren.bean.PatientBean;
import com.obtenex.android.R;

import java.util.List;

public class GetCheckItemAdapter<T> extends MeBaseAdapter<T> {
	public GetCheckItemAdapter(List<T> list, Context context) {
		super(list, context);
	}
	public void addList(List<T> treatItems) {
		this.list = treatItems;
		notifyDataSetChanged();
	}

	
	public static class ViewHolder{
		TextView parentItem;
	}
	


	
	
	@Override
	public View createView(int position, View mConvertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (mConvertView == null) {
			mConvertView = LayoutInflater.from(context).inflate(R.layout.doctor_checkitem, parent,false);
			vHolder = new ViewHolder();
			vHolder.parentItem = (TextView) mConvertView.findViewById(R.id.gridview_item_parentItem);
			mConvertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) mConvertView.getTag();
		}
		// Elements are cast to PatientBean despite the generic T, so a list of any other type
		// throws ClassCastException here.
		vHolder.parentItem.setText(((PatientBean)list.get(position)).getName());
		return mConvertView;
	}
}
