/*
 * Builds a fixed list of five menu actions and implements what each one does when tapped. Feedback
 * and contact replace the current screen with a fragment through the given FragmentManager.
 * Sharing, rating and opening the store launch intents through startActivitySafely. Rating and
 * opening the store try the market: URI first and fall back to the web URL when no activity
 * handles it.
 */
package app.menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.beltarix.pro.R;
import com.beltarix.pro.Application;
import com.beltarix.pro.fragmentWrapper.CleaningFragment;
import com.safedk.android.utils.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.settings.HelpFragment;

public class MenuActions {

    /**
     * Both URLs are built once, when the class loads, from Application.packageName; Locale.US
     * keeps the formatting the same on every device locale.
     */
    private static final String storeWebUrl = String.format(Locale.US, "https://play.google.com/store/apps/details?id=%s", Application.packageName);
    private static final String marketUrl = String.format(Locale.US, "market://details?id=%s", Application.packageName);


    public static List<ActionItem> buildActions(Context ctx, FragmentManager fragmentManager) {
        // Returns a fixed-size list whose order is the on-screen order once ActionAdapter.addItems
        // copies it; each listener keeps the ctx and fragmentManager passed here.
        return Arrays.asList(
                new ActionItem(R.drawable.ic_policy, ctx.getString(R.string.menu_feedback),
                        v -> showFeedbackDialog(fragmentManager, v)),

                new ActionItem(R.drawable.ic_share, ctx.getString(R.string.share_app),
                        v -> shareApp(ctx, v)),

                new ActionItem(R.drawable.ic_rate, ctx.getString(R.string.rate_application),
                        v -> rateApp(ctx, v)),

                new ActionItem(R.drawable.ic_download, ctx.getString(R.string.menu_PlayStore),
                        v -> openPlayStore(ctx, v)),

                new ActionItem(R.drawable.ic_call, ctx.getString(R.string.menu_contact_us),
                        v -> showContactDialog(fragmentManager, v))
        );
    }

    private static void showFeedbackDialog(FragmentManager fragmentManager, View v) {
        CleaningFragment.replaceFragmentSimple(fragmentManager, new FeedbackFragment());
    }

    private static void shareApp(Context ctx, View v) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name));
        // The web URL is the format argument of share_application_body, so the shared text links
        // to a page that opens even without the store app.
        shareIntent.putExtra(Intent.EXTRA_TEXT, ctx.getString(R.string.share_application_body, storeWebUrl));
        // The chooser makes the user pick the target app each time.
        startActivitySafely(ctx, Intent.createChooser(shareIntent, ctx.getString(R.string.share_application)));
    }

    private static void rateApp(Context ctx, View v) {
        // startActivitySafely does not catch, so on a device with no handler for market: URIs the
        // ActivityNotFoundException reaches the catch below.
        try {
            startActivitySafely(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
        } catch (ActivityNotFoundException e) {
            // If no browser handles the web URL either, this second exception is passed on to the
            // click handler.
            startActivitySafely(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(storeWebUrl)));
        }
    }

    private static void openPlayStore(Context ctx, View v) {
        try {
            // Uses the same market-then-web fallback as rateApp.
            startActivitySafely(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
        } catch (ActivityNotFoundException e) {
            startActivitySafely(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(storeWebUrl)));
        }
    }

    private static void showContactDialog(FragmentManager fragmentManager, View v) {
        CleaningFragment.replaceFragmentSimple(fragmentManager, new HelpFragment());
    }

    // Logs the call, then starts the activity unless the intent is null.
    public static void startActivitySafely(Context context, Intent intent) {
        // Writes a fixed debug line on every call, even when the intent is null.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        // Any exception from startActivity, such as ActivityNotFoundException, is passed on to the
        // caller, which the fallbacks above rely on.
        context.startActivity(intent);
    }

}
