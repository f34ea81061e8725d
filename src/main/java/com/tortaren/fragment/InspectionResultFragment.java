/*
 * Shows one patient's inspection records as a list, where each row has a grid of picture
 * thumbnails. onViewCreated shows a progress dialog and starts the request for the "mid" argument.
 * It then attaches a MyAdapter to the list. The request callback dismisses the dialog and parses
 * the "list" array into Item objects (name, add time, picture URLs), which fill that adapter. Each
 * row builds its own GridAdapter of ItemString thumbnails. Tapping a thumbnail opens a
 * MyViewPagerDialog at that picture, over all of the row's pictures.
 */
package com.tortaren.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.tortaren.view.JianChaGridView;
import com.umeng.socialize.utils.Log;
import com.obtenex.android.R;
import com.obtenex.android.fragment.BaseFragment;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.widget.MyProgressDialog;
import com.obtenex.android.widget.MyViewPagerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InspectionResultFragment extends BaseFragment {

    private ListView listView;
    private MyAdapter adapter;
    /**
     * Patient id taken from the fragment arguments and sent as the "mid" request parameter.
     */
    private String mid;
    /**
     * Shown before the request starts; the success and failure callbacks both dismiss it.
     */
    private MyProgressDialog mDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_jiancharesult, container, false);
        // Expects the "mid" argument that getFragment stores.
        mid = getArguments().getString("mid");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDialog = new MyProgressDialog(getActivity());
        mDialog.show();
        myPatientCureinfos(mid);
        listView= (ListView) view.findViewById(R.id.jiancha_result_listview);
        adapter = new MyAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    private void setValue() {
    }
    /**
     * Puts the id in the arguments Bundle, so the framework can restore it when it re-creates the
     * fragment.
     */
    public static BaseFragment getFragment(String mid){
        BaseFragment fragment = new InspectionResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mid",mid);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Binds one ItemString per grid cell; an empty URL shows the launcher icon instead.
     */
    private class GridAdapter extends ArrayAdapter<ItemString>{

        public GridAdapter(Context context) {
            super(context,0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_published_grida,null);
            }
            // Points the shared AQuery at this cell's view, so the id lookup below finds the image
            // inside the recycled view.
            AQuery aq = aQuery.recycle(convertView);
            ItemString itemString = getItem(position);
            if(TextUtils.isEmpty(itemString.imgpic)){
                aq.id(R.id.item_grida_image).image(R.drawable.ic_launcher);
            }else{
                // The two true flags ask AQuery to cache the image in memory and in its file
                // cache.
                aq.id(R.id.item_grida_image).image(itemString.imgpic,true,true);
            }
            return convertView;
        }
    }

    /**
     * Binds one Item per list row: a numbered name, the date and the picture grid.
     */
    private class MyAdapter extends ArrayAdapter<Item>{

        public MyAdapter(Context context) {
            super(context,0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                convertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_listview_jianchaitem,null);
            }
            AQuery aq = aQuery.recycle(convertView);
            final Item item = getItem(position);
            Log.e("项目名",item.item_name);
            // Numbering is one-based: position 0 shows "1," followed by the name.
            aq.id(R.id.fragment_lstvwItem_jianchaname).text((position+1)+","+item.item_name);
            // Keeps the first ten characters, so a value in "yyyy-MM-dd HH:mm:ss" form shows only
            // its date part.
            aq.id(R.id.fragment_lstvwItem_jianchatime).text(item.addtime.substring(0,10));
            JianChaGridView photos = (JianChaGridView) aq.id(R.id.fragment_gridviewItem_jianchaphotos).getGridView();
            // A fresh grid adapter is made on every bind, so a recycled row never shows the
            // previous row's pictures.
            GridAdapter gridAdapter =new GridAdapter(getActivity());
            photos.setAdapter(gridAdapter);
            gridAdapter.clear();
            // imgStrs is null for records without pictures, and the grid then stays empty.
            if(item.imgStrs!=null){
                for (int i=0;i<item.imgStrs.size();i++){
                    ItemString itemString = new ItemString();
                    itemString.imgpic = item.imgStrs.get(i);
                    gridAdapter.add(itemString);
                }
            }
            // The listener is replaced on every bind; the captured final item makes a tap show
            // this row's pictures, not those of the row the view was first built for.
            photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int positions, long id) {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    MyViewPagerDialog dialog = new MyViewPagerDialog();
                    Bundle bundle = new Bundle();
                    // "index" is the tapped thumbnail and "pics" is the whole list, so the dialog
                    // opens at the picture the user tapped.
                    bundle.putInt("index", positions);
                    bundle.putStringArrayList("pics", (ArrayList<String>) item.imgStrs);
                    dialog.setArguments(bundle);
                    dialog.show(ft, "dialog");
                }
            });
            return convertView;
        }
    }

    /**
     * Requests only the first page of records; "a" names the server action and "mid" selects the
     * patient.
     */
    private void myPatientCureinfos(String mid){
        HashMap<String,String> params = new HashMap<>();
        params.put("token",token);
        params.put("show_loading","");
        params.put("a","myPatientCureinfosInfo");
        params.put("mid",mid);
        params.put("page","1");
        DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener() {
            @Override
            public void OnSuccess(Object json) {
                // Dismisses the dialog before parsing, so a parse error cannot leave it on screen.
                if(mDialog!=null&&mDialog.isShowing()){
                    mDialog.dismiss();
                }
                try {
                    // Clears the old rows first, so each response replaces the list rather than
                    // adding to it.
                    adapter.clear();
                    JSONObject jsonObject = (JSONObject) json;
                    JSONArray obj = jsonObject.getJSONArray("list");
                    // An empty "list" returns early and leaves the list cleared.
                    if(obj.length()==0||obj==null){
                        return;
                    }
                    for(int i=0;i<obj.length();i++){
                        JSONObject jsObject = obj.getJSONObject(i);
                        if(jsObject==null){
                            continue;
                        }else{
                            Item item = new Item();
                            item.item_name = jsObject.optString("item_name");
                            item.addtime = jsObject.optString("addtime");
                            JSONArray jsArray = jsObject.optJSONArray("pics");
                            // Records with no pictures get null instead of the default empty list;
                            // MyAdapter checks for that null.
                            if(jsArray==null||jsArray.length()==0){
                                item.imgStrs = null;
                            }else{
                                for (int j=0;j<jsArray.length();j++){
                                    // The empty-string concatenation turns each array element,
                                    // whatever its JSON type, into a string URL.
                                    item.imgStrs.add(""+jsArray.opt(j));
                                }
                            }
                            adapter.add(item);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    Log.e("检查记录",""+obj);
                } catch (Exception e) {
                    AQUtility.debug(e);
                }
            }

            @Override
            public void OnFail(int status) {
                if(mDialog!=null&&mDialog.isShowing()){
                    mDialog.dismiss();
                }
            }
        });
    }
    private class Item{
        private String item_name;
        private String id;
        private String addtime;
        /**
         * Starts empty so parsing can append URLs; it is set to null when a record has no
         * pictures.
         */
        private List<String> imgStrs = new ArrayList<>();
    }
    private class ItemString{
        private String imgpic;
    }
}
