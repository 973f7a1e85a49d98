/*
 * Lets the user edit a nickname and hands the trimmed result back to the caller; nothing is saved
 * here.
 */
package com.selnotra.godargo.ui.center.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotra.godargo.BaseActivity;
import com.selnotra.godargo.R;

/**
 * Edits the nickname handed in as "nickname"; saving returns it as "modify_nickname" with RESULT_OK.
 */
public class ModifyUsernameActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_username);
        initTitleBar();
        ((TextView) findViewById(R.id.tv_title_txt)).setText(R.string.scr_username_title);
        final EditText nickname = findViewById(R.id.et_nickname);
        nickname.setText(getIntent().getStringExtra("nickname"));
        // Puts the cursor after the existing text so that typing appends to it.
        nickname.setSelection(nickname.getText().length());
        TextView save = findViewById(R.id.tv_title_more);
        // The title bar's extra slot is reused as the save button and made visible.
        save.setText(R.string.scr_save);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so "  Tom " returns "Tom", and a name of only spaces counts as
                // empty and is refused with a toast.
                String name = nickname.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast("昵称不能为空");
                    return;
                }
                Intent data = new Intent();
                data.putExtra("modify_nickname", name);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
