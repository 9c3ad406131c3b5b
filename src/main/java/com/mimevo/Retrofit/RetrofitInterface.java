/*
 * Declares the backend's endpoints for Retrofit. Each method returns a Call<ResponseBody> that the
 * caller runs with enqueue or execute. The caller then parses the raw body, for example with Gson
 * into the model classes such as PollsListResponse. Paths have no leading slash, so Retrofit
 * resolves them under the base URL's path. Form-encoded methods send plain String or int fields.
 * Multipart methods take each text value as a RequestBody, plus one file part that carries its own
 * form-data headers.
 */
package com.mimevo.Retrofit;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/** The backend's endpoints. Each answers {"error", "message", "result"} as raw JSON (no converter). */
public interface RetrofitInterface {

    // ---- auth & profile
    @FormUrlEncoded @POST("login")
    Call<ResponseBody> login(@Field("email") String email, @Field("password") String password, @Field("fb_id") String fb_id, @Field("login_type") String login_type, @Field("device_id") String device_id, @Field("device_token") String device_token, @Field("device_type") String device_type);

    /**
     * This is the first sign-up step. signup_step tells the server which stage is being sent, and
     * signUp2 then completes the profile for a user_id.
     */
    @FormUrlEncoded @POST("signUp1")
    Call<ResponseBody> signUp1(@Field("email") String email, @Field("password") String password, @Field("signup_step") String signup_step, @Field("social_type") String social_type, @Field("fb_id") String fb_id);

    @Multipart @POST("signUp2")
    Call<ResponseBody> signUp2(@Part("first_name") RequestBody first_name, @Part("last_name") RequestBody last_name, @Part("hbcu_ids") RequestBody hbcu_ids, @Part("greek_org") RequestBody greek_org, @Part("org_id") RequestBody org_id, @Part("anonymous") RequestBody anonymous, @Part("user_id") RequestBody user_id, @Part("referral_code") RequestBody referral_code, @Part("signup_step") RequestBody signup_step, @Part("profile_url") RequestBody profile_url, @Part("percent") RequestBody percent, @Part MultipartBody.Part profile);

    @FormUrlEncoded @POST("verification")
    Call<ResponseBody> verification(@Field("email") String email);

    @FormUrlEncoded @POST("forgotPassword")
    Call<ResponseBody> forgotPassword(@Field("email") String email);

    @FormUrlEncoded @POST("logout")
    Call<ResponseBody> logout(@Field("user_id") String user_id, @Field("device_id") String device_id);

    /**
     * The current and new password both travel as form fields in the same request.
     */
    @FormUrlEncoded @POST("changePassword")
    Call<ResponseBody> changePassword(@Field("user_id") String user_id, @Field("current_password") String current_password, @Field("new_password") String new_password);

    @FormUrlEncoded @POST("getUserDetail")
    Call<ResponseBody> getUserDetail(@Field("user_id") String user_id);

    /**
     * This has the same multipart shape as signUp2 but without anonymous, referral_code,
     * signup_step and profile_url, so the two calls don't share a parameter list.
     */
    @Multipart @POST("updateProfile")
    Call<ResponseBody> updateProfile(@Part("first_name") RequestBody first_name, @Part("last_name") RequestBody last_name, @Part("hbcu_ids") RequestBody hbcu_ids, @Part("greek_org") RequestBody greek_org, @Part("org_id") RequestBody org_id, @Part("user_id") RequestBody user_id, @Part("percent") RequestBody percent, @Part MultipartBody.Part profile);

    @FormUrlEncoded @POST("getOrg")
    Call<ResponseBody> getOrg(@Field("user_id") String user_id);

    @FormUrlEncoded @POST("otherUserProfile")
    Call<ResponseBody> otherUserProfile(@Field("my_user_id") String my_user_id, @Field("user_id") String user_id);

    /**
     * page is an int, and Retrofit writes it into the form with its string value.
     */
    @FormUrlEncoded @POST("awardedhbcu")
    Call<ResponseBody> awardedhbcu(@Field("user_id") String user_id, @Field("page") int page);

    @FormUrlEncoded @POST("getDonorCard")
    Call<ResponseBody> getDonorCard(@Field("user_id") String user_id);

    /**
     * The three alma mater and graduation year pairs are separate numbered fields, each sent as
     * its own form value.
     */
    @FormUrlEncoded @POST("donorCardUpdate")
    Call<ResponseBody> donorCardUpdate(@Field("user_id") String user_id, @Field("first_name") String first_name, @Field("last_name") String last_name, @Field("email") String email, @Field("alma_master1") String alma_master1, @Field("year_graduated1") String year_graduated1, @Field("alma_master2") String alma_master2, @Field("year_graduated2") String year_graduated2, @Field("alma_master3") String alma_master3, @Field("year_graduated3") String year_graduated3, @Field("mailing_address") String mailing_address, @Field("city_state_zip") String city_state_zip, @Field("phone_number") String phone_number);

