/*
 * Checks the launcher screen: a ViewPager with three tabs in a fixed order, and a Start button
 * that opens ManualEntryActivity or MapsActivity depending on the input type spinner, passing the
 * chosen activity type. Each test launches MainActivity after resetting the cloud.
 */
package edu.soldelix.cs.dartnets.myrun5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetCloud();
        activity = AppTestSupport.launch().get();
    }

    @Test
    public void launcherShowsThreeTabs() {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The tab order fixed here is what the other tests rely on when they move to page 1 or 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Start", pager.getAdapter().getPageTitle(0));
        assertEquals("History", pager.getAdapter().getPageTitle(1));
        assertEquals("Board", pager.getAdapter().getPageTitle(2));
    }

    @Test
    public void startOpensTheScreenOfEachInputType() {
        // Input type 0 is Manual entry and activity index 1 is Walking.
        Intent manual = start(0, 1);
        assertEquals(ManualEntryActivity.class.getName(), manual.getComponent().getClassName());
        assertEquals("StartFragment", manual.getStringExtra("intent_from"));
        assertEquals("Walking", manual.getStringExtra("activity_type"));

        // Input type 1 is GPS and activity index 3 is Cycling; both input types carry intent_from
        // "StartFragment".
        Intent gps = start(1, 3);
        assertEquals(MapsActivity.class.getName(), gps.getComponent().getClassName());
        assertEquals("StartFragment", gps.getStringExtra("intent_from"));
        assertEquals("Cycling", gps.getStringExtra("activity_type"));

        Intent automatic = start(2, 0);
        assertEquals(MapsActivity.class.getName(), automatic.getComponent().getClassName());
        assertEquals("StartFragment", automatic.getStringExtra("intent_from"));
        // The third input type, Automatic, sends no activity_type, because the activity is
        // detected while tracking.
        assertFalse(automatic.hasExtra("activity_type"));
    }

    private Intent start(int inputType, int activityType) {
        ((Spinner) activity.findViewById(R.id.spinner_input_type)).setSelection(inputType);
        ((Spinner) activity.findViewById(R.id.spinner_activity_type)).setSelection(activityType);
        activity.findViewById(R.id.button_start).performClick();
        // Each call takes the next started intent from the shadow, so successive calls check each
        // click in turn.
        return shadowOf(activity).getNextStartedActivity();
    }
}
