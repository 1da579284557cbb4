package app.largefiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.IntermediateCompletionFragment;
import com.beltarix.pro.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.completion.CompletionFragment;
import app.home.HomeFragment;
import host.Seed;

@RunWith(RobolectricTestRunner.class)
public class LargeFilesTest {

    /** Runs the main looper in small steps, ahead of real time, until done holds or 30 s have passed. */
    private static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Seed.idle(0.01);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private static List<String> listed(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.elementTitle)).getText().toString());
        }
        return titles;
    }

    @Test
    public void homeLargeFilesCardListsBigFilesBySizeAndDeletesTheCheckedOnes() {
        Seed.allFilesAccess(true);
        Seed.animationsOff();
        File zip = Seed.file("Download/backup.zip", 30L << 20);
        File film = Seed.file("Movies/film.mp4", 50L << 20);
        File small = Seed.file("Download/notes.txt", 1L << 20);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Seed.idle(1);

        main.findViewById(R.id.card_view_large_files).performClick();
        idleUntil(() -> {
            RecyclerView list = main.findViewById(R.id.large_files_list);
            return list != null && list.isShown() && list.getChildCount() == 2;
        });
        RecyclerView list = main.findViewById(R.id.large_files_list);
        assertEquals(List.of("film.mp4", "backup.zip"), listed(list));

        ((CheckBox) list.getChildAt(1).findViewById(R.id.elementCheckbox)).performClick();
        main.findViewById(R.id.clean_btn).performClick();
        idleUntil(() -> !zip.exists());
        Seed.idle(2);

        assertFalse(zip.exists());
        assertTrue(film.exists());
        assertTrue(small.exists());
        HomeFragment home = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                home = (HomeFragment) fragment;
            }
        }
        FragmentManager tools = home.getChildFragmentManager();
        Fragment intermediate = tools.findFragmentByTag("NotificationCleanerCompletionFragmentView");
        assertTrue(String.valueOf(intermediate), intermediate instanceof IntermediateCompletionFragment);
        View close = intermediate.requireView().findViewById(R.id.close_button);
        idleUntil(close::isEnabled);

        close.performClick();
        idleUntil(() -> tools.findFragmentById(R.id.primary_fragment_view) instanceof CompletionFragment);
        assertTrue(tools.findFragmentById(R.id.primary_fragment_view) instanceof CompletionFragment);
        main.onBackPressed();
        idleUntil(() -> tools.getBackStackEntryCount() == 0);
        assertFalse(main.isFinishing());
        assertNull(tools.findFragmentById(R.id.primary_fragment_view));
    }
}
