/*
 * Shows the device's live position on a Baidu map. onCreate sets up a LocationService to deliver a
 * high-accuracy gcj02 fix every 10 seconds to mLocationListener. Each accepted fix goes through
 * Algorithm, which keeps a short history in mLocationList and may average the new point with the
 * previous one. The fix is then sent in a Message so MyHandler can write the address text and
 * redraw a single marker on the thread that created the activity. mCurLocation keeps the latest
 * fix for AddLocationActivity, and the toolbar buttons switch map type, start or stop locating,
 * and close the screen.
 */
package com.minetix.server;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.minetix.server.base.NDActivity;
import com.minetix.server.service.LocationService;
import com.minetix.server.service.Utils;
import com.minetix.server.utils.ActivityUtils;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.LocationUtils;
import com.minetix.server.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

/**
 * 使用定位SDK实时定位，并在地图上标记当前位置
 */
public class LocationActivity extends NDActivity{

    // 定位相关
    private LocationService mLocationService;
    /**
     * Map controller taken from mMapView in onCreate; it handles map type, markers and camera
     * moves.
     */
    private BaiduMap mBaiduMap;
    private MyLocationListener myLocationListener = new MyLocationListener();
    private MapView mMapView = null;
    private TextView mLocationResult = null;
    /**
     * Recent fixes with the time each was recorded; Algorithm appends every fix and trims the list
     * so at most five older entries are scored against a new one.
     */
    private LinkedList<LocationEntity> mLocationList = new LinkedList<>();                       // 存放坐标信息
    /**
     * Latest fix that passed the type filter in MyLocationListener, after any averaging; it stays
     * null until the first such fix, which the new-location button checks.
     */
    private BDLocation mCurLocation = null;

    private ImageView        mIvBack;

    private ImageView        mRelocationImageView;
    private ImageView        mMapModeImageView;
    private ImageView        mNewLocImageView;

    /**
     * Starts false, so onCreate shows the normal map; the map-mode button flips it.
     */
    private boolean          mIsSatelliteMode = false;
    /**
     * 实现实时位置回调监听
     */
    BDAbstractLocationListener mLocationListener = new MyLocationListener();
    /**
     * Built with the no-argument Handler constructor while the activity is being created, so its
     * messages are handled on the main thread's looper and the view updates in MyHandler run
     * there.
     */
    private Handler mLocationHandler = new MyHandler();

    /**
     * Returns a Bundle whose "iscalculate" int is 1 when the fix was smoothed and 0 otherwise; it
     * also records the fix in mLocationList and may change the latitude and longitude of the
     * passed BDLocation in place.
     */
    private Bundle Algorithm(BDLocation location){

        Bundle locData = new Bundle();
        // The first two fixes are only stored, because scoring needs history; both report
        // iscalculate 0.
        if (mLocationList.isEmpty() || mLocationList.size() < 2) {
            LocationEntity temp = new LocationEntity();
            temp.location = location;
            temp.time = System.currentTimeMillis();
            locData.putInt("iscalculate",0);
            mLocationList.add(temp);
        } else {
            // Drops the oldest entry once there are six, so the loop below reads at most five
            // entries, indices 0 through 4 of Utils.EARTH_WEIGHT; list sizes go 2, 3, 4, 5, 6 and
            // then stay at 6 after each add.
            if (mLocationList.size() > 5)
                mLocationList.removeFirst();
            // Weighted sum of the apparent speed from each stored fix to the new one.
            double score = 0;
            for (int i = 0; i < mLocationList.size(); ++i) {
                LatLng lastPoint = new LatLng(mLocationList.get(i).location.getLatitude(),
                        mLocationList.get(i).location.getLongitude());
                LatLng curPoint = new LatLng(location.getLatitude(), location.getLongitude());
                double distance = DistanceUtil.getDistance(lastPoint, curPoint);
                // Distance in metres from DistanceUtil, divided by the elapsed milliseconds and
                // then by 1000; for example 10 m over 10000 ms gives 10 / 10000 / 1000 = 0.000001
                // before weighting.
                double curSpeed = distance / (System.currentTimeMillis() - mLocationList.get(i).time) / 1000;
                score += curSpeed * Utils.EARTH_WEIGHT[i];
            }
            // Only scores inside this narrow band trigger smoothing; lower or higher scores keep
            // the raw fix.
            if (score > 0.00000999 && score < 0.00005) { // 经验值
                // Moves the new point to the midpoint between itself and the most recently stored
                // fix, for example longitudes 116.0 and 116.2 give 116.1; the BDLocation object
                // itself changes, so the caller, the stored history and mCurLocation all see the
                // averaged point.
                location.setLongitude((mLocationList.get(mLocationList.size() - 1).location.getLongitude() + location.getLongitude())/2);
                location.setLatitude((mLocationList.get(mLocationList.size() - 1).location.getLatitude() + location.getLatitude())/2);
                locData.putInt("iscalculate",1);
            } else {
                locData.putInt("iscalculate",0);
            }
            // The stored entry refers to the possibly averaged location, so later scores measure
            // from smoothed points.
            LocationEntity newLocation = new LocationEntity();
            newLocation.location = location;
            newLocation.time = System.currentTimeMillis();
            mLocationList.add(newLocation);
        }

        return locData;
    }

