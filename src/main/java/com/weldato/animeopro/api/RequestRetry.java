/*
 * Checks every response for 401 or 403. When a refused request had no X-WSSE header, it is sent
 * once more with a fresh WSSE header built from the stored credentials. If the answer is still 401
 * or 403, or the refused request already carried the header, the user is logged out and sent to
 * the connect screen. Either way the last response is returned.
 */
package com.weldato.animeopro.api;

import android.content.Context;

import com.weldato.animeopro.FamileoProApplication;
import com.weldato.animeopro.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class RequestRetry implements Interceptor {

    private final static String HEADER_NAME_X_WSSE = "X-WSSE";

    @Override
    public Response intercept(Chain chain) throws IOException {

        Integer[] httpErrorCodesWhiteList = new Integer[] {HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_FORBIDDEN};
        Context context = FamileoProApplication.getContext();

        Request request = chain.request();

        Response response = chain.proceed(request);

        boolean needRetry = Arrays.asList(httpErrorCodesWhiteList).contains(response.code());

        // Requiring the header to be absent limits this to a single retry, because the retried
        // request carries the header.
        if (request.headers().get(HEADER_NAME_X_WSSE) == null && needRetry) {

            // A new token is built for each retry, so each retry gets a fresh nonce and creation
            // time.
            WSSEToken token = new WSSEToken(context);
            String dataHeader = token.getWsseHeader();

            Request prepareRequest = request.newBuilder().addHeader(HEADER_NAME_X_WSSE, dataHeader).build();
            // The refused response must be closed before the chain can proceed again.
            response.close();
            response = chain.proceed(prepareRequest);

            needRetry = Arrays.asList(httpErrorCodesWhiteList).contains(response.code());
        }

        if (needRetry) {
            Utils.disconnectAndLaunchConnectActivity(context);
        }

        return response;
    }
}
