/*
 * Gathers static helpers for a weather app and for Material and Firebase setup: unit conversions
 * that return formatted text, a mapper from icon names to drawables, a builder that turns one
 * observation JSON object plus alert objects into display cards, theme attribute lookups, shape
 * and tint helpers, animation helpers, and Firebase component wiring with a dependency cycle
 * check. buildWeatherCards is the main path for weather data. It reads the selected station from
 * AppState, parses each field, passes numbers through the conversion helpers and getWeatherIcon,
 * and puts HTML strings into ListItem objects. The resolve methods all go through
 * resolveAttribute, and the two getColorStateList overloads follow the same steps as getDrawable.
 * The class keeps no fields, so calls affect each other only through the objects passed in, the
 * AppState read and the shutdown hooks that buildSingleThreadExecutorService registers.
 */
package material.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewParent;

import app.weather.core.AppState;
import app.forecast.list.ListItem;
import app.weather.data.RadarRegions;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentNode;
import com.google.firebase.components.DependencyKey;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.DependencyCycleException;
import com.google.firebase.crashlytics.internal.common.ExecutorShutdownHook;
import com.google.firebase.crashlytics.internal.common.ExecutorThreadFactory;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.platforminfo.LibraryVersionInfo;
import com.google.firebase.platforminfo.VersionExtractor;
import com.google.firebase.platforminfo.VersionFromContextFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.KotlinVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obsavia.stupidsimpleweather.R;

/**
 * Holds only static methods and no fields, so each helper can be called without an instance and in
 * any order.
 */
public final class MaterialUtils {

    /**
     * Returns the indices of every entry in RadarRegions.regionBounds whose bounds contain the
     * given point, in ascending index order, or an empty array when none match. A null argument
     * makes Double.parseDouble throw NullPointerException, and non-numeric text throws
     * NumberFormatException; neither is caught here.
     */
    public static int[] findRegionIndices(String latitude, String longitude) {
        // The casts truncate toward zero before the bounds test, so "40.7" becomes 40 and "-74.9"
        // becomes -74; points are compared at whole-degree precision.
        int lat = (int) Double.parseDouble(latitude);
        int lon = (int) Double.parseDouble(longitude);
        ArrayList<Integer> regionIndices = new ArrayList<Integer>();
        for(int i = 0; i < RadarRegions.regionBounds.length; i++) {
            // contains takes longitude first, as the x value, and latitude second, as the y value;
            // swapping them would test the wrong point.
            if(RadarRegions.regionBounds[i].contains(lon, lat)) {
                // Indices 0 and 1 are never returned, even when their bounds contain the point;
                // only matches from index 2 upward are collected.
                if(i > 1) {
                    System.out.println("******************** FOUND Region: " + i);
                    regionIndices.add(i);
                }
            }
        }
        // The boxed list is copied into a primitive int array one element at a time, since an
        // ArrayList<Integer> cannot be returned as int[] directly.
        int[] ret = new int[regionIndices.size()];
        for(int i = 0; i < regionIndices.size(); i++) {
            ret[i] = regionIndices.get(i);
        }
        return ret;
    }

    /**
     * Converts with F = C / 5 * 9 + 32 and rounds to a whole number with the "####0" pattern,
     * using DecimalFormat's default half-even rounding. For example, 21.5 gives 70.7 and so "71",
     * and -40 gives "-40". The text carries no unit; callers append "F".
     */
    public static String celsiusToFahrenheit(double temperature) {
        DecimalFormat df = new DecimalFormat("####0");
        return df.format((temperature / 5.0) * 9.0 + 32.0);
    }

    /**
     * Multiplies by 3.2808399 feet per meter and keeps at most one decimal, dropping a trailing
     * zero. For example, 100 gives 328.08399 and so "328.1", and 0 gives "0". The decimal
     * separator follows the default locale.
     */
    public static String metersToFeet(double meters) {
        DecimalFormat df = new DecimalFormat("####0.#");
        return df.format(meters * 3.2808399);
    }

    // Get weather icon resource id
    public static int getWeatherIcon(String iconName, boolean isDaytime) {
        // Names are matched with exact, case-sensitive equals, so "BKN" or a name with spaces
        // falls through to the default. A null iconName throws NullPointerException on the first
        // comparison. The result is always a drawable id, never 0.
        int iconRes;
        if(iconName.equals("bkn")) {
            if(isDaytime)
                iconRes = R.drawable.bkn;
            else
                iconRes = R.drawable.nbkn;
        } else if(iconName.equals("skc")) {
            if(isDaytime)
                iconRes = R.drawable.skc;
            else
                iconRes = R.drawable.nskc;
        } else if(iconName.equals("few")) {
            if(isDaytime)
                iconRes = R.drawable.few;
            else
                iconRes = R.drawable.nfew;
        } else if(iconName.equals("sct")) {
            if(isDaytime)
                iconRes = R.drawable.sct;
            else
                iconRes = R.drawable.nsct;
        } else if(iconName.equals("ovc")) {
            if(isDaytime)
                iconRes = R.drawable.ovc;
            else
                iconRes = R.drawable.novc;
        } else if(iconName.equals("fog")) {
            if(isDaytime)
                iconRes = R.drawable.fog;
            else
                iconRes = R.drawable.nfog;
        } else if(iconName.equals("smoke")) {
            // Names with a single drawable ignore isDaytime; this holds for smoke, fzra, sleet,
            // rain_fzra, hurricane, tornado, dust, the five wind_ cloud names, snow_sleet,
            // tropical_storm, haze, hot, cold and blizzard.
            iconRes = R.drawable.smoke;
        } else if(iconName.equals("fzra")) {
            iconRes = R.drawable.fzra;
        } else if(iconName.equals("sleet")) {
            iconRes = R.drawable.sleet;
        } else if(iconName.equals("snow_fzra")) {
            if(isDaytime)
                iconRes = R.drawable.snow_fzra;
            else
                iconRes = R.drawable.nsnow_fzra;
        } else if(iconName.equals("rain_sleet")) {
            if(isDaytime)
                iconRes = R.drawable.rain_sleet;
            else
                iconRes = R.drawable.nrain_sleet;
        } else if(iconName.equals("rain_showers")) {
            if(isDaytime)
                iconRes = R.drawable.rain_showers;
            else
                iconRes = R.drawable.nrain_showers;
        } else if(iconName.equals("tsra")) {
            if(isDaytime)
                iconRes = R.drawable.tsra;
            else
                iconRes = R.drawable.ntsra;
        } else if(iconName.equals("snow")) {
            if(isDaytime)
                iconRes = R.drawable.snow;
            else
                iconRes = R.drawable.nsnow;
        } else if(iconName.equals("wind")) {
            if(isDaytime)
                iconRes = R.drawable.wind;
            else
                iconRes = R.drawable.nwind;
        } else if(iconName.equals("rain_showers_hi")) {
            if(isDaytime)
                iconRes = R.drawable.rain_showers_hi;
            else
                iconRes = R.drawable.nrain_showers;
        } else if(iconName.equals("rain_fzra")) {
            iconRes = R.drawable.rain_fzra;
        } else if(iconName.equals("tsra_hi")) {
            if(isDaytime)
                iconRes = R.drawable.tsra_hi;
            else
                iconRes = R.drawable.ntsra_hi;
        } else if(iconName.equals("hurricane")) {
            iconRes = R.drawable.hurricane;
        } else if(iconName.equals("rain")) {
            if(isDaytime)
                iconRes = R.drawable.rain;
            else
                iconRes = R.drawable.nrain;
        } else if(iconName.equals("tornado")) {
            iconRes = R.drawable.tornado;
        } else if(iconName.equals("dust")) {
            iconRes = R.drawable.dust;
        } else if(iconName.equals("wind_skc")) {
            iconRes = R.drawable.wind_skc;
        } else if(iconName.equals("wind_few")) {
            iconRes = R.drawable.wind_few;
        } else if(iconName.equals("wind_sct")) {
            iconRes = R.drawable.wind_sct;
        } else if(iconName.equals("wind_bkn")) {
            iconRes = R.drawable.wind_bkn;
        } else if(iconName.equals("wind_ovc")) {
            iconRes = R.drawable.wind_ovc;
        } else if(iconName.equals("rain_snow")) {
            if(isDaytime)
                iconRes = R.drawable.rain_snow;
            else
                iconRes = R.drawable.nrain_snow;
        } else if(iconName.equals("snow_sleet")) {
            iconRes = R.drawable.snow_sleet;
        } else if(iconName.equals("tsra_sct")) {
            if(isDaytime)
                iconRes = R.drawable.tsra_sct;
            else
                iconRes = R.drawable.ntsra_sct;
        } else if(iconName.equals("tropical_storm")) {
            iconRes = R.drawable.tropical_storm;
        } else if(iconName.equals("haze")) {
            iconRes = R.drawable.haze;
        } else if(iconName.equals("hot")) {
            iconRes = R.drawable.hot;
        } else if(iconName.equals("cold")) {
            iconRes = R.drawable.cold;
        } else if(iconName.equals("blizzard")) {
            iconRes = R.drawable.blizzard;
        } else {
            // Any unlisted name, including an empty string, gets the daytime "few" drawable
            // whatever the value of isDaytime.
            iconRes = R.drawable.few;
        }
        return iconRes;
    }

