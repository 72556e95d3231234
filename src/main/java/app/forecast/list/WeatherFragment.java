/*
 * Shows one card list for the selected location, picked by the fragment argument "param1": 0 shows
 * current conditions with alerts, 1 hourly periods, 2 daily periods and 3 radar regions.
 * refreshContent runs on every resume and pull-to-refresh and reads the shared AppState.instance
 * caches. If the slot for the current location is missing or past its lifetime, it starts a
 * WeatherLoadTask; otherwise it draws the cached data. The task downloads into those same AppState
 * arrays on a worker thread, stamps per-location times, then draws on the main thread. Every show
 * method builds a ListItem array and installs a new ItemAdapter on the RecyclerView that
 * onViewCreated creates.
 */
package app.forecast.list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obsavia.stupidsimpleweather.R;

import app.weather.core.AppState;
import app.weather.data.RadarRegions;
import material.util.MaterialUtils;

/**
 * The list is never edited in place: each show method makes a new ItemAdapter, so the screen
 * always matches the last array built.
 */
public class WeatherFragment extends Fragment {

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public ItemAdapter adapter;
    /**
     * This class only reads this field, as the context handed to the LinearLayoutManager in
     * onViewCreated.
     */
    public Context context;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Every branch in refreshContent, WeatherLoadTask and showForecastPeriods switches on this
     * value; values other than 0 to 3 match no branch, so nothing loads or draws.
     */
    public Integer forecastType;

