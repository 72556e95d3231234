/*
 * Opens the settings screen with a scene transition when its item in the main menu is tapped.
 */
package app.weather.core;

import android.app.ActivityOptions;
import android.content.Intent;
import android.view.MenuItem;

import org.obsavia.stupidsimpleweather.MainActivity;
import org.obsavia.stupidsimpleweather.SettingsActivity;

/**
 * Opens the settings screen from the main menu.
 */
public class SettingsMenuListener implements MenuItem.OnMenuItemClickListener {
    public final MainActivity activity;

    public SettingsMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
        // Returning false leaves the click unconsumed, so any further handling of the menu item
        // still runs.
        return false;
    }
}
