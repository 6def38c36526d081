/*
 * Robolectric tests of ApiClient's authentication against the test server. A refused call is
 * retried with a WSSE header built from the stored credentials, the server's SESSION cookie is
 * kept through SharePreferencesManager, and later calls pass with that cookie alone. Further tests
 * cover a device locale whose calendar is not Gregorian, replacing a stored cookie by name, and
 * logging out to LoginActivity when the retry is refused too.
 */
package com.weldato.animeopro.api;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.weldato.animeopro.AppHarness;
import com.weldato.animeopro.SharePreferencesManager;
import com.weldato.animeopro.activity.LoginActivity;
import com.weldato.animeopro.api.response.PadsResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Rule
    public final AppHarness.ServerRule server = new AppHarness.ServerRule();
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Returns the one stored cookie starting with SESSION=, or null; fails if two are stored,
     * since a replaced cookie must not stay beside the new one.
     */
    private String sessionCookie() {
        String found = null;
        for (String cookie : SharePreferencesManager.getHttpCookies(context)) {
            if (cookie.startsWith("SESSION=")) {
                assertEquals("one cookie per name", null, found);
                found = cookie;
            }
        }
        return found;
    }

    @Test
    public void refusedCallIsRetriedWithWsseThenTheCookieAloneIsEnough() throws Exception {
        AppHarness.storeCredentials(AppHarness.PASSWORD);
        Response<PadsResponse> first = ApiClient.getApiService().getPads().execute();
        assertEquals(200, first.code());
        assertEquals(3, first.body().getPadResponseList().size());
        String cookie = sessionCookie();
        assertTrue(cookie != null);

        // A wrong hash would fail the WSSE check: only the kept cookie can let this call through.
        AppHarness.storeCredentials("wrong password");
        assertEquals(200, ApiClient.getApiService().getPads().execute().code());
        assertEquals(cookie, sessionCookie());
    }

    @Test
    public void wsseTimestampIsUtcWhateverTheDeviceCalendar() throws Exception {
        // The Thai locale defaults to the Buddhist calendar, whose year runs 543 ahead of the
        // Gregorian one; a timestamp formatted with the default calendar would fail the server's
        // check.
        Locale.setDefault(new Locale("th", "TH"));
        AppHarness.storeCredentials(AppHarness.PASSWORD);
        assertEquals(200, ApiClient.getApiService().getPads().execute().code());
    }

    @Test
    public void staleCookieIsReplacedByNameAndOthersAreKept() throws Exception {
        AppHarness.storeCredentials(AppHarness.PASSWORD);
        // A stale SESSION beside an unrelated lang cookie; after the call there must still be
        // exactly two cookies, the SESSION one renewed.
        SharePreferencesManager.setHttpCookies(context,
                new HashSet<>(Arrays.asList("SESSION=stale; path=/", "lang=fr; path=/")));

        assertEquals(200, ApiClient.getApiService().getPads().execute().code());
        Set<String> cookies = SharePreferencesManager.getHttpCookies(context);
        assertEquals(2, cookies.size());
        assertTrue(cookies.contains("lang=fr; path=/"));
        assertFalse(sessionCookie().startsWith("SESSION=stale;"));
    }

    @Test
    public void secondRefusalLogsOutToTheLoginScreen() throws Exception {
        AppHarness.storeCredentials("wrong password");
        // With a wrong password both the plain call and the WSSE retry are refused, so the 401
        // reaches the caller; idle then lets the main-thread work run before the checks.
        assertEquals(401, ApiClient.getApiService().getPads().execute().code());
        shadowOf(Looper.getMainLooper()).idle();

        // Logging out clears both credentials to empty strings and starts the login screen from
        // the application context.
        assertEquals("", SharePreferencesManager.getUsername(context));
        assertEquals("", SharePreferencesManager.getPassword(context));
        Intent next = shadowOf(context).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
