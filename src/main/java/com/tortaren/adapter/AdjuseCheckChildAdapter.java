/*
 * Draws a checkable list of PatientBean entries in which each entry's isblog flag is its checked
 * state. setSelect flips that flag and redraws, createView picks one of two check images from it,
 * and getServiceItems collects the ids of checked entries. The checked state lives on the bean
 * objects themselves rather than in the adapter, so it goes with whatever list addList installs.
 */
package com.tortaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortaren.bean.PatientBean;
import com.obtenex.android.R;

import java.util.List;

public class AdjuseCheckChildAdapter extends MeBaseAdapter<PatientBean> {
	 /**
	  * Starts at -1 until setSelectPosition stores an index, and every store triggers a redraw.
	  */
	 private int select = -1;
	
	public AdjuseCheckChildAdapter(List<PatientBean> list, Context context) {
		super(list, context);
	}
	public void addList(List<PatientBean> treatItems) {
		this.list = treatItems;
		notifyDataSetChanged();
	}
	public int getSelectPosition() {
		return select;
	}
	public void setSelectPosition(int pos) {
		this.select=pos;
		notifyDataSetChanged();
	}
	
	/**
	 * Flips isblog on the entry at position; an index outside the list throws from list.get. The
	 * set call writes back the same object, so the flag change itself is what takes effect.
	 */
	public void setSelect(int position)
	{
		boolean isSelect=list.get(position).isIsblog();
		if(isSelect){
		PatientBean designerItem=list.get(position);
		designerItem.setIsblog(false);
		list.set(position, designerItem);
		}else{
			PatientBean designerItem=list.get(position);
			designerItem.setIsblog(true);
			list.set(position, designerItem);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Joins the ids of checked entries in list order with commas; for example, checked ids 4 and 9
	 * give "4,9", and with nothing checked the result is empty.
	 */
	public String getServiceItems() {
		StringBuilder sb = new StringBuilder();
		for (PatientBean item : list) {
			if(item.isIsblog()){
			sb.append(item.getId() + ",");
			}
		}
		// Drops the trailing comma left by the last append; skipped when nothing was appended.
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	
	public static class ViewHolder{
		TextView childItem;
		ImageView childcheck;
	}
	


	
	
	@Override
	public View createView(int position, View mConvertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (mConvertView == null) {
			mConvertView = LayoutInflater.from(context).inflate(R.layout.fragment_listview_childitem, parent,false);
			vHolder = new ViewHolder();
			vHolder.childItem = (TextView) mConvertView.findViewById(R.id.listview_item_childItem);
			vHolder.childcheck = (ImageView) mConvertView.findViewById(R.id.listview_item_childcheck);
			mConvertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) mConvertView.getTag();
		}
		vHolder.childItem.setText(list.get(position).getName());
		boolean ischeck=list.get(position).isIsblog();
		// The image is set on every bind from the flag, so a reused view never keeps the previous
		// row's check image.
		if(ischeck){
			vHolder.childcheck.setImageResource(R.drawable.querenanniu);
		}else{
			vHolder.childcheck.setImageResource(R.drawable.weiquerenanniu);
		}
		return mConvertView;
	}
}