    @FormUrlEncoded @POST("pushNotifications")
    Call<ResponseBody> pushNotifications(@Field("user_id") String user_id, @Field("push") String push);

    /**
     * spare and reoccur are sent together in one request as two string flags.
     */
    @FormUrlEncoded @POST("pauseDonations")
    Call<ResponseBody> pauseDonations(@Field("user_id") String user_id, @Field("spare") String spare, @Field("reoccur") String reoccur);

    @FormUrlEncoded @POST("feedback")
    Call<ResponseBody> feedback(@Field("user_id") String user_id, @Field("message") String message);

    // ---- HBCUs, favourites, rankings
    @FormUrlEncoded @POST("getHbcu")
    Call<ResponseBody> getHbcu(@Field("user_id") String user_id);

    @FormUrlEncoded @POST("getFavHBCU")
    Call<ResponseBody> getFavHBCU(@Field("user_id") String user_id);

    @FormUrlEncoded @POST("adduserhbcu")
    Call<ResponseBody> adduserhbcu(@Field("user_id") String user_id, @Field("id") String id, @Field("hbcu_type") String hbcu_type, @Field("hbcu_id") String hbcu_id);

    @FormUrlEncoded @POST("editHbcu")
    Call<ResponseBody> editHbcu(@Field("user_id") String user_id, @Field("id") String id, @Field("hbcu_id") String hbcu_id);

    /**
     * ids, percents and types are each one string even though the names are plural. How several
     * values are joined into each string is up to the caller and the server.
     */
    @FormUrlEncoded @POST("updatePercent")
    Call<ResponseBody> updatePercent(@Field("ids") String ids, @Field("percents") String percents, @Field("user_id") String user_id, @Field("types") String types);

    @FormUrlEncoded @POST("getHBCUDetail")
    Call<ResponseBody> getHBCUDetail(@Field("hbcu_id") String hbcu_id);

    @FormUrlEncoded @POST("addHBCUComment")
    Call<ResponseBody> addHBCUComment(@Field("user_id") String user_id, @Field("hbcu_id") String hbcu_id, @Field("comment") String comment);

    @FormUrlEncoded @POST("getHbcuDonatedBy")
    Call<ResponseBody> getHbcuDonatedBy(@Field("hbcu_id") String hbcu_id);

    @FormUrlEncoded @POST("getHbcuFavouriteBy")
    Call<ResponseBody> getHbcuFavouriteBy(@Field("hbcu_id") String hbcu_id);

    /**
     * sort is passed through as an opaque string, and getTopDonors takes the same parameter.
     */
    @FormUrlEncoded @POST("getMostLovedHBCU")
    Call<ResponseBody> getMostLovedHBCU(@Field("user_id") String user_id, @Field("sort") String sort);

    @FormUrlEncoded @POST("getTopDonors")
    Call<ResponseBody> getTopDonors(@Field("user_id") String user_id, @Field("sort") String sort);

    // ---- communities & alumni clubs
    @FormUrlEncoded @POST("getPostHbcuDetails")
    Call<ResponseBody> getPostHbcuDetails(@Field("hbcu_id") String hbcu_id, @Field("user_id") String user_id, @Field("type") String type);

    /**
     * type is sent alongside hbcu_id, and getPostHbcuDetails and allMembers also take a type.
     */
    @FormUrlEncoded @POST("mutenotification")
    Call<ResponseBody> mutenotification(@Field("user_id") String user_id, @Field("hbcu_id") String hbcu_id, @Field("type") String type);

    /**
     * This pages by an int page number. users_inbox_list instead uses an offset.
     */
    @FormUrlEncoded @POST("allMembers")
    Call<ResponseBody> allMembers(@Field("hbcu_id") String hbcu_id, @Field("page") int page, @Field("type") String type);

    @FormUrlEncoded @POST("getMyAlumniClubs")
    Call<ResponseBody> getMyAlumniClubs(@Field("user_id") String user_id);

    @GET("getAprovedAlumniList")
    Call<ResponseBody> getAprovedAlumniList();

    // ---- donations, cards, bank
    @FormUrlEncoded @POST("oneTimeDonation")
    Call<ResponseBody> oneTimeDonation(@Field("user_id") String user_id, @Field("card_id") String card_id, @Field("hbcu_id") String hbcu_id, @Field("amount") String amount);

