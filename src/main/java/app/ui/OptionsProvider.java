/*
 * Builds the four fixed option rows for the storage permission screen, each with its own icon, the
 * same arrow badge and a title string resource.
 */
package app.ui;

import android.content.Context;

import com.beltarix.pro.R;

import java.util.Arrays;
import java.util.List;

public class OptionsProvider {
    public static List<OptionItem> getOptions(Context context) {
        // Arrays.asList gives a fixed-size list; CompletionAdapter.addItems copies it into its own
        // list.
        return Arrays.asList(new OptionItem(R.drawable.ic_photo, R.drawable.dart_arrow, context.getString(R.string.allow_all_files_store_permission_item_title_1)), new OptionItem(R.drawable.ic_video, R.drawable.dart_arrow, context.getString(R.string.allow_all_files_store_permission_item_title_2)), new OptionItem(R.drawable.ic_rotate_screen, R.drawable.dart_arrow, context.getString(R.string.allow_all_files_store_permission_item_title_3)), new OptionItem(R.drawable.ic_detect_sound, R.drawable.dart_arrow, context.getString(R.string.allow_all_files_store_permission_item_title_4)));
    }
}
