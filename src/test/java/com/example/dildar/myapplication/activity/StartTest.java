/*
 * Checks how MainActivity starts and applies the configuration from AppHarness's All.json. The
 * first start of a day reads the database (typeOfData 1) and stores a copy under getDate(). A
 * second start, with firebase.url cleared, must use that copy (typeOfData 2). Other tests cover
 * the splash staying up without a database, the country rule for type-1 apps, and the stored
 * device detail.
 */
package com.example.dildar.myapplication.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.example.dildar.myapplication.fragment.HomeFragment;
import com.example.dildar.myapplication.fragment.Splash0;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends AppHarness {

    @Test
    public void firstStartOfTheDayReadsTheDatabaseThenShowsHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Right after setup the data isn't in yet, so the splash is showing.
        assertTrue(shown(activity) instanceof Splash0);
        waitFor(() -> activity.isDataArrived);
        assertEquals(1, activity.typeOfData);
        assertConfigApplied(activity);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).contains(activity.getDate()));
        // At 1900 ms the splash still shows, and the next 100 ms, reaching 2000, brings Home,
        // which pins the splash delay from both sides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(shown(activity) instanceof Splash0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shown(activity) instanceof HomeFragment);
        assertEquals(View.VISIBLE, activity.app_bar.getVisibility());
        assertEquals(View.VISIBLE, activity.topLayout.getVisibility());
    }

    @Test
    public void secondStartOfTheDayUsesTodaysCopy() {
        start();
        // With the property cleared, only the copy stored by the first start can supply the data.
        System.clearProperty("firebase.url");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, activity.typeOfData);
        assertConfigApplied(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    private static void assertConfigApplied(MainActivity activity) {
        assertEquals("Theme A", activity.toolbar.getTitle().toString());
        assertEquals("a@example.com", MainActivity.emailAddress);
        assertTrue(MainActivity.serviceUrl.startsWith("http://127.0.0.1:"));
        assertEquals("http://more", activity.more_apps);
        assertEquals("http://fb/page", activity.facebookPage);
        assertEquals("Hello", activity.mobileText);
        assertEquals(4, activity.thresholdForAds);
        assertEquals(2, activity.thresholdForAdsStart);
        assertEquals(20, activity.pageSize);
        assertEquals("app", activity.appId);
        assertEquals("banner", activity.bannerId);
        assertEquals("interstitial", activity.interstitialAdUnitId);
        // There are three Vivo entries, and two have a type equal to appName ignoring case.
        assertEquals(2, activity.listDataForWallpapers.size());
    }

    @Test
    public void startWithoutTheDatabaseSettingStaysOnTheSplash() {
        System.clearProperty("firebase.url");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // pause lets any background read finish, then three more seconds pass the splash delay,
        // yet the splash still shows.
        pause(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shown(activity) instanceof Splash0);
        assertFalse(activity.isDataArrived);
    }

    @Test
    public void typeOneAppsNeedAKnownNetworkCountryOtherThanPk() {
        MainActivity activity = start();
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The data holds one app of type 0 and one of type 1; with pk or an empty country one app
        // is kept, and with de both are, giving sizes 1, 1 and 2.
        String[] countries = {"pk", "", "de"};
        int[] kept = {1, 1, 2};
        for (int i = 0; i < countries.length; i++) {
            shadowOf(telephony).setNetworkCountryIso(countries[i]);
            // addApps runs again for each country, and the sizes only hold if it rebuilds the list
            // rather than appending, since appending would give 1, 2 and 4.
            activity.addApps();
            assertEquals(countries[i], kept[i], activity.listDataForApps.size());
        }
    }

    @Test
    public void deviceDetailIsStored() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(start());
        // The expected format is the version name, brand, model and release, then "and" and the
        // SDK level.
        assertEquals("1.0 " + Build.BRAND + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " and " + Build.VERSION.SDK_INT,
                preferences.getString("detailOfDevice", null));
    }
}
