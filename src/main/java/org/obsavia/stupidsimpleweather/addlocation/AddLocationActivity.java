/*
 * Screen for searching a city to add as a location, fed from a text field and a lookup button.
 * Before any search, the list shows one placeholder row. Pressing search on the keyboard and
 * tapping the button run the same steps: hide the keyboard, show a shared progress dialog, and
 * start a GeoNamesSearchTask on a new thread with this activity. When the screen is destroyed,
 * AppState.instance.locationIndex is saved to preferences and any progress dialog is dismissed.
 */
package org.obsavia.stupidsimpleweather.addlocation;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.transition.Fade;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import app.weather.core.AppState;
import app.location.search.GeoNamesSearchTask;
import app.location.search.LocationResult;
import app.location.search.LocationResultAdapter;

import org.obsavia.stupidsimpleweather.R;

public class AddLocationActivity extends AppCompatActivity {

    public Context context;

    public ImageButton lookupButton;

    public EditText cityNameField;

    public Toolbar toolbar;

    public ProgressDialog progressDialog;

    public AddLocationActivity activity;

    public LocationResultAdapter adapter;

    public RecyclerView recyclerView;

    public LinearLayoutManager layoutManager;

    public LocationResult[] results;

    /**
     * Builds the dialog only on the first call and reuses it afterwards, so the title stays
     * "Please Wait" and only the message changes; despite its name, the title argument becomes
     * that message.
     */
    public static void showProgressDialog(AddLocationActivity activity, String title) {
        if(activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(activity);

            activity.progressDialog.setIndeterminate(true);
            activity.progressDialog.setTitle("Please Wait");
            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        activity.progressDialog.setMessage(title);
        activity.progressDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Writes the current location index under "currentLocation"; commit() writes synchronously
        // before the activity goes away.
        AppState.instance.prefsEditor.putInt("currentLocation", AppState.instance.locationIndex);
        AppState.instance.prefsEditor.commit();

        // Closes a dialog still on screen so it does not outlive its activity's window.
        if(progressDialog != null)
            progressDialog.dismiss();
    }

    public void hideSoftKeyboard(View view) {
        // Uses the given view's window token to find which input window to hide; flags 0 request
        // no special hide behavior.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);

        getWindow().setEnterTransition(new Fade());
        getWindow().setExitTransition(new Fade());

        setContentView(R.layout.activity_add_location);

        // Inside the anonymous listeners below, this means the listener, so they use these
        // self-references to reach the activity.
        context = this;
        this.activity = this;

        toolbar = findViewById(R.id.toolbarAddLocation);
        toolbar.setLogo(R.mipmap.ic_launcher);

        layoutManager = new LinearLayoutManager(context);
        recyclerView = findViewById(R.id.recyclerViewAddLocation);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // Starts with a single hint row so the list is not blank before the first search.
        results = new LocationResult[1];
        results[0] = new LocationResult("Enter a city above", android.R.drawable.ic_dialog_map, "", "");

        adapter = new LocationResultAdapter(context, results, this);
        recyclerView.setAdapter(adapter);

        cityNameField = findViewById(R.id.editAddTextEnterCityName);

        cityNameField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action starts a lookup; returning true consumes it,
                // and any other action returns false so default handling applies.
                if(i == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard(cityNameField);

                    AddLocationActivity.showProgressDialog(activity, "Getting location information...");

                    Thread geoNamesSearchThread = new Thread(new GeoNamesSearchTask(activity));
                    geoNamesSearchThread.start();

                    return true;
                }

                return false;
            }
        });

        lookupButton = findViewById(R.id.buttonLookupLocation);

        lookupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as the keyboard search action; each tap starts its own thread.
                hideSoftKeyboard(cityNameField);

                AddLocationActivity.showProgressDialog(activity, "Getting location information...");

                Thread geoNamesSearchThread = new Thread(new GeoNamesSearchTask(activity));
                geoNamesSearchThread.start();
            }
        });

        // Focuses the city field as soon as the screen opens.
        cityNameField.requestFocus();
    }
}
