/*
 * Binds an array of ListItem entries to RecyclerView rows, each with a text view, an icon, a
 * background image and a clickable container. Binding reads each item's flags to set text, icon,
 * scale, margins, tint and rotation, and for radar rows (kind 3) swaps the icon for a radar image
 * from the shared AppState. Holders are recycled, so each bind resets what an earlier item may
 * have left. Each bind also attaches a fresh ItemClickListener for the current item and holder,
 * and that listener can change the same views later.
 */
package app.forecast.list;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.obsavia.stupidsimpleweather.R;

import app.weather.core.AppState;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

    public final ListItem[] items;
    /**
     * Passed on to ItemClickListener, which uses it for the scene transition when it starts
     * another activity.
     */
    public final Activity activity;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView, background;
        public TextView textView;
        public RelativeLayout container;

        public ItemViewHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.imageView);
            textView = (TextView) view.findViewById(R.id.textView);
            container = (RelativeLayout) view.findViewById(R.id.relativeLayout);
            background = (ImageView) view.findViewById(R.id.imageViewBG);
        }
    }



    public ItemAdapter(Activity activity, ListItem[] items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public ItemAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ListItem item = items[position];

        // A row rebound while expanded keeps its details, as ItemClickListener shows them.
        holder.textView.setText(Html.fromHtml(item.expanded ? item.title + "<br><br>" + item.code : item.title));


        if (item.iconRes != R.drawable.loading) {
            // A load that a recycled holder still has pending would overwrite this icon.
            Glide.with(holder.container.getContext()).clear(holder.imageView);
            holder.imageView.setImageResource(item.iconRes);
        } else {
            // The loading image gets a fixed 100 by 100 pixel box with 75 pixel margins on every
            // side, whatever size the row's icon had before.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
            params.topMargin = 75;
            params.leftMargin = 75;
            params.rightMargin = 75;
            params.bottomMargin = 75;
            holder.imageView.setLayoutParams(params);

            Glide.with(holder.container.getContext()).load(R.drawable.loading).into(holder.imageView);
        }

        // Both branches set the scale, so a recycled holder drops the 1.5 enlargement left by a
        // highlighted item it showed earlier.
        if (item.highlighted) {
            holder.imageView.setScaleX(1.5f);
            holder.imageView.setScaleY(1.5f);
            holder.background.setScaleX(1.5f);
            holder.background.setScaleY(1.5f);
        } else {
            holder.imageView.setScaleX(1.0f);
            holder.imageView.setScaleY(1.0f);
            holder.background.setScaleX(1.0f);
            holder.background.setScaleY(1.0f);
        }

        // Kind 0 keeps the icon's current width and height but forces 75 pixel margins, and the
        // background gets a copy of the same params so it lines up behind the icon.
        if (item.kind == 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holder.imageView.getLayoutParams().width, holder.imageView.getLayoutParams().height);
            params.topMargin = 75;
            params.leftMargin = 75;
            params.rightMargin = 75;
            params.bottomMargin = 75;
            holder.imageView.setLayoutParams(params);

            RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(params);
            holder.background.setLayoutParams(backgroundParams);

            // Only rows from position 2 on are tinted; rows 0 and 1 clear any filter a recycled
            // holder still carries.
            if (position > 1) {
                holder.imageView.setColorFilter(item.tint);
            } else {
                holder.imageView.setColorFilter(null);
            }
        }

        // Rotated items are turned to rotationFrom and show the background; other items reset
        // rotation to 0 and hide it, and INVISIBLE keeps its space in the layout.
        if (item.rotated) {
            //Rotate imageview
            ImageView anim = holder.imageView;
            int[] frames = new int[] {item.rotationFrom, item.rotationTo};
            anim.setRotation(frames[0]);
            holder.background.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setRotation(0);
            holder.background.setVisibility(View.INVISIBLE);
        }


        // A locationIndex of -1 means no location is chosen, so no radar image is looked up.
        // radarSet stays false if the array is missing, the item is still loading or the slot is
        // null, and then the icon set above stays.
        if (item.kind == 3 && AppState.instance.locationIndex > -1) {
            //Show radar preview
            boolean radarSet = false;
            // Position 0 shows the current location's radar. Later positions use code as an index
            // into regionGifs.
            if (position == 0) {
                if (AppState.instance.radarGifs != null && item.iconRes != R.drawable.loading) {
                    if (AppState.instance.radarGifs[AppState.instance.locationIndex] != null) {
                        Glide.with(holder.container.getContext()).load(AppState.instance.radarGifs[AppState.instance.locationIndex]).into(holder.imageView);
                        radarSet = true;
                    }
                }
            }
            if (position > 0) {
                if (AppState.instance.regionGifs != null && item.iconRes != R.drawable.loading) {
                    if (AppState.instance.regionGifs[Integer.parseInt(item.code)] != null ) {
                        Glide.with(holder.container.getContext()).load(AppState.instance.regionGifs[Integer.parseInt(item.code)]).into(holder.imageView);
                        radarSet = true;
                    }
                }
            }

            if (radarSet) {
                //Adjust scale for radar preview
                RelativeLayout.LayoutParams params;
                System.out.println("****************** relative layout dims: "+AppState.instance.getLayoutDimensions().x+", "+AppState.instance.getLayoutDimensions().y);
                // Width at least the height counts as landscape. The image then spans the root
                // layout's height less 50 pixels, e.g. 750 for an 800 pixel root, and takes its
                // width from the content. In portrait it fills the width instead.
                if (AppState.instance.getLayoutDimensions().x >= AppState.instance.getLayoutDimensions().y) {
                    //landscape
                    int newHeight = AppState.instance.activity.rootLayout.getHeight()-50;
                    params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, newHeight);
                } else {
                    //portrait
                    params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                params.topMargin = 25;
                params.leftMargin = 25;
                params.rightMargin = 25;
                params.bottomMargin = 25;
                holder.imageView.setLayoutParams(params);
            }
        }

        // A new listener on each bind, so a recycled container never acts on the item it showed
        // before.
        holder.container.setOnClickListener(new ItemClickListener(this, item, holder));
    }
}
