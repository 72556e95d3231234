/*
 * Holds two fixed public tables: sixteen radar loop GIF URLs and sixteen integer rectangles. Both
 * arrays have length 16, so any index valid in one is valid in the other, though nothing in this
 * class links or reads them.
 */
package app.weather.data;

import android.graphics.Rect;

public class RadarRegions {

	/**
	 * Every entry is a loop GIF under the same /ridge/lite/ path; the first two differ only in
	 * CONUS versus CONUS-LARGE.
	 */
	public static final String[] radarUrls = {
			"https://radar.weather.gov/ridge/lite/CONUS_loop.gif",
			"https://radar.weather.gov/ridge/lite/CONUS-LARGE_loop.gif",
			"https://radar.weather.gov/ridge/lite/ALASKA_loop.gif",
			"https://radar.weather.gov/ridge/lite/CARIB_loop.gif",
			"https://radar.weather.gov/ridge/lite/CENTGRLAKES_loop.gif",
			"https://radar.weather.gov/ridge/lite/GUAM_loop.gif",
			"https://radar.weather.gov/ridge/lite/HAWAII_loop.gif",
			"https://radar.weather.gov/ridge/lite/NORTHEAST_loop.gif",
			"https://radar.weather.gov/ridge/lite/NORTHROCKIES_loop.gif",
			"https://radar.weather.gov/ridge/lite/PACNORTHWEST_loop.gif",
			"https://radar.weather.gov/ridge/lite/PACSOUTHWEST_loop.gif",
			"https://radar.weather.gov/ridge/lite/SOUTHEAST_loop.gif",
			"https://radar.weather.gov/ridge/lite/SOUTHMISSVLY_loop.gif",
			"https://radar.weather.gov/ridge/lite/SOUTHPLAINS_loop.gif",
			"https://radar.weather.gov/ridge/lite/SOUTHROCKIES_loop.gif",
			"https://radar.weather.gov/ridge/lite/UPPERMISSVLY_loop.gif",
	};

	/**
	 * In every entry the first value is below the third and the second below the fourth, so
	 * width() and height() are positive; indices 0 and 1 hold identical bounds, and only index 5
	 * has positive first and third values.
	 */
	public static final Rect[] regionBounds = {
			new Rect(-137, 14, -52, 50),

			new Rect(-137, 14, -52, 50),
			new Rect(-169, 47, -133, 72),
			new Rect(-70, 15, -60, 21),
			new Rect(-92, 35, -75, 48),
			new Rect(141, 10, 149, 17),
			new Rect(-174, -1, -134, 32),
			new Rect(-81, 35, -65, 48),
			new Rect(-117, 36, -100, 49),
			new Rect(-129, 34, -111, 49),
			new Rect(-127, 29, -111, 42),
			new Rect(-90, 22, -71, 36),
			new Rect(-98, 24, -81, 38),
			new Rect(-107, 24, -91, 38),
			new Rect(-119, 27, -102, 40),
			new Rect(-104, 35, -88, 49)
	};

}
