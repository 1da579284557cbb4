package app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.beltarix.pro.R;
import com.beltarix.pro.main.ActivityMain;
import com.beltarix.pro.utils.Utils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.alltools.AllToolsFragment;
import host.Seed;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    /** Runs the main looper in small real-time steps until done holds or 30 s have passed. */
    private static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Seed.idle(0.1);
        }
    }

    /** Each row's title and size label. */
    private static List<String> listed(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.elementTitle)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.elementSizeLabel)).getText());
        }
        return rows;
    }

    @Test
    public void allToolsAppManagerListsAppsWithSizesAndKeepsACancelledUninstall() {
        Seed.app("com.example.small", "Small", "com.android.vending", 5L << 20, false);
        Seed.app("com.example.big", "Big", "com.android.vending", 20L << 20, false);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Seed.idle(1);
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.tab_all_tools);
        Seed.idle(1);

        main.findViewById(R.id.cl_file_tool_apps).performClick();
        idleUntil(() -> {
            RecyclerView list = main.findViewById(R.id.recyclerView);
            return list != null && list.isShown() && list.getChildCount() == 2;
        });
        main.findViewById(R.id.checkbox_sortBySize).performClick();
        Seed.idle(0.5);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        String big = "Big " + Utils.convertHumanReadableBytes(20L << 20);
        String small = "Small " + Utils.convertHumanReadableBytes(5L << 20);
        assertEquals(List.of(big, small), listed(list));

        // The user cancels the system uninstall dialog for the big app.
        ((CheckBox) list.getChildAt(0).findViewById(R.id.elementCheckbox)).performClick();
        main.findViewById(R.id.cleanButton).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        idleUntil(() -> {
            started[0] = shadowOf(main).getNextStartedActivityForResult();
            return started[0] != null && Intent.ACTION_UNINSTALL_PACKAGE.equals(started[0].intent.getAction());
        });
        ShadowActivity.IntentForResult uninstall = started[0];
        assertEquals("com.example.big", uninstall.intent.getData().getSchemeSpecificPart());
        shadowOf(main).receiveResult(uninstall.intent, Activity.RESULT_CANCELED, null);
        Seed.idle(3);

        assertEquals(List.of(big, small), listed(main.findViewById(R.id.recyclerView)));

        main.onBackPressed();
        Seed.idle(1);
        assertFalse(main.isFinishing());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AllToolsFragment) {
                assertEquals(0, fragment.getChildFragmentManager().getBackStackEntryCount());
            }
        }
    }
}