    /**
     * Formats the current time as year-month-day hours:minutes:seconds in the default time zone.
     */
    public static String getNowTime(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        return simpleDateFormat.format(date);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu map SDK has to be initialized before setContentView inflates the layout's
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_location);
        AutoUtils.auto(this);

		mIvBack = findViewById(R.id.location_iv_back);
		mIvBack.setOnClickListener(this);

        mNewLocImageView = findViewById(R.id.location_iv_new_loc);
        mNewLocImageView.setOnClickListener(this);

        mMapModeImageView = findViewById(R.id.location_iv_mapmode);
        mMapModeImageView.setOnClickListener(this);

        mRelocationImageView = findViewById(R.id.location_iv_reloction);
        mRelocationImageView.setOnClickListener(this);

        mLocationResult = findViewById(R.id.location_tv_cur_loc);
        mLocationResult.setBackgroundColor(Color.argb(85, 255, 255, 224));
        mLocationResult.setTextColor(Color.argb(255,0,191,255));

        mMapView = findViewById(R.id.location_baidu_mapview);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

            }
        });

        // Turns on the compass and the my-location layer; onDestroy turns the layer off again.
        mBaiduMap.setCompassEnable(true);
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        // mIsSatelliteMode is still false here, so this picks the normal map; onClick repeats the
        // same pair of branches, where the off image stands for satellite mode.
        if(mIsSatelliteMode){
            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
            mMapModeImageView.setImageResource(R.mipmap.map_btn_bkg_off);
        }else{
            mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            mMapModeImageView.setImageResource(R.mipmap.map_btn_bkg_on);
        }

        // 默认地图以18.0倍数显示
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18.0f));

		// -----------location config ------------
		mLocationService = new LocationService(getApplicationContext());

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；
        option.setCoorType("gcj02");//可选，设置返回经纬度坐标类型，默认gcj02
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        option.setScanSpan(10000);//可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息
        option.setIsNeedLocationDescribe(true);//可选，是否需要位置描述信息
        option.setNeedDeviceDirect(false);//可选，是否需要设备方向
        option.setLocationNotify(false);//可选，是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        option.setIgnoreKillProcess(true);//可选，定位SDK内部是一个SERVICE，并放到了独立进程。
        //设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        option.setIsNeedLocationDescribe(true);//可选，是否需要位置描述信息，默认为不需要，即参数为false
        option.setIsNeedLocationPoiList(false);//可选，是否需要周边POI信息，默认为不需要，即参数为false
        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        option.setOpenGps(true);//可选，默认false，设置是否开启gps定位
        option.setIsNeedAltitude(false);//可选，默认false，设置定位时是否需要海拔信息，默认不需要，除基础定位版本都可用

        // The options and the listener are set before start, so the first fix uses this
        // configuration and reaches mLocationListener.
        mLocationService.setLocationOption(option);
        mLocationService.registerListener(mLocationListener);
        mLocationService.start();// 定位SDK

        // Sets the relocation button image from the running state the service reports.
        if(mLocationService.isStart())
            mRelocationImageView.setImageResource(R.mipmap.map_btn_bkg_start_loc);
        else
            mRelocationImageView.setImageResource(R.mipmap.map_btn_bkg_stop_loc);
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
        case R.id.location_iv_back:
            ActivityUtils.finishActivity(this);
            break;

        case R.id.location_iv_mapmode:
            // Switches between satellite and normal map and swaps the button image to match.
            mIsSatelliteMode = !mIsSatelliteMode;
            if(mIsSatelliteMode) {
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                mMapModeImageView.setImageResource(R.mipmap.map_btn_bkg_off);
            }
            else {
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                mMapModeImageView.setImageResource(R.mipmap.map_btn_bkg_on);
            }
            break;

        case R.id.location_iv_reloction:
            // Starts or stops the location service depending on its current state; while it is
            // stopped no new fixes arrive, so mCurLocation keeps its last value.
            if(mLocationService.isStart()) {
                mLocationService.stop();
                mRelocationImageView.setImageResource(R.mipmap.map_btn_bkg_start_loc);
                ToastUtils.showShort("停止定位");
            }
            else {
                mLocationService.start();
                mRelocationImageView.setImageResource(R.mipmap.map_btn_bkg_stop_loc);
                ToastUtils.showShort("开始定位");
            }
            break;

        case R.id.location_iv_new_loc:{
            // With no fix yet there is nothing to pass on, so only a toast is shown.
            if(mCurLocation == null)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            ToastUtils.showShort("必须等待定位完成");
                    }
                });
            else{
                Intent intent = new Intent(LocationActivity.this, AddLocationActivity.class);
                // BDLocation is Parcelable, so the whole current fix travels in the intent under
                // "extra_data".
                intent.putExtra("extra_data", mCurLocation );
                startActivity(intent);
            }
        }
            break;

		default:
			break;
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView needs the activity's lifecycle calls forwarded to it.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener before stopping the service, then turns off the location layer
        // and destroys the MapView last.
        mLocationService.unregisterListener(mLocationListener);// 注销掉监听
        mLocationService.stop(); // 停止定位服务
        mBaiduMap.setMyLocationEnabled(false);// 关闭定位图层
        mMapView.onDestroy();
    }

    /**
     * 实现定位回调监听
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        /**
         * Runs for each fix the SDK delivers. Only GPS, offline and network results go on; any
         * other type shows its code in a toast and is dropped, and a null location is dropped
         * without a message.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {

            // 只处理GPS、离线和网络定位成功的结果
            if (location == null
                    || (location.getLocType() != BDLocation.TypeGpsLocation &&
                        location.getLocType() != BDLocation.TypeOffLineLocation &&
                        location.getLocType() != BDLocation.TypeNetWorkLocation)) {
                if(location != null)
                    ToastUtils.showShort("无效定位模式：(%d)", location.getLocType());

                return;
            }

            // Algorithm smooths the fix and it is stored as mCurLocation before the message is
            // sent; the smoothing flag and the fix both travel in the message's Bundle.
            Message locMsg = mLocationHandler.obtainMessage();
            Bundle locData = Algorithm(location);
            if (locData != null) {
                mCurLocation = location;
                locData.putParcelable("loc", location);
                locMsg.setData(locData);
                mLocationHandler.sendMessage(locMsg);
            }else{
                ToastUtils.showShort("Algorithm 返回空");
            }

        }


    }

    /**
     * Turns each message from the listener into the address text, one map marker and the camera
     * position.
     */
    public class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Reads the Parcelable fix under "loc" and the smoothing flag under "iscalculate";
                // a message without "loc" changes nothing.
                BDLocation location = msg.getData().getParcelable("loc");
                int iscal = msg.getData().getInt("iscalculate");
                if (location != null) {
                    // 构造定位数据
                    StringBuffer sb = new StringBuffer(256);
                    sb.append("经度 : ");
                    sb.append(location.getLongitude());
                    sb.append("\n纬度 : ");
                    sb.append(location.getLatitude());
                    sb.append("\n国家 : ");
                    sb.append(location.getCountry());
                    sb.append("\n省 : ");
                    sb.append(location.getProvince());
                    sb.append("\n市 : ");
                    sb.append(location.getCity());
                    sb.append("\n区 : ");
                    sb.append(location.getDistrict());
                    sb.append("\n街道 : ");
                    sb.append(location.getStreet());
                    sb.append("\n位置: ");
                    sb.append(location.getLocationDescribe());

                    /**
                     * 61： GPS定位结果，GPS定位成功；
                     * 161： 网络定位结果，网络定位成功；
                     * 66： 离线定位结果；
                     * 167： 服务端网络定位失败；
                     * 63： 网络异常，没有权限或者当前网络状态不好；
                     * 62： 定位失败，无法获取任何有效定位依据；
                     */
                    if(location.getLocType() == BDLocation.TypeGpsLocation)
                    {// GPS定位结果
                        sb.append("\n信息 : ");
                        sb.append("gps定位成功");
                    } else if (location.getLocType() ==  BDLocation.TypeNetWorkLocation) {// 网络定位结果
                        sb.append("\n信息 : ");
                        sb.append( "网络定位成功");
                    } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
                        sb.append("\n信息 : ");
                        sb.append("离线定位成功，离线定位结果也是有效的");
                    } else if (location.getLocType() == BDLocation.TypeServerError) {
                        sb.append("\n信息 : ");
                        sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                    } else if (location.getLocType() ==  BDLocation.TypeNetWorkException) {
                        sb.append("\n信息 : ");
                        sb.append("网络不同导致定位失败，请检查网络是否通畅");
                    } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                        sb.append("\n信息 : ");
                        sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                    }

                    // Adds the fix's own time string as the last line.
                    sb.append("\n" + location.getTime());

                    mLocationResult.setText(sb.toString());
                    // Removes all overlays so only the newest marker remains.
                    mBaiduMap.clear();

                    // The service returns gcj02 coordinates and the marker goes onto the Baidu
                    // map, so LocationUtils.gcj02_to_bd09ll converts the point first.
                    LocationUtils.Gps gps =
                            LocationUtils.gcj02_to_bd09ll(location.getLatitude(), location.getLongitude());

                    LatLng point = new LatLng(gps.getWgLat(), gps.getWgLon());
                    BitmapDescriptor bitmap;
                    // A flag of 0 (raw fix) uses the plain mark icon; 1 (averaged fix) uses the
                    // focus mark icon.
                    if(iscal == 0){
                        bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_openmap_mark);
                    }else{
                        bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_openmap_focuse_mark);
                    }

                    OverlayOptions option = new MarkerOptions()
                            .position(point)
                            .icon(bitmap);
                    mBaiduMap.addOverlay(option);

                    // Jumps the camera to the point, then animates the zoom to 18, the level
                    // onCreate starts with.
                    MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(point);
                    mBaiduMap.setMapStatus(update);
                    update = MapStatusUpdateFactory.zoomTo(18f);
                    mBaiduMap.animateMapStatus(update);

                }
            } catch (Exception e){
                // Any exception while reading the message or drawing is shown as a toast and the
                // callback simply returns.
                ToastUtils.showShort("发生异常：" + e.toString());
            }
        }
    }

    /**
     * Pairs a stored fix with the System.currentTimeMillis value at which Algorithm recorded it;
     * that time sets the elapsed interval in the speed score.
     */
    class LocationEntity{
        BDLocation location;
        //纪录定位数据的时间，主要用于计算有效定位数据
        long time;
    }
}
