package com.velririo.clickmoney;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.velririo.clickmoney.screen.HomeActivity;
import com.velririo.clickmoney.screen.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the program under Robolectric from its launcher on a fresh
 * device, against stubs/backend, and saves a picture of the home screen it opens as
 * target/screenshot.png, then one of its forum tab as target/screenshot-forum.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgramTest {

    @Test
    public void startsAndShowsTheFirstScreen() throws IOException {
        // A fresh device: a new device id, nothing stored.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "start-" + System.nanoTime());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The launcher logs the device in on a background thread, then opens the home.
        Intent home = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        Activity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        ViewGroup categories = activity.findViewById(R.id.category_list);
        waitFor(() -> categories.getChildCount() > 0 ? categories : null);

        Bitmap bitmap = screenshot(activity, new File("target/screenshot.png"));
        // Something is drawn: the page's shapes and text give many colours.
        Set<Integer> colours = new HashSet<>();
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                colours.add(bitmap.getPixel(x, y));
            }
        }
        assertTrue(colours.size() > 10);

        // The forum tab: its notification bell stands apart from the blue toolbar behind it.
        ((AHBottomNavigation) activity.findViewById(R.id.bottomBar)).setCurrentItem(0);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        View bell = waitFor(() -> menu.findItem(R.id.forum_notification) != null
                && menu.findItem(R.id.forum_notification).getActionView().getWidth() > 0
                ? menu.findItem(R.id.forum_notification).getActionView() : null);
        Bitmap forum = screenshot(activity, new File("target/screenshot-forum.png"));
        int[] at = new int[2];
        bell.getLocationInWindow(at);
        int toolbar = forum.getPixel(at[0] - 1, at[1] + bell.getHeight() / 2);
        assertNotEquals(toolbar, forum.getPixel(at[0] + bell.getWidth() / 2, at[1] + bell.getHeight() / 2));
    }

    /** Runs the main looper until value gives something (AppTestRunner.await's 30 s at most). */
    private static <T> T waitFor(Supplier<T> value) {
        AtomicReference<T> found = new AtomicReference<>();
        AppTestRunner.await(() -> found.updateAndGet(f -> value.get()) != null);
        return found.get();
    }

    static Bitmap screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }
}
