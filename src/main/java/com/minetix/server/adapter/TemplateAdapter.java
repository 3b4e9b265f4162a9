/*
 * Lists saved Template records as rows showing their content, with edit and delete controls
 * visible only when the adapter was built with isModify true. The edit control opens a dialog
 * whose text field starts with the template's content and whose tag chips insert brace-wrapped
 * placeholders at the cursor. Saving writes the text back through DatabaseManager and re-binds the
 * row. The delete control asks for confirmation, then removes the record from the database and
 * from the backing list and refreshes the list.
 */
package com.minetix.server.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.minetix.server.R;
import com.minetix.server.base.DatabaseManager;
import com.minetix.server.base.NDAdapter;
import com.minetix.server.model.BackUps;
import com.minetix.server.model.Template;
import com.minetix.server.utils.AutoUtils;
import com.minetix.server.utils.ToastUtils;
import com.minetix.server.widget.TemplateDialog;
import com.minetix.server.widget.tagflow.FlowTagLayout;
import com.minetix.server.widget.tagflow.OnTagClickListener;

import java.util.ArrayList;
import java.util.List;

public class TemplateAdapter extends NDAdapter<Template> {

    /**
     * Fixed at construction; getView reads it on every bind to show or hide both controls.
     */
    private boolean isModify;

    public TemplateAdapter(Context mAct, List<Template> mData, boolean isModify) {
        super(mAct, mData);
        this.isModify = isModify;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_user_list, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Template item = mData.get(position);
        holder.mItemUserListNameTextView.setText(item.content);

        // convertView is reassigned above, so this final copy lets the save handler re-bind the
        // same row view.
        final View finalConvertView = convertView;
        holder.mItemUserListModifyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Template template = mData.get(position);
                final AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
                View modifyView = mInflater.inflate(R.layout.dialog_add_template, null, false);
                final FlowTagLayout tagGroup = modifyView.findViewById(R.id.template_tag_group);
                final EditText addTemplateMsgEditText = modifyView.findViewById(R.id.dialog_add_template_msg);

                // Chip labels: a fixed time tag first, then the name of each BackUps record
                // DatabaseManager returns for up_id "0", in that order; a list index equals the
                // chip index passed to onItemClick.
                final List<String> tags = new ArrayList<>();
                tags.add("时间");
                List<BackUps> backUps = DatabaseManager.getInstance().getList(BackUps.class, "up_id", "0");
                for (BackUps backUp : backUps) {
                    tags.add(backUp.name);
                }

                final TagAdapter<String> tagAdapter = new TagAdapter<>(mAct);
                tagGroup.setAdapter(tagAdapter);
                tagAdapter.onlyAddAll(tags);

                tagGroup.setOnTagClickListener(new OnTagClickListener() {
                    @Override
                    public void onItemClick(FlowTagLayout parent, View view, int index) {
                        int selection = addTemplateMsgEditText.getSelectionStart();
                        Editable edit = addTemplateMsgEditText.getEditableText();
                        String str = "{" + tags.get(index) + "}";
                        // A negative selection means there is no cursor, and one equal to the
                        // length sits at the end, so both append; otherwise the placeholder goes
                        // in at the cursor, e.g. text "ab" with the cursor at 1 and the time tag
                        // becomes "a{时间}b".
                        if (selection < 0 || selection >= edit.length()) {
                            edit.append(str);
                        } else { // 若光标不在最后一个字符处
                            edit.insert(selection, str);
                        }
                    }
                });

                addTemplateMsgEditText.setText(template.content);
                AutoUtils.auto(modifyView);
                builder.setView(modifyView);
                builder.setTitle("添加模板");
                // With null listeners both buttons would just dismiss; the positive button's
                // handler is replaced after show(), once getButton can return it, so an empty
                // entry keeps the dialog open.
                builder.setPositiveButton("保存", null);
                builder.setNegativeButton("取消", null);
                // Not cancelable, so a back press or an outside touch leaves it open; only the two
                // buttons close it.
                final AlertDialog alertDialog = builder.setCancelable(false).create();
                alertDialog.show();
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String s = addTemplateMsgEditText.getText().toString();
                        if (!TextUtils.isEmpty(s)) {
                            // Only a template with a nonzero id is updated, the dialog closed and
                            // the success toast shown.
                            if (template.id != 0) {
                                template.content = s;
                                DatabaseManager.getInstance().update(template);
                                // Re-running getView on the saved row view shows the new content
                                // in place without notifying the whole list.
                                TemplateAdapter.this.getView(position, finalConvertView, viewGroup);
                                alertDialog.dismiss();
                                ToastUtils.showShort("添加成功");
                            }
                        } else {
                            ToastUtils.showShort("模板内容不允许为空");
                        }
                    }
                });
            }
        });

        holder.mItemUserListDeleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TemplateDialog.showDeleteDialog(mAct, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int pos) {
                        // Runs only once the delete dialog is confirmed; the item is looked up by
                        // position at that moment.
                        Template template = mData.get(position);
                        DatabaseManager.getLiteOrm().delete(template);
                        mData.remove(position);

                        // Rebuilding the rows rebinds later rows' handlers to their shifted
                        // positions.
                        notifyDataSetChanged();
                        ToastUtils.showShort("删除成功");
                    }
                });
            }
        });

        // Both branches set visibility on every bind because a recycled row may carry the other
        // setting.
        if (isModify) {
            holder.mItemUserListDeleteImageView.setVisibility(View.VISIBLE);
            holder.mItemUserListModifyTextView.setVisibility(View.VISIBLE);
        } else {
            holder.mItemUserListDeleteImageView.setVisibility(View.GONE);
            holder.mItemUserListModifyTextView.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        private TextView mItemUserListNameTextView;
        private TextView mItemUserListModifyTextView;
        private ImageView mItemUserListDeleteImageView;

        public ViewHolder(View itemView) {
            mItemUserListNameTextView = itemView.findViewById(R.id.item_user_list_name);
            mItemUserListModifyTextView = itemView.findViewById(R.id.item_user_list_modify);
            mItemUserListDeleteImageView = itemView.findViewById(R.id.item_user_list_delete);
            AutoUtils.auto(itemView);
        }
    }
}
