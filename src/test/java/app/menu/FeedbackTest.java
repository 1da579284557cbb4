package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Seed;

/**
 * The User tab's feedback screen: typed feedback goes out as an email through a mail app of the
 * user's choice; nothing is sent while the text is blank.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void typedFeedbackFromTheUserTabGoesOutAsAnEmail() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Seed.idle(0.5);
        main.findViewById(R.id.tab_user).performClick();
        Seed.idle(0.5);
        RecyclerView menu = main.findViewById(R.id.menu_list);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (main.getString(R.string.menu_feedback).equals(((TextView) row.findViewById(R.id.actionTitle)).getText().toString())) {
                row.performClick();
            }
        }
        Seed.idle(0.5);
        EditText text = main.findViewById(R.id.feedback_text);
        View send = main.findViewById(R.id.send_button);

        // Home asks for the notification permission on its start.
        shadowOf(main).clearNextStartedActivities();
        text.setText("  ");
        send.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        text.setText("Cleans well");
        send.performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Cleans well", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
