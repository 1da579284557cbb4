package app.files;

import static host.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import host.Seed;

/**
 * The screenshot cleaner of All tools lists the screenshots by day; the "all" switch clears every
 * selection and brings back only what the user kept checked; deleting removes the checked
 * screenshots, and a day whose screenshots are all gone leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoReviewSelectionTest {

    @Test
    public void screenshotCleanerDeletesTheCheckedScreenshotsByDay() {
        File kept = Seed.file("Pictures/Screenshots/kept.png", 1000);
        File today = Seed.file("DCIM/Screenshots/today.png", 2000);
        File older = Seed.file("Pictures/Screenshots/older.png", 3000);
        older.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3));

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Seed.idle(0.5);
        main.findViewById(R.id.tab_all_tools).performClick();
        Seed.idle(0.5);
        main.findViewById(R.id.cl_file_tool_image).performClick();
        idleUntil(() -> main.findViewById(R.id.recycler_view_cleanup) != null);
        RecyclerView days = main.findViewById(R.id.recycler_view_cleanup);
        TextView selected = main.findViewById(R.id.group_count);
        idleUntil(() -> dayRow(days, older) != null && dayRow(days, today) != null && "3".equals(selected.getText().toString()));

        // The screenshots of a day in the order of the scan: Pictures, then DCIM.
        RecyclerView todayPhotos = dayRow(days, today).findViewById(R.id.photoList);
        todayPhotos.getChildAt(0).findViewById(R.id.checkBox).performClick();
        assertEquals("2", selected.getText().toString());
        View all = main.findViewById(R.id.column_mode_switch);
        all.performClick();
        all.performClick();
        assertEquals("0", selected.getText().toString());
        all.performClick();
        assertEquals("2", selected.getText().toString());

        main.findViewById(R.id.delete_btn).performClick();
        idleUntil(() -> !today.exists() && !older.exists());
        assertTrue(kept.exists());
        idleUntil(() -> days.getAdapter().getItemCount() == 1);
    }

    /** The row of the day the file was last modified on. */
    private static View dayRow(RecyclerView days, File file) {
        String day = new SimpleDateFormat("dd/MM/yy", Locale.US).format(new Date(file.lastModified()));
        for (int i = 0; i < days.getChildCount(); i++) {
            View row = days.getChildAt(i);
            if (day.equals(((TextView) row.findViewById(R.id.dateText)).getText().toString())) {
                return row;
            }
        }
        return null;
    }
}
