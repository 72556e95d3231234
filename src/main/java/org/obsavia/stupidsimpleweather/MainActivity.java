/*
 * Builds the main screen: a four-page ViewPager2 with matching tabs, a toolbar whose menu lists
 * saved locations, and a banner ad. onCreate fills the shared AppState singleton only while
 * AppState.fetcher is null, loading saved locations from a JSON file in app storage and time
 * settings from SharedPreferences; later instances just rebind AppState.activity, which onDestroy
 * clears. onResume rebuilds the menu from AppState's lists and calls updateTitle, which refreshes
 * the visible page and titles the toolbar from AppState.locationIndex. Ads setup runs on a
 * background thread and the ad load is handed back to the UI thread.
 */
package org.obsavia.stupidsimpleweather;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.transition.Fade;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toolbar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.AdapterCreator;
import com.google.android.gms.internal.ads.AdapterLoader;
import com.google.android.gms.internal.ads.AdsLog;
import com.google.android.gms.internal.ads.ClientSingletons;
import com.google.android.gms.internal.ads.Flag;
import com.google.android.gms.internal.ads.Flags;
import com.google.android.gms.internal.ads.InitializationCompleteNotifier;
import com.google.android.gms.internal.ads.InitializationListener;
import com.google.android.gms.internal.ads.MobileAdsSettingManager;
import com.google.android.gms.internal.ads.SettingManagerStatus;
import com.google.android.gms.internal.ads.UiThread;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.weather.core.AddLocationMenuListener;
import app.weather.core.AppState;
import app.weather.core.LocationMenuListener;
import app.weather.core.SettingsMenuListener;
import app.forecast.list.ForecastPagerAdapter;
import app.forecast.list.WeatherFragment;
import app.weather.data.WeatherFetcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * The four WeatherFragment pages in forecastType order, given to the pager adapter.
     */
    public ArrayList<Fragment> fragments;
    public ViewPager2 viewPager;
    /**
     * Set to this in onCreate and copied into AppState.activity on first setup.
     */
    public MainActivity activity;
    /**
     * Screen width in dp from onCreate; onResume uses it to choose how the two fixed menu items
     * show, and Android runs onCreate before onResume, so it is set by then.
     */
    public int screenWidthDp;
    public Toolbar toolbar;
    public AdView adView;
    public TabLayout tabLayout;
    public ConstraintLayout rootLayout;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws;
        // the fade transitions are set alongside.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setExitTransition(new Fade());
        getWindow().setEnterTransition(new Fade());
        setContentView(R.layout.activity_main);
        activity = this;
        rootLayout = (ConstraintLayout) findViewById(R.id.constraintLayoutMain);
        fragments = new ArrayList<>();
        // One page per forecastType: 0 current conditions, 1 hourly, 2 daily, 3 radar.
        for (int i = 0; i < 4; i++) {
            WeatherFragment fragment = new WeatherFragment();
            Bundle args = new Bundle();
            args.putInt("param1", i);
            fragment.setArguments(args);
            fragments.add(fragment);
        }

        // Setup AppState

        AppState app = AppState.instance;
        // AppState.instance is shared by every MainActivity. A null fetcher means the lists are
        // not built yet, so they are created and loaded once. A later activity only rebinds
        // app.activity.
        if(app.fetcher == null) {
            System.out.println("******* Starting CurrentData...");
            app.activity = activity;
            // The base context is kept in AppState and used below for analytics and the files
            // directory.
            app.context = app.activity.getBaseContext();
            app.fetcher = new WeatherFetcher();
            app.analytics = FirebaseAnalytics.getInstance(app.context);
            app.logEvent("START_APP", "start_app");
            app.locationCurrentTimes = new ArrayList<>();
            app.locationHourlyTimes = new ArrayList<>();
            app.locationDailyTimes = new ArrayList<>();
            app.locationAlertTimes = new ArrayList<>();
            app.locationRadarTimes = new ArrayList<>();

            app.locationRadarGifUrls = new ArrayList<>();
            app.weatherLocations = new ArrayList<>();
            app.locationNames = new ArrayList<>();
            app.locationStations = new ArrayList<>();

            // locationIndex comes from the "currentLocation" preference, -1 when none was saved;
            // updateTitle treats -1 as no location selected.
            app.prefs = activity.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
            app.prefsEditor = app.prefs.edit();
            app.locationIndex = app.prefs.getInt("currentLocation", -1);
            // The settings file is a JSON array with one object per location, each holding
            // "grids", "names" and "stations" arrays and a "gifUrl" string.
            String filename = "stupid-settings.cfg";
            File file = new File(app.context.getFilesDir(), filename);
            if (file.exists()) {
                if (file.length() > 0) {

                    try (BufferedReader inReader = new BufferedReader(new FileReader(file))) {
                        String fileOut = "";
                        String inputLine;
                        while ((inputLine = inReader.readLine()) != null) {
                            fileOut += inputLine + '\n';
                        }
                        JSONArray settingsData = new JSONArray(fileOut);
                        // Every read for a location happens before the first add, so a bad entry
                        // throws before any list grows; locations read before it stay loaded and
                        // the nine lists keep the same length.
                        for (int i = 0; i < settingsData.length(); i++) {
                            JSONObject location = settingsData.getJSONObject(i);
                            JSONArray gridArrayData = location.getJSONArray("grids");

                            JSONArray nameArrayData = location.getJSONArray("names");
                            JSONArray stationArrayData = location.getJSONArray("stations");
                            String gifUrl = location.getString("gifUrl");

                            String[] grids = new String[gridArrayData.length()];
                            for (int g = 0; g < gridArrayData.length(); g++) {
                                grids[g] = gridArrayData.getString(g);
                            }
                            String[] names = new String[nameArrayData.length()];
                            for (int n = 0; n < nameArrayData.length(); n++) {
                                names[n] = nameArrayData.getString(n);
                            }
                            String[] stations = new String[stationArrayData.length()];
                            for (int s = 0; s < stationArrayData.length(); s++) {
                                stations[s] = stationArrayData.getString(s);
                            }
                            app.weatherLocations.add(grids);
                            app.locationNames.add(names);
                            app.locationStations.add(stations);
                            app.locationRadarGifUrls.add(gifUrl);
                            // Each of the five time lists starts at 0 for the location.
                            app.locationHourlyTimes.add(0L);
                            app.locationCurrentTimes.add(0L);
                            app.locationDailyTimes.add(0L);
                            app.locationAlertTimes.add(0L);
                            app.locationRadarTimes.add(0L);
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty file means no saved locations, so no location is selected.
                    app.locationIndex = -1;
                }
            }
            // Resets an index past the loaded locations, e.g. index 2 with two locations (last
            // index 1) becomes -1; with no file the size is 0, so any index from 0 up is reset.
            if (app.locationIndex > app.weatherLocations.size() - 1) {
                app.locationIndex = -1;
            }
            // The four time settings fall back to these defaults when the preference was never
            // saved.
            app.timeCurrent = app.prefs.getLong("timeCurrent", 3600000);
            app.timeHourly = app.prefs.getLong("timeHourly", 3600000);
            app.timeDaily = app.prefs.getLong("timeDaily", 7200000);
            app.timeRadar = app.prefs.getLong("timeRadar", 600000);
            System.out.println("******** Is mainActivity null? " + (app.activity == null));
        }else{
            System.out.println("******* CurrentData already loaded");
            // Later activities keep the loaded lists and only point AppState at this instance,
            // which onDestroy had set to null.
            app.activity = this;
        }


        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen size in dp
        int widthPixels = displayMetrics.widthPixels;
        int densityDpi = displayMetrics.densityDpi;
        // One dp is densityDpi / 160 pixels: at 420 dpi 1080 px gives 411 dp, at 240 dpi 720 px
        // gives 480 dp.
        screenWidthDp = widthPixels * 160 / densityDpi;
        int heightPixels = displayMetrics.heightPixels;
        int heightDpi = displayMetrics.densityDpi;
        int screenHeightDp = heightPixels * 160 / heightDpi;
        tabLayout = findViewById(R.id.tabLayoutMainScreen);
        // GRAVITY_FILL makes the tabs share the full width.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = findViewById(R.id.viewPagerMainScreen);
        // The adapter is given the fragments list; the mediator below creates one tab per pager
        // page.
        ForecastPagerAdapter adapter = new ForecastPagerAdapter(this, fragments, this);
        viewPager.setAdapter(adapter);
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(TabLayout.Tab tab, int position) {
                        // Each tab shows the label of its page, in forecastType order.
                        tab.setText(new String[] {"Current", "Hourly", "Daily", "Radar"}[position]);
                    }
                }
        );
        // Attach the tab mediator to the pager
        mediator.attach();

        adView = findViewById(R.id.adViewMainScreen);

        // Ads setup runs off the UI thread; only the final loadAd call goes back to it.
        new Thread(new Runnable() {
            public void run() {
                Context ctx = getBaseContext();
                // The callback does nothing, and the ad request below is made without waiting for
                // it.
                OnInitializationCompleteListener initializationCompleteCallback = new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus status) {
                        // initialization complete
                    }
                };
                // Initialize the mobile ads SDK
                MobileAdsSettingManager settingManager = MobileAdsSettingManager.getInstance();
                // isInitializing is checked and set inside one lock, so two threads running this
                // cannot both take the last branch.
                synchronized (settingManager.lock) {
                    // Another thread is already initializing, so only the callback is queued.
                    if (settingManager.isInitializing) {
                        MobileAdsSettingManager.getInstance().initializationListeners.add(initializationCompleteCallback);
                    } else if (settingManager.isInitialized) {
                        settingManager.getInitializationStatus();
                    } else {
                        // The flag is set while the lock is held, so later callers see
                        // initializing and only queue their callback.
                        settingManager.isInitializing = true;
                        MobileAdsSettingManager.getInstance().initializationListeners.add(initializationCompleteCallback);
                        if (ctx == null) {
                            throw new IllegalArgumentException("Context cannot be null.");
                        }
                        try {
                            // The loader singleton is created on first use, inside the same lock.
                            if (AdapterLoader.instance == null) {
                                AdapterLoader.instance = new AdapterLoader();
                            }
                            AdapterLoader.instance.load(ctx, null);
                            settingManager.ensureManager(ctx);
                            settingManager.manager.setInitializationListener(new InitializationListener(settingManager));
                            settingManager.manager.setAdapterCreator(new AdapterCreator());
                            settingManager.manager.initialize();
                            settingManager.manager.setAppId(null, ObjectWrapper.wrap(null));
                            Objects.requireNonNull(settingManager.configuration);
                            Objects.requireNonNull(settingManager.configuration);
                            Flags.initialize(ctx);
                            Flag<Boolean> initFlag = Flags.INITIALIZATION_ENABLED;
                            // When the initialization flag reads false and the version string does
                            // not end in "0", a status is stored here and the completion notifier
                            // is posted to the UI handler.
                            if (!ClientSingletons.instance.flagReader.read(initFlag).booleanValue() && !settingManager.getVersionString().endsWith("0")) {
                                AdsLog.info("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                                settingManager.initializationStatus = new SettingManagerStatus(settingManager);
                                UiThread.handler.post(new InitializationCompleteNotifier(settingManager, initializationCompleteCallback));
                            }
                        } catch (RemoteException e) {
                            // A RemoteException is logged and the thread still goes on to build
                            // and load the ad.
                            AdsLog.error("MobileAdsSettingManager initialization failed", e);
                        }
                    }
                }
                // The request is built on this thread; loadAd changes the AdView, so it is posted
                // to the UI thread, where views are meant to be changed.
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                AdRequest adRequest = new AdRequest(adRequestBuilder);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.adView.loadAd(adRequest);
                    }
                });

            }
        }).start();

    }


    @Override
    public void onResume() {
        super.onResume();
        // The menu is cleared and inflated again on every resume, so locations added meanwhile
        // appear and none are listed twice.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.main_menu);
        toolbar.setLogo(R.mipmap.ic_launcher);
        toolbar.getMenu().getItem(0).setOnMenuItemClickListener(new SettingsMenuListener(this));
        // Above 500 dp wide, e.g. a 600 dp screen, the item shows in the toolbar; narrower screens
        // keep it in the overflow menu.
        if (screenWidthDp > 500) {
            toolbar.getMenu().getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            toolbar.getMenu().getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        toolbar.getMenu().getItem(1).setOnMenuItemClickListener(new AddLocationMenuListener(this));
        if (screenWidthDp > 500) {
            toolbar.getMenu().getItem(1).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            toolbar.getMenu().getItem(1).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        if (AppState.instance.weatherLocations.size() > 0) {
            for (int i = 0; i < AppState.instance.weatherLocations.size(); i++) {
                // Each label joins the location's first two names, e.g. {"A", "B"} gives "A, B";
                // the offset of 2 skips items 0 and 1 set up above, and the listener gets the
                // location's index.
                toolbar.getMenu().add(AppState.instance.locationNames.get(i)[0] + ", " + AppState.instance.locationNames.get(i)[1]);
                toolbar.getMenu().getItem(i + 2).setOnMenuItemClickListener(new LocationMenuListener(this, i));
            }
        }
        // Runs after the menu is built so the title matches the current locationIndex.
        updateTitle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops AppState's reference to this destroyed activity; the next onCreate sets it again.
        AppState.instance.activity = null;
        System.out.println("MainActivity Destroyed");
    }

    /**
     * Refreshes the visible page and titles the toolbar with the selected location, or with
     * placeholder text.
     */
    public void updateTitle() {
        int position = viewPager.getCurrentItem();
        // The page fragment is looked up by the tag "f" plus the position; if none has that tag
        // yet, nothing is refreshed.
        String tag = "f" + position;
        WeatherFragment fragment = (WeatherFragment)getSupportFragmentManager().findFragmentByTag(tag);
        if(fragment != null){
            fragment.refreshContent();
        }
        AppState app = AppState.instance;

        if (app.locationNames.size() > 0) {
            // Locations can exist while none is selected (index -1), which shows the same text as
            // having none.
            if (app.locationIndex > -1) {
                toolbar.setTitle(app.locationNames.get(app.locationIndex)[0] + ", " + app.locationNames.get(app.locationIndex)[1]);
            } else {
                toolbar.setTitle("No locations added yet!");
            }
        } else {
            toolbar.setTitle("No locations added yet!");
        }
        toolbar.setSubtitle(getString(R.string.app_name));
    }

}
