/*
 * A LinearLayout that inflates layout_extend into itself and shows a top text plus an optional
 * label text, each with its own size and colour. The constructors chain into initView, which
 * copies the XML attributes into fields, inflates the layout, looks up both TextViews and calls
 * refreshUI. Every setter stores its value and calls refreshUI again, which reapplies all fields
 * to both TextViews, so the fields hold the state and the views only mirror it.
 */
package com.selnotra.godargo.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotra.godargo.R;

public class ExtendView extends LinearLayout{
    TextView _text, _labText;
    boolean showLab = true;
    CharSequence labText = "";
    int labTextSize = 15;
    int labTextColor = Color.BLACK;

    CharSequence topText = "";
    int topTextSize = 15;
    int topTextColor = Color.BLACK;

    Context mContext;

    public ExtendView(Context context) {
        this(context, null);
    }

    public ExtendView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(attrs, defStyleAttr);
    }

    void initView(AttributeSet attrs, int defStyleAttr) {
        // Theme-aware lookup that honours defStyleAttr; the values must be in the fields before
        // refreshUI runs at the end of this method.
        TypedArray ta = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.ExtendView, defStyleAttr, 0);
        initAttributes(ta);

        // Passing this as root attaches the inflated children to this view and returns it, so the
        // lookups below search those children.
        View v = inflate(mContext, R.layout.layout_extend, this);
        _text = v.findViewById(R.id.tv_text);
        _labText = v.findViewById(R.id.tv_lab);
        refreshUI();
    }

    void refreshUI() {
        _text.setVisibility(VISIBLE);
        // Sizes are applied as raw pixels because initAttributes reads them as pixel offsets, so
        // the default 15 means 15 px.
        _text.setTextSize(TypedValue.COMPLEX_UNIT_PX, topTextSize);
        _text.setTextColor(topTextColor);
        _text.setText(topText);

        // Hidden first so that setShowLab(false) hides a label that was visible before.
        _labText.setVisibility(GONE);
        if (showLab) {
            _labText.setVisibility(VISIBLE);
            _labText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labTextSize);
            _labText.setTextColor(labTextColor);
            _labText.setText(labText);
        }
    }

    // Indices into R.styleable.ExtendView
    void initAttributes(TypedArray ta) {
        showLab = ta.getBoolean(R.styleable.ExtendView_showLab, showLab);
        // getString yields null when the attribute is absent, replacing the empty default, and the
        // TextView then shows no text.
        labText = ta.getString(R.styleable.ExtendView_labText);
        labTextColor = ta.getColor(R.styleable.ExtendView_labTextColor, labTextColor);
        // The dimension is truncated to whole pixels, e.g. 14.6px becomes 14; the field keeps its
        // default when the attribute is missing.
        labTextSize = ta.getDimensionPixelOffset(R.styleable.ExtendView_labTextSize, labTextSize);

        topText = ta.getString(R.styleable.ExtendView_topText);
        topTextColor = ta.getColor(R.styleable.ExtendView_topTextColor, topTextColor);
        topTextSize = ta.getDimensionPixelOffset(R.styleable.ExtendView_topTextSize, topTextSize);
        // The TypedArray is released here, so it must not be read after this call.
        ta.recycle();
    }

    public boolean isShowLab() {
        return showLab;
    }

    /**
     * Each setter triggers a full refresh of both TextViews, not just the changed property.
     */
    public void setShowLab(boolean showLab) {
        this.showLab = showLab;
        refreshUI();
    }

    public CharSequence getLabText() {
        return labText;
    }

    public void setLabText(CharSequence labText) {
        this.labText = labText;
        refreshUI();
    }

    public int getLabTextSize() {
        return labTextSize;
    }

    public void setLabTextSize(int labTextSize) {
        this.labTextSize = labTextSize;
        refreshUI();
    }

    public int getLabTextColor() {
        return labTextColor;
    }

    public void setLabTextColor(int labTextColor) {
        this.labTextColor = labTextColor;
        refreshUI();
    }

    public CharSequence getTopText() {
        return topText;
    }

    public void setTopText(CharSequence topText) {
        this.topText = topText;
        refreshUI();
    }

    public int getTopTextSize() {
        return topTextSize;
    }

    public void setTopTextSize(int topTextSize) {
        this.topTextSize = topTextSize;
        refreshUI();
    }

    public int getTopTextColor() {
        return topTextColor;
    }

    public void setTopTextColor(int topTextColor) {
        this.topTextColor = topTextColor;
        refreshUI();
    }
}
