/*
 * Makes blocking HTTP requests, each with the same User-Agent header, and returns a raw body, an
 * array of alert feature objects, or an eight-slot point description. Each method catches its I/O
 * and JSON failures, prints them, and returns null or a placeholder instead of throwing.
 * fetchPointInfo writes "UNKNOWN" into fields it cannot read, and fetchBytes skips any URL
 * containing that text, so a URL carrying such a field leads to no request.
 */
package app.weather.data;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherFetcher {
	
	/**
	 * Returns the whole body, or null when the URL contains "UNKNOWN", is malformed, or the
	 * connection or read fails; blob is set only after the loop ends, so a partial body is never
	 * returned.
	 */
	public byte[] fetchBytes(String stringUrl){
		byte[] blob = null;
		if(!stringUrl.contains("UNKNOWN")){
			try {
				URL url = new URL(stringUrl);
				URLConnection ucon = url.openConnection();
				ucon.setRequestProperty("User-Agent", "weatherapp-android, contact@weatherapp.example");
				InputStream is = ucon.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// One 16 KiB buffer is reused for every read.
				byte[] byteChunk = new byte[16384];
				int n;
				// read returns -1 at end of stream. A chunk can be only partly filled, so only its
				// n bytes are copied. The stream is closed however the read ends.
				try (is) {
					while ((n = is.read(byteChunk, 0, byteChunk.length)) != -1) {
						baos.write(byteChunk, 0, n);
					}
				}
				blob = baos.toByteArray();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return blob;
	}
	
	public JSONObject[] fetchAlerts(String state){
		// Alerts for area "MP" are requested under "GU" instead.
		if(  state.equals("MP")){
			state = "GU";
		}
		URL urlAlerts;
		URLConnection connection;
		BufferedReader in;
		String inputLine;
		String stringData = "";
		JSONObject weatherData;
		JSONArray featuresData;
		JSONObject[] allitems = null;
		try {
			// The area code goes straight into the query, e.g. "TX" gives alerts/active?area=TX.
			urlAlerts = new URL("https://api.weather.gov/alerts/active?area=" + state);
			connection = urlAlerts.openConnection();
			connection.setRequestProperty("User-Agent", "weatherapp-android, contact@weatherapp.example");
			in = new BufferedReader(
					new InputStreamReader(
							connection.getInputStream()));
			try (in) {
				while ((inputLine = in.readLine()) != null) {
					// readLine strips line breaks, so each is added back; parsing starts only
					// after the whole body is read.
					stringData += inputLine + '\n';
				}
			}
			try {
				weatherData = new JSONObject(stringData);
				// The features value is taken as text and parsed again as an array; each element
				// fills one slot, so an empty features list yields an empty array, not null.
				featuresData = new JSONArray(weatherData.getString("features"));
				allitems = new JSONObject[featuresData.length()];
				for(int i = 0; i < featuresData.length(); i++){
					JSONObject item = featuresData.getJSONObject(i);
					allitems[i] = item;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse error drops any partly filled array and returns null, the same as a
				// failed request.
				allitems = null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return allitems;	
	}

	
	/**
	 * Result slots: 0 gridX, 1 gridY, 2 gridId, 3 city, 4 state, 5 latitude, 6 longitude, 7
	 * radarStation, all as text. On any failure the placeholder keeps the coordinates in slots 5
	 * and 6 and puts "UNKNOWN" in the rest.
	 */
	public String[] fetchPointInfo(double latitude, double longitude){
		URL urlPoint;
		URLConnection connection;
		BufferedReader in;
		JSONObject weatherData;
		String inputLine;
		String stringData = "";
		String[] result = new String[8];
		String[] unknownResult = {"UNKNOWN", "UNKNOWN", "UNKNOWN", "UNKNOWN", "UNKNOWN", latitude + "", longitude + "", "UNKNOWN"};

		JSONObject propertiesData;

		
		
		// CHECK GRIDS
			try {
				// Doubles are appended with Java's default text, e.g. 40.0 and -75.5 give
				// points/40.0,-75.5.
				urlPoint = new URL("https://api.weather.gov/points/" + latitude + "," + longitude);
				connection = urlPoint.openConnection();
				connection.setRequestProperty("User-Agent", "weatherapp-android, contact@weatherapp.example");
				in = new BufferedReader(
						new InputStreamReader(
								connection.getInputStream()));

				try (in) {
					while ((inputLine = in.readLine()) != null) {
						stringData += inputLine + '\n';
					}
				}
				weatherData = new JSONObject(stringData);
				propertiesData = new JSONObject(weatherData.getString("properties"));
			} catch (IOException | JSONException e) {
				e.printStackTrace();
				System.out.println("ERROR ** EXCEPTION -- " + e.toString());
				return unknownResult;
			}

		try
		{
			JSONObject relativeLocationData = new JSONObject(propertiesData.getString("relativeLocation"));


			JSONObject relativeLocationPropertiesData = new JSONObject(relativeLocationData.getString("properties"));
			String gridX = "UNKNOWN";
			String gridY= "UNKNOWN";
			String gridId= "UNKNOWN";

			// A grid field whose text is "null" leaves "UNKNOWN" in place; for the id, cwa is
			// tried next, so a "null" gridId with a usable cwa puts the cwa in slot 2. A missing
			// key throws and returns the placeholder.
			if(!propertiesData.getString("gridX").equals("null")){
				gridX = propertiesData.getString("gridX");
			}
			if(!propertiesData.getString("gridY").equals("null")){
				gridY = propertiesData.getString("gridY");
			}
			if(!propertiesData.getString("gridId").equals("null")){
				gridId = propertiesData.getString("gridId");
			}else if(!propertiesData.getString("cwa").equals("null")){
				gridId = propertiesData.getString("cwa");
			}

			result[0] = gridX;
			result[1] = gridY;
			result[2] = gridId;

			result[3] = relativeLocationPropertiesData.getString("city");
			result[4] = relativeLocationPropertiesData.getString("state");
			result[5] = "" + latitude;
			result[6] = "" + longitude;

			// radarStation, city and state get no "null" check, so their text goes in as read.
			result[7] = propertiesData.getString("radarStation");
		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("ERROR ** EXCEPTION -- " + e.toString());
			return unknownResult;
		}
			

		// If the response is empty return the unknown result
		if(stringData.equals("")){
			return unknownResult;
		}
		return result;
	}

}
