/*
 * Builds the paid expert-call offer from a ServiceSummeryBean: the price lines, one icon-and-text
 * row per advantage, the terms joined line by line, and the crop and answering number. Each block
 * of the bean is optional and is filled only when its field is non-null, leaving the layout as
 * inflated otherwise. The pay button passes the hotline, case id, crop id and crop name to
 * PayHandler and then dismisses. The close button only dismisses.
 */
package com.selnotra.godargo.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.ServeAdvantageBean;
import com.selnotra.godargo.bean.ServiceSummeryBean;
import com.selnotra.godargo.pay.PayHandler;
import com.selnotra.godargo.utils.VwUtils;

import java.util.Locale;

/**
 * Offers the paid expert phone service: price and original price (fen, shown in yuan), advantages,
 * terms. Paying orders it through PayHandler with the hotline, case and crop.
 */
public class ShowServiceDialog extends Dialog {

    public ShowServiceDialog(final Activity activity, ServiceSummeryBean bean, final String hotLine, final String caseId,
                             final String cropsName, final String cropsId, String userPhone) {
        super(activity);
        // The no-title feature must be requested before setContentView on the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_service);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (bean.priceInfo != null) {
            ((TextView) findViewById(R.id.tv_service_price)).setText("¥" + yuan(bean.priceInfo.price));
            TextView original = findViewById(R.id.tv_service_original_price);
            original.setText("原价 ¥" + yuan(bean.priceInfo.original_price));
            // The strike-through flag is OR-ed into the current flags so the paint's other
            // settings survive.
            original.setPaintFlags(original.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        if (bean.serveAdvantage != null) {
            LinearLayout advantages = findViewById(R.id.ll_service_advantage);
            // Icons are 20 dp squares; the text's left padding is half of that and its top and
            // bottom a quarter. At density 3 that gives a 60 px icon with 30 px and 15 px padding.
            int size = VwUtils.dp2px(activity, 20);
            for (ServeAdvantageBean advantage : bean.serveAdvantage) {
                LinearLayout row = new LinearLayout(activity);
                row.setGravity(Gravity.CENTER_VERTICAL);
                ImageView icon = new ImageView(activity);
                row.addView(icon, new LinearLayout.LayoutParams(size, size));
                Glide.with(activity).load(advantage.img).into(icon);
                TextView text = new TextView(activity);
                text.setText(advantage.content);
                text.setPadding(size / 2, size / 4, 0, size / 4);
                row.addView(text);
                advantages.addView(row);
            }
        }
        if (bean.serveSummary != null) {
            ((TextView) findViewById(R.id.tv_service_summary)).setText(TextUtils.join("\n", bean.serveSummary));
        }
        ((TextView) findViewById(R.id.tv_service_phone)).setText(
                (TextUtils.isEmpty(cropsName) ? "" : "作物：" + cropsName + "\n") + "专家来电接听号码：" + userPhone);
        findViewById(R.id.bt_service_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayHandler.onRequset(activity, hotLine, caseId, cropsId, cropsName);
                dismiss();
            }
        });
        findViewById(R.id.tv_service_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Divides fen by 100 and prints two decimals, so 1990 becomes 19.90 and 5 becomes 0.05.
     * Locale.CHINA keeps the decimal separator a dot.
     */
    private static String yuan(int fen) {
        return String.format(Locale.CHINA, "%.2f", fen / 100f);
    }
}
