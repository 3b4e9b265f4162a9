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

    private ImageView mIvBackImageView;
    private TextView mTvSaveTextView;

    private LinearLayout mLlSeriviceView;
    private EditText mEditDomainEditText;
    private EditText mEditPortEditText, mEditGpsSpaceEditText, mEditLampSpaceEditText;
    private CheckBox mCbGpsCheckBox;

    private TextView mTvLocationTextView, mTvModifyTextView, mTvCheckTextView, mTvInstructionTextView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        AutoUtils.auto(this);

        String site = SPUtils.getInstance().getString("site", "www.host.example");
        String port = SPUtils.getInstance().getString("port", "6004");
        boolean gps = SPUtils.getInstance().getBoolean("gps", false);
        String gps_space = SPUtils.getInstance().getString("gps_space", "30");
        String lamp_space = SPUtils.getInstance().getString("lamp_space", "10");

        mIvBackImageView = (ImageView) findViewById(R.id.setting_iv_back);
        mTvSaveTextView = (TextView) findViewById(R.id.setting_tv_save);

        mLlSeriviceView = (LinearLayout) findViewById(R.id.setting_ll_service);
        mEditDomainEditText = (EditText) findViewById(R.id.setting_edit_domain);
        mEditPortEditText = (EditText) findViewById(R.id.setting_edit_port);
        mEditLampSpaceEditText = (EditText) findViewById(R.id.setting_edit_lamp_space);
        mCbGpsCheckBox = (CheckBox) findViewById(R.id.setting_cb_gps);
        mEditGpsSpaceEditText = (EditText) findViewById(R.id.setting_edit_gps_space);

        mTvLocationTextView = (TextView) findViewById(R.id.setting_acq_location);

        if (NDApplication.username.equals("user_alpha")
                || NDApplication.username.equals("user_beta")
                || NDApplication.username.equals("user_gamma")
                || NDApplication.username.equals("user_delta")
                || NDApplication.username.equals("admin")) {
            mTvLocationTextView.setVisibility(View.VISIBLE);
        }

        mTvModifyTextView = (TextView) findViewById(R.id.setting_tv_modify);
        mTvCheckTextView = (TextView) findViewById(R.id.setting_tv_check);
        mTvInstructionTextView = (TextView) findViewById(R.id.setting_tv_instruction);

        mEditDomainEditText.setText(site);
        mEditPortEditText.setText(port);
        mEditLampSpaceEditText.setText(lamp_space);
        mCbGpsCheckBox.setChecked(gps);
        mEditGpsSpaceEditText.setText(gps_space);

        mIvBackImageView.setOnClickListener(this);
        mTvLocationTextView.setOnClickListener(this);
        mTvModifyTextView.setOnClickListener(this);
        mTvCheckTextView.setOnClickListener(this);
        mTvInstructionTextView.setOnClickListener(this);
        mTvSaveTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_iv_back:
                ActivityUtils.finishActivity(this);
                break;

            case R.id.setting_tv_save:
                String site = mEditDomainEditText.getText().toString();
                String port = mEditPortEditText.getText().toString();
                String lamp_space = mEditLampSpaceEditText.getText().toString();
                boolean isgps = mCbGpsCheckBox.isChecked();
                String gps_space = mEditGpsSpaceEditText.getText().toString();

                SPUtils.getInstance().put("site", site);
                SPUtils.getInstance().put("port", port);
                SPUtils.getInstance().put("lamp_space", lamp_space);
                SPUtils.getInstance().put("gps", isgps);
                SPUtils.getInstance().put("gps_space", gps_space);

                NDSoapUtil.port = port;
                NDSoapUtil.domain = site;

                ToastUtils.showShort("保存成功");

                String strTitle = "提示";
                String strMsg = "参数修改后，需要重启APP，退出APP吗？";

                if (ConfirmDialog.showComfirmDialog(this, strTitle, strMsg)) {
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
                NDSoapUtil.connect("GetApkUpgradeInfo", NDLampConst.GetApkUpgradeInfo(), new Callback() {
                    @Override
                    public void onResponse(SoapEnvelope envelope) {

                        try {
                            SoapObject bodyIn = (SoapObject) envelope.bodyIn;
                            final int nApkVer = Integer.parseInt(bodyIn.getPropertyAsString("nApkVer"));
                            final String strApkUrl = bodyIn.getPropertyAsString("strApkUrl");
                            final String strApkDesc = bodyIn.getPropertyAsString("strApkDesc");

                            if (AppUtils.getAppVersionCode() < nApkVer) {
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
