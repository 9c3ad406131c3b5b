/*
 * Shows a screen that only inflates activity_alumini_detail, with no data loading or event
 * handling of its own.
 */
package com.mimevo.Activities.alumini_detail;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mimevo.R;

public class AluminiDetail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alumini_detail);
    }
}
