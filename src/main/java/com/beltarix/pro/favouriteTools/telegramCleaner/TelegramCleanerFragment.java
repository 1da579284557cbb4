/*
 * Hosts the cleaner screen. It builds four groups, lists them through GroupAdapter, scans them one
 * by one on a scanning executor and, after a confirmation dialog, cleans all of them on a cleaning
 * executor. The bytes each group actually removed are summed and shown on an intermediate screen.
 * A per-group clean started from a row reports instead through the shared element listener, which
 * swaps the list for the loading view and back. Destroying the fragment detaches each group's size
 * listener and empties its list.
 */
package com.beltarix.pro.favouriteTools.telegramCleaner;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.beltarix.pro.R;
import com.beltarix.pro.ViewModels.AllToolsViewModel;
import analytics.revenue.AdPlacement;
import com.beltarix.pro.allToolsList.AllToolsID;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;
import com.beltarix.pro.fragmentWrapper.FragmentExecutor;
import com.beltarix.pro.fragmentWrapper.FragmentWrapper;
import com.beltarix.pro.fragmentWrapper.IntermediateFragmentData;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.utils.Utils;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

@SuppressWarnings("WeakerAccess")
public class TelegramCleanerFragment extends FragmentWrapper<GroupAdapter>
{
	/**
	 * Shared by all four groups. Its callbacks come from the thread that deletes files, so view
	 * changes are posted to the UI thread.
	 */
	private final IGroupElementListener groupElementListener = new IGroupElementListener()
	{
		@Override
		public void onCleaningStart()
		{
			runOnUiThread(() ->
			{
				elementsView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
			});
		}

		@Override
		public void onCleaningComplete()
		{
			runOnUiThread(() ->
			{
				loadingView.setVisibility(View.GONE);
				elementsView.setVisibility(View.VISIBLE);

				// A full refresh, so every row rebinds and shows the counts left after deletion.
				elementsAdapter.notifyDataSetChanged();
			});
		}
	};

	/**
	 * Insertion order sets both the row order and the order in which groups are scanned and
	 * cleaned.
	 */
	private List<Group> groups = new ArrayList<>();
	private AllToolsViewModel toolUsedModel;

	@Override
	protected boolean canShowInterstitial()
	{
		return false;
	}