    /**
     * Multiplies by 39.37 inches per meter and keeps up to five decimals, dropping trailing zeros.
     * For example, 0.01 gives 0.3937 and so "0.3937", and 0 gives "0".
     */
    public static String metersToInches(double meters) {
        DecimalFormat df = new DecimalFormat("####0.#####");
        return df.format(meters * 39.37);
    }

    public static String pascalsToInchesOfMercury(double pascals) {
        // 1 Pascal = 0.00029529983071445 inches of mercury
        // 1 inHg = 3386.3881578947 pascals
        DecimalFormat df = new DecimalFormat("####0.00");
        // The "####0.00" pattern always shows two decimals. For example, 101325 pascals gives
        // about 29.921 and so "29.92".
        return df.format(pascals * 0.00029529983071445);
    }

    /**
     * Like the pressure format, this keeps exactly two decimals, so 2640 feet gives "0.50" and 0
     * gives "0.00".
     */
    public static String feetToMiles(double feet) {
        DecimalFormat df = new DecimalFormat("####0.00");
        // Divides by the feet in a mile: 5280 gives "1.00".
        return df.format(feet / 5280.0);
    }

    /**
     * Multiplies by 0.62137 and keeps at most one decimal. For example, 100 gives 62.137 and so
     * "62.1". buildWeatherCards passes wind speed and gust values through this before appending "
     * mph".
     */
    public static String kilometersToMiles(double kilometers) {
        DecimalFormat df = new DecimalFormat("####0.#");
        return df.format(kilometers * 0.62137);
    }

