package com.mimevo.Utils;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.view.accessibility.AccessibilityManager;

import java.util.Collections;

/**
 * The application Robolectric runs the tests with (it finds it by this name): the app's own, with
 * a spoken-feedback service on, so that snackbars show and hide at once. Their animations would
 * otherwise wait on the paused test clock, and one left half-run would hold back every later
 * snackbar of the test run.
 */
public class TestHbcuApplication extends HbcuApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        AccessibilityServiceInfo spoken = new AccessibilityServiceInfo();
        spoken.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        shadowOf((AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(spoken));
    }
}
