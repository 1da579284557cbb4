/*
 * Lists document files found through the media store, sorted largest first, and lets the user open
 * or delete them. loadDocuments builds a MIME type filter from a fixed set of extensions and
 * queries the external volume on a background task. It adds one element per row, and the adapter's
 * add and remove callbacks keep the count label current. Leaving a non-empty list asks for
 * confirmation, and the answer arrives through the activity-scoped CounterViewModel, where it
 * either starts cleaning or allows the exit. runCleaningFlow deletes the selected files and shows
 * a completion screen with the bytes actually freed.
 */
package ui.documents;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import analytics.revenue.AdPlacement;

import app.analytics.AnalyticsTracker;
import app.analytics.AppHelper;
import app.analytics.FeatureTracker;
import app.analytics.events.AppLogger;
import app.analytics.events.LogLevel;
import app.completion.ConfirmDialogData;
import app.viewmodel.CounterViewModel;
import app.viewmodel.ResultCode;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.BackgroundTask;
import com.beltarix.pro.fragmentWrapper.CleaningFragment;
import com.beltarix.pro.fragmentWrapper.CompletionArgs;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.safedk.android.utils.Logger;

import elements.LinearElementAdapter;
import elements.ElementListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class DocumentsCleanerFragment extends CleaningFragment<LinearElementAdapter>
		implements ElementListener
{

	private View rootView;
	private TextView titleView;
	private TextView countView;

	private void onBackButtonClicked(View v)
	{

		navigateBack();
	}

	private void onCleanClicked(View v)
	{

		runCleaningFlow();
	}

	/**
	 * RESULT_OK starts cleaning only while the clean button is enabled. RESULT_CANCELED first
	 * marks the screen dismissable, so the following navigateBack skips the dialog and really
	 * leaves. Null and any other code do nothing.
	 */
	private void onResultChanged(Integer resultCode)
	{

		if (resultCode == null)
		{

			return;
		}

		if (resultCode == ResultCode.RESULT_OK.ordinal())
		{

			if (actionButton.isEnabled())
			{

				runCleaningFlow();
			}
		} else if (resultCode == ResultCode.RESULT_CANCELED.ordinal())
		{

			setDismissable(true);
			navigateBack();
		}
	}

	/**
	 * While cleaning runs, a back request is ignored. Otherwise a list that holds items and is not
	 * yet dismissable shows the confirmation dialog and stays, and its answer comes back through
	 * onResultChanged.
	 */
	@Override
	public void navigateBack()
	{
		// Prevent navigation back during cleaning
		if (!isCleaning())
		{
			// Ask for confirmation before leaving a non-empty list unless leaving is already allowed
			if (!isDismissable() && (adapter != null) && (adapter.getItemCount() > 0))
			{
				showDialog(new ConfirmDialogData(
						getString(R.string.leave_without_saving_title),
						getString(R.string.leave_without_saving_description),
						getString(R.string.btn_okay),
						1));

				return;
			}
			super.navigateBack();
		}
	}

	protected AdPlacement getToolCategory()
	{

		return AdPlacement.OTHER_TOOLS;
	}

	@Override
	public void onElementSelectionChanged(OptimizableElement element, boolean selected)
	{
	}

	/**
	 * Both callbacks show the adapter's item count after the change, so the label follows scanning
	 * and deletion alike.
	 */
	@Override
	public void onItemAdded(OptimizableElement element)
	{
		countView.setText(String.format(Locale.US, "%d", adapter.getItemCount()));
	}

	@Override
	public void onItemRemoved(OptimizableElement element)
	{
		countView.setText(String.format(Locale.US, "%d", adapter.getItemCount()));
	}

	protected void loadDocuments()
	{

		scanTask = new BackgroundTask()
		{

			@Override
			public void doWork()
			{

				Uri contentUri;

				// Android 10 and later use the platform's volume name constant, and older releases
				// pass the external volume by its string name.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				{

					contentUri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);

				} else
				{

					contentUri = MediaStore.Files.getContentUri("external");
				}

				String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATA};

				List<String> docTypes = new ArrayList<>(Arrays.asList("txt", "doc", "docx", "pdf", "xls", "xlsx", "ppt", "pptx", "rtf"));

				StringBuilder mimeTypes = new StringBuilder();

				int count = 0;

				// Extensions that the platform map does not know are skipped. The counter adds a
				// comma only between entries, so two known types give mime_type IN ('first',
				// 'second').
				for (int i = 0; i < docTypes.size(); i++)
				{

					@Nullable
					String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(docTypes.get(i));

					if (mimeType != null)
					{

						count += 1;

						if (count > 1)
						{

							mimeTypes.append(", ");
						}

						mimeTypes.append("'").append(mimeType).append("'");
					}
				}

				// If no extension maps to a type, the selection stays null and the query returns
				// files of every type.
				String mimeSelect = null;

				if (!mimeTypes.toString().isEmpty())
				{

					mimeSelect = "mime_type" + " IN (" + mimeTypes.toString() + ")";
				}

				ContentResolver contentResolver = Application.getAppContext().getContentResolver();

				try (Cursor cursor = contentResolver.query(contentUri, projection, mimeSelect, null, null))
				{

					int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
					int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE);
					int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);

					while (cursor.moveToNext())
					{

						long id = cursor.getLong(idColumn);
						long size = cursor.getLong(sizeColumn);
						String path = cursor.getString(pathColumn);

						File file = new File(path);

						// The key is the absolute path, which openFile and the clean task turn
						// back into a File. The size comes from the media store row, and the date
						// text comes from the file's own modification time.
						adapter.addElement(new OptimizableElement(
								AppHelper.getFileIcon(getContext(), file),
								file.getName(),
								new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(file.lastModified()),
								file.getAbsolutePath(),
								size,
								false,
								null));


						// Checked after each added row, so a cancelled scan keeps the rows already
						// added.
						if (isCancelled())
						{

							break;
						}
					}
				}
			}

			@Override
			protected void onFinish()
			{
				// Sorts by descending size by comparing o2 to o1, so sizes 5, 20 and 10 end up as
				// 20, 10, 5. The whole list is then refreshed because any position may have
				// changed.
				Collections.sort(adapter.getElements(), (o1, o2) -> Long.compare(o2.totalBytes, o1.totalBytes));
				adapter.notifyDataSetChanged();
			}
		};

		startScanning();
	}

	@Override
	public void openFile(OptimizableElement element)
	{

		File file = new File(element.key);

		String mimeType = AppHelper.getMimeType(file);

		Intent intent = new Intent(Intent.ACTION_VIEW);

		// The viewer receives a content URI from the app's FileProvider, whose authority is the
		// package name plus .fileProvider, and the read grant flag lets the receiving app read it.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(FileProvider.getUriForFile(getContext(), String.format(Locale.US, "%s.fileProvider", Application.packageName), file), mimeType);

		// The viewer-opened hook runs only after the start call returns. When no app handles the
		// intent, the exception is logged at error level and nothing else happens.
		try
		{

			startFragmentActivity(this, intent);
			AppHelper.onExternalViewerOpened(Application.getAppContext());
		} catch (ActivityNotFoundException e)
		{

			AppLogger.getInstance().logException(DocumentsCleanerFragment.this, LogLevel.ERROR, e);
		}
	}

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{

		FeatureTracker.recordFeatureUse(getContext(), FeatureTracker.FeatureType.LARGE_FILES);
		rootView = inflater.inflate(R.layout.fragment_documents_cleaner, container, false);

		rootView.findViewById(R.id.wac_back_button).setOnClickListener(this::onBackButtonClicked);

		titleView = rootView.findViewById(R.id.dc_title);
		titleView.setText(R.string.title_fragment_documents_cleaner);

		countView = rootView.findViewById(R.id.dc_file_count);
		countView.setText(String.format(Locale.US, "%d", 0));

		adapter = new LinearElementAdapter(this);

		recyclerView = rootView.findViewById(R.id.dc_list_view);

		DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);

		decoration.setDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.cfmp_item_divider));

		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.addItemDecoration(decoration);
		recyclerView.setAdapter(adapter);

		resultsView = recyclerView;
		emptyView = rootView.findViewById(R.id.wac_empty_view);
		progressView = rootView.findViewById(R.id.wac_scrollable_progress);

		actionButton = rootView.findViewById(R.id.dc_clean_button);
		actionButton.setOnClickListener(this::onCleanClicked);

		// The view model is scoped to the activity, so other fragments of that activity share it.
		// Observing with the view's lifecycle owner detaches the observer when this view is
		// destroyed.
		CounterViewModel viewModel = new ViewModelProvider(requireActivity()).get(CounterViewModel.class);
		viewModel.getResultCode().observe(getViewLifecycleOwner(), this::onResultChanged);

		AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "Documents Cleaner page opened", null, false);

		loadDocuments();

		handleRuntimeMode();

		return rootView;
	}

	/**
	 * Clears the view references this fragment holds and releases the adapter before the base
	 * class handles the destruction.
	 */
	@Override
	public void onDestroyView()
	{

		if (actionButton != null)
		{

			actionButton.setOnClickListener(null);
		}

		recyclerView = null;
		emptyView = null;
		resultsView = null;

		if (adapter != null)
		{

			adapter.release();
		}

		rootView = null;

		super.onDestroyView();
	}

	@Override
	protected void onRuntimeMode(String runtimeMode)
	{
	}

	@Override
	protected AdPlacement createCompletionData()
	{

		return AdPlacement.OTHER_TOOLS_NATIVE;
	}

	@Override
	protected boolean isCleaningNeeded()
	{

		return false;
	}

	@Override
	protected void runCleaningFlow()
	{

		// Sums only the sizes of files whose delete call succeeded, and onFinish reads it for the
		// completion screen.
		AtomicLong freedBytes = new AtomicLong(0);

		Map<String, String> params = new HashMap<>();

		params.put("Documents_clean", "Clicked");

		AnalyticsTracker.INSTANCE.trackEvent(Application.getAppContext(), "Clean_Group", params, false);

		cleanTask = new BackgroundTask()
		{

			@Override
			public void doWork()
			{

				Iterator<OptimizableElement> iterator = adapter.getSelectedElements().iterator();

				// Cancellation is checked before each element, so a cancelled clean leaves the
				// remaining files on disk.
				while (iterator.hasNext() && !isCancelled())
				{

					OptimizableElement element = iterator.next();

					File file = new File(element.key);

					if (file.delete())
					{

						freedBytes.set(freedBytes.get() + element.totalBytes);
					}

					// The element leaves the list whether or not its file was deleted, so a failed
					// deletion disappears from the list without adding to the freed total.
					adapter.removeElement(element);
				}
			}

			@Override
			public void onComplete()
			{

				updateResultViews();
			}

			@Override
			public void onFinish()
			{

				showNotificationCompletion(new CompletionArgs(getString(R.string.ti_whatsapp_image),
						1,
						"trash_bin.json", freedBytes.get(),
						getToolCategory(), createCompletionData(), R.drawable.splash,
						new CompletionFragmentData(
								R.drawable.bottom_sheet_head,
								getString(R.string.dc_summary_text),
								getString(R.string.all_is_clean, AppHelper.formatFileSize(freedBytes.get()).toString())),
						"documents"));
			}
		};

		startCleaning();
	}

	// Starts the activity through the SafeDK call logging wrapper
	public static void startFragmentActivity(Fragment fragment, Intent intent)
	{
		Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
		// A null intent is skipped, so no activity is started.
		if (intent != null)
		{
			fragment.startActivity(intent);
		}
	}
}
