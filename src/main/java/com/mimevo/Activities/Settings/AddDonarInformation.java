/*
 * Lets the user fill in and submit a donor card: name, email, phone, mailing address and up to
 * three alma maters with years. On start it fetches the school list. Only when that succeeds does
 * initSpinner bind the titles to the three spinners and call getDonorDetail, which fills the
 * fields from the saved card so saved schools can be matched to spinner rows. The continue button
 * validates the required fields in order and sends the form. The reply appears in a one-button
 * dialog whose button closes the screen.
 */
package com.mimevo.Activities.Settings;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;


import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Models.HBCUModel;
import com.mimevo.R;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.SharedPreference;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddDonarInformation extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private Spinner alma1Sp, alma2Sp, alma3Sp;
    EditText almaMasterEt1, almaMasterEt2, almaMasterEt3, nameEt, emailEt, lastEt, year, year2, year3, city, number, mail;
    CheckBox terms_conditions;
    /**
     * Parsed school records, filled in the same order as listHbcu, so index i in both names the
     * same school.
     */
    ArrayList<HBCUModel> list = new ArrayList<>();
    /**
     * School titles behind all three spinners. It is replaced with a new list at the start of each
     * getHBCUList call.
     */
    ArrayList<String> listHbcu = new ArrayList<>();
    RelativeLayout rl;
    /**
     * Holds the latest one-button dialog so the btn_submit click can dismiss it.
     */
    private Dialog dialog;
    Button btn_continue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_donar_information);

        // setScreenName is overridden below with an empty body, so this call does nothing in this
        // class.
        setScreenName("Donor card");
        Func.set_title_to_actionbar("Donor card", "", "", mContext, findViewById(R.id.toolbar4), true, View.GONE, View.GONE, this);
        init();
        setUpTermsOfUse();
        // Runs last because its reply builds the spinners, which need the views found by init.
        getHBCUList();
    }

    private void init() {
        terms_conditions = findViewById(R.id.terms_conditions);
        nameEt = findViewById(R.id.nameEt);
        lastEt = findViewById(R.id.lastEt);
        emailEt = findViewById(R.id.emailEt);
        almaMasterEt1 = findViewById(R.id.almaMasterEt1);
        year = findViewById(R.id.year);
        almaMasterEt2 = findViewById(R.id.almaMasterEt2);
        year2 = findViewById(R.id.year2);
        almaMasterEt3 = findViewById(R.id.almaMasterEt3);
        year3 = findViewById(R.id.year3);
        mail = findViewById(R.id.mail);
        city = findViewById(R.id.city);
        number = findViewById(R.id.number);
        rl = findViewById(R.id.rl);
        loader = findViewById(R.id.loader);
        btn_continue = findViewById(R.id.btn_continue);
        alma1Sp = findViewById(R.id.alma1Sp);
        alma2Sp = findViewById(R.id.alma2Sp);
        alma3Sp = findViewById(R.id.alma3Sp);
        btn_continue.setOnClickListener(this);

    }

    /**
     * All three spinners share one adapter, so position i names the same title in each spinner and
     * in listHbcu. The first row is selected before the listener is set, so only a row the user
     * (or a saved card) picks fills a field.
     */
    void initSpinner(ArrayList<String> list) {
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.alma_spinner_item, list);
        adapter.setDropDownViewResource(R.layout.alma_spinner_item);
        alma1Sp.setAdapter(adapter);
        alma1Sp.setGravity(Gravity.LEFT);
        alma1Sp.setPrompt(getResources().getString(R.string.alma1));
        alma1Sp.setSelection(0, false);
        alma1Sp.setOnItemSelectedListener(this);
        alma2Sp.setAdapter(adapter);
        alma2Sp.setGravity(Gravity.LEFT);
        alma2Sp.setPrompt(getResources().getString(R.string.alma1));
        alma2Sp.setSelection(0, false);
        alma2Sp.setOnItemSelectedListener(this);
        alma3Sp.setAdapter(adapter);
        alma3Sp.setGravity(Gravity.LEFT);
        alma3Sp.setPrompt(getResources().getString(R.string.alma1));
        alma3Sp.setSelection(0, false);
        alma3Sp.setOnItemSelectedListener(this);
        getDonorDetail();
    }

    private void setUpTermsOfUse() {
        SpannableString ss = new SpannableString("I have read and agree the Terms and Conditions. See Privacy Policy");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // Hands the address to whatever app handles a view intent, outside this activity.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://donor-portal.example/pages/refer.php"));
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        // Only "See Privacy Policy" is clickable
        ss.setSpan(clickableSpan, 48, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        terms_conditions.setText(ss);
        terms_conditions.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps the text from flashing a colour when the link is tapped.
        terms_conditions.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_continue) {
            // Checks stop at the first failure and show only its message. Alma maters, years and
            // city are not checked, so they may be sent empty. The phone uses two thresholds on
            // editSize: zero or less asks for a number, and 1 to 9 asks for a valid one.
            if (Func.editSize(nameEt) <= 0)
                showSnackbar(rl, "Please enter first name");
            else if (Func.editSize(lastEt) <= 0)
                showSnackbar(rl, "Please enter last name");
            else if (Func.editSize(emailEt) <= 0)
                showSnackbar(rl, "Please enter email");
            else if (!Func.isValidEmail(emailEt.getText().toString()))
                showSnackbar(rl, getString(R.string.enter_valid_email));
            else if (Func.editSize(number) <= 0)
                showSnackbar(rl, "Please enter Phone number");
            else if (Func.editSize(number) < 10)
                showSnackbar(rl, "Please enter valid Phone number");
            else if (Func.editSize(mail) <= 0)
                showSnackbar(rl, "Please enter mailing address");
            else if (!terms_conditions.isChecked())
                showSnackbar(rl, "Please accept Terms & Conditions");
            else {
                // Values are sent as typed, without trimming, unlike the password screen.
                String first_name = nameEt.getText().toString();
                String last_name = lastEt.getText().toString();
                String email = emailEt.getText().toString();
                String alma_master1 = almaMasterEt1.getText().toString();
                String year_graduated1 = year.getText().toString();
                String alma_master2 = almaMasterEt2.getText().toString();
                String year_graduated2 = year2.getText().toString();
                String alma_master3 = almaMasterEt3.getText().toString();
                String year_graduated3 = year3.getText().toString();
                String mailing_address = mail.getText().toString();
                String city_state_zip = city.getText().toString();
                String phone_number = number.getText().toString();
                addDonorCard(first_name, last_name, email, alma_master1, year_graduated1, alma_master2,
                        year_graduated2, alma_master3, year_graduated3, mailing_address, city_state_zip, phone_number);
            }
        } else if (view.getId() == R.id.btn_submit) {
            // Every one-button dialog here uses this activity as listener: error or success,
            // including a failed school list. So its button both dismisses the dialog and closes
            // the screen.
            if (dialog != null) {
                dialog.dismiss();
            }
            finish();
        }
    }

    /**
     * Sends the form for the stored user id. A reply with error true shows the server message;
     * otherwise a thank-you message appears. A reply that cannot be parsed ends in the generic
     * error snackbar. The loader is hidden on every path.
     */
    private void addDonorCard(String first_name, String last_name, String email, String alma_master1, String year_graduated1,
                              String alma_master2, String year_graduated2, String alma_master3, String year_graduated3,
                              String mailing_address, String city_state_zip, String phone_number) {
        showLoader();
        call = api.donorCardUpdate(SharedPreference.getUserId(mContext), first_name, last_name, email, alma_master1, year_graduated1, alma_master2, year_graduated2, alma_master3, year_graduated3, mailing_address, city_state_zip, phone_number);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for non-success status codes, so such a reply
                    // throws here and lands in the catch below.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, jsonObject.getString("message"), AddDonarInformation.this);
                    } else {
                        dialog = DialogUtils.oneButtonDialog(mContext, "Thank you, your Donor Card has successfully been submitted.", AddDonarInformation.this);
                    }
                } catch (Exception e) {
                    showSnackbar(rl, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showSnackbar(rl, getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });
    }

    /**
     * Called only from initSpinner, so listHbcu is already filled when saved school names are
     * looked up.
     */
    private void getDonorDetail() {
        showLoader();
        call = api.getDonorCard(SharedPreference.getUserId(mContext));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // When error is true nothing is filled and no message is shown; the fields
                    // keep what they held.
                    if (!jsonObject.getBoolean("error")) {
                        JSONObject obj = jsonObject.getJSONObject("result");
                        Log.e("profile-----------", obj.toString());
                        nameEt.setText(obj.getString("first_name"));
                        lastEt.setText(obj.getString("last_name"));
                        emailEt.setText(obj.getString("email"));
                        almaMasterEt1.setText(obj.getString("alma_master1"));
                        almaMasterEt2.setText(obj.getString("alma_master2"));
                        almaMasterEt3.setText(obj.getString("alma_master3"));
                        year.setText(obj.getString("year_graduated1"));
                        year2.setText(obj.getString("year_graduated2"));
                        year3.setText(obj.getString("year_graduated3"));
                        mail.setText(obj.getString("mailing_address"));
                        city.setText(obj.getString("city_state_zip"));
                        number.setText(obj.getString("phone_number"));
                        // indexOf matches the saved title by exact string to find its spinner row.
                        // A title not in the list yields -1.
                        alma1Sp.setSelection(listHbcu.indexOf(obj.getString("alma_master1")));
                        alma2Sp.setSelection(listHbcu.indexOf(obj.getString("alma_master2")));
                        alma3Sp.setSelection(listHbcu.indexOf(obj.getString("alma_master3")));
                    }
                } catch (Exception e) {
                    // Failures here anchor the snackbar on loader, while the form's own messages
                    // use rl.
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the schools, rebuilds both lists and hands the titles to initSpinner. An error reply
     * shows the server message in a dialog instead, and the spinners are then never set up.
     */
    private void getHBCUList() {
        listHbcu = new ArrayList<>();
        showLoader();
        call = api.getHbcu(SharedPreference.getUserId(mContext));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, jsonObject.getString("message"), AddDonarInformation.this);
                    } else {
                        // Clearing list before refilling keeps a repeat call from doubling its
                        // entries. listHbcu needs no clear because it was replaced above.
                        if (list.size() > 0)
                            list.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            HBCUModel model = new HBCUModel();
                            model.setId(object.getString("id"));
                            model.setTitle(object.getString("title"));
                            model.setLogo(object.getString("logo"));
                            model.setChecked(false);
                            list.add(model);
                            listHbcu.add(object.getString("title"));
                        }
                        initSpinner(listHbcu);
                    }
                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });

    }

    @Override
    public void setScreenName(String name) {

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Example: picking row 2 in alma2Sp writes listHbcu.get(2) into almaMasterEt2, leaving the
        // other two fields untouched.
        switch (adapterView.getId()) {
            case R.id.alma1Sp:
                almaMasterEt1.setText(listHbcu.get(position));
                break;
            case R.id.alma2Sp:
                almaMasterEt2.setText(listHbcu.get(position));
                break;
            case R.id.alma3Sp:
                almaMasterEt3.setText(listHbcu.get(position));
                break;
            default:
                break;

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
