package com.selrifen.v5.commons;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class JsonUtil {

    /**
     * The reply body as JSON, the error body for a non-2xx status, or null when there is no body or
     * it is not a JSON object.
     */
    public static JSONObject getResponseData(Response<ResponseBody> response) {
        ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
        if (body == null) {
            return null;
        }
        try {
            return new JSONObject(body.string());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
