/*
 * Screen that lists the saved locations from AppState and opens AddLocationActivity from its
 * toolbar menu. Each row is an HTML string showing the location's name and coordinates. The list
 * is rebuilt in onCreate and again in every onResume, so locations added on the other screen
 * appear on return. On first start it is therefore built twice, since onResume follows onCreate.
 */
package org.obsavia.stupidsimpleweather.managelocation;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.transition.Fade;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toolbar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import app.weather.core.AppState;
import app.weather.locations.LocationAdapter;
import app.weather.locations.LocationItem;

import org.obsavia.stupidsimpleweather.R;
import org.obsavia.stupidsimpleweather.addlocation.AddLocationActivity;

public class ManageLocationsActivity extends AppCompatActivity {

    public Toolbar toolbar;

    public Activity activity;

    public RecyclerView recyclerView;

    public LocationItem[] locations;

    public LocationAdapter adapter;

    public LinearLayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);

        getWindow().setExitTransition(new Fade());
        getWindow().setEnterTransition(new Fade());

        setContentView(R.layout.activity_manage_locations);

        // Kept so the anonymous menu listener can pass this activity to the transition call, where
        // this would mean the listener.
        this.activity = this;

        toolbar = findViewById(R.id.toolbarManageLocation);
        toolbar.setLogo(R.mipmap.ic_launcher);

        toolbar.inflateMenu(R.menu.manage_locations_menu);

        // Forces the first menu item into the toolbar as a visible icon and tints it opaque black
        // (ARGB 0xff000000).
        toolbar.getMenu().getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.getMenu().getItem(0).getIcon().setTint(0xff000000);

        toolbar.getMenu().getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent startAddLocation = new Intent(getBaseContext(), AddLocationActivity.class);
                // The scene-transition bundle lets the Fade transitions set in both activities
                // play; returning false leaves the click unconsumed.
                startActivity(startAddLocation, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
                return false;
            }
        });

        layoutManager = new LinearLayoutManager(getBaseContext());
        recyclerView = findViewById(R.id.manageLocationsRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // Lays out the first list once views and the layout manager exist; refreshLocations needs
        // recyclerView already set.
        refreshLocations();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshLocations();
    }

    /**
     * locationNames and weatherLocations are read by the same index, so weatherLocations needs at least
     * as many entries. For example, a location {"Paris", "France"} with details[3] = "48.85" and
     * details[4] = "2.35" gives a row "Paris, France" followed by "Coordinates: 48.85, 2.35".
     */
    public void refreshLocations() {
        // The array is sized from locationNames; each pass through the loop fills one slot with
        // the name in bold blue and the coordinates on a second line in black.
        locations = new LocationItem[AppState.instance.locationNames.size()];

        for(int i = 0; i < AppState.instance.locationNames.size(); i ++) {
            StringBuilder sb = new StringBuilder("<html><font color='blue'><b>");
            sb.append(AppState.instance.locationNames.get(i)[0]);
            sb.append(", ");
            sb.append(AppState.instance.locationNames.get(i)[1]);
            sb.append("</b></font><font color='black'><br>Coordinates: ");
            sb.append(AppState.instance.weatherLocations.get(i)[3]);
            sb.append(", ");
            sb.append(AppState.instance.weatherLocations.get(i)[4]);
            locations[i] = new LocationItem(sb.toString());
        }

        // With no saved locations, a single hint row replaces the empty array, so the list always
        // has at least one row.
        if(locations.length == 0) {
            locations = new LocationItem[1];
            locations[0] =
                    new LocationItem("<html><font color='blue'><b>No locations added yet, tap here, or the button in the top-right corner to add a location.");
        }

        // A fresh adapter is attached on every refresh instead of updating the old one, so the
        // list always reflects the current AppState.
        adapter = new LocationAdapter(this, locations);
        recyclerView.setAdapter(adapter);
    }
}
