/*
 * Superscript span whose shift scales with the font's own ascent rather than the fixed amount the
 * parent class uses.
 */
package com.mimevo.Utils;

import android.text.TextPaint;
import android.text.style.SuperscriptSpan;

/**
 * Raises the text by shiftRatio of its ascent, so that it lines up with the top of the line.
 */
public class TopAlignSuperscriptSpan extends SuperscriptSpan {

    private final float shiftRatio;

    public TopAlignSuperscriptSpan(float shiftRatio) {
        this.shiftRatio = shiftRatio;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // ascent() is negative, so a positive ratio moves the text up: an ascent of -40 with ratio
        // 0.35 gives -14. super is not called, so the parent's own shift is not applied.
        paint.baselineShift += (int) (paint.ascent() * shiftRatio);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Measuring applies the same shift, so the line's height makes room for the raised text.
        updateDrawState(paint);
    }
}
