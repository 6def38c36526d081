/*
 * Builds one Retrofit-backed ApiService for the app, creating it on first use and reusing it
 * afterwards. Requests go through an OkHttp client with long timeouts and the RequestRetry
 * interceptor. Its cookie jar keeps cookies in shared preferences as strings, reads them back for
 * every request and merges new ones by name after every response.
 */
package com.weldato.animeopro.api;

import android.content.Context;

import com.weldato.animeopro.FamileoProApplication;
import com.weldato.animeopro.R;
import com.weldato.animeopro.SharePreferencesManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class ApiClient {

    /**
     * Counted in seconds for connect, read and write, so each phase may wait up to 700 seconds.
     */
    private static final long TIMEOUT = 700;
    private static Retrofit apiClient = null;
    private static ApiService apiService = null;

    private static Retrofit getApiClient() {

        // Built once, so the base URL and client stay fixed for the life of the process.
        if (apiClient == null) {
            // Relative paths in ApiService resolve under the base URL plus "api/", so
            // "structure/pads" becomes the base URL followed by "api/structure/pads".
            apiClient = new Retrofit
                    .Builder()
                    .baseUrl(getBaseUrl() + "api/")
                    .client(getOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return apiClient;
    }

    public static ApiService getApiService() {

        if (apiService == null) {
            apiService = getApiClient().create(ApiService.class);
        }
        return apiService;
    }

    private static String getBaseUrl() {

        Context context = FamileoProApplication.getContext();

        return context.getString(R.string.base_url_release);
    }

    /**
     * Parses each stored cookie string against the request URL and skips any string for which
     * Cookie.parse returns null. It returns a fresh list on each call, so callers may change it.
     */
    private static List<Cookie> getCookiesCurrent(HttpUrl url) {

        final List<Cookie> cookiesFinal = new ArrayList<>();
        Set<String> cookiesSet = SharePreferencesManager.getHttpCookies(FamileoProApplication.getContext());
        for (String cookieStr : cookiesSet) {
            Cookie c = Cookie.parse(url, cookieStr);
            if (c != null) {
                cookiesFinal.add(c);
            }
        }
        return cookiesFinal;
    }

    private static OkHttpClient getOkHttpClient() {

        CookieJar cookieJar = new CookieJar() {
            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return getCookiesCurrent(url);
            }

            // Synchronized so that two responses saving at the same time do not both read the old
            // set and overwrite each other's merge.
            @Override
            public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                List<Cookie> current = getCookiesCurrent(url);
                // Merges by name. With a=1 stored and a response that sets a=2 and b=3, a is
                // replaced in place and b is appended, giving a=2 and b=3.
                for (Cookie cook : cookies) {
                    boolean isDup = false;
                    for (int i = 0 ; i < current.size() ; i ++) {
                        Cookie cook2 = current.get(i);
                        if (cook.name().equals(cook2.name())) {
                            isDup = true;
                            current.set(i, cook);
                            break;
                        }
                    }

                    if (isDup) {
                        continue;
                    }

                    current.add(cook);
                }

                // The merged set replaces everything stored, in the string form that
                // getCookiesCurrent parses back.
                Set<String> set = new HashSet<>();
                for (Cookie cook : current) {
                    set.add(cook.toString());
                }
                SharePreferencesManager.setHttpCookies(FamileoProApplication.getContext(), set);
            }
        };

        return new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
                .cookieJar(cookieJar)
                .addInterceptor(new RequestRetry())
                .build();
    }
}
