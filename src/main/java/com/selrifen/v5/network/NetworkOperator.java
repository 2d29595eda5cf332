/*
 * Turns the SDK's server calls into Retrofit requests through one ApiService, shared by a
 * singleton that init must prepare before any call. init picks the base URL and rebuilds the
 * service only when that URL changes. A custom executor posts every answer to the main looper.
 * Each public method enqueues one request and returns at once. Calls for the logged-in account
 * read the access token from the encrypted preferences at call time.
 */
package com.selrifen.v5.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.Util;

import java.util.concurrent.Executor;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The calls to the game's account server. Its address is the string com_gamota_server_url, or the
 * system property selrifen.server_url where that is set. Answers arrive on the main thread.
 */
public class NetworkOperator {

    interface ApiService {
        @GET("sdk/config")
        Call<ResponseBody> getConfig();

        @FormUrlEncoded
        @POST("user/exist")
        Call<ResponseBody> checkUserExist(@Field("email") String email, @Field("username") String username);

        @FormUrlEncoded
        @POST("user/register")
        Call<ResponseBody> register(@Field("username") String username, @Field("password") String password,
                                    @Field("email") String email, @Field("fullname") String fullname,
                                    @Field("birthday") String birthday, @Field("gender") String gender,
                                    @Field("address") String address, @Field("phone") String phone);

        @FormUrlEncoded
        @POST("user/login")
        Call<ResponseBody> login(@Field("username") String username, @Field("password") String password);

        @FormUrlEncoded
        @POST("user/quick_login")
        Call<ResponseBody> quickLogin(@Field("device_id") String deviceId);

        @FormUrlEncoded
        @POST("user/link")
        Call<ResponseBody> linkAccount(@Field("access_token") String accessToken, @Field("username") String username,
                                       @Field("password") String password);

        /**
         * Token and page travel in the query string of a GET rather than in a form body.
         */
        @GET("user/inbox")
        Call<ResponseBody> getInboxList(@Query("access_token") String accessToken, @Query("page") int page);
    }

    private static NetworkOperator defaultInstance;
    /**
     * Kept from the last init and used to read the session token.
     */
    private Context context;
    /**
     * The URL the current apiService was built for; null before the first init.
     */
    private String baseUrl;
    private ApiService apiService;

    public static synchronized NetworkOperator getInstance() {
        if (defaultInstance == null) {
            defaultInstance = new NetworkOperator();
        }
        return defaultInstance;
    }

    public NetworkOperator init(Context context) {
        this.context = context;
        // When the system property is set, it wins over the resource string.
        String url = System.getProperty("selrifen.server_url", context.getString(R.string.com_gamota_server_url));
        // Repeated init calls with the same URL keep the existing client; a changed property, for
        // example, takes effect at the next init.
        if (!url.equals(baseUrl)) {
            baseUrl = url;
            // Retrofit's baseUrl rejects a URL whose path does not end in "/". No converter
            // factory is added, so every method must return Call<ResponseBody>, which Retrofit's
            // built-in converters handle.
            apiService = new Retrofit.Builder()
                    .baseUrl(url)
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Each answer is posted to the main thread through a new Handler, so
                            // onSuccess and onFailure can touch views.
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build()
                    .create(ApiService.class);
        }
        return this;
    }

    private String getAccessToken() {
        // Read fresh for every request without checking isLogin: the token from the last stored
        // login is used, or an empty string if none was ever stored.
        return Util.createLoginResult(context, Util.getEncryptedPreferences(context)).getAccessToken();
    }

    public void getConfig(CancelableCallback<ResponseBody> callback) {
        apiService.getConfig().enqueue(callback);
    }

    /**
     * Only the email is sent; the null username is dropped from the form.
     */
    public void checkUserExistByEmail(String email, CancelableCallback<ResponseBody> callback) {
        apiService.checkUserExist(email, null).enqueue(callback);
    }

    public void checkUserExistByUsername(String username, CancelableCallback<ResponseBody> callback) {
        // Only the username is sent; the null email is dropped from the form.
        apiService.checkUserExist(null, username).enqueue(callback);
    }

    public void register(String username, String password, String email, String fullname, String birthday, String gender,
                         String address, String phone, CancelableCallback<ResponseBody> callback) {
        apiService.register(username, password, email, fullname, birthday, gender, address, phone).enqueue(callback);
    }

    public void login(String username, String password, CancelableCallback<ResponseBody> callback) {
        apiService.login(username, password).enqueue(callback);
    }

    public void quickLogin(String deviceId, CancelableCallback<ResponseBody> callback) {
        apiService.quickLogin(deviceId).enqueue(callback);
    }

    /**
     * Gives the logged-in account a username and password.
     */
    public void linkAccount(String username, String password, CancelableCallback<ResponseBody> callback) {
        // The access token identifies which account receives the username and password, so a login
        // must have stored one first.
        apiService.linkAccount(getAccessToken(), username, password).enqueue(callback);
    }

    public void getInboxList(int page, CancelableCallback<ResponseBody> callback) {
        apiService.getInboxList(getAccessToken(), page).enqueue(callback);
    }
}