    /**
     * Reads the type before any view exists, so onViewCreated and onResume already see it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // This is set only when the arguments are non-null. Otherwise forecastType stays null and the
            // first int comparison throws NullPointerException.
            forecastType = getArguments().getInt("param1");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The fragment lifecycle runs onViewCreated before onResume, so recyclerView and swipeRefresh
     * exist by the time refreshContent uses them. Refreshing here means returning to the fragment
     * reloads data whose cache time has run out.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshContent();
    }

    /**
     * Builds one HTML card per forecast period, for hourly data (type 1) or daily data (type 2),
     * and shows them. A null array gives a single alert card instead. A null slot in the array
     * gives a no-data card, and so does a period whose isDaytime is JSON null.
     */
    public void showForecastPeriods(JSONObject[] forecastData) {
        ListItem[] forecastCardsList;

        if (forecastData != null) {
            // There is one card per period, at the same index. forecastType 1 formats hourly
            // periods with hour and date, 2 formats named daily periods with a detailed text. With
            // any other forecastType, every slot stays null.
            forecastCardsList = new ListItem[forecastData.length];

            if (forecastType == 1) {
                for (int j = 0; j < forecastData.length; j++) {

                    // A null slot gets the placeholder card in the else branch below, so the card
                    // count still equals the period count.
                    if (forecastData[j] != null) {
                        try {
                            String isDayTimeString;
                            // Reading a JSON null through getString gives the text "null". That is
                            // how the placeholder period built in doInBackground for an unknown
                            // grid point is spotted here.
                            isDayTimeString = forecastData[j].getString("isDaytime");
                            if (!isDayTimeString.equals("null")) {
                                String shortForecast = "";

                                int start, finish;
                                String icon;

                                int iconResId;

                                String month = "";
                                String timeStart = "";
                                String day = "";

                                boolean isDaytime;

                                try {
                                    isDaytime = forecastData[j].getBoolean("isDaytime");
                                    if (isDaytime) {
                                        // The icon name starts right after "day/" or "night/",
                                        // which is why 4 or 6 is added to the index of the word.
                                        // For a path ending in "day/rain,40?size=small", start
                                        // lands on the "r" of "rain".
                                        start = forecastData[j].getString("icon").indexOf("day");
                                        start += 4;
                                    } else {
                                        start = forecastData[j].getString("icon").indexOf("night");
                                        start += 6;
                                    }
                                    // The name ends where the query string begins, so
                                    // substring(start, finish) yields for example "rain,40".
                                    finish = forecastData[j].getString("icon").indexOf("?");

                                    icon = forecastData[j].getString("icon").substring(start, finish);

                                    // Cutting at the last "/" keeps only the leading name of a
                                    // combined icon, and cutting at the last "," then drops a
                                    // trailing number. For example, "tsra,40/rain,20" becomes
                                    // "tsra,40" and then "tsra".
                                    if (icon.contains("/"))
                                        icon = icon.substring(0, icon.lastIndexOf("/"));
                                    if (icon.contains(","))
                                        icon = icon.substring(0, icon.lastIndexOf(","));

                                    // Takes the two characters after the 'T' of the start time,
                                    // which form the hour of day in 24-hour form.
                                    timeStart = forecastData[j].getString("startTime");
                                    // two-digit hour after the 'T'
                                    timeStart = timeStart.substring(timeStart.indexOf("T") + 1, timeStart.indexOf("T") + 1 + 2);
                                    // indexOf finds the dash after the year. The month is the two
                                    // characters after it, and the day is the two characters four
                                    // places on, past month digits and the second dash.
                                    day = forecastData[j].getString("startTime").substring(forecastData[j].getString("startTime").indexOf("-") + 4, forecastData[j].getString("startTime").indexOf("-") + 4 + 2);
                                    month = forecastData[j].getString("startTime").substring(forecastData[j].getString("startTime").indexOf("-") + 1, forecastData[j].getString("startTime").indexOf("-") + 1 + 2);
                                    // Maps the month number 1 to 12 to its English name. parseInt
                                    // ignores a leading zero, so "05" matches 5; any other number
                                    // keeps its digits.
                                    if (Integer.parseInt(month) == 1)
                                        month = "January";
                                    else if (Integer.parseInt(month) == 2)
                                        month = "February";
                                    else if (Integer.parseInt(month) == 3)
                                        month = "March";
                                    else if (Integer.parseInt(month) == 4)
                                        month = "April";
                                    else if (Integer.parseInt(month) == 5)
                                        month = "May";
                                    else if (Integer.parseInt(month) == 6)
                                        month = "June";
                                    else if (Integer.parseInt(month) == 7)
                                        month = "July";
                                    else if (Integer.parseInt(month) == 8)
                                        month = "August";
                                    else if (Integer.parseInt(month) == 9)
                                        month = "September";
                                    else if (Integer.parseInt(month) == 10)
                                        month = "October";
                                    else if (Integer.parseInt(month) == 11)
                                        month = "November";
                                    else if (Integer.parseInt(month) == 12)
                                        month = "December";

                                    // Turns the 24-hour value into a 12-hour label: "00" gives
                                    // "Midnight", "12" gives "Noon", "09" gives "9 AM" and "15"
                                    // gives "3 PM".
                                    if (Integer.parseInt(timeStart) == 0)
                                        timeStart = "Midnight";
                                    else if (Integer.parseInt(timeStart) == 12)
                                        timeStart = "Noon";
                                    else if (Integer.parseInt(timeStart) < 12)
                                        timeStart = Integer.parseInt(timeStart) + " " + "AM";
                                    else
                                        timeStart = (Integer.parseInt(timeStart) - 12) + " " + "PM";

                                    // The resource id comes from MaterialUtils.getWeatherIcon,
                                    // which gets both the trimmed name and the day flag.
                                    iconResId = MaterialUtils.getWeatherIcon(icon, isDaytime);

                                    // Builds the card's main text as an HTML fragment: hour and
                                    // date, temperature in F, wind speed and direction, then the
                                    // short forecast. The last font tag is left open.
                                    shortForecast = "<html><font color='blue'>" + timeStart + "</font><font color='black'> - " + month + " " + day + "<br>Temp: </font><font color='purple'>" + forecastData[j].getString("temperature") +
                                            "F</font><font color='black'>, Wind: </font><font color='purple'>" + forecastData[j].getString("windSpeed") + " " +
                                            forecastData[j].getString("windDirection") + "</font><br><font color='#1874cd'>" + forecastData[j].getString("shortForecast");

                                    // Hourly cards get an empty second text.
                                    forecastCardsList[j] = new ListItem(shortForecast, "", iconResId, forecastType);

                                    continue;
                                } catch (JSONException ex) {
                                    // If any field read in this try fails, no card is made and
                                    // this slot of forecastCardsList stays null in the array given
                                    // to the adapter.
                                    ex.printStackTrace();

                                }
                            } else {
                                // An isDaytime of JSON null marks a period with no data. It gets a
                                // warning card with the alert icon and a second text on station
                                // outages.
                                String shortForecast = "<html>Time: NULL<br>";

                                shortForecast += "Temp: NULL, Wind: NULL NULL<br><font color='red'> No data for this location try a nearby location. Some areas outside of the continental US " +
                                        "are not supported or partially supported. If this location usually works, then the weather station is possibly down for maintenance.</font>";

                                forecastCardsList[j] = new ListItem(shortForecast, "</font><font color='black'>Sometimes weather stations malfunction. While its out, try another nearby location.",
                                        android.R.drawable.ic_dialog_alert, forecastType);
                            }

                        } catch (JSONException e) {
                            // An exception from the outer getString of isDaytime also leaves this
                            // slot null.
                            e.printStackTrace();
                        }
                    } else {
                        // Missing period: show a placeholder card
                        String shortForecast = "<html>Time: NULL<br>";

                        shortForecast += "Temp: NULL, Wind: NULL NULL<br><font color='red'> No data for this location try a nearby location. Some areas outside of the continental US " +
                                "are not supported or partially supported. If this location usually works, then the weather station is possibly down for maintenance.</font>";

                        forecastCardsList[j] = new ListItem(shortForecast, "</font><font color='black'>Sometimes weather stations malfunction. While its out, try another nearby location.",
                                android.R.drawable.ic_dialog_alert, forecastType);
                    }
                }
            } else if (forecastType == 2) {
                // Same per-slot handling as the hourly branch, but the card shows the period's
                // name in place of a formatted hour and date, and it has a detailed second text.
                for (int j = 0; j < forecastData.length; j++) {
                    if (forecastData[j] != null) {
                        try {
                            String isDayTimeString;
                            isDayTimeString = forecastData[j].getString("isDaytime");
                            if (!isDayTimeString.equals("null")) {
                                String shortForecast = "";

                                int start, finish;
                                String icon;

                                int iconResId;

                                boolean isDaytime;

                                try {
                                    isDaytime = forecastData[j].getBoolean("isDaytime");
                                    if (isDaytime) {
                                        // Same icon-path parsing as for hourly periods: skip past
                                        // "day/" or "night/", stop at "?", then trim at the last
                                        // "/" and ",".
                                        start = forecastData[j].getString("icon").indexOf("day");
                                        start += 4;
                                    } else {
                                        start = forecastData[j].getString("icon").indexOf("night");
                                        start += 6;
                                    }
                                    finish = forecastData[j].getString("icon").indexOf("?");

                                    icon = forecastData[j].getString("icon").substring(start, finish);

                                    if (icon.contains("/"))
                                        icon = icon.substring(0, icon.lastIndexOf("/"));
                                    if (icon.contains(","))
                                        icon = icon.substring(0, icon.lastIndexOf(","));

                                    iconResId = MaterialUtils.getWeatherIcon(icon, isDaytime);

                                    String tempType = "";
                                    // Daytime periods label their temperature as the high and
                                    // night periods as the low.
                                    if (isDaytime)
                                        tempType = "High temp:";
                                    else
                                        tempType = "Low temp:";


                                    // The daily card opens with the period name, for example a
                                    // weekday, then temperature, wind and short forecast, leaving
                                    // the last font tag open.
                                    shortForecast = "<html><font color='blue'>" + forecastData[j].getString("name") + "</font><font color='black'> <br>" + tempType + " </font><font color='purple'>" + forecastData[j].getString("temperature") +
                                            "F</font><br><font color='black'>Wind: </font><font color='purple'>" + forecastData[j].getString("windSpeed") + " " +
                                            forecastData[j].getString("windDirection") + "</font><br><font color='#1874cd'>" + forecastData[j].getString("shortForecast");

                                    // The detailed text starts with "</font>", which matches the
                                    // open font tag at the end of shortForecast.
                                    String detailedForecast = "</font><font color='#104e8b'>" + forecastData[j].getString("detailedForecast");

                                    forecastCardsList[j] = new ListItem(shortForecast, detailedForecast, iconResId, forecastType);
                                } catch (JSONException ex) {
                                    // A failed field read leaves this slot null, as in the hourly
                                    // branch.
                                    ex.printStackTrace();

                                }
                            } else {
                                // Placeholder for a period whose isDaytime is JSON null, laid out
                                // in the daily card format.
                                String shortForecast = "<html>NULL - Temp: NULL<br>";

                                shortForecast += "Wind: NULL NULL<br><font color='red'> No data for this location try a nearby location. Some areas outside of the continental US " +
                                        "are not supported or partially supported. If this location usually works, then the weather station is possibly down for maintenance.</font>";

                                forecastCardsList[j] = new ListItem(shortForecast, "</font><font color='black'>Sometimes weather stations malfunction. While its out, try another nearby location.",
                                        android.R.drawable.ic_dialog_alert, forecastType);
                            }

                        } catch (JSONException e) {
                            // A failure reading isDaytime itself leaves the slot null.
                            e.printStackTrace();
                        }
                    } else {
                        // Missing period: show a placeholder card
                        String shortForecast = "<html>NULL - Temp: NULL<br>";

                        shortForecast += "Wind: NULL NULL<br><font color='red'> No data for this location try a nearby location. Some areas outside of the continental US " +
                                "are not supported or partially supported. If this location usually works, then the weather station is possibly down for maintenance.</font>";

                        forecastCardsList[j] = new ListItem(shortForecast, "</font><font color='black'>Sometimes weather stations malfunction. While its out, try another nearby location.",
                                android.R.drawable.ic_dialog_alert, forecastType);
                    }
                }
            }
        } else {
            // A null array gives a one-card list telling the user to try a nearby or more inland
            // location.
            String shortForecast = "<html>Time: NULL<br>";

            shortForecast += "Temp: NULL, Wind: NULL NULL<br><font color='red'>No data for this location try a nearby location. If a coastal location, try more inland.";

            String detailedForecast = "</font><font color='black'>Some locations, particularly ones that are not part of the mainland US and on the coast, may not work properly. Try another nearby location.";

            forecastCardsList = new ListItem[]{new ListItem(shortForecast, detailedForecast, android.R.drawable.ic_dialog_alert, forecastType)};
        }

        // Replaces the adapter, so any earlier spinner or error card disappears.
        adapter = new ItemAdapter(getActivity(), forecastCardsList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The view is not attached to container here (false), because the fragment framework adds the
     * returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_card, container, false);
        return v;
    }

