package org.obsavia.stupidsimpleweather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.obsavia.stupidsimpleweather.Screens.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Locale;

import app.forecast.list.ListItem;
import app.weather.core.AppState;
import app.weather.data.WeatherFetcher;
import material.util.MaterialUtils;
import stubserver.StubServer;

/** The rules the pages rest on: region lookup, icons, the card builder and the fetcher's failures. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void regionLookupSkipsTheContinentalMapsAndIconsFollowDayAndNight() {
        // St. Louis's coordinates fall in regions 4 and 15, while a point in France yields an
        // empty array.
        assertArrayEquals(new int[] {4, 15}, MaterialUtils.findRegionIndices("38.627", "-90.1994"));
        assertArrayEquals(new int[] {}, MaterialUtils.findRegionIndices("48.85", "2.35"));
        assertEquals(R.drawable.rain, MaterialUtils.getWeatherIcon("rain", true));
        assertEquals(R.drawable.nrain, MaterialUtils.getWeatherIcon("rain", false));
        // An icon name with no drawable of its own falls back to few.
        assertEquals(R.drawable.few, MaterialUtils.getWeatherIcon("volcano", false));
    }

    @Test
    public void cardBuilderMarksMissingWindAndAlerts() throws Exception {
        // The card builder reads the station through AppState's current location, so this test
        // sets one station and selects index 0.
        AppState.instance = new AppState();
        AppState.instance.locationStations = new ArrayList<>();
        AppState.instance.locationStations.add(new String[] {"KXYZ", "Test Field"});
        AppState.instance.locationIndex = 0;
        // Night "bkn" icon, zero wind speed with a null direction, and 20 °C.
        JSONObject calm = new JSONObject("{\"icon\":\"https://api.weather.gov/icons/land/night/bkn?size=medium\","
                + "\"windSpeed\":{\"value\":0},\"windDirection\":{\"value\":null},\"temperature\":{\"value\":20}}");
        ListItem[] cards = MaterialUtils.buildWeatherCards(calm, null, 0);
        // 20 °C is shown as 68F: 20 × 9 / 5 + 32 = 68.
        assertTrue(cards[0].title.contains("Test Field (KXYZ)") && cards[0].title.contains("68F"));
        assertEquals(R.drawable.nbkn, cards[0].iconRes);
        // A wind speed of 0 gives the calm icon; a null alert array gives the error card.
        assertEquals(R.drawable.calmwind, cards[1].iconRes);
        assertTrue(cards[2].title.contains("Error getting data!"));

        cards = MaterialUtils.buildWeatherCards(new JSONObject("{\"windSpeed\":{\"value\":null}}"), new JSONObject[0], 0);
        // A null wind speed gives the alert icon, and an empty alert array gives the no-alerts
        // card.
        assertEquals(android.R.drawable.ic_dialog_alert, cards[1].iconRes);
        assertTrue(cards[2].title.contains("No weather alerts"));

        // An icon name with a probability, and a visibility where the locale writes a decimal comma
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // The icon "rain,40" carries a probability after the comma, yet it must map to rain;
            // 16093 m is 16093 / 1609.34 ≈ 10.00 miles, written "10,00" in the German locale.
            cards = MaterialUtils.buildWeatherCards(new JSONObject("{\"icon\":\"https://api.weather.gov/icons/land/day/rain,40?size=medium\","
                    + "\"visibility\":{\"value\":16093}}"), new JSONObject[0], 0);
        } finally {
            // The default locale is restored in finally so other tests keep their number format.
            Locale.setDefault(locale);
        }
        assertEquals(R.drawable.rain, cards[0].iconRes);
        assertTrue(cards[0].title.contains("10,00 Miles"));
    }

    @Test
    public void fetcherGivesUnknownPointsAndAlertsByState() {
        StubServer.start();
        WeatherFetcher fetcher = new WeatherFetcher();
        // A point with no forecast grid gives eight fields, all UNKNOWN except the latitude and
        // longitude at indices 5 and 6.
        assertArrayEquals(new String[] {"UNKNOWN", "UNKNOWN", "UNKNOWN", "UNKNOWN", "UNKNOWN", "48.85", "2.35", "UNKNOWN"},
                fetcher.fetchPointInfo(48.85, 2.35));
        // MO has two alerts and IL none.
        assertEquals(2, fetcher.fetchAlerts("MO").length);
        assertEquals(0, fetcher.fetchAlerts("IL").length);
        // A failed download yields null.
        assertEquals(null, fetcher.fetchBytes("https://radar.weather.gov/ridge/lite/KLSX_loop.png"));
    }

    @Test
    public void savedSelectionPastTheLocationsIsDropped() throws Exception {
        saveLocation("[\"54\",\"63\",\"LSX\",\"38.627\",\"-90.1994\"]", "[\"St. Louis\",\"MO\"]", "[\"KSTL\",\"St. Louis\"]",
                "https://radar.weather.gov/ridge/lite/KLSX_loop.gif");
        // The saved selection is 1, but only index 0 exists.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", 0).edit().putInt("currentLocation", 1).commit();
        MainActivity main = startMain().get();
        // The start drops the selection to -1 and keeps the one saved location.
        assertEquals(-1, AppState.instance.locationIndex);
        assertEquals(1, AppState.instance.weatherLocations.size());
        assertEquals("No locations added yet!", main.toolbar.getTitle().toString());
    }
}