	@Override
	public String getBoostTitle(Context context)
	{
		return null;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState)
	{
		View view;

		view = inflater.inflate(R.layout.telegram_cleaner_fragment_view, container, false);

		view.findViewById(R.id.backButton).setOnClickListener(view1 -> getFragmentManager().popBackStack());

		// Cleared before refilling, so a repeated onCreateView does not keep groups from an
		// earlier view.
		groups.clear();

		groups.add(new Groups.ImagesGroup(this, R.drawable.photo_icon,
				getString(R.string.whatsAppCleanerImagesGroup), groupElementListener));
		groups.add(new Groups.DocumentsGroup(this, R.drawable.documents_tool_icon,
				getString(R.string.telegramCleanerDocumentsGroup), groupElementListener));

		groups.add(new Groups.VideosGroup(this, R.drawable.video_icon,
				getString(R.string.whatsAppCleanerVideosGroup), groupElementListener));


		groups.add(new Groups.AudiosGroup(this, R.drawable.audio_icon,
				getString(R.string.whatsAppCleanerAudioGroup), groupElementListener));
		elementsAdapter = new GroupAdapter(getContext());

		((GroupAdapter) elementsAdapter).setItems(groups);

		elementsList = view.findViewById(R.id.groupsList);

		DividerItemDecoration decoration;

		decoration = new DividerItemDecoration(getContext(), LinearLayout.VERTICAL);
		decoration.setDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.gradient_separator));

		elementsList.setLayoutManager(new LinearLayoutManager(this.getContext()));
		elementsList.addItemDecoration(decoration);
		elementsList.setAdapter(elementsAdapter);

		// These are the views the element listener swaps during a per-group clean.
		elementsView = elementsList;
		elementsEmptyView = view.findViewById(R.id.elementsEmptyView);
		loadingView = view.findViewById(R.id.loadingView);

		cleanButton = view.findViewById(R.id.cleanButton);
		// Only the positive button starts the clean-all; the negative one just dismisses.
		cleanButton.setOnClickListener(view1 -> (new AlertDialog.Builder(getContext())).
				setTitle(R.string.whatsAppCleanerWarningTitle).setMessage(R.string.whatsAppCleanerWarningMessage).
				setCancelable(true).
				setPositiveButton(R.string.whatsAppCleanerWarningButtonOK, (dialogInterface, i) -> clean()).
				setNegativeButton(R.string.whatsAppCleanerWarningButtonNO, (dialogInterface, i) -> dialogInterface.dismiss()).create().show());

		this.scan();
		this.onLoaded();

		toolUsedModel = new ViewModelProvider(requireActivity()).get(AllToolsViewModel.class);
		toolUsedModel.setToolUsed(AllToolsID.TELEGRAM,false);

		return view;
	}

	@Override
	protected void onRuntimeModeSet(String runtimeMode)
	{

	}

	@Override
	protected AdPlacement adMobUnitID()
	{
		return AdPlacement.WHATSAPP_CLEANER;
	}

	@Override
	protected AdPlacement adMobNativeUnitID()
	{
		return AdPlacement.WHATSAPP_CLEANER_NATIVE;
	}

	@Override
	public void onDestroy()
	{
		// After destroy, size updates still queued on the UI thread find no listener and leave the
		// adapter alone.
		for (Group group : groups)
			group.destroy();

		super.onDestroy();
	}

	@Override
	protected void scan()
	{
		this.scanningExecutor = new FragmentExecutor()
		{
			@Override
			public void onExecute()
			{
				for (Group group : groups)
				{
					// Interruption is checked only between groups, so a group's scan in progress
					// finishes before the loop stops.
					group.scan();

					if (isInterrupted())
						break;
				}
			}
		};

		this.startScanning();
	}

	@Override
	protected void clean()
	{
		final AtomicLong cleanedFilesSize;

		cleanedFilesSize = new AtomicLong(0);

		YandexMetrica.reportEvent("Clean_Group", "{\"Whatsapp_Clean_Group\":" +
				"{\"Whatsapp_All_Clean\":\"Clicked\"}}");

		this.cleaningExecutor = new FragmentExecutor()
		{
			@Override
			public void onExecute()
			{
				for (Group group : groups)
				{
					// The size is read before clean(), and files that fail to delete stay in the
					// list and are taken off again, so the summary counts only removed bytes.
					long cleanedSize = group.getSize();

					// Runs on this executor's thread and returns only after every deletion
					// attempt, so the list read next holds just the files that failed.
					group.clean();

					for (OptimizableElement element : group.getElements())
						cleanedSize -= element.totalBytes;

					// For example, a group totalling 100 bytes whose 30-byte file failed adds 70
					// to the sum.
					cleanedFilesSize.set(cleanedFilesSize.get() + cleanedSize);

					// A break here leaves later groups untouched and out of the sum.
					if (isInterrupted())
						break;
				}
			}

			@Override
			public void onPostExecute()
			{
				// The summed total feeds both the intermediate screen's byte count and the
				// completion title's human-readable size.
				showIntermediateFragment(new IntermediateFragmentData(getString(R.string.intermediate_cleaned),
						1, "trash_bin.json", cleanedFilesSize.get(), adMobUnitID(),
						adMobNativeUnitID(), R.drawable.trashcan, new CompletionFragmentData(R.drawable.junk_cleaner_complete_icon,
						getString(R.string.telegram_cleaner_title),
						getString(R.string.junkCleaningCompleteTitle,
								Utils.convertHumanReadableBytes(cleanedFilesSize.get()).toString()),
						false)));
			}

			@Override
			public void onExecutionFinished()
			{
				setWorkingLayout();
			}
		};

		this.startCleaning();
	}
}
