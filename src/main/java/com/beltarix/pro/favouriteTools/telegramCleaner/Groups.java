/*
 * Builds the file groups that the cleaner screen shows. Each of the four Group subclasses lists
 * one fixed folder under external storage, and the shared static helpers turn a folder into
 * elements and delete a group's files. The subclasses differ only in folder, whether subfolders
 * are searched, which detail fragment a click opens, and the analytics label that clean reports. A
 * scan empties the group and refills it, and a clean deletes what it can and leaves failures
 * listed.
 */
package com.beltarix.pro.favouriteTools.telegramCleaner;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import androidx.annotation.NonNull;

import com.beltarix.pro.favouriteTools.telegramCleaner.fileGroup.TelegramCleanerFilesGroupFragment;
import com.beltarix.pro.favouriteTools.telegramCleaner.imageGroup.TelegramCleanerImagesGroupFragment;
import com.beltarix.pro.fragmentWrapper.FragmentWrapper;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.utils.Utils;
import com.yandex.metrica.YandexMetrica;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class Groups
{
	/**
	 * Bundle key under which a clicked group's element list is handed to its detail fragment.
	 */
	public static String ELEMENTS_KEY = "GroupElementsArray";

	private static List<OptimizableElement> searchFiles(@NonNull Context context, @NonNull File workingDirectory,
														boolean checkSubFolders)
	{
		List<OptimizableElement> elements = new ArrayList<>();

		// A missing path or a plain file yields an empty list, so a group whose folder is absent
		// scans as empty with a zero total.
		if (!workingDirectory.exists() || !workingDirectory.isDirectory())
			return elements;

		File[] files = workingDirectory.listFiles();

		// listFiles returns null on an I/O error, and that folder then contributes nothing.
		if (files != null)
			for (File file : files)
			{
				// Subfolders are walked recursively only when checkSubFolders is set. Every other
				// file not named .nomedia (compared case-insensitively) becomes one element keyed
				// by its absolute path, with its length as the byte count.
				if (file.isDirectory())
				{
					if (checkSubFolders)
						elements.addAll(searchFiles(context, file, checkSubFolders));
				}
				else if (!file.getName().equalsIgnoreCase(".nomedia"))
					elements.add(new OptimizableElement(Utils.getFileIcon(context, file), file.getName(),
							"", file.getAbsolutePath(), file.length(), true, null));
			}

		return elements;
	}

	private static void deleteFiles(@NonNull Group group, @NonNull List<OptimizableElement> elements)
	{
		Iterator<OptimizableElement> iterator = elements.iterator();

		while (iterator.hasNext())
		{
			OptimizableElement element = iterator.next();

			// Only a file that delete() reports removed leaves the list and lowers the total. For
			// example, with files of 10, 20 and 30 bytes and the 20-byte delete failing, the list
			// keeps that one and the total drops by 40.
			if ((new File(element.key)).delete())
			{
				iterator.remove();

				group.onElementRemoved(element);
			}
		}

		// Runs once after the loop, whether or not any deletion succeeded.
		group.onCleaningComplete();
	}

	public static class ImagesGroup extends Group
	{
		ImagesGroup(FragmentWrapper parentFragment, int logoID, String title,
					IGroupElementListener elementListener)
		{
			super(parentFragment, logoID, title, elementListener);
		}

		@Override
		public void onElementClicked()
		{
			Bundle bundle = new Bundle();

			// Passes the group's own list, which putParcelableArrayList accepts because
			// OptimizableElement is Parcelable.
			bundle.putParcelableArrayList(ELEMENTS_KEY, this.getElements());

			FragmentWrapper.openFragment(getParentFragment()
							.getFragmentManager(), new TelegramCleanerImagesGroupFragment(),
					bundle);
		}

		@Override
		public void scan()
		{
			// Emptying first keeps a rescan from appending to the previous results, and the
			// total's reset is posted to the UI thread ahead of the additions' updates.
			this.cleanElementsList();

			File workingDirectory;

			workingDirectory = new File(Environment.getExternalStorageDirectory().
					toString() + "/Telegram/Telegram Images");

			this.addElements(searchFiles(getParentFragment().getContext(), workingDirectory, false));
		}

		@Override
		public void clean()
		{
			YandexMetrica.reportEvent("Clean_Group", "{\"Whatsapp_Clean_Group\":" +
					"{\"Whatsapp_Image_Clean\":\"Clicked\"}}");

			// Deletion runs on the calling thread: GroupAdapter calls this on a new thread, the
			// fragment's clean-all from its cleaning executor.
			deleteFiles(this, this.getElements());
		}
	}

	public static class VideosGroup extends Group
	{
		VideosGroup(FragmentWrapper parentFragment, int logoID, String title,
					IGroupElementListener elementListener)
		{
			super(parentFragment, logoID, title, elementListener);
		}

		@Override
		public void onElementClicked()
		{
			Bundle bundle = new Bundle();

			bundle.putParcelableArrayList(ELEMENTS_KEY, this.getElements());

			FragmentWrapper.openFragment(getParentFragment()
							.getFragmentManager(), new TelegramCleanerFilesGroupFragment(),
					bundle);
		}

		@Override
		public void scan()
		{
			this.cleanElementsList();

			File workingDirectory;

			workingDirectory = new File(Environment.getExternalStorageDirectory().
					toString() + "/Telegram/Telegram Video");

			this.addElements(searchFiles(getParentFragment().getContext(), workingDirectory, false));
		}

		@Override
		public void clean()
		{
			YandexMetrica.reportEvent("Clean_Group", "{\"Whatsapp_Clean_Group\":" +
					"{\"Whatsapp_Video_Clean\":\"Clicked\"}}");

			deleteFiles(this, this.getElements());
		}
	}

	public static class AudiosGroup extends Group
	{
		AudiosGroup(FragmentWrapper parentFragment, int logoID, String title, IGroupElementListener elementListener)
		{
			super(parentFragment, logoID, title, elementListener);
		}

		@Override
		public void onElementClicked()
		{
			Bundle bundle = new Bundle();

			bundle.putParcelableArrayList(ELEMENTS_KEY, this.getElements());

			FragmentWrapper.openFragment(getParentFragment()
							.getFragmentManager(), new TelegramCleanerFilesGroupFragment(),
					bundle);
		}

		@Override
		public void scan()
		{
			this.cleanElementsList();

			File workingDirectory;

			workingDirectory = new File(Environment.getExternalStorageDirectory().
					toString() + "/Telegram/Telegram Audio");

			this.addElements(searchFiles(getParentFragment().getContext(), workingDirectory, false));
		}

		@Override
		public void clean()
		{
			YandexMetrica.reportEvent("Clean_Group", "{\"Whatsapp_Clean_Group\":" +
					"{\"Whatsapp_Audio_Clean\":\"Clicked\"}}");

			deleteFiles(this, this.getElements());
		}
	}

	public static class DocumentsGroup extends Group
	{
		DocumentsGroup(FragmentWrapper parentFragment, int logoID, String title,
					   IGroupElementListener elementListener)
		{
			super(parentFragment, logoID, title, elementListener);
		}

		@Override
		public void onElementClicked()
		{
			Bundle bundle = new Bundle();

			bundle.putParcelableArrayList(ELEMENTS_KEY, this.getElements());

			FragmentWrapper.openFragment(getParentFragment()
							.getFragmentManager(), new TelegramCleanerFilesGroupFragment(),
					bundle);
		}

		@Override
		public void scan()
		{
			this.cleanElementsList();

			File workingDirectory;

			workingDirectory = new File(Environment.getExternalStorageDirectory().
					toString() + "/Telegram/Telegram Documents");

			// Only this group passes true, so documents nested in subfolders are included.
			this.addElements(searchFiles(getParentFragment().getContext(), workingDirectory, true));
		}

		@Override
		public void clean()
		{
			YandexMetrica.reportEvent("Clean_Group", "{\"Whatsapp_Clean_Group\":" +
					"{\"Whatsapp_Voice_Msg_CLean\":\"Clicked\"}}");

			deleteFiles(this, this.getElements());
		}
	}
}
