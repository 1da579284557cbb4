/*
 * Lists installed apps with their last-update date, lets the user sort them by date, name or size,
 * and uninstalls the checked ones one after another. scan builds a FragmentExecutor that fills the
 * adapter and, when done, sorts by the checked radio button. clean builds another executor that,
 * for each selected app, launches the system uninstall screen on the UI thread and blocks on a
 * semaphore until onActivityResult checks whether the package still exists and releases it. The
 * cleaning loop and onActivityResult share deletingPackage, deletingResult and the semaphore.
 * During cleaning the UninstallReceiver component is disabled and a flag is set through
 * OptimizerUtils, and onFinal undoes both.
 */
package com.beltarix.pro.favouriteTools.appManager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.ViewModels.AllToolsViewModel;
import analytics.revenue.AdPlacement;
import com.beltarix.pro.allToolsList.AllToolsID;
import com.beltarix.pro.fragmentWrapper.CompletionModalData;
import com.beltarix.pro.fragmentWrapper.FragmentExecutor;
import com.beltarix.pro.fragmentWrapper.FragmentWrapper;
import com.beltarix.pro.logger.LogLevel;
import com.beltarix.pro.logger.Logger;
import com.beltarix.pro.optimizableElements.IOptimizableElement;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.optimizableElements.OptimizableLinearElementsAdapter;
import com.beltarix.pro.uninstallAppState.UninstallReceiver;
import com.beltarix.pro.utils.HumanReadableSize;
import com.beltarix.pro.utils.OptimizerUtils;
import com.beltarix.pro.utils.Utils;
import com.yandex.metrica.YandexMetrica;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class AppManagerFragment extends FragmentWrapper<OptimizableLinearElementsAdapter> implements IOptimizableElement {

  public static final String APP_MANAGER_ACTION_TYPE =
      "beltarix.pro.APP_MANAGER_ACTION_TYPE";

  private static final int APP_DELETING_REQUEST_CODE = 1000;

  /**
   * Starts with zero permits, so each acquire in the cleaning loop waits for exactly one release
   * from onActivityResult, pairing one launched uninstall with one result.
   */
  private final Semaphore deletingSemaphore = new Semaphore(0);
  /**
   * Package of the uninstall in progress; volatile because the cleaning loop writes it and
   * onActivityResult reads it.
   */
  private volatile String deletingPackage = "";
  /**
   * Set true by onActivityResult when the package is gone; the cleaning loop reads it after the
   * semaphore wakes it and resets it to false.
   */
  private final AtomicBoolean deletingResult = new AtomicBoolean(false);
  /**
   * Kept as a field so scan's onPostExecute can re-apply whichever sort option is checked.
   */
  private RadioGroup sortingSelector;

  private AllToolsViewModel toolUsedModel;

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.app_manager_fragment_view, container, false);
    rootView.findViewById(R.id.backButton).setOnClickListener(click -> super.popBack());

    sortingSelector = rootView.findViewById(R.id.sortingSelectors);
    sortingSelector.setOnCheckedChangeListener(
        (radioGroup, fieldID) -> sortElements(fieldID)
    );

    super.elementsAdapter = new OptimizableLinearElementsAdapter(this);
    super.elementsList = rootView.findViewById(R.id.elementsList);
    DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(),
                                                                     DividerItemDecoration.VERTICAL);
    itemDecoration.setDrawable(
        AppCompatResources.getDrawable(getContext(), R.drawable.gradient_separator)
    );

    super.elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
    super.elementsList.addItemDecoration(itemDecoration);
    super.elementsList.setAdapter(super.elementsAdapter);

    super.elementsView = rootView.findViewById(R.id.elementsView);
    super.elementsEmptyView = rootView.findViewById(R.id.elementsEmptyView);
    super.loadingView = rootView.findViewById(R.id.loadingView);

    super.cleanButton = rootView.findViewById(R.id.deleteButton);
    super.cleanButton.setOnClickListener(click -> clean());
    // The label starts with a count of zero and is refreshed by onElementCheckedStateChanged as
    // items are checked.
    super.cleanButton.setText(getString(R.string.appManagerButtonText, 0));

    scan();
    onLoaded();

    // The view model is scoped to the activity, so other fragments of the same activity share this
    // tool-used state.
    toolUsedModel = new ViewModelProvider(requireActivity()).get(AllToolsViewModel.class);
    toolUsedModel.setToolUsed(AllToolsID.APP_MANAGER, false);

    return rootView;
  }

  @Nullable
  @Override
  protected AdPlacement adMobUnitID() {
    return AdPlacement.APP_MANAGER;
  }

  @Nullable
  @Override
  protected AdPlacement adMobNativeUnitID() {
    return AdPlacement.APP_MANAGER_NATIVE;
  }

  @Override
  public void onElementAdded(OptimizableElement addedElement) {

  }

  @Override
  public void onElementRemoved(OptimizableElement removedElement) {

  }

  @Override
  public void onElementClicked(OptimizableElement clickedElement) {

  }

  @Override
  public void onElementCheckedStateChanged(OptimizableElement changedStatusElement,
                                           boolean isChecked) {
    // Posted to the UI thread so the label is changed there whatever thread reports the check
    // change; it shows the adapter's current checked count.
    runOnUiThread(
        () -> cleanButton.setText(
            getString(
                R.string.appManagerButtonText,
                elementsAdapter.getCheckedItemsCount()
            )
        ));
  }

  /**
   * Sorts the adapter's list in place: date and size descending, name ascending ignoring case, so
   * apps of 5 MB and 20 MB appear as 20 MB then 5 MB. An id matching no case, such as -1 when
   * nothing is checked, leaves the order as is but still refreshes the list.
   */
  private void sortElements(int fieldID) {
    switch (fieldID) {
      case R.id.sortByDateSelector:
        Collections.sort(
            elementsAdapter.getElements(),
            (o1, o2) -> Long.compare(o2.timestamp, o1.timestamp)
        );
        break;
      case R.id.sortByNameSelector:
        Collections.sort(
            elementsAdapter.getElements(),
            (o1, o2) -> o1.title.compareToIgnoreCase(o2.title)
        );
        break;
      case R.id.sortBySizeSelector:
        Collections.sort(
            elementsAdapter.getElements(),
            (o1, o2) -> Long.compare(o2.totalBytes, o1.totalBytes)
        );
        break;
    }

    elementsAdapter.notifyDataSetChanged();
  }

  @Override
  public String getBoostTitle(Context context) {
    return null;
  }

  @Override
  protected void scan() {
    scanningExecutor = new FragmentExecutor() {
      @Override
      public void onPreExecute() {
        // Clears old rows so a rescan does not duplicate apps.
        elementsAdapter.clear();
      }

      @Override
      public void onExecute() {
        // Locale.US fixes the digits used for the day.month.year subtitle.
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        PackageManager manager = getContext().getPackageManager();

        List<OptimizableElement> apps =
            Utils.getInstalledApps(getContext(), true, null);

        for (OptimizableElement app : apps) {
          try {
            // A package that disappears between listing and this lookup throws
            // NameNotFoundException; it is logged and left out of the list.
            PackageInfo appInfo = manager.getPackageInfo(app.key, 0);
            app.subtitle = formatter.format(appInfo.lastUpdateTime);
            // Every app starts unchecked, so the button count begins at zero after each scan.
            app.selected = false;

            elementsAdapter.addItem(app);
          } catch (PackageManager.NameNotFoundException ex) {
            Logger.get().writeLog(this, LogLevel.ERROR, ex);
          }
          // Checked after each app, so an interrupted scan keeps the apps added so far.
          if (isInterrupted()) {
            break;
          }
        }

      }

      @Override
      public void onPostExecute() {
        // Applies the currently checked sort option once the list is complete.
        sortElements(sortingSelector.getCheckedRadioButtonId());
      }
    };

    startScanning();
  }

  @Override
  protected void clean() {
    // An AtomicLong lets the executor's methods share one running total: onExecute adds to it and
    // onPostExecute reads it.
    AtomicLong cleanedFilesSize = new AtomicLong(0);

    YandexMetrica.reportEvent("Clean_Group", "{\"App_Manager_Clean\":\"Clicked\"}");

    cleaningExecutor = new FragmentExecutor() {
      @Override
      public void onExecute() {
        Context context = Application.getAppContext();
        PackageManager manager = context.getPackageManager();
        if (manager != null) {
          // Disables UninstallReceiver for the whole batch; DONT_KILL_APP keeps this process
          // running, and onFinal enables the receiver again.
          ComponentName receiver = new ComponentName(
              Application.getAppContext(),
              UninstallReceiver.class
          );
          manager.setComponentEnabledSetting(
              receiver,
              PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
              PackageManager.DONT_KILL_APP
          );
        }

        // The loop checks for interruption before launching each uninstall.
        for (OptimizableElement element : elementsAdapter.getSelectedElements()) {
          if (isInterrupted()) {
            break;
          }
          try {
            // Set before each uninstall; onFinal clears it after the batch.
            OptimizerUtils.setWeRemoveApp(getContext(), true);
            Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
            uninstallIntent.setData(
                Uri.parse(String.format(Locale.US, "package:%s", element.key))
            );
            // Written before the uninstall screen opens, so onActivityResult checks the package of
            // this element.
            deletingPackage = element.key;
            runOnUiThread(
                () -> startActivityForResult(
                    uninstallIntent,
                    APP_DELETING_REQUEST_CODE
                )
            );
            // Wait until onActivityResult reports whether the package is gone
            deletingSemaphore.acquire();
            // Only apps that are really gone count toward the total: removing a 30 MB app and
            // cancelling a 12 MB one reports 30 MB. The flag is reset so the next app starts from
            // false.
            if (deletingResult.get()) {
              cleanedFilesSize.set(cleanedFilesSize.get() + element.totalBytes);
              deletingResult.set(false);
            }
            // The row is removed whether the uninstall succeeded or was cancelled.
            elementsAdapter.removeItem(element);
          } catch (InterruptedException ex) {
            // An interrupted wait is logged and the loop moves on to the next element.
            Logger.get().writeLog(this, LogLevel.ERROR, ex);
          }

        }
      }

      @Override
      public void onPostExecute() {
        // Splits the byte total into a number and a unit for the completion modal.
        HumanReadableSize cleaningBytes = Utils.convertHumanReadableBytes(cleanedFilesSize.get());
        showCompletionModal(new CompletionModalData(
            getString(R.string.appManagerCompleteTitle),
            cleaningBytes.size, cleaningBytes.measure
        ));
      }

      @Override
      public void onExecutionFinished() {
        setWorkingLayout();
      }

      @Override
      protected void onFinal() {
        // Restores what onExecute changed: the UninstallReceiver is enabled again and the removal
        // flag cleared.
        Context context = Application.getAppContext();
        PackageManager manager = context.getPackageManager();
        if (manager != null) {
          ComponentName receiver = new ComponentName(
              Application.getAppContext(),
              UninstallReceiver.class
          );

          manager.setComponentEnabledSetting(
              receiver,
              PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
              PackageManager.DONT_KILL_APP
          );
        }
        OptimizerUtils.setWeRemoveApp(getContext(), false);
      }
    };

    startCleaning();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Success is decided by asking PackageManager whether the package still exists, not by
    // resultCode; NameNotFoundException means it was removed. The semaphore is released in both
    // outcomes so the waiting loop always continues.
    if (requestCode == APP_DELETING_REQUEST_CODE) {
      try {
        getContext().getPackageManager().getApplicationInfo(deletingPackage, 0);
        deletingResult.set(false);
      } catch (PackageManager.NameNotFoundException ex) {
        deletingResult.set(true);
      }
      deletingSemaphore.release();
    } else {
      // Results of other requests go to the base class.
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onRuntimeModeSet(String runtimeMode) {
    // empty
  }

  @Override
  protected boolean canShowInterstitial() {
    return true;
  }
}
