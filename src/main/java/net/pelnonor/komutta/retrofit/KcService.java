package net.pelnonor.komutta.retrofit;

import net.pelnonor.komutta.auth.model.SignInReq;
import net.pelnonor.komutta.dupo.model.DupoReq;
import net.pelnonor.komutta.fcm.model.TokenReq;
import net.pelnonor.komutta.model.network.ServerResponse;
import net.pelnonor.komutta.news.model.NewsReq;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The central server's calls. Bodies are JSON with lower_case_underscore keys; every answer is a
 * ServerResponse whose payload is described here. Calls that act for a user carry the user's
 * Firebase ID token, and the server knows only users who have signed in.
 */
public interface KcService {

    /** Payload: {"news": [{content, date, category, source_type}], "since_date"}. */
    @POST("news")
    Call<ServerResponse> getNews(@Body NewsReq req);

    /** Registers the user; payload: {"uid", "email"}. */
    @POST("signin")
    Call<ServerResponse> signIn(@Body SignInReq req);

    /** Stores the device's messaging token for the user; payload: {"token"}. */
    @POST("token")
    Call<ServerResponse> uploadToken(@Body TokenReq req);

    /** The user's DuPO points; payload: {total, consumed, remains}. */
    @POST("dupo/get")
    Call<ServerResponse> getDupo(@Body DupoReq req);

    /** Credits a purchase once per idempotent_key; payload adds {idempotent_key}. */
    @POST("dupo/add")
    Call<ServerResponse> addDupo(@Body DupoReq req);

    /** Spends a point on feature_code; payload adds {consume_code}. No points left: message END_OF_DATA. */
    @POST("dupo/consume")
    Call<ServerResponse> consumeDupo(@Body DupoReq req);

    /** Payload: {node_name, checkin_count, density, checkin_status (the user's UciStatus; 0 without a
     *  user), picture_link, date, more_pic_flag}. */
    @FormUrlEncoded
    @POST("checkin/node")
    Call<ServerResponse> getNodeInfo(@Field("firebase_id_token") String idToken, @Field("node_name") String nodeName);

    /** Payload: {node_name, checkin_count}. */
    @FormUrlEncoded
    @POST("checkin/in")
    Call<ServerResponse> checkIn(@Field("firebase_id_token") String idToken, @Field("node_name") String nodeName);

    /** Payload: {node_name, checkin_count}. */
    @FormUrlEncoded
    @POST("checkin/out")
    Call<ServerResponse> checkOut(@Field("firebase_id_token") String idToken, @Field("node_name") String nodeName);

    /** A density vote (Density value); payload: {node_name, density}. */
    @FormUrlEncoded
    @POST("checkin/vote")
    Call<ServerResponse> vote(@Field("firebase_id_token") String idToken, @Field("node_name") String nodeName,
                              @Field("density") int density);

    /** Payload: {node_name, picture_links: [{date, picture_link}]}, newest first. */
    @FormUrlEncoded
    @POST("checkin/pictures")
    Call<ServerResponse> getPictures(@Field("node_name") String nodeName);

    /** The user's check-ins; payload: {checkins: [{date_label, node_name, date}]}, newest first. */
    @FormUrlEncoded
    @POST("checkin/history")
    Call<ServerResponse> getCheckIns(@Field("firebase_id_token") String idToken);

    /** A picture of a node (JPEG or PNG bytes); payload: {node_name, picture_link, date}. */
    @POST("checkin/upload")
    Call<ServerResponse> uploadPicture(@Query("firebase_id_token") String idToken, @Query("node_name") String nodeName,
                                       @Query("latitude") Double latitude, @Query("longitude") Double longitude,
                                       @Query("altitude") Double altitude, @Body RequestBody picture);
}
