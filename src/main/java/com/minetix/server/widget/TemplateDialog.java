/*
 * Static helpers that build and show modal dialogs: a delete confirmation, a password change form,
 * a 24-hour time picker, and a parameter picker that fills "{name}" placeholders in a text. None
 * of them return a value; callers get results only through the listener they pass in. The
 * parameter picker reads parent and child BackUps rows through DatabaseManager. It preselects each
 * spinner from the choice stored in SPUtils under the parent's id, and writes the new choice back
 * on confirm, so selections carry over between calls.
 */
package com.minetix.server.widget;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.minetix.server.R;
import com.minetix.server.base.DatabaseManager;
import com.minetix.server.base.NDApplication;
import com.minetix.server.model.BackUps;
import com.minetix.server.socket.NDSoapUtil;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.SPUtils;
import com.minetix.server.utils.TimeUtils;
import com.minetix.server.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TemplateDialog {

    /**
     * The only caller shown, showSiteDialog, passes empty strings for ud and site and puts the
     * filled-in text in content.
     */
    public interface SiteListener {
        void callback(String ud, String site, String content);
    }

    /**
     * 显示删除对话框
     *
     */
    public static void showDeleteDialog(Context ctx, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder dialog =
                new AlertDialog.Builder(ctx);
        dialog.setTitle("温馨提示");
        dialog.setMessage("是否删除该记录");
        // The given listener runs only for the delete button; the cancel button just closes the
        // dialog.
        dialog.setPositiveButton("删除", clickListener);
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.show();
    }


    /**
     * 显示修改密码对话框
     *
     * @param ctx 上下文
     */
    public static void showModifyDialog(Context ctx, String name) {
        final AlertDialog.Builder dialog =
                new AlertDialog.Builder(ctx);
        View v = LayoutInflater.from(ctx).inflate(R.layout.dialog_modify, null);
        final EditText modifyOldPassEditText = v.findViewById(R.id.dialog_modify_old_pass);
        final EditText modifyNewPassEditText = v.findViewById(R.id.dialog_modify_new_pass);
        final EditText modifyNewCheckPassEditText = v.findViewById(R.id.dialog_modify_new_check_pass);
        AutoUtils.auto(v);
        dialog.setPositiveButton("确定", null);
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.setView(v);
        dialog.setTitle("修改密码");
        dialog.setCancelable(false);
        final AlertDialog alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String old_pass = modifyOldPassEditText.getText().toString();
                final String new_pass = modifyNewPassEditText.getText().toString();
                String check_pass = modifyNewCheckPassEditText.getText().toString();
                // The checks run in order (empty old password, then an empty new or confirm field,
                // then a mismatch), and only the first failure is shown.
                if (old_pass.length() == 0) {
                    ToastUtils.showShort("原密码不能为空");
                } else if (new_pass.length() == 0 || check_pass.length() == 0) {
                    ToastUtils.showShort("新密码不能为空");
                } else if (!new_pass.equals(check_pass)) {
                    ToastUtils.showShort("两次新密码不一致，请重新输入");
                } else {
                    // The update waits for the server's answer, so it runs on its own thread;
                    // dismiss() may be called from any thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            StringBuilder sbError = new StringBuilder();
                            int ret = new NDSoapUtil().UpdateUserPassword(NDApplication.username, old_pass, new_pass, sbError);
                            // A negative return counts as failure, with the reason read from
                            // sbError, and the dialog stays open for another try; zero or more
                            // counts as success and closes it.
                            if (ret < 0) {
                                ToastUtils.showShort("修改失败：" + sbError.toString());
                            } else {
                                ToastUtils.showShort("修改成功");
                                alertDialog.dismiss();
                            }
                        }
                    }).start();
                }
            }
        });
    }

    public static void showTimeDialog(Context ctx, TimePickerDialog.OnTimeSetListener listener) {
        Date nowDate = TimeUtils.getNowDate();
        // The picker opens at the current hour and minute, and the true argument selects the
        // 24-hour display.
        TimePickerDialog dialog = new TimePickerDialog(ctx, AlertDialog.THEME_HOLO_LIGHT, listener, nowDate.getHours(), nowDate.getMinutes(), true);
        dialog.setTitle("选择时间");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void showSiteDialog(final Context ctx, final String content, String defaultUpOrDown, String defaultSite, List<String> sites, final SiteListener listener) {
        // 仅将有参数的备份保存进去
        final ArrayList<BackUps> selectUps = new ArrayList<>();
        AlertDialog.Builder dialog =
                new AlertDialog.Builder(ctx);
        View v = LayoutInflater.from(ctx).inflate(R.layout.dialog_site, null);
        final LinearLayout ll_content = v.findViewById(R.id.send_ll_content);
        // 获取父备份
        List<BackUps> parents = DatabaseManager.getInstance().getList(BackUps.class, "up_id", "0");
        for (BackUps ups : parents) {
            String name = ups.name;
            // 查看内容是否包含当前备份变量
            if (content.contains("{" + name + "}")) {
                selectUps.add(ups);
                View site = LayoutInflater.from(ctx).inflate(R.layout.layout_site, null);
                // Tagging the row with the parent's name lets the confirm handler find it again
                // through findViewWithTag. If two parents share a name, both lookups return the
                // first such row.
                site.setTag(name);
                TextView tv_name = site.findViewById(R.id.layout_site_name);
                tv_name.setText(name + "：");
                Spinner spinner = site.findViewById(R.id.dialog_site_spinner);
                List<BackUps> children = DatabaseManager.getInstance().getList(BackUps.class, "up_id", "" + ups.id);
                ArrayList<String> strings = new ArrayList<>();
                for (BackUps b : children) {
                    strings.add(b.name);
                }
                String defaultStr = SPUtils.getInstance().getString("" + ups.id);
                setSpinnerList(ctx, defaultStr, spinner, strings);
                ll_content.addView(site);
            }
        }
        dialog.setTitle("选择参数项");
        AutoUtils.auto(v);
        dialog.setView(v);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String up_down = "";
                String site = "";
                String resultContent = content;
                for (BackUps s : selectUps) {
                    View s_view = ll_content.findViewWithTag(s.name);
                    if (s_view != null) {
                        Spinner site_spinner = s_view.findViewById(R.id.dialog_site_spinner);
                        // When a parent has no children, the spinner holds only the "空" item from
                        // setSpinnerList, and that string is then both saved and substituted.
                        String temp_s = site_spinner.getSelectedItem().toString();
                        SPUtils.getInstance().put("" + s.id, temp_s);
                        // replace swaps every occurrence, so "{Site} to {Site}" with the choice
                        // "A" becomes "A to A". Each parent is applied in turn to the result of
                        // the previous replacement.
                        resultContent = resultContent.replace("{" + s.name + "}", temp_s);
                    }
                }
                listener.callback(up_down, site, resultContent);
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private static void setSpinnerList(Context ctx, String defaultSite, Spinner spinner, List<String> sites) {
        // A null or empty list is replaced by a single placeholder item, so the spinner always has
        // a selected item for the confirm handler to read.
        if (sites == null || sites.isEmpty()) {
            sites = new ArrayList<>();
            sites.add("空");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, sites);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); //设置下拉列表的风格
        spinner.setAdapter(adapter);
        // indexOf gives -1 when the stored default is absent or null, and then the spinner keeps
        // its first item selected.
        int i = sites.indexOf(defaultSite);
        if (i >= 0) {
            spinner.setSelection(i);
        }
    }
}
