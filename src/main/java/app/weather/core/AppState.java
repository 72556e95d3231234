package app.weather.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obsavia.stupidsimpleweather.MainActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import app.weather.data.WeatherFetcher;

/**
 * The app's shared state: the saved locations, their cached weather and the refresh times. Every
 * per-location list and cache array is indexed by the same location position.
 */
public class AppState {

    public static AppState instance = new AppState();

    public MainActivity activity;
    public Context context;
    public WeatherFetcher fetcher;
    public FirebaseAnalytics analytics;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    // Selected location, -1 for none
    public int locationIndex = -1;

    // {gridX, gridY, office, latitude, longitude}, {city, state}, {station id, station name}
    public ArrayList<String[]> weatherLocations;
    public ArrayList<String[]> locationNames;
    public ArrayList<String[]> locationStations;
    public ArrayList<String> locationRadarGifUrls;

    // Last fetch time of each location, 0 for never
    public ArrayList<Long> locationCurrentTimes;
    public ArrayList<Long> locationHourlyTimes;
    public ArrayList<Long> locationDailyTimes;
    public ArrayList<Long> locationAlertTimes;
    public ArrayList<Long> locationRadarTimes;

    // Refresh times in milliseconds
    public long timeCurrent, timeHourly, timeDaily, timeRadar;

    public JSONObject[] currentConditions;
    public JSONObject[][] locationCurrentAlerts;
    public JSONObject[][] hourlyForecasts;
    public JSONObject[][] dailyForecasts;
    public byte[][] radarGifs;
    public byte[][] regionGifs;

    public void logEvent(String event, String name) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        analytics.logEvent(event, params);
    }

    /**
     * Writes the locations to stupid-settings.cfg in the format MainActivity reads, and the
     * selected location to the preferences.
     */
    public void saveLocations(Context context) {
        try {
            JSONArray settingsData = new JSONArray();
            for (int i = 0; i < weatherLocations.size(); i++) {
                JSONObject location = new JSONObject();
                location.put("grids", new JSONArray(weatherLocations.get(i)));
                location.put("names", new JSONArray(locationNames.get(i)));
                location.put("stations", new JSONArray(locationStations.get(i)));
                location.put("gifUrl", locationRadarGifUrls.get(i));
                settingsData.put(location);
            }
            FileWriter writer = new FileWriter(new File(context.getFilesDir(), "stupid-settings.cfg"));
            writer.write(settingsData.toString());
            writer.close();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        prefsEditor.putInt("currentLocation", locationIndex);
        prefsEditor.commit();
    }

    // Width and height of the main screen's layout
    public Point getLayoutDimensions() {
        return new Point(activity.rootLayout.getWidth(), activity.rootLayout.getHeight());
    }
}
