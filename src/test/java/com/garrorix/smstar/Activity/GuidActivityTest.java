/*
 * Drives the first-run guide activity under Robolectric, using the shared server setup of
 * TestEnv.WithServer. It waits for the fade-in to hand the content frame over to a three-page
 * ViewPager, then jumps to the last page and taps its OK button. It then checks that the main
 * screen starts, the guide finishes and the isfrist flag in SharedPrefs becomes false.
 */
package com.garrorix.smstar.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Guidan.PageFrameLayout;
import com.garrorix.smstar.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.dialog.SharedPrefs;

/** Job 2: the first-run guide, from the fade-in through its pages to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class GuidActivityTest extends TestEnv.WithServer {

    @Test
    public void okOnLastGuidePageOpensMainScreenAndMarksGuideSeen() throws Exception {
        final GuidActivity guide = Robolectric.buildActivity(GuidActivity.class).setup().get();
        // After the fade-in (nothing to ask permission for) the guide pages replace the splash.
        ViewPager pages = TestEnv.waitFor(() -> {
            PageFrameLayout frame = guide.findViewById(R.id.contentFrameLayout);
            // The frame may not exist yet, or may still be empty. Returning null keeps waitFor
            // polling until the pager is its first child.
            return frame == null ? null : (ViewPager) frame.getChildAt(0);
        }, 5);
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2);
        // The last page's OK button exists only once that page has been created, so it is polled
        // for rather than looked up right after setCurrentItem.
        TestEnv.waitFor(() -> pages.findViewById(R.id.id_ok) != null, 2);
        pages.findViewById(R.id.id_ok).performClick();
        assertEquals(SlindingActivity_new.class, TestEnv.startedBy(guide));
        assertTrue(guide.isFinishing());
        assertEquals(false, SharedPrefs.get("isfrist", true));
    }
}
