/*
 * Drives the intro screen under Robolectric on a fixed 360x640dp xhdpi screen. Starting the
 * activity marks the intro as shown in preferences. Scrolling the page coordinator to each page
 * lets that page's entry animation finish within one second of main-looper time. The done button
 * on the last page finishes the activity.
 */
package com.velririo.clickmoney.screen.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.redbooth.WelcomeCoordinatorLayout;
import com.velririo.clickmoney.AppTestRunner;
import com.velririo.clickmoney.R;
import com.velririo.clickmoney.util.PrefsHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IntroActivityTest {

    @Test
    public void pagesAnimateInAndDoneClosesTheIntro() {
        assertFalse(PrefsHelper.getIntroShowed(RuntimeEnvironment.getApplication()));
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Drains main-looper work so the preference write and first layout are done, which the
        // width check below needs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefsHelper.getIntroShowed(activity));

        WelcomeCoordinatorLayout coordinator = activity.findViewById(R.id.coordinator);
        // Pages sit one coordinator width apart, so scrollTo(n * width) shows page n + 1: width is
        // the second page, 2 * width the third, 3 * width the last.
        int width = coordinator.getWidth();
        assertTrue(width > 0);
        View arrow = activity.findViewById(R.id.download_arrow);
        View gift = activity.findViewById(R.id.gift);
        assertEquals(0f, arrow.getAlpha(), 0f);

        // The second page plays the phone animation, the third the gift hand.
        coordinator.scrollTo(width, 0);
        // One second of looper time lets the animation end, so alpha and translation hold their
        // final values; the 0.01 tolerance absorbs float rounding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, arrow.getAlpha(), 0.01f);
        assertEquals(0f, arrow.getTranslationY(), 0.01f);
        assertEquals(0f, gift.getAlpha(), 0f);

        coordinator.scrollTo(2 * width, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, gift.getAlpha(), 0.01f);
        assertEquals(0f, activity.findViewById(R.id.hand).getRotation(), 0.01f);

        coordinator.scrollTo(3 * width, 0);
        activity.findViewById(R.id.button).performClick();
        assertTrue(activity.isFinishing());
    }
}
