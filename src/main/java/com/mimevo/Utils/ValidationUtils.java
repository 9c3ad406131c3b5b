/*
 * Static checks for EditText input, and decimal rounding.
 */
package com.mimevo.Utils;

import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Input checks and rounding.
 */
public class ValidationUtils {

    /** True when the trimmed text is not empty. */
    public static boolean ValidateEditText(EditText editText) {
        return editText.getText().toString().trim().length() > 0;
    }

    /** Rounds half up to the given number of decimal places. */
    public static double round(double value, int places) {
        // Going through Double.toString uses the shortest decimal form, so 2.675 rounds to 2.68,
        // where the exact binary value would give 2.67. Negative places round to tens and beyond,
        // so 125.0 with -1 gives 130.0.
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}
