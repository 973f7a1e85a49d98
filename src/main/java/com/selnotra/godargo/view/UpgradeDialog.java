/*
 * Assembles the update prompt through a Builder. createDialog inflates the layout, fills the
 * version, size and message, wires the two buttons and sizes the window. The message is read once
 * inside createDialog, so setMessage must come first. The ok listener field is read only when the
 * button is tapped, so a later setOkButtonListener still takes effect. The force flag changes
 * three things together: the later button and its divider are hidden, the update button no longer
 * dismisses, and the back key cannot cancel whatever cancelable says.
 */
package com.selnotra.godargo.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.selnotra.godargo.R;

/**
 * The update prompt: what is new, the version and its size, with update and later buttons.
 */
public class UpgradeDialog extends Dialog {

    public UpgradeDialog(Context context) {
        super(context);
        // The title is dropped here, before createDialog gives the dialog its content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context context;
        private String message;
        private View.OnClickListener okButtonListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Runs when the update button is tapped, after the dialog closes.
         */
        public Builder setOkButtonListener(View.OnClickListener okButtonListener) {
            this.okButtonListener = okButtonListener;
            return this;
        }

        /**
         * cancelable: the back key closes the dialog. force: the update cannot be put off, so the
         * later button is hidden and the dialog stays open after the update button.
         */
        public UpgradeDialog createDialog(String version, String filesize, boolean cancelable, final boolean force) {
            final UpgradeDialog dialog = new UpgradeDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade, null);

            TextView tvVersion = view.findViewById(R.id.tv_upgrade_version);
            TextView tvFilesize = view.findViewById(R.id.tv_upgrade_filesize);
            TextView tvMessage = view.findViewById(R.id.tv_upgrade_message);
            showText(tvVersion, version, R.string.upgrade_version);
            showText(tvFilesize, filesize, R.string.upgrade_filesize);
            tvMessage.setText(message);
            // A scrolling movement method lets a long release note scroll inside its TextView.
            tvMessage.setMovementMethod(new ScrollingMovementMethod());

            View cancel = view.findViewById(R.id.tv_upgrade_cancel);
            if (force) {
                cancel.setVisibility(View.GONE);
                view.findViewById(R.id.v_upgrade_divider).setVisibility(View.GONE);
            }
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.tv_upgrade_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without force, the dialog closes first and the listener runs after. With
                    // force, the dialog stays open after every tap.
                    if (!force) {
                        dialog.dismiss();
                    }
                    if (okButtonListener != null) {
                        okButtonListener.onClick(v);
                    }
                }
            });

            dialog.setContentView(view);
            // Force overrides cancelable: true and true gives false. Touches outside the window
            // never close it in either case.
            dialog.setCancelable(cancelable && !force);
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The window is 80% of the screen's pixel width, so 1080 px gives 864 px; the
                // height wraps the content.
                window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }

        /**
         * A null or empty value hides the whole view instead of showing an empty template. Any
         * other value is passed as the argument of the given string resource.
         */
        private void showText(TextView view, String value, int format) {
            if (TextUtils.isEmpty(value)) {
                view.setVisibility(View.GONE);
            } else {
                view.setText(context.getString(format, value));
            }
        }
    }
}
