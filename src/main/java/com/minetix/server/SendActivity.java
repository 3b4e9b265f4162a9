/*
 * Lets the user write a message for a set of devices, stores it as a Message row in the local
 * database and returns RESULT_OK to the caller. Tapping a template fills the content box in two
 * optional steps: if the template mentions any top-level BackUps name in braces, the site dialog
 * runs first and the content it returns goes on; then fillTime asks for a time when {时间} appears.
 * Only the save button writes a row; leaving by back stores nothing.
 */
package com.minetix.server;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.minetix.server.adapter.TemplateAdapter;
import com.minetix.server.base.DatabaseManager;
import com.minetix.server.base.NDActivity;
import com.minetix.server.base.NDApplication;
import com.minetix.server.model.BackUps;
import com.minetix.server.model.Message;
import com.minetix.server.model.Template;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.ToastUtils;
import com.minetix.server.widget.TemplateDialog;

import java.util.List;

/**
 * Composes a message: devices, content (optionally from a template with its placeholders filled)
 * and save. It stores the message locally; nothing is transmitted.
 */
public class SendActivity extends NDActivity {

    /**
     * The two inputs that save reads; mEditContent is also written by the template steps.
     */
    private EditText mEditDevices, mEditContent;
    private List<Template> templates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);

        AutoUtils.auto(this);

        mEditDevices = findViewById(R.id.send_edit_devices);
        mEditContent = findViewById(R.id.send_edit_content);
        ListView lvTemplate = findViewById(R.id.send_lv_template);
        findViewById(R.id.send_iv_back).setOnClickListener(this);
        findViewById(R.id.send_btn_save).setOnClickListener(this);

        // An existing message (MainActivity's request 2) opens a new message to the same devices.
        Message bean = (Message) getIntent().getSerializableExtra("bean");
        // Only the device list is copied from the passed message, so the new message starts with
        // an empty content box.
        if (bean != null) {
            mEditDevices.setText(bean.devices);
        }

        // Templates are loaded once here; the adapter and the click handler share this list, so a
        // clicked position indexes the same template that the row shows.
        templates = DatabaseManager.getLiteOrm().query(Template.class);
        lvTemplate.setAdapter(new TemplateAdapter(this, templates, NDApplication.isSuper));
        lvTemplate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String content = templates.get(position).content;
                // {name} placeholders of the top BackUps rows are chosen in the site dialog first.
                for (BackUps ups : DatabaseManager.getInstance().getList(BackUps.class, "up_id", "0")) {
                    if (content.contains("{" + ups.name + "}")) {
                        // The callback's content, not the template text, goes on to fillTime, so
                        // whatever the dialog returns is what reaches the content box.
                        TemplateDialog.showSiteDialog(mAct, content, "", "", null, new TemplateDialog.SiteListener() {
                            @Override
                            public void callback(String ud, String site, String content) {
                                fillTime(content);
                            }
                        });
                        // Stopping at the first matching name means one tap opens at most one site
                        // dialog and skips the direct fillTime call below; the content is then set
                        // only from the dialog's callback.
                        return;
                    }
                }
                // Reached when no top-level name appears in braces, e.g. a template "开灯 {时间}" with
                // no BackUps name in it goes straight to the time step.
                fillTime(content);
            }
        });
    }

    /** Replaces {时间} with a chosen time (HH:mm) if present, then shows the content. */
    private void fillTime(final String content) {
        // Without the {时间} token the content is shown as it is and no picker opens.
        if (!content.contains("{时间}")) {
            mEditContent.setText(content);
            return;
        }
        TemplateDialog.showTimeDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Every occurrence of {时间} is replaced; %02d pads each part, so 9 h 5 min becomes
                // 09:05.
                mEditContent.setText(content.replace("{时间}", String.format("%02d:%02d", hourOfDay, minute)));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_iv_back:
                finish();
                break;

            case R.id.send_btn_save:
                String devices = mEditDevices.getText().toString().trim();
                String content = mEditContent.getText().toString().trim();
                // Both fields were trimmed, so whitespace-only input counts as empty; the toast
                // reports the missing field and the screen stays open for correction.
                if (TextUtils.isEmpty(devices) || TextUtils.isEmpty(content)) {
                    ToastUtils.showShort("设备和内容不能为空");
                    break;
                }
                Message message = new Message();
                message.username = NDApplication.username;
                message.devices = devices;
                message.content = content;
                // username comes from NDApplication's static state, so the row belongs to whoever
                // is logged in at save time.
                DatabaseManager.getInstance().insert(message);
                ToastUtils.showShort("保存成功");
                // RESULT_OK tells the caller a row was added; leaving by back finishes without a
                // result, which Android reports as RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
