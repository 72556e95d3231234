// The README's start example: runs the app under Robolectric with the stand-in server and prints
// the main screen. Not a test; `mvn -B -q test-compile exec:exec@start` runs it in a JVM of its own.
package org.obsavia.stupidsimpleweather;

import android.text.Html;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.forecast.list.ListItem;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        StubServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Title: " + main.toolbar.getTitle());
        System.out.println("Subtitle: " + main.toolbar.getSubtitle());
        Menu menu = main.toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++)
            System.out.println("Menu " + (i + 1) + ": " + menu.getItem(i).getTitle());
        int tabs = main.tabLayout.getTabCount();
        for (int i = 0; i < tabs; i++)
            System.out.println("Tab " + (i + 1) + ": " + main.tabLayout.getTabAt(i).getText());
        for (int i = 0; i < tabs; i++) {
            // Screens.page shows the page and waits for its load to finish.
            ListItem[] cards = Screens.page(main, i).adapter.items;
            for (int k = 0; k < cards.length; k++)
                System.out.println("Page " + main.tabLayout.getTabAt(i).getText() + ": card " + (k + 1) + ": "
                        + Html.fromHtml(cards[k].title, Html.FROM_HTML_MODE_LEGACY).toString().trim());
        }
    }
}
