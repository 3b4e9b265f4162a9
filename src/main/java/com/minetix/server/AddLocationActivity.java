/*
 * Lets the user attach a captured position to one of their devices. onCreate takes a BDLocation
 * from the starting intent, writes its longitude, latitude and, when present, altitude into
 * editable fields, and labels how the fix was made. A background thread fetches the user's device
 * list, then the main thread turns it into spinner entries whose positions match mLampList.
 * Picking an entry stores its device code, and the submit button sends the typed fields with that
 * code to the UploadDeviceGPSPos service, whose answer UploadDeviceGPSPosCallback shows as a
 * toast.
 */
package com.minetix.server;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.minetix.server.base.NDActivity;
import com.minetix.server.base.NDApplication;
import com.minetix.server.base.NDLampConst;
import com.minetix.server.model.Lamp;
import com.minetix.server.socket.NDSoapUtil;
import com.minetix.server.socket.network.Callback;
import com.minetix.server.utils.ActivityUtils;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;

public class AddLocationActivity extends NDActivity 
{
    private ImageView mIvBack;

    private EditText mAcqLocationEditTextX;
    private EditText mAcqLocationEditTextY;
    private EditText mAcqLocationEditTextZ;
    private TextView mAcqLocationTextViewMode;

    private Spinner mAcqLocationSpinnerDevice;
    /**
     * Device names in the same order as mLampList; stays null until the fetch thread hands its
     * result to the main thread.
     */
    private ArrayList<String> mLampNameList;
    private ArrayList<Lamp> mLampList;
    private Button mSubmitButton;

    /**
     * Code of the chosen device; it is empty until a spinner item is selected, and the submit
     * handler refuses to upload while it is empty.
     */
    private String mCurSelectedDevCode;

    /**
     * Replaces the contents of listLamp with the devices the server lists for
     * NDApplication.username. On a negative return the error text is toasted and listLamp stays
     * empty, so the spinner gets no entries and nothing can be submitted.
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
            // The reply has to be a JSON array at the top level; Gson then maps each element onto
            // a Lamp by field name.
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
     * Linear search for the first lamp whose name equals strDevName exactly. lamp is reset to null
     * after each mismatch, so running off the end returns null, as does a null or empty list.
     */
    private Lamp FindLampByName(ArrayList<Lamp> lampList, String strDevName)
    {
        if(lampList != null) {
            Lamp lamp = null;
            for(int i = 0; i < lampList.size(); i++) {
                lamp = lampList.get(i);
                if(lamp.getDevName().compareTo(strDevName) == 0) {
                    return lamp;
                }
                else
                    lamp = null;
            }
            return lamp;
        }
        
        return null;
    }
    
