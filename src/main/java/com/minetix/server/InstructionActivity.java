/*
 * Shows the static instruction layout, scales it to the screen width, and closes when the back
 * icon is tapped; the activity is its own click listener, so onClick receives that tap.
 */
package com.minetix.server;

import android.os.Bundle;
import android.view.View;

import com.minetix.server.base.NDActivity;
import com.minetix.server.utils.AutoUtils;

/**
 * Usage instructions; the text is @string/instruction_text in the layout.
 */
public class InstructionActivity extends NDActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);

        // Scaling has to follow setContentView, because it walks the content view's children that
        // inflation has just created.
        AutoUtils.auto(this);

        findViewById(R.id.instruction_iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.instruction_iv_back:
                finish();
                break;
        }
    }
}
