/*
 * Robolectric tests that drive TaxiListActivity through launch, locating, listing companies,
 * picking a city, calling and the about screen. Each test starts the activity with launch, which
 * keeps it in launched so that endLocating can end a locating run still going after the test.
 * Fixes go in through the shadow LocationManager, and ShadowGeocodingService answers them from
 * static fields that outlive each test: locate overwrites answer every time, and endLocating
 * clears failure. Geocoding runs off the main thread, so waitForLocatingEnd idles the main looper
 * until the refresh button shows again, which marks the end of a locating run.
 */
package cn.jalvetix.taxifinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvetix.taxifinder.model.TaxiCompany;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaxiListActivityTest.ShadowGeocodingService.class)
public class TaxiListActivityTest {
    private TaxiListActivity launched;

    /** The device's geocoding service: answers what the test sets, or fails as without a network. */
    @Implements(android.location.Geocoder.class)
    public static class ShadowGeocodingService {
        /**
         * Static, so it carries over between tests. Its starting empty list is the answer that
         * emptyGeocoderAnswerShowsTheFailure expects to show as a failure.
         */
        static List<Address> answer = new ArrayList<Address>();
        /**
         * Checked before answer, so a failure that is set wins over any answer.
         */
        static IOException failure = null;

        /**
         * Ignores the coordinates and the limit, so every fix gets the same answer.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
                throws IOException {
            if (failure != null) {
                throw failure;
            }
            return answer;
        }
    }

    /** Starts the launcher activity that the manifest names, as the device would. */
    private TaxiListActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no activity is marked as launcher, which
        // would end in a NullPointerException on the next line. The cast below fails if the
        // launcher is not a TaxiListActivity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        // setup runs the whole start-up sequence through resume and visible, so locating has
        // already begun when this returns. Storing the activity in launched lets endLocating find
        // it.
        launched = (TaxiListActivity) Robolectric.buildActivity(
                launcher.asSubclass(android.app.Activity.class), intent).setup().get();
        return launched;
    }

    /** Locating runs a background thread, so a test that leaves it running ends it here. */
    @After
    public void endLocating() {
        // Cleared first so that a failure set by one test can't reach the geocoder in the next
        // one.
        ShadowGeocodingService.failure = null;
        // A run is taken to be still going only while the address shows the locating text. Feeding
        // it a null location ends the run, as nullLocationShowsTheFailure shows.
        if (launched != null && text(launched, R.id.address_text).equals(launched.getString(R.string.locating))) {
            launched.onLocationChanged((Location) null);
        }
    }

    /**
     * Builds a Chinese-locale Address with only the four fields the tests check in the address
     * text. Any of them may be null or empty.
     */
    private static Address address(String admin, String locality, String sub, String feature) {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(admin);
        address.setLocality(locality);
        address.setSubLocality(sub);
        address.setFeatureName(feature);
        return address;
    }

    /** Hands a fix to the location manager with this geocoder answer, and waits for the end. */
    private static void locate(TaxiListActivity activity, Address... answer) throws InterruptedException {
        // Set before the fix is simulated, because the background thread may query the geocoder as
        // soon as the fix arrives.
        ShadowGeocodingService.answer = Arrays.asList(answer);
        // Any coordinates will do, since ShadowGeocodingService ignores them.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.4);
        // The shadow LocationManager hands the fix to the listeners the activity registered at
        // launch.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitForLocatingEnd(activity, 5000);
    }

