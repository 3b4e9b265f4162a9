/*
 * Login screen that fills in the last user name, records the device IMEI and checks the server for
 * a newer APK. If the local database has no admin user, it adds a default admin account and a
 * message template. The submit button runs the SOAP login on a worker thread. On success it stores
 * the user state in NDApplication, remembers the name, opens LampActivity and closes this screen.
 * The eye button switches the password field between hidden and visible text.
 */
package com.minetix.server;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.minetix.server.base.DatabaseManager;
import com.minetix.server.base.NDActivity;
import com.minetix.server.base.NDApplication;
import com.minetix.server.base.NDLampConst;
import com.minetix.server.model.Template;
import com.minetix.server.model.User;
import com.minetix.server.socket.NDSoapUtil;
import com.minetix.server.socket.network.Callback;
import com.minetix.server.utils.ActivityUtils;
import com.minetix.server.utils.AppUtils;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.FileUtils;
import com.minetix.server.utils.LogUtils;
import com.minetix.server.utils.PhoneUtils;
import com.minetix.server.utils.SPUtils;
import com.minetix.server.utils.ToastUtils;
import com.minetix.server.utils.update.UpdateAppUtils;
import com.minetix.server.utils.update.VersionModel;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;

public class LoginActivity extends NDActivity {

    private static final String TAG = "LoginActivity";

    private EditText mEditName;
    private EditText mEditPass;
    private Button mBtnSubmit;
    private ImageView mBtnShow;
    private TextView mTvImei;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        AutoUtils.auto(this);

        mEditName = findViewById(R.id.login_edit_name);
        mEditPass = findViewById(R.id.login_edit_pass);
        mBtnSubmit = findViewById(R.id.login_btn_submit);
        mBtnShow = findViewById(R.id.login_btn_show_pass);
        mTvImei = findViewById(R.id.login_imei);
        mBtnSubmit.setOnClickListener(this);
        mBtnShow.setOnClickListener(this);

        // Name saved under "last_login" after the last successful login; empty on first run.
        String name = SPUtils.getInstance().getString("last_login", "");
        mEditName.setText(name);

        initData();

        // The upgrade check starts after initData. The callback posts its view work with
        // runOnUiThread, but deletes the file and writes the preference directly in the callback.
        NDSoapUtil.connect("GetApkUpgradeInfo", NDLampConst.GetApkUpgradeInfo(), new Callback() {
            @Override
            public void onResponse(SoapEnvelope envelope) {
                try{
                    SoapObject bodyIn = (SoapObject) envelope.bodyIn;
                    // A non-numeric nApkVer throws here and goes to the catch, which reports it to
                    // Bugly and skips both branches.
                    final int nApkVer = Integer.parseInt(bodyIn.getPropertyAsString("nApkVer"));
                    final String strApkUrl = bodyIn.getPropertyAsString("strApkUrl");
                    final String strApkDesc = bodyIn.getPropertyAsString("strApkDesc");
                    // A server version above the installed version code launches UpdateAppUtils on
                    // the main thread with forced set to 1.
                    if(AppUtils.getAppVersionCode() < nApkVer){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VersionModel model = new VersionModel();
                                model.desc = strApkDesc;
                                model.url = strApkUrl;
                                model.forced = 1;
                                model.versionCode = nApkVer;

                                UpdateAppUtils.launch(LoginActivity.this, model);
                            }
                        });
                    }else{
                        // When the app is up to date, any file path stored under "apk_path" is
                        // deleted and the key is set back to empty, so later starts skip the
                        // deletion.
                        String apk_path = SPUtils.getInstance().getString("apk_path");
                        if(!TextUtils.isEmpty(apk_path)){
                            FileUtils.deleteFile(apk_path);
                            SPUtils.getInstance().put("apk_path", "");
                        }
                    }
                }catch (Exception ex) {
                    CrashReport.postCatchedException(ex);
                }
            }

            @Override
            public void onFailure(Object error) {
                LogUtils.i("失败:" + error);
            }
        });
    }

    /**
     * Stores the IMEI in NDApplication for the rest of the app and as the crash-report user id,
     * shows it, then seeds the database.
     */
    private void initData(){

        NDApplication.IMEI = PhoneUtils.getIMEI();
        CrashReport.setUserId(NDApplication.IMEI);
        mTvImei.setText("IMEI：" + NDApplication.IMEI);
        List<User> admins = DatabaseManager.getInstance().getUser("admin");
        // Whenever no user named admin is found, inserts a super user with that name and a default
        // template containing placeholders in braces.
        if(admins.size() == 0){
            User u = new User();
            u.name = "admin";
            u.password = "666666";
            u.isSuper = 1;
            DatabaseManager.getInstance().insert(u);

            Template template = new Template();
            template.content = "{时间}，{上下行} 次列车通过{车站}";
            DatabaseManager.getInstance().insert(template);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.login_btn_submit:{
                // Both fields are read here on the main thread before the worker thread starts.
                final String name = mEditName.getText().toString();
                final String pass = mEditPass.getText().toString();
                // Login waits for the server's answer, so it runs on its own thread; the views
                // change on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean login = true;
                        // An empty name or password counts as a failure without contacting the
                        // server, and the name field is cleared on the main thread.
                        if(TextUtils.isEmpty(pass) || TextUtils.isEmpty(name)){
                            login = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mEditName.setText("");
                                }
                            });
                        }else{
                            StringBuilder sbError = new StringBuilder();
                            // A negative return means failure; the reason is written into sbError,
                            // logged and shown as a toast.
                            int ret = new NDSoapUtil().Login(name, pass, sbError);
                            if(ret < 0){
                                login = false;
                                Log.i(TAG, sbError.toString());
                                ToastUtils.showShort(sbError.toString());
                            }
                        }

                        if(login){
                            // NDApplication.username is set before the IMEI check below, and
                            // isSuper is set to true only for the name admin.
                            NDApplication.username = name;
                            if(name.equals("admin"))
                                NDApplication.isSuper = true;

                            // An empty IMEI ends the login after the name has been set globally,
                            // but before last_login is saved or the next screen opens.
                            if(TextUtils.isEmpty(NDApplication.IMEI)){
                                ToastUtils.showShort("登录失败，请检查应用权限是否全部打开");
                                return;
                            }
                            SPUtils.getInstance().put("last_login", name);
                            ToastUtils.showShort("登录成功");
                            // Opening LampActivity and finishing this screen touch the UI, so both
                            // are posted to the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ActivityUtils.startActivity(LampActivity.class);
                                    ActivityUtils.finishActivity(LoginActivity.this);
                                }
                            });
                        }else{
                            ToastUtils.showShort("登录失败，请检查输入的用户名或密码是否正确");
                        }
                    }
                }).start();
            }
            break;

            case R.id.login_btn_show_pass:{
                // The button tag holds the current mode. "show" switches to visible password input
                // and sets the tag to "hide"; any other value restores hidden input and sets
                // "show". The tag must already have a value before the first click, because
                // toString is called on it.
                if("show".equals(mBtnShow.getTag().toString())) {
                    mBtnShow.setImageResource(R.drawable.ic_visibility_off_24dp);
                    mEditPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mBtnShow.setTag("hide");
                }else{
                    mBtnShow.setImageResource(R.drawable.ic_visibility_24dp);
                    mEditPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mBtnShow.setTag("show");
                }
            }
        }
    }
}
