/*
 * Lets the user pick one doctor friend from a list and sends that doctor a recommendation. The
 * view combines the list layout with a search header through QuickReturnHeaderHelper, then
 * myDoctorFriends loads the friends ordered by name and builds a fresh MyAdapter from the
 * response. The list is single-choice: a caller invokes onClick with an id, which reads the
 * checked row and passes both ids to recommendPatientToFriend. A successful recommendation shows a
 * toast and closes the host activity.
 */
package com.obtenex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.manuelpeinado.quickreturnheader.QuickReturnHeaderHelper;
import com.obtenex.android.R;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TuijianFragment extends BaseListFragment implements AdapterView.OnItemClickListener
{
	private AQuery aQuery;
	private ListView list;
	private TextView empty;
	private View net_disabled;
	private MyAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The helper inflates the list layout and the search header together and returns the
		// combined view, in which onViewCreated then looks up the list and the empty views.
		QuickReturnHeaderHelper headerHelper = new QuickReturnHeaderHelper(
				getActivity(), R.layout.custom_list_no_divider,
				R.layout.huanzhe_header_search);
		return headerHelper.createView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		aQuery = new AQuery(view);
		list = getListView();
		// Single choice lets onClick read one checked position later.
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		empty = aQuery.id(R.id.empty).getTextView();
		net_disabled = view.findViewById(R.id.net_disabled);
		list.setFastScrollEnabled(true);
		myDoctorFriends();
	}

	/**
	 * did is the chosen doctor's id and id is sent as mid; on success the toast is shown and the
	 * host activity finishes.
	 */
	private void recommendPatientToFriend(String did, String id)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "recommendPatientToFriend");
		params.put("token", token);
		params.put("mid", id);
		params.put("did", did);
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new DataListener.OnDateRecieceListener()
				{

					@Override
					public void OnSuccess(Object json)
					{
						Util.ShowToast(getActivity(), "推荐发送成功！");
						getActivity().finish();
					}

					@Override
					public void OnFail(int status)
					{

					}
				});
	}

	public void onClick(String id)
	{
		// INVALID_POSITION means nothing is checked yet, so a toast asks the user to pick a doctor
		// instead of sending.
		if (list.getCheckedItemPosition() != ListView.INVALID_POSITION)
		{
			// Checked positions run two ahead of adapter indices, so checked position 2 maps to
			// item 0.
			Item item = (Item) adapter.getItem(list.getCheckedItemPosition()-2);
			recommendPatientToFriend(item.id, id);
		}
		else
			Util.ShowToast(getActivity(), "请选择推送医生！");
	}

	private void myDoctorFriends()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", setting.getString("token", ""));
		params.put("a", "myDoctorFriends");
		// An empty keyword requests the whole friend list.
		params.put("kw", "");
		params.put("order_by", "name");
		DataListener.getDataFromUrl(getActivity(), params, aQuery,
				new DataListener.OnDateRecieceListener()
				{

					@Override
					public void OnSuccess(Object json)
					{
						try
						{
							if (json instanceof JSONObject)
							{
								JSONObject obj = (JSONObject) json;
								JSONArray arr = obj.getJSONArray("list");
								ArrayList<Item> items = new ArrayList<TuijianFragment.Item>();
								for (int i = 0; i < arr.length(); i++)
								{
									JSONObject jo = arr.getJSONObject(i);
									Item item = new Item();
									// getString throws on a missing key; the catch below logs it
									// and no adapter is set for that response.
									item.company = jo.getString("company");
									item.department = jo
											.getString("department");
									item.job_pos = jo.getString("job_pos");
									item.pic = jo.getString("pic");
									item.id = jo.getString("id");
									item.truename = jo.getString("truename");
									items.add(item);
								}
								// A new adapter is built for each response and set on the list
								// below, so a repeated load replaces the rows.
								adapter = new MyAdapter(items);
								// Only an empty result attaches the empty text as the list's empty
								// view.
								if (adapter.getCount() == 0)
								{
									empty.setText("您还没有添加任何同行医生！");
									list.setEmptyView(empty);
								}
								list.setOnItemClickListener(TuijianFragment.this);
								list.setAdapter(adapter);
							}
						}
						catch (Exception e)
						{
							AQUtility.debug(e);
						}
					}

					@Override
					public void OnFail(int status)
					{
						// Only status -1 shows the net_disabled view, and tapping it reloads the
						// friend list.
						if (status == -1)
						{
							list.setEmptyView(net_disabled);
							net_disabled.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									myDoctorFriends();
								}
							});
						}
							
					}
				});
	}

	private class Item
	{
		private String company;
		private String department;
		private String job_pos;
		private String pic;
		private String id;
		private String truename;
	}

	private class MyAdapter extends BaseAdapter
	{

		/**
		 * The list passed to the constructor; getCount, getItem and getView all read from it.
		 */
		private ArrayList<Item> items;

		public MyAdapter(ArrayList<Item> items)
		{
			this.items = items;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The position doubles as the row id, because entries carry no numeric key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.tuijian_list_item_layout, null);
			}
			AQuery aq = aQuery.recycle(convertView);
			Item item = (Item) getItem(position);
			// An empty pic gets the placeholder head image; otherwise the URL is loaded with
			// memory and file caching.
			if (TextUtils.isEmpty(item.pic))
			{
				aq.id(R.id.head).image(R.drawable.icon_empty_head);
			}
			else
				aq.id(R.id.head).image(item.pic, true, true);
			aq.id(R.id.title).text(item.truename);
			aq.id(R.id.job_pos).text(item.job_pos);
			// Company and department are joined with a tab in this row layout.
			aq.id(R.id.desc).text(item.company + "\t" + item.department);
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{

	}
}
