/*
 * Hosts the app's main screen: it reads a configuration tree either from the Firebase node "All"
 * or, when today's GMT date key is already in preferences, from the copy stored under that date.
 * getData2 then copies ad settings, links and the app and wallpaper lists from that tree into
 * fields that other screens read. Splash0 fills the container first, and getData2 replaces it with
 * HomeFragment two seconds after the data is in. Drawer items and bottom buttons set
 * interstitialType and call showInterstitial, which may show an ad; onAddClosed then opens the
 * matching screen. Install and ad-shown events are reported to serviceUrl through CallService.
 */
package com.example.dildar.myapplication.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import bt.vivo.x30.pro.x30pro.vivox30pro.wallpapers.theme.R;

import com.android.volley.VolleyError;
import com.example.dildar.myapplication.Files.CallService;
import com.example.dildar.myapplication.Files.VolleyMethods;
import com.example.dildar.myapplication.fragment.FragmentWallpapersList;
import com.example.dildar.myapplication.fragment.HomeFragment;
import com.example.dildar.myapplication.fragment.Splash0;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.preference.MapStructure;
import com.preference.PowerPreference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ParentActivity implements NavigationView.OnNavigationItemSelectedListener {
    Intent mainIntent;
    Snackbar snackbar;
    public LinearLayout iconLayout, wallpaperLayout, previewLayout, applyHome, applyLayout;
    public DrawerLayout drawer;
    public Toolbar toolbar;
    public AppBarLayout app_bar;
    public RelativeLayout adMobView;
    public LinearLayout topLayout;
    /**
     * thresholdForAds and thresholdForAdsStart pace interstitials in showInterstitial; typeOfData
     * is 1 when the tree came from Firebase this launch and 2 when it was read back from the
     * stored copy.
     */
    public int thresholdForAds = 0, thresholdForAdsStart = 0, pageSize = 0, gridSize = 0, typeOfData = 0;
    /**
     * These stay empty until getData2 copies them from the tree; the menu handlers treat an empty
     * more_apps as data not yet loaded.
     */
    public String selectedMobileName = "", interstitialAdUnitId = "", appId = "", bannerId = "", more_apps = "", facebookPage = "", mobileText = "";
    public static String appName = "Wallpapers 2019";
    public static String emailAddress = "";
    public static String serviceUrl = "";
    public ArrayList<JSONObject> listDataForApps = new ArrayList<>();
    public ArrayList<JSONObject> listDataForWallpapers = new ArrayList<>();
    boolean doubleBackToExitPressedOnce = false;
    public HashMap<String, Object> fullData = new HashMap<>();
    /**
     * Raw maps taken from the tree; addApps and addWallpapers turn fullDataAllApps and
     * fullDataMobileDetail into the JSONObject lists above.
     */
    public ArrayList<HashMap<String, Object>> allMobilesData = new ArrayList<>(), fullDataAllApps = new ArrayList<>(), fullDataMobileDetail = new ArrayList<>(), fullDataQuestionsSelectedMobile = new ArrayList<>();
    public boolean isDataArrived = false;
    public static int position = 0;
    public static String selectedWallpaper = "";
    public AppCompatTextView toolbarTitle;
    /**
     * -1 means no pending destination; callers set 1 to 9 before showInterstitial, and onAddClosed
     * opens the matching screen and sets it back to -1.
     */
    public int interstitialType = -1;
    /**
     * Counts showInterstitial calls that found a loaded ad; starting at -1 makes the first such
     * call see 0.
     */
    public int adCount = -1;
    InterstitialAd mInterstitialAd;


    /**
     * Builds the screen with the app bar, top layout and banner container hidden, wires the
     * buttons and drawer, shows Splash0 and starts loading the tree; HomeFragment only appears
     * once getData2 has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //Initialize & Generate Numbers
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int densityDpi = dm.densityDpi;
        // Integer division gives the screen width in whole inches, plus one: 1080 px at 420 dpi
        // gives 2, then 3.
        gridSize = widthPixels / densityDpi;
        gridSize++;
        // Set the toolbar
        toolbar = findViewById(R.id.toolbar);
        app_bar = findViewById(R.id.app_bar);
        app_bar.setVisibility(View.GONE);
        adMobView = findViewById(R.id.adMobView);
        topLayout = findViewById(R.id.topLayout);
        topLayout.setVisibility(View.GONE);
        adMobView.setVisibility(View.GONE);
        applyHome = findViewById(R.id.applyHome);
        applyLayout = findViewById(R.id.applyLayout);
        iconLayout = findViewById(R.id.iconLayout);
        wallpaperLayout = findViewById(R.id.wallpaperLayout);
        previewLayout = findViewById(R.id.previewLayout);
        // applyHome shows HomeFragment directly, with no interstitial and no back-stack entry.
        applyHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTab(new HomeFragment(), "HomeFragment");
            }
        });
        // The other four buttons only set a type and go through showInterstitial; onAddClosed maps
        // 6 to ApplyLauncherMain, 7 to AllIcons, 8 to FragmentWallpapersList and 9 to
        // AboutThemeActivity, and none of these clears the back stack.
        applyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interstitialType = 6;
                showInterstitial();
            }
        });
        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interstitialType = 7;
                showInterstitial();
            }
        });
        wallpaperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interstitialType = 8;
                showInterstitial();
            }
        });
        previewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interstitialType = 9;
                showInterstitial();
            }
        });

        // getSupportActionBar is used only after setSupportActionBar, so the menu indicator is set
        // only when the layout has a toolbar.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
        }
        drawer = findViewById(R.id.drawer_layout);
        // Calling syncState after addDrawerListener makes the indicator match the drawer's current
        // open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Add the initial Fragment
        changeTab(new Splash0(), "Splash0");

        //Reading the Data from the FireBase Server, or from today's cached copy
        isDataArrived = false;
        // The test looks in the default SharedPreferences for a key equal to today's GMT date;
        // when it is there, the map is read from PowerPreference's default file under that same
        // key, and typeOfData 2 tells getData2 which map type to cast to.
        if (!getSharedPreference(getDate())) {
            typeOfData = 1;
            getData();
        } else {
            MapStructure structure = MapStructure.create(HashMap.class, String.class, Object.class);
            fullData = (HashMap<String, Object>) PowerPreference.getDefaultFile().getMap(getDate(), structure);
            typeOfData = 2;
            getData2();
        }
        // The returned version name is unused here; the call is made for the detailOfDevice
        // preference it writes.
        getDeviceDetail();
    }

    /**
     * Only the key's presence matters, since getSharedPreference tests contains: the stored empty
     * string still counts as set, and nothing here removes it.
     */
    public void setSharedPreference(String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, "");
        editor.apply();
    }

    public boolean getSharedPreference(String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.contains(key);
    }

    /**
     * Builds a yyyy-MM-dd key from a GMT calendar, so the daily key and the report's extra field
     * change at GMT midnight, not local midnight. Calendar.MONTH is zero-based, hence the
     * increment: month index 2 becomes 3 and is padded to "03", and day 5 becomes "05".
     */
    public String getDate() {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        int year = now.get(Calendar.YEAR);
        int monthOfYear = now.get(Calendar.MONTH);
        int dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
        ++monthOfYear;
        String month;
        if (monthOfYear < 10)
            month = "0" + monthOfYear;
        else
            month = "" + monthOfYear;
        return year + "-" + month + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth);
    }

    /**
     * Resets the tree and the raw lists before a fresh read; fullDataAllApps and the two
     * JSONObject lists stay as they are until getData2, addApps and addWallpapers replace them.
     */
    public void clearData() {
        fullData = new HashMap<>();
        allMobilesData = new ArrayList<>();

        fullDataMobileDetail = new ArrayList<>();
        fullDataQuestionsSelectedMobile = new ArrayList<>();
    }

    public void getData() {
        //Resetting the Array Lists
        clearData();

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("All");
        // The tree is read once, like today's cached copy: the listener is then dropped, so a later
        // change under "All" neither reruns getData2() nor keeps this activity alive.
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            // getValue on an object node returns a map of its children; it is stored under today's
            // date before getData2 reads it.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                fullData = (HashMap<String, Object>) dataSnapshot.getValue();
                PowerPreference.getDefaultFile().putMap(getDate(), fullData);
                getData2();
            }

            // On a cancelled read only a log line is written; getData2 never runs, so
            // isDataArrived stays false, no ads are set up and HomeFragment is not started from
            // here.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.i("MyData", databaseError.toString());
            }
        });
    }


    /**
     * Runs after either data source. Each setting is copied only when its key exists, so a missing
     * key keeps the field's earlier value; numeric settings go through Double.parseDouble and an
     * int cast, which drops any fraction, so 2.9 becomes 2.
     */
    public void getData2() {
        isDataArrived = true;
        if (fullData.containsKey("appVersion")) {
        }
        if (fullData.containsKey("appName")) {
            appName = fullData.get("appName").toString();
            setTitle(appName);
        }
        if (fullData.containsKey("emailAddress")) {
            emailAddress = fullData.get("emailAddress").toString();
        }
        if (fullData.containsKey("serviceUrl")) {
            serviceUrl = fullData.get("serviceUrl").toString();
        }
        if (fullData.containsKey("moreApps")) {
            more_apps = fullData.get("moreApps").toString();
        }
        if (fullData.containsKey("facebookPage")) {
            facebookPage = fullData.get("facebookPage").toString();
        }
        if (fullData.containsKey("mobileText")) {
            mobileText = fullData.get("mobileText").toString();
        }
        if (fullData.containsKey("appAdsCount")) {
            // The database gives these as "3" and today's cached copy as "3.0": both parse to 3.
            thresholdForAds = (int) Double.parseDouble(fullData.get("appAdsCount").toString());
        }
        if (fullData.containsKey("startAdsCount")) {
            thresholdForAdsStart = (int) Double.parseDouble(fullData.get("startAdsCount").toString());
        }
        if (fullData.containsKey("pageSize")) {
            pageSize = (int) Double.parseDouble(fullData.get("pageSize").toString());
        }
        if (fullData.containsKey("appAppId")) {
            appId = fullData.get("appAppId").toString();
        }
        if (fullData.containsKey("appBannerId")) {
            bannerId = fullData.get("appBannerId").toString();
        }
        if (fullData.containsKey("appInterstitialAd")) {
            interstitialAdUnitId = fullData.get("appInterstitialAd").toString();
        }
        //Get the Data
        fullDataMobileDetail = new ArrayList<>();
        // Maps read from Firebase arrive as HashMap, while nested objects in the stored copy come
        // back as Gson LinkedTreeMap, so the casts differ but the paths read are the same: data1
        // under Apps and data2 under the other named node. If either node is missing, this cast
        // chain throws a NullPointerException.
        if (typeOfData == 1) {
            HashMap<String, Object> currentData = (HashMap<String, Object>) fullData.get("Vivo");
            fullDataAllApps = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) fullData.get("Apps")).get("data1");
            fullDataMobileDetail = (ArrayList<HashMap<String, Object>>) currentData.get("data2");
        } else {
            LinkedTreeMap<Object, Object> currentData = (LinkedTreeMap<Object, Object>) fullData.get("Vivo");
            fullDataAllApps = (ArrayList<HashMap<String, Object>>) ((LinkedTreeMap<Object, Object>) fullData.get("Apps")).get("data1");
            fullDataMobileDetail = (ArrayList<HashMap<String, Object>>) currentData.get("data2");
        }
        // Both lists are rebuilt from scratch; a wallpaper is kept only when its type equals
        // appName ignoring case, so appName from the tree also picks which wallpapers appear.
        addApps();
        addWallpapers(appName);
        // Ads are set up only when an installer package is recorded; otherwise mInterstitialAd
        // stays null and every showInterstitial call goes straight to onAddClosed.
        if (isLiveAPK()) {
            MobileAds.initialize(this, appId);
            AdRequest adRequest;
            if (isLiveAPK()) {
                adRequest = new AdRequest.Builder().build();
            } else {
                adRequest = new AdRequest.Builder()
                        .addTestDevice("85F93979B834D5CB7C2C2E0D568964E0")
                        .build();
            }
            // The banner is built in code with the unit id from the tree and placed in adMobView,
            // which onCreate left hidden.
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(bannerId);
            adMobView.addView(adView);
            adView.loadAd(adRequest);
            //Create Interstitial
            LoadInterstitial();
        }
        // Check for Installing App
        if (!getSharedPreference("isAppInstalled")) {
            // The install ping is sent on every data load until a successful server answer sets
            // isAppInstalled.
            add_app_data(true);
        }
        //Start Fragment
        Splash0 splash0 = (Splash0) getSupportFragmentManager().findFragmentByTag("Splash0");
        // Finds the splash by the tag that onCreate used; the null checks cover a splash already
        // replaced or one with no handler.
        if (splash0 != null) {
            if (splash0.handler != null) {
                splash0.handler.removeCallbacks(null);
            }
        }
        // After 2000 ms HomeFragment replaces whatever is in the container, with no back-stack
        // entry.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.this != null) {
                    startFragmentWithoutBackStack(new HomeFragment(), "HomeFragment");
                }
            }
        }, 2000);
    }

    /**
     * Same transaction as changeTab: replace with no back-stack entry, allowing state loss so a
     * delayed commit does not throw after state is saved.
     */
    public void startFragmentWithoutBackStack(AppCompatDialogFragment fragAr, String tag) {
        getSupportFragmentManager().beginTransaction().replace(android.support.design.R.id.container, fragAr, tag).commitAllowingStateLoss();
    }


    /**
     * Converts each raw map to JSON text with Gson and parses it into a JSONObject. An entry of
     * type 1 is kept only when the network country code is non-empty and is not "pk" in any case;
     * an entry with another type, or none, is always kept. With code "in" a type 1 entry is kept;
     * with "" it is dropped. A JSONException ends the loop and keeps the entries added so far.
     */
    public void addApps() {
        listDataForApps = new ArrayList<>();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getNetworkCountryIso();
        try {
            for (int i = 0; i < fullDataAllApps.size(); i++) {
                JSONObject jsonObject = new JSONObject(new Gson().toJson(fullDataAllApps.get(i), Map.class));
                if (jsonObject.has("type")) {
                    if (jsonObject.optInt("type") == 1) {
                        if (countryCode.length() > 0 && !countryCode.equalsIgnoreCase("pk")) {
                            listDataForApps.add(jsonObject);
                        }
                    } else {
                        listDataForApps.add(jsonObject);
                    }
                } else {
                    listDataForApps.add(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * optString gives "" for a missing type, so such entries match only an empty mobileDetail; the
     * match ignores case, so "Wallpapers 2019" matches "wallpapers 2019".
     */
    public void addWallpapers(String mobileDetail) {
        listDataForWallpapers = new ArrayList<>();
        try {
            for (int i = 0; i < fullDataMobileDetail.size(); i++) {
                JSONObject jsonObject = new JSONObject(new Gson().toJson(fullDataMobileDetail.get(i), Map.class));
                if (jsonObject.optString("type").equalsIgnoreCase(mobileDetail)) {
                    listDataForWallpapers.add(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates the interstitial with the unit id from the tree and requests its first ad; the close
     * listener resumes navigation after a shown ad by calling onAddClosed.
     */
    public void LoadInterstitial() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(interstitialAdUnitId);
        requestNewInterstitial();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                onAddClosed();
            }
        });
    }

    /**
     * With a loaded ad, adCount goes up first. At or above thresholdForAdsStart but not equal to
     * thresholdForAds, the ad is skipped and onAddClosed runs now; otherwise the ad is shown, an
     * ad ping is sent and navigation waits for the close. With start 2 and threshold 4, counts 0
     * and 1 show, 2 and 3 skip, and 4 shows and resets to -1, so the next call sees 0. With both
     * at 0, every call shows.
     */
    public void showInterstitial() {
        Log.i("ValueCount: ", "" + adCount);
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            adCount++;
            if (adCount >= thresholdForAdsStart && adCount != thresholdForAds) {
                onAddClosed();
            } else {
                mInterstitialAd.show();
                add_app_data(false);

                if (adCount >= thresholdForAdsStart && adCount == thresholdForAds) {
                    adCount = -1;
                }
            }
        } else {
            onAddClosed();
        }
    }

    /**
     * A shown ad is used up, so a new one is requested before navigating. Types 2 to 5 clear the
     * back stack first; 1 and 6 to 9 keep it. The reset at the end means an ad closed with no
     * pending type opens nothing.
     */
    public void onAddClosed() {
        if (mInterstitialAd != null && !mInterstitialAd.isLoaded()) {
            requestNewInterstitial();
        }

        if (interstitialType == 1) {
            startActivity(new Intent(this, ApplyWallpaperMain.class));

        } else if (interstitialType == 2) {
            clearBackStack();
            startActivity(new Intent(this, ApplyLauncherMain.class));

        } else if (interstitialType == 3) {
            clearBackStack();
            startActivity(new Intent(this, AllIcons.class));

        } else if (interstitialType == 4) {
            clearBackStack();
            changeTab(new FragmentWallpapersList(), "FragmentWallpapersList");

        } else if (interstitialType == 5) {
            clearBackStack();
            startActivity(new Intent(this, RequestActivity.class));

        } else if (interstitialType == 6) {
            mainIntent = new Intent(this, ApplyLauncherMain.class);
            startActivity(mainIntent);
        } else if (interstitialType == 7) {
            startActivity(new Intent(this, AllIcons.class));
        } else if (interstitialType == 8) {
            changeTab(new FragmentWallpapersList(), "FragmentWallpapersList");
        } else if (interstitialType == 9) {
            mainIntent = new Intent(this, AboutThemeActivity.class);
            startActivity(mainIntent);
        }
        interstitialType = -1;
    }

    /**
     * Does nothing while an ad is already loaded; when the install is not live, the request names
     * a test device.
     */
    public void requestNewInterstitial() {
        if (mInterstitialAd != null && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest;

            if (isLiveAPK()) {
                adRequest = new AdRequest.Builder().build();
            } else {
                adRequest = new AdRequest.Builder()
                        .addTestDevice("85F93979B834D5CB7C2C2E0D568964E0")
                        .build();
            }
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * getInstallerPackageName returns null when no installer was recorded, as with an install over
     * adb, and that case counts as not live.
     */
    public boolean isLiveAPK() {
        PackageManager pm = getPackageManager();
        String installationSource = pm.getInstallerPackageName(getPackageName());
        return installationSource != null;
    }

    /**
     * Only the PersistableBundle overload is replaced, and it saves nothing; the single-Bundle
     * overload still goes to the superclass.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Do nothing
    }

    /**
     * Adds a back-stack entry named by the tag and runs pending transactions at once, so the
     * fragment is attached when the method returns; a null fragment is only logged.
     */
    public void replaceFragment(Fragment newFragment, String transactionTag) {
        if (newFragment != null) {
            FragmentManager frgManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = frgManager.beginTransaction();
            fragmentTransaction.replace(android.support.design.R.id.container, newFragment, transactionTag);
            fragmentTransaction.addToBackStack(transactionTag).commit();
            frgManager.executePendingTransactions();
        } else {
            Log.i("repalaceElse", "Replace fragments with null newFragment parameter.");
        }
    }

    /**
     * No back-stack entry is added, so back does not return to the replaced fragment;
     * commitAllowingStateLoss keeps the commit from throwing after state is saved.
     */
    public void changeTab(AppCompatDialogFragment fragAr, String tag) {
        getSupportFragmentManager().beginTransaction().replace(android.support.design.R.id.container, fragAr, tag).commitAllowingStateLoss();
    }

    /**
     * When a fragment with this tag already exists, the stack is popped back to the entry of that
     * name, with flag 0 keeping that entry, instead of stacking a second copy; otherwise the
     * fragment is added with the tag as the entry name.
     */
    @Override
    public void startFragment(AppCompatDialogFragment fragAr, String tag) {
        if (getSupportFragmentManager().findFragmentByTag(tag) != null) {
            getSupportFragmentManager().popBackStack(tag, 0);
        } else {
            getSupportFragmentManager().beginTransaction().replace(android.support.design.R.id.container, fragAr, tag).addToBackStack(tag).commitAllowingStateLoss();
        }
    }

    /**
     * Uses add, not replace, and runs pending transactions at once; onCreate shows the splash
     * through changeTab instead.
     */
    public void addInitialFragment() {
        Splash0 fragment = new Splash0();
        FragmentManager frgManager = getSupportFragmentManager();
        frgManager.beginTransaction().add(android.support.design.R.id.container, fragment, "Splash0").commit();
        frgManager.executePendingTransactions();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Rate opens the store app's URI and falls back to the web page when no activity handles
     * market links. Every item returns true, whether handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.rateButton:
                String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;
            case R.id.othersButton:
                // An empty more_apps means the tree is not loaded yet or has no moreApps, which
                // the toast reports as a connection problem.
                if (more_apps.length() == 0) {
                    Toast.makeText(this, "Check your Internet Connection", Toast.LENGTH_SHORT).show();
                } else {
                    Intent others = new Intent();
                    others.setAction(Intent.ACTION_VIEW);
                    others.setData(Uri.parse(more_apps));
                    if (others != null) {
                        startActivity(others);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * The order matters: an open drawer is closed first, then any back-stack entry is popped. On
     * an empty stack, back shows HomeFragment if it is absent; from HomeFragment the first press
     * shows a snackbar and arms isAppReadyToFinish, and a second press within 2000 ms calls the
     * superclass, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("HomeFragment");
                    if (homeFragment == null) {
                        changeTab(new HomeFragment(), "HomeFragment");
                        return;
                    }
                }

                if (getSupportFragmentManager().getBackStackEntryCount() > 0 || isAppReadyToFinish) {
                    super.onBackPressed();

                } else {
                    showSnackBar("Press Again to Exit");
                    isAppReadyToFinish = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isAppReadyToFinish = false;
                        }
                    }, 2000);
                }
            }
        }
    }

    /**
     * Set by the first exit press and cleared by a delayed runnable 2000 ms later; although
     * declared here, it is initialized with the other fields before any method runs.
     */
    private boolean isAppReadyToFinish = false;

    /**
     * Hides the soft keyboard using the container's window token, then shows a long snackbar
     * tinted with appColor.
     */
    public void showSnackBar(String msg) {
        View view = findViewById(android.support.design.R.id.container);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG);
        View view2 = snackbar.getView();
        view2.setBackgroundColor(ContextCompat.getColor(this, R.color.appColor));
        snackbar.show();
    }

    /**
     * Whatever the item, the drawer is closed afterwards, and returning true marks the item as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.navigation_home) {
            // Drawer targets 2–5 clear the back stack before navigating, while the bottom buttons
            // (6–9) keep it. Home clears it too and shows HomeFragment as applyHome does.
            clearBackStack();
            changeTab(new HomeFragment(), "HomeFragment");

        } else if (id == R.id.navigation_apply) {
            interstitialType = 2;
            showInterstitial();

        } else if (id == R.id.navigation_icons) {
            interstitialType = 3;
            showInterstitial();

        } else if (id == R.id.navigation_wall) {
            interstitialType = 4;
            showInterstitial();

        } else if (id == R.id.navigation_req_icons) {
            interstitialType = 5;
            showInterstitial();

        } else if (id == R.id.rateUs) {
            clearBackStack();
            String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        } else if (id == R.id.moreApps) {
            clearBackStack();
            if (more_apps.length() == 0) {
                Toast.makeText(this, "Check your Internet Connection", Toast.LENGTH_SHORT).show();
            } else {
                Intent others = new Intent();
                others.setAction(Intent.ACTION_VIEW);
                others.setData(Uri.parse(more_apps));
                if (others != null) {
                    startActivity(others);
                }
            }

        } else if (id == R.id.shareThisApp) {
            clearBackStack();
            // Sends the store web link as plain text through a chooser, with appName in the
            // subject and the chooser title.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "Sharing " + appName);
            String appPackageName = getPackageName();
            i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
            startActivity(Intent.createChooser(i, "Share " + appName));

        } else if (id == R.id.likeUsOnFacebook) {
            clearBackStack();
            // Passes the facebookPage value from the tree, which is still empty if the tree has
            // not loaded.
            newFacebookIntent(getPackageManager(), facebookPage);

        } else if (id == R.id.exitApp) {
            finish();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void newFacebookIntent(PackageManager pm, String url) {
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, "Please install Facebook App", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Writes version name, brand, model, release and SDK level, separated by spaces and "and",
     * under detailOfDevice. If the package lookup fails, the version part is empty and the string
     * starts with a space; the return value is the version name or "".
     */
    public String getDeviceDetail() {
        String detail = "";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            detail = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("detailOfDevice", detail + " " + Build.BRAND + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " and " + Build.VERSION.SDK_INT);
        editor.apply();
        return detail;
    }

    /**
     * Builds a report with appName, counters and today's GMT date as extra: an install ping
     * carries count 1 and ad_count 0, and an ad ping the reverse. It goes to serviceUrl through
     * CallService; a failed call is ignored, so an unanswered install ping is sent again on the
     * next data load.
     */
    public void add_app_data(boolean isInstall) {
        HashMap<String, Object> dataForLambda = new HashMap<>();
        dataForLambda.put("name", appName);
        if (isInstall) {
            dataForLambda.put("count", 1);
            dataForLambda.put("ad_count", 0);
        } else {
            dataForLambda.put("count", 0);
            dataForLambda.put("ad_count", 1);
        }
        dataForLambda.put("extra", getDate());
        new CallService(serviceUrl, "", false, 1, new JSONObject(dataForLambda), MainActivity.this, new VolleyMethods() {
            @Override
            public void onResponse(Object result) {
                try {
                    // Only the answer to an install ping sets the flag; an ad ping's answer does not.
                    if (isInstall) {
                        setSharedPreference("isAppInstalled");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
