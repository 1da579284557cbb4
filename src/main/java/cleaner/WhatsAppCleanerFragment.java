/*
 * Lists files passed in through the fragment arguments, lets the user open or delete the selected
 * ones, and reports the bytes freed on a completion screen. onCreateView wires up the views and
 * the adapter, then calls setupTask. setupTask builds a scan task that copies the parcelled
 * element list from the arguments into the adapter. The clean button calls runCleaningFlow, whose
 * task deletes each selected file, removes it from the list, and adds up the sizes of the files
 * that were deleted. onFinish passes that total on. The adapter gets this fragment as its
 * listener, and the add and remove callbacks keep the count label matched to the list.
 */
package cleaner;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.revenue.AdPlacement;

import app.analytics.AppHelper;
import app.analytics.events.AppLogger;
import app.analytics.events.LogLevel;
import app.completion.BackStackMode;
import app.junk.cleanup.CleanGroups;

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
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class WhatsAppCleanerFragment extends CleaningFragment<LinearElementAdapter> implements ElementListener
{


	/**
	 * Starts at 0 in onCreateView and is rewritten from adapter.getItemCount() on every add or
	 * remove callback.
	 */
	private TextView countView;

	private void onCleanClicked( View v )
	{
		runCleaningFlow();
	}

	private void onCancelClicked( View view )
	{
		navigateBack();
	}

	protected void setupTask()
	{
		this.scanTask = new BackgroundTask()
		{
			@Override
			public void doWork()
			{
				Bundle elementsBundle = getArguments();
				// Arguments with no bundle at all stop the scan with an exception. A bundle
				// without the elements key only leaves the adapter empty.
				if ( elementsBundle == null )
				{
					throw new RuntimeException( "Elements bundle is not set" );
				}

				ArrayList<OptimizableElement> elements = elementsBundle.getParcelableArrayList( CleanGroups.elementsKey );
				if ( elements == null )
				{
					return;
				}

				adapter.setElements( elements );
			}
		};
		startScanning();
	}

	@Override
	protected void runCleaningFlow()
	{
		// Holds the total bytes of files whose delete succeeded. It is written in doWork and read
		// later in onFinish, which both sit in the anonymous task.
		AtomicLong byteSavings = new AtomicLong( 0 );
		cleanTask = new BackgroundTask()
		{
			@Override
			public void doWork()
			{
				// Only checked elements are cleaned, and each element's key is used as the file
				// path.
				ArrayList<OptimizableElement> elements = adapter.getSelectedElements();

				for ( OptimizableElement element : elements )
				{
					// Cancellation is checked before and after each element, so a cancel takes
					// effect before the next delete starts.
					if ( isCancelled() )
					{
						break;
					}

					File file = new File( element.key );
					boolean isDeleted = file.delete();
					if ( isDeleted )
					{
						// Only successful deletes count. For example, selected files of 10, 20 and
						// 30 bytes where the second delete fails give a total of 40.
						byteSavings.set( byteSavings.get() + element.totalBytes );
					}

					// The element leaves the list, and the arguments the list is rebuilt from, whether
					// or not the file was deleted.
					adapter.removeElement( element );
					getArguments().getParcelableArrayList( CleanGroups.elementsKey ).remove( element );
					if ( isCancelled() )
					{
						break;
					}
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
				// The completion screen gets the byte total twice, raw and formatted into the
				// space_freed text. It also gets this tool's plain and native placements, and
				// POP_BACK passed as its ordinal.
				CompletionArgs completionArgs = new CompletionArgs( getString( R.string.cleaned_successfully ), 1, "trash_bin.json", byteSavings.get(), getCategory(), createCompletionData(), R.drawable.rounded_orange_bg, new CompletionFragmentData( R.drawable.telegram, getString( R.string.clean_more ), getString( R.string.space_freed, AppHelper.formatFileSize( byteSavings.get() ).toString() ), false, BackStackMode.POP_BACK.ordinal() ), "telegram_files" );
				showNotificationCompletion( completionArgs );
			}
		};

		startCleaning();
	}

	@Override
	public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
	{
		View view = inflater.inflate( R.layout.fragment_junk_cleaner_item, container, false );
		setPopMode( BackStackMode.POP_BACK );

		View backBtn = view.findViewById( R.id.back_btn );
		backBtn.setOnClickListener( this::onCancelClicked );

		countView = view.findViewById( R.id.count_view );
		// Locale.US keeps the digits the same whatever the device locale is.
		countView.setText( String.format( Locale.US, "%d", 0 ) );

		adapter = new LinearElementAdapter( this );
		recyclerView = view.findViewById( R.id.cleaner_results_view );

		var decoration = new DividerItemDecoration( getContext(), DividerItemDecoration.VERTICAL );
		decoration.setDrawable( AppCompatResources.getDrawable( getContext(), R.drawable.divider ) );

		recyclerView.setLayoutManager( new LinearLayoutManager( getContext() ) );
		recyclerView.addItemDecoration( decoration );
		recyclerView.setAdapter( adapter );
		resultsView = recyclerView;

		emptyView = view.findViewById( R.id.empty_results_view );

		progressView = view.findViewById( R.id.progress_bar );
		actionButton = view.findViewById( R.id.next_btn );
		actionButton.setOnClickListener( this::onCleanClicked );

		// Must come after the adapter is created, because the scan task writes the elements into
		// it.
		setupTask();
		handleRuntimeMode();

		return view;
	}

	@Override
	public void onElementAdded( OptimizableElement optimizableElement )
	{
		countView.setText( String.format( Locale.US, "%d", adapter.getItemCount() ) );
	}

	@Override
	public void onElementRemoved( OptimizableElement optimizableElement )
	{
		countView.setText( String.format( Locale.US, "%d", adapter.getItemCount() ) );
	}

	@Override
	public void onElementChecked( OptimizableElement optimizableElement, boolean checked )
	{

	}

	@Override
	protected boolean isCleaningNeeded()
	{
		return false;
	}

	@Override
	protected void onRuntimeMode( String runtimeMode )
	{

	}

	@Override
	public void openFile( OptimizableElement element )
	{
		File pathFile = new File( element.key );

		String mimeType = AppHelper.getMimeType( pathFile );

		Intent intent = new Intent( Intent.ACTION_VIEW );
		// Lets the app that receives the intent read the content URI without holding storage
		// permission.
		intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );

		// The authority is the package name plus ".fileProvider", which must match a FileProvider
		// authority the app declares, or getUriForFile will throw.
		Uri uri = FileProvider.getUriForFile( getContext(), String.format( Locale.US, "%s.fileProvider", Application.packageName ), pathFile );
		intent.setDataAndType( uri, mimeType );

		// If no installed app can view this MIME type, the exception is logged instead of crashing
		// the fragment.
		try
		{
			safeStartActivity( this, intent );
		}
		catch ( ActivityNotFoundException activityNotFoundException )
		{
			AppLogger.getInstance().logException( this, LogLevel.ERROR, activityNotFoundException );
		}
	}

	protected AdPlacement getCategory()
	{
		return AdPlacement.WHATSAPP_CLEANER;
	}

	/**
	 * Returns the native twin of getCategory's placement. onFinish passes it along with the plain
	 * one.
	 */
	@Override
	protected AdPlacement createCompletionData()
	{
		return AdPlacement.WHATSAPP_CLEANER_NATIVE;
	}

	// Logs the call before starting the activity; a null intent is ignored.
	public static void safeStartActivity( Fragment fragment, Intent intent )
	{
		Logger.d( "SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V" );
		if ( intent == null )
		{
			return;
		}
		fragment.startActivity( intent );
	}
}
