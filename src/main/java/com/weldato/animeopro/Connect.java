package com.weldato.animeopro;

import android.content.Context;

import com.weldato.animeopro.api.ApiClient;
import com.weldato.animeopro.api.WSSEToken;
import com.weldato.animeopro.api.response.UserResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the server for the user's salt and stores the user name with the salted password hash. The
 * password itself is checked by the server on the first authenticated call (RequestRetry).
 */
public class Connect {

    public interface ConnectCallback {
        void error();
        void noConnection();
        void success();
    }

    public static void getUserSalt(Context context, String email, String password, ConnectCallback callback) {
        if (!Utils.isNetworkAvailable(context)) {
            callback.noConnection();
            return;
        }
        final Context appContext = context.getApplicationContext();
        ApiClient.getApiService().getUserSalt(email).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                UserResponse user = response.body();
                if (response.isSuccessful() && user != null && user.getSalt() != null) {
                    SharePreferencesManager.setUsername(appContext, user.getUserName());
                    SharePreferencesManager.setPassword(appContext, WSSEToken.hashPassword(user.getSalt(), password));
                    callback.success();
                } else {
                    callback.error();
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                callback.noConnection();
            }
        });
    }
}
