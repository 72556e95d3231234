/*
 * Shows place search results as tappable rows and turns a tapped place into a saved location. A
 * tap on a row with a non-empty city shows a progress dialog and starts a background thread that
 * runs addLocation. That method looks up the place's coordinates, turns them into grid point data
 * through the shared fetcher, then fetches the grid point's stations. The results go back to the
 * UI thread, which appends one entry to each of AppState's per-location lists, selects and saves
 * the new entry, and finishes the activity.
 */
package app.location.search;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obsavia.stupidsimpleweather.R;
import org.obsavia.stupidsimpleweather.addlocation.AddLocationActivity;

import app.weather.core.AppState;
import app.weather.locations.LocationAdapter;

/**
 * Binds the place search results to list_item views. Tapping a place looks up its coordinates,
 * NWS grid point and observation station, adds it as a new location and selects it.
 */
public class LocationResultAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> {
    public final Context context;
    public final LocationResult[] results;
    /**
     * Supplies the progress dialog and the UI thread for the result, and is finished after a
     * successful add.
     */
    public final AddLocationActivity activity;

    public LocationResultAdapter(Context context, LocationResult[] results, AddLocationActivity activity) {
        this.context = context;
        this.results = results;
        this.activity = activity;
    }

    @Override
    public LocationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new LocationAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return results.length;
    }

    @Override
    public void onBindViewHolder(LocationAdapter.ViewHolder holder, int position) {
        // Final so the click listener below captures this row's result; rebinding a recycled
        // holder replaces the earlier listener.
        final LocationResult result = results[position];
        holder.label.setText(result.name);
        holder.icon.setImageResource(result.iconRes);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Message rows have no city and add nothing.
                if (result.city.equals(""))
                    return;
                // Shown before the thread starts; addLocation hides it on the UI thread on both
                // the success and the failure path.
                AddLocationActivity.showProgressDialog(activity, "Adding " + result.name + "...");
                // The lookups run here rather than on the UI thread, so the screen is not blocked
                // during the downloads.
                new Thread(new Runnable() {
                    public void run() {
                        addLocation(result);
                    }
                }).start();
            }
        });
    }

    /**
     * Runs off the UI thread for the downloads, then adds the location on the UI thread: one entry
     * in each per-location list, never-fetched times, and the caches dropped so that they are
     * sized again for the new count.
     */
    public void addLocation(final LocationResult result) {
        AppState app = AppState.instance;
        // Stays null unless a matching place yields grid point data, and null later means nothing
        // is added.
        String[] point = null;
        String[] station = {"null", "null"};
        try {
            // The place's coordinates, from the same GeoNames search the search screen makes
            byte[] places = app.fetcher.fetchBytes("http://api.geonames.org/searchJSON?q=" + Uri.encode(result.city) + "&maxRows=10&username=YOUR_GEONAMES_USERNAME");
            // A null download counts as no places, so the loop below does not run and point stays
            // null.
            JSONArray geonames = places == null ? new JSONArray() : new JSONObject(new String(places)).getJSONArray("geonames");
            // The loop ends at the first match, because a non-null point fails the condition.
            for (int i = 0; i < geonames.length() && point == null; i++) {
                JSONObject place = geonames.getJSONObject(i);
                // The name is toponymName, or name when that key is absent, and the state may
                // match either adminCode1 or countryCode, so one check covers both kinds of place.
                if (place.optString("toponymName", place.optString("name")).equals(result.city)
                        && (place.optString("adminCode1").equals(result.state) || place.optString("countryCode").equals(result.state)))
                    point = app.fetcher.fetchPointInfo(place.getDouble("lat"), place.getDouble("lng"));
            }
            // The first observation station of the grid point; none is kept as the text "null"
            byte[] stations = point == null ? null : app.fetcher.fetchBytes("https://api.weather.gov/gridpoints/" + point[2] + "/" + point[0] + "," + point[1] + "/stations");
            // The URL takes the office from point[2] and the grid position from point[0] and
            // point[1].
            if (stations != null) {
                // Only the first feature is used; an empty features array throws JSONException,
                // which keeps the default station.
                JSONObject first = new JSONObject(new String(stations)).getJSONArray("features").getJSONObject(0).getJSONObject("properties");
                station = new String[] {first.getString("stationIdentifier"), first.getString("name")};
            }
        } catch (JSONException e) {
            // Whatever was set before the exception stands: a point found before a station failure
            // is still added, with the default station pair.
            e.printStackTrace();
        }
        // Copied into final locals because the anonymous Runnable cannot capture point or station,
        // which are reassigned above.
        final String[] pointInfo = point;
        final String[] stationInfo = station;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.progressDialog.hide();
                // On failure nothing is added and the activity stays open, so the user can pick
                // the place again.
                if (pointInfo == null) {
                    Toast.makeText(context, "Could not get this location, try again", Toast.LENGTH_LONG).show();
                    return;
                }
                // Elements 0, 1, 2, 5 and 6 of pointInfo fill the slots of the weatherLocations
                // layout in that order.
                app.weatherLocations.add(new String[] {pointInfo[0], pointInfo[1], pointInfo[2], pointInfo[5], pointInfo[6]});
                app.locationNames.add(new String[] {result.city, result.state});
                app.locationStations.add(stationInfo);
                // pointInfo[7] names the radar loop GIF.
                app.locationRadarGifUrls.add("https://radar.weather.gov/ridge/lite/" + pointInfo[7] + "_loop.gif");
                app.locationCurrentTimes.add(0L);
                app.locationHourlyTimes.add(0L);
                app.locationDailyTimes.add(0L);
                app.locationAlertTimes.add(0L);
                app.locationRadarTimes.add(0L);
                // The cache arrays are sized by the old location count, so they are dropped here
                // rather than extended.
                app.currentConditions = null;
                app.locationCurrentAlerts = null;
                app.hourlyForecasts = null;
                app.dailyForecasts = null;
                app.radarGifs = null;
                // The new entry is last: with two locations already saved, the index becomes 2.
                app.locationIndex = app.weatherLocations.size() - 1;
                // Runs after locationIndex is set, so the stored currentLocation points at the new
                // entry.
                app.saveLocations(context);
                app.logEvent("ADD_LOCATION", "add_location");
                activity.finish();
            }
        });
    }
}
