/*
 * Binds an array of LocationItem rows to a RecyclerView on the manage-locations screen. Each row
 * inflates the list_item layout, shows its text as HTML, and gets a DeleteLocationListener that
 * holds its own index. When AppState has no weather locations, rows show an add icon.
 */
package app.weather.locations;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.obsavia.stupidsimpleweather.R;
import org.obsavia.stupidsimpleweather.managelocation.ManageLocationsActivity;

import app.weather.core.AppState;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder>
{
    /**
     * Passed to each listener, so a delete can refresh this screen and the add screen can animate
     * from it.
     */
    public ManageLocationsActivity activity;
    public LocationItem[] items;

    public LocationAdapter(ManageLocationsActivity activity, LocationItem[] items)
    {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());

        View view = layoutInflater.inflate(R.layout.list_item, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i)
    {
        LocationItem currentItem = items[i];

        // The label text is parsed as HTML, so markup in the item text is rendered rather than
        // shown literally.
        viewHolder.label.setText(Html.fromHtml(items[i].text));

        // With no saved locations the single item acts as an "add" button
        if(AppState.instance.weatherLocations.size() == 0)
            viewHolder.icon.setImageResource(android.R.drawable.ic_menu_add);

        // A new listener is made on every bind with the current position i, so a rebound row gets
        // its current index.
        viewHolder.container.setOnClickListener(new DeleteLocationListener(this, currentItem, i));
    }

    @Override
    public int getItemCount()
    {
        // The count comes from the items array, not from AppState, yet each position indexes
        // AppState collections, so both must have the same length.
        return items.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView icon;
        public TextView label;
        public RelativeLayout container;

        public ViewHolder(View itemView)
        {
            super(itemView);
            icon = itemView.findViewById(R.id.imageView);
            label = itemView.findViewById(R.id.textView);
            container = itemView.findViewById(R.id.relativeLayout);
        }
    }
}
