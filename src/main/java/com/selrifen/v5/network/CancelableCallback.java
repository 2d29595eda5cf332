/*
 * Splits Retrofit's Callback into two hooks, onSuccess with the call and response and onFailure
 * with the error alone, and drops both when the call was cancelled. Every HTTP status, error codes
 * included, reaches onSuccess, since Retrofit reports those as responses.
 */
package com.selrifen.v5.network;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback that stays silent for a cancelled call and hands every other answer on.
 */
public abstract class CancelableCallback<T> implements Callback<T> {

    /**
     * Log tag for failures; "CancelableCallback" unless the subclass passes its own.
     */
    private String tag;

    public CancelableCallback() {
        this("CancelableCallback");
    }

    public CancelableCallback(String tag) {
        this.tag = tag;
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);

    public abstract void onFailure(Throwable t);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!call.isCanceled()) {
            onSuccess(call, response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (!call.isCanceled()) {
            // Logs the request URL and error before the subclass's onFailure runs.
            Log.e(tag, "request failed: " + call.request().url(), t);
            onFailure(t);
        }
    }
}
