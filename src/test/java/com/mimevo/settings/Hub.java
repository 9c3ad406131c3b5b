/*
 * Launches MainActivity on a given drawer screen through the "position" extra. For Settings rows
 * it taps one row and hands back the intent that tap started, so a test can launch that screen
 * itself.
 */
package com.mimevo.settings;

import static com.mimevo.TestSupport.*;

import android.content.Intent;

import com.mimevo.Activities.OtherActivities.MainActivity;

import org.robolectric.RuntimeEnvironment;

/** The hub: MainActivity showing a drawer screen, and what tapping one of its rows starts. */
final class Hub {
    private Hub() {
    }

    static MainActivity open(int position) {
        return launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("position", position));
    }

    /** Opens Settings (drawer position 10), taps the row and returns the screen it started. */
    static Intent settingsRow(int rowId) {
        MainActivity main = open(10);
        click(main, rowId);
        return started(main);
    }
}
