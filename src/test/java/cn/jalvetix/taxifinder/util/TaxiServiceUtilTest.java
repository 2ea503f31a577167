/*
 * Tests the update check against a local UpdateServer, the request type TFHttpParams builds, and
 * the network check against Robolectric's shadow ConnectivityManager. Each update test starts its
 * own server, and stopServer shuts it down afterwards so the port behind Constants.URL is free for
 * the next test.
 */
package cn.jalvetix.taxifinder.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.jalvetix.taxifinder.model.TFHttpParams;
import cn.jalvetix.taxifinder.parser.TaxiVersionParser;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class TaxiServiceUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private UpdateServer server;

    private void startServer(String latest, String minimum) throws Exception {
        server = new UpdateServer(latest, minimum);
        server.start();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void updateCheckIsTrueOnlyForAVersionTheServerForces() throws Exception {
        // Latest is 2.0 and minimum is 1.5. Client 1.0 is below the minimum, so the check is true.
        // Client 1.5 equals the minimum, so the check is false even though 2.0 is newer.
        startServer("2.0", "1.5");
        assertTrue(TaxiServiceUtil.getUpdateVersion(context, "1.0", new TaxiVersionParser()));
        assertFalse(TaxiServiceUtil.getUpdateVersion(context, "1.5", new TaxiVersionParser()));
    }

    @Test
    public void updateCheckIsFalseWhenTheServerRefusesOrIsDown() throws Exception {
        startServer("2.0", "1.5");
        // A version the server can't parse gets an error status, and that must come back as false
        // rather than an exception.
        assertFalse(TaxiServiceUtil.getUpdateVersion(context, "not-a-version", new TaxiVersionParser()));
        server.stop();
        // Nulled so stopServer does not stop it a second time. The next call finds nothing
        // listening and must also give false.
        server = null;
        assertFalse(TaxiServiceUtil.getUpdateVersion(context, "1.0", new TaxiVersionParser()));
    }

    @Test
    public void requestIsAPostOnlyWhenItCarriesParameters() {
        // With no arguments the request is a POST to Constants.URL. Both values of the constructor
        // flag give a GET.
        HttpUriRequest request = new TFHttpParams().getHttpUriRequest();
        assertTrue(request instanceof HttpPost);
        assertEquals(Constants.URL, request.getURI().toString());
        assertTrue(new TFHttpParams(Constants.URL, true).getHttpUriRequest() instanceof HttpGet);
        assertTrue(new TFHttpParams(Constants.URL, false).getHttpUriRequest() instanceof HttpGet);
    }

    @Test
    public void networkCheckFollowsTheActiveNetwork() {
        // Robolectric starts with an active network, so the check is true. Clearing the active
        // network info must turn it false.
        assertTrue(TaxiServiceUtil.isConnectInternet(context));
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(TaxiServiceUtil.isConnectInternet(context));
    }
}