    /**
     * Runs before onResume. It wires the list and the refresh gesture, then shows a spinner card
     * so the screen is not empty until refreshContent replaces it.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        layoutManager = new LinearLayoutManager(context);
        recyclerView = v.findViewById(R.id.recyclerViewFragment);
        // Fixed size tells the RecyclerView that item changes do not alter its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container_fragment);

        // A pull gesture reruns refreshContent, which either draws cached data or starts a
        // download. Either way it clears the refresh indicator at its end.
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshContent();
                    }
                });

        System.out.println("****************************** COUNTER: " + forecastType);
        // This placeholder stays only until onResume's refreshContent draws data or a
        // WeatherLoadTask replaces it.
        showMessageCard("Downloading...", true);
    }

    /**
     * Shows a list of exactly one card holding listString. It uses the loading drawable while work
     * is pending and the info icon for plain messages such as "No locations added yet".
     */
    public void showMessageCard(String listString, boolean showSpinner) {
        int iconResId;

        if (showSpinner)
            iconResId = R.drawable.loading;
        else
            iconResId = android.R.drawable.ic_dialog_info;

        // The card has no second text, and it carries forecastType like every other card here.
        ListItem[] loadingCard = {new ListItem(listString, "", iconResId, forecastType)};
        adapter = new ItemAdapter(getActivity(), loadingCard);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Card building for current conditions is left to MaterialUtils.buildWeatherCards, which gets
     * both the observation and the alert array. A null observation gives one alert card.
     */
    public void showCurrentConditions(JSONObject currentConditionsData, JSONObject[] currentConditionsAlerts) {
        ListItem[] weatherCardsList;

        if (currentConditionsData != null) {
            // The alert array can be whatever the last fetch stored, including null, and it is
            // passed through as is.
            weatherCardsList = MaterialUtils.buildWeatherCards(currentConditionsData, currentConditionsAlerts, forecastType);
            adapter = new ItemAdapter(getActivity(), weatherCardsList);

        } else {
            String shortForecast = "<html><font color='red'>No data for this location try a nearby location. If a coastal location, try more inland.";

            String detailedForecast = "</font><font color='black'>Some locations, particularly ones that are not part of the mainland US and on the coast, may not work properly. Try another nearby location.";

            ListItem[] error = { new ListItem(shortForecast, detailedForecast, android.R.drawable.ic_dialog_alert, forecastType) };

            adapter = new ItemAdapter(getActivity(), error);
        }

        // Both branches have set adapter, so this one call installs either the cards or the error.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds a list of region cards: an empty first card, one card per region index with that
     * index as its second text, then a final card with index 0. For regionList {5, 7} the cards
     * carry "", "5", "7", "0". An empty list gives "", "0".
     */
    public void showRegionList(int[] regionList) {
        // The two extra slots are the leading empty card and the trailing region-0 card.
        // regionList must be non-null.
        ListItem[] regionCards = new ListItem[2 + regionList.length];
        String shortForecast, detailedForecast;

        shortForecast = "";
        detailedForecast = "";

        regionCards[0] = new ListItem(shortForecast, detailedForecast, android.R.drawable.ic_dialog_info, forecastType);

        for (int i = 0; i < regionList.length; i++) {
            shortForecast = "";
            detailedForecast = regionList[i] + "";

            regionCards[i + 1] = new ListItem(shortForecast, detailedForecast, android.R.drawable.ic_dialog_info, forecastType);

            // Debug output of each region index added.
            System.out.println("****** Region: " + regionList[i]);
        }

        // Both branches fill the final slot: with no regions, regionCards.length - 1 is 1. Region
        // 0 is the one doInBackground downloads on every radar load.
        if (regionList.length > 0) {
            shortForecast = "";
            detailedForecast = 0 + "";

            regionCards[regionCards.length - 1] = new ListItem(shortForecast, detailedForecast, android.R.drawable.ic_dialog_info, forecastType);
        } else {
            shortForecast = "";
            detailedForecast = 0 + "";

            regionCards[1] = new ListItem(shortForecast, detailedForecast, android.R.drawable.ic_dialog_info, forecastType);
        }

        adapter = new ItemAdapter(getActivity(), regionCards);
        recyclerView.setAdapter(adapter);
    }

    /**
     * For the current type, decides between drawing cached data and starting a WeatherLoadTask. A
     * slot counts as stale once its stamp plus the type's lifetime is not past
     * System.currentTimeMillis, so all values are milliseconds. With stamp 1,000,000 and a
     * lifetime of 600,000, data is reused until time 1,600,000 and reloaded from then on.
     */
    public void refreshContent() {

        System.out.println("****************************** Updating... " + forecastType);

        // Current conditions need both the observation and the alerts to be present and fresh; any
        // one missing or stale reloads both.
        if (forecastType == 0) {

            // A locationIndex of -1 or less means no location is selected, so nothing is indexed
            // and a hint card is shown.
            if (AppState.instance.locationIndex <= -1) {
                showMessageCard("No locations added yet. Tap here to add a location.", false);
            } else {

                // The whole cache array is still null before the first load, so the per-location
                // checks below would fail; the task creates it.
                if (AppState.instance.currentConditions == null) {
                    System.out.println("****************************** All Current NULL, Downloading...");
                    new WeatherLoadTask().execute(); // Current Conditions + Alerts
                }  else {
                    System.out.println("****************************** All Current OK");

                    // Four tests, any one of which forces a download: no observation, observation
                    // stamp expired, no alerts, alert stamp expired. Both stamps use the same
                    // timeCurrent lifetime.
                    if (AppState.instance.currentConditions[AppState.instance.locationIndex] == null || AppState.instance.locationCurrentTimes.get(AppState.instance.locationIndex) + AppState.instance.timeCurrent <= System.currentTimeMillis()
                            || AppState.instance.locationCurrentAlerts[AppState.instance.locationIndex] == null || AppState.instance.locationAlertTimes.get(AppState.instance.locationIndex) + AppState.instance.timeCurrent <= System.currentTimeMillis()) {

                        System.out.println("****************************** Single Current NULL, Downloading...");
                        new WeatherLoadTask().execute(); // Current Conditions + Alerts

                    } else {

                        // Cached and fresh: drawn directly with no network work.
                        showCurrentConditions(AppState.instance.currentConditions[AppState.instance.locationIndex], AppState.instance.locationCurrentAlerts[AppState.instance.locationIndex]);

                        System.out.println("****************************** Single Current OK");
                    }
                }
            }
        } else if (forecastType == 1) {
            // Hourly branch: same pattern, with hourlyForecasts, locationHourlyTimes and the
            // timeHourly lifetime.
            if (AppState.instance.locationIndex <= -1) {
                showMessageCard("No locations added yet. Tap here to add a location.", false);
            } else {
            if (AppState.instance.hourlyForecasts == null) {
                System.out.println("****************************** All Hourly NULL, Downloading...");
                new WeatherLoadTask().execute();

            } else {
                System.out.println("****************************** All Hourly OK");
                // Debug print of the cached stamp next to the current time for the freshness test
                // below.
                System.out.println("************************* time: " + AppState.instance.locationHourlyTimes.get(AppState.instance.locationIndex) + " -- current time: " + System.currentTimeMillis() );

                // Reloads if this location has no periods yet or if stamp plus timeHourly has been
                // reached.
                if (AppState.instance.hourlyForecasts[AppState.instance.locationIndex] == null || AppState.instance.locationHourlyTimes.get(AppState.instance.locationIndex) + AppState.instance.timeHourly <= System.currentTimeMillis()) {
                    System.out.println("****************************** Single Hourly NULL, Downloading...");
                    new WeatherLoadTask().execute();
                } else {
                    showForecastPeriods(AppState.instance.hourlyForecasts[AppState.instance.locationIndex]);
                    System.out.println("****************************** Single Hourly OK");
                }
            }
            }
        } else if (forecastType == 2) {
            // Daily branch: same pattern, with dailyForecasts, locationDailyTimes and timeDaily.
            if (AppState.instance.locationIndex <= -1) {
                showMessageCard("No locations added yet. Tap here to add a location.", false);
            } else {
            if (AppState.instance.dailyForecasts == null) {
                System.out.println("****************************** All Daily NULL, Downloading...");
                new WeatherLoadTask().execute();

            } else {
                System.out.println("****************************** All Daily OK");
                System.out.println("************************* time: " + AppState.instance.locationDailyTimes.get(AppState.instance.locationIndex) + " -- current time: " + System.currentTimeMillis() );

                // Reloads if this location has no daily periods or if stamp plus timeDaily has
                // been reached.
                if (AppState.instance.dailyForecasts[AppState.instance.locationIndex] == null || AppState.instance.locationDailyTimes.get(AppState.instance.locationIndex) + AppState.instance.timeDaily <= System.currentTimeMillis()) {
                    System.out.println("****************************** Single Daily NULL, Downloading...");
                    new WeatherLoadTask().execute();
                } else {
                    showForecastPeriods(AppState.instance.dailyForecasts[AppState.instance.locationIndex]);
                    System.out.println("****************************** Single Daily OK");
                }
            }
            }
        } else if (forecastType == 3) {
            // Radar branch: drawing needs the location's radar image, an image for every region of
            // the location, and a radar stamp younger than timeRadar.
            if (AppState.instance.locationIndex <= -1) {
                showMessageCard("No locations added yet. Tap here to add a location.", false);
            } else {
                if (AppState.instance.radarGifs == null || AppState.instance.regionGifs == null) {
                    new WeatherLoadTask().execute();
                } else {
                    // Region indices come from fields 3 and 4 of the location's entry. The same
                    // call is repeated in showRegionList's argument and in WeatherLoadTask.
                    int[] regionIndices = MaterialUtils.findRegionIndices(AppState.instance.weatherLocations.get(AppState.instance.locationIndex)[3], AppState.instance.weatherLocations.get(AppState.instance.locationIndex)[4]);
                    boolean gifOK = true;
                    // A single missing region image is enough to force a reload of all of them.
                    for (int i = 0; i < regionIndices.length; i++) {
                        if (AppState.instance.regionGifs[regionIndices[i]] == null)
                            gifOK = false;
                    }

                    // Unlike the other branches, this test is written as "still fresh" (stamp plus
                    // lifetime greater than now), with download as the else.
                    if (AppState.instance.radarGifs[AppState.instance.locationIndex] != null && gifOK && AppState.instance.locationRadarTimes.get(AppState.instance.locationIndex) + AppState.instance.timeRadar > System.currentTimeMillis())
                        showRegionList(MaterialUtils.findRegionIndices(AppState.instance.weatherLocations.get(AppState.instance.locationIndex)[3], AppState.instance.weatherLocations.get(AppState.instance.locationIndex)[4]));
                    else
                        new WeatherLoadTask().execute();
                }
            }
        }

        // Runs right after a task is started, because execute returns at once; the task shows its
        // own spinner card and turns the gesture off until it ends.
        swipeRefresh.setRefreshing(false);
        // Logs every refresh through AppState, whether it drew cached data or started a download.
        AppState.instance.logEvent("UPDATE_MAIN_ACTIVITY", "update_main_activity");
        System.out.println("****************************** Updated!");
    }

    /**
     * Inner class so it can read forecastType and call the fragment's show methods. As an
     * AsyncTask it runs onPreExecute and onPostExecute on the main thread and doInBackground on a
     * worker thread.
     */
    public class WeatherLoadTask extends AsyncTask<View, Integer, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // No pull-to-refresh while a download is running
            swipeRefresh.setEnabled(false);

            showMessageCard("Downloading...", true);

        }

        @Override
        public Void doInBackground(View... params) {
            if (forecastType == 0) {
                // Created lazily, with one slot per saved location at the time of creation.
                if (AppState.instance.currentConditions == null)
                    AppState.instance.currentConditions = new JSONObject[AppState.instance.weatherLocations.size()];

                System.out.println("*************** Current Conditions size: " + AppState.instance.currentConditions.length);

                boolean success = false;
                // Up to five attempts: a null observation (failed request) tries again, and any
                // non-null result ends the loop.
                for (int i = 0; !success && i < 5; i++) {
                    System.out.println("*************** Getting weather...");
                    JSONObject[] currentConditions = AppState.instance.currentConditions;
                    int locationIndex = AppState.instance.locationIndex;
                    // Field 0 of the location's station entry is the station id; the text "null"
                    // means the location has no station.
                    String stationId = AppState.instance.locationStations.get(locationIndex)[0];

                    // observation starts as an empty object, which a location without a station
                    // keeps. A failed request below sets it to null, so the retry loop tries again
                    // and after five failures the slot stays null.
                    JSONObject observation = new JSONObject();
                    try {
                        observation = new JSONObject("{\n            }");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // With no station, the empty observation object is stored and counts as
                    // success, so no request is made.
                    if (stationId.equals("null")) {
                        System.out.println("Skipping weather gathering because weatherstation is NULL!");
                    } else {
                        try {
                            // The station's observation list is read line by line only far enough
                            // to find the first line with a station URL. The text from "https" up
                            // to the line's last double quote is taken as the newest observation's
                            // address.
                            String observationsUrl = "https://api.weather.gov/stations/" + stationId + "/observations";
                            URLConnection connection = new URL(observationsUrl).openConnection();
                            connection.setRequestProperty("User-Agent", "forecastapp-android, contact@mail.example");
                            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                            // The first station link in the list is the newest observation
                            boolean searching = true;
                            String latestObservationUrl = "";
                            // try with an existing variable closes the reader when the block ends.
                            try (reader) {
                                while (true) {
                                    String line = reader.readLine();
                                    // searching is checked only after the next line is read, so
                                    // one more line is read after the match before the loop stops.
                                    if (line == null || !searching)
                                        break;
                                    if (line.contains("https://api.weather.gov/stations")) {
                                        latestObservationUrl = line.substring(line.indexOf("https"), line.lastIndexOf("\""));
                                        searching = false;
                                    }
                                }
                            }

                            // If no line matched, the address is empty, new URL throws a
                            // MalformedURLException (an IOException), and the attempt ends with a
                            // null observation.
                            URL url = new URL(latestObservationUrl);
                            System.out.println("*************** Downloading weather...");
                            URLConnection observationConnection = url.openConnection();
                            observationConnection.setRequestProperty("User-Agent", "forecastapp-android, contact@mail.example");
                            BufferedReader observationReader = new BufferedReader(new InputStreamReader(observationConnection.getInputStream()));
                            // Joins the whole response with newlines before parsing it as one JSON
                            // document.
                            String response = "";
                            try (observationReader) {
                                while (true) {
                                    String line = observationReader.readLine();
                                    if (line == null)
                                        break;
                                    response = response + line + "\n";
                                }
                            }
                            // Only the "properties" object of the observation is kept in the
                            // cache.
                            observation = new JSONObject(response).getJSONObject("properties");
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            observation = null;
                        }
                    }

                    // Stored in the array fetched at the start of this attempt, at the index read
                    // then.
                    currentConditions[locationIndex] = observation; // get Current Conditions
                    // Only a non-null observation ends the retries and refreshes the stamp, so a
                    // failed attempt keeps the old time and stays stale.
                    success = currentConditions[locationIndex] != null;
                    if (success)
                        AppState.instance.locationCurrentTimes.set(locationIndex, System.currentTimeMillis());
                    System.out.println("*************** Weather is null: " + (currentConditions[locationIndex] == null));
                }
                // The alert array is created lazily with one slot per saved location. Alerts are
                // fetched after the observation, whatever the observation's outcome.
                if (AppState.instance.locationCurrentAlerts == null)
                    AppState.instance.locationCurrentAlerts = new JSONObject[AppState.instance.weatherLocations.size()][];

                success = false;
                for (int i = 0; !success && i < 5; i++) {
                    System.out.println("*************** Getting alerts...");
                    int locationIndex = AppState.instance.locationIndex;
                    // Alerts come from the shared fetcher, keyed by field 1 of the location's name
                    // entry. A null result counts as failure and is retried.
                    AppState.instance.locationCurrentAlerts[locationIndex] = AppState.instance.fetcher.fetchAlerts(AppState.instance.locationNames.get(locationIndex)[1]);
                    success = AppState.instance.locationCurrentAlerts[locationIndex] != null;
                    // The alert stamp is separate from the observation stamp, and refreshContent
                    // checks both.
                    if (success)
                        AppState.instance.locationAlertTimes.set(locationIndex, System.currentTimeMillis());
                    System.out.println("*************** Alerts is null: " + (AppState.instance.locationCurrentAlerts[locationIndex] == null));
                }
            } else if (forecastType == 1) {
                // One array of periods per location, created on first use.
                if (AppState.instance.hourlyForecasts == null)
                    AppState.instance.hourlyForecasts = new JSONObject[AppState.instance.weatherLocations.size()][];

                System.out.println("*************** Hourly Forecast size: " + AppState.instance.hourlyForecasts.length);

                boolean success = false;
                for (int i = 0; !success && i < 5; i++) {
                    JSONObject[][] hourlyForecasts = AppState.instance.hourlyForecasts;
                    int locationIndex = AppState.instance.locationIndex;
                    String gridX = AppState.instance.weatherLocations.get(locationIndex)[0];
                    String gridY = AppState.instance.weatherLocations.get(locationIndex)[1];
                    String office = AppState.instance.weatherLocations.get(locationIndex)[2];

                    JSONObject[] periods;
                    // A grid point marked "UNKNOWN" skips the network and stores a placeholder.
                    if (!gridX.equals("UNKNOWN") && !gridY.equals("UNKNOWN")) {
                        try {
                            // The hourly forecast address is built from the office and the "x,y"
                            // grid point.
                            String forecastUrl = "https://api.weather.gov/gridpoints/" + office + "/" + gridX + "," + gridY + "/forecast/hourly";
                            URLConnection connection = new URL(forecastUrl).openConnection();
                            connection.setRequestProperty("User-Agent", "forecastapp-android, contact@mail.example");
                            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                            String response = "";
                            try (reader) {
                                while (true) {
                                    String line = reader.readLine();
                                    if (line == null)
                                        break;
                                    response = response + line + "\n";
                                }
                            }
                            JSONObject root = new JSONObject(response);
                            // "properties" and "periods" are read as text and parsed again, giving
                            // objects with the same content.
                            JSONObject properties = new JSONObject(root.getString("properties"));
                            JSONArray periodArray = new JSONArray(properties.getString("periods"));
                            // Periods are copied in response order, so index k in the cache is the
                            // k-th period of the response.
                            periods = new JSONObject[periodArray.length()];
                            for (int k = 0; k < periodArray.length(); k++) {
                                periods[k] = periodArray.getJSONObject(k);
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            System.out.println("ERROR ** EXCEPTION");
                            // A null result makes the loop try again, and after five failures the
                            // slot stays null.
                            periods = null;
                        }
                    } else {
                        // Unknown grid point: a single placeholder period
                        periods = new JSONObject[1];
                        try {
                            periods[0] = new JSONObject("{\n                \"number\": 1,\n                \"name\": \"NULL\",\n                \"startTime\": \"NULL\",\n                \"endTime\": \"NULL\",\n                \"isDaytime\": NULL,\n                \"temperature\": NULL ,\n                \"temperatureUnit\": \"NULL\",\n                \"temperatureTrend\": NULL,\n                \"windSpeed\": \"NULL\",\n                \"windDirection\": \"NULL\",\n                \"icon\": \"NULL\",\n                \"shortForecast\": \"No data for this location try a nearby location. If a coastal location, try more inland.\",\n                \"detailedForecast\": \"No information for this location.\"\n            }");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A placeholder is non-null, so it counts as success and gets a stamp; it is
                    // then reused until timeHourly passes.
                    hourlyForecasts[locationIndex] = periods;
                    success = hourlyForecasts[locationIndex] != null;
                    if (success)
                        AppState.instance.locationHourlyTimes.set(locationIndex, System.currentTimeMillis());
                }
            } else if (forecastType == 2) {
                // Daily forecast
                if (AppState.instance.dailyForecasts == null)
                    AppState.instance.dailyForecasts = new JSONObject[AppState.instance.weatherLocations.size()][];

                System.out.println("*************** Daily Forecast size: " + AppState.instance.dailyForecasts.length);

                boolean success = false;
                for (int i = 0; !success && i < 5; i++) {
                    // Same flow as hourly, but the address has no "/hourly" suffix and results go
                    // to dailyForecasts and locationDailyTimes.
                    JSONObject[][] dailyForecasts = AppState.instance.dailyForecasts;
                    int locationIndex = AppState.instance.locationIndex;
                    String gridX = AppState.instance.weatherLocations.get(locationIndex)[0];
                    String gridY = AppState.instance.weatherLocations.get(locationIndex)[1];
                    String office = AppState.instance.weatherLocations.get(locationIndex)[2];

                    JSONObject[] periods;
                    if (!gridX.equals("UNKNOWN") && !gridY.equals("UNKNOWN")) {
                        try {
                            // Daily forecast address for the same office and grid point.
                            String forecastUrl = "https://api.weather.gov/gridpoints/" + office + "/" + gridX + "," + gridY + "/forecast";
                            URLConnection connection = new URL(forecastUrl).openConnection();
                            connection.setRequestProperty("User-Agent", "forecastapp-android, contact@mail.example");
                            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                            String response = "";
                            try (reader) {
                                while (true) {
                                    String line = reader.readLine();
                                    if (line == null)
                                        break;
                                    response = response + line + "\n";
                                }
                            }
                            JSONObject root = new JSONObject(response);
                            JSONObject properties = new JSONObject(root.getString("properties"));
                            JSONArray periodArray = new JSONArray(properties.getString("periods"));
                            periods = new JSONObject[periodArray.length()];
                            for (int k = 0; k < periodArray.length(); k++) {
                                periods[k] = periodArray.getJSONObject(k);
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            System.out.println("ERROR ** EXCEPTION");
                            periods = null;
                        }
                    } else {
                        // Unknown grid point: a single placeholder period
                        periods = new JSONObject[1];
                        try {
                            periods[0] = new JSONObject("{\n                \"number\": 1,\n                \"name\": \"NULL\",\n                \"startTime\": \"NULL\",\n                \"endTime\": \"NULL\",\n                \"isDaytime\": NULL,\n                \"temperature\": NULL ,\n                \"temperatureUnit\": \"NULL\",\n                \"temperatureTrend\": NULL,\n                \"windSpeed\": \"NULL\",\n                \"windDirection\": \"NULL\",\n                \"icon\": \"NULL\",\n                \"shortForecast\": \"No data for this location try a nearby location. If a coastal location, try more inland.\",\n                \"detailedForecast\": \"No information for this location.\"\n            }");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Stored and stamped under the same rules as hourly periods.
                    dailyForecasts[locationIndex] = periods;
                    success = dailyForecasts[locationIndex] != null;
                    if (success)
                        AppState.instance.locationDailyTimes.set(locationIndex, System.currentTimeMillis());
                }
            } else if (forecastType == 3) {
                // Radar images are cached per location, and regional images per entry of
                // RadarRegions.radarUrls.
                if (AppState.instance.radarGifs == null)
                    AppState.instance.radarGifs = new byte[AppState.instance.weatherLocations.size()][];
                if (AppState.instance.regionGifs == null)
                    AppState.instance.regionGifs = new byte[RadarRegions.radarUrls.length][];

                boolean success = false;
                for (int i = 0; !success && i < 5; i++) {
                    int locationIndex = AppState.instance.locationIndex;
                    // The slot is null while the fetch runs, and stays null if all five attempts
                    // return null.
                    AppState.instance.radarGifs[locationIndex] = null;
                    // The image address is the location's entry in locationRadarGifUrls, fetched
                    // as raw bytes.
                    AppState.instance.radarGifs[locationIndex] = AppState.instance.fetcher.fetchBytes(AppState.instance.locationRadarGifUrls.get(locationIndex));
                    success = AppState.instance.radarGifs[locationIndex] != null;
                    if (success) {
                        // Only the location's own radar image sets the radar stamp; region
                        // downloads set none.
                        AppState.instance.locationRadarTimes.set(locationIndex, System.currentTimeMillis());
                    }
                }

                // Every region of the location is fetched again on each radar load, each with its
                // own five attempts.
                int[] regionIndices = MaterialUtils.findRegionIndices(AppState.instance.weatherLocations.get(AppState.instance.locationIndex)[3], AppState.instance.weatherLocations.get(AppState.instance.locationIndex)[4]);

                for (int j = 0; j < regionIndices.length; j++) {
                    success = false;
                    for (int i = 0; !success && i < 5; i++) {
                        // Each attempt clears the slot before fetching, so a region whose attempts
                        // all fail ends with null. refreshContent then sees gifOK false and
                        // reloads next time.
                        AppState.instance.regionGifs[regionIndices[j]] = null;
                        AppState.instance.regionGifs[regionIndices[j]] = AppState.instance.fetcher.fetchBytes(RadarRegions.radarUrls[regionIndices[j]]);
                        success = AppState.instance.regionGifs[regionIndices[j]] != null;
                        if (success)
                            System.out.println("************* Region GIF Downloaded ok: " + regionIndices[j]);
                        else
                            System.out.println("******************************* Region GIF ERROR Downloading: " + regionIndices[j]);
                    }
                }

                // Region 0, the one the last card in showRegionList refers to, is fetched on every
                // radar load, apart from the location's own regions.
                success = false;
                for (int i = 0; !success && i < 5; i++) {
                    AppState.instance.regionGifs[0] = null;
                    AppState.instance.regionGifs[0] = AppState.instance.fetcher.fetchBytes(RadarRegions.radarUrls[0]);
                    success = AppState.instance.regionGifs[0] != null;
                }
            }

            System.out.println("************* Fragment " + forecastType + " Loaded!");
            // Results go only through the AppState arrays; the Void return carries nothing.
            return null;
        }

        @Override
        public void onPostExecute(Void voidList) {
            super.onPostExecute(voidList);

            if (forecastType == 0) {
                // Only the observation decides success; the alerts passed along may still be null.
                if (AppState.instance.currentConditions == null || AppState.instance.currentConditions[AppState.instance.locationIndex] == null)
                    showMessageCard("Error getting data", false);
                else    // get Current Conditions
                    showCurrentConditions(AppState.instance.currentConditions[AppState.instance.locationIndex], AppState.instance.locationCurrentAlerts[AppState.instance.locationIndex]);
            }
            else if (forecastType == 1) {
                // A null period array after five failures shows the error card; a placeholder
                // array is drawn as a no-data card.
                if (AppState.instance.hourlyForecasts == null || AppState.instance.hourlyForecasts[AppState.instance.locationIndex] == null)
                    showMessageCard("Error getting data", false);
                else
                    showForecastPeriods(AppState.instance.hourlyForecasts[AppState.instance.locationIndex]);
            }
            else if (forecastType == 2) {
                if (AppState.instance.dailyForecasts == null || AppState.instance.dailyForecasts[AppState.instance.locationIndex] == null)
                    showMessageCard("Error getting data", false);
                else
                    showForecastPeriods(AppState.instance.dailyForecasts[AppState.instance.locationIndex]);
            }
            else if (forecastType == 3) {
                // Only the location's own radar image is checked here; region images missing after
                // their retries do not stop the region list from being drawn.
                if (AppState.instance.radarGifs == null || AppState.instance.radarGifs[AppState.instance.locationIndex] == null)
                    showMessageCard("Error getting data", false);
                else
                    showRegionList(MaterialUtils.findRegionIndices(AppState.instance.weatherLocations.get(AppState.instance.locationIndex)[3], AppState.instance.weatherLocations.get(AppState.instance.locationIndex)[4]));
            }

            // Turns the gesture back on in every case, since every branch above shows either data
            // or an error.
            swipeRefresh.setEnabled(true);
        }

    }
}
