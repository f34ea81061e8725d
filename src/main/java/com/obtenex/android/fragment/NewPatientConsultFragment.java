/*
 * Inflates the new-patient layout and attaches an initially empty ArrayAdapter of Item rows to
 * R.id.list through the inherited aQuery. Each row shows a head photo or a default icon, a
 * name-sex-age title, and a preorder count.
 */
package com.obtenex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.obtenex.android.R;

public class NewPatientConsultFragment extends BaseFragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_patient_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MyAdapter adapter = new MyAdapter(getActivity());
		// Runs in onActivityCreated, after onCreateView has produced the view the list lives in.
		aQuery.id(R.id.list).adapter(adapter);
	}
	
	private class MyAdapter extends ArrayAdapter<Item>{

		public MyAdapter(Context context) {
			super(context, 0);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A view that carries a tag is not reused, and a fresh row is inflated in its place.
			if(convertView == null || convertView.getTag() != null){
				convertView = getActivity().getLayoutInflater().inflate(R.layout.huanzhe_list_items,null);
			}
			
			Item item = getItem(position);
			AQuery aq = aQuery.recycle(convertView);
			if(TextUtils.isEmpty(item.pic)){
				aq.id(R.id.head).image(R.drawable.icon_empty_head);
			}
			else{
				aq.id(R.id.head).image(item.pic,true,true);
			}
			
			// Joins name, sex and age with spaces. The line below wraps preorder_num in the
			// booked-times label, as in "[已预约3次]".
			aq.id(R.id.title).text(item.truename+" "+item.sex+" "+item.age);
			aq.id(R.id.desc).text("[已预约"+item.preorder_num+"次]");
			return convertView;
		}
		
	}
	
	private class Item{
		private String id;
		private String pic;
		private String truename;
		private String sex;
		private String age;
		private String preorder_num;
	}

}
