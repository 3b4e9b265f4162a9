/*
 * Shows the current user's stored messages as one list entry per device, and lets the user open,
 * start or delete conversations. It can also report the device position to the server. onCreate
 * fills the shared messages list from the local database and binds it to MainAdapter. Item clicks
 * and the new-message button open SendActivity for a result, and onActivityResult reruns the same
 * query when that screen returns OK. When the gps preference is on, onCreate starts a periodic
 * location client whose listener uploads each successful fix, and onDestroy stops it.
 */
package com.minetix.server;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.minetix.server.adapter.MainAdapter;
import com.minetix.server.base.DatabaseManager;
import com.minetix.server.base.NDActivity;
import com.minetix.server.base.NDApplication;
import com.minetix.server.base.NDLampConst;
import com.minetix.server.model.Message;
import com.minetix.server.socket.NDSoapUtil;
import com.minetix.server.socket.network.Callback;
import com.minetix.server.utils.ActivityUtils;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.LogUtils;
import com.minetix.server.utils.SPUtils;
import com.minetix.server.utils.ToastUtils;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;

public class MainActivity extends NDActivity {

    private static final String TAG = "MainActivity";

    /**
     * Stays null unless the gps preference was on when onCreate ran; unInitBD checks for this.
     */
    public LocationClient mLocationClient = null;

    /**
     * Created with the activity but registered with a client only inside initBD.
     */
    private MyLocationListener myLocationListener = new MyLocationListener();

    private ListView mLvMsg;

    private ImageView mIvNewMsg, mIvMore;

    private MainAdapter mainAdapter;
    /**
     * Backing list shared with mainAdapter; every change to it must be followed by
     * notifyDataSetChanged for the list view to show it.
     */
    private ArrayList<Message> messages;

    /**
     * Time of the last back press that showed the exit hint; starting at 0 means the first press
     * always shows the hint.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AutoUtils.auto(this);

        mLvMsg = findViewById(R.id.main_lv_msg);
        mIvNewMsg = findViewById(R.id.main_ll_new_msg);
        mIvMore = findViewById(R.id.main_iv_more);

        mIvNewMsg.setOnClickListener(this);
        mIvMore.setOnClickListener(this);

        messages = new ArrayList<Message>();
        mainAdapter = new MainAdapter(this, messages);
        mLvMsg.setAdapter(mainAdapter);
        mLvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                Message message = messages.get(position);
                bundle.putSerializable("bean", message);
                Intent intent = new Intent(mAct, SendActivity.class);
                intent.putExtras(bundle);
                // Request code 2 marks an opened existing entry; onActivityResult reloads the list
                // when it comes back with RESULT_OK.
                startActivityForResult(intent, 2);
            }
        });
        mLvMsg.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                // Final so the dialog's click handler can still use it after this method has
                // returned.
                final Message message = messages.get(pos);
                AlertDialog.Builder b = new AlertDialog.Builder(mAct);
                b.setTitle("是否删除该信息");
                b.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        String devices = message.devices;
                        // Only the clicked entry leaves the in-memory list, but the delete matches
                        // every row with this user and devices value, so all stored messages for
                        // that device go; as the list holds one entry per devices value, list and
                        // database stay in step.
                        messages.remove(message);
                        WhereBuilder wb = new WhereBuilder(Message.class);
                        wb.equals("username", NDApplication.username).andEquals("devices", devices);
                        DatabaseManager.getLiteOrm().delete(wb);

                        ToastUtils.showShort("删除成功");
                        mainAdapter.notifyDataSetChanged();
                    }
                });
                b.setNegativeButton("取消", null);
                // Not cancelable, so the dialog closes only through one of its two buttons.
                b.setCancelable(false);
                b.show();
                // Returning true consumes the long press so the item click handler does not also
                // open SendActivity.
                return true;
            }
        });

        // Groups the current user's rows by devices so the list gets one entry per device, with
        // entries ordered by id descending.
        QueryBuilder<Message> msgqb = new QueryBuilder<Message>(Message.class);
        msgqb.whereEquals("username", NDApplication.username)
                .groupBy("devices")
                .appendOrderDescBy("id");
        ArrayList<Message> query = DatabaseManager.getLiteOrm().query(msgqb);
        messages.addAll(query);
        mainAdapter.notifyDataSetChanged();

        // The gps flag is read only here, so a change saved in SettingActivity takes effect the
        // next time this activity is created.
        if (SPUtils.getInstance().getBoolean("gps", false)) {
            initBD();
        }
    }

    /**
     * 初始化Baidu Location
     */
    private void initBD() {
        // Called only from onCreate when gps is enabled; the client keeps delivering fixes to
        // myLocationListener every scan span until unInitBD stops it.
        mLocationClient = new LocationClient(getApplicationContext());
        //设置定位监听
        mLocationClient.registerLocationListener(myLocationListener);
        //创建Location配置
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);//设置定位模式：仅使用设备

