/*
 * Hosts the app's main screen: five fragment tabs switched by a row of radio buttons, plus badges
 * showing counts from the logged-in user's profile. On first window focus it loads that profile
 * into the shared Constant.userInfo and asks the server for a newer client version, offering a
 * download. A broadcast with action "com.obtenex.android.order" and onNewIntent both reload the
 * profile and tell any open ShouyeFragment and SearchItemList to refresh. Profile requests run
 * only when a non-empty "token" is stored in the "setting" preferences. CCPHelper registration
 * starts on a thread-pool thread in onCreate and reports back through onRegistResult.
 */
package com.obtenex.android;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.hisun.phone.core.voice.util.Log4Util;
import com.umeng.analytics.MobclickAgent;
import com.voice.demo.tools.net.ITask;
import com.voice.demo.tools.net.ThreadPoolManager;
import com.voice.demo.ui.CCPHelper;
import com.obtenex.android.entity.UserInfo;
import com.obtenex.android.fragment.HuanzheFragment;
import com.obtenex.android.fragment.QuanziFragment;
import com.obtenex.android.fragment.SearchItemList;
import com.obtenex.android.fragment.ShouyeFragment;
import com.obtenex.android.fragment.WodeFragment;
import com.obtenex.android.fragment.XiaoxiFragment;
import com.obtenex.android.task.DownLoadTask;
import com.obtenex.android.util.Constant;
import com.obtenex.android.util.DataListener;
import com.obtenex.android.util.Util;
import com.obtenex.android.widget.MyFragmentTabHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the tab click handler, the CCPHelper registration callback and the thread pool's
 * background-task listener, so all three flows call back into the same instance.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, CCPHelper.RegistCallBack, ThreadPoolManager.OnTaskDoingLinstener {

    private MyFragmentTabHost host;
    private RadioButton shouye, huanzhe, quanzi, xiaoxi, wode;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always shows the toast.
     */
    private long mExitTime;
    private List<RadioButton> radioButtons;
    private String token;
    private SharedPreferences setting;
    /**
     * Set in onCreate and returned by getInstance, so other classes reach the most recently
     * created activity; it is null until then.
     */
    private static MainActivity instance = null;
    /**
     * Makes the first-focus work in onWindowFocusChanged run only once per activity instance.
     */
    private boolean is_first = true;
    private AQuery aQuery;
    /**
     * Public badge views that show the unread message count and the request count; getUserinfo
     * sets their text and visibility.
     */
    public TextView index, req_num;
    private MyOrderReciever reciever;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        YiliaoApplication.getInstance().addInstance(instance);
        aQuery = new AQuery(this);
        // The receiver is registered here and unregistered in onDestroy, so the two must stay
        // paired or the registration leaks.
        reciever = new MyOrderReciever();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obtenex.android.order");
        registerReceiver(reciever, intentFilter);
        setting = getSharedPreferences("setting", MODE_PRIVATE);
        host = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab call, because the host needs the fragment manager and
        // the content container.
        host.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        radioButtons = new ArrayList<RadioButton>();
        // Tab order fixes the indices 0 to 4 that onClick passes to setCurrentTab, and the radio
        // buttons below are added to radioButtons in the same order for setCheck.
        host.addTab(host.newTabSpec("sy").setIndicator("sy"), ShouyeFragment.class, null);
        host.addTab(host.newTabSpec("hz").setIndicator("hz"), HuanzheFragment.class, null);
        host.addTab(host.newTabSpec("qz").setIndicator("qz"), QuanziFragment.class, null);
        host.addTab(host.newTabSpec("xx").setIndicator("xx"), XiaoxiFragment.class, null);
        host.addTab(host.newTabSpec("wd").setIndicator("wd"), WodeFragment.class, null);
        shouye = (RadioButton) findViewById(R.id.shouye);
        huanzhe = (RadioButton) findViewById(R.id.huanzhe);
        quanzi = (RadioButton) findViewById(R.id.quanzi);
        xiaoxi = (RadioButton) findViewById(R.id.xiaoxi);
        wode = (RadioButton) findViewById(R.id.wode);
        radioButtons.add(shouye);
        radioButtons.add(huanzhe);
        radioButtons.add(quanzi);
        radioButtons.add(xiaoxi);
        radioButtons.add(wode);
        shouye.setOnClickListener(this);
        huanzhe.setOnClickListener(this);
        quanzi.setOnClickListener(this);
        xiaoxi.setOnClickListener(this);
        wode.setOnClickListener(this);
        index = aQuery.id(R.id.index).getTextView();
        req_num = aQuery.id(R.id.req_num).getTextView();
        ITask iTask = new ITask();
        // The listener is set before the task is queued, so the pool's background callback is
        // certain to reach this activity.
        ThreadPoolManager.getInstance().setOnTaskDoingLinstener(this);
        ThreadPoolManager.getInstance().addTask(iTask);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(reciever);
    }


    @Override
    public void doTaskBackGround(ITask iTask) {
        // 这里是后台线程,这里的方法将在它自己的线程中运行（这里将会是任意的Thread.不是UI Thread.）
        Util.Log(Thread.currentThread().getName());
        CCPHelper.getInstance().registerCCP(this);
    }

    public static MainActivity getInstance() {
        return instance;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // The token is read again from preferences instead of using the field, so a token saved
        // after the first load is picked up.
        super.onNewIntent(intent);
        token = setting.getString("token", "");
        if (!TextUtils.isEmpty(token)) {
            getUserinfo();
        }
        if (ShouyeFragment.getInstance() != null) {
            ShouyeFragment.getInstance().onRefresh();
        }
        // Passes a made-up result, request code 1 with RESULT_OK and an empty Intent, so
        // SearchItemList runs its own result handling to reload.
        if (SearchItemList.getInstance() != null) {
            SearchItemList.getInstance().onActivityResult(1, RESULT_OK, new Intent());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The startup requests wait for the first focus gain; later focus changes, such as
        // returning from a dialog, do nothing.
        if (hasFocus && is_first) {
            is_first = false;
            token = setting.getString("token", "");
            if (!TextUtils.isEmpty(token)) {
                getUserinfo();
            }
            getclientver();
        }
    }

    private void getclientver() {
        HashMap<String, String> params = new HashMap<>();
        // The request named "getclientver" with type "1" is routed by DataListener; the reply is
        // expected to be a JSONObject holding url, desc and ver.
        params.put("a", "getclientver");
        params.put("type", "1");
        params.put("show_loading", "");
        DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {


            @Override
            public void OnSuccess(Object json) {
                try {
                    if (json instanceof JSONObject) {
                        JSONObject obj = (JSONObject) json;
                        final String url = obj.getString("url");
                        String desc = obj.getString("desc");
                        String ver = obj.getString("ver");
                        // Compares the server's ver with the installed versionName; only a result
                        // above zero opens the update dialog, and zero or below leaves the screen
                        // unchanged.
                        if (Util.compareVersion(obj.getString("ver"), getVersionName()) > 0) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this, R.style.apk_loading_dialog);
                            dialog.setTitle("新版本更新V(" + ver + ")");
                            dialog.setMessage(desc);
                            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the shared (USB storage) and unmounted storage states
                                    // block the download with a toast; every other state starts
                                    // DownLoadTask with the server's url.
                                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED))
                                        Toast.makeText(MainActivity.this, "手机sd卡不可访问,请关闭usb存储模式后再试", Toast.LENGTH_SHORT).show();
                                    else if (Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED))
                                        Toast.makeText(MainActivity.this, "手机sd卡不存在", Toast.LENGTH_SHORT).show();
                                    else {
                                        DownLoadTask task = new DownLoadTask(url, MainActivity.this);
                                        task.execute();
                                    }
                                }
                            });
                            dialog.setNegativeButton("取消", null);
                            dialog.create().show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void OnFail(int status) {

            }
        });
    }

    /**
     * Returns null when the package lookup throws; otherwise it returns the installed versionName
     * that is passed to compareVersion.
     */
    private String getVersionName() {
        String version = null;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {

        }
        return version;
    }

    private void getUserinfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("a", "getuserinfo");
        params.put("show_loading", "");
        // On success the old Constant.userInfo is replaced by a new object, and any screen that
        // reads it then sees the fresh profile.
        DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {
            @Override
            public void OnSuccess(Object json) {
                JSONObject obj = (JSONObject) json;
                Constant.userInfo = new UserInfo();
                // optString returns an empty string for a missing key, so an absent field is
                // stored as "" rather than causing an exception.
                Constant.userInfo.setBirthday(obj.optString("birthday"));
                Constant.userInfo.setIdcard(obj.optString("idcard"));
                Constant.userInfo.setMobile(obj.optString("mobile"));
                Constant.userInfo.setPic(obj.optString("pic"));
                Constant.userInfo.setSex(obj.optString("sex"));
                Constant.userInfo.setTruename(obj.optString("truename"));
                Constant.userInfo.setArea_ids(obj.optString("area_ids"));
                Constant.userInfo.setId(obj.optString("id"));
                Constant.userInfo.setArea_names(obj.optString("area_names"));
                Constant.userInfo.setReq_num(obj.optString("req_num"));
                Constant.userInfo.setDesc(obj.optString("desc"));
                Constant.userInfo.setGoodat(obj.optString("goodat"));
                Constant.userInfo.setNew_msg_num(obj.optString("new_msg_num"));
                Constant.userInfo.setCompany(obj.optString("company"));
                Constant.userInfo.setDepartment(obj.optString("department"));
                Constant.userInfo.setInvite_code(obj.optString("invite_code"));
                Constant.userInfo.setInvite_from(obj.optString("invite_from"));
                Constant.userInfo.setJob_pos(obj.optString("job_pos"));
                Constant.userInfo.setLicence_code(obj.optString("licence_code"));
                Constant.userInfo.setStreet(obj.optString("street"));
                Constant.userInfo.setWork_tel(obj.optString("work_tel"));
                Constant.userInfo.setAccount(obj.optString("account"));
                Constant.userInfo.setTotal_accunt(obj.optString("total_accunt"));

                // A badge is shown only for a non-empty value other than "0"; for example "3"
                // shows the badge with text 3, while "" or "0" hides it.
                if (!TextUtils.isEmpty(Constant.userInfo.getNew_msg_num())) {
                    if (!Constant.userInfo.getNew_msg_num().equals("0")) {
                        index.setVisibility(View.VISIBLE);
                        index.setText(Constant.userInfo.getNew_msg_num());
                    } else
                        index.setVisibility(View.GONE);
                } else
                    index.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(Constant.userInfo.getReq_num())) {
                    if (!Constant.userInfo.getReq_num().equals("0")) {
                        req_num.setVisibility(View.VISIBLE);
                        req_num.setText(Constant.userInfo.getReq_num());
                    } else
                        req_num.setVisibility(View.GONE);
                } else
                    req_num.setVisibility(View.GONE);

                // 注册推送
                Util.regsiterPush(getApplicationContext());
                // Runs after every successful load; if any of area_ids, company, department or
                // job_pos is empty, WanshanActivity opens, so each reload of an incomplete profile
                // opens it again.
                if (Constant.userInfo != null) {
                    if (TextUtils.isEmpty(Constant.userInfo.getArea_ids()) || TextUtils.isEmpty(Constant.userInfo.getCompany())
                            || TextUtils.isEmpty(Constant.userInfo.getDepartment()) || TextUtils.isEmpty(Constant.userInfo.getJob_pos())) {
                        Util.ShowToast(MainActivity.this, "请先完善您的个人资料！");
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, WanshanActivity.class);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void OnFail(int status) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each MobclickAgent.onResume here is paired with the onPause call below for the
        // activity's analytics session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public RadioButton getShouyeRadio() {
        return shouye;
    }

    /**
     * Checks the button at the given index and unchecks all the others, so exactly one button
     * shows as checked; an index outside 0 to 4 unchecks them all.
     */
    private void setCheck(int index) {
        for (int i = 0; i < radioButtons.size(); i++) {
            if (index == i) {
                radioButtons.get(i).setChecked(true);
            } else
                radioButtons.get(i).setChecked(false);
        }
    }

    /**
     * Each case both checks its button and switches the tab host to the matching index, keeping
     * the two in step.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shouye:
                host.setCurrentTab(0);
                setCheck(0);
                break;
            case R.id.huanzhe:
                setCheck(1);
                host.setCurrentTab(1);
                break;
            case R.id.quanzi:
                setCheck(2);
                host.setCurrentTab(2);
                break;
            case R.id.xiaoxi:
                setCheck(3);
                host.setCurrentTab(3);
                break;
            case R.id.wode:
                setCheck(4);
                host.setCurrentTab(4);
                break;

            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Example: with mExitTime 0, a press at 10000 ms gives a gap above 2000, so the toast
        // shows and mExitTime becomes 10000; a press at 11500 gives 1500, so the app exits through
        // YiliaoApplication.exit.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Util.ShowToast(this, "再按一次退出应用");
            mExitTime = System.currentTimeMillis();
        } else {
            ((YiliaoApplication) getApplication()).exit();
        }

    }

    /**
     * Handles the order broadcast by calling onNewIntent directly with an empty Intent, which
     * reuses its profile reload and list refreshes.
     */
    private class MyOrderReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked for null before equals, so a broadcast with no action is
            // ignored.
            if (intent.getAction() != null && (intent.getAction().equals("com.obtenex.android.order"))) {
                onNewIntent(new Intent());
            }

        }

    }

    @Override
    public void onRegistResult(int errorcode, String msg) {
        Util.Log(msg);
        // Only error codes other than 8192, 8193 and 8202 are logged through Log4Util, and a
        // logging failure is caught so the callback is still cleared.
        if (errorcode != 8192 && errorcode != 8193 && errorcode != 8202) {
            try {
                Log4Util.d("CCP_Demo", "Sorry , can't handle a message " + msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The callback is cleared after any result, so later registration results no longer reach
        // this activity.
        CCPHelper.getInstance().setRegistCallback(null);
    }
}
