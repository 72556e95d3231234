/*
 * Robolectric tests of MainActivity's four pages: with no location, with a location saved by one
 * start and loaded by the next, and with a location whose weather fills every page. Each
 * Screens.startMain call makes a new AppState, so in savedLocationIsLoadedByTheNextStart the
 * second start can know the location only from what the first start saved.
 */
package org.obsavia.stupidsimpleweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.obsavia.stupidsimpleweather.Screens.*;

import android.view.Menu;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obsavia.stupidsimpleweather.addlocation.AddLocationActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.forecast.list.WeatherFragment;
import app.weather.core.AppState;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startWithoutLocationsShowsHintPagesThatOpenAddLocation() {
        MainActivity main = startMain().get();
        // Analytics events go to the served Firebase Analytics
        assertSame(FirebaseAnalytics.getInstance(main), AppState.instance.analytics);
        assertEquals("No locations added yet!", main.toolbar.getTitle().toString());
        assertEquals("NWS Cards", main.toolbar.getSubtitle().toString());
        Menu menu = main.toolbar.getMenu();
        // With no location the menu holds just Settings and Locations; each saved location adds
        // one item after them.
        assertEquals(2, menu.size());
        assertEquals("Settings", menu.getItem(0).getTitle().toString());
        assertEquals("Locations", menu.getItem(1).getTitle().toString());
        String[] labels = {"Current", "Hourly", "Daily", "Radar"};
        // Every tab, in order, shows the same hint card when there is no location.
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], main.tabLayout.getTabAt(i).getText().toString());
            WeatherFragment page = page(main, i);
            assertEquals("No locations added yet. Tap here to add a location.", rowText(page.recyclerView, 0));
        }
        // Tapping the hint card opens AddLocationActivity.
        row(page(main, 0).recyclerView, 0).performClick();
        assertEquals(AddLocationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void savedLocationIsLoadedByTheNextStart() {
        startMain();
        addLocation("Springfield", "Springfield, IL");
        // Adding a location selects it.
        assertEquals(0, AppState.instance.locationIndex);
        String[] grid = AppState.instance.weatherLocations.get(0);

        MainActivity main = startMain().get();
        assertEquals("Springfield, IL", main.toolbar.getTitle().toString());
        assertEquals(3, main.toolbar.getMenu().size());
        // Arrays.asList compares the arrays by content, so the grid loaded from the file must
        // equal the one held before the restart.
        assertEquals(java.util.Arrays.asList(grid), java.util.Arrays.asList(AppState.instance.weatherLocations.get(0)));
        assertEquals("KSPI", AppState.instance.locationStations.get(0)[0]);
        assertEquals("https://radar.weather.gov/ridge/lite/KILX_loop.gif", AppState.instance.locationRadarGifUrls.get(0));
    }

    @Test
    public void pagesShowTheSelectedLocationsWeather() {
        ActivityController<MainActivity> controller = startMain();
        addLocation("St. Louis", "St. Louis, MO");
        controller.pause().resume();
        MainActivity main = controller.get();

        WeatherFragment current = page(main, 0);
        assertTrue(rowText(current.recyclerView, 0).contains("St. Louis, Lambert-St. Louis International Airport (KSTL)"));
        assertTrue(rowText(current.recyclerView, 0).contains("Current conditions:"));
        assertTrue(rowText(current.recyclerView, 1).startsWith("Wind:"));
        // Four cards: conditions, wind and two alerts.
        assertEquals(4, current.adapter.items.length);
        assertTrue(rowText(current.recyclerView, 2).startsWith("Weather Alert 1 of 2:"));

        WeatherFragment hourly = page(main, 1);
        assertEquals(48, hourly.adapter.items.length);
        // An hour label such as "3 PM", Noon or Midnight, a dash, a day word and a two-digit
        // number, then temperature and wind; (?s) lets .* cross line breaks.
        assertTrue(rowText(hourly.recyclerView, 0).matches("(?s)(\\d+ (AM|PM)|Noon|Midnight) - \\w+ \\d\\d\\s*Temp: -?\\d+F, Wind: .*"));
        // The first hourly card must not carry the alert icon that marks missing data.
        assertNotEquals(android.R.drawable.ic_dialog_alert, hourly.adapter.items[0].iconRes);

        WeatherFragment daily = page(main, 2);
        assertEquals(14, daily.adapter.items.length);
        assertTrue(rowText(daily.recyclerView, 0).matches("(?s).*(High|Low) temp: -?\\d+F.*"));

        // Radar: the location's map, then its regions (Central Great Lakes 4, Upper Mississippi Valley 15) and region 0
        WeatherFragment radar = page(main, 3);
        assertEquals(4, radar.adapter.items.length);
        assertEquals("15", radar.adapter.items[2].code);
        // The location's map in radarGifs slot 0 and region 4's map were both downloaded.
        assertTrue(AppState.instance.radarGifs[0].length > 0 && AppState.instance.regionGifs[4].length > 0);
    }
}