        option.setCoorType("bd09ll");//设置返回经纬度坐标类型：百度经纬度坐标

        option.setIsNeedAltitude(true);//需要海拔高度

        // The stored interval is in seconds and is turned into milliseconds: "30" gives 30000 and
        // "45" gives 45000, while a value that is not an integer leaves the 30000 default.
        String gps_space = SPUtils.getInstance().getString("gps_space", "30");
        int gpsSpace = 30000;
        try {
            gpsSpace = Integer.parseInt(gps_space) * 1000;
        } catch (Exception e) {
            // 解析失败时使用默认间隔
        }

        option.setScanSpan(gpsSpace);//设置发起定位请求的间隔，单位ms

        option.setOpenGps(true);//使用gps

        option.setLocationNotify(false);//设置是否当GPS有效时按照1S/1次频率输出GPS结果

        option.setIgnoreKillProcess(true);//stop的时候不杀死定位进程

        option.setEnableSimulateGps(false);//过滤gps仿真结果

        mLocationClient.setLocOption(option);//应用定位配置
        mLocationClient.start();//发起定位请求
    }

    /**
     * 关闭Baidu Location
     */
    private void unInitBD() {
        // Covers the case where gps was off in onCreate and no client was created.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_ll_new_msg:
                Intent intent = new Intent(this, SendActivity.class);
                // Request code 1 marks a new message; on RESULT_OK the list is reloaded.
                startActivityForResult(intent, 1);
                break;

            case R.id.main_iv_more:
                ActivityUtils.startActivity(SettingActivity.class);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out, leaves the list as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                case 2:
                    // Cleared before re-adding so the reload does not duplicate entries; the query
                    // matches the one in onCreate.
                    messages.clear();
                    QueryBuilder<Message> msgqb = new QueryBuilder<Message>(Message.class);
                    msgqb.whereEquals("username", NDApplication.username)
                            .groupBy("devices")
                            .appendOrderDescBy("id");
                    ArrayList<Message> query = DatabaseManager.getLiteOrm().query(msgqb);
                    messages.addAll(query);
                    mainAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms of the hint exits: presses at 10000 and 11500 exit, while
        // a press at 12500 shows the hint again and restarts the window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            ToastUtils.showShort("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            // Finishes the activity and then ends the whole process, not just this screen.
            finish();
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the client onCreate started, whatever the setting says now.
        unInitBD();
    }

    /**
     * Receives each periodic fix from the client started in initBD and sends it to the server
     * under the device's IMEI.
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        /**
         * 收到定位结果时回调，上传设备位置
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // getLocType returns a result code; only the three success types pass the check below,
            // and every other code is logged and dropped.
            int errorCode = location.getLocType();//获取定位类型

            LogUtils.i("错误：" + errorCode);
            // 只上传GPS、离线和网络定位成功的结果
            if (errorCode != BDLocation.TypeGpsLocation && errorCode != BDLocation.TypeOffLineLocation
                    && errorCode != BDLocation.TypeNetWorkLocation) {
                return;
            }

            // All three values are sent as decimal strings produced by String.valueOf.
            double lon = location.getLongitude();//获取经度信息 注意单位是度
            double lat = location.getLatitude();//获取纬度信息 注意单位是度
            double alt = location.getAltitude();//获取海拔高度

            // Builds the request for the UploadDeviceGPSPos SOAP method from IMEI, longitude,
            // latitude and altitude, in that order.
            NDSoapUtil.connect("UploadDeviceGPSPos", NDLampConst.UploadDeviceGPSPos(NDApplication.IMEI, String.valueOf(lon), String.valueOf(lat), String.valueOf(alt)), new Callback() {
                @Override
                public void onResponse(SoapEnvelope envelope) {

                }

                @Override
                public void onFailure(Object error) {

                }
            });
        }

    }
}
