/*
 * Robolectric tests of adding and removing locations: searching on AddLocationActivity, keeping
 * only US results, storing a picked result in AppState's per-location lists and the settings file,
 * and deleting from ManageLocationsActivity so every parallel list, the saved file and
 * MainActivity's menu lose the location together. Screens.search and Screens.addLocation drive the
 * add screen and wait for its results or for it to finish.
 */
package org.obsavia.stupidsimpleweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.obsavia.stupidsimpleweather.Screens.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obsavia.stupidsimpleweather.addlocation.AddLocationActivity;
import org.obsavia.stupidsimpleweather.managelocation.ManageLocationsActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.weather.core.AppState;

@RunWith(RobolectricTestRunner.class)
public class LocationsTest {

    @Test
    public void searchListsUsPlacesAndPickingOneAddsAndSelectsIt() throws Exception {
        startMain();
        AddLocationActivity add = search("Springfield");
        // "Springfield" yields two results, with the Missouri one first.
        assertEquals(2, add.results.length);
        assertEquals("Springfield, MO", rowText(add.recyclerView, 0));
        assertEquals("Springfield, IL", rowText(add.recyclerView, 1));
        // Picking a result closes the add screen, which the wait below watches for.
        row(add.recyclerView, 0).performClick();
        waitFor(add::isFinishing);

        AppState app = AppState.instance;
        // The new location is the first one and is selected.
        assertEquals(0, app.locationIndex);
        assertEquals("Springfield", app.locationNames.get(0)[0]);
        // In a weatherLocations entry, index 3 holds the latitude and index 2 the three-letter
        // office code.
        assertEquals("37.2153", app.weatherLocations.get(0)[3]);
        assertEquals("SGF", app.weatherLocations.get(0)[2]);
        assertEquals("KSGF", app.locationStations.get(0)[0]);
        assertEquals("https://radar.weather.gov/ridge/lite/KSGF_loop.gif", app.locationRadarGifUrls.get(0));
        // A new location starts with alert time 0, so its alerts are fetched on first view.
        assertEquals(0L, (long) app.locationAlertTimes.get(0));
        // This is the same settings file that Screens.saveLocation writes.
        String saved = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "stupid-settings.cfg").toPath()));
        assertTrue(saved.contains("KSGF_loop.gif"));
    }

    @Test
    public void keyboardSearchKeepsOnlyUsResults() {
        startMain();
        AddLocationActivity add = Robolectric.buildActivity(AddLocationActivity.class).setup().get();
        add.cityNameField.setText("Paris");
        // IME_ACTION_SEARCH is the keyboard's search key; it runs the same lookup as the button.
        add.cityNameField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait ends once the first result carries a non-empty city, so the search has
        // returned.
        waitFor(() -> add.results[0].city.length() > 0);
        // "Paris" gives only Paris, TX; results outside the US are removed.
        assertEquals(1, add.results.length);
        assertEquals("Paris, TX", rowText(add.recyclerView, 0));
        // Outside the states the country code stands as the state
        assertEquals("San Juan, PR", rowText(search("San Juan").recyclerView, 0));
    }

    @Test
    public void emptyFieldOnlyAsksForACityAndUnknownPlaceShowsSorry() {
        startMain();
        AddLocationActivity add = Robolectric.buildActivity(AddLocationActivity.class).setup().get();
        // With the field empty, a click only shows a toast and leaves the hint row in place.
        add.lookupButton.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please enter a city", ShadowToast.getTextOfLatestToast());
        assertEquals("Enter a city above", rowText(add.recyclerView, 0));

        add = search("Atlantis");
        // An unknown place gives one "Sorry" row; clicking it neither closes the screen nor adds a
        // location.
        assertTrue(rowText(add.recyclerView, 0).startsWith("Sorry, nothing turned up."));
        row(add.recyclerView, 0).performClick();
        assertFalse(add.isFinishing());
        assertEquals(0, AppState.instance.weatherLocations.size());
    }

    @Test
    public void locationsScreenListsAddsAndDeletesEverywhere() throws Exception {
        ActivityController<MainActivity> main = startMain();
        ManageLocationsActivity manage = Robolectric.buildActivity(ManageLocationsActivity.class).setup().get();
        // With no locations the list shows a hint row; like the toolbar's add item, it opens
        // AddLocationActivity.
        assertTrue(rowText(manage.recyclerView, 0).startsWith("No locations added yet"));
        row(manage.recyclerView, 0).performClick();
        assertEquals(AddLocationActivity.class.getName(), nextStarted().getComponent().getClassName());
        manage.toolbar.getMenu().performIdentifierAction(R.id.add, 0);
        assertEquals(AddLocationActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Anchorage becomes location 0 and Honolulu location 1, and Honolulu is left selected.
        addLocation("Anchorage", "Anchorage, AK");
        addLocation("Honolulu", "Honolulu, HI");
        main.pause().resume();
        page(main.get(), 0);
        // onResume is called directly so the list is rebuilt from AppState with both locations.
        manage.onResume();
        assertEquals("Anchorage, AK\nCoordinates: 61.2181, -149.9003", rowText(manage.recyclerView, 0));

        // Clicking a location row asks for confirmation before deleting it.
        row(manage.recyclerView, 0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete Anchorage, AK?", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());

        AppState app = AppState.instance;
        // Every per-location list, and the currentConditions array too, shrinks to one entry so
        // the lists stay aligned by index.
        assertEquals(1, app.locationNames.size());
        assertEquals(1, app.weatherLocations.size());
        assertEquals(1, app.locationStations.size());
        assertEquals(1, app.locationRadarGifUrls.size());
        assertEquals(1, app.locationCurrentTimes.size());
        assertEquals(1, app.currentConditions.length);
        assertEquals("Honolulu", app.locationNames.get(0)[0]);
        // Honolulu moves from index 1 to 0 and stays selected.
        assertEquals(0, app.locationIndex);
        assertEquals(1, manage.adapter.getItemCount());
        String saved = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "stupid-settings.cfg").toPath()));
        assertFalse(saved.contains("Anchorage"));
        main.pause().resume();
        // Settings, Locations and one location: three menu items.
        assertEquals(3, main.get().toolbar.getMenu().size());
        assertEquals("Honolulu, HI", main.get().toolbar.getTitle().toString());
    }
}
