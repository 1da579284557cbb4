/*
 * Drives a list-and-delete screen on top of the CleaningFragment base. onCreateView assigns the
 * base's adapter, recycler, result, empty, progress and action-button fields. initCallbacks then
 * creates a scan task that copies the argument list into the adapter, and starts it. The action
 * button runs runCleaningFlow, whose clean task deletes the selected files, drops them from both
 * the adapter and the arguments, and reports the freed bytes on the completion screen. The adapter
 * callbacks keep the counter text equal to the adapter's item count.
 */
package app.cleanup2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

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

import app.cleanup.ElementGroups;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import analytics.revenue.AdPlacement;

import app.analytics.AppHelper;

import app.completion.BackStackMode;

import app.analytics.events.AppLogger;
import app.analytics.events.LogLevel;

/**
 * Lists the elements passed in its arguments and deletes the checked ones when the action button
 * is pressed.
 */
public class WhatsAppFilesFragment extends CleaningFragment<LinearElementAdapter> implements ElementListener {

  /**
   * Set to 0 in onCreateView and refreshed from adapter.getItemCount() whenever an element is
   * added or removed.
   */
  private TextView countText;

  /**
   * Ad placement passed to the completion arguments in the clean task's onFinish.
   */
  protected AdPlacement getCleanerType() {
    return AdPlacement.WHATSAPP_CLEANER;
  }

  /**
   * Wired to the layout's back button; leaving goes through the base class's navigateBack.
   */
  private void onPrimaryButtonClicked(View view) {
    navigateBack();
  }

  private void onDeleteButtonClicked(View view) {
    runCleaningFlow();
  }

  @Override
  protected void onRuntimeMode(String mode) {

  }

  @Override
  public void onElementChecked(OptimizableElement element, boolean isChecked) {

  }

  @Override
  public void onElementAdded(OptimizableElement element) {
    countText.setText(String.format(Locale.US, "%d", adapter.getItemCount()));
  }

  /**
   * Must run after adapter is assigned, because doWork writes the argument list into it; the task
   * starts immediately through startScanning.
   */
  protected void initCallbacks() {
    scanTask = new BackgroundTask() {
      @Override
      public void doWork() {
        Bundle bundle = getArguments();
        if (bundle != null) {
          ArrayList<OptimizableElement> elements = bundle.getParcelableArrayList(ElementGroups.elementsKey);
          if (elements != null) {
            adapter.setElements(elements);
          }
        } else {
          // A missing arguments bundle throws, while a bundle without the list only leaves the
          // adapter empty.
          throw new RuntimeException("Elements bundle is not set");
        }
      }
    };

    startScanning();
  }

  @Override
  public void onElementRemoved(OptimizableElement element) {
    countText.setText(String.format(Locale.US, "%d", adapter.getItemCount()));
  }

  @Override
  public void openElementFile(OptimizableElement element) {
    // element.key is used as a file path here and again for deletion in runCleaningFlow.
    File file = new File(element.key);
    String type = AppHelper.getMimeType(file);

    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    // The URI comes from the FileProvider whose authority is the package name plus
    // ".fileProvider", e.g. package "com.example" gives "com.example.fileProvider"; the read-grant
    // flag lets the viewing app open it.
    intent.setDataAndType(
        FileProvider.getUriForFile(this.getContext(),
            String.format(Locale.US, "%s.fileProvider", Application.packageName),
            file
        ), type
    );
    // If no installed app handles the MIME type, the exception is logged and the screen stays as
    // it is.
    try {
      safedkFragmentStartActivity(this, intent);
    } catch (ActivityNotFoundException exception) {
      AppLogger.getInstance().logException(this, LogLevel.ERROR, exception);
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_whatsapp_files, container, false);
    // The same POP_BACK mode is also handed, as its ordinal, to the completion data in
    // runCleaningFlow.
    setPopMode(BackStackMode.POP_BACK);

    view.findViewById(R.id.nav_back_button).setOnClickListener(this::onPrimaryButtonClicked);

    countText = view.findViewById(R.id.directories_counter);
    countText.setText(String.format(Locale.US, "%d", 0));

    adapter = new LinearElementAdapter(this);

    recyclerView = view.findViewById(R.id.files_recycler_view);
    DividerItemDecoration itemDecoration = new DividerItemDecoration(this.getContext(), DividerItemDecoration.VERTICAL);
    itemDecoration.setDrawable(AppCompatResources.getDrawable(this.getContext(), R.drawable.divider));

    recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
    recyclerView.addItemDecoration(itemDecoration);
    recyclerView.setAdapter(adapter);

    // The recycler itself serves as the results view the base class receives.
    resultsView = recyclerView;

    emptyView = view.findViewById(R.id.no_files_folder);
    progressView = view.findViewById(R.id.progress);

    actionButton = view.findViewById(R.id.delete_files_folders_bottom_bar);
    actionButton.setOnClickListener(this::onDeleteButtonClicked);

    // initCallbacks starts scanning at once, so the adapter and every view field must already be
    // set before this call.
    initCallbacks();

    handleRuntimeMode();

    return view;
  }

  @Override
  protected AdPlacement createCompletionData() {
    return AdPlacement.WHATSAPP_CLEANER_NATIVE;
  }

  @Override
  protected boolean isCleaningNeeded() {
    return false;
  }

  @Override
  protected void runCleaningFlow() {
    // An AtomicLong gives the worker and onFinish one shared counter that an anonymous class can
    // capture as effectively final.
    AtomicLong cleaned = new AtomicLong(0l);

    cleanTask = new BackgroundTask() {
      @Override
      public void doWork() {
        List<OptimizableElement> elements = adapter.getSelectedElements();

        for (OptimizableElement element : elements) {
          // Cancellation is checked before and after each element, so a cancelled run touches no
          // further files.
          if (isCancelled())
            break;

          File file = new File(element.key);
          // Only files actually deleted count toward the freed bytes. The element is removed from
          // the list, and from the arguments the list is rebuilt from, whether or not the delete
          // succeeded.
          if (file.delete()) {
            // E.g. two selected files of 1000 and 500 bytes where only the first delete succeeds
            // leave cleaned at 1000.
            cleaned.set(cleaned.get() + element.totalBytes);
          }

          adapter.removeElement(element);
          // Because the scan rebuilds the list from these arguments, removing the element here
          // keeps it from reappearing when the view is recreated.
          getArguments().getParcelableArrayList(ElementGroups.elementsKey).remove(element);

          if (isCancelled())
            break;
        }
      }

      @Override
      public void onComplete() {
        updateResultViews();
      }

      @Override
      public void onFinish() {
        // The freed-byte total is passed both raw and, formatted through AppHelper.formatFileSize,
        // inside the deleted message.
        showNotificationCompletion(
            new CompletionArgs(

                getString(R.string.intermediate_cleaned),
                1,
                "trash_bin.json",
                cleaned.get(),
                getCleanerType(),
                createCompletionData(),
                R.drawable.icon_circle_checked_color,
                new CompletionFragmentData(
                    R.drawable.ic_delete_item_light,
                    getString(R.string.whatsAppCleanerTitle),
                    getString(R.string.cleaner_deleted_message,
                        AppHelper.formatFileSize(cleaned.get()).toString()),
                    false,
                    BackStackMode.POP_BACK.ordinal()
                ),

                "whatsapp_files"
            )
        );
      }
    };

    startCleaning();
  }

  /**
   * Logs the call, ignores a null intent, then starts the activity; ActivityNotFoundException
   * reaches the caller, and openElementFile catches it.
   */
  public static void safedkFragmentStartActivity(Fragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }
}