    @Override  
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_location);
        AutoUtils.auto(this);
        
        mIvBack = findViewById(R.id.location_iv_back);
        mIvBack.setOnClickListener(this);

        // The starting intent must carry a BDLocation under "extra_data"; it is read here with no
        // fallback.
        BDLocation curLocation = getIntent().getParcelableExtra("extra_data");
        mAcqLocationEditTextX = findViewById(R.id.acq_loc_text_x);
        // "%f" keeps six decimals, with a dot in any locale, e.g. 116.397128. These fields stay
        // editable and are uploaded exactly as typed.
        mAcqLocationEditTextX.setText(String.format(Locale.US, "%f", curLocation.getLongitude()));
        mAcqLocationEditTextY = findViewById(R.id.acq_loc_text_y);
        mAcqLocationEditTextY.setText(String.format(Locale.US, "%f", curLocation.getLatitude()));
        mAcqLocationEditTextZ = findViewById(R.id.acq_loc_text_z);
        // Without an altitude the Z field stays empty, and an empty string is then what submit
        // sends.
        if (curLocation.hasAltitude()) {
            mAcqLocationEditTextZ.setText(String.format(Locale.US, "%f", curLocation.getAltitude()));
        }
        mAcqLocationTextViewMode = findViewById(R.id.acq_loc_text_mode);

        String strLocMode = "";
        // Only GPS and network fixes get a label; any other location type leaves the mode text
        // empty.
        if(curLocation.getLocType() == BDLocation.TypeGpsLocation)
            strLocMode = "GPS定位";
        else if(curLocation.getLocType() == BDLocation.TypeNetWorkLocation)
            strLocMode = "网络定位";
        mAcqLocationTextViewMode.setText(strLocMode);
        
        mAcqLocationSpinnerDevice = findViewById(R.id.acq_loc_spinner_device);
        mLampList = new ArrayList<Lamp>();
        // The list waits for the server's answer, so it is fetched on its own thread and the
        // spinner is filled on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getLampList(mLampList);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Names are added in list order, so spinner position i names mLampList
                        // element i.
                        mLampNameList = new ArrayList<String>();
                        for(int i = 0; i < mLampList.size(); i++) {
                            mLampNameList.add(mLampList.get(i).getDevName());
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddLocationActivity.this, android.R.layout.simple_list_item_1, mLampNameList);
                        mAcqLocationSpinnerDevice.setAdapter(adapter);
                    }
                });
            }
        }).start();

        mCurSelectedDevCode = "";

        mSubmitButton = findViewById(R.id.acq_loc_btn_submit);
        mSubmitButton.setOnClickListener(this);
        
        //为下拉列表设置点击的监听事件
        mAcqLocationSpinnerDevice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               //根据选中项的位置找到对应的设备
                // The spinner position is the device's position in mLampList, so a duplicate name
                // still gives the chosen device.
                mCurSelectedDevCode = mLampList.get(position).getDevCode();

               parent.setVisibility(View.VISIBLE);
            }
     
           @Override
           public void onNothingSelected(AdapterView<?> parent){
           }
          });
    }

    @Override
    public void onClick(View view) 
    {
        int id = view.getId();
        switch (id) {
            case R.id.location_iv_back:
                ActivityUtils.finishActivity(this);
                break;
            case R.id.acq_loc_btn_submit:
                {
                    // The three fields are sent as the strings shown, without parsing; only the
                    // device selection is checked.
                    String strLng = mAcqLocationEditTextX.getText().toString();
                    String strLat = mAcqLocationEditTextY.getText().toString();
                    String strAlt = mAcqLocationEditTextZ.getText().toString();
                    if(mCurSelectedDevCode.isEmpty()) {
                        ToastUtils.showShort("请选择要更新定位信息的设备");
                        break;
                    }

                    // The outcome arrives through UploadDeviceGPSPosCallback, not through a return
                    // value.
                    NDSoapUtil.connect("UploadDeviceGPSPos", 
                            NDLampConst.UploadDeviceGPSPos(mCurSelectedDevCode, strLng, strLat, strAlt), 
                            new UploadDeviceGPSPosCallback());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the service's integer result and error text from the response body: a negative result
     * toasts the failure with strError, zero or more toasts success. onFailure toasts whatever
     * error object it is handed.
     */
    public class UploadDeviceGPSPosCallback implements Callback {
        @Override
        public void onResponse(SoapEnvelope envelope) {
            SoapObject bodyIn = (SoapObject) envelope.bodyIn;
            // Integer.parseInt throws NumberFormatException if the property is not a plain
            // integer.
            int ret = Integer.parseInt(bodyIn.getPropertyAsString("UploadDeviceGPSPosResult"));
            String strError = bodyIn.getPropertyAsString("strError");
            if (ret < 0) {
                ToastUtils.showShort("更新定位信息失败：" + strError);
            }
            else {
                ToastUtils.showShort("更新定位成功");
            }
        }

        @Override
        public void onFailure(Object error) {
            ToastUtils.showShort("调用失败：" + error.toString());
        }
    }
    
}
