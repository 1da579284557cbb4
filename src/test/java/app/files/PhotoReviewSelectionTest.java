package app.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * The photo lists of the screenshot and messenger image cleaners: the "all" switch clears every
 * selection and brings back only what the user kept checked; deleting a day's last photo drops
 * the day.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoReviewSelectionTest {

    @Test
    public void selectAllBringsBackOnlyThePhotosTheUserKept() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DateGroupAdapter adapter = new DateGroupAdapter(activity);
        Photo kept = new Photo("/sdcard/Pictures/Screenshots/a.png", 100, 0, true);
        Photo unchecked = new Photo("/sdcard/Pictures/Screenshots/b.png", 200, 0, true);
        adapter.addGroups(Collections.singletonList(
                new DateGroupAdapter.DateGroup(new Date(0), new ArrayList<>(Arrays.asList(kept, unchecked)))));

        unchecked.setSelectedByUser(false);
        adapter.setAllSelected(false);
        assertTrue(adapter.getSelectedPhotos().isEmpty());

        adapter.setAllSelected(true);
        assertEquals(Collections.singletonList(kept), adapter.getSelectedPhotos());
    }

    @Test
    public void deletingTheLastPhotoOfADayDropsTheDay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DateGroupAdapter adapter = new DateGroupAdapter(activity);
        Photo first = new Photo("/sdcard/DCIM/Screenshots/a.png", 100, 0, true);
        Photo second = new Photo("/sdcard/DCIM/Screenshots/b.png", 200, 0, true);
        adapter.addGroups(Collections.singletonList(
                new DateGroupAdapter.DateGroup(new Date(0), new ArrayList<>(Arrays.asList(first, second)))));

        adapter.removePhoto(first);
        assertEquals(1, adapter.getItemCount());
        assertEquals(Collections.singletonList(second), adapter.getSelectedPhotos());

        adapter.removePhoto(second);
        assertEquals(0, adapter.getItemCount());
    }
}
