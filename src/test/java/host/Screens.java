package host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.beltarix.pro.main.ActivityMain;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.home.HomeFragment;

/** The steps that the job tests share. */
public final class Screens {
    private Screens() {
    }

    public static HomeFragment home(ActivityMain main) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return (HomeFragment) fragment;
            }
        }
        throw new AssertionError("no Home tab");
    }

    // The tool works on its own threads, the screens animate and the ad check waits up to 12 s:
    // let real time pass and run the main looper's clock ahead in steps.
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Seed.idle(0.02);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    /** Lets real time pass, about ten seconds at most, until the condition holds, else fails. */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Seed.idle(0.1);
        }
        assertTrue(condition.getAsBoolean());
    }
}
