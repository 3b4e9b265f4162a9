/*
 * Shows the user's lamps in a list, keeps their state current and lets the user switch them.
 * onCreate fetches the list on a background thread and adds it on the main thread into mLampList,
 * the list LampAdapter shows. Between onStart and onStop a Timer refreshes every lamp_space
 * seconds, copying server state into the lamps already listed, and mLampHandler redraws on the
 * main thread. MyItemButtonListener asks the server to turn a lamp on or off after confirmation.
 * When the "gps" preference is set at onCreate, a LocationClient also uploads this phone's
 * position.
 */
package com.minetix.server;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.minetix.server.adapter.LampAdapter;
import com.minetix.server.base.NDActivity;
import com.minetix.server.base.NDApplication;
import com.minetix.server.model.Lamp;
import com.minetix.server.socket.NDSoapUtil;
import com.minetix.server.utils.ActivityUtils;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.ConfirmDialog;
import com.minetix.server.utils.SPUtils;
import com.minetix.server.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class LampActivity extends NDActivity
{
    private static final String TAG = "LampActivity";

    private ListView mLvLamp;
    private ImageView mIvMore;

    private LampAdapter mLampAdapter;
    private ArrayList<Lamp> mLampList;

    /**
     * Created on the main thread while the activity is built, so messages sent from the timer and
     * switch threads are handled there, where redrawing the list is allowed.
     */
    private Handler mLampHandler = new Handler() {
        @Override
          public void handleMessage(Message msg) 
        {
            if(msg.what == mRefreshUIMSG) {
                // 更新UI的地方
                mLampAdapter.notifyDataSetChanged();
            }
          }
    };
    
    /**
     * The only message what value the handler acts on; every sender uses this field.
     */
    private int mRefreshUIMSG = 0x1234;
    /**
     * Both are nulled by stopRefreshTimer, because a cancelled Timer or TimerTask cannot be
     * scheduled again, so startRefreshTimer must then make new ones.
     */
    private Timer mRefreshTimer = null;
    private TimerTask mRefreshTimerTask = null;

    /**
     * Starts or restarts the periodic refresh. The first run is immediate (delay 0) and later runs
     * follow at the interval with fixed delay, each fetching on the timer's thread and then
     * posting the redraw message.
     */
    private void startRefreshTimer()
    {
        if(mRefreshTimer == null) {
            mRefreshTimer = new Timer();
        }
        
        if(mRefreshTimerTask == null) {
            mRefreshTimerTask = new TimerTask() {
                @Override
                public void run() 
                {
                    UpdateLampList();
                    mLampHandler.sendEmptyMessage(mRefreshUIMSG);
			    }
			};
        }

        // The interval is stored in seconds: the default "10" gives 10000 ms, and a value that
        // does not parse keeps 10000 ms.
        String lamp_space = SPUtils.getInstance().getString("lamp_space", "10");
        int lampSpace = 10000;
        try {
            lampSpace = Integer.parseInt(lamp_space);
            lampSpace *= 1000;
        }
        catch (Exception e) {}

        if (mRefreshTimer != null && mRefreshTimerTask != null) 
			mRefreshTimer.schedule(mRefreshTimerTask, 0, lampSpace);
    }
    
    /**
     * Cancels and drops the timer and task. It is called from both onStop and onDestroy; the null
     * checks make the second call do nothing.
     */
    private void stopRefreshTimer()
    {
        if (mRefreshTimer != null) {
        	mRefreshTimer.cancel();
			mRefreshTimer = null;
		}

        if (mRefreshTimerTask != null) {
        	mRefreshTimerTask.cancel();
        	mRefreshTimerTask = null;
		}
    }

    private MyItemButtonListener mOnItemButtonListener = new MyItemButtonListener();

    public LocationClient mLocationClient = null;
    private MyLocationListener myLocationListener = new MyLocationListener();
    
    /**
     * Uploads this phone's own position under NDApplication.IMEI, on its own thread, since the
     * upload waits for the server's answer. A failed fix is not uploaded.
     */
    public class MyLocationListener extends BDAbstractLocationListener
    {
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            // Only GPS, offline and network fixes pass; every other result type is dropped here.
            if (location.getLocType() != BDLocation.TypeGpsLocation
                    && location.getLocType() != BDLocation.TypeOffLineLocation
                    && location.getLocType() != BDLocation.TypeNetWorkLocation) {
                return;
            }

            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            double altitude = location.getAltitude();

            // "%f" gives six decimals, with a dot in any locale, e.g. 116.397128.
            final String strLng = String.format(Locale.US, "%f", longitude);
            final String strLat = String.format(Locale.US, "%f", latitude);
            final String strAlt = String.format(Locale.US, "%f", altitude);

            // 向服务器发送数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    StringBuilder sbError = new StringBuilder();
                    int ret = new NDSoapUtil().UploadDeviceGPSPos(NDApplication.IMEI, strLng, strLat, strAlt, sbError);
                    if (ret < 0) {
                        Log.i(TAG, sbError.toString());
                        ToastUtils.showShort("上报GPS定位信息失败：" + sbError.toString());
                    }
                }
            }).start();
        }
    }

    /**
     * Builds and starts a LocationClient that reports to myLocationListener at the gps_space
     * interval, asking for altitude and using the device-sensors mode.
     */
    private void initBD()
    {
        // 定位初始化
        mLocationClient = new LocationClient(getApplicationContext());
        //注册定位监听接口
        mLocationClient.registerLocationListener(myLocationListener);
        // 通过LocationClientOption设置LocationClient相关参数
        LocationClientOption option = new LocationClientOption();
        
        option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);

        option.setCoorType("gcj02");  // 设置返回的坐标类型为gcj02
        option.setIsNeedAltitude(true);
        
        // The interval is in seconds. The default "30" gives 30000 ms, and a value that does not
        // parse keeps 30000 ms.
        String gps_space = SPUtils.getInstance().getString("gps_space", "30");
        int gpsSpace = 30000;
        try {
            gpsSpace = Integer.parseInt(gps_space);
            gpsSpace *= 1000;
        }
        catch (Exception e) {}

        option.setScanSpan(gpsSpace);  // 设置发起定位请求的间隔时间
        option.setOpenGps(true);
        option.setLocationNotify(false);  // 可选，默认false，设置是否当GPS有效时按照1S1次频率输出GPS结果
        option.setIgnoreKillProcess(true);  // 设置是否在stop的时候杀死这个进程，默认杀死
        option.setEnableSimulateGps(false);

        mLocationClient.setLocOption(option);

        mLocationClient.start();
    }
    
    /**
     * Stops the client that initBD started; does nothing when gps was off at onCreate and no
     * client was made.
     */
    private void unInitBD()
    {
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    /**
     * Same fetch as in AddLocationActivity: clears listLamp, then fills it from the JSON array the
     * server returns for NDApplication.username. A negative return toasts sbError and leaves
     * listLamp empty.
     */
    private void getLampList(ArrayList<Lamp> listLamp)
    {
        // 先把内部数据清空
        listLamp.clear();

        // 调用Web Service接口获取数据
        StringBuilder sbJson = new StringBuilder();
        StringBuilder sbError = new StringBuilder();

        int ret = new NDSoapUtil().GetDeviceList(NDApplication.username, sbJson, sbError);
        if(ret < 0) {
            ToastUtils.showShort(sbError.toString());
            return;
        }
        else {
            String strJson = sbJson.toString();

            // 解析数据
            JsonParser parser = new JsonParser();
            // getAsJsonArray needs the top-level value to be an array; each element is then mapped
            // onto a Lamp by Gson.
            JsonArray jsonArray = parser.parse(strJson).getAsJsonArray();

            // Json的解析类对象
            Gson gson = new Gson();

            for (JsonElement element : jsonArray){
              //使用GSON，直接转成Bean对象
              Lamp lamp = gson.fromJson(element, Lamp.class);
              listLamp.add(lamp);
            }
        }
    }

    /**
     * Linear search of mLampList for the first lamp with exactly this code; returns null when none
     * matches.
     */
    private Lamp FindLampByCode(String strCode)
    {
        Lamp lamp = null;
        Lamp lampTemp = null;

        for(int i = 0; i < mLampList.size(); i++) {
            lampTemp = mLampList.get(i);
            if(lampTemp.getDevCode().compareTo(strCode) == 0) {
                lamp = lampTemp;
                break;
            }
        }
        
        return lamp;
    }

    /**
     * Refreshes state in place. The fresh list goes into a separate ArrayList, so mLampList keeps
     * the Lamp objects the adapter shows, and only devState and the on/off flag are copied.
     * Example: the old list holds codes A and B, the server returns A and C; A takes the server's
     * values, B keeps its old ones, and C is not added. A failed fetch leaves every lamp
     * unchanged.
     */
    private void UpdateLampList()
    {
        ArrayList<Lamp> listLampNew = new ArrayList<Lamp>();
        // 重新获取数据
        getLampList(listLampNew);

        // 把新的数据中的状态和旧数据的状态同步
        Lamp lampNew = null;
        Lamp lampOld = null;
        for(int i = 0; i < listLampNew.size(); i++) {
            lampNew = listLampNew.get(i);

            lampOld = FindLampByCode(lampNew.getDevCode());
            if(lampOld != null) {
                // This also replaces a REQHE or REQFEN state set by a switch button with whatever
                // the server now reports.
                lampOld.setDevState(lampNew.getDevState());
                lampOld.setOnOffFlag(lampNew.getOnOffFlag());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lamp);
        AutoUtils.auto(this);
        
        mLvLamp = findViewById(R.id.lamp_lv_list);

        mIvMore = findViewById(R.id.lamp_iv_more);
        mIvMore.setOnClickListener(this);
        findViewById(R.id.lamp_iv_msg).setOnClickListener(this);

        mLampList = new ArrayList<Lamp>();

        // The list waits for the server's answer, so it is fetched on its own thread and added on
        // the main thread. The adapter holds this same list instance, which later refreshes update.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Lamp> listLamp = new ArrayList<Lamp>();
                getLampList(listLamp);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLampList.addAll(listLamp);
                        mLampAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();

        // The runnable posted by the thread above can only run after onCreate returns to the main
        // looper, so mLampAdapter is set by the time it calls notifyDataSetChanged.
        mLampAdapter = new LampAdapter(this, mLampList);
        mLvLamp.setAdapter(mLampAdapter);

        mLampAdapter.notifyDataSetChanged();
        mLampAdapter.setOnItemButtonClickListener(mOnItemButtonListener);

        // Read only here, so a later change of the setting takes effect the next time this
        // activity is created.
        boolean bGPSEnabled = SPUtils.getInstance().getBoolean("gps", false);
        if(bGPSEnabled) {
            // 开启定位，并向服务器上传定位信息
            initBD();
        }
    }

    @Override
    public void onClick(View view) 
    {
        // The activity itself is the click listener for the more and message icons.
        int id = view.getId();
        switch (id) {
            case R.id.lamp_iv_more:
                ActivityUtils.startActivity(SettingActivity.class);
                break;
            case R.id.lamp_iv_msg:
                ActivityUtils.startActivity(MainActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
        default: {
            }
            break;
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Because a refresh only updates lamps already in mLampList, a run that finishes before
        // onCreate's fetch has added them changes nothing.
        Log.i(TAG, "onStart: startRefreshTimer");
        // 开启刷新计时器
        startRefreshTimer();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.i(TAG, "onStop: stopRefreshTimer");
        // 停止刷新计时器
        stopRefreshTimer();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show it.
     */
    private long exitTime = 0;
    @Override
    public void onBackPressed()
    {
        // A second press within 2000 ms of the hint ends the activity and then the process; a
        // later press shows the hint again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtils.showShort("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        }
        else {
        	finish();
        	System.exit(0);
        	android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        stopRefreshTimer();

        // Stops the client onCreate started, whatever the setting says now.
        unInitBD();
    }

    /**
     * Handles each row's switch buttons: action 1 turns the lamp at position on, action 2 turns it
     * off, and any other value only redraws. Both requests need the confirmation dialog to return
     * true.
     */
    public class MyItemButtonListener implements LampAdapter.onItemButtonListener 
    {
        @Override
        public void onSwitchClick(int position, int  action, LampAdapter.ViewHolder viewHolder) 
        {
            final Lamp lamp = mLampList.get(position);
            switch (action) {
            case 1:
                if (ConfirmDialog.showConfirmDialog(LampActivity.this, "提示", "确定要合闸吗？")) {
                    runOnUiThread(new Runnable() {  // 在UI主线程运行的代码
                        @Override  
                        public void run() {  
                            ToastUtils.showShort("准备合闸：" + lamp.getDevName());  
                        }  
                    });
                    
                    // 调用Web Service接口
                    // The call waits for the server's answer, so it runs on its own thread, and the
                    // handler redraws the list.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            StringBuilder sbError = new StringBuilder();

                            // A negative result keeps the lamp's state and toasts sbError;
                            // otherwise the state becomes REQHE until a timer refresh copies in
                            // the server's state.
                            int ret = new NDSoapUtil().TurnOnLamp(lamp.getDevCode(), sbError);
                            if(ret < 0) {
                                ToastUtils.showShort("合闸 " + lamp.getDevName() + "失败：" + sbError.toString());
                            }
                            else {
                                lamp.setDevState(Lamp.DeviceState.REQHE.ordinal());
                                mLampHandler.sendEmptyMessage(mRefreshUIMSG);
                            }
                        }
                    }).start();
                }
                break;
            case 2:
                if (ConfirmDialog.showConfirmDialog(LampActivity.this, "提示", "确定要分闸吗？")) {
                    runOnUiThread(new Runnable() {  // 在UI主线程运行的代码
                        @Override  
                        public void run() {  
                            ToastUtils.showShort("准备分闸：" + lamp.getDevName());  
                        }  
                    });

                    // 调用Web Service接口
                    // The call waits for the server's answer, so it runs on its own thread, and the
                    // handler redraws the list.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            StringBuilder sbError = new StringBuilder();

                            // Mirrors the on case, with TurnOffLamp and the REQFEN state.
                            int ret = new NDSoapUtil().TurnOffLamp(lamp.getDevCode(), sbError);
                            if(ret < 0) {
                                ToastUtils.showShort("分闸 " + lamp.getDevName() + "失败：" + sbError.toString());
                            }
                            else {
                                lamp.setDevState(Lamp.DeviceState.REQFEN.ordinal());
                                mLampHandler.sendEmptyMessage(mRefreshUIMSG);
                            }
                        }
                    }).start();
                }
                break;
            default:
                break;
            }

            // Redraws immediately whatever the action; the request threads send their own redraw
            // message once they succeed.
            mLampAdapter.notifyDataSetChanged();
        }
    }
}
