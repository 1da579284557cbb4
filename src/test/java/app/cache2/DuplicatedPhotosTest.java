package app.cache2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.main.ActivityMain;
import com.beltarix.pro.main.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.function.BooleanSupplier;

import app.completion.CompletionFragment;
import app.home.HomeFragment;
import host.Seed;

@RunWith(RobolectricTestRunner.class)
public class DuplicatedPhotosTest {

    /** Runs the main looper in small real-time steps until done holds or 30 s have passed. */
    private static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Seed.idle(0.1);
        }
    }

    @Test
    public void duplicatedPhotosNotificationGroupsPhotosTakenTogetherAndDeletesTheSelected() {
        long now = System.currentTimeMillis();
        File first = Seed.photo("DCIM/Camera/IMG_3.png", now);
        File second = Seed.photo("DCIM/Camera/IMG_2.png", now - 5_000);
        File kept = Seed.photo("DCIM/Camera/IMG_1.png", now - 10_000);
        File alone = Seed.photo("DCIM/Camera/IMG_0.png", now - 3_600_000);
        Seed.media();

        ActivityMain main = openFromNotification();

        assertEquals(View.GONE, main.findViewById(R.id.duplicatedPhotos_emptyHolder).getVisibility());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.duplicatedPhotos_photosListView)).getChildCount());
        assertEquals("2", ((TextView) main.findViewById(R.id.duplicatedPhotos_textCount)).getText().toString());
        assertEquals("Select all", ((TextView) main.findViewById(R.id.duplicatedPhotos_selectAllText)).getText().toString());

        main.findViewById(R.id.duplicatedPhotos_removeButton).performClick();
        idleUntil(() -> !second.exists());
        Seed.idle(2);
        assertFalse(first.exists());
        assertFalse(second.exists());
        assertTrue(kept.exists());
        assertTrue(alone.exists());
        HomeFragment home = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                home = (HomeFragment) fragment;
            }
        }
        Fragment shown = home.getChildFragmentManager().findFragmentById(R.id.primary_fragment_view);
        assertTrue(String.valueOf(shown), shown instanceof CompletionFragment);

        main.onBackPressed();
        Seed.idle(1);
        assertFalse(main.isFinishing());
        assertEquals(0, home.getChildFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void scrollingALongGroupKeepsTheSelectedCount() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 60; i++) {
            Seed.photo("DCIM/Camera/IMG_" + i + ".png", now);
        }
        Seed.media();

        ActivityMain main = openFromNotification();
        TextView count = main.findViewById(R.id.duplicatedPhotos_textCount);
        assertEquals("59", count.getText().toString());

        // The photos of the group scroll sideways, so their rows are reused for other photos.
        RecyclerView photos = ((RecyclerView) main.findViewById(R.id.duplicatedPhotos_photosListView)).getChildAt(0).findViewById(R.id.photoItemGroup_photoList);
        for (int i = 0; i < 60; i++) {
            photos.scrollBy(200, 0);
            Seed.idle(0.05);
        }
        assertEquals("59", count.getText().toString());
    }

    /** Opens the duplicate photos from their notification, past the first-run agreement, and waits for one group. */
    private static ActivityMain openFromNotification() {
        Intent action = new Intent("space.cleaner.DUPLICATED_PHOTOS_NOTIFICATION_ACTION_TYPE");
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, action).setup();
        ((CheckBox) splash.get().findViewById(R.id.checkbox_1)).setChecked(true);
        splash.get().findViewById(R.id.btn_agree).performClick();
        idleUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(next);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        idleUntil(() -> {
            RecyclerView groups = main.findViewById(R.id.duplicatedPhotos_photosListView);
            return groups != null && groups.isShown() && groups.getChildCount() == 1;
        });
        return main;
    }
}
