package com.selnotra.godargo.utils;

import android.content.Context;
import android.widget.Toast;

public class ShowMessage {

    /**
     * Short toast, shown through the application context so it outlives the screen.
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
