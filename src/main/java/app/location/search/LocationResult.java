package app.location.search;

/**
 * One row of the place search results. An empty city marks a message row that adds nothing.
 */
public class LocationResult {
    public String name;
    public int iconRes;
    public String city;
    public String state;

    public LocationResult(String name, int iconRes, String city, String state) {
        this.name = name;
        this.iconRes = iconRes;
        this.city = city;
        this.state = state;
    }
}
