/*
 * Handles taps on a row of the manage-locations list. When locations exist and the row has a
 * label, it shows a confirmation dialog. On confirm it removes the tapped position from the
 * per-location lists and arrays held in AppState, shifts the selected location index, logs an
 * event, saves, and asks the owning activity to refresh its rows. All those collections use one
 * shared index per location, so removing the same position from each keeps them aligned. When no
 * locations are saved, the tap launches the add-location screen instead.
 */
package app.weather.locations;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;
import org.obsavia.stupidsimpleweather.addlocation.AddLocationActivity;

import app.weather.core.AppState;

/**
 * One instance is built for each bound row, so each listener belongs to a single row and carries
 * that row's index.
 */
public class DeleteLocationListener implements View.OnClickListener
{
    /**
     * Gives access to the owning activity, which is used for the refresh after a delete and for
     * the transition animation when opening the add screen.
     */
    public final LocationAdapter adapter;
    /**
     * Row model; only its text is checked here, to tell a labeled row from a blank one.
     */
    public final LocationItem item;
    /**
     * Adapter index captured when the row was bound. It is used directly as the index into each
     * AppState collection, so the row order must match AppState's location order.
     */
    public final int position;

    public DeleteLocationListener(LocationAdapter adapter, LocationItem item, int position)
    {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    /**
     * Has three outcomes. With no saved location grids it opens the add-location screen. With a
     * blank row label it only shows a prompt. Otherwise it asks before deleting the location at
     * position. weatherLocations must be non-null here, since its size is read first.
     */
    @Override
    public void onClick(final View v)
    {
        // Without any saved location the item opens the add-location screen instead
        if (AppState.instance.weatherLocations.size() > 0)
        {
            // A row with an empty label gets a toast instead of the dialog, and nothing is
            // removed.
            if (!item.text.equals(""))
            {
                // The builder needs the view's context. The dialog it produces is created and
                // shown only after both buttons are configured, at the end of this branch.
                AlertDialog.Builder dialog = new AlertDialog.Builder(v.getContext());
                // The message reads the first two strings of the name entry at position, so each
                // entry in locationNames must hold at least two elements; an entry like
                // {"Springfield", "IL"} yields "delete Springfield, IL?".
                dialog.setTitle("Delete Location?")
                        .setMessage("Are you sure you want to delete " +
                                AppState.instance.locationNames.get(position)[0] + ", " +
                                AppState.instance.locationNames.get(position)[1] + "?")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener()
                        {
                            // Runs only when Delete is pressed. Its dialog parameter is the shown
                            // dialog, and it hides the outer builder variable that has the same
                            // name.
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Remove the entry at this position from every per-location list and array
                                if (AppState.instance.locationNames != null)
                                {
                                    // A list is trimmed only when it is non-null and non-empty. A
                                    // null list is logged as NULL and skipped instead of being
                                    // dereferenced.
                                    if (AppState.instance.locationNames.size() > 0)
                                    {
                                        // The size is printed before and after the removal, so the
                                        // log shows each collection shrinking by one.
                                        System.out.println("**************** locationNames: " + AppState.instance.locationNames.size());
                                        AppState.instance.locationNames.remove(position);
                                        System.out.println("**************** locationNames: " + AppState.instance.locationNames.size());
                                    }
                                } else
                                    System.out.println("**************** locationNames: " + "NULL");

                                // weatherLocations is the collection whose size decides, both in
                                // onClick and in the adapter, whether a row acts as a delete or an
                                // add button.
                                if (AppState.instance.weatherLocations != null)
                                {
                                    if (AppState.instance.weatherLocations.size() > 0)
                                    {
                                        System.out.println("**************** locationGrids: " + AppState.instance.weatherLocations.size());
                                        AppState.instance.weatherLocations.remove(position);
                                        System.out.println("**************** locationGrids: " + AppState.instance.weatherLocations.size());
                                    }
                                } else
                                    System.out.println("**************** locationGrids: " + "NULL");

                                // The station, time and radar-URL lists below repeat the same null
                                // check, size check and removal at position as the two lists
                                // above.
                                if (AppState.instance.locationStations != null)
                                {
                                    if (AppState.instance.locationStations.size() > 0)
                                    {
                                        System.out.println("**************** locationStations: " + AppState.instance.locationStations.size());
                                        AppState.instance.locationStations.remove(position);
                                        System.out.println("**************** locationStations: " + AppState.instance.locationStations.size());
                                    }
                                } else
                                    System.out.println("**************** locationStations: " + "NULL");

                                if (AppState.instance.locationRadarTimes != null)
                                {
                                    if (AppState.instance.locationRadarTimes.size() > 0)
                                    {
                                        System.out.println("**************** locationRadarTimes: " + AppState.instance.locationRadarTimes.size());
                                        AppState.instance.locationRadarTimes.remove(position);
                                        System.out.println("**************** locationRadarTimes: " + AppState.instance.locationRadarTimes.size());
                                    }
                                } else
                                    System.out.println("**************** locationRadarTimes: " + "NULL");

                                if (AppState.instance.locationAlertTimes != null)
                                {
                                    if (AppState.instance.locationAlertTimes.size() > 0)
                                    {
                                        System.out.println("**************** locationAlertTimes: " + AppState.instance.locationAlertTimes.size());
                                        AppState.instance.locationAlertTimes.remove(position);
                                        System.out.println("**************** locationAlertTimes: " + AppState.instance.locationAlertTimes.size());
                                    }
                                } else
                                    System.out.println("**************** locationAlertTimes: " + "NULL");

                                if (AppState.instance.locationCurrentTimes != null)
                                {
                                    if (AppState.instance.locationCurrentTimes.size() > 0)
                                    {
                                        System.out.println("**************** locationCurrentTimes: " + AppState.instance.locationCurrentTimes.size());
                                        AppState.instance.locationCurrentTimes.remove(position);
                                        System.out.println("**************** locationCurrentTimes: " + AppState.instance.locationCurrentTimes.size());
                                    }
                                } else
                                    System.out.println("**************** locationCurrentTimes: " + "NULL");

                                if (AppState.instance.locationHourlyTimes != null)
                                {
                                    if (AppState.instance.locationHourlyTimes.size() > 0)
                                    {
                                        System.out.println("**************** locationHourlyTimes: " + AppState.instance.locationHourlyTimes.size());
                                        AppState.instance.locationHourlyTimes.remove(position);
                                        System.out.println("**************** locationHourlyTimes: " + AppState.instance.locationHourlyTimes.size());
                                    }
                                } else
                                    System.out.println("**************** locationHourlyTimes: " + "NULL");

                                if (AppState.instance.locationDailyTimes != null)
                                {
                                    if (AppState.instance.locationDailyTimes.size() > 0)
                                    {
                                        System.out.println("**************** locationDailyTimes: " + AppState.instance.locationDailyTimes.size());
                                        AppState.instance.locationDailyTimes.remove(position);
                                        System.out.println("**************** locationDailyTimes: " + AppState.instance.locationDailyTimes.size());
                                    }
                                } else
                                    System.out.println("**************** locationDailyTimes: " + "NULL");

                                if (AppState.instance.locationRadarGifUrls != null)
                                {
                                    if (AppState.instance.locationRadarGifUrls.size() > 0)
                                    {
                                        System.out.println("**************** locationRadarGifUrls: " + AppState.instance.locationRadarGifUrls.size());
                                        AppState.instance.locationRadarGifUrls.remove(position);
                                        System.out.println("**************** locationRadarGifUrls: " + AppState.instance.locationRadarGifUrls.size());
                                    }
                                } else
                                    System.out.println("**************** locationRadarGifUrls: " + "NULL");

                                // Arrays cannot shrink in place, so a new array one element
                                // shorter is built, and each entry except the one at position is
                                // copied over in order.
                                if (AppState.instance.radarGifs != null)
                                {
                                    if (AppState.instance.radarGifs.length > 0)
                                    {
                                        System.out.println("**************** locationRadarGifs: " + AppState.instance.radarGifs.length);
                                        // Example: with length 3 and position 1 the copy has
                                        // length 2; i=0 goes to copy[0], i=1 is skipped, and i=2
                                        // goes to copy[1], leaving counter at 2.
                                        byte[][] copy = new byte[AppState.instance.radarGifs.length - 1][];
                                        // counter is the next free slot in copy; once position has
                                        // been passed it trails i by one.
                                        int counter = 0;
                                        for (int i = 0; i < AppState.instance.radarGifs.length; i++)
                                        {
                                            if (i != position)
                                            {
                                                // Only references to the inner byte arrays are
                                                // copied, so the surviving data is shared with the
                                                // old array rather than duplicated.
                                                copy[counter] = AppState.instance.radarGifs[i];
                                                counter++;
                                            }
                                        }
                                        // Replacing the field makes the shorter array the one that
                                        // later readers of AppState see.
                                        AppState.instance.radarGifs = copy;
                                        System.out.println("**************** locationRadarGifs: " + AppState.instance.radarGifs.length);
                                    }
                                } else
                                    System.out.println("**************** locationRadarGifs: " + "NULL");

                                // regionGifs is only logged here; its length does not
                                // change on delete.
                                if (AppState.instance.regionGifs != null)
                                {
                                    if (AppState.instance.regionGifs.length > 0)
                                        System.out.println("**************** regionalRadarGifs: " + AppState.instance.regionGifs.length);
                                } else
                                    System.out.println("**************** regionalRadarGifs: " + "NULL");

                                // Daily forecasts are shrunk with the same copy-without-position
                                // step as radarGifs; each location's inner JSONObject array moves
                                // as a whole.
                                if (AppState.instance.dailyForecasts != null)
                                {
                                    if (AppState.instance.dailyForecasts.length > 0)
                                    {
                                        System.out.println("**************** locationForecastsDaily: " + AppState.instance.dailyForecasts.length);
                                        JSONObject[][] copy = new JSONObject[AppState.instance.dailyForecasts.length - 1][];
                                        int counter = 0;
                                        for (int i = 0; i < AppState.instance.dailyForecasts.length; i++)
                                        {
                                            if (i != position)
                                            {
                                                copy[counter] = AppState.instance.dailyForecasts[i];
                                                counter++;
                                            }
                                        }
                                        AppState.instance.dailyForecasts = copy;
                                        System.out.println("**************** locationForecastsDaily: " + AppState.instance.dailyForecasts.length);
                                    }
                                } else
                                    System.out.println("**************** locationForecastsDaily: " + "NULL");

                                if (AppState.instance.hourlyForecasts != null)
                                {
                                    if (AppState.instance.hourlyForecasts.length > 0)
                                    {
                                        System.out.println("**************** locationForecastsHourly: " + AppState.instance.hourlyForecasts.length);
                                        // Hourly forecasts are shrunk the same way, and the
                                        // surviving locations keep their relative order.
                                        JSONObject[][] copy = new JSONObject[AppState.instance.hourlyForecasts.length - 1][];
                                        int counter = 0;
                                        for (int i = 0; i < AppState.instance.hourlyForecasts.length; i++)
                                        {
                                            if (i != position)
                                            {
                                                copy[counter] = AppState.instance.hourlyForecasts[i];
                                                counter++;
                                            }
                                        }
                                        AppState.instance.hourlyForecasts = copy;
                                        System.out.println("**************** locationForecastsHourly: " + AppState.instance.hourlyForecasts.length);
                                    }
                                } else
                                    System.out.println("**************** locationForecastsHourly: " + "NULL");
                                
                                if (AppState.instance.currentConditions != null)
                                {
                                    if (AppState.instance.currentConditions.length > 0)
                                    {
                                        System.out.println("**************** locationCurrentConditions: " + AppState.instance.currentConditions.length);
                                        // currentConditions holds one JSONObject per location
                                        // rather than an inner array, so this copy is
                                        // one-dimensional.
                                        JSONObject[] copy = new JSONObject[AppState.instance.currentConditions.length - 1];
                                        int counter = 0;
                                        for (int i = 0; i < AppState.instance.currentConditions.length; i++)
                                        {
                                            if (i != position)
                                            {
                                                copy[counter] = AppState.instance.currentConditions[i];
                                                counter++;
                                            }
                                        }
                                        AppState.instance.currentConditions = copy;
                                        System.out.println("**************** locationCurrentConditions: " + AppState.instance.currentConditions.length);
                                    }
                                } else
                                    System.out.println("**************** locationCurrentConditions: " + "NULL");

                                if (AppState.instance.locationCurrentAlerts != null)
                                {
                                    if (AppState.instance.locationCurrentAlerts.length > 0)
                                    {
                                        System.out.println("**************** locationCurrentAlerts: " + AppState.instance.locationCurrentAlerts.length);
                                        // Current alerts per location are shrunk the same way;
                                        // this is the last collection trimmed before the index
                                        // update.
                                        JSONObject[][] copy = new JSONObject[AppState.instance.locationCurrentAlerts.length - 1][];
                                        int counter = 0;
                                        for (int i = 0; i < AppState.instance.locationCurrentAlerts.length; i++)
                                        {
                                            if (i != position)
                                            {
                                                copy[counter] = AppState.instance.locationCurrentAlerts[i];
                                                counter++;
                                            }
                                        }
                                        AppState.instance.locationCurrentAlerts = copy;
                                        System.out.println("**************** locationCurrentAlerts: " + AppState.instance.locationCurrentAlerts.length);
                                    }
                                } else System.out.println("**************** locationCurrentAlerts: " + "NULL");

                                // Keep the selected location index pointing at the same entry
                                if (AppState.instance.locationIndex == position)
                                {
                                    // When the deleted location was the selected one, the
                                    // selection falls back to the first remaining location, or to
                                    // -1 when none remain. locationNames is read here without a
                                    // null check, so it must be non-null by this point.
                                    if(AppState.instance.locationNames.size() > 0)
                                        AppState.instance.locationIndex = 0;
                                    else
                                        AppState.instance.locationIndex = -1;
                                } else
                                {
                                    // A selection after the deleted position moves down by one to
                                    // follow its entry; for example, locationIndex 3 with position
                                    // 1 becomes 2. An index before position is left unchanged.
                                    if(AppState.instance.locationIndex > position)
                                        AppState.instance.locationIndex -= 1;
                                }

                                // Final bound check: an index larger than the remaining name count
                                // is reset to -1.
                                if(AppState.instance.locationIndex > AppState.instance.locationNames.size())
                                    AppState.instance.locationIndex = -1;

                                // Records the delete as a named event through AppState, before the
                                // save.
                                AppState.instance.logEvent("DELETE_LOCATION", "delete_location");

                                // Saving happens only after every collection is trimmed and
                                // locationIndex is adjusted. This way the stored lists have
                                // matching lengths and a matching selection.
                                AppState.instance.saveLocations(v.getContext());

                                // Refreshing lets the activity rebuild its rows, so new listeners
                                // are bound with positions that match the shortened collections.
                                adapter.activity.refreshLocations();
                                // Closes the confirmation only after state is saved and the list
                                // is refreshed.
                                dialog.dismiss();
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Cancel only closes the dialog and leaves AppState untouched.
                        dialog.dismiss();
                    }
                });

                // show() displays the dialog and returns at once, so any deletion happens later in
                // the button callback, not during this onClick.
                AlertDialog deleteActivationDialog = dialog.create();
                deleteActivationDialog.show();
            } else Toast.makeText(v.getContext(), "Please enter a city", Toast.LENGTH_LONG).show();
        } else
        {
            // Reached only when weatherLocations is empty.
            Intent intent = new Intent(v.getContext(), AddLocationActivity.class);
            // The transition bundle is built from the adapter's activity because
            // makeSceneTransitionAnimation takes an Activity, not the view's context.
            v.getContext().startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(adapter.activity).toBundle());
        }
    }
}
