/*
 * Handles taps on a forecast row. With a location chosen, a tap on a kind 0 to 2 row that has
 * details toggles them in place, and a tap on a radar row (kind 3) opens RadarActivity on the
 * matching radar image. With no location chosen, any tap opens AddLocationActivity instead.
 */
package app.forecast.list;

import android.app.ActivityOptions;
import android.content.Intent;
import android.text.Html;
import android.view.View;

import org.obsavia.stupidsimpleweather.RadarActivity;
import org.obsavia.stupidsimpleweather.addlocation.AddLocationActivity;

import app.weather.core.AppState;

public class ItemClickListener implements View.OnClickListener {
    public final ListItem item;
    public final ItemAdapter adapter;
    public final ItemAdapter.ItemViewHolder holder;

    @Override
    public void onClick(View v) {
        //Expand/Collapse Info & Open links
        if (AppState.instance.locationIndex > -1) {
            //Expand info, if available
            if (!item.code.equals("") && item.kind < 3) {
                // The flag lives on the shared ListItem, so ItemAdapter shows the same state when
                // the row is rebound; the text is also set here so the change shows at once
                // without a rebind.
                item.expanded = !item.expanded;
                if (item.expanded) {
                    holder.textView.setText(Html.fromHtml(item.title + "<br><br>" + item.code));
                } else {
                    holder.textView.setText(Html.fromHtml(item.title));
                }
            }

            //Open radar map
            if (item.kind == 3) {
                Intent intent = new Intent(holder.container.getContext(), RadarActivity.class);

                int mapToLoad = -1;
                boolean isRegional = false;
                String code = item.code;
                System.out.println("**************************** Loading Extras for intent: "+code);
                // An empty code means the current location's own radar. Otherwise code must parse
                // as an index into regionGifs.
                if (code.equals("")) {
                    if (AppState.instance.radarGifs != null && AppState.instance.locationIndex > -1) {
                        if (AppState.instance.radarGifs[AppState.instance.locationIndex] != null) {
                            mapToLoad = AppState.instance.locationIndex;
                            isRegional = false;
                        }
                    }
                } else {
                    if (AppState.instance.regionGifs != null) {
                        // code must hold a plain integer within the bounds of regionGifs;
                        // otherwise parseInt throws NumberFormatException, which onClick does not
                        // catch.
                        if (AppState.instance.regionGifs[Integer.parseInt(code)] != null ) {
                            mapToLoad = Integer.parseInt(code);
                            isRegional = true;
                        }
                    }
                }

                // mapToLoad stays -1 when the chosen image is null or its array is missing; then
                // nothing opens and only a log line is written.
                if (mapToLoad > -1) {
                    System.out.println("**************************** Adding Extras...");
                    // isRegional records which array mapToLoad indexes: true for regionGifs, false
                    // for radarGifs.
                    intent.putExtra("isRegional", isRegional);
                    intent.putExtra("mapToLoad", mapToLoad);

                    holder.container.getContext().startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(adapter.activity).toBundle());
                    System.out.println("**************************** Extras added, Activity started!");
                } else {
                    System.out.println("**************************** ERROR adding GIF !!!");
                }


            }

        } else {

            Intent intent = new Intent(v.getContext(), AddLocationActivity.class);
            v.getContext().startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(adapter.activity).toBundle());
        }
    }

    public ItemClickListener(ItemAdapter adapter, ListItem item, ItemAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }
}
