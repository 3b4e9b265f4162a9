/*
 * Loads the server address, port, gps switch and the gps and lamp intervals from preferences into
 * editable fields, and writes them back on save. Saving also points NDSoapUtil at the new domain
 * and port at once. The gps switch is read by MainActivity only when it is created, so saving
 * offers to exit the app. The same click handler opens the location and instruction screens and
 * the modify dialog for the current user. It also runs an update check that compares the server's
 * version code with the installed one.
 */
package com.minetix.server;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minetix.server.base.NDActivity;
import com.minetix.server.base.NDApplication;
import com.minetix.server.base.NDLampConst;
import com.minetix.server.socket.NDSoapUtil;
import com.minetix.server.socket.network.Callback;
import com.minetix.server.utils.ActivityUtils;
import com.minetix.server.utils.AppUtils;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.ConfirmDialog;
import com.minetix.server.utils.LogUtils;
import com.minetix.server.utils.SPUtils;
import com.minetix.server.utils.ToastUtils;
import com.minetix.server.utils.update.UpdateAppUtils;
import com.minetix.server.utils.update.VersionModel;
import com.minetix.server.widget.TemplateDialog;
import com.tencent.bugly.crashreport.CrashReport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;

public class SettingActivity extends NDActivity {

    private ImageView mIvBack;
    private TextView mTvSave;

    private LinearLayout mLlService;
    private EditText mEditDomain;
    private EditText mEditPort, mEditGpsSpace, mEditLampSpace;
    private CheckBox mCbGps;

    private TextView mTvLocation, mTvModify, mTvCheck, mTvInstruction;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        AutoUtils.auto(this);

        // Defaults used when a key has never been saved; gps and gps_space use the same defaults
        // as MainActivity.
        String site = SPUtils.getInstance().getString("site", "www.host.example");
        String port = SPUtils.getInstance().getString("port", "6004");
        boolean gps = SPUtils.getInstance().getBoolean("gps", false);
        String gps_space = SPUtils.getInstance().getString("gps_space", "30");
        String lamp_space = SPUtils.getInstance().getString("lamp_space", "10");

        mIvBack = findViewById(R.id.setting_iv_back);
        mTvSave = findViewById(R.id.setting_tv_save);

        mLlService = findViewById(R.id.setting_ll_service);
        mEditDomain = findViewById(R.id.setting_edit_domain);
        mEditPort = findViewById(R.id.setting_edit_port);
        mEditLampSpace = findViewById(R.id.setting_edit_lamp_space);
        mCbGps = findViewById(R.id.setting_cb_gps);
        mEditGpsSpace = findViewById(R.id.setting_edit_gps_space);

        mTvLocation = findViewById(R.id.setting_acq_location);

        // The location entry is made visible only for these five usernames; for others it keeps
        // the visibility the layout gives it.
        if (NDApplication.username.equals("user_alpha")
                || NDApplication.username.equals("user_beta")
                || NDApplication.username.equals("user_gamma")
                || NDApplication.username.equals("user_delta")
                || NDApplication.username.equals("admin")) {
            mTvLocation.setVisibility(View.VISIBLE);
        }

        mTvModify = findViewById(R.id.setting_tv_modify);
        mTvCheck = findViewById(R.id.setting_tv_check);
        mTvInstruction = findViewById(R.id.setting_tv_instruction);

        // Fields show the stored or default values, so saving without edits writes the same values
        // back.
        mEditDomain.setText(site);
        mEditPort.setText(port);
        mEditLampSpace.setText(lamp_space);
        mCbGps.setChecked(gps);
        mEditGpsSpace.setText(gps_space);

        mIvBack.setOnClickListener(this);
        mTvLocation.setOnClickListener(this);
        mTvModify.setOnClickListener(this);
        mTvCheck.setOnClickListener(this);
        mTvInstruction.setOnClickListener(this);
        mTvSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_iv_back:
                ActivityUtils.finishActivity(this);
                break;

            case R.id.setting_tv_save:
                // Inputs are stored as typed, without checks; a gps interval that is not an
                // integer later falls back to 30 seconds in MainActivity.
                String site = mEditDomain.getText().toString();
                String port = mEditPort.getText().toString();
                String lamp_space = mEditLampSpace.getText().toString();
                boolean isgps = mCbGps.isChecked();
                String gps_space = mEditGpsSpace.getText().toString();

                SPUtils.getInstance().put("site", site);
                SPUtils.getInstance().put("port", port);
                SPUtils.getInstance().put("lamp_space", lamp_space);
                // gps is the only value stored as a boolean; the intervals are stored as strings.
                SPUtils.getInstance().put("gps", isgps);
                SPUtils.getInstance().put("gps_space", gps_space);

                // Static fields on NDSoapUtil, so later requests in this process use the new
                // endpoint without a restart.
                NDSoapUtil.port = port;
                NDSoapUtil.domain = site;

                ToastUtils.showShort("保存成功");

                // The app exits only when showConfirmDialog returns true; otherwise the new gps
                // settings wait until MainActivity is next created.
                if (ConfirmDialog.showConfirmDialog(this, "提示", "参数修改后，需要重启APP，退出APP吗？")) {
                    AppUtils.exitApp();
                }

                break;

            case R.id.setting_acq_location:
                ActivityUtils.startActivity(LocationActivity.class);
                break;

            case R.id.setting_tv_modify:
                TemplateDialog.showModifyDialog(this, NDApplication.username);
                break;

            case R.id.setting_tv_check:
                // Asks the server for the latest APK version code, download URL and description.
                NDSoapUtil.connect("GetApkUpgradeInfo", NDLampConst.GetApkUpgradeInfo(), new Callback() {
                    @Override
                    public void onResponse(SoapEnvelope envelope) {

                        // Any failure while reading the reply, such as a missing property, a body
                        // that is not a SoapObject or a version that is not an integer, goes to
                        // the crash report and shows the user nothing.
                        try {
                            SoapObject bodyIn = (SoapObject) envelope.bodyIn;
                            final int nApkVer = Integer.parseInt(bodyIn.getPropertyAsString("nApkVer"));
                            final String strApkUrl = bodyIn.getPropertyAsString("strApkUrl");
                            final String strApkDesc = bodyIn.getPropertyAsString("strApkDesc");

                            // An update is offered only when the server's version code is strictly
                            // higher: installed 5 against offered 7 opens the update flow, while 7
                            // against 7 shows the up-to-date toast.
                            if (AppUtils.getAppVersionCode() < nApkVer) {
                                // runOnUiThread makes the update flow start on the main thread
                                // whatever thread delivers this callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        VersionModel model = new VersionModel();
                                        model.desc = strApkDesc;
                                        model.url = strApkUrl;
                                        model.forced = 1;
                                        model.versionCode = nApkVer;
                                        UpdateAppUtils.launch(SettingActivity.this, model);
                                    }
                                });
                            } else {
                                ToastUtils.showShort("已是最新版本");
                            }
                        } catch (Exception e) {
                            CrashReport.postCatchedException(e);
                        }
                    }

                    @Override
                    public void onFailure(Object error) {
                        // A failed request is only logged; the user sees no message.
                        LogUtils.i("失败" + error);
                    }
                });
                break;

            case R.id.setting_tv_instruction:
                ActivityUtils.startActivity(InstructionActivity.class);
                break;
        }
    }

}
