package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.main.ActivityMain;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The language setting: a flag chosen in the User tab's settings restarts the app, which then
 * shows its texts in that language.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageRestartTest {

    @Test
    public void chosenLanguageRestartsTheAppInThatLanguage() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        main.findViewById(R.id.tab_user).performClick();
        idle();
        RecyclerView menu = main.findViewById(R.id.menu_list);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (main.getString(R.string.menu_contact_us).equals(((TextView) row.findViewById(R.id.actionTitle)).getText().toString())) {
                row.performClick();
            }
        }
        idle();

        // The flags in the order LanguageItem offers them: en, ru, es, ...
        RecyclerView flags = findFlags(main.getWindow().getDecorView());
        assertEquals(11, flags.getAdapter().getItemCount());
        flags.getChildAt(2).performClick();
        AlertDialog restart = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        ActivityMain again = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        idle();
        BottomNavigationView tabs = again.findViewById(R.id.bottomNavigation);
        assertEquals("Inicio", tabs.getMenu().findItem(R.id.tab_main).getTitle().toString());
        assertEquals("Perfil", tabs.getMenu().findItem(R.id.tab_user).getTitle().toString());
        assertEquals("Plan de limpieza", again.getString(R.string.start_plan_button));
    }

    private static RecyclerView findFlags(View view) {
        if (view instanceof RecyclerView && view.getId() == R.id.function_view) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findFlags(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
