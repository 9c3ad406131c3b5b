// Stand-in for Google Places' AutocompleteActivity (place-search service; not rebuilt).
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The picker: the place is typed into an EditText (id QUERY_ID) and confirmed with a Button (id
 * SELECT_ID), which returns RESULT_OK with that place (its name as typed; its id made from the
 * name). Back returns RESULT_CANCELED. Before Places.initialize, it returns RESULT_ERROR.
 */
public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    /** Ids of the picker's views (outside the range aapt gives to resources). */
    public static final int QUERY_ID = 0x00fa0001;
    public static final int SELECT_ID = 0x00fa0002;

    private EditText query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Places.isInitialized()) {
            setResult(RESULT_ERROR, new Intent()
                    .putExtra(Autocomplete.EXTRA_STATUS_CODE, CommonStatusCodes.DEVELOPER_ERROR)
                    .putExtra(Autocomplete.EXTRA_STATUS_MESSAGE, "Places must be initialized first."));
            finish();
            return;
        }
        setTitle("Search a place");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        query = new EditText(this);
        query.setId(QUERY_ID);
        query.setHint("Search");
        query.setSingleLine(true);
        layout.addView(query, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button select = new Button(this);
        select.setId(SELECT_ID);
        select.setText("Select");
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select();
            }
        });
        layout.addView(select, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
    }

    private void select() {
        String name = query.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            query.setError("Type a place");
            return;
        }
        ArrayList<String> fields = getIntent().getStringArrayListExtra(Autocomplete.EXTRA_FIELDS);
        Intent data = new Intent();
        // Only the ID and NAME fields are ever filled. Any other requested field is left out,
        // whereas the real widget returns a Place carrying every field that was asked for.
        if (fields == null || fields.contains(Place.Field.ID.name())) {
            data.putExtra(Autocomplete.EXTRA_PLACE_ID,
                    "place-" + Integer.toHexString(name.toLowerCase(Locale.ROOT).hashCode()));
        }
        if (fields == null || fields.contains(Place.Field.NAME.name())) {
            data.putExtra(Autocomplete.EXTRA_PLACE_NAME, name);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
