/*
 * Test application that runs the app's own startup and then changes two pieces of process-wide
 * state before any activity is created. The shadow accessibility manager is made to report a
 * spoken-feedback service, and the static snackbarManager field of SnackbarManager is reset to
 * null.
 */
package com.mimevo.Utils;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.view.accessibility.AccessibilityManager;

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * The application Robolectric runs each test with (it finds it by this name): the app's own, with
 * a spoken-feedback service on, so that snackbars show and hide without animations that would wait
 * on the paused test clock, and with a fresh snackbar queue, so that none left by an earlier test
 * holds back this test's snackbars.
 */
public class TestHbcuApplication extends HbcuApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        AccessibilityServiceInfo spoken = new AccessibilityServiceInfo();
        spoken.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        // The shadow's list becomes what AccessibilityManager reports as enabled services; setting
        // feedbackType alone marks the service as spoken feedback.
        shadowOf((AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(spoken));
        try {
            Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            manager.setAccessible(true);
            // The receiver is null because the field is static. Any reflective failure is rethrown
            // as IllegalStateException, so the application fails to start instead of keeping the
            // earlier queue.
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
