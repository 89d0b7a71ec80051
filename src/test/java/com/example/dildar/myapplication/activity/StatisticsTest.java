/*
 * Checks the pings MainActivity sends to serviceUrl, and its ad setup. An install ping carries the
 * name, count 1, ad_count 0 and the date, and it is sent again until a status-200 answer stores
 * isAppInstalled. When the installer is the Play Store, a banner and an interstitial are set up
 * and ad pings follow the counting thresholds. Without an installer, no ad exists and taps
 * navigate directly.
 */
package com.example.dildar.myapplication.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StatisticsTest extends AppHarness {

    @Test
    public void installPingIsSentUntilAnswered() throws Exception {
        MainActivity activity = start();
        waitFor(() -> activity.getSharedPreference("isAppInstalled"));
        assertEquals(1, pings.size());
        JSONObject ping = new JSONObject(pings.get(0));
        assertEquals("Theme A", ping.getString("name"));
        assertEquals(1, ping.getInt("count"));
        assertEquals(0, ping.getInt("ad_count"));
        assertEquals(activity.getDate(), ping.getString("extra"));
        // A second start after the answer must send no new install ping.
        start();
        pause(300);
        assertEquals(1, pings.size());
    }

    @Test
    public void onlyAnAnsweredInstallPingMarksTheAppInstalled() {
        // The install ping fails with 500 and the tap's ping succeeds, yet isAppInstalled stays
        // absent, so only an answered install ping can set it.
        status = 500;
        installedFromTheStore();
        MainActivity activity = start();
        waitFor(() -> pings.size() == 1);
        status = 200;
        activity.applyLayout.performClick();
        waitFor(() -> pings.size() == 2);
        pause(300);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("isAppInstalled"));
    }

    @Test
    public void adsShowByTheCountingRuleAndEachShownAdIsPinged() throws Exception {
        installedFromTheStore();
        MainActivity activity = start();
        assertEquals(1, activity.adMobView.getChildCount());
        assertTrue(activity.adMobView.getChildAt(0) instanceof AdView);
        assertTrue(activity.mInterstitialAd.isLoaded());
        waitFor(() -> pings.size() == 1);
        // Starting from one install ping, taps 1, 2 and 5 each add a ping and taps 3 and 4 add
        // none, with startAdsCount 2 and appAdsCount 4 in the data.
        int[] pingsAfterTap = {2, 3, 3, 3, 4};
        for (int expected : pingsAfterTap) {
            activity.applyLayout.performClick();
            assertEquals(ApplyLauncherMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // A waitFor followed by a pause and an exact check catches both a missing ping and an
            // extra one.
            waitFor(() -> pings.size() >= expected);
            pause(200);
            assertEquals(expected, pings.size());
        }
        // Index 3 is the ping from the fifth tap, and an ad ping has count 0 and ad_count 1.
        JSONObject adPing = new JSONObject(pings.get(3));
        assertEquals(0, adPing.getInt("count"));
        assertEquals(1, adPing.getInt("ad_count"));
    }

    @Test
    public void withoutAnInstallerNoAdIsSetUpAndTapsNavigateAtOnce() {
        MainActivity activity = start();
        assertEquals(0, activity.adMobView.getChildCount());
        assertNull(activity.mInterstitialAd);
        activity.iconLayout.performClick();
        assertEquals(AllIcons.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void installedFromTheStore() {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // Naming the store as installer is what switches ad setup on, as the tests without it
        // show.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(app, "com.android.vending");
    }
}