    /**
     * Builds the card list in a fixed order: conditions, then wind, then either the alert cards or
     * a single status card. Every card receives the same kind value.
     */
    public static ListItem[] buildWeatherCards(final JSONObject jObject, final JSONObject[] alerts, int kind) {
        // Cards are collected here. A JSONException at any later step jumps to the catch at the
        // end, which keeps every card already added, so the result can hold no cards, only the
        // conditions card, or a partly filled alert list instead of throwing.
        ArrayList<ListItem> cardList = new ArrayList<ListItem>();

        try {
            // Location data
            AppState appState = AppState.instance;
            // Element [1] of the selected station entry is shown first, with element [0] in
            // parentheses, so an entry {"ABC", "Town"} gives "Town (ABC)". An out-of-range
            // locationIndex throws IndexOutOfBoundsException, which the JSONException handler does
            // not catch.
            String currentLocation = appState.locationStations.get(appState.locationIndex)[1] +
                    " (" + appState.locationStations.get(appState.locationIndex)[0] + ")";

            // The text "NULL" marks a value that is missing, and the seaLevelPressure test below
            // depends on that exact text.
            String temperature = "NULL";
            String dewpoint = "NULL";
            String humidityPercent = "NULL";
            String windRotation = "NULL";
            String windSpeed = "NULL";
            // -100 marks an unknown direction or speed; the wind icon choice below tests against
            // it.
            int windDegree = -100;
            int windSpeedInt = -100;
            String barometricPressure = "NULL";
            String seaLevelPressure = "NULL";
            String visibility = "NULL";

            String timestamp;
            String weatherPrognosis = "NULL";
            // Without an "icon" key the conditions card keeps this alert drawable; the map
            // drawable is used only when the key holds a null value.
            int iconRes = android.R.drawable.ic_dialog_alert;

            String precipitationLastHour = "";
            String precipitationLast3Hours = "";
            String precipitationLast6Hours = "";

            String last = "";
            String windInfo = "";
            // The cloud text starts with its heading, so the heading is shown even when there are
            // no cloud layers or every layer's amount is null.
            String cloudLayer = "<font color='black'><b>Cloud Cover: </b></font><br>";
            String windGust = "";
            String heatIndex = "";

            // Used only for humidity, rounding to a whole percent: 65.4 gives "65%".
            DecimalFormat df = new DecimalFormat("####0");

            if (jObject.has("timestamp")) {
                timestamp = jObject.getString("timestamp");
            }
            if (jObject.has("icon")) {
                String icon = jObject.getString("icon");
                // getString turns a JSON null into the text "null", which is why this and the
                // later value checks compare against that text. Here the comparison ignores case;
                // most of the later checks are case-sensitive.
                if (icon.toLowerCase().equals("null")) {
                    iconRes = android.R.drawable.ic_dialog_map;
                } else {
                    // "https://api.weather.gov/icons/land/night/bkn?size=medium"
                    // "https://api.weather.gov/icons/land/day/tropical_storm,20?size=medium"
                    String dayOrNight = icon.substring(icon.indexOf("/",
                            icon.indexOf("icons") + 8), icon.indexOf("/",
                            icon.indexOf("icons") + 13));
                    // The URL is cut by fixed offsets from "icons". For
                    // ".../icons/land/night/bkn?size=medium", dayOrNight is "/night" and
                    // iconPath is "bkn". For "day", the search from "icons"+13 lands on the
                    // slash right after "day". The URL must contain a '?' after the name, or
                    // lastIndexOf gives -1 and substring throws a runtime exception that the
                    // JSONException handler does not catch.
                    String iconPath = icon.substring(icon.indexOf("/",
                            icon.indexOf("icons") + 13) + 1, icon.lastIndexOf("?"));
                    // Any segment other than one containing "night" counts as daytime, including
                    // "day" itself.
                    boolean isDaytime = !dayOrNight.contains("night");
                    String weatherType;
                    // If the name part holds another path segment, only the text before the first
                    // '/' is used to pick the icon, without a probability after a ','.
                    if (iconPath.contains("/"))
                        weatherType = iconPath.substring(0, iconPath.indexOf("/"));
                    else
                        weatherType = iconPath;
                    if (weatherType.contains(","))
                        weatherType = weatherType.substring(0, weatherType.indexOf(","));
                    // For ".../icons/land/day/tropical_storm,20?size=medium", iconPath is
                    // "tropical_storm,20", the comma cut leaves "tropical_storm", isDaytime is
                    // true, and getWeatherIcon returns the tropical_storm drawable.
                    iconRes = getWeatherIcon(weatherType, isDaytime);
                }
            }

            // When elevation is missing or null, this text stays "NULL" and the card shows
            // "NULLft".
            String elevationFeet = "NULL";
            // The elevation value must be an integer string, since a decimal one makes parseInt
            // throw. The same holds for windDirection below.
            if (jObject.has("elevation") && !jObject.getJSONObject("elevation").getString("value").toLowerCase().equals("null")) {
                int elevationMeters = Integer.parseInt(jObject.getJSONObject("elevation").getString("value"));
                // The integer meters go through metersToFeet, so 10 gives 32.808399 and so "32.8".
                elevationFeet = metersToFeet(elevationMeters);
            }


            // When the description is missing or null, the explanatory red notice takes its place
            // at the top of the conditions card, while the remaining fields are still filled in as
            // usual.
            if (jObject.has("textDescription") && !jObject.getString("textDescription").toLowerCase().equals("null")) {
                weatherPrognosis = ("<font color='black'><b> Current conditions: </b></font>" +
                        "<font color='blue'>" + jObject.getString("textDescription") + "</font>");
            } else {
                weatherPrognosis = ("<font color='red'> No data for this location try a nearby location. Some areas outside of the continental US are not supported or partially supported. If this location usually works, then the weather station is possibly down for maintenance.</font>");
            }



            if (jObject.has("temperature") && !jObject.getJSONObject("temperature").getString("value").equals("null")) {
                // The string value is parsed as a double, so decimals are accepted here; "21.5"
                // becomes "71F". A value that is not numeric throws NumberFormatException, which
                // is not caught.
                temperature = celsiusToFahrenheit(Double.parseDouble(jObject.getJSONObject("temperature").getString("value"))) + "F";
            }
            if (jObject.has("relativeHumidity") && !jObject.getJSONObject("relativeHumidity").getString("value").equals("null")) {
                // Humidity is shown as it arrives, only rounded, so "65.4" gives "65%" with no
                // unit conversion.
                humidityPercent = df.format(Double.parseDouble(jObject.getJSONObject("relativeHumidity").getString("value"))) + "%";
            }



            if (jObject.has("dewpoint")) {
                String dewpointAPI = jObject.getJSONObject("dewpoint").getString("value");
                if (!dewpointAPI.equals("null"))
                    dewpoint = celsiusToFahrenheit(Double.parseDouble(dewpointAPI)) + "F";
            }
            if (jObject.has("windDirection")) {
                String windRotationAPI = jObject.getJSONObject("windDirection").getString("value");
                if (!windRotationAPI.equals("null")) {
                    // Each of the sixteen points covers a band of about 22 or 23 degrees. For
                    // example, 200 falls in 191 to 213 and gives "SSW". Negative values also give
                    // "N", since they are below 11.
                    int windRotationInt = Integer.parseInt(windRotationAPI);
                    // "N" covers both ends of the circle: below 11 or from 349 on. Each boundary
                    // degree belongs to the point after it.
                    if (windRotationInt < 11 || windRotationInt >= 349)
                        windRotation = "N";
                    else if (windRotationInt >= 11 && windRotationInt < 34)
                        windRotation = "NNE";
                    else if (windRotationInt >= 34 && windRotationInt < 56)
                        windRotation = "NE";
                    else if (windRotationInt >= 56 && windRotationInt < 79)
                        windRotation = "ENE";
                    else if (windRotationInt >= 79 && windRotationInt < 101)
                        windRotation = "E";
                    else if (windRotationInt >= 101 && windRotationInt < 124)
                        windRotation = "ESE";
                    else if (windRotationInt >= 124 && windRotationInt < 146)
                        windRotation = "SE";
                    else if (windRotationInt >= 146 && windRotationInt < 169)
                        windRotation = "SSE";
                    else if (windRotationInt >= 169 && windRotationInt < 191)
                        windRotation = "S";
                    else if (windRotationInt >= 191 && windRotationInt < 214)
                        windRotation = "SSW";
                    else if (windRotationInt >= 214 && windRotationInt < 236)
                        windRotation = "SW";
                    else if (windRotationInt >= 236 && windRotationInt < 259)
                        windRotation = "WSW";
                    else if (windRotationInt >= 259 && windRotationInt < 281)
                        windRotation = "W";
                    else if (windRotationInt >= 281 && windRotationInt < 304)
                        windRotation = "WNW";
                    else if (windRotationInt >= 304 && windRotationInt < 326)
                        windRotation = "NW";
                    else if (windRotationInt >= 326 && windRotationInt < 349)
                        windRotation = "NNW";

                }
            }
            if (jObject.has("windSpeed")) {
                String windSpeedAPI = jObject.getJSONObject("windSpeed").getString("value");
                if (!windSpeedAPI.equals("null"))
                    windSpeed = kilometersToMiles(Double.parseDouble(windSpeedAPI)) + " mph";
            }
            if (jObject.has("windGust")) {
                String windGustAPI = jObject.getJSONObject("windGust").getString("value");
                if (!windGustAPI.equals("null")) {
                    // The gust line, with its own trailing break, exists only when a non-null gust
                    // is present; otherwise windGust stays empty and adds nothing to the wind
                    // card.
                    windGust = ("<font color='black'>Wind gust of: </font>" +
                            "<font color='purple'>" + kilometersToMiles(Double.parseDouble(windGustAPI)) + " mph</font><br>");
                }
            }

            if (jObject.has("barometricPressure")) {
                String barometricPressureAPI = jObject.getJSONObject("barometricPressure").getString("value");
                if (!barometricPressureAPI.equals("null"))
                    barometricPressure = pascalsToInchesOfMercury(Double.parseDouble(barometricPressureAPI)) + " in (" + Double.parseDouble(barometricPressureAPI) / 100 + " mb)";
            }
            if (jObject.has("seaLevelPressure")) {
                String seaLevelPressureAPI = jObject.getJSONObject("seaLevelPressure").getString("value");
                // Same layout as the barometric value; leaving this "NULL" selects the shorter
                // pressure block on the wind card.
                if (!seaLevelPressureAPI.equals("null"))
                    seaLevelPressure = pascalsToInchesOfMercury(Double.parseDouble(seaLevelPressureAPI)) + " in (" + Double.parseDouble(seaLevelPressureAPI) / 100 + " mb)";
            }

            if (jObject.has("visibility")) {
                String visibilityAPI = jObject.getJSONObject("visibility").getString("value");
                if (!visibilityAPI.equals("null")) {
                    // The distance is turned into feet, as in metersToFeet, and divided by 5280
                    // in feetToMiles. For example, 16093 becomes 52798.6 feet, which gives
                    // "10.00 Miles".
                    visibility = feetToMiles(Double.parseDouble(visibilityAPI) * 3.2808399) + " Miles";
                }
            }

            // Heat & wind chill stuff
            if (jObject.has("windChill")) {
                String windChillAPI = jObject.getJSONObject("windChill").getString("value");
                if (!windChillAPI.equals("null")) {
                    double windChill = Double.parseDouble(windChillAPI);
                    String windChillFahrenheit = celsiusToFahrenheit(windChill);
                    // The wind chill line sits after the heat index line on the conditions card,
                    // because heatIndex is placed before windInfo in the card text.
                    windInfo += ("<font color='black'>Wind chill: </font>" +
                            "<font color='purple'>" + windChillFahrenheit + "F</font><br>");
                }
            }
            if (jObject.has("heatIndex")) {
                String heatIndexAPI = jObject.getJSONObject("heatIndex").getString("value");
                if (!heatIndexAPI.equals("null")) {
                    double heatIndexDouble = Double.parseDouble(heatIndexAPI);
                    String heatIndexFahrenheit = celsiusToFahrenheit(heatIndexDouble);
                    heatIndex += ("<font color='black'>Heat index: </font>" +
                            "<font color='purple'>" + heatIndexFahrenheit + "F</font><br>");
                }
            }

            // Precipitation stuff
            if (jObject.has("precipitationLastHour")) {
                String precipitationLastHourAPI = jObject.getJSONObject("precipitationLastHour").getString("value");
                if (!precipitationLastHourAPI.equals("null")) {
                    double precipitation = Double.parseDouble(precipitationLastHourAPI);
                    String inches = metersToInches(precipitation);
                    // Amounts are converted with metersToInches, so 0.01 gives "0.3937in". Each of
                    // the three precipitation lines appears only when its own value is present.
                    precipitationLastHour += ("<font color='black'>Precipitation Last Hour: </font>" +
                            "<font color='purple'>" + inches + "in</font>");
                }
            }
            if (jObject.has("precipitationLast3Hours")) {
                String precipitationLast3HoursAPI = jObject.getJSONObject("precipitationLast3Hours").getString("value");
                if (!precipitationLast3HoursAPI.equals("null")) {
                    double precipitation = Double.parseDouble(precipitationLast3HoursAPI);
                    String inches = metersToInches(precipitation);
                    precipitationLast3Hours += ("<font color='black'>Precipitation Last 3 Hours: </font>" +
                            "<font color='purple'>" + inches + "in</font>");
                    // Each line gets a leading break only when a line above it exists.
                    if (!precipitationLastHour.equals(""))
                        precipitationLast3Hours = ("<br>" + precipitationLast3Hours);
                }
            }
            if (jObject.has("precipitationLast6Hours")) {
                String precipitationLast6HoursAPI = jObject.getJSONObject("precipitationLast6Hours").getString("value");
                if (!precipitationLast6HoursAPI.equals("null")) {
                    double precipitation = Double.parseDouble(precipitationLast6HoursAPI);
                    String inches = metersToInches(precipitation);
                    precipitationLast6Hours += ("<font color='black'>Precipitation Last 6 Hours: </font>" +
                            "<font color='purple'>" + inches + "in</font>");
                    // The 6-hour line gets a leading break when either earlier line exists, so the
                    // three lines never start with a stray break.
                    if (!precipitationLastHour.equals("") || !precipitationLast3Hours.equals(""))
                        precipitationLast6Hours = ("<br>" + precipitationLast6Hours);
                }
            }
            String newLine = "";
            // Two breaks separate the visibility line from the precipitation block only when at
            // least one precipitation line exists; otherwise the card ends right after visibility.
            if (!precipitationLastHour.equals("") || !precipitationLast3Hours.equals("") || !precipitationLast6Hours.equals(""))
                newLine = "<br><br>";

            // The first text holds location, conditions, temperature, heat index, wind chill,
            // humidity, visibility and precipitation; the second holds dewpoint and elevation.
            // Fields that were never filled show as "NULL".
            ListItem conditionsItem = new ListItem(("<html><font color='black'><b>" + currentLocation + "</b></font><br><br>"
                    + weatherPrognosis + "<br><br><font color='black'>Temp is: </font>"
                    + "<font color='purple'>" + temperature + "</font><br>" + heatIndex + windInfo +
                    "<font color='black'>Humidity is: </font><font color='purple'>" + humidityPercent +
                    "</font><br><font color='black'>Visibility: </font><font color='purple'>" + visibility + "</font>" +
                    newLine + precipitationLastHour + precipitationLast3Hours + precipitationLast6Hours + "</html>"),
                    ("<font color='black'>Dewpoint is: </font><font color='#1874cd'>" +
                            dewpoint + "</font><br><font color='black'>Elevation is: </font><font color='#1874cd'>" +
                            elevationFeet + "ft"), iconRes, kind);
            // Only the conditions and wind cards are highlighted; alert and status cards keep the
            // default.
            conditionsItem.setHighlighted(true);
            cardList.add(conditionsItem);

            // Without a sea level value the block shows one pressure line; with one it shows
            // "Barometric" and "Sea Level" on separate lines under a "Pressure:" heading.
            if (seaLevelPressure.equals("NULL"))
                last = (
                        "<font color='black'><b>Pressure: </b></font>" +
                                "<font color='purple'>" + barometricPressure + "</font><br>");
            else
                last = (
                        "<font color='black'><b>Pressure:</b><br>Barometric: </font>" +
                                "<font color='purple'>" + barometricPressure + "</font><br>" +
                                " <font color='black'>Sea Level: </font><font color='#1874cd'>" + seaLevelPressure + "</font><br>");

            // Each layer with a non-null amount adds one line. CLR, FEW, SCT, BKN and OVC are
            // spelled out; any other code is shown as it arrives. A break follows every line
            // except the one for the last index.
            if (jObject.has("cloudLayers")) {
                JSONArray cloudLayers = jObject.getJSONArray("cloudLayers");
                if (cloudLayers.length() > 0) {
                    for (int i = 0; i < cloudLayers.length(); i++) {
                        String cloudType = cloudLayers.getJSONObject(i).getString("amount");
                        // A layer without a "base" object makes getJSONObject throw JSONException;
                        // at that point only the conditions card has been added, so the result
                        // holds that single card.
                        String cloudLayerFeetTemp = cloudLayers.getJSONObject(i).getJSONObject("base").getString("value");
                        if (!cloudType.equals("null")) {
                            if (cloudType.equals("CLR"))
                                cloudType = "Clear";
                            else if (cloudType.equals("FEW"))
                                cloudType = "Few";
                            else if (cloudType.equals("SCT"))
                                cloudType = "Scattered";
                            else if (cloudType.equals("BKN"))
                                cloudType = "Broken Clouds";
                            else if (cloudType.equals("OVC"))
                                cloudType = "Overcast";

                            String cloudLayerTemp;
                            if (!cloudLayerFeetTemp.equals("null"))
                                cloudLayerTemp = "<font color='purple'>" + cloudType + " at " + metersToFeet(Double.parseDouble(cloudLayerFeetTemp))
                                        + "ft" + "</font>";
                            else
                                cloudLayerTemp = "<font color='purple'>" + cloudType + "</font>";

                            cloudLayer += cloudLayerTemp;
                            if (i != cloudLayers.length() - 1)
                                cloudLayer += "<br>";
                        }
                    }
                }
            }

            // The wind card's text joins direction, speed, the optional gust line, the pressure
            // block and the cloud block, each separated by a break.
            String windIconInfo = ("<html><font color='black'><b>Wind: </b></font>" +
                    "<font color='blue'>" + windRotation + "</font><font color='black'> at </font>" +
                    "<font color='blue'>" + windSpeed + "<br></font>" + windGust
                    + "<br>" + last + "<br>" + cloudLayer + "</html>");

            if (jObject.has("windSpeed") && !jObject.getJSONObject("windSpeed").getString("value").toLowerCase().equals("null")) {
                // The raw speed is parsed again and truncated rather than rounded, so "7.9" gives
                // 7; this integer drives the icon choice, while the text above uses the converted
                // mph value.
                windSpeedInt = (int) (Double.parseDouble(jObject.getJSONObject("windSpeed").getString("value")));
            }

            if (jObject.has("windDirection") && !jObject.getJSONObject("windDirection").getString("value").toLowerCase().equals("null")) {
                windDegree = Integer.parseInt(jObject.getJSONObject("windDirection").getString("value"));
            }

            ListItem windItem = new ListItem(windIconInfo, "", R.drawable.directionblue, kind);
            // Icon choice: speed above 0 with a known direction rotates the arrow, for example
            // speed "12.3" and direction "270" give setRotation(270, 12). Speed 0 with a known
            // direction, or any speed above -100 with an unknown direction, shows the calm icon.
            // An unknown speed shows the alert icon.
            if (windSpeedInt >= 0 && windDegree >= 0) {
                if (windSpeedInt > 0)
                    windItem.setRotation(windDegree, windSpeedInt);
                else {
                    windItem.setIconRes(R.drawable.calmwind);
                }
            } else {
                if (windSpeedInt > -100) {
                    windItem.setIconRes(R.drawable.calmwind);
                } else
                    windItem.setIconRes(android.R.drawable.ic_dialog_alert);
            }
            windItem.setHighlighted(true);
            cardList.add(windItem);

            // A null alerts array gives one red error card, an empty array gives one "No weather
            // alerts" card, and otherwise each alert becomes one card in array order.
            if (alerts != null) {
                if (alerts.length > 0) {
                    for (int i = 0; i < alerts.length; i++) {
                        String area;
                        // Every field is read from the alert's "properties" object; if that object
                        // is missing, getJSONObject throws JSONException, the loop stops, and
                        // cards added for earlier alerts stay in the result.
                        if (alerts[i].getJSONObject("properties").has("areaDesc"))
                            area = alerts[i].getJSONObject("properties").getString("areaDesc");
                        else
                            area = "NULL";
                        if (alerts[i].getJSONObject("properties").has("event"))
                            alerts[i].getJSONObject("properties").getString("event");
                        String event;
                        // String.replace is literal and case-sensitive, so "What" or "Where" stay
                        // unchanged. Each marker closes the current #1874cd span, is shown in
                        // purple, and reopens #1874cd, which matches the span the Details text
                        // starts in. The inserted markup contains none of the later search words,
                        // so later replacements do not touch it.
                        if (alerts[i].getJSONObject("properties").has("description"))
                            event = alerts[i].getJSONObject("properties").getString("description")
                                    .replace("*", "</font><font color='purple'><b>*</b></font><font color='#1874cd'>")
                                    .replace("WHAT", "</font><font color='purple'>WHAT</font><font color='#1874cd'>")
                                    .replace("WHERE", "</font><font color='purple'>WHERE</font><font color='#1874cd'>")
                                    .replace("WHEN", "</font><font color='purple'>WHEN</font><font color='#1874cd'>")
                                    .replace("IMPACTS", "</font><font color='purple'>IMPACTS</font><font color='#1874cd'>")
                                    .replace("Impact...", "</font><font color='purple'>Impact...</font><font color='#1874cd'>")
                                    .replace("Forecast...", "</font><font color='purple'>Forecast...</font><font color='#1874cd'>")
                                    .replace("ADDITIONAL DETAILS", "</font><font color='purple'>ADDITIONAL DETAILS</font><font color='#1874cd'>");
                        else
                            event = "No description.";
                        String headline;
                        if (alerts[i].getJSONObject("properties").has("headline"))
                            headline = alerts[i].getJSONObject("properties").getString("headline");
                        else
                            headline = "NULL";
                        String severity;
                        if (alerts[i].getJSONObject("properties").has("severity"))
                            severity = alerts[i].getJSONObject("properties").getString("severity");
                        else
                            severity = "NULL";

                        String certainty;
                        if (alerts[i].getJSONObject("properties").has("certainty"))
                            certainty = alerts[i].getJSONObject("properties").getString("certainty");
                        else
                            certainty = "NULL";

                        String instruction = "";
                        if (alerts[i].getJSONObject("properties").has("instruction"))
                            instruction = alerts[i].getJSONObject("properties").getString("instruction");

                        String instructionNotEmpty = "";
                        // The instructions line is added only for a present, non-empty
                        // instruction; otherwise the details text ends after the description
                        // break.
                        if (!instruction.equals(""))
                            instructionNotEmpty = ("<font color='black'><b>Instructions: </b></font><font color='purple'>" + instruction + "</font>");

                        // This orange-yellow color is kept for "Minor" and for any unrecognized
                        // value, including the "NULL" set when severity is missing. For example,
                        // "Moderate" gives rgb(255, 158, 0) and "Extreme" gives red.
                        int severityColor = Color.rgb(255, 206, 0);
                        if (severity.equals("Minor"))
                            ;
                        else if (severity.equals("Moderate"))
                            severityColor = Color.rgb(255, 158, 0);
                        else if (severity.equals("Extreme"))
                            severityColor = Color.RED;
                        else if (severity.equals("Severe"))
                            severityColor = Color.rgb(255, 70, 0);
                        else if (severity.equals("Unknown"))
                            severityColor = Color.MAGENTA;

                        // The title counts from 1, so the second of three alerts reads "Weather
                        // Alert 2 of 3".
                        ListItem card = new ListItem(("<html><font color='red'><b>Weather Alert " + (i + 1) + " of " + alerts.length + ":</b></font><br>" +
                                "<font color='black'><b>Location: </b></font><font color='blue'>" + area + "</font><br>" +
                                "<font color='black'><b>Severity: </b></font><font color='red'>" + severity + "</font>  " +
                                "<font color='black'><b>Certainty: </b></font><font color='#1874cd'>" + certainty + "</font><br>" +
                                "<font color='black'><b>Description: </b></font><font color='purple'>" + headline + "</font>"),
                                ("<html><font color='black'><b>Details: </b></font><font color='#1874cd'>" + event + "</font><br>" + instructionNotEmpty),
                                android.R.drawable.ic_dialog_alert,
                                kind);
                        // The severity color set above is applied to each alert card as its tint.
                        card.setTint(severityColor);
                        cardList.add(card);
                    }
                } else {
                    // No alerts
                    cardList.add(new ListItem((("") + "<font color='blue'>No weather alerts</font><br>"), "", android.R.drawable.ic_dialog_alert, kind));
                }
            } else {
                // No forecast or alerts
                cardList.add(new ListItem((("") + "<font color='red'>Error getting data!<br>Weather station my be down.</font><br>"), "", android.R.drawable.ic_dialog_alert, kind));

            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }

        // The list is copied into an array of exactly its size, so an early JSONException gives a
        // shorter array rather than one with null slots.
        final ListItem[] ret = new ListItem[cardList.size()];
        for (int i = 0; i < cardList.size(); i++) {
            ret[i] = cardList.get(i);
        }
        return ret;
    }

    /**
     * The threshold is inclusive: a font scale of exactly 2.0 counts as extra large, while 1.99
     * does not.
     */
    public static boolean isExtraLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 2.0f;
    }

