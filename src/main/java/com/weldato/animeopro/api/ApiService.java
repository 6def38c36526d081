/*
 * Declares the backend calls that Retrofit turns into HTTP requests: fetching pads, posting a
 * structure news item or a message to one pad as multipart forms, asking for a password reset, and
 * fetching a user's info by username.
 */
package com.weldato.animeopro.api;

import com.weldato.animeopro.api.response.CommonResponse;
import com.weldato.animeopro.api.response.PadsResponse;
import com.weldato.animeopro.api.response.UserResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    @GET("structure/pads")
    Call<PadsResponse> getPads();

    @Multipart
    @POST("structures/news")
    Call<Void> sendPostEtab(@Part("text") RequestBody text, @Part("created_at") RequestBody createdAt, @Part("file_image\"; filename=\"image.jpg\"") RequestBody image);

    @Multipart
    @POST("structures/{idPad}/messages")
    Call<Void> sendPostFamille(@Path("idPad") Integer idPad, @Part("text") RequestBody text, @Part("created_at") RequestBody createdAt, @Part("file_image\"; filename=\"image.jpg\"") RequestBody image);

    @GET("reset/password")
    Call<CommonResponse> resetPassword(@Query("username") String username);

    @GET("user/info")
    Call<UserResponse> getUserSalt(@Query("username") String username);
}
