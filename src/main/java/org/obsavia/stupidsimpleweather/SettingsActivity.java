/*
 * Lets the user choose four refresh intervals (current, hourly, daily and radar), each from a
 * fixed list of five, and keeps them as milliseconds in the shared AppState. onCreate fills each
 * spinner with labels, preselects the entry whose millisecond value equals the matching AppState
 * field, and installs listeners that write the chosen value straight back into AppState and raise
 * a changed flag. Each label list, preselect chain and listener switch must stay in the same
 * order, because position i in all three stands for the same millisecond value. When the screen is
 * destroyed, the four values are written to preferences only if the flag is set.
 */
package org.obsavia.stupidsimpleweather;

import android.os.Bundle;
import android.text.Html;
import android.transition.Fade;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import app.weather.core.AppState;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity
{
    public Toolbar toolbar;
    public TextView textView;
    public Spinner spinnerTimeCurrent;
    public Spinner spinnerTimeHourly;
    public Spinner spinnerTimeDaily;
    public Spinner spinnerTimeRadar;

    /**
     * Raised by any spinner's selection callback and read only in onDestroy, where it decides
     * whether all four intervals are saved.
     */
    public boolean preferencesChanged = false; // activates the save of preferences

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of it.
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        Fade fadeIn = new Fade();
        getWindow().setExitTransition(fadeIn);
        getWindow().setEnterTransition(new Fade());

        // The layout has to be inflated here, before the findViewById calls below, or they would
        // find no views.
        setContentView(R.layout.activity_settings);

        toolbar = (Toolbar)findViewById(R.id.toolbarSettings);
        toolbar.setLogo(R.mipmap.ic_launcher);

        // Label position i maps to the i-th preselect branch and the i-th listener case. For
        // example, "10 Minutes" sits at position 1 and matches 600000 ms (10 × 60 × 1000).
        List<String> timeLabelsCurrent = new ArrayList<String>();
        timeLabelsCurrent.add("5 Minutes");
        timeLabelsCurrent.add("10 Minutes");
        timeLabelsCurrent.add("30 Minutes");
        timeLabelsCurrent.add("60 Minutes");
        timeLabelsCurrent.add("2 Hours");

        List<String> timeLabelsHourly = new ArrayList<String>();
        timeLabelsHourly.add("5 Minutes");
        timeLabelsHourly.add("10 Minutes");
        timeLabelsHourly.add("30 Minutes");
        timeLabelsHourly.add("60 Minutes");
        timeLabelsHourly.add("2 Hours");

        List<String> timeLabelsDaily = new ArrayList<String>();
        // Daily labels count hours, so position 0, "1 Hours", stands for 3600000 ms (60 × 60 ×
        // 1000) and position 4, "12 Hours", for 43200000 ms.
        timeLabelsDaily.add("1 Hours");
        timeLabelsDaily.add("2 Hours");
        timeLabelsDaily.add("3 Hours");
        timeLabelsDaily.add("6 Hours");
        timeLabelsDaily.add("12 Hours");

        List<String> timeLabelsRadar = new ArrayList<String>();
        // The radar list has its own steps: position 0, "2 Minutes", is 120000 ms, and position 4,
        // "30 Minutes", is 1800000 ms.
        timeLabelsRadar.add("2 Minutes");
        timeLabelsRadar.add("5 Minutes");
        timeLabelsRadar.add("10 Minutes");
        timeLabelsRadar.add("15 Minutes");
        timeLabelsRadar.add("30 Minutes");

        // Creating adapter for spinner
        ArrayAdapter<String> dataCurrent = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                timeLabelsCurrent);
        ArrayAdapter<String> dataHourly = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                timeLabelsHourly);
        ArrayAdapter<String> dataDaily = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                timeLabelsDaily);
        ArrayAdapter<String> dataRadar = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                timeLabelsRadar);

        // Each spinner must get its adapter before setSelection is called below, since a selection
        // needs entries to point at.
        spinnerTimeCurrent = (Spinner)findViewById(R.id.settingsSpinnerTimeCurrent);
        this.spinnerTimeHourly = (Spinner)findViewById(R.id.settingsSpinnerTimeHourly);
        this.spinnerTimeDaily = (Spinner)findViewById(R.id.settingsSpinnerTimeDaily);
        this.spinnerTimeRadar = (Spinner)findViewById(R.id.settingsSpinnerTimeRadar);

        // attaching data adapter to spinner
        spinnerTimeCurrent.setAdapter(dataCurrent);
        this.spinnerTimeHourly.setAdapter(dataHourly);
        this.spinnerTimeDaily.setAdapter(dataDaily);
        this.spinnerTimeRadar.setAdapter(dataRadar);

        // CONFIGURE THE DEFAULT SELECTED ITEM

        // first get the current times from the app settings
        // configure Current
        if (AppState.instance.timeCurrent == 300000L)
        {
            // The stored value must equal one of the five exactly; any other value makes no
            // setSelection call, and the spinner stays on its first entry.
            spinnerTimeCurrent.setSelection(0);
        }
        else if (AppState.instance.timeCurrent == 600000L)
        {
            spinnerTimeCurrent.setSelection(1);
        }
        else if (AppState.instance.timeCurrent == 1800000L)
        {
            spinnerTimeCurrent.setSelection(2);
        }
        else if (AppState.instance.timeCurrent == 3600000L)
        {
            spinnerTimeCurrent.setSelection(3);
        }
        else if (AppState.instance.timeCurrent == 7200000L)
        {
            spinnerTimeCurrent.setSelection(4);
        }

        // configure hourly
        if (AppState.instance.timeHourly == 300000L)
        {
            // Hourly uses the same five values and order as current, 300000 to 7200000 ms.
            this.spinnerTimeHourly.setSelection(0);
        }
        else if (AppState.instance.timeHourly == 600000L)
        {
            this.spinnerTimeHourly.setSelection(1);
        }
        else if (AppState.instance.timeHourly == 1800000L)
        {
            this.spinnerTimeHourly.setSelection(2);
        }
        else if (AppState.instance.timeHourly == 3600000L)
        {
            this.spinnerTimeHourly.setSelection(3);
        }
        else if (AppState.instance.timeHourly == 7200000L)
        {
            this.spinnerTimeHourly.setSelection(4);
        }

        // configure daily
        if (AppState.instance.timeDaily == 3600000L)
        {
            // 3600000, 7200000, 10800000, 21600000 and 43200000 ms are 1, 2, 3, 6 and 12 hours, in
            // the same order as timeLabelsDaily.
            this.spinnerTimeDaily.setSelection(0);
        }
        else if (AppState.instance.timeDaily == 7200000L)
        {
            this.spinnerTimeDaily.setSelection(1);
        }
        else if (AppState.instance.timeDaily == 10800000L)
        {
            this.spinnerTimeDaily.setSelection(2);
        }
        else if (AppState.instance.timeDaily == 21600000L)
        {
            this.spinnerTimeDaily.setSelection(3);
        }
        else if (AppState.instance.timeDaily == 43200000L)
        {
            this.spinnerTimeDaily.setSelection(4);
        }

        // configure radar
        if (AppState.instance.timeRadar == 120000L)
        {
            // 120000, 300000, 600000, 900000 and 1800000 ms are 2, 5, 10, 15 and 30 minutes,
            // matching timeLabelsRadar.
            this.spinnerTimeRadar.setSelection(0);
        }
        else if (AppState.instance.timeRadar == 300000L)
        {
            this.spinnerTimeRadar.setSelection(1);
        }
        else if (AppState.instance.timeRadar == 600000L)
        {
            this.spinnerTimeRadar.setSelection(2);
        }
        else if (AppState.instance.timeRadar == 900000L)
        {
            this.spinnerTimeRadar.setSelection(3);
        }
        else if (AppState.instance.timeRadar == 1800000L)
        {
            this.spinnerTimeRadar.setSelection(4);
        }

        // SET UP LISTENERS FOR SPINNERS
        // current
        spinnerTimeCurrent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The new value goes into AppState at once, so other screens use it straight away,
                // before it reaches preferences. A position outside 0 to 4 leaves the field as it
                // was.
                switch (position)
                {
                    case 0:
                        AppState.instance.timeCurrent = 300000L;
                        break;
                    case 1:
                        AppState.instance.timeCurrent = 600000L;
                        break;
                    case 2:
                        AppState.instance.timeCurrent = 1800000L;
                        break;
                    case 3:
                        AppState.instance.timeCurrent = 3600000L;
                        break;
                    case 4:
                        AppState.instance.timeCurrent = 7200000L;
                        break;
                }

                // Raised whatever the position, so even picking the already selected value makes
                // onDestroy save.
                preferencesChanged = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                //NADA
            }
        });
        // set listener for hourly spinner
        this.spinnerTimeHourly.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Same mapping as the current spinner: position 2 gives 1800000 ms, which is 30
                // minutes.
                switch (position)
                {
                    case 0:
                        AppState.instance.timeHourly = 300000L;
                        break;
                    case 1:
                        AppState.instance.timeHourly = 600000L;
                        break;
                    case 2:
                        AppState.instance.timeHourly = 1800000L;
                        break;
                    case 3:
                        AppState.instance.timeHourly = 3600000L;
                        break;
                    case 4:
                        AppState.instance.timeHourly = 7200000L;
                        break;
                }

                preferencesChanged = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                //NADA
            }
        });

        // set listener for daily spinner
        this.spinnerTimeDaily.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 3 gives 21600000 ms, which is 6 × 3600000 ms, the "6 Hours" label.
                switch (position)
                {
                    case 0:
                        AppState.instance.timeDaily = 3600000L;
                        break;
                    case 1:
                        AppState.instance.timeDaily = 7200000L;
                        break;
                    case 2:
                        AppState.instance.timeDaily = 10800000L;
                        break;
                    case 3:
                        AppState.instance.timeDaily = 21600000L;
                        break;
                    case 4:
                        AppState.instance.timeDaily = 43200000L;
                        break;
                }

                preferencesChanged = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                //NADA
            }
        });

        // set listener for radar spinner
        this.spinnerTimeRadar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // RadarActivity.updateRadar reuses its cached GIF only while the download time
                // plus timeRadar is still in the future. Position 0, 120000 ms, therefore lets a
                // cached map be shown for up to 2 minutes after its download.
                switch (position)
                {
                    case 0:
                        AppState.instance.timeRadar = 120000L;
                        break;
                    case 1:
                        AppState.instance.timeRadar = 300000L;
                        break;
                    case 2:
                        AppState.instance.timeRadar = 600000L;
                        break;
                    case 3:
                        AppState.instance.timeRadar = 900000L;
                        break;
                    case 4:
                        AppState.instance.timeRadar = 1800000L;
                        break;
                }

                // Only marks the change; nothing is written to preferences until onDestroy.
                preferencesChanged = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                //NADA
            }
        });

        // The text explains the intervals chosen above: data is fetched again on a screen switch
        // only once its interval has run out.
        textView = (TextView)findViewById(R.id.settingsTextView);
        // The &nbsp; entities indent the paragraph, because plain repeated spaces would collapse
        // in HTML.
        textView.setText(Html.fromHtml("<html><h4>Refresh Times:</h4>" +
                "<br>&nbsp; &nbsp; &nbsp; " +
                "The app will automatically download new data when switching between different screens, if it hasn't already downloaded within these times.</html>"));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // All four intervals are written together, not only the one that changed, and each key
        // repeats its AppState field name. Without the flag nothing is saved, and the values set
        // in AppState last only as long as the process does.
        if (preferencesChanged)
        {
            AppState.instance.prefsEditor.putLong("timeCurrent", AppState.instance.timeCurrent);
            AppState.instance.prefsEditor.putLong("timeHourly", AppState.instance.timeHourly);
            AppState.instance.prefsEditor.putLong("timeDaily", AppState.instance.timeDaily);
            AppState.instance.prefsEditor.putLong("timeRadar", AppState.instance.timeRadar);
            // The edits are committed in this single call, after all four puts, so the four keys
            // are stored together.
            AppState.instance.prefsEditor.commit();

            System.out.println("*************** Preferences saved!!");
        }
    }
}
