/*
 * Tests the rows of SendActivity's template list and their edit dialog, whose tag chips insert
 * placeholders, and then FlowTagLayout's row wrapping. NDApplication.isSuper is set before the
 * activity is built, since the rows' edit and delete buttons follow it.
 */
package com.minetix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minetix.server.adapter.TagAdapter;
import com.minetix.server.base.DatabaseManager;
import com.minetix.server.base.NDApplication;
import com.minetix.server.model.Template;
import com.minetix.server.widget.tagflow.FlowTagLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class TemplateAdapterTest extends AppTest {

    static ListView list(boolean isSuper) {
        NDApplication.isSuper = isSuper;
        return Robolectric.buildActivity(SendActivity.class).setup().get().findViewById(R.id.send_lv_template);
    }

    @Test
    public void editInsertsTagsSavesAndDeletes() {
        SendActivityTest.station();
        SendActivityTest.template("ab");
        // setup lays the list out, so its first child is the row for template "ab".
        View row = list(false).getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.item_user_list_modify).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.item_user_list_delete).getVisibility());
        ListView lv = list(true);
        row = lv.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_user_list_delete).getVisibility());

        row.findViewById(R.id.item_user_list_modify).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        FlowTagLayout tags = d.findViewById(R.id.template_tag_group);
        EditText edit = d.findViewById(R.id.dialog_add_template_msg);
        StringBuilder chips = new StringBuilder();
        for (int i = 0; i < tags.getChildCount(); i++) {
            chips.append(((TextView) tags.getChildAt(i)).getText()).append(' ');
        }
        // One "时间" chip, then one chip per root BackUps row in insert order; the children "北站" and
        // "南站" get none.
        assertEquals("时间 车站 线路 ", chips.toString());
        // Worked case: with the cursor at 1 in "ab", the "车站" chip gives "a{车站}b"; with the cursor
        // at the end, "时间" gives "a{车站}b{时间}", so a chip inserts its name in braces at the cursor.
        edit.setSelection(1);
        tags.getChildAt(1).performClick();
        edit.setSelection(edit.length());
        tags.getChildAt(0).performClick();
        assertEquals("a{车站}b{时间}", edit.getText().toString());

        // An empty template is refused with a toast and the dialog stays open.
        edit.setText("");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("模板内容不允许为空", toast());
        assertTrue(d.isShowing());
        edit.setText("新模板");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(d.isShowing());
        // The save updated the stored template, and the row view taken before the edit shows the
        // new text.
        assertEquals("新模板", DatabaseManager.getLiteOrm().query(Template.class).get(0).content);
        assertEquals("新模板", ((TextView) row.findViewById(R.id.item_user_list_name)).getText().toString());

        // Delete asks first; accepting removes the template from both the adapter and the
        // database.
        row.findViewById(R.id.item_user_list_delete).performClick();
        SendActivityTest.ok(ShadowDialog.getLatestDialog());
        assertEquals("删除成功", toast());
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(0, DatabaseManager.getLiteOrm().query(Template.class).size());
    }

    @Test
    public void flowTagLayoutWrapsRows() {
        Context ctx = RuntimeEnvironment.getApplication();
        FlowTagLayout f = new FlowTagLayout(ctx);
        TagAdapter<String> a = new TagAdapter<>(ctx);
        f.setAdapter(a);
        // The layout must gain one child per item added after setAdapter.
        a.onlyAddAll(Arrays.asList("时间", "车站", "线路"));
        int u = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Unspecified measuring gives the width of all three chips on one row; one pixel less,
        // measured exactly, cannot fit them all.
        f.measure(u, u);
        int w = f.getMeasuredWidth() - 1;
        f.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), u);
        f.layout(0, 0, w, f.getMeasuredHeight());
        View c0 = f.getChildAt(0), c2 = f.getChildAt(2);
        // So the first two stay on the first row, and the third wraps to a new row starting at the
        // same left edge as the first.
        assertEquals(c0.getTop(), f.getChildAt(1).getTop());
        assertTrue(c2.getTop() > c0.getTop());
        assertEquals(c0.getLeft(), c2.getLeft());
    }
}
