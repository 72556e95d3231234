/*
 * Mutable state for one forecast row: text, details code, icon resource and kind, plus display
 * flags that ItemAdapter reads on each bind and ItemClickListener toggles.
 */
package app.forecast.list;

public class ListItem {
    public String title;
    public String code;
    public int iconRes;
    public int kind;
    public boolean expanded = false;
    public boolean highlighted = false;

    public boolean rotated = false;
    public int rotationFrom, rotationTo;
    public int tint;

    public ListItem(String title, String code, int iconRes, int kind) {
        this.title = title;
        this.code = code;
        this.iconRes = iconRes;
        this.kind = kind; //3= radar
    }

    public void setTint(int color) {
        tint = color;
    }

    public void setHighlighted(boolean isHighlighted) {
        highlighted = isHighlighted;
    }

    public void setIconRes(int resource) {
        iconRes = resource;
    }

    /**
     * Once set, rotated stays true; no member here clears it.
     */
    public void setRotation(int from, int to) {
        rotated = true;
        rotationFrom = from;
        rotationTo = to;
    }
}
