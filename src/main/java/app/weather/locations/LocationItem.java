/*
 * Holds the display text for one row of the locations list.
 */
package app.weather.locations;

public class LocationItem
{
    public String text;

    public LocationItem(String text)
    {
        this.text = text;
    }
}