    /**
     * Polls until refresh is visible again or millis have passed, and fails the test on timeout.
     * Idling the main looper on each turn runs whatever the background thread has posted to the
     * main thread.
     */
    private static void waitForLocatingEnd(TaxiListActivity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.findViewById(R.id.refresh).getVisibility() == View.VISIBLE) {
                return;
            }
            // Sleeping rather than spinning gives the background thread time to finish. With 5000
            // ms this allows about 250 polls.
            Thread.sleep(20);
        }
        fail("locating did not end");
    }

    private static String text(TaxiListActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the model object straight from the adapter, so selection flags can be checked without
     * drawing the row.
     */
    private static TaxiCompany company(TaxiListActivity activity, int position) {
        return (TaxiCompany) activity.getListView().getAdapter().getItem(position);
    }

    @Test
    public void startCreatesSeededDatabaseAndShowsLocating() throws Exception {
        TaxiListActivity activity = launch();
        assertTrue(activity.getApplication() instanceof TaxiFinderApplication);
        // No fix has arrived yet, so the address shows the locating text and the phone field shows
        // the no-number text.
        assertEquals(activity.getString(R.string.locating), text(activity, R.id.address_text));
        assertEquals(activity.getString(R.string.no_num), text(activity, R.id.phone_num));
        // Opens the file the app created on launch. The assertion expects the seeded taxi_company
        // table to hold 85 rows.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("tf.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            assertEquals(85, android.database.DatabaseUtils.queryNumEntries(db, "taxi_company"));
        } finally {
            db.close();
        }
    }

    @Test
    public void fixListsTheCitysCompaniesWithTheFirstSelected() throws Exception {
        TaxiListActivity activity = launch();
        locate(activity, address("上海市", "上海市", "徐汇区", "漕溪北路"));
        // The text joins admin area, locality, sub-locality and feature name, then appends 附近.
        assertEquals("上海市上海市徐汇区漕溪北路附近", text(activity, R.id.address_text));
        // The city gives four rows. The first one is selected by default, and its number is the
        // one shown.
        assertEquals(4, activity.getListView().getAdapter().getCount());
        assertTrue(company(activity, 0).isSelected());
        assertEquals("02196822", text(activity, R.id.phone_num));
    }

    @Test
    public void addressWithoutLocalityUsesTheAdminAreaAsCity() throws Exception {
        TaxiListActivity activity = launch();
        locate(activity, address("北京市", null, null, "中关村"));
        // With a null locality the admin area still leads the text and serves as the city to look
        // up, which gives two companies. Null parts add nothing to the text.
        assertEquals("北京市中关村附近", text(activity, R.id.address_text));
        assertEquals(2, activity.getListView().getAdapter().getCount());
        assertEquals("01096103", text(activity, R.id.phone_num));
    }

    @Test
    public void addressWithoutCityNameShowsTheAddressAndNoNumber() throws Exception {
        TaxiListActivity activity = launch();
        // With no admin area and no locality there is no city, so the number stays at the
        // no-number text.
        locate(activity, address(null, null, null, "中关村"));
        assertEquals("中关村附近", text(activity, R.id.address_text));
        assertEquals(activity.getString(R.string.no_num), text(activity, R.id.phone_num));

        // Refresh starts a second locating run so that the next fix is taken.
        activity.findViewById(R.id.refresh).performClick();
        // An empty admin area counts as missing: it adds nothing to the text and leaves the list
        // empty.
        locate(activity, address("", null, null, "中关村"));
        assertEquals("中关村附近", text(activity, R.id.address_text));
        assertEquals(0, activity.getListView().getAdapter().getCount());
    }

    @Test
    public void geocoderFailureAsksToCheckTheNetwork() throws Exception {
        TaxiListActivity activity = launch();
        // Set after launch but before the fix. The IOException must produce the network toast, the
        // failure text and no number.
        ShadowGeocodingService.failure = new IOException("Service not Available");
        // No addresses are needed, because the shadow throws before it answers.
        locate(activity);
        assertEquals(activity.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.location_fail), text(activity, R.id.address_text));
        assertEquals(activity.getString(R.string.no_num), text(activity, R.id.phone_num));
    }

    @Test
    public void emptyGeocoderAnswerShowsTheFailure() throws Exception {
        TaxiListActivity activity = launch();
        locate(activity);
        // An empty list is a failure but not a network one, so no toast may appear.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.location_fail), text(activity, R.id.address_text));
        assertEquals(activity.getString(R.string.no_num), text(activity, R.id.phone_num));
    }

    @Test
    public void nullLocationShowsTheFailure() throws Exception {
        TaxiListActivity activity = launch();
        // Called directly rather than through the shadow LocationManager. The wait still idles the
        // main looper until refresh shows.
        activity.onLocationChanged((Location) null);
        waitForLocatingEnd(activity, 5000);
        assertEquals(activity.getString(R.string.location_fail), text(activity, R.id.address_text));
    }

    @Test
    public void noAnswerWithinTwentySecondsShowsTheFailureAndIgnoresLateFixes() throws Exception {
        TaxiListActivity activity = launch();
        // No fix is simulated, so only the activity's own timeout can end locating. 25 s leaves a
        // margin over the 20 s the test name states.
        waitForLocatingEnd(activity, 25000);
        assertEquals(activity.getString(R.string.location_fail), text(activity, R.id.address_text));
        // A valid answer and fix that arrive after the timeout must leave the failure text and the
        // no-number text in place.
        ShadowGeocodingService.answer = Arrays.asList(address("上海市", "上海市", "徐汇区", "漕溪北路"));
        activity.onLocationChanged(new Location(LocationManager.GPS_PROVIDER));
        // The sleep gives any background geocoding time to run, and the idle then flushes anything
        // it posted, before the views are checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.location_fail), text(activity, R.id.address_text));
        assertEquals(activity.getString(R.string.no_num), text(activity, R.id.phone_num));
    }

    @Test
    public void cityPickerListsEachCityOnceSortedAndPicksACity() throws Exception {
        TaxiListActivity activity = launch();
        ListView picker = activity.findViewById(R.id.city_list);
        activity.findViewById(R.id.address_text).performClick();
        // The first tap comes while locating is still running, and it must not open the picker.
        assertEquals(View.GONE, picker.getVisibility());

        // With no addresses this run ends as a failure, yet the picker must open afterwards.
        locate(activity);
        activity.findViewById(R.id.address_text).performClick();
        assertEquals(View.VISIBLE, picker.getVisibility());
        ListAdapter cities = picker.getAdapter();
        // Order is checked with the collator for Locale.CHINA, not by plain string comparison.
        Collator collator = Collator.getInstance(Locale.CHINA);
        HashSet<Object> seen = new HashSet<Object>();
        int beijing = -1;
        for (int i = 0; i < cities.getCount(); i++) {
            // HashSet.add returns false on a repeat, so a city listed twice fails here.
            assertTrue(seen.add(cities.getItem(i)));
            // Requiring less than zero also rejects two neighbouring cities the collator treats as
            // equal.
            assertTrue(i == 0 || collator.compare(cities.getItem(i - 1), cities.getItem(i)) < 0);
            // Remembers the row of 北京, and stays -1 if that city is missing.
            beijing = "北京".equals(cities.getItem(i)) ? i : beijing;
        }
        assertEquals(50, cities.getCount());

        // Picking the city must show its name as the address, list its two companies and close the
        // picker.
        shadowOf(picker).performItemClick(beijing);
        assertEquals("北京", text(activity, R.id.address_text));
        assertEquals(2, activity.getListView().getAdapter().getCount());
        assertEquals(View.GONE, picker.getVisibility());
    }

    @Test
    public void backClosesAnOpenPickerBeforeLeaving() throws Exception {
        TaxiListActivity activity = launch();
        locate(activity);
        activity.findViewById(R.id.address_text).performClick();
        // The first back press only hides the open picker. The second one finishes the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.city_list).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingACompanySelectsOnlyItAndShowsItsNumber() throws Exception {
        TaxiListActivity activity = launch();
        locate(activity, address("上海市", "上海市", "徐汇区", "漕溪北路"));
        ListView list = activity.getListView();
        // Tapping row 1 must also clear row 0's flag, so exactly one company is selected.
        shadowOf(list).performItemClick(1);
        assertFalse(company(activity, 0).isSelected());
        assertTrue(company(activity, 1).isSelected());
        assertEquals(company(activity, 1).getTelephone(), text(activity, R.id.phone_num));
        // Rows are built with a null convertView, so their colours come only from the selection
        // flags: the selected row's telephone is yellow, and the unselected row's name is not.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(Color.YELLOW, ((TextView) row.findViewById(R.id.telephone)).getCurrentTextColor());
        row = list.getAdapter().getView(0, null, list);
        assertFalse(Color.YELLOW == ((TextView) row.findViewById(R.id.company_name)).getCurrentTextColor());
    }

    @Test
    public void callButtonDialsTheShownNumberOnly() throws Exception {
        TaxiListActivity activity = launch();
        activity.findViewById(R.id.call_button).performClick();
        // Before a number is shown, the call button starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        locate(activity, address("上海市", "上海市", "徐汇区", "漕溪北路"));
        activity.findViewById(R.id.call_button).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://02196822", call.getDataString());
    }

    @Test
    public void refreshClearsTheListAndLocatesAgain() throws Exception {
        TaxiListActivity activity = launch();
        locate(activity, address("上海市", "上海市", "徐汇区", "漕溪北路"));
        activity.findViewById(R.id.refresh).performClick();
        // Refresh at once empties the list, shows the locating text and hides itself until the new
        // run ends. That hidden button is what waitForLocatingEnd waits on.
        assertEquals(0, activity.getListView().getAdapter().getCount());
        assertEquals(activity.getString(R.string.locating), text(activity, R.id.address_text));
        assertEquals(View.GONE, activity.findViewById(R.id.refresh).getVisibility());

        locate(activity, address("北京市", "北京市", "海淀区", "中关村"));
        assertEquals("北京市北京市海淀区中关村附近", text(activity, R.id.address_text));
        assertEquals(2, activity.getListView().getAdapter().getCount());
    }

    @Test
    public void panelButtonFlipsThePanelsEdgeAndBackground() throws Exception {
        TaxiListActivity activity = launch();
        View button = activity.findViewById(R.id.phone_num_button);
        button.performClick();
        int[] rules = ((RelativeLayout.LayoutParams) button.getLayoutParams()).getRules();
        // The first click moves the button to the top edge at once, and 0 means the bottom rule is
        // unset.
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(R.drawable.listdown, shadowOf(button.getBackground()).getCreatedFromResId());

        button.performClick();
        // The second click swaps the background at once, but the button only moves back to the
        // bottom edge after 2 s of delayed looper work. That is why the rules are read after
        // idleFor.
        assertEquals(R.drawable.listup, shadowOf(button.getBackground()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        rules = ((RelativeLayout.LayoutParams) button.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_TOP]);
    }

    private static boolean logged(String event) {
        // Checks the messages logged under the MobclickAgent tag, which logs each event as "event
        // " followed by the name, so a match on the space-prefixed name finds it.
        return ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(log -> log.msg.endsWith(" " + event));
    }

    @Test
    public void aboutScreenOpensAndEachTileStartsItsIntent() throws Exception {
        TaxiListActivity activity = launch();
        activity.findViewById(R.id.about_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(logged("about_click"));

        // Builds the about screen from the very intent the button started.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        // The four arrays are parallel: tile i must start action i on target i and log event i.
        int[] tiles = { R.id.email, R.id.logo, R.id.comment, R.id.recommend_item };
        String[] events = { "email_click", "about_logo_click", "comment_click", "hf_recommend_click" };
        String[] actions = { Intent.ACTION_SENDTO, Intent.ACTION_VIEW, Intent.ACTION_VIEW, Intent.ACTION_VIEW };
        String[] targets = { "mailto:support@company.example", about.getString(R.string.company_home),
                about.getString(R.string.comment), about.getString(R.string.hf_market_uri) };
        for (int i = 0; i < tiles.length; i++) {
            about.findViewById(tiles[i]).performClick();
            // getNextStartedActivity consumes the intent it returns, so each tap is checked
            // against its own intent.
            Intent started = shadowOf(about).getNextStartedActivity();
            assertEquals(actions[i], started.getAction());
            assertEquals(targets[i], started.getDataString());
            // The event name is the failure message, so a missing log names its tile.
            assertTrue(events[i], logged(events[i]));
        }
    }
}
