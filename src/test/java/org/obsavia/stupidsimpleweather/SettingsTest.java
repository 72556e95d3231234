/*
 * Checks that refresh times chosen on SettingsActivity's spinners reach AppState in milliseconds,
 * are saved when the screen closes, are read back by the next start and show again as the spinner
 * choices.
 */
package org.obsavia.stupidsimpleweather;

import static org.junit.Assert.assertEquals;
import static org.obsavia.stupidsimpleweather.Screens.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.weather.core.AppState;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void chosenRefreshTimesAreSavedOnCloseAndReadAtTheNextStart() {
        MainActivity main = startMain().get();
        main.toolbar.getMenu().performIdentifierAction(R.id.settings, 0);
        // Built from the intent recorded by the Settings menu action.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted()).setup();
        // Default choices before any change.
        assertEquals("60 Minutes", settings.get().spinnerTimeCurrent.getSelectedItem());
        assertEquals("2 Hours", settings.get().spinnerTimeDaily.getSelectedItem());
        assertEquals("10 Minutes", settings.get().spinnerTimeRadar.getSelectedItem());

        settings.get().spinnerTimeCurrent.setSelection(0);
        settings.get().spinnerTimeHourly.setSelection(2);
        settings.get().spinnerTimeDaily.setSelection(4);
        settings.get().spinnerTimeRadar.setSelection(1);
        // Waiting until the radar choice reaches AppState as 300000 ms (5 minutes) gives the
        // spinner callbacks time to run before the screen closes.
        waitFor(() -> AppState.instance.timeRadar == 300000L);
        // Closing the screen is what saves the choices.
        settings.pause().stop().destroy();

        startMain();
        // The new AppState must read the saved values: 300000 ms is 5 minutes, 1800000 ms is 30
        // minutes, 43200000 ms is 12 hours.
        assertEquals(300000L, AppState.instance.timeCurrent);
        assertEquals(1800000L, AppState.instance.timeHourly);
        assertEquals(43200000L, AppState.instance.timeDaily);
        assertEquals(300000L, AppState.instance.timeRadar);
        // 43200000 ms appears again as "12 Hours".
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("12 Hours", again.spinnerTimeDaily.getSelectedItem());
    }
}
