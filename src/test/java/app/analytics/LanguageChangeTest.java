package app.analytics;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.beltarix.pro.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageChangeTest {

    @Test
    public void chosenLanguageIsKeptAndApplied() {
        Context context = Application.getAppContext();
        assertEquals(Locale.getDefault().getLanguage(), LocaleHelper.getCurrentLanguage(context));

        LocaleHelper.setLanguage(context, "de");
        Locale.setDefault(Locale.ENGLISH);

        assertEquals("de", LocaleHelper.getCurrentLanguage(context));
        LocaleHelper.getLocalizedContext(context);
        assertEquals("de", context.getResources().getConfiguration().locale.getLanguage());
        assertEquals("de", Locale.getDefault().getLanguage());
    }
}
