package com.minetix.server.base;

import android.app.Activity;
import android.view.View;

/**
 * Base of every screen: mAct is the activity itself; onClick does nothing unless overridden.
 */
public class NDActivity extends Activity implements View.OnClickListener {

    protected Activity mAct = this;

    @Override
    public void onClick(View view) {
    }
}
