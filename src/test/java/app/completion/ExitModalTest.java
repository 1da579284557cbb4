package app.completion;

import static host.Screens.home;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.beltarix.pro.R;
import com.beltarix.pro.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.Seed;

@RunWith(RobolectricTestRunner.class)
public class ExitModalTest {

    @Test
    public void backInTheJunkCleanerAsksInItsOwnWordsAndLeavesTheJunk() {
        File apk = Seed.file("Download/old.apk", 2_000_000);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.card_view_junk).performClick();
        FragmentManager tools = home(main).getChildFragmentManager();
        TextView clean = tools.findFragmentById(R.id.primary_fragment_view).requireView().findViewById(R.id.cleanButton);
        waitFor(() -> "Clean 1.91 MB".contentEquals(clean.getText()));

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment modal = tools.findFragmentById(R.id.primary_fragment_view);
        assertTrue(String.valueOf(modal), modal instanceof OopsExitModal);
        View dialog = modal.requireView();
        assertEquals("Junk files were found. Leave without cleaning them?", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Clean", ((TextView) dialog.findViewById(R.id.btnExit)).getText().toString());

        dialog.findViewById(R.id.btnCancel).performClick();
        waitFor(() -> tools.getBackStackEntryCount() == 0);
        Seed.idle(2);
        assertTrue(apk.exists());
    }

    @Test
    public void secondBackOnHomeKeepsTheExitModal() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment modal = main.getSupportFragmentManager().findFragmentById(R.id.notification_cleaner_exit_confirm_container);
        assertTrue(String.valueOf(modal), modal instanceof OopsExitModal);

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertTrue(modal.isVisible());
    }
}
