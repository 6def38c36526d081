package com.weldato.animeopro;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.weldato.animeopro.api.ApiClient;
import com.weldato.animeopro.api.response.PadsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the establishment's pads and keeps the last answer, as JSON, in preferences of its own.
 */
public class PadManager {

    private static final String PREFS_NAME = "pads";
    private static final String KEY_PADS = "pads";

    public interface PadListCallback {
        void onPadList(PadsResponse padsResponse);
    }

    public static SharedPreferences getPadPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void updatePadList(Context context) {
        final Context appContext = context.getApplicationContext();
        ApiClient.getApiService().getPads().enqueue(new Callback<PadsResponse>() {
            @Override
            public void onResponse(Call<PadsResponse> call, Response<PadsResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    getPadPreferences(appContext).edit()
                            .putString(KEY_PADS, new Gson().toJson(response.body())).apply();
                }
            }

            @Override
            public void onFailure(Call<PadsResponse> call, Throwable t) {
                // The list stored before stays until a later fetch succeeds.
            }
        });
    }

    public static void getPadList(Context context, PadListCallback callback) {
        String json = getPadPreferences(context).getString(KEY_PADS, null);
        callback.onPadList(json == null ? null : new Gson().fromJson(json, PadsResponse.class));
    }
}
