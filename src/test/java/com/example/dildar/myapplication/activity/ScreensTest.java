/*
 * Drives MainActivity's navigation through its real views and handlers and checks where each one
 * leads: the wallpaper grid and its Apply screen, every drawer item, the button bar, the options
 * menu, and the back-button sequence. Robolectric launches no started activity and only records
 * its intent, so each check reads that intent with getNextStartedActivity. A link that needs a
 * handler resolves only after canOpen registers a resolver for its URI.
 */
package com.example.dildar.myapplication.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dildar.myapplication.fragment.FragmentWallpapersList;
import com.example.dildar.myapplication.fragment.HomeFragment;

import bt.vivo.x30.pro.x30pro.vivox30pro.wallpapers.theme.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ScreensTest extends AppHarness {

    @Test
    public void aTappedWallpaperOpensApplyWhichSetsIt() {
        MainActivity activity = start();
        activity.wallpaperLayout.performClick();
        GridView grid = (GridView) shown(activity).getView();
        // The test data has three Vivo entries, but only two match the theme name, so the grid has
        // two cells.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(activity.gridSize, grid.getNumColumns());
        // Position 1 is the second entry, WALL2, and the test also checks that the tap stored this
        // index.
        grid.performItemClick(null, 1, 1);
        // This test sets up no interstitial, because no installer is set, so the tap starts
        // ApplyWallpaperMain at once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApplyWallpaperMain.class.getName(), next.getComponent().getClassName());
        assertEquals(WALL2, MainActivity.selectedWallpaper);
        assertEquals(1, MainActivity.position);

        ViewGroup screen = applyScreen(next);
        // Waits for the background load to put a drawable in the image before pressing Apply.
        waitFor(() -> ((ImageView) screen.getChildAt(0)).getDrawable() != null);
        screen.getChildAt(1).performClick();
        assertEquals("Wallpaper applied", ShadowToast.getTextOfLatestToast());
        // The WallpaperManager shadow keeps the bitmap it was given, so a non-null bitmap proves
        // setBitmap ran.
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // A missing file makes openStream fail, so the load toast appears and the image stays
        // empty.
        MainActivity.selectedWallpaper = "file:/missing.png";
        ViewGroup failed = applyScreen(next);
        waitFor(() -> "Could not load the wallpaper".equals(ShadowToast.getTextOfLatestToast()));
        // Apply on the empty image takes the failure branch and shows its toast.
        failed.getChildAt(1).performClick();
        assertEquals("Could not set the wallpaper", ShadowToast.getTextOfLatestToast());
    }

    private static ViewGroup applyScreen(Intent intent) {
        // Builds the Apply screen from the started intent and returns its root layout, where child
        // 0 is the image and child 1 the button.
        ApplyWallpaperMain apply = Robolectric.buildActivity(ApplyWallpaperMain.class, intent).setup().get();
        return (ViewGroup) ((ViewGroup) apply.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void drawerItemsReachTheirTargets() {
        MainActivity activity = start();
        // Each started call selects the item through onNavigationItemSelected and reads the intent
        // that selection produced.
        assertEquals(ApplyLauncherMain.class.getName(), started(activity, R.id.navigation_apply).getComponent().getClassName());
        assertEquals(AllIcons.class.getName(), started(activity, R.id.navigation_icons).getComponent().getClassName());
        assertEquals(RequestActivity.class.getName(), started(activity, R.id.navigation_req_icons).getComponent().getClassName());
        select(activity, R.id.navigation_wall);
        assertTrue(shown(activity) instanceof FragmentWallpapersList);
        select(activity, R.id.navigation_home);
        assertTrue(shown(activity) instanceof HomeFragment);
        assertEquals("market://details?id=" + activity.getPackageName(), started(activity, R.id.rateUs).getDataString());

        // An empty more_apps link gives the connection toast instead of an intent.
        activity.more_apps = "";
        select(activity, R.id.moreApps);
        assertEquals("Check your Internet Connection", ShadowToast.getTextOfLatestToast());
        activity.more_apps = "http://more";
        assertEquals("http://more", started(activity, R.id.moreApps).getDataString());

        Intent chooser = started(activity, R.id.shareThisApp);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text sits in the chooser's wrapped EXTRA_INTENT, not in the chooser intent
        // itself.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // With no app able to open the page link, the code answers with a toast instead of
        // starting anything.
        select(activity, R.id.likeUsOnFacebook);
        assertEquals("Please install Facebook App", ShadowToast.getTextOfLatestToast());
        canOpen("http://fb/page");
        assertEquals("http://fb/page", started(activity, R.id.likeUsOnFacebook).getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        facebook.applicationInfo.enabled = true;
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        canOpen("fb://facewebmodal/f?href=http://fb/page");
        assertEquals("fb://facewebmodal/f?href=http://fb/page", started(activity, R.id.likeUsOnFacebook).getDataString());

        select(activity, R.id.exitApp);
        assertTrue(activity.isFinishing());
    }

    private static void canOpen(String uri) {
        ResolveInfo viewer = new ResolveInfo();
        // An activityInfo with a package and a name is what lets the package manager shadow report
        // a match for the intent.
        viewer.activityInfo = new android.content.pm.ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "Viewer";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), viewer);
    }

    private static void select(MainActivity activity, int id) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Calls the listener directly instead of tapping, so the drawer need not be open.
        activity.onNavigationItemSelected(navigation.getMenu().findItem(id));
    }

    private static Intent started(MainActivity activity, int id) {
        select(activity, id);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void buttonBarAndOptionsMenuReachTheirTargets() {
        MainActivity activity = start();
        activity.wallpaperLayout.performClick();
        assertTrue(shown(activity) instanceof FragmentWallpapersList);
        activity.applyHome.performClick();
        assertTrue(shown(activity) instanceof HomeFragment);
        activity.applyLayout.performClick();
        assertEquals(ApplyLauncherMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.iconLayout.performClick();
        assertEquals(AllIcons.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.previewLayout.performClick();
        assertEquals(AboutThemeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // clickMenuItem runs the options-menu handler, and the others item opens the more_apps
        // link from the configuration.
        shadowOf(activity).clickMenuItem(R.id.rateButton);
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.othersButton);
        assertEquals("http://more", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesTheDrawerBringsHomeThenExitsOnASecondPressWithinTwoSeconds() {
        MainActivity activity = start();
        // Passing false opens the drawer without animation, so it is open at once.
        activity.drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // 60 frames of 16 ms give close to a second for the closing slide to finish.
        for (int frame = 0; frame < 60; frame++) {
            // Robolectric draws no frames, so the drawer's closing slide is stepped here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.drawer.computeScroll();
        }
        assertFalse(activity.drawer.isDrawerOpen(GravityCompat.START));

        activity.wallpaperLayout.performClick();
        assertTrue(shown(activity) instanceof FragmentWallpapersList);
        // Back from the wallpapers screen returns Home instead of leaving.
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof HomeFragment);

        activity.onBackPressed();
        TextView message = activity.snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Press Again to Exit", message.getText().toString());
        // Waiting two seconds lets the exit window lapse, so the next press only shows the prompt
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // This press comes within two seconds of the previous one, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
