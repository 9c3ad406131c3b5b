/*
 * Shows the skip screen and routes the user onward from two click targets, both handled by one
 * onClick switch on the view id.
 */
package com.mimevo.Activities.signup_options;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Activities.SignUp.ProfileScreen;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.R;
import com.mimevo.Utils.Constants;

/**
 * After sign-up: continue to the profile, or skip to the app. Started with
 * Constants.ScreenOpenType, which is handed on to the profile.
 */
public class SkipActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skip);
        setScreenName("Skip Screen");
        // Both views share this activity as their listener; onClick tells them apart by id.
        findViewById(R.id.btn_continue).setOnClickListener(this);
        findViewById(R.id.tv_skip).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_continue:
                // Forwards whatever ScreenOpenType this screen was started with; if that extra was
                // absent, null is passed along and ProfileScreen receives no value.
                startActivity(new Intent(this, ProfileScreen.class)
                        .putExtra(Constants.ScreenOpenType, getIntent().getStringExtra(Constants.ScreenOpenType)));
                break;
            case R.id.tv_skip:
                // NEW_TASK together with CLEAR_TASK drops this screen and the rest of its task, so
                // Back from MainActivity cannot return into the sign-up flow.
                startActivity(new Intent(this, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                break;
        }
    }
}
