package org.obsavia.stupidsimpleweather;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.transition.Fade;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.weather.core.AppState;
import app.weather.data.RadarRegions;
import material.util.MaterialUtils;

/**
 * Shows one cached radar GIF chosen by the launching intent. It refreshes the cached GIFs in
 * AppState when the current map's copy is missing or older than the radar refresh time.
 */
public class RadarActivity extends AppCompatActivity
{
    public SwipeRefreshLayout swipeRefreshLayout;
    public ImageView radarImageView;
    public boolean isRegional; // whether we are in regional mode or not
    public int mapToLoad; // position of current map we want to load
    public ProgressDialog progressDialog;
    public Context context;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so the transition setup has to
        // stay ahead of the layout call.
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        Fade fadeIn = new Fade();
        getWindow().setEnterTransition(fadeIn);
        getWindow().setExitTransition(new Fade());

        setContentView(R.layout.activity_radar);
        
        System.out.println("********* Starting RADAR activity...");

        context = this;
        
        // Recreated after process death, this screen starts before MainActivity has set up analytics.
        if (AppState.instance.analytics == null)
            AppState.instance.analytics = FirebaseAnalytics.getInstance(this);
        
        // hide the action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.hide();
        }
        
        radarImageView = (ImageView)findViewById(R.id.radarImageView);
        
        Intent intent = getIntent();
        // Both extras must be present. Because of this check, the fallback defaults (true and -1)
        // are never used as indices.
        if(intent.hasExtra("isRegional") && intent.hasExtra("mapToLoad"))
        {
            isRegional = intent.getBooleanExtra("isRegional",true);
            mapToLoad = intent.getIntExtra("mapToLoad",-1);

            byte[] thisGif = null;
            if (isRegional)
            {
                // Stays null while regionGifs is not filled yet; onResume then downloads it.
                thisGif = AppState.instance.regionGifs == null ? null : AppState.instance.regionGifs[mapToLoad];
            }
            else // load regular radar
            {
                // Same as the regional branch, here for radarGifs.
                thisGif = AppState.instance.radarGifs == null ? null : AppState.instance.radarGifs[mapToLoad];
            }

            System.out.println("********* RADAR bundle size: " + (thisGif == null ? 0 : thisGif.length));

            Glide.with(this).load(thisGif).fitCenter().listener(new RequestListener<Drawable>()
            {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                {
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource)
                {
                    return false;
                }
            }).into(radarImageView);
        }
        else
        {
            Toast.makeText(this, "No radar to load", Toast.LENGTH_LONG).show();
        }
        
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container_fragment);
        // The spinner is cleared right away. When a download starts, onPostExecute clears it again
        // once the task ends.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                updateRadar();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        
        AppState.instance.logEvent("START_RADAR_ACTIVITY", "start_radar_activity");
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        System.out.println("************* CONFIGURATION CHANGED");

        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // check if we need to reload any of the maps
        updateRadar();
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        // The dialog is only hidden between downloads, so its window is released here.
        if(progressDialog!=null)
            progressDialog.dismiss();
    }
    
    /**
     * Updates the radar image
     */
    public void updateRadar()
    {
        System.out.println("****************************** Updating... ");
        
        // A negative locationIndex means no map is selected. Nothing is shown or downloaded; only the
        // event is logged.
        if (AppState.instance.locationIndex > -1)
        {
            if (AppState.instance.radarGifs != null && AppState.instance.regionGifs != null)
            {
                // The cache is reused only while the location's radar time + timeRadar is still in the
                // future. For example, a download at time T with timeRadar 300000 ms (5 minutes)
                // is reused until T + 300000.
                if (AppState.instance.radarGifs[AppState.instance.locationIndex] != null &&
                        AppState.instance.locationRadarTimes.get(AppState.instance.locationIndex) + AppState.instance.timeRadar > System.currentTimeMillis())
                {
                    System.out.println("****************************** GIF already saved, loading...");

                    byte[] thisGif;
                    
                    if (isRegional) // we are in regional mode, so load the saved regional radar
                    {
                        thisGif = AppState.instance.regionGifs[mapToLoad];
                    }
                    else // not in regional mode, so load regular radar
                    {
                        thisGif = AppState.instance.radarGifs[mapToLoad];
                    }
                    
                    // load the saved gif
                    Glide.with(context).load(thisGif).fitCenter().into(radarImageView);
                }
                else
                {
                    System.out.println("****************************** No GIF found, downloading...");
                    // The download runs off the UI thread, and the image is set in onPostExecute.
                    new RadarDownloadTask().execute();
                }
            }
            else
            {
                System.out.println("****************************** No GIFs at all, downloading...");
                new RadarDownloadTask().execute();
            }
        }
        
        AppState.instance.logEvent("UPDATE_RADAR_ACTIVITY", "update_radar_activity");
    }
    
    /**
     * Refills the shared AppState caches in a fixed order: the current map, the regions related to
     * it, then region 0. Each GIF gets up to 5 attempts, and a null result counts as a failed
     * attempt.
     */
    public class RadarDownloadTask extends AsyncTask<View, Void, View>
    {
        @Override
        public View doInBackground(View... params)
        {
            // set up the array to hold the maps
            if(AppState.instance.radarGifs==null)
            {
                // Both arrays are created once and keep their size afterwards. radarGifs has one
                // slot per radar map, and regionGifs has one slot per region URL.
                AppState.instance.radarGifs = new byte[AppState.instance.weatherLocations.size()][];
            }
            
            if(AppState.instance.regionGifs==null)
            {
                AppState.instance.regionGifs = new byte[RadarRegions.radarUrls.length][];
            }
            
            // *** DOWNLOAD CURRENTLY SELECTED MAP *****
            boolean isGifDownloaded = false;
            int i = 0;
            while (!isGifDownloaded && i < 5) // try 5 times before giving up
            {
                // The GIF and its download time are replaced only on success. A failed map keeps
                // its old GIF and time, so the next update sees it as stale and downloads again.
                byte[] gif = AppState.instance.fetcher.fetchBytes(AppState.instance.locationRadarGifUrls.get(AppState.instance.locationIndex));
                
                // check if map was downloaded ok
                if (gif != null)
                {
                    AppState.instance.radarGifs[AppState.instance.locationIndex] = gif;
                    // set the download time of the successful download
                    AppState.instance.locationRadarTimes.set(AppState.instance.locationIndex, System.currentTimeMillis());
                    isGifDownloaded = true;
                }
                i++;
            }

            // *** DOWNLOAD RELATED REGION MAPS *****
            int[] regionsToDownload = MaterialUtils.findRegionIndices(AppState.instance.weatherLocations.get(AppState.instance.locationIndex)[3], AppState.instance.weatherLocations.get(AppState.instance.locationIndex)[4]);
            
            // *** NOW DOWNLOAD THOSE SPECIFIC REGIONS
            for(int region=0; region<regionsToDownload.length; region++)
            {
                // make a new flag for each region's download loop
                boolean isRegionDownloaded = false;
                int attempt=0;
                while(!isRegionDownloaded && attempt<5) // try 5 times before giving up
                {
                    byte[] gif = AppState.instance.fetcher.fetchBytes(RadarRegions.radarUrls[regionsToDownload[region]]);

                    // check if GIF was downloaded OK
                    if(gif!=null)
                    {
                        AppState.instance.regionGifs[regionsToDownload[region]] = gif;
                        isRegionDownloaded = true;
                        System.out.println("************* Region GIF Downloaded ok: " + regionsToDownload[region]);
                    }
                    else
                    {
                        System.out.println("******************************* Region GIF ERROR Downloading: " + regionsToDownload[region]);
                    }
                    
                    attempt++;
                }
            }
            
            // The flag is reused for the region-0 loop, so it must be reset or that loop would be
            // skipped.
            isGifDownloaded = false;
            
            // NOW DOWNLOAD THE FIRST REGION GIF *********************
            int attempt = 0;
            while (!isGifDownloaded && attempt < 5)
            {
                // Region 0 is fetched every time, whether or not it was among the related regions
                // above.
                byte[] gif = AppState.instance.fetcher.fetchBytes(RadarRegions.radarUrls[0]);
            
                // check if GIF was downloaded OK
                if (gif != null)
                {
                    AppState.instance.regionGifs[0] = gif;
                    isGifDownloaded = true;
                }
                
                attempt++;
            }
            
            // The return value is unused; onPostExecute reads the shared AppState arrays instead.
            return null;
        }
        
        @Override
        public void onPostExecute(View param)
        {
            super.onPostExecute(param);
            
            // A screen left during the download has nothing to show, and Glide refuses its loads.
            if (isDestroyed())
                return;
            
            // Success is judged by the GIF that gets displayed: a region GIF in regional mode.
            byte[][] shownGifs = isRegional ? AppState.instance.regionGifs : AppState.instance.radarGifs;
            if(shownGifs!=null && shownGifs[mapToLoad]!=null)
            {
                byte[] thisGif;
                
                if (isRegional) // we are in regional mode, so load the saved regional radar
                {
                    thisGif = AppState.instance.regionGifs[mapToLoad];
                }
                else // not in regional mode, so load regular radar
                {
                    thisGif = AppState.instance.radarGifs[mapToLoad];
                }
                
                Glide.with(context).load(thisGif).fitCenter().into(radarImageView);
            }
            else
            {
                // The alert icon replaces any previous image, so the user can tell the refresh did
                // not produce a map.
                radarImageView.setImageResource(android.R.drawable.ic_dialog_alert);
                
                Toast.makeText(context,
                        "No radar to load, try refreshing again.",
                        Toast.LENGTH_LONG).show();
            }
            
            // The dialog exists only if onPreExecute created it. Hiding instead of dismissing
            // keeps it for reuse by the next task; onDestroy dismisses it.
            if(progressDialog!=null)
                progressDialog.hide();
            
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            
            // check if Swipe to refresh is active and spinner is spinning
            if(!swipeRefreshLayout.isRefreshing())
            {
                Context dialogContext = context;
                
                // One dialog is created per activity and then reused; only its message is set on
                // each run.
                if(progressDialog==null)
                {
                    progressDialog = new ProgressDialog(dialogContext);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.setTitle("Please Wait");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                }
                
                progressDialog.setMessage("Updating Radar Image...");
                
                progressDialog.show();
            }
        }
    }
}
