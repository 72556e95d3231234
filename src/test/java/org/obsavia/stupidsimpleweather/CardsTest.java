/*
 * Robolectric tests of the weather pages' cards on MainActivity: expanding a card, opening the
 * radar screen from its card, pull-to-refresh checked against the stored fetch times, switching
 * location from the toolbar menu, and the error cards for saved locations that give no weather.
 * Each test begins with Screens.startMain, which replaces AppState.instance, so fields such as
 * locationIndex and the per-location time lists belong to that run only. Pages are read through
 * Screens.page, which waits until a page's first card is no longer the loading card.
 */
package org.obsavia.stupidsimpleweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.obsavia.stupidsimpleweather.Screens.*;

import android.content.Intent;
import android.view.MenuItem;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.forecast.list.WeatherFragment;
import app.weather.core.AppState;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    /**
     * Adds the location from the add screen while MainActivity runs, then pauses and resumes
     * MainActivity so it can see the location added elsewhere; the returned activity has that
     * location selected.
     */
    static MainActivity mainWith(String city, String place) {
        ActivityController<MainActivity> controller = startMain();
        addLocation(city, place);
        controller.pause().resume();
        return controller.get();
    }

    @Test
    public void tappingACardTogglesItsDetails() {
        // Page 2 is the daily page, following the tab order Current, Hourly, Daily, Radar.
        WeatherFragment daily = page(mainWith("Denver", "Denver, CO"), 2);
        String shortText = rowText(daily.recyclerView, 0);
        row(daily.recyclerView, 0).performClick();
        // After one click the text must keep the short text as its prefix and be longer, so the
        // details are added after it rather than replacing it.
        assertTrue(rowText(daily.recyclerView, 0).startsWith(shortText));
        assertTrue(rowText(daily.recyclerView, 0).length() > shortText.length());
        row(daily.recyclerView, 0).performClick();
        // A second click must give back exactly the short text.
        assertEquals(shortText, rowText(daily.recyclerView, 0));
    }

    @Test
    public void radarCardOpensTheMapWhichDownloadsAgainWhenStale() {
        WeatherFragment radar = page(mainWith("Miami", "Miami, FL"), 3);
        row(radar.recyclerView, 0).performClick();
        // The click only records an intent; the radar screen is built from it below.
        Intent intent = nextStarted();
        assertEquals(RadarActivity.class.getName(), intent.getComponent().getClassName());
        // The default of true makes this check fail if the extra is missing; the -1 default below
        // does the same for the map index.
        assertFalse(intent.getBooleanExtra("isRegional", true));
        assertEquals(AppState.instance.locationIndex, intent.getIntExtra("mapToLoad", -1));

        RadarActivity activity = Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
        waitFor(() -> activity.radarImageView.getDrawable() != null);
        assertNotNull(activity.radarImageView.getDrawable());

        // A radar time of 0 makes the stored map look stale, so the refresh below must download
        // again and store a time above 0.
        AppState.instance.locationRadarTimes.set(0, 0L);
        // The listener is read from SwipeRefreshLayout's private field and called directly, as a
        // pull gesture would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(activity.swipeRefreshLayout, "mListener").onRefresh();
        waitFor(() -> !activity.progressDialog.isShowing());
        assertTrue(AppState.instance.locationRadarTimes.get(0) > 0);

        // Leaving the screen while a pulled refresh downloads
        ActivityController<RadarActivity> left = Robolectric.buildActivity(RadarActivity.class, intent).setup();
        // The radar time is reset so this second screen's pulled refresh has to download again.
        AppState.instance.locationRadarTimes.set(0, 0L);
        left.get().swipeRefreshLayout.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(left.get().swipeRefreshLayout, "mListener").onRefresh();
        // The screen is destroyed while the download runs; the wait below shows the download still
        // completes and stores its time.
        left.pause().stop().destroy();
        waitFor(() -> AppState.instance.locationRadarTimes.get(0) > 0);
        // A condition that is never true runs the whole wait, about 400 rounds of 25 ms, so work
        // still posted after the download reaches the main looper inside this test.
        waitFor(() -> false);

        // Opened before the caches are filled, it downloads them
        AppState.instance.radarGifs = null;
        AppState.instance.regionGifs = null;
        RadarActivity early = Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
        waitFor(() -> early.radarImageView.getDrawable() != null);
        assertNotNull(AppState.instance.radarGifs[0]);

        // Recreated after process death, before any MainActivity has built AppState
        AppState.instance = new AppState();
        Robolectric.buildActivity(RadarActivity.class, intent).setup();
    }

    @Test
    public void pullToRefreshDownloadsOnlyStaleData() {
        // Page 1 is the hourly page.
        WeatherFragment hourly = page(mainWith("Seattle", "Seattle, WA"), 1);
        long fetched = AppState.instance.locationHourlyTimes.get(0);
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(hourly.swipeRefresh, "mListener");
        // Right after the page's load the data is fresh, so this pull, given the full wait, must
        // leave the stored time unchanged.
        pull.onRefresh();
        waitFor(() -> false);
        assertEquals(fetched, (long) AppState.instance.locationHourlyTimes.get(0));
        // Backdating by exactly timeHourly makes the data as old as the refresh interval: with
        // fetched = T, the stored time becomes T − timeHourly, which the next pull must treat as
        // stale.
        AppState.instance.locationHourlyTimes.set(0, fetched - AppState.instance.timeHourly);
        pull.onRefresh();
        // The new fetch time can equal fetched when the clock has not moved, hence >= rather than
        // >.
        waitFor(() -> AppState.instance.locationHourlyTimes.get(0) >= fetched);
        assertTrue(AppState.instance.locationHourlyTimes.get(0) >= fetched);
        // Still 48 cards, so the refresh replaces the hourly cards instead of adding to them.
        assertEquals(48, hourly.adapter.items.length);
    }

    @Test
    public void choosingALocationFromTheMenuSelectsAndRemembersIt() {
        // Chicago is added first and becomes location 0; mainWith then starts again and adds New
        // York as location 1.
        startMain();
        addLocation("Chicago", "Chicago, IL");
        MainActivity main = mainWith("New York", "New York, NY");
        // Menu item 2 is Chicago because Settings and Locations come first and saved locations
        // follow in order.
        MenuItem chicago = main.toolbar.getMenu().getItem(2);
        assertEquals("Chicago, IL", chicago.getTitle().toString());
        // performItemAction is hidden from the public Menu API, so reflection calls it to act as a
        // tap on the Chicago item.
        ReflectionHelpers.callInstanceMethod(main.toolbar.getMenu(), "performItemAction",
                ClassParameter.from(MenuItem.class, chicago), ClassParameter.from(int.class, 0));
        // The choice is kept in memory and in the "currentLocation" preference, both as index 0.
        assertEquals(0, AppState.instance.locationIndex);
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", 0).getInt("currentLocation", -1));
        assertEquals("Chicago, IL", main.toolbar.getTitle().toString());
        // The current page's first card now names Chicago's station, so the page reloaded for the
        // new selection.
        assertTrue(rowText(page(main, 0).recyclerView, 0).contains("Chicago, Chicago-O'Hare International Airport (KORD)"));
    }

    @Test
    public void unknownGridPointGivesTheNoDataCard() throws Exception {
        // The saved grid fields are UNKNOWN, the form the fetcher returns for a point with no
        // forecast grid (see RulesTest), with coordinates 48.85, 2.35.
        saveLocation("[\"UNKNOWN\",\"UNKNOWN\",\"UNKNOWN\",\"48.85\",\"2.35\"]", "[\"Paris\",\"FR\"]", "[\"null\",\"null\"]",
                "https://radar.weather.gov/ridge/lite/UNKNOWN_loop.gif");
        MainActivity main = startMain().get();
        // The hourly page shows a no-data card, the current page no conditions, and the radar page
        // an error card.
        assertTrue(rowText(page(main, 1).recyclerView, 0).contains("No data for this location"));
        assertFalse(rowText(page(main, 0).recyclerView, 0).contains("Current conditions:"));
        assertEquals("Error getting data", rowText(page(main, 3).recyclerView, 0));
    }

    @Test
    public void failedDownloadGivesErrorCard() throws Exception {
        // Grid office ZZZ and station KZZZ, for which the test expects downloads to fail.
        saveLocation("[\"10\",\"10\",\"ZZZ\",\"38.6\",\"-90.2\"]", "[\"Nowhere\",\"MO\"]", "[\"KZZZ\",\"Nowhere\"]",
                "https://radar.weather.gov/ridge/lite/KLSX_loop.gif");
        MainActivity main = startMain().get();
        assertEquals("Error getting data", rowText(page(main, 2).recyclerView, 0));
        // A failed observation is not kept as fetched
        assertEquals("Error getting data", rowText(page(main, 0).recyclerView, 0));
        // A fetch time left at 0 means the next load will try the observation again.
        assertEquals(0L, (long) AppState.instance.locationCurrentTimes.get(0));
    }
}
