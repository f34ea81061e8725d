/*
 * Loads one patient's health record from the server by member id and shows it in a screen of text
 * views. The factory puts the id into the arguments, onCreateView reads it back, and onViewCreated
 * opens a progress dialog and starts the request. The success callback parses the JSON into an
 * Item with optional Menses and Gestation_history parts and hands it to setValue. Both success and
 * failure close the dialog.
 */
package com.tortaren.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.umeng.socialize.utils.Log;
import com.obtenex.android.R;
import com.obtenex.android.fragment.BaseFragment;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.widget.MyProgressDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class HealthyInfoFragment extends BaseFragment
{

    private String mid;
    private MyProgressDialog mDialog;

    /**
     * Passes the id through the arguments bundle rather than a constructor, so Android can
     * recreate the fragment with it; onCreateView expects this bundle to hold "mid".
     */
    public static BaseFragment getFragment(String mid)
    {
        BaseFragment fragment = new HealthyInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mid", mid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_healthyinfo, container, false);
        // The id must be read here, before onViewCreated passes it to the request.
        mid = getArguments().getString("mid");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The dialog is created before the request starts so that either callback can find and
        // dismiss it.
        mDialog = new MyProgressDialog(getActivity());
        mDialog.show();
        myPatientHealthInfo(mid);
    }


    /**
     * Writes each field straight into its view; values come from optString, so a missing key shows
     * as empty text, not "null".
     */
    private void setValue(Item item)
    {
        aQuery.id(R.id.fragment_health_forver).text(item.history);
        aQuery.id(R.id.fragment_health_family).text(item.fhistory);
        aQuery.id(R.id.fragment_health_hereditary).text(item.ghistory);
        aQuery.id(R.id.fragment_health_disable).text(item.dhistory);
        aQuery.id(R.id.fragment_health_exercise).text(item.life_pe);
        aQuery.id(R.id.fragment_health_bitesup).text(item.life_food);
        aQuery.id(R.id.fragment_health_smoking).text(item.life_smoke);
        aQuery.id(R.id.fragment_health_drinking).text(item.life_drink);

        Menses mns = item.menses;
        if (mns != null)
        {
            // Only "0" counts as irregular; any other value, including an empty string, is shown
            // as regular.
            if (mns.is_rule.equals("0"))
            {// 不规律
                aQuery.id(R.id.fragment_health_status).text("不规律");
            }
            else
            { // 规律
                aQuery.id(R.id.fragment_health_status).text("规律");
            }
            aQuery.id(R.id.fragment_health_mensesperiod).text(mns.menses_day);
            // Appends the day unit to the raw value, so "5" becomes "5天".
            aQuery.id(R.id.fragment_health_menses_days).text(mns.menses_days + "天");
            aQuery.id(R.id.fragment_health_menses_period).text(mns.menses_period + "天");
        }
        else
        {
            // A null menses part fills all four views with the "none" text instead of leaving
            // earlier values.
            aQuery.id(R.id.fragment_health_mensesperiod).text("无");
            aQuery.id(R.id.fragment_health_status).text("无");
            aQuery.id(R.id.fragment_health_menses_days).text("无");
            aQuery.id(R.id.fragment_health_menses_period).text("无");
        }

        Gestation_history gshst = item.gestation_history;
        if (gshst != null)
        {
            String baby_num = gshst.baby_num;
            String is_exfetation = gshst.is_exfetation;
            String abortion_num = gshst.abortion_num;
            String ab_num = gshst.ab_num;

            // Empty counts fall back to "0" and the ectopic flag to "否". For example, baby_num
            // "2", is_exfetation "", abortion_num "" and ab_num "1" give "第2胎", "否宫外孕", "流产次数:0次"
            // and "打胎次数:1次" on four lines.
            baby_num = TextUtils.isEmpty(baby_num) ? "0" : baby_num;
            is_exfetation = TextUtils.isEmpty(is_exfetation) ? "否" : is_exfetation;
            abortion_num = TextUtils.isEmpty(abortion_num) ? "0" : abortion_num;
            ab_num = TextUtils.isEmpty(ab_num) ? "0" : ab_num;

            aQuery.id(R.id.fragment_health_yuncondition).text(
                    "第" + baby_num + "胎" + "\n" + is_exfetation + "宫外孕" + "\n" + "流产次数:" + abortion_num + "次"
                            + "\n" + "打胎次数:" + ab_num + "次");
        }
        else
        { // 无孕史
            aQuery.id(R.id.fragment_health_yuncondition).text("无孕史");
        }
        aQuery.id(R.id.fragment_health_beiyunTime).text(item.gestation_time);

    }

    /**
     * Plain holder filled only in OnSuccess; a null menses or gestation_history means the response
     * had no such object, or had an empty one.
     */
    private class Item
    {
        private String history;
        private String dhistory;
        private String ghistory;
        private String fhistory;
        private String life_smoke;
        private String life_drink;
        private String life_food;
        private String life_pe;
        private Menses menses; // 月经情况
        private Gestation_history gestation_history;
        private String gestation_time; // 备孕时间
    }

    private class Menses
    {
        private String menses_days;
        private String menses_period;
        private String is_rule;
        private String menses_day;
    }

    private class Gestation_history
    {
        private String baby_num;
        private String is_exfetation;
        private String ab_num;
        private String abortion_num;
    }

    /**
     * 健康档案
     * 
     * @param mid
     */
    private void myPatientHealthInfo(String mid)
    {
        // The token comes from the base class, and "a" names the server action to run.
        final HashMap<String, String> params = new HashMap();
        params.put("token", token);
        params.put("show_loading", "");
        params.put("a", "myPatientHealthInfo");
        params.put("mid", mid);

        DataListener.getDataFromUrl(getActivity(), params, aQuery, new DataListener.OnDateRecieceListener()
        {

            @Override
            public void OnSuccess(Object json)
            {
                // Dismisses the dialog before parsing, so it closes even if parsing throws.
                if (mDialog != null && mDialog.isShowing())
                {
                    mDialog.dismiss();
                }
                try
                {
                    // A response that is not a JSONObject throws ClassCastException here, which
                    // the catch below absorbs.
                    JSONObject obj = (JSONObject) json;
                    if (obj != null)
                    {
                        Item item = new Item();
                        item.history = obj.optString("history");
                        item.dhistory = obj.optString("dhistory");
                        item.fhistory = obj.optString("fhistory");
                        item.ghistory = obj.optString("ghistory");

                        item.life_smoke = obj.optString("life_smoke");
                        item.life_food = obj.optString("life_food");
                        item.life_drink = obj.optString("life_drink");
                        item.life_pe = obj.optString("life_pe");
                        item.gestation_time = obj.optString("gestation_time");

                        JSONObject mensesObject = obj.optJSONObject("menses");

                        Menses menses = null;
                        // An empty menses object is treated like a missing one, so setValue shows
                        // the "none" text.
                        if (mensesObject != null && mensesObject.length() > 0)
                        {
                            menses = new Menses();
                            menses.menses_day = mensesObject.optString("menses_day");
                            menses.menses_days = mensesObject.optString("menses_days");
                            menses.is_rule = mensesObject.optString("is_rule");
                            menses.menses_period = mensesObject.optString("menses_period");
                        }

                        item.menses = menses;

                        // optString gives the value's string form, or an empty string when the key
                        // is absent.
                        String gsHis = obj.optString("gestation_history");

                        Gestation_history gsHistory = null;

                        // When that string is exactly "Object", the history stays null; otherwise
                        // optJSONObject returns null for any non-object value, which also leaves
                        // it null and shows "无孕史".
                        if (!gsHis.equals("Object"))
                        {
                            JSONObject gsObject = obj.optJSONObject("gestation_history");
                            if (gsObject != null && gsObject.length() > 0)
                            {
                                gsHistory = new Gestation_history();
                                gsHistory.baby_num = gsObject.optString("baby_num");
                                gsHistory.is_exfetation = gsObject.optString("is_exfetation");
                                gsHistory.ab_num = gsObject.optString("ab_num");
                                gsHistory.abortion_num = gsObject.optString("abortion_num");
                            }

                        }

                        item.gestation_history = gsHistory;
                        setValue(item);
                    }
                    // Concatenation logs "null" when the response was null.
                    Log.e("健康档案", obj + "");
                }
                catch (Exception e)
                {
                    // Any parsing error is only passed to the debug output; the views keep
                    // whatever they showed before.
                    AQUtility.debug(e);
                }
            }

            @Override
            public void OnFail(int status)
            {
                // Failure only closes the dialog, and none of the views are filled.
                if (mDialog != null && mDialog.isShowing())
                {
                    mDialog.dismiss();
                }
            }
        });
    }
}
