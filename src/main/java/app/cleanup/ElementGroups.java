/*
 * Builds the seven concrete element groups, each tied to fixed folders under external storage,
 * plus two shared helpers. A scan clears the group and feeds collectFiles results through addAll,
 * so each file's size reaches the total through the host's runOnUi. A clean logs one analytics
 * event, then deleteElements deletes files from the group's own list, drops the ones that went,
 * sends their size subtraction and calls stop. openReview hands that list to a review screen in a
 * Bundle under elementsKey.
 */
package app.cleanup;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.beltarix.pro.Application;
import com.beltarix.pro.fragmentWrapper.CleaningFragment;
import com.beltarix.pro.optimizableElements.OptimizableElement;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.cleanup2.WhatsAppFilesFragment;
import app.files.WhatsAppImagesFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ElementGroups {
    /** Bundle key under which a group's elements are passed to its review screen. */
    public static String elementsKey = "GroupElementsArray";

    public static class ImagesGroup extends ElementGroup {

        ImagesGroup(CleaningFragment host, int iconRes, String title, CleanListener listener) {
            super(host, iconRes, title, listener);
        }

        @Override
        public void scan() {
            // The sent subfolder is read first, so its files come before the parent folder's in
            // the element list.
            final File sent = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Images/Sent");

            // Clearing first makes a rescan replace the elements from an earlier scan.
            clear();
            addAll(collectFiles(getHost().getContext(), sent, false));

            final File f = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Images");

            // This pass is not recursive, so it skips the sent subfolder itself, and those files
            // are counted only once, from the pass above.
            addAll(collectFiles(getHost().getContext(), f, false));
        }

        @Override
        public void clean() {
            Map<String, Map<String, String>> params = new HashMap<>();
            Map<String, String> groupParams = new HashMap<>();
            // The payload nests a per-group key, set to Clicked, under one shared group key; every
            // group and the clean-all flow send the same event name.
            groupParams.put("Whatsapp_Image_Clean", "Clicked");
            params.put("Whatsapp_Clean_Group", groupParams);

            AnalyticsTracker.INSTANCE.trackEvent(Application.getInstance(), "Clean_Group", params, false);

            // The group's own list is passed, so deleted entries leave the group itself; entries
            // that fail to delete stay, which the clean-all flow relies on when it counts the
            // bytes really removed.
            deleteElements(this, getElements());
        }

        @Override
        public void openReview() {
            Bundle extras = new Bundle();
            extras.putParcelableArrayList(elementsKey, getElements());

            // Images, profile photos and wallpaper open the image review screen; video, audio,
            // voice notes and databases open the file review screen.
            CleaningFragment.replaceFragmentWithArgs(getHost().getFragmentManager(), new WhatsAppImagesFragment(), extras);
        }
    }

    public static class ProfilePhotosGroup extends ElementGroup {

        ProfilePhotosGroup(CleaningFragment host, int iconRes, String title, CleanListener listener) {
            super(host, iconRes, title, listener);
        }

        @Override
        public void scan() {
            clear();

            final File f = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Profile Pictures");

            addAll(collectFiles(getHost().getContext(), f, false));
        }

        @Override
        public void clean() {
            Map<String, Map<String, String>> params = new HashMap<>();
            Map<String, String> groupParams = new HashMap<>();
            groupParams.put("Whatsapp_Profile_Photo_Clean", "Clicked");
            params.put("Whatsapp_Clean_Group", groupParams);

            AnalyticsTracker.INSTANCE.trackEvent(Application.getInstance(), "Clean_Group", params, false);

            deleteElements(this, getElements());
        }

        @Override
        public void openReview() {
            Bundle extras = new Bundle();
            extras.putParcelableArrayList(elementsKey, getElements());

            CleaningFragment.replaceFragmentWithArgs(getHost().getFragmentManager(), new WhatsAppImagesFragment(), extras);
        }
    }

    public static class VideoGroup extends ElementGroup {

        VideoGroup(CleaningFragment host, int iconRes, String title, CleanListener listener) {
            super(host, iconRes, title, listener);
        }

        @Override
        public void scan() {
            clear();

            // Three folders are read in turn: the sent subfolder, its parent and a temporary
            // folder under the same root; each addAll appends, so elements keep this order.
            File f = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Video/Sent");

            addAll(collectFiles(getHost().getContext(), f, false));

            f = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Video");

            addAll(collectFiles(getHost().getContext(), f, false));

            f = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/WFC/Temp");

            addAll(collectFiles(getHost().getContext(), f, false));
        }

        @Override
        public void clean() {
            Map<String, Map<String, String>> params = new HashMap<>();
            Map<String, String> groupParams = new HashMap<>();
            groupParams.put("Whatsapp_Video_Clean", "Clicked");
            params.put("Whatsapp_Clean_Group", groupParams);

            AnalyticsTracker.INSTANCE.trackEvent(Application.getInstance(), "Clean_Group", params, false);

            deleteElements(this, getElements());
        }

        @Override
        public void openReview() {
            Bundle extras = new Bundle();
            extras.putParcelableArrayList(elementsKey, getElements());

            CleaningFragment.replaceFragmentWithArgs(getHost().getFragmentManager(), new WhatsAppFilesFragment(), extras);
        }
    }

    public static class AudioGroup extends ElementGroup {

        AudioGroup(CleaningFragment host, int iconRes, String title, CleanListener listener) {
            super(host, iconRes, title, listener);
        }

        @Override
        public void scan() {
            clear();

            File f = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Audio/Sent");

            addAll(collectFiles(getHost().getContext(), f, false));

            // As with images, the non-recursive parent pass skips the sent subfolder, so no file
            // is added twice.
            f = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Audio");

            addAll(collectFiles(getHost().getContext(), f, false));
        }

        @Override
        public void clean() {
            Map<String, Map<String, String>> params = new HashMap<>();
            Map<String, String> groupParams = new HashMap<>();
            groupParams.put("Whatsapp_Audio_Clean", "Clicked");
            params.put("Whatsapp_Clean_Group", groupParams);

            AnalyticsTracker.INSTANCE.trackEvent(Application.getInstance(), "Clean_Group", params, false);

            deleteElements(this, getElements());
        }

        @Override
        public void openReview() {
            Bundle extras = new Bundle();
            extras.putParcelableArrayList(elementsKey, getElements());

            CleaningFragment.replaceFragmentWithArgs(getHost().getFragmentManager(), new WhatsAppFilesFragment(), extras);
        }
    }

    public static class WallpaperGroup extends ElementGroup {
        WallpaperGroup(CleaningFragment host, int iconRes, String title, CleanListener listener) {
            super(host, iconRes, title, listener);
        }

        @Override
        public void scan() {
            clear();

            final File f = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/Wallpaper");

            addAll(collectFiles(getHost().getContext(), f, false));
        }

        @Override
        public void clean() {
            Map<String, Map<String, String>> params = new HashMap<>();
            Map<String, String> groupParams = new HashMap<>();
            groupParams.put("Whatsapp_Backgrounds_Clean", "Clicked");
            params.put("Whatsapp_Clean_Group", groupParams);

            AnalyticsTracker.INSTANCE.trackEvent(Application.getInstance(), "Clean_Group", params, false);

            deleteElements(this, getElements());
        }

        @Override
        public void openReview() {
            Bundle extras = new Bundle();
            extras.putParcelableArrayList(elementsKey, getElements());

            CleaningFragment.replaceFragmentWithArgs(getHost().getFragmentManager(), new WhatsAppImagesFragment(), extras);
        }
    }

    public static class DatabasesGroup extends ElementGroup {

        DatabasesGroup(CleaningFragment host, int iconRes, String title, CleanListener listener) {
            super(host, iconRes, title, listener);
        }

        @Override
        public void scan() {
            clear();

            // Every regular file directly in this folder is listed and deleted on clean; nothing
            // beyond the marker-file check filters by type or age.
            final File f = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Databases");

            addAll(collectFiles(getHost().getContext(), f, false));
        }

        @Override
        public void clean() {
            Map<String, Map<String, String>> params = new HashMap<>();
            Map<String, String> groupParams = new HashMap<>();
            groupParams.put("Whatsapp_Backup_Clean", "Clicked");
            params.put("Whatsapp_Clean_Group", groupParams);

            AnalyticsTracker.INSTANCE.trackEvent(Application.getInstance(), "Clean_Group", params, false);
            deleteElements(this, getElements());
        }

        @Override
        public void openReview() {
            Bundle extras = new Bundle();
            extras.putParcelableArrayList(elementsKey, getElements());

            CleaningFragment.replaceFragmentWithArgs(getHost().getFragmentManager(), new WhatsAppFilesFragment(), extras);
        }
    }

    public static class VoiceNotesGroup extends ElementGroup {
        VoiceNotesGroup(CleaningFragment host, int iconRes, String title, CleanListener listener) {
            super(host, iconRes, title, listener);
        }

        @Override
        public void scan() {
            clear();

            final File f = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Voice Notes");

            // The only recursive scan in this file: files in nested folders at any depth are
            // flattened into this one group.
            addAll(collectFiles(getHost().getContext(), f, true));
        }

        @Override
        public void clean() {
            Map<String, Map<String, String>> params = new HashMap<>();
            Map<String, String> groupParams = new HashMap<>();
            groupParams.put("Whatsapp_Voice_Msg_CLean", "Clicked");
            params.put("Whatsapp_Clean_Group", groupParams);

            AnalyticsTracker.INSTANCE.trackEvent(Application.getInstance(), "Clean_Group", params, false);
            deleteElements(this, getElements());
        }

        @Override
        public void openReview() {
            Bundle extras = new Bundle();
            extras.putParcelableArrayList(elementsKey, getElements());

            CleaningFragment.replaceFragmentWithArgs(getHost().getFragmentManager(), new WhatsAppFilesFragment(), extras);
        }
    }

    /**
     * Deletes each element's key as a file path, removing only the entries whose deletion
     * succeeded, then ends the group's cycle. For example, with files of 10, 20 and 30 bytes where
     * the 20-byte one cannot be deleted, the list ends as that one entry and subtractions of 10
     * and 30 are sent toward the total.
     */
    private static void deleteElements(ElementGroup group, List<OptimizableElement> elements) {
        Iterator<OptimizableElement> iterator = elements.iterator();
        while (iterator.hasNext()) {
            OptimizableElement element = iterator.next();

            // File.delete returns false for a missing file or one that cannot be removed; that
            // entry stays in the list and in the total.
            if (new File(element.key).delete()) {
                // Removing through the iterator lets the list shrink while it is walked; removing
                // through the list itself would make the next iterator step throw
                // ConcurrentModificationException.
                iterator.remove();
                // The total changes through the host's runOnUi rather than here, which is why the
                // clean-all flow works out removed bytes from the entries left in the list.
                group.subtractSizeAsync(element);
            }
        }
        // Runs even when nothing was deleted or the list was empty; it notifies the listener only
        // if start set the group running, and the clean-all flow never calls start.
        group.stop();
    }

    /**
     * Returns a new list with one element per regular file directly in f, or at every depth when
     * recursive is true; a missing path or a plain file gives an empty list. For example, a folder
     * holding a.jpg, .NOMEDIA and a subfolder with b.jpg yields only a.jpg non-recursively, and
     * both files recursively, in unspecified listFiles order.
     */
    private static List<OptimizableElement> collectFiles(final Context context, File f, boolean recursive) {
        final List<OptimizableElement> elements = new ArrayList<>();

        if (f.exists()) {
            if (f.isDirectory()) {
                // listFiles returns null on an I/O error, and that case is treated like an empty
                // folder.
                File[] files = f.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (!file.isDirectory()) {
                            // The media-hiding marker file is left out, matched regardless of
                            // case.
                            if (!file.getName().equalsIgnoreCase(".nomedia")) {
                                // The size comes from file.length(), which is 0 for a file removed
                                // since the listing.
                                final OptimizableElement element = new OptimizableElement(
                                        AppHelper.getFileIcon(context, file),
                                        file.getName(),
                                        "",
                                        file.getAbsolutePath(),
                                        file.length(),
                                        true,
                                        null);
                                elements.add(element);
                            }
                        } else if (recursive) {
                            // Only the voice-notes group reaches this branch; the subfolder's
                            // files are appended after those already gathered from earlier entries
                            // of this folder.
                            List<OptimizableElement> subElements = collectFiles(context, file, true);
                            elements.addAll(subElements);
                        }
                    }
                }
            }
        }
        // Never null, so callers pass it straight to addAll.
        return elements;
    }
}
