/*
 * A ViewPager page transformer that shrinks pages as they move away from the centre: scale falls
 * linearly from 1 at position 0 to 0.8 at ±1 and stays 0.8 beyond that. Alpha is computed but
 * stays 1, since MIN_ALPHA is 1.
 */
package com.selnotra.godargo.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.8f;
    private static final float MIN_ALPHA = 1.0f;
    @Override
    public void transformPage(View page, float position) {
        // Pages more than one page width from the centre sit at the minimum scale.
        if (position < -1 || position > 1){
            page.setAlpha(MIN_ALPHA);
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        }else if (position <= 1){
            float scaleFactor = Math.max(MIN_SCALE,1-Math.abs(position));
            if(position < 0){
                // Linear shrink toward the edges, e.g. position -0.5 gives 1 - 0.1 = 0.9.
                float scaleY = 1 + 0.2f * position;
                page.setScaleX(scaleY);
                page.setScaleY(scaleY);
            }else{
                float scaleY = 1 - 0.2f * position;
                page.setScaleX(scaleY);
                page.setScaleY(scaleY);
            }
            // With MIN_ALPHA at 1 the factor (1 - MIN_ALPHA) is zero, so alpha comes out as 1 for
            // every position.
            float alphaFactor = MIN_ALPHA +
                    (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA);// 这里有对透明度的处理，为了简单，我将透明度写死为不透明
            page.setAlpha(alphaFactor);
        }
    }
}
