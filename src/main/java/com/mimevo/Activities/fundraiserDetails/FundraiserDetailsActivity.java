/*
 * Shows one fundraiser record passed in by the launching Intent. onCreate sets the layout and the
 * action bar title, then init looks up every TextView, reads the "data" JSON string and the
 * "position" index from the extras, turns the string into a MyAlumniClubsPojo with Gson and copies
 * the fields of the entry at that index in its result list into the views. The views fall into
 * three groups: business details, authorized person and owner details, and bank details. The up
 * button in the action bar leaves the screen through onBackPressed.
 */
package com.mimevo.Activities.fundraiserDetails;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;


import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Models.myAlumniClubs.MyAlumniClubsPojo;
import com.mimevo.R;
import com.mimevo.Utils.Func;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener and passes itself as the last argument of
 * Func.set_title_to_actionbar during onCreate.
 */
public class FundraiserDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Raw JSON text from the "data" extra. It becomes null when the Intent carries no extras, and
     * both null and an empty string leave every view unfilled.
     */
    String data = "";
    /**
     * Index into the parsed result list. It stays 0 when there are no extras, and Bundle.getInt
     * also returns 0 for a missing key, so by default the first entry is shown.
     */
    int position = 0;

    /**
     * Views for the business section, filled from the entry's business fields such as name, tax
     * id, address and description.
     */
    TextView businessNameTv, legalBusinessName, businessTypeTv, industryTv, stateOfCorporationTv, taxIdTv, businessStartDateTv,
            phoneTv, emailTv, websiteTv, businessAddressTv, zipCodeTv, cityTv, stateTv, businessDescriptionTv;

    /**
     * Views for the authorized person and the owner; the ones with the ow prefix are filled from
     * the matching getCompOw getters.
     */
    TextView firstNameTv, lastNameTv, titleTv, authorizedPhoneTv, authorizedEmailTv, moreBusinessTv, primaryOwnerTv,
            socialSecurityNumberTv, birthDateTv, ownershipParcentTv, owFirstNameTv, owLastNameTv, owTitleTv, owPhoneTv, owEmailTv,
            owSocialSecurityNumberTv, owBirthDateTv, owOwnershipPercentTv, owZipCodeTv, owCityTv, owStateTv, owBusinessAddressTv;

    /**
     * Views for the bank section, filled last in init.
     */
    TextView bankNameTv, routingNumberTv, accountNumberTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The BaseActivity setup has to run before the layout is set, as the framework requires
        // super.onCreate first.
        super.onCreate(savedInstanceState);
        // The layout must be inflated before init, because findViewById only searches the current
        // content view and would give null for every id otherwise.
        setContentView(R.layout.activity_fundraiser_details);
        Func.set_title_to_actionbar("Fundraiser Details", "", "", mContext, findViewById(R.id.toolbar), true, View.GONE, View.GONE, this);
        // Runs view lookup and data binding once per creation, so a recreated activity repeats the
        // whole parse from the Intent extras.
        init();
    }

    /**
     * Binds all views first and fills them afterwards, so every TextView field is assigned before
     * any setText call; keep that order when adding fields.
     */
    private void init() {
        businessNameTv = findViewById(R.id.businessNameTv);
        legalBusinessName = findViewById(R.id.legalBusinessName);
        businessTypeTv = findViewById(R.id.businessTypeTv);
        industryTv = findViewById(R.id.industryTv);
        stateOfCorporationTv = findViewById(R.id.stateOfCorporationTv);
        taxIdTv = findViewById(R.id.taxIdTv);
        businessStartDateTv = findViewById(R.id.businessStartDateTv);
        phoneTv = findViewById(R.id.phoneTv);
        emailTv = findViewById(R.id.emailTv);
        websiteTv = findViewById(R.id.websiteTv);
        businessAddressTv = findViewById(R.id.businessAddressTv);
        zipCodeTv = findViewById(R.id.zipCodeTv);
        cityTv = findViewById(R.id.cityTv);
        stateTv = findViewById(R.id.stateTv);
        businessDescriptionTv = findViewById(R.id.businessDescriptionTv);

        firstNameTv = findViewById(R.id.firstNameTv);
        lastNameTv = findViewById(R.id.lastNameTv);
        titleTv = findViewById(R.id.titleTv);
        authorizedPhoneTv = findViewById(R.id.authorizedPhoneTv);
        authorizedEmailTv = findViewById(R.id.authorizedEmailTv);
        moreBusinessTv = findViewById(R.id.moreBusinessTv);
        primaryOwnerTv = findViewById(R.id.primaryOwnerTv);

        socialSecurityNumberTv = findViewById(R.id.socialSecurityNumberTv);
        birthDateTv = findViewById(R.id.birthDateTv);
        ownershipParcentTv = findViewById(R.id.ownershipParcentTv);
        owFirstNameTv = findViewById(R.id.owFirstNameTv);
        owLastNameTv = findViewById(R.id.owLastNameTv);
        owTitleTv = findViewById(R.id.owTitleTv);
        owPhoneTv = findViewById(R.id.owPhoneTv);
        owEmailTv = findViewById(R.id.owEmailTv);

        owSocialSecurityNumberTv = findViewById(R.id.owSocialSecurityNumberTv);
        owBirthDateTv = findViewById(R.id.owBirthDateTv);
        owOwnershipPercentTv = findViewById(R.id.owOwnershipPercentTv);
        owZipCodeTv = findViewById(R.id.owZipCodeTv);
        owCityTv = findViewById(R.id.owCityTv);
        owStateTv = findViewById(R.id.owStateTv);
        owBusinessAddressTv = findViewById(R.id.owBusinessAddressTv);

        bankNameTv = findViewById(R.id.bankNameTv);
        routingNumberTv = findViewById(R.id.routingNumberTv);
        accountNumberTv = findViewById(R.id.accountNumberTv);

        // Extras are null when the caller put nothing on the Intent, which is the only case that
        // forces data to null here.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            data = null;
        } else {
            data = extras.getString("data");
            // No bounds check happens here, so the caller must pass an index that exists in the
            // result list it serialized.
            position = extras.getInt("position");
        }

        // Parsing only happens for a non-null, non-empty string; otherwise the views keep the text
        // they were inflated with.
        if (data != null && !data.equals("")) {
            JSONObject myObj = null;
            Gson gson = new Gson();
            try {
                // JSONObject accepts only text whose top level is an object, so the extra must
                // hold the object whose result list is read below, not a bare array.
                myObj = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The anonymous TypeToken subclass supplies the target type that Gson uses to build
            // the model.
            Type pojoType = new TypeToken<MyAlumniClubsPojo>() {
            }.getType();
            // Gson builds the model from the object's text. Each line below then evaluates
            // getResult().get(position) again, so every view reads the same entry; for example,
            // position 2 fills all views from the third element of the result list.
            MyAlumniClubsPojo myAlumniClubsPojo = gson.fromJson(myObj.toString(), pojoType);

            if (myAlumniClubsPojo != null) {
                // These business fields go straight to setText without a null check, unlike most
                // of the fields further down.
                businessNameTv.setText(myAlumniClubsPojo.getResult().get(position).getBusinessName());
                legalBusinessName.setText(myAlumniClubsPojo.getResult().get(position).getLegalBusinessName());
                businessTypeTv.setText(myAlumniClubsPojo.getResult().get(position).getBusinessType());
                industryTv.setText(myAlumniClubsPojo.getResult().get(position).getIndustry());
                stateOfCorporationTv.setText(myAlumniClubsPojo.getResult().get(position).getStateOfCorporation());
                taxIdTv.setText(myAlumniClubsPojo.getResult().get(position).getTaxId());
                businessStartDateTv.setText(myAlumniClubsPojo.getResult().get(position).getBusinessStartDate());
                phoneTv.setText(myAlumniClubsPojo.getResult().get(position).getPhone());

                // From here on, most fields are converted with toString only when non-null, so a
                // null value leaves that view's existing text untouched instead of clearing it.
                if (myAlumniClubsPojo.getResult().get(position).getEmail() != null) {
                    emailTv.setText(myAlumniClubsPojo.getResult().get(position).getEmail().toString());
                }
                websiteTv.setText(myAlumniClubsPojo.getResult().get(position).getWebsite());


                if (myAlumniClubsPojo.getResult().get(position).getBusinessAddress() != null) {
                    businessAddressTv.setText(myAlumniClubsPojo.getResult().get(position).getBusinessAddress().toString());
                }
                zipCodeTv.setText(myAlumniClubsPojo.getResult().get(position).getPostalCode());
                cityTv.setText(myAlumniClubsPojo.getResult().get(position).getCity());
                stateTv.setText(myAlumniClubsPojo.getResult().get(position).getState());
                businessDescriptionTv.setText(myAlumniClubsPojo.getResult().get(position).getDescription());

                // Authorized person section: name, title, work phone and primary email fill the
                // non-prefixed person views.
                if (myAlumniClubsPojo.getResult().get(position).getFirstName() != null) {
                    firstNameTv.setText(myAlumniClubsPojo.getResult().get(position).getFirstName().toString());
                }
                if (myAlumniClubsPojo.getResult().get(position).getLastName() != null) {
                    lastNameTv.setText(myAlumniClubsPojo.getResult().get(position).getLastName().toString());
                }

                if (myAlumniClubsPojo.getResult().get(position).getTitle() != null) {
                    titleTv.setText(myAlumniClubsPojo.getResult().get(position).getTitle().toString());
                }

                if (myAlumniClubsPojo.getResult().get(position).getWorkPhone() != null) {
                    authorizedPhoneTv.setText(myAlumniClubsPojo.getResult().get(position).getWorkPhone().toString());
                }

                if (myAlumniClubsPojo.getResult().get(position).getPrimaryEmail() != null) {
                    authorizedEmailTv.setText(myAlumniClubsPojo.getResult().get(position).getPrimaryEmail().toString());
                }
                if (myAlumniClubsPojo.getResult().get(position).getMoreBusiness() != null) {
                    moreBusinessTv.setText(myAlumniClubsPojo.getResult().get(position).getMoreBusiness().toString());
                }


                // Primary owner flag plus the person's identity number, birth date and ownership
                // percent.
                if (myAlumniClubsPojo.getResult().get(position).getIndividualPrimary() != null) {
                    primaryOwnerTv.setText(myAlumniClubsPojo.getResult().get(position).getIndividualPrimary().toString());
                }
                if (myAlumniClubsPojo.getResult().get(position).getSocialSecurityNumber() != null) {
                    socialSecurityNumberTv.setText(myAlumniClubsPojo.getResult().get(position).getSocialSecurityNumber().toString());
                }
                if (myAlumniClubsPojo.getResult().get(position).getBirthDate() != null) {
                    birthDateTv.setText(myAlumniClubsPojo.getResult().get(position).getBirthDate().toString());
                }

                if (myAlumniClubsPojo.getResult().get(position).getOwnershipPercent() != null) {
                    ownershipParcentTv.setText(myAlumniClubsPojo.getResult().get(position).getOwnershipPercent().toString());
                }

                // Owner section, read from the getCompOw getters into the views with the ow
                // prefix, address fields included.
                if (myAlumniClubsPojo.getResult().get(position).getCompOwFname() != null) {
                    owFirstNameTv.setText(myAlumniClubsPojo.getResult().get(position).getCompOwFname().toString());
                }

                if (myAlumniClubsPojo.getResult().get(position).getCompOwLname() != null) {
                    owLastNameTv.setText(myAlumniClubsPojo.getResult().get(position).getCompOwLname().toString());
                }

                if (myAlumniClubsPojo.getResult().get(position).getCompOwTitle() != null) {
                    owTitleTv.setText(myAlumniClubsPojo.getResult().get(position).getCompOwTitle().toString());
                }

                if (myAlumniClubsPojo.getResult().get(position).getCompOwPhone() != null) {
                    owPhoneTv.setText(myAlumniClubsPojo.getResult().get(position).getCompOwPhone().toString());
                }

                if (myAlumniClubsPojo.getResult().get(position).getCompOwEmail() != null) {
                    owEmailTv.setText(myAlumniClubsPojo.getResult().get(position).getCompOwEmail().toString());
                }

                if (myAlumniClubsPojo.getResult().get(position).getCompOwSocialSecurityNumber() != null) {
                    owSocialSecurityNumberTv.setText(myAlumniClubsPojo.getResult().get(position).getCompOwSocialSecurityNumber().toString());
                }

                if (myAlumniClubsPojo.getResult().get(position).getCompOwBirthDate() != null) {
                    owBirthDateTv.setText(myAlumniClubsPojo.getResult().get(position).getCompOwBirthDate().toString());
                }
                if (myAlumniClubsPojo.getResult().get(position).getCompOwOwnershipPercent() != null) {
                    owOwnershipPercentTv.setText(myAlumniClubsPojo.getResult().get(position).getCompOwOwnershipPercent().toString());
                }

                if (myAlumniClubsPojo.getResult().get(position).getCompOwPostalCode() != null) {
                    owZipCodeTv.setText(myAlumniClubsPojo.getResult().get(position).getCompOwPostalCode().toString());
                }

                if (myAlumniClubsPojo.getResult().get(position).getCompOwCity() != null) {
                    owCityTv.setText(myAlumniClubsPojo.getResult().get(position).getCompOwCity().toString());
                }

                if (myAlumniClubsPojo.getResult().get(position).getCompOwState() != null) {
                    owStateTv.setText(myAlumniClubsPojo.getResult().get(position).getCompOwState().toString());
                }

                if (myAlumniClubsPojo.getResult().get(position).getCompOwAddress() != null) {
                    owBusinessAddressTv.setText(myAlumniClubsPojo.getResult().get(position).getCompOwAddress().toString());
                }

                // Bank section; the routing and account views read getRoutineNumer and
                // getAccountNumer as those getters are named.
                if (myAlumniClubsPojo.getResult().get(position).getBankName() != null) {
                    bankNameTv.setText(myAlumniClubsPojo.getResult().get(position).getBankName().toString());
                }
                if (myAlumniClubsPojo.getResult().get(position).getRoutineNumer() != null) {
                    routingNumberTv.setText(myAlumniClubsPojo.getResult().get(position).getRoutineNumer().toString());
                }
                if (myAlumniClubsPojo.getResult().get(position).getAccountNumer() != null) {
                    accountNumberTv.setText(myAlumniClubsPojo.getResult().get(position).getAccountNumer().toString());
                }


            }
        }

    }

    /**
     * Handles action bar items; only the home item is handled here, and every other item falls
     * through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // android.R.id.home is the up button shown in the action bar. Returning true marks the
            // item as consumed, so the superclass does not also act on it.
            case android.R.id.home:
                onBackPressed();
                return (true);
        }
        // Items other than home keep whatever handling BaseActivity or Activity gives them.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The body is empty, so any click delivered to this listener does nothing.
     */
    @Override
    public void onClick(View v) {

    }
}
