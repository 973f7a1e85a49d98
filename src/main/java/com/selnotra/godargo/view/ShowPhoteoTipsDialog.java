/*
 * A title-less tips dialog whose single button dismisses it, drawn on a transparent window sized
 * to part of the screen width.
 */
package com.selnotra.godargo.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.selnotra.godargo.R;

/**
 * Tips on photographing the diseased part, shown as the camera screen opens; the button closes
 * it.
 */
public class ShowPhoteoTipsDialog extends Dialog {

    public ShowPhoteoTipsDialog(Activity activity) {
        super(activity);
        // The no-title feature has to be requested before setContentView, since Android refuses
        // window features once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_photo_tips);
        findViewById(R.id.tv_photo_tips_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The width is 85% of the screen's pixel width, truncated to an int, so a 1080 px
            // screen gives 918 px; the height follows the content.
            window.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
