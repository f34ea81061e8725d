/*
 * Shows a grid of first-level inspection items for one sex and stores the items picked on a
 * follow-up screen. onCreateView reads the sex flag from the arguments, shows a progress dialog
 * and posts a request with pid "0"; a successful reply fills the grid. Tapping a cell posts the
 * same endpoint with that item's id as pid, then opens AdjuseCheckChildActivity with extras chosen
 * by whether the reply carried data. Both requests share one httpHandler, so starting one cancels
 * the other if it is still unfinished, and onDestroy cancels it as well. The child screen's result
 * is saved to preferences.
 */
package com.tortaren.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tortaren.activity.AdjuseCheckChildActivity;
import com.tortaren.adapter.AdjuseCheckAdapter;
import com.tortaren.bean.AdjuseCheckBean;
import com.tortaren.bean.PatientBean;
import com.tortaren.json.GsonManager;
import com.tortaren.netutils.NetUtils;
import com.tortaren.netutils.XUtilsManager;
import com.tortaren.utils.PreferenceUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtenex.android.LoginActivity;
import com.obtenex.android.R;
import com.obtenex.android.fragment.BaseFragment;
import com.obtenex.android.util.Util;
import com.obtenex.android.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjuseCheckFragment extends BaseFragment {

    private AdjuseCheckAdapter<PatientBean> adapter;
    private GridView gridView;
    private List<PatientBean> data;
    /**
     * Holds whichever request was sent last; each new request and onDestroy check its state and
     * cancel it only while it is neither failed, succeeded nor cancelled.
     */
    private HttpHandler<String> httpHandler;
    private MyProgressDialog mDialog;
    private StringBuilder builder;//选中几项
    private String childString;
    //是男是女查询标识
    private String gorbsex;
    /**
     * Rebuilt on every result in onActivityResult from the repeated entries of the returned list.
     */
    private ArrayList<String> services;

    /**
     * Stores the flag under "girloRboysex", the same key onCreateView reads back, so the two
     * strings must stay equal.
     */
    public static Fragment getFragment(String gorb) {
        AdjuseCheckFragment fragment = new AdjuseCheckFragment();
        Bundle bundle = new Bundle();
        bundle.putString("girloRboysex", gorb);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_adjusecheck, container, false);

        gridView = (GridView) view.findViewById(R.id.fragment_adjuscheck_main);

        //获得性别
        gorbsex = getArguments().getString("girloRboysex");
        //开启dialog
        mDialog = new MyProgressDialog(getActivity());
        // The dialog is shown before the request; every outcome of getDataFromNet (success,
        // failure, no network) dismisses it.
        mDialog.show();

        getDataFromNet();
        eventClick();
        return view;
    }

    @Override
    public void onDestroy() {
        // Stops a request still in flight when the fragment is destroyed; finished or already
        // cancelled handlers are left alone.
        super.onDestroy();
        // 取消对任务的未完成状态
        if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE
                && httpHandler.getState() != HttpHandler.State.SUCCESS
                && httpHandler.getState() != HttpHandler.State.CANCELLED) {
            httpHandler.cancel();
        }
    }

    /**
     * Loads the first level: pid "0" with the inherited token and the sex flag as POST body
     * fields.
     */
    private void getDataFromNet() {
        // 取消对任务的未完成状态
        if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE
                && httpHandler.getState() != HttpHandler.State.SUCCESS
                && httpHandler.getState() != HttpHandler.State.CANCELLED) {
            httpHandler.cancel();
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("sex", gorbsex);
        //pid为0时查询第一层项目
        params.addBodyParameter("pid", "0");

        RequestCallBack<String> callBack = new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("responseInfo.result", "" + responseInfo.result);
                if (mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    try {
                        JSONObject object = new JSONObject(responseInfo.result);
                        // optString yields an empty string when "data" is absent, so the reply is
                        // parsed into a bean only when it has a non-empty data value.
                        if (!TextUtils.isEmpty(object.optString("data"))) {
                            AdjuseCheckBean addBean = GsonManager.getTbean(AdjuseCheckBean.class, responseInfo.result);
                            Log.e("addBean.toString()", "" + addBean.toString());
                            // Status "1" binds the list, "-99" sends the user to the login screen,
                            // and any other status shows the server's info text.
                            if (addBean.getStatus().equalsIgnoreCase("1")) {
                                data = addBean.getData();
                                if (data != null) {
                                    // When data is null the adapter is not rebuilt, so setAdapter
                                    // receives the previous adapter, or null on a first load.
                                    adapter = new AdjuseCheckAdapter<PatientBean>(data, getActivity());
                                }
                                gridView.setAdapter(adapter);
                            } else if (addBean.getStatus().equalsIgnoreCase("-99")) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), LoginActivity.class);
                                getActivity().startActivity(intent);
                            } else {
                                Util.ShowToast(getActivity(), addBean.getInfo());
                            }
                        } else {

                            childString = "";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (mDialog != null && mDialog.isShowing())
                        mDialog.dismiss();
                    Util.ShowToast(getActivity(), "获取数据失败");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();
                Log.e("为什么访问失败arg1", msg);
                Util.ShowToast(getActivity(), "获取数据失败");
            }

        };

        // params and callBack are created just above and are never null here, so in practice only
        // network availability decides whether the request is sent.
        if (NetUtils.hasNetwork(getActivity()) && params != null && callBack != null) {
            httpHandler = XUtilsManager.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
                    "https://app.example/dapi.php?m=Doctormsg&a=getInspectionItemList", params, callBack);
        } else {
            Util.ShowToast(getActivity(), "没有网络！");
            // Without a network the dialog is closed here, since no callback will run to close it.
            mDialog.dismiss();
        }
    }

    /**
     * 加入事件监听
     */
    private void eventClick() {
        //第一层item点击
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes data, which the grid's adapter was built from, so cells only
                // exist after a successful first-level load.
                String iduse = data.get(position).getId();
                mDialog.show();
                getCheckChild(iduse, data.get(position).getName());
            }

        });
    }

    /**
     * Asks the same endpoint for the children of pid; the reply is not parsed into beans, only
     * checked for an empty "data" value to choose the extras for the child screen.
     */
    private void getCheckChild(final String pid, final String name) {
        // 取消对任务的未完成状态
        if (httpHandler != null && httpHandler.getState() != HttpHandler.State.FAILURE
                && httpHandler.getState() != HttpHandler.State.SUCCESS
                && httpHandler.getState() != HttpHandler.State.CANCELLED) {
            httpHandler.cancel();
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("sex", gorbsex);
        params.addBodyParameter("pid", pid);

        RequestCallBack<String> callBack = new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("responseInfo.result", "" + responseInfo.result);
                if (mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    try {
                        JSONObject object = new JSONObject(responseInfo.result);
                        Intent intent = new Intent(getActivity(), AdjuseCheckChildActivity.class);
                        intent.putExtra("fathername", name);
                        intent.putExtra("sex", gorbsex);
                        // An empty data value puts the item name in "name", "-1" in "iduse" and
                        // pid in "id_use"; otherwise "name" is "", "id_use" is the int -1 and
                        // "iduse" is pid, so the child screen learns from these extras whether the
                        // item has a lower level.
                        if (TextUtils.isEmpty(object.optString("data"))) {

                            intent.putExtra("name",name);
                            intent.putExtra("iduse", "-1");
                            intent.putExtra("id_use", pid);
                        } else {
                            intent.putExtra("name", "");
                            intent.putExtra("id_use", -1);
                            intent.putExtra("iduse",pid);
                        }
                        // Request code 1002; onActivityResult checks neither this code nor the
                        // result code, only that an Intent came back.
                        startActivityForResult(intent, 1002);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (mDialog != null && mDialog.isShowing())
                        mDialog.dismiss();
                    Util.ShowToast(getActivity(), "获取数据失败");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();
                Log.e("为什么访问失败arg1", msg);
                Util.ShowToast(getActivity(), "获取数据失败");
            }

        };

        if (NetUtils.hasNetwork(getActivity()) && params != null && callBack != null) {
            httpHandler = XUtilsManager.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
                    "https://app.example/dapi.php?m=Doctormsg&a=getInspectionItemList", params, callBack);
        } else {
            Util.ShowToast(getActivity(), "没有网络！");
            // As in getDataFromNet, no callback follows, so the dialog shown by the click is
            // closed here.
            mDialog.dismiss();
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an Intent leaves builder, services and the stored preference unchanged.
        if (data != null) {
            Bundle bundle = data.getExtras();
            // builder is replaced on each result, so only the latest comma-separated list from
            // "serviceItem" is kept; a missing value leaves it empty.
            builder = new StringBuilder();
            String servicesItem = bundle.getString("serviceItem");
            if (!TextUtils.isEmpty(servicesItem)) {
                builder.append(servicesItem);
            }
            Log.e("一共选择了几项", builder.toString());
            services = new ArrayList<>();
            String[] source = builder.toString().split(",");
            // Adds source[i] once for every earlier equal entry: "a,b,a" gives [a], and "a,a,a"
            // gives [a, a, a] (one at i=1, two at i=2). With a single entry nothing is compared.
            if (source.length > 1) {
                for (int i = 0; i < source.length; i++) {
                    for (int j = 0; j < i; j++) {
                        if (source[i].equals(source[j]))
                            services.add(source[i]);
                    }
                }
            }
            PreferenceUtil preferenceUtil = new PreferenceUtil(getActivity());
            // The raw joined string, empty if nothing was selected, overwrites any earlier
            // "serviceItems" value.
            preferenceUtil.setString("serviceItems", builder.toString());

            Log.e("选中几项回传给来", preferenceUtil.getString("serviceItems"));
        }
    }
}
