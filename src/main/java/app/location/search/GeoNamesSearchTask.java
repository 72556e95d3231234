/*
 * Searches GeoNames for the city typed into AddLocationActivity and fills the activity's result
 * list. run works off the UI thread: it fetches up to ten matches, reduces each to name, region
 * and country, keeps only the US and five US territories, and builds LocationResult rows. Every
 * change to views goes through runOnUiThread. The progress dialog is hidden at the end on every
 * path, including an empty entry.
 */
package app.location.search;

import android.app.ProgressDialog;
import android.net.Uri;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obsavia.stupidsimpleweather.addlocation.AddLocationActivity;

public class GeoNamesSearchTask implements Runnable {

    public final AddLocationActivity activity;

    public GeoNamesSearchTask(AddLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String location = activity.cityNameField.getText().toString();
        String locationLookupQuery;

        String[][] cities = null;

        // An empty entry only shows a toast; no request is made and activity.results is left as it
        // was.
        if (location.equals("")) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity.getBaseContext(), "Please enter a city", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            //Prep location URI
            //percent-encode the text, spaces as %20
            locationLookupQuery = Uri.encode(location);

            try {
                // maxRows=10 caps the matches; the reply is a JSON object whose geonames array
                // holds them.
                URL url = new URL("http://api.geonames.org/searchJSON?q="+locationLookupQuery+"&maxRows=10&username=YOUR_GEONAMES_USERNAME");

                URLConnection uc = url.openConnection();
                uc.setRequestProperty("User-Agent", "stupidsimpleweather-android, developer@weatherapp.example");

                BufferedReader reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
                String line;
                String result = "";
                // try-with-resources on the existing reader closes it even when a read fails.
                // Lines are joined with newlines, which the JSON parser treats as whitespace.
                try (reader) {
                    while((line = reader.readLine()) != null) {
                        result += line+"\n";
                    }
                }

                JSONObject outerObject = new JSONObject(result);
                // A reply without a geonames key throws JSONException here, and it is handled the
                // same way as a network failure.
                JSONArray innerArray = new JSONArray(outerObject.getString("geonames"));
                JSONObject[] geonames = new JSONObject[innerArray.length()];
                cities = new String[geonames.length][];
                for(int j = 0; j < innerArray.length(); j++) {
                    System.out.println("Item "+j+": "+innerArray.getString(j));
                    geonames[j] = new JSONObject(innerArray.getString(j));
                    // Each field falls back through a second key to "UNKNOWN", so the equals
                    // checks below always meet a string.
                    cities[j] = new String[]{"", "", ""};
                    if (geonames[j].has("toponymName")) {
                        cities[j][0] = geonames[j].getString("toponymName");
                    } else if (geonames[j].has("name"))  {
                        cities[j][0] = geonames[j].getString("name");
                    } else {
                        cities[j][0] = "UNKNOWN";
                    }

                    if (geonames[j].has("adminCode1")) {
                        cities[j][1] = geonames[j].getString("adminCode1");
                    } else if (geonames[j].has("adminName1"))  {
                        cities[j][1] = geonames[j].getString("adminName1");
                    } else {
                        cities[j][1] = "UNKNOWN";
                    }

                    if (geonames[j].has("countryCode")) {
                        cities[j][2] = geonames[j].getString("countryCode");
                    } else if (geonames[j].has("fclName"))  {
                        cities[j][2] = geonames[j].getString("fclName");
                    } else {
                        cities[j][2] = "UNKNOWN";
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                System.out.println("ERROR ** EXCEPTION");
                // null marks the failure, which the final message uses to tell a failed search
                // from an empty one.
                cities = null;
            }

            //Parse JSON results, remove non-US results
            ArrayList<String[]> results = new ArrayList<String[]>();
            if (cities != null) {
                for (int i = 0; i < cities.length; i++) {
                    // Only these six country codes pass; a fallback of fclName or UNKNOWN never
                    // matches, so such entries are dropped.
                    if (cities[i][2].equals("US") || cities[i][2].equals("PR") || cities[i][2].equals("GU") || cities[i][2].equals("VI") || cities[i][2].equals("MP") || cities[i][2].equals("AS")) {
                        results.add(new String[] {cities[i][0], cities[i][1], cities[i][2]});
                    }
                }
            }

            //Save results to the activity
            activity.results = new LocationResult[results.size()];

            for (int i = 0; i < results.size(); i++) {
                //Create LocationResult
                String state = results.get(i)[1];
                // For territories the region is replaced by the country code. For example, an
                // entry with countryCode PR shows as "San Juan, PR" and stores state PR, whatever
                // adminCode1 held.
                if (!results.get(i)[2].equals("US")) {
                    if (results.get(i)[2].equals("PR")) {
                        state = "PR";
                    }
                    if (results.get(i)[2].equals("GU")) {
                        state = "GU";
                    }
                    if (results.get(i)[2].equals("VI")) {
                        state = "VI";
                    }
                    if (results.get(i)[2].equals("MP")) {
                        state = "MP";
                    }
                    if (results.get(i)[2].equals("AS")) {
                        state = "AS";
                    }
                }
                String locationName = results.get(i)[0]+", "+state;

                // City and state are stored apart from the display label, with the add icon
                // marking a row that can be picked.
                activity.results[i] = new LocationResult(locationName, android.R.drawable.ic_input_add, results.get(i)[0], state);
            }

            // The list is never left empty. A single alert row with empty city and state stands in
            // for no matches, or tells of a failed search.
            if (activity.results.length == 0) {
                activity.results = new LocationResult[1];
                activity.results[0] = new LocationResult(cities == null ? "Sorry, the search failed.\nCheck the connection and try again" : "Sorry, nothing turned up.\nTry another location nearby or one with a larger population", android.R.drawable.ic_dialog_alert, "", "");
            }

            // The adapter is rebuilt from activity.results on the UI thread, since views may only
            // be touched there.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.adapter = new LocationResultAdapter(activity.context, activity.results, activity.activity);
                    activity.recyclerView.setAdapter(activity.adapter);
                }
            });
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                //Dismiss Progress Dialog
                ProgressDialog progressDialog = activity.progressDialog;
                if (progressDialog != null) {
                    progressDialog.hide();
                }
            }
        });
    }
}
