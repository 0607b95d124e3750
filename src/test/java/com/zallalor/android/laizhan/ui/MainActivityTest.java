/*
 * Checks the main screen's navigation from a cold start. The app opens on the recommendations
 * fragment, and its grid fills with more than one item. After that, each segment of the first tab
 * and the second and third tabs show their fragments under fixed tags. After each switch the main
 * looper is idled, so queued fragment transactions run before the fragment is looked up.
 */
package com.zallalor.android.laizhan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.etsy.android.grid.StaggeredGridView;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {


    @Test
    public void theAppStartsOnTheRecommendationsAndSwitchesTabs() throws Exception {
        // setup() takes the activity through create, start and resume, so its fragments already
        // exist when they are looked up.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        final Fragment recommend = activity.getSupportFragmentManager().findFragmentByTag("recommend");
        assertTrue(recommend instanceof RecommendFrag);
        Ui.waitFor(() -> {
            StaggeredGridView grid = ((RecommendFrag) recommend).getStaggeredGridView();
            // The adapter is null until the data arrives, so it is checked before its count.
            return grid.getAdapter() != null && grid.getAdapter().getCount() > 1;
        });

        // The tags line up by index with segment0 to segment2 in the loop below. Index 2, for
        // example, pairs segment2 with "competition".
        String[] tags = {"goddness", "master", "competition"};
        ((RadioButton) activity.findViewById(R.id.radio_button1)).setChecked(true);
        for (int i = 0; i < 3; i++) {
            activity.findViewById(new int[]{R.id.segment0, R.id.segment1, R.id.segment2}[i]).performClick();
            // Without this idle, the fragment selected by the click might not be attached yet, and
            // isVisible would be false.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
        }
        ((RadioButton) activity.findViewById(R.id.radio_button2)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // For the second tab only the fragment's type is checked, not whether it is visible.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("top10") instanceof Top10Frag);
        ((RadioButton) activity.findViewById(R.id.radio_button3)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("user").isVisible());
        // On the user tab, the activity title changes to the tab's string.
        assertEquals(activity.getString(R.string.tab_user), activity.getTitle().toString());
    }
}