    /**
     * This takes the same fields as oneTimeDonation plus extra and challenge_id, which link the
     * payment to a challenge.
     */
    @FormUrlEncoded @POST("challengeDonation")
    Call<ResponseBody> challengeDonation(@Field("user_id") String user_id, @Field("card_id") String card_id, @Field("hbcu_id") String hbcu_id, @Field("amount") String amount, @Field("extra") String extra, @Field("challenge_id") String challenge_id);

    @FormUrlEncoded @POST("getReoccurringDonation")
    Call<ResponseBody> getReoccurringDonation(@Field("user_id") String user_id);

    /**
     * reoccur_id and cycle go with the amount, the HBCU and the card.
     */
    @FormUrlEncoded @POST("addReoccurringDonation")
    Call<ResponseBody> addReoccurringDonation(@Field("user_id") String user_id, @Field("amount") String amount, @Field("reoccur_id") String reoccur_id, @Field("hbcu_id") String hbcu_id, @Field("cycle") String cycle, @Field("card_id") String card_id);

    @FormUrlEncoded @POST("getLinkedCard")
    Call<ResponseBody> getLinkedCard(@Field("user_id") String user_id);

    /**
     * The card number, expiry and cvc are sent as plain form fields in one request.
     */
    @FormUrlEncoded @POST("addCard")
    Call<ResponseBody> addCard(@Field("user_id") String user_id, @Field("card_num") String card_num, @Field("exp_month") String exp_month, @Field("exp_year") String exp_year, @Field("cvc") String cvc, @Field("name_on_card") String name_on_card);

    /**
     * One endpoint handles both removing a card and making it the default. The remove and
     * make_default strings choose the action for the given card_id and card_token.
     */
    @FormUrlEncoded @POST("removeOrDefault")
    Call<ResponseBody> removeOrDefault(@Field("user_id") String user_id, @Field("remove") String remove, @Field("card_id") String card_id, @Field("card_token") String card_token, @Field("make_default") String make_default);

    @FormUrlEncoded @POST("getDonationDetails")
    Call<ResponseBody> getDonationDetails(@Field("user_id") String user_id);

    @FormUrlEncoded @POST("getcheckEmailBank")
    Call<ResponseBody> getcheckEmailBank(@Field("user_id") String user_id);

    @FormUrlEncoded @POST("getcheckPlaidBankUpdated")
    Call<ResponseBody> getcheckPlaidBankUpdated(@Field("user_id") String user_id);

    @FormUrlEncoded @POST("getDonationstatusDetail")
    Call<ResponseBody> getDonationstatusDetail(@Field("user_id") String user_id);

    @FormUrlEncoded @POST("getBankAccounts")
    Call<ResponseBody> getBankAccounts(@Field("user_id") String user_id);

    @FormUrlEncoded @POST("linkBank")
    Call<ResponseBody> linkBank(@Field("user_id") String user_id, @Field("account_id") String account_id);

    // ---- spare change & statements
    @FormUrlEncoded @POST("getTransactions")
    Call<ResponseBody> getTransactions(@Field("user_id") String user_id, @Field("page") String page, @Field("type") String type);

    /**
     * All eight values describe one transaction's spare amount and are sent as strings.
     */
    @FormUrlEncoded @POST("approveSpare")
    Call<ResponseBody> approveSpare(@Field("user_id") String user_id, @Field("spare_amount") String spare_amount, @Field("transaction_id") String transaction_id, @Field("place_name") String place_name, @Field("account_id") String account_id, @Field("spare_id") String spare_id, @Field("total_amount") String total_amount, @Field("type") String type);

    /**
     * ids is one string that names the items this amount covers.
     */
    @FormUrlEncoded @POST("spareChangeDonation")
    Call<ResponseBody> spareChangeDonation(@Field("user_id") String user_id, @Field("amount") String amount, @Field("card_id") String card_id, @Field("ids") String ids);

    /**
     * from_date and to_date bound the statement. Their format is whatever the caller sends.
     */
    @FormUrlEncoded @POST("getDonationStatement")
    Call<ResponseBody> getDonationStatement(@Field("user_id") String user_id, @Field("from_date") String from_date, @Field("to_date") String to_date);

    // ---- challenges
    @GET("getChallenges")
    Call<ResponseBody> getChallenges();

    /**
     * This pages by an int page number, as getCollegeChallenges and allchallengeDetails also do.
     */
    @FormUrlEncoded @POST("getBonusChallenges")
    Call<ResponseBody> getBonusChallenges(@Field("page") int page);

