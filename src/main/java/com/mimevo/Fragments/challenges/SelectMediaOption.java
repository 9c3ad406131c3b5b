/*
 * Lets the user choose between camera and gallery and returns the choice to the activity that
 * started it. The camera icon or label finishes with RESULT_OK and KEY_TYPE 1, the gallery icon or
 * label with KEY_TYPE 2. The cross and Back close without setting a result, so the caller receives
 * RESULT_CANCELED.
 */
package com.mimevo.Fragments.challenges;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevo.R;

public class SelectMediaOption extends Activity implements View.OnClickListener {

    public static final String KEY_TYPE = "type";
    private ImageView iv_cross, iv_gallery, iv_camera;
    private TextView tv_camera, tv_gallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw behind the status bar while keeping its insets stable as system
        // bars show or hide.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.camera_gallery_layout);

        init();
        implementListeners();
    }

    void init() {
        iv_cross = findViewById(R.id.iv_cross);

        tv_camera = findViewById(R.id.tv_camera);
        iv_camera = findViewById(R.id.iv_camera);
        tv_gallery = findViewById(R.id.tv_gallery);
        iv_gallery = findViewById(R.id.iv_gallery);
    }

    void implementListeners() {
        iv_cross.setOnClickListener(this);
        tv_camera.setOnClickListener(this);
        iv_camera.setOnClickListener(this);
        tv_gallery.setOnClickListener(this);
        iv_gallery.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_camera:
            case R.id.tv_camera:
                // Icon and label share a case, so tapping either returns the same choice.
                setResult(RESULT_OK, new Intent().putExtra(SelectMediaOption.KEY_TYPE, 1));
                finish();
                break;

            case R.id.iv_cross:
                onBackPressed();
                break;

            case R.id.iv_gallery:
            case R.id.tv_gallery:
                setResult(RESULT_OK, new Intent().putExtra(SelectMediaOption.KEY_TYPE, 2));
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, leaving the default cancelled result for the caller.
        finish();
    }
}
