package app.alltools;

import static host.Screens.idleUntil;
import static org.junit.Assert.assertNull;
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

import host.Seed;

/**
 * The file cleaners of All tools: each lists the seeded files of its kind (through MediaStore
 * where it queries it), not the file of another kind, and deletes the checked file only.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaCleanersTest {

    @Test
    public void documentsCleanerDeletesTheCheckedDocument() {
        Seed.media();
        cleanThroughAllTools(R.id.cl_file_tool_documents, R.id.dc_list_view, R.id.dc_clean_button,
                Seed.file("Download/report.pdf", 2000), Seed.file("Documents/notes.txt", 1000),
                Seed.file("Download/backup.zip", 500));
    }

    @Test
    public void archivesCleanerDeletesTheCheckedArchive() {
        Seed.media();
        cleanThroughAllTools(R.id.cl_file_tool_archive, R.id.recyclerView, R.id.btn_next,
                Seed.file("Download/backup.zip", 2000), Seed.file("Download/logs.gz", 1000),
                Seed.file("Download/report.pdf", 500));
    }

    @Test
    public void audioCleanerDeletesTheCheckedAudioFile() {
        Seed.media();
        cleanThroughAllTools(R.id.cl_file_tool_audio, R.id.recycler_view, R.id.main_button,
                Seed.file("Music/song.mp3", 2000), Seed.file("Recordings/memo.m4a", 1000),
                Seed.file("Movies/clip.mp4", 500));
    }

    @Test
    public void cameraVideosCleanerDeletesTheCheckedVideo() {
        Seed.media();
        cleanThroughAllTools(R.id.cl_file_tool_camera, R.id.recyclerView, R.id.action_button,
                Seed.file("DCIM/Camera/VID_1.mp4", 2000), Seed.file("DCIM/Camera/VID_2.mp4", 1000),
                Seed.file("Music/song.mp3", 500));
    }

    @Test
    public void appVideosCleanerDeletesTheCheckedVideo() {
        cleanThroughAllTools(R.id.cl_file_tool_video, R.id.elements_recycler_view, R.id.cleaner_action,
                Seed.file("Movies/Telegram/clip.mp4", 2000), Seed.file("Download/film.mkv", 1000),
                Seed.file("DCIM/Camera/VID_1.mp4", 500));
    }

    /**
     * From the main screen: the All tools tab and the tool; the two files of the tool's kind are
     * listed (the other file is not), the first is checked and deleted, the second stays.
     */
    private static void cleanThroughAllTools(int toolId, int listId, int actionId, File checked, File kept, File other) {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Seed.idle(0.5);
        main.findViewById(R.id.tab_all_tools).performClick();
        Seed.idle(0.5);
        main.findViewById(toolId).performClick();
        idleUntil(() -> main.findViewById(listId) != null);
        RecyclerView list = main.findViewById(listId);
        idleUntil(() -> row(list, kept.getName()) != null && row(list, checked.getName()) != null);
        Seed.idle(0.5);
        assertNull(row(list, other.getName()));

        row(list, checked.getName()).findViewById(R.id.elementCheckbox).performClick();
        main.findViewById(actionId).performClick();

        idleUntil(() -> !checked.exists() && list.getAdapter().getItemCount() == 1);
        assertTrue(kept.exists());
        assertTrue(other.exists());
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.elementTitle)).getText().toString())) {
                return row;
            }
        }
        return null;
    }
}
