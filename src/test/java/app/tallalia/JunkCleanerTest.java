package app.tallalia;

import static host.Screens.home;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.IntermediateCompletionFragment;
import com.beltarix.pro.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.completion.CompletionFragment;
import host.Seed;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanerTest {

    @Test
    public void homeJunkCardDeletesTheFoundJunkToItsCompletionAndBackHome() {
        Seed.animationsOff();
        File apk = Seed.file("Download/old.apk", 2_000_000);
        File log = Seed.file("Documents/trace.log", 1_000_000);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The card's button background takes the size of its word.
        assertTrue(main.findViewById(R.id.junk_card_button).getWidth() > 0);

        main.findViewById(R.id.card_view_junk).performClick();
        FragmentManager tools = home(main).getChildFragmentManager();
        Fragment cleaner = tools.findFragmentById(R.id.primary_fragment_view);
        assertTrue(String.valueOf(cleaner), cleaner instanceof TallaLiaFragment2);
        TextView clean = cleaner.requireView().findViewById(R.id.cleanButton);
        waitFor(() -> "Clean 2.86 MB".contentEquals(clean.getText()) && clean.getVisibility() == View.VISIBLE);

        clean.performClick();
        waitFor(() -> tools.findFragmentByTag("NotificationCleanerCompletionFragmentView") != null);
        Fragment intermediate = tools.findFragmentByTag("NotificationCleanerCompletionFragmentView");
        assertTrue(String.valueOf(intermediate), intermediate instanceof IntermediateCompletionFragment);
        assertFalse(apk.exists());
        assertFalse(log.exists());
        View close = intermediate.requireView().findViewById(R.id.close_button);
        waitFor(close::isEnabled);
        assertEquals("2.86 MB", ((TextView) intermediate.requireView().findViewById(R.id.finish_enumerated)).getText().toString());

        close.performClick();
        waitFor(() -> tools.findFragmentById(R.id.primary_fragment_view) instanceof CompletionFragment);

        main.onBackPressed();
        waitFor(() -> tools.getBackStackEntryCount() == 0);
        assertNull(tools.findFragmentById(R.id.primary_fragment_view));
    }

    @Test
    public void junkCleanerFindingNoJunkShowsItsEmptyView() {
        Seed.storage();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.card_view_junk).performClick();
        View screen = home(main).getChildFragmentManager().findFragmentById(R.id.primary_fragment_view).requireView();
        View empty = screen.findViewById(R.id.emptyView);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.cleanButton).getVisibility());
    }
}