    @FormUrlEncoded @POST("getCollegeChallenges")
    Call<ResponseBody> getCollegeChallenges(@Field("page") int page);

    @FormUrlEncoded @POST("challengeDetails")
    Call<ResponseBody> challengeDetails(@Field("challenge_id") String challenge_id, @Field("user_id") String user_id);

    @FormUrlEncoded @POST("allchallengeDetails")
    Call<ResponseBody> allchallengeDetails(@Field("challenge_id") String challenge_id, @Field("page") int page);

    /**
     * This is multipart like signUp2. Each text value is a RequestBody and the photo is an unnamed
     * Part that carries its own form-data headers.
     */
    @Multipart @POST("challengesProof")
    Call<ResponseBody> challengesProof(@Part("challenge_id") RequestBody challenge_id, @Part("user_id") RequestBody user_id, @Part("phone") RequestBody phone, @Part("caption") RequestBody caption, @Part("description") RequestBody description, @Part MultipartBody.Part photo);

    /**
     * This identifies the proof by proof_id only, with no challenge_id or user_id.
     */
    @Multipart @POST("updateChallengesProof")
    Call<ResponseBody> updateChallengesProof(@Part("proof_id") RequestBody proof_id, @Part("phone") RequestBody phone, @Part("caption") RequestBody caption, @Part("description") RequestBody description, @Part MultipartBody.Part photo);

    // ---- polls & events
    @GET("getPolls")
    Call<ResponseBody> getPolls();

    /**
     * The body parses into PollsDetailResponse, and poll_id comes from a PollsListResponse item.
     */
    @FormUrlEncoded @POST("getPollDetail")
    Call<ResponseBody> getPollDetail(@Field("user_id") String user_id, @Field("poll_id") String poll_id);

    /**
     * The four counts are sent in option order to match count1 to count4 in PollsDetailResponse.
     */
    @FormUrlEncoded @POST("vote")
    Call<ResponseBody> vote(@Field("user_id") String user_id, @Field("poll_id") String poll_id, @Field("count1") String count1, @Field("count2") String count2, @Field("count3") String count3, @Field("count4") String count4);

    /**
     * The body parses into CreatepollResponse, where the first result holds the new poll's id.
     * expiration_date and expiration_date2 are two separate fields.
     */
    @FormUrlEncoded @POST("create_poll")
    Call<ResponseBody> create_poll(@Field("user_id") String user_id, @Field("question") String question, @Field("expiration_date") String expiration_date, @Field("option1") String option1, @Field("option2") String option2, @Field("option3") String option3, @Field("option4") String option4, @Field("expiration_date2") String expiration_date2);

    @FormUrlEncoded @POST("getEvents")
    Call<ResponseBody> getEvents(@Field("user_id") String user_id);

    @FormUrlEncoded @POST("getEventDetail")
    Call<ResponseBody> getEventDetail(@Field("user_id") String user_id, @Field("event_id") String event_id);

    /**
     * status is a string that tells the server which choice was made for this event.
     */
    @FormUrlEncoded @POST("going_notgoing")
    Call<ResponseBody> going_notgoing(@Field("user_id") String user_id, @Field("event_id") String event_id, @Field("status") String status);

    /**
     * Dates and times are sent as four separate strings rather than as combined date-time values.
     */
    @FormUrlEncoded @POST("create_event")
    Call<ResponseBody> create_event(@Field("user_id") String user_id, @Field("from_date") String from_date, @Field("from_time") String from_time, @Field("to_date") String to_date, @Field("to_time") String to_time, @Field("location") String location, @Field("description") String description, @Field("title") String title);

    // ---- inbox, likes, blocking
    @FormUrlEncoded @POST("org_inbox_list")
    Call<ResponseBody> org_inbox_list(@Field("user_id") String user_id);

    /**
     * This uses an int offset instead of the page number that the other list calls take.
     */
    @FormUrlEncoded @POST("users_inbox_list")
    Call<ResponseBody> users_inbox_list(@Field("user_id") String user_id, @Field("offset") int offset);

    @FormUrlEncoded @POST("all_liked_persons")
    Call<ResponseBody> all_liked_persons(@Field("post_id") String post_id, @Field("page") int page);

    /**
     * from_id is the user doing the blocking and to_id is the user being blocked.
     */
    @FormUrlEncoded @POST("blockUser")
    Call<ResponseBody> blockUser(@Field("from_id") String from_id, @Field("to_id") String to_id);

    @FormUrlEncoded @POST("blocked_users")
    Call<ResponseBody> blocked_users(@Field("user_id") String user_id, @Field("page") int page);
}
