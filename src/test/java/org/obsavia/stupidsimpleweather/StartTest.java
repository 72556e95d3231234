package org.obsavia.stupidsimpleweather;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void mainScreenStarts() {
        StubServer.start();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowLooper.idleMainLooper();
        assertEquals("No locations added yet!", activity.toolbar.getTitle().toString());
        assertEquals(4, activity.tabLayout.getTabCount());
    }
}