    /**
     * Returns true if running on a device with a font scale of 1.3x or larger.
     */
    public static boolean isLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    /**
     * Passing true asks the theme to follow references to their final value. The result is null
     * when the theme does not define the attribute, and each resolve method below handles that
     * null in its own way.
     */
    public static TypedValue resolveAttribute(Context context, int attrResId) {
        final TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(attrResId, typedValue, true)) {
            return typedValue;
        }
        return null;
    }

    public static boolean resolveBoolean(Context context, int attrResId, boolean fallbackValue) {
        TypedValue value = resolveAttribute(context, attrResId);
        // Only values of boolean type count; an attribute that resolves to an integer or color
        // gives the fallback, and a boolean's non-zero data means true.
        return value != null && value.type == TypedValue.TYPE_INT_BOOLEAN
                ? value.data != 0 : fallbackValue;
    }

    public static int resolveInteger(Context context, int attrResId, int defaultValue) {
        TypedValue value = resolveAttribute(context, attrResId);
        // The raw data is returned whatever the value's type, so a color attribute returns its
        // ARGB int and a boolean returns 0 or non-zero.
        return value != null ? value.data : defaultValue;
    }

    public static int resolveOrThrow(View view, int attrResId) {
        // The view's class name appears in the error message that the overload below throws.
        return resolveOrThrow(view.getContext(), attrResId, view.getClass().getCanonicalName());
    }

    // Returns whether the view's resolved layout direction is right-to-left.
    public static boolean isLayoutRtl(View view) {
        return view.getLayoutDirection() == 1;
    }

    /**
     * Unlike resolveInteger, a missing attribute is an error here. The message names the caller
     * and the attribute's resource name; getResourceName throws Resources.NotFoundException if the
     * id itself is unknown.
     */
    public static int resolveOrThrow(Context context, int attrResId, String callerName) {
        TypedValue value = resolveAttribute(context, attrResId);
        if(value == null) {
            throw new IllegalArgumentException(String.format("%1$s requires a value for the %2$s attribute to be "
                            + "set in your app theme. You can either set the attribute in your theme or update "
                            + "your theme to inherit from Theme.MaterialComponents (or a descendant).", callerName,
                    context.getResources().getResourceName(attrResId)));
        }
        return value.data;
    }

    /**
     * A reference attribute is loaded through AppCompatResources first. A resource id of 0 means
     * the value is not a reference, such as a literal color, and that case and a null drawable
     * fall back to the TypedArray's own getDrawable.
     */
    public static Drawable getDrawable(
            Context context, TypedArray typedArray, int drawableResId) {
        if(typedArray.hasValue(drawableResId)) {
            int drawableAttr = typedArray.getResourceId(drawableResId, 0);
            if(drawableAttr != 0) {
                Drawable drawable = AppCompatResources.getDrawable(context, drawableAttr);
                if(drawable != null)
                    return drawable;
            }
        }
        return typedArray.getDrawable(drawableResId);
    }

    public static ColorStateList getColorStateList(Context context, TintTypedArray tintTypedArray, int colorTintResId) {
        // This follows the same order as getDrawable, reading from the wrapped TypedArray and
        // falling back to getColorStateList.
        if(tintTypedArray.getWrappedTypeArray().hasValue(colorTintResId)) {
            int colorTintAttr = tintTypedArray.getWrappedTypeArray().getResourceId(colorTintResId, 0);
            if(colorTintAttr != 0) {
                ColorStateList tint = AppCompatResources.getColorStateList(context, colorTintAttr);
                if(tint != null)
                    return tint;
            }
        }
        return tintTypedArray.getColorStateList(colorTintResId);
    }

    public static ColorStateList getColorStateList(Context context, TypedArray typedArray, int colorTintResId) {
        // This follows the same order as getDrawable, falling back to getColorStateList.
        if(typedArray.hasValue(colorTintResId)) {
            int colorTintAttr = typedArray.getResourceId(colorTintResId, 0);
            if(colorTintAttr != 0) {
                ColorStateList tint = AppCompatResources.getColorStateList(context, colorTintAttr);
                if(tint != null)
                    return tint;
            }
        }
        return typedArray.getColorStateList(colorTintResId);
    }

    // Transform the specified color to represent its equivalent on over opacity overlay.
    public static int layerColors(final int background, final int overlay,
                                       final float opacity) {
        // The overlay's own alpha is scaled by opacity before compositing. For example, an opaque
        // overlay with opacity 0.5 gets alpha round(127.5) = 128 and is then blended over the
        // background; opacity 0 returns the background's color.
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(overlay, Math.round(Color.alpha(overlay) * opacity)), background);
    }

    public static void setInterpolation(View view, float interpolation) {
        Drawable drawable = view.getBackground();
        if(drawable instanceof MaterialShapeDrawable) {
            MaterialShapeDrawable background = (MaterialShapeDrawable)drawable;
            // The interpolation is set, and the drawable redrawn, only when the value changes. A
            // background that is not a MaterialShapeDrawable is left untouched.
            if(background.getInterpolation() != interpolation) {
                background.setInterpolation(interpolation);
            }
        }
    }

    /**
     * Elevations of all View ancestors are summed, stopping at the first parent that is not a
     * View. For example, parents at 4 and 2 give 6. Nothing is done unless the drawable has its
     * elevation overlay enabled.
     */
    public static void setParentAbsoluteElevation(View view, MaterialShapeDrawable materialShapeDrawable) {
        boolean shouldDrawShadow = materialShapeDrawable.isElevationOverlayEnabled();
        if(shouldDrawShadow) {
            float parentsElevation = 0;
            for(ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                View parentView = (View)parent;
                parentsElevation += parentView.getElevation();
            }
            // The parent absolute elevation is set, and the drawable updated, only when the summed
            // value differs from the stored one.
            if(materialShapeDrawable.getParentAbsoluteElevation() != parentsElevation) {
                materialShapeDrawable.setParentAbsoluteElevation(parentsElevation);
            }
        }
    }

    /**
     * 0 gives a rounded treatment and 1 a cut one; any other value also gives rounded. Each call
     * returns a new instance, so callers can change it without affecting others.
     */
    public static CornerTreatment createCornerTreatment(int cornerFamily) {
        switch(cornerFamily) {
            case 0:
                return new RoundedCornerTreatment();
            case 1:
                return new CutCornerTreatment();
        }
        // Default corner family
        return new RoundedCornerTreatment();
    }

    /**
     * Builds a one-thread executor with an unbounded queue whose threads are named from the prefix
     * and a counter starting at 1. The unconfigurable wrapper hides the ThreadPoolExecutor setters
     * from callers. Each call registers its own JVM shutdown hook that is given the service, the
     * prefix and a two-second wait.
     */
    public static ExecutorService buildSingleThreadExecutorService(String threadPrefix) {
        final AtomicLong count = new AtomicLong(1L);
        ExecutorThreadFactory factory = new ExecutorThreadFactory(threadPrefix, count);
        // Rejected tasks are ignored.
        ThreadPoolExecutor.DiscardPolicy policy = new ThreadPoolExecutor.DiscardPolicy();
        ExecutorService service = Executors.unconfigurableExecutorService(new ThreadPoolExecutor(1, 1, 0L,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), factory, policy));
        TimeUnit unit = TimeUnit.SECONDS;
        Runtime.getRuntime().addShutdownHook(new Thread(new ExecutorShutdownHook(threadPrefix,
                service, 2L, unit), "Crashlytics Shutdown Hook for " + threadPrefix));
        return service;
    }

    public static Component<?> createLibraryVersionComponent(String infoName, String infoValue) {
        // Delegates entirely to the Firebase factory for a component that holds a fixed name and
        // version.
        return LibraryVersionComponent.create(infoName, infoValue);
    }

    public static Component<?> createContextLibraryVersionComponent(String infoName, VersionExtractor<Context> contextProvider) {
        // intoSetBuilder declares this component as one LibraryVersionInfo contribution to a set,
        // and the required Context dependency is passed to the factory through the component
        // container when the component is created.
        Component.Builder contextBuilder = Component.intoSetBuilder(LibraryVersionInfo.class);
        // Unlike createLibraryVersionComponent, this component also lists a Dependency entry for
        // Context.class.
        contextBuilder.add(Dependency.required(Context.class));
        contextBuilder.factory(new VersionFromContextFactory(infoName, contextProvider));
        return contextBuilder.build();
    }

    /**
     * Orders the components' dependency graph and throws DependencyCycleException if it cannot be
     * fully ordered. Each component becomes one ComponentNode and is filed under a DependencyKey
     * for every class in its provided interfaces, so one node can sit in several sets. Nothing is
     * returned; success simply means no exception.
     */
    public static void detectCycles(List<Component<?>> components) {
        // Declare all dependencies as a map of sets because we must support multiple components creating the same set
        final Map<DependencyKey, Set<ComponentNode>> componentMap = new HashMap<>(components.size());
        for(final Component<?> component : components) {
            // One node is made per component, even when it provides several interfaces, so visited
            // can be compared with the component count.
            final ComponentNode node = new ComponentNode(component);
            for(Class<?> iface : component.getProvidedInterfaces()) {
                // The key's second argument is the negation of component.isValue(). Two components
                // may share a key only when the key's set flag is true; otherwise a second provider
                // throws IllegalArgumentException.
                DependencyKey key = new DependencyKey(iface, !component.isValue());

                // A key is created for each interface, and the first provider of a key always gets
                // in, because the set is empty at that point.
                if(!componentMap.containsKey(key))
                    componentMap.put(key, new HashSet<>());

                Set<ComponentNode> providers = componentMap.get(key);
                if(providers.isEmpty() || key.set)
                    providers.add(node);
                else
                    throw new IllegalArgumentException(String.format("Multiple components provide %s.", iface));
            }
        }

        // Connect all nodes
        for (final Set<ComponentNode> nodeList : componentMap.values()) {
            for (final ComponentNode node : nodeList) {
                // A node filed under several keys is reached once per key here, but the sets for
                // dependencies and dependents hold each edge only once.
                for (final Dependency dependency : node.component.getDependencies()) {
                    // Dependencies that are not direct injections never become edges, so they take
                    // no part in the ordering below.
                    if (!dependency.isDirectInjection())
                        continue;
                    // The lookup key is built from the dependency's interface and set flag, so it
                    // finds providers only when both match the key a provider was filed under.
                    Set<ComponentNode> providers = componentMap.get(
                            new DependencyKey(dependency.getInterface(), dependency.isSet()));
                    if(providers == null) {
                        // No component provides this dependency
                        continue;
                    }
                    // Edges run both ways: node.dependencies gains each provider, and each
                    // provider's dependents gains node. The peeling loop below depends on both
                    // sets being kept in step.
                    for (ComponentNode provider : providers) {
                        node.dependencies.add(provider);
                        provider.dependents.add(node);
                    }
                }
            }
        }

        // Merging every set removes duplicates, so a node provided under several keys appears
        // once.
        HashSet<ComponentNode> allNodes = new HashSet<>();
        for(Set<ComponentNode> nodeList : componentMap.values())
            allNodes.addAll(nodeList);

        HashSet<ComponentNode> safe = new HashSet<>();
        // Only nodes passing isRoot() at the start seed the loop; a graph where no node passes
        // never enters it, and visited stays 0.
        for(ComponentNode node : allNodes) {
            if(node.isRoot())
                safe.add(node);
        }

        // This is the peeling loop. It starts from every node for which isRoot() holds, counts each
        // one it takes, and removes it from the dependents of each node in its dependencies,
        // re-checking those nodes. Nodes are compared against components.size(), so every
        // component must be reached exactly once for the check below to pass.
        int visited = 0;
        while (!safe.isEmpty()) {
            // An arbitrary element is taken; the order of removal does not change the final count.
            ComponentNode node = safe.iterator().next();
            safe.remove(node);
            visited++;

            for (ComponentNode downstreamNode : node.dependencies) {
                downstreamNode.dependents.remove(node);
                if (downstreamNode.isRoot())
                    safe.add(downstreamNode);
            }
        }

        // For example, three components all reached gives visited 3 and a normal return; if two
        // depend on each other, the count falls short and the exception below is built.
        if(visited == components.size())
            return;

        // Only nodes still failing isRoot() and still having non-empty dependencies are reported in
        // the thrown DependencyCycleException.
        List<Component<?>> unsorted = new ArrayList<>();
        for (ComponentNode missing : allNodes) {
            if (!missing.isRoot() && !missing.dependencies.isEmpty())
                unsorted.add(missing.component);
        }
        throw new DependencyCycleException(unsorted);
    }

    /**
     * The view must already hold a RevealInfo, and it must also be a View, or the cast below
     * throws ClassCastException. One animator moves the widget's RevealInfo to the target circle
     * while the platform reveal grows or shrinks the clip from the current radius to the same
     * target. The returned set has not been started; the caller starts it.
     */
    public static Animator createCircularReveal(CircularRevealWidget view, float centerX, float centerY, float radius) {
        // This animator is created before the null check, but it is dropped unused if the
        // exception is thrown.
        Animator revealInfoAnimator = ObjectAnimator.ofObject(view, CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL,
                CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL, new CircularRevealWidget.RevealInfo(centerX, centerY, radius));

        CircularRevealWidget.RevealInfo revealInfo = view.getRevealInfo();
        if (revealInfo == null) {
            throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
        }

        float startRadius = revealInfo.radius;
        // The platform call takes integer centers, so fractional coordinates are truncated, for
        // example 10.7 becomes 10.
        Animator circularRevealAnimator = ViewAnimationUtils.createCircularReveal((View) view,
                (int) centerX, (int) centerY, startRadius, radius);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(revealInfoAnimator, circularRevealAnimator);
        return animatorSet;
    }

    /**
     * Linear interpolation between a and b with parameter t.
     */
    public static float lerp(float a, float b, float t) {
        // t = 0 gives a and t = 1 gives b; with a = 0 and b = 8, t = 0.25 gives 2. t is not
        // clamped, so t = 2 gives 16.
        return t * b + (1.0F - t) * a;
    }

    /** Returns the Euclidean distance between (x1, y1) and (x2, y2). */
    public static float distance(float x1, float y1, float x2, float y2) {
        double deltaX = x2 - x1;
        double deltaY = y2 - y1;
        // The differences are widened to double before Math.hypot; (0, 0) to (3, 4) gives 5.
        return (float) Math.hypot(deltaX, deltaY);
    }

    /**
     * Finds the latest end time among the animators, as start delay plus duration, and inserts a
     * no-op animator of that length at the front so the set spans the full time. For example,
     * delays and durations of 100 + 300 and 0 + 350 give 400. The caller's list is modified, so it
     * must be mutable, and it grows by one on each call.
     */
    public static void playTogether(AnimatorSet animatorSet, List<Animator> animatorList) {
        long durationFull = 0L;

        int createAnimatorSize = animatorList.size();
        for(int i = 0; i < createAnimatorSize; i++) {
            Animator createAnimator = animatorList.get(i);
            long startDelay = createAnimator.getStartDelay();
            durationFull = Math.max(durationFull, startDelay + createAnimator.getDuration());
        }

        Animator fullDurationPlaceholderAnimator = ValueAnimator.ofInt(0, 0);
        fullDurationPlaceholderAnimator.setDuration(durationFull);

        animatorList.add(0, fullDurationPlaceholderAnimator);
        animatorSet.playTogether(animatorList);
    }

    public static float dpToPx(Context context, int dp) {
        // The dp value is scaled by the display density; at density 2.0, 16 dp gives 32.0 pixels.
        // The result is a float and is not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static PorterDuff.Mode parseTintMode(int mode, PorterDuff.Mode defaultMode) {
        // Only the six listed codes map to a mode; any other value, such as 0, returns
        // defaultMode, which may itself be null.
        switch(mode) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
        }
        return defaultMode;
    }

    public static PorterDuffColorFilter updateTintFilter(Drawable drawable, ColorStateList tint, PorterDuff.Mode tintMode) {
        // No filter is made when either the tint or the mode is missing, so callers get null.
        if(tint == null || tintMode == null)
            return null;
        // The color matches the drawable's current state set; when no state in the list matches,
        // transparent 0 is used.
        int compose = tint.getColorForState(drawable.getState(), 0);
        return new PorterDuffColorFilter(compose, tintMode);
    }

    /**
     * Returns the running Kotlin version as text, or null when the Kotlin standard library cannot
     * be loaded, which shows up as NoClassDefFoundError rather than a normal exception.
     */
    public static String detectKotlinVersion() {
        String kotlinVersion = null;
        try {
            kotlinVersion = KotlinVersion.CURRENT.toString();
        } catch(NoClassDefFoundError error) {
            // Continue with null
        }

        return kotlinVersion;
    }
}
