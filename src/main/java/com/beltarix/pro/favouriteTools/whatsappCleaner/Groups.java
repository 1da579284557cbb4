/*
 * Finds files in fixed folders under external storage's WhatsApp directory and deletes them, with
 * one Group subclass per kind of content. Each subclass's scan() calls cleanElementsList() and
 * then adds the elements that searchFiles returns for one or more folders. Its clean() reports an
 * analytics event and hands its current elements to deleteFiles. Its onElementClicked() puts the
 * same elements in a Bundle under ELEMENTS_KEY and opens either the images fragment or the files
 * fragment. deleteFiles removes the deleted entries from that list and reports each one to the
 * group before signalling that cleaning is complete.
 */
package com.beltarix.pro.favouriteTools.whatsappCleaner;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.beltarix.pro.favouriteTools.whatsappCleaner.filesGroup.WhatsappCleanerFilesGroupFragment;
import com.beltarix.pro.favouriteTools.whatsappCleaner.imagesGroup.WhatsappCleanerImagesGroupFragment;
import com.beltarix.pro.fragmentWrapper.FragmentWrapper;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.utils.Utils;
import com.yandex.metrica.YandexMetrica;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Groups
{
    /**
     * Bundle key under which every group's onElementClicked stores its element list, for the
     * opened fragment to read back.
     */
    public static String ELEMENTS_KEY = "GroupElementsArray";

    /**
     * Returns an element for each regular file in folder, and descends into subdirectories only
     * when subFolders is true; otherwise it skips them. A missing path, a path that is a plain
     * file, or a null result from listFiles (for example an unreadable directory) gives an empty
     * list rather than an error. The order of the results follows listFiles, which File does not
     * guarantee.
     */
    private static List<OptimizableElement> searchFiles(final Context context, File folder, boolean subFolders)
    {
        List<OptimizableElement> result = new ArrayList<>();

        if (folder.exists() && folder.isDirectory())
        {
            File[] subFiles = folder.listFiles();

            if (subFiles != null)
            {
                for (File file : subFiles)
                {
                    if (file.isDirectory() == false)
                    {
                        // The .nomedia marker is matched in any letter case, so ".NoMedia" is also
                        // never listed and so never deleted.
                        if (file.getName().equalsIgnoreCase(".nomedia"))
                            continue;

                        // The size comes from file.length() at scan time, so it can be stale by
                        // clean time, and it is 0 if the file vanished in between.
                        result.add(new OptimizableElement(Utils.getFileIcon(context, file), file.getName(), "", file.getAbsolutePath(),
                                file.length(), true, null));
                    }
                    else if (subFolders)
                        result.addAll(searchFiles(context, file, subFolders));
                }
            }
        }

        return result;
    }

    /**
     * Deletes the file behind each element. An element leaves fileList and is reported through
     * onElementRemoved only when File.delete() returns true, so files that fail to delete stay
     * listed. onCleaningComplete runs once after the loop, even for an empty list or when nothing
     * could be deleted.
     */
    private static void deleteFiles(Group parent, List<OptimizableElement> fileList)
    {
        for(Iterator<OptimizableElement> it = fileList.iterator(); it.hasNext(); )
        {
            OptimizableElement element = it.next();

            // packageName holds the file's absolute path for these elements
            if (new File(element.key).delete())
            {
                // Removal must go through the iterator, because calling fileList.remove inside the
                // loop would make the next it.next() throw ConcurrentModificationException.
                it.remove();

                parent.onElementRemoved(element);
            }
        }

        parent.onCleaningComplete();
    }

    /**
     * Lists received and sent images and shows them in the images fragment.
     */
    public static class ImagesGroup extends Group
    {
        ImagesGroup(final FragmentWrapper context, int iconID, String title, IGroupElementListener elementListener)
        {
            super(context, iconID, title, elementListener);
        }

        @Override
        public void onElementClicked()
        {
            Bundle bundle = new Bundle();

            bundle.putParcelableArrayList(Groups.ELEMENTS_KEY, getElements());

            FragmentWrapper.openFragment(getParentFragment().getFragmentManager(), new WhatsappCleanerImagesGroupFragment(), bundle);
        }

        @Override
        public void scan()
        {
            cleanElementsList();

            // Sent is scanned first and then its parent folder, both without recursion, so a file
            // inside Sent is listed once rather than twice.
            File folder = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Images/Sent");

            addElements(searchFiles(getParentFragment().getContext(), folder, false));

            folder = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Images");

            addElements(searchFiles(getParentFragment().getContext(), folder, false));
        }

        @Override
        public void clean()
        {
            // Every group's clean() reports its own event name in the same JSON shape before
            // deleting, so the event is logged even if no file gets removed.
            YandexMetrica.reportEvent("Clean_Group", "{\"Whatsapp_Clean_Group\":{\"Whatsapp_Image_Clean\":\"Clicked\"}}");

            deleteFiles(this, getElements());
        }
    }

    /**
     * Lists a single folder of profile pictures and shows them in the images fragment.
     */
    public static class ProfilePicturesGroup extends Group
    {
        ProfilePicturesGroup(final FragmentWrapper context, int iconID, String title, IGroupElementListener elementListener)
        {
            super(context, iconID, title, elementListener);
        }

        @Override
        public void onElementClicked()
        {
            Bundle bundle = new Bundle();

            bundle.putParcelableArrayList(Groups.ELEMENTS_KEY, getElements());

            FragmentWrapper.openFragment(getParentFragment().getFragmentManager(), new WhatsappCleanerImagesGroupFragment(), bundle);
        }

        @Override
        public void scan()
        {
            cleanElementsList();

            File folder = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Profile Pictures");

            addElements(searchFiles(getParentFragment().getContext(), folder, false));
        }

        @Override
        public void clean()
        {
            YandexMetrica.reportEvent("Clean_Group", "{\"Whatsapp_Clean_Group\":{\"Whatsapp_Profile_Photo_Clean\":\"Clicked\"}}");

            deleteFiles(this, getElements());
        }
    }

    /**
     * Gathers videos from three folders and shows them in the files fragment rather than the
     * images one.
     */
    public static class VideosGroup extends Group
    {
        VideosGroup(final FragmentWrapper context, int iconID, String title, IGroupElementListener elementListener)
        {
            super(context, iconID, title, elementListener);
        }

        @Override
        public void onElementClicked()
        {
            Bundle bundle = new Bundle();

            bundle.putParcelableArrayList(Groups.ELEMENTS_KEY, getElements());

            FragmentWrapper.openFragment(getParentFragment().getFragmentManager(), new WhatsappCleanerFilesGroupFragment(), bundle);
        }

        @Override
        public void scan()
        {
            cleanElementsList();

            File folder = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Video/Sent");

            addElements(searchFiles(getParentFragment().getContext(), folder, false));

            folder = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Video");

            addElements(searchFiles(getParentFragment().getContext(), folder, false));

            // This third folder lies outside Media and, like the other two, is scanned without
            // recursion.
            folder = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/WFC/Temp");

            addElements(searchFiles(getParentFragment().getContext(), folder, false));
        }

        @Override
        public void clean()
        {
            YandexMetrica.reportEvent("Clean_Group", "{\"Whatsapp_Clean_Group\":{\"Whatsapp_Video_Clean\":\"Clicked\"}}");

            deleteFiles(this, getElements());
        }
    }

    /**
     * Lists received and sent audio files, in the same Sent-then-parent order as the images, and
     * shows them in the files fragment.
     */
    public static class AudiosGroup extends Group
    {
        AudiosGroup(final FragmentWrapper context, int iconID, String title, IGroupElementListener elementListener)
        {
            super(context, iconID, title, elementListener);
        }

        @Override
        public void onElementClicked()
        {
            Bundle bundle = new Bundle();

            bundle.putParcelableArrayList(Groups.ELEMENTS_KEY, getElements());

            FragmentWrapper.openFragment(getParentFragment().getFragmentManager(), new WhatsappCleanerFilesGroupFragment(), bundle);
        }

        @Override
        public void scan()
        {
            cleanElementsList();

            File folder = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Audio/Sent");

            addElements(searchFiles(getParentFragment().getContext(), folder, false));

            folder = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Audio");

            addElements(searchFiles(getParentFragment().getContext(), folder, false));
        }

        @Override
        public void clean()
        {
            YandexMetrica.reportEvent("Clean_Group", "{\"Whatsapp_Clean_Group\":{\"Whatsapp_Audio_Clean\":\"Clicked\"}}");

            deleteFiles(this, getElements());
        }
    }

    public static class VoiceNotesGroup extends Group
    {
        VoiceNotesGroup(FragmentWrapper context, int iconID, String title, IGroupElementListener elementListener)
        {
            super(context, iconID, title, elementListener);
        }

        @Override
        public void onElementClicked()
        {
            Bundle bundle = new Bundle();

            bundle.putParcelableArrayList(Groups.ELEMENTS_KEY, getElements());

            FragmentWrapper.openFragment(getParentFragment().getFragmentManager(), new WhatsappCleanerFilesGroupFragment(), bundle);
        }

        @Override
        public void scan()
        {
            cleanElementsList();

            File folder = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/WhatsApp Voice Notes");

            // This is the only group that passes true, so files in every nested folder below Voice
            // Notes are listed and deleted.
            addElements(searchFiles(getParentFragment().getContext(), folder, true));
        }

        @Override
        public void clean()
        {
            YandexMetrica.reportEvent("Clean_Group", "{\"Whatsapp_Clean_Group\":{\"Whatsapp_Voice_Msg_CLean\":\"Clicked\"}}");

            deleteFiles(this, getElements());
        }
    }

    /**
     * Lists the Wallpaper folder and shows it in the images fragment.
     */
    public static class WallpapersGroup extends Group
    {
        WallpapersGroup(FragmentWrapper context, int iconID, String title, IGroupElementListener elementListener)
        {
            super(context, iconID, title, elementListener);
        }

        @Override
        public void onElementClicked()
        {
            Bundle bundle = new Bundle();

            bundle.putParcelableArrayList(Groups.ELEMENTS_KEY, getElements());

            FragmentWrapper.openFragment(getParentFragment().getFragmentManager(), new WhatsappCleanerImagesGroupFragment(), bundle);
        }

        @Override
        public void scan()
        {
            cleanElementsList();

            File folder = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/Wallpaper");

            addElements(searchFiles(getParentFragment().getContext(), folder, false));
        }

        @Override
        public void clean()
        {
            YandexMetrica.reportEvent("Clean_Group", "{\"Whatsapp_Clean_Group\":{\"Whatsapp_Backgrounds_Clean\":\"Clicked\"}}");

            deleteFiles(this, getElements());
        }
    }

    /**
     * Lists the files directly in the Databases folder and shows them in the files fragment;
     * clean() deletes them like any other group.
     */
    public static class BackupsGroup extends Group
    {
        BackupsGroup(FragmentWrapper context, int iconID, String title, IGroupElementListener elementListener)
        {
            super(context, iconID, title, elementListener);
        }

        @Override
        public void onElementClicked()
        {
            Bundle bundle = new Bundle();

            bundle.putParcelableArrayList(Groups.ELEMENTS_KEY, getElements());

            FragmentWrapper.openFragment(getParentFragment().getFragmentManager(), new WhatsappCleanerFilesGroupFragment(), bundle);
        }

        @Override
        public void scan()
        {
            cleanElementsList();

            File folder = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Databases");

            addElements(searchFiles(getParentFragment().getContext(), folder, false));
        }

        @Override
        public void clean()
        {
            YandexMetrica.reportEvent("Clean_Group", "{\"Whatsapp_Clean_Group\":{\"Whatsapp_Backup_Clean\":\"Clicked\"}}");

            deleteFiles(this, getElements());
        }
    }
}
