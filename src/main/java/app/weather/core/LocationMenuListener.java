/*
 * Selects the saved location at a fixed list position when its menu item is tapped. It writes the
 * position to AppState and to the preferences, then redraws the title.
 */
package app.weather.core;

import android.view.MenuItem;

import org.obsavia.stupidsimpleweather.MainActivity;

/**
 * Selects one saved location from the main menu and remembers the choice.
 */
public class LocationMenuListener implements MenuItem.OnMenuItemClickListener {
    public final MainActivity activity;
    public final int position;

    public LocationMenuListener(MainActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        AppState.instance.locationIndex = position;
        AppState.instance.prefsEditor.putInt("currentLocation", position);
        AppState.instance.prefsEditor.commit();
        // Called after locationIndex changes, so it sees the new selection.
        activity.updateTitle();
        return false;
    }
}
