package org.obsavia.stupidsimpleweather;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.obsavia.stupidsimpleweather.addlocation.AddLocationActivity;
import app.location.search.LocationResult;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.forecast.list.WeatherFragment;
import app.weather.core.AppState;
import stubserver.StubServer;

/** Drives the app's screens as a user would, against the stand-in server. */
public class Screens {

    /** A new app start: fresh shared state, then MainActivity as the launcher starts it. */
    public static ActivityController<MainActivity> startMain() {
        StubServer.start();
        // Loads that an earlier start left running finish before the shared state is new.
        waitFor(() -> ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        AppState.instance = new AppState();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String rowText(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.textView)).getText().toString();
    }

    /** Searches for a city on the add-location screen and waits for the result rows. */
    public static AddLocationActivity search(String city) {
        AddLocationActivity add = Robolectric.buildActivity(AddLocationActivity.class).setup().get();
        LocationResult[] before = add.results;
        add.cityNameField.setText(city);
        add.lookupButton.performClick();
        waitFor(() -> add.results != before && add.adapter.results == add.results);
        return add;
    }

    /** Adds the result row that names the place, e.g. "Springfield, IL", and waits for the screen to close. */
    public static void addLocation(String city, String place) {
        AddLocationActivity add = search(city);
        for (int i = 0; i < add.results.length; i++) {
            if (add.results[i].name.equals(place))
                row(add.recyclerView, i).performClick();
        }
        waitFor(add::isFinishing);
    }

    /** The page of a forecastType once its load has finished. */
    public static WeatherFragment page(MainActivity main, int forecastType) {
        main.viewPager.setCurrentItem(forecastType, false);
        waitFor(() -> {
            WeatherFragment page = (WeatherFragment) main.getSupportFragmentManager().findFragmentByTag("f" + forecastType);
            return page != null && page.adapter != null && page.adapter.items[0].iconRes != R.drawable.loading;
        });
        return (WeatherFragment) main.getSupportFragmentManager().findFragmentByTag("f" + forecastType);
    }

    /** Writes one saved location in the settings file's format, as if an earlier run had added it. */
    public static void saveLocation(String grids, String names, String stations, String gifUrl) throws java.io.IOException {
        java.nio.file.Files.write(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "stupid-settings.cfg").toPath(),
                ("[{\"grids\":" + grids + ",\"names\":" + names + ",\"stations\":" + stations + ",\"gifUrl\":\"" + gifUrl + "\"}]").getBytes());
        RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", 0).edit().putInt("currentLocation", 0).commit();
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
