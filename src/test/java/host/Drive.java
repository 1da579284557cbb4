package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.beltarix.pro.R;
import com.beltarix.pro.main.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start command: runs the app from its launcher activity under Robolectric and lets a person drive it
 * (README, "Start"). Not a test: surefire runs it only when asked for by name (-Dtest=Drive).
 * <p>
 * -Dseed=FILE lays the host's input before the start, a line each (see README); -Daction=ACTION and
 * -Dextras=key=value,... start SplashScreen as a notification, shortcut, widget or push would; -Dsteps="a; b; ..."
 * are done in order: agree, click ID_NAME [N], text TEXT, back, wait SECONDS, print, png FILE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Drive {
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private Bitmap frame;

    @Test
    public void drive() throws Exception {
        Seed.storage();
        String seed = System.getProperty("seed");
        if (seed != null) {
            for (String line : Files.readAllLines(Paths.get(seed))) {
                seed(words(line));
            }
        }
        Intent launch = new Intent(System.getProperty("action", Intent.ACTION_MAIN));
        if (launch.getAction().equals(Intent.ACTION_MAIN)) {
            launch.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.contains("=")) {
                launch.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
        }
        launch.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), SplashScreen.class));
        open(launch);
        for (String step : System.getProperty("steps", "wait 3; print").split(";")) {
            if (!step.isBlank()) {
                step(words(step));
            }
        }
    }

    private void seed(List<String> words) {
        if (words.isEmpty() || words.get(0).startsWith("#")) {
            return;
        }
        switch (words.get(0)) {
            case "file":
                Seed.file(words.get(1), Long.parseLong(words.get(2)));
                break;
            case "app":
                Seed.app(words.get(1), words.get(2), words.get(3), Long.parseLong(words.get(4)),
                        "running".equals(words.get(5)), words.subList(6, words.size()).toArray(new String[0]));
                break;
            case "media":
                Seed.media();
                break;
            case "clipboard":
                Seed.clipboard(words.get(1));
                break;
            case "notification":
                Seed.notification(words.get(1), Integer.parseInt(words.get(2)), words.get(3), words.get(4));
                break;
            case "battery":
                Seed.battery(Integer.parseInt(words.get(1)), Integer.parseInt(words.get(2)));
                break;
            case "permission":
                Seed.permission(words.get(1), "granted".equals(words.get(2)));
                break;
            case "allfiles":
                Seed.allFilesAccess("granted".equals(words.get(1)));
                break;
            default:
                throw new IllegalArgumentException("unknown seed: " + words);
        }
    }

    private void step(List<String> words) throws IOException {
        System.out.println("> " + String.join(" ", words));
        Activity activity = current();
        switch (words.get(0)) {
            case "agree":
                ((CheckBox) activity.findViewById(R.id.checkbox_1)).setChecked(true);
                activity.findViewById(R.id.btn_agree).performClick();
                for (int i = 0; i < 60 && current() instanceof SplashScreen; i++) {
                    idle(0.5);
                }
                break;
            case "click":
                View target = find(root(), v -> name(v).equals(words.get(1)));
                target = target != null ? target : scrollTo(words.get(1));
                if (target instanceof ViewGroup && words.size() > 2) {
                    // click LIST N: the list's Nth item (flags and other rows without an id or text)
                    target = ((ViewGroup) target).getChildAt(Integer.parseInt(words.get(2)) - 1);
                }
                click(target, String.join(" ", words.subList(1, words.size())));
                break;
            case "text":
                String text = String.join(" ", words.subList(1, words.size()));
                View shown = find(root(), v -> v instanceof TextView && ((TextView) v).getText().toString().trim()
                        .equalsIgnoreCase(text));
                while (shown != null && !shown.isClickable() && shown.getParent() instanceof View) {
                    shown = (View) shown.getParent();
                }
                click(shown, text);
                break;
            case "back":
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
                break;
            case "wait":
                idle(Double.parseDouble(words.get(1)));
                break;
            case "print":
                print();
                break;
            case "png":
                View root = root();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(words.get(1))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + words.get(1));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + words);
        }
        idle(0.5);
    }

    /** The activity on top; started activities are created from their intents, finished ones are left. */
    private Activity current() {
        while (true) {
            Activity top = activities.peek().get();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null) {
                open(next);
            } else if (top.isFinishing() && activities.size() > 1) {
                activities.pop().pause().stop().destroy();
                activities.peek().resume();
                System.out.println("[back to " + activities.peek().get().getClass().getSimpleName() + "]");
            } else {
                return top;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        ComponentName component = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("[intent to another app: " + intent + (intent.getData() != null ? " " + intent.getData() : "") + "]");
            return;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            if (!activities.isEmpty()) {
                activities.peek().pause();
            }
            activities.push(Robolectric.buildActivity(type, intent.setComponent(component)).setup());
            System.out.println("[" + type.getSimpleName() + " started" + (intent.getAction() != null ? " with " + intent.getAction() : "") + "]");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets time pass while the screen draws its frames, as a display would, so that scrolls such as a tab switch end. */
    private void idle(double seconds) {
        for (double left = seconds; left > 0; left -= 0.1) {
            Seed.idle(Math.min(0.1, left));
            View screen = current().getWindow().getDecorView();
            if (frame == null || frame.getWidth() != screen.getWidth() || frame.getHeight() != screen.getHeight()) {
                frame = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
            }
            screen.draw(new Canvas(frame));
        }
        current();
    }

    /** The dialog or bottom sheet when one is showing, else the activity's window. */
    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
    }

    private void click(View view, String what) {
        if (view == null) {
            System.out.println("no view " + what + " on screen");
        } else if (!view.isEnabled()) {
            System.out.println(what + " is disabled: the click is refused");
        } else {
            view.performClick();
        }
    }

    /** A view below the fold of a scrolling list on screen, scrolled into view as a finger would. */
    private View scrollTo(String name) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
                RuntimeEnvironment.getApplication().getPackageName());
        List<View> shown = new ArrayList<>();
        visible(root(), shown);
        for (View container : shown) {
            View view = container instanceof ScrollView || container instanceof NestedScrollView ? container.findViewById(id) : null;
            if (id != 0 && view != null && view.isShown()) {
                view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
                return view;
            }
        }
        return null;
    }

    private interface Match {
        boolean test(View view);
    }

    private View find(View view, Match match) {
        List<View> shown = new ArrayList<>();
        visible(view, shown);
        for (View each : shown) {
            if (match.test(each)) {
                return each;
            }
        }
        return null;
    }

    /** Views on screen, front first: a shown view whose rect a later opaque sibling covers is behind it. */
    private void visible(View view, List<View> out) {
        Rect rect = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(rect)) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<Rect> covers = new ArrayList<>();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                Rect childRect = new Rect();
                if (!child.isShown() || !child.getGlobalVisibleRect(childRect)) {
                    continue;
                }
                boolean covered = false;
                for (Rect cover : covers) {
                    covered |= cover.contains(childRect);
                }
                if (!covered) {
                    visible(child, out);
                    if (opaque(child)) {
                        covers.add(childRect);
                    }
                }
            }
        }
    }

    /** A view with a background, or a group whose shown child of the same size has one, hides what lies behind it. */
    private static boolean opaque(View view) {
        if (view.getBackground() != null) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.isShown() && child.getWidth() == view.getWidth() && child.getHeight() == view.getHeight()
                        && opaque(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String name(View view) {
        try {
            return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private void print() {
        Activity activity = current();
        System.out.println("== " + activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            List<View> onScreen = new ArrayList<>();
            visible(activity.getWindow().getDecorView(), onScreen);
            fragments(((FragmentActivity) activity).getSupportFragmentManager(), onScreen, "  ");
        }
        View root = root();
        if (root != activity.getWindow().getDecorView()) {
            System.out.println("  dialog:");
        }
        List<View> shown = new ArrayList<>();
        visible(root, shown);
        for (View view : shown) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + name(view) + ": " + ((TextView) view).getText().toString().replace('\n', ' ')
                        + (view.isEnabled() ? "" : " (disabled)"));
            } else if (view.isClickable() && !name(view).isEmpty()) {
                System.out.println("  " + name(view) + " [" + view.getClass().getSimpleName() + "]"
                        + (view.isEnabled() ? "" : " (disabled)"));
            }
        }
    }

    private void fragments(FragmentManager manager, List<View> onScreen, String indent) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.isVisible() && (onScreen.contains(fragment.getView()) || fragment instanceof DialogFragment)) {
                System.out.println(indent + "fragment " + fragment.getClass().getName());
                fragments(fragment.getChildFragmentManager(), onScreen, indent + "  ");
            }
        }
    }

    /** Words of a line; double quotes keep spaces inside one word. */
    private static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        Matcher matcher = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line.trim());
        while (matcher.find()) {
            words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
        }
        return words;
    }
}
