/*
 * Setup screen that lets the user pick apps to lock and then moves on to creating a pattern. scan
 * lists launcher apps, with packages accepted by isAppNotRequested ticked and placed at the top.
 * Every check change updates the button's label and enabled state. Pressing the button calls
 * clean, which needs usage-stats access: without it a permission dialog is shown, and the
 * cleanRequested flag makes onResume retry later. saveSelection writes the ticked elements as the
 * locked list, clears the back stack and opens SetPatternPasswordFragment.
 */
package com.beltarix.pro.favouriteTools.appLocker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import analytics.revenue.AdPlacement;
import com.beltarix.pro.fragmentWrapper.FragmentExecutor;
import com.beltarix.pro.fragmentWrapper.FragmentWrapper;
import com.beltarix.pro.logger.LogLevel;
import com.beltarix.pro.logger.Logger;
import com.beltarix.pro.optimizableElements.IOptimizableElement;
import com.beltarix.pro.optimizableElements.OptimizableElement;
import com.beltarix.pro.optimizableElements.OptimizableLinearElementsAdapter;
import com.beltarix.pro.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PermissionAppOnLockFragment extends FragmentWrapper<OptimizableLinearElementsAdapter> implements IOptimizableElement
{
    private View rootView;
    /**
     * Set by clean and never cleared, so after the first request every onResume with access
     * granted runs saveSelection again.
     */
    private boolean cleanRequested;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.permission_app_on_lock_fragment, container, false);

        setCanLeave(false);

        rootView.findViewById(R.id.backButton).setOnClickListener(view -> popBack());

        elementsAdapter = new OptimizableLinearElementsAdapter(this, Arrays.asList(0, 1));
        elementsList = rootView.findViewById(R.id.elementsList);

        // Rows are separated by the gradient_separator drawable.
        DividerItemDecoration itemDecorator = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.gradient_separator));

        elementsList.setLayoutManager(new LinearLayoutManager(getContext()));
        elementsList.addItemDecoration(itemDecorator);
        elementsList.setAdapter(elementsAdapter);
        elementsView = rootView.findViewById(R.id.elementsView);
        elementsEmptyView = rootView.findViewById(R.id.elementsEmptyView);
        loadingView = rootView.findViewById(R.id.loadingView);
        cleanButton = rootView.findViewById(R.id.cleanButton);
        cleanButton.setOnClickListener(view -> clean());

        scan();
        onLoaded();

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lets a request made before access was granted finish on resume; saveSelection checks
        // access itself, so a resume without access does nothing.
        if (cleanRequested) {
            saveSelection();
        }
    }

    private void saveSelection() {
        // Without usage-stats access nothing is saved and no executor is started.
        if (Utils.hasStatsPermissions(getContext())) {
            cleaningExecutor = new FragmentExecutor() {
                @Override
                protected void onExecute() {

                    // The save runs in the executor body; the navigation in onPostExecute comes
                    // only after it.
                    Utils.saveLockedAppList(getContext(),
                            elementsAdapter.getSelectedElements());
                }

                @Override
                protected void onPostExecute() {

                    FragmentManager fragmentManager = getFragmentManager();

                    if (fragmentManager != null) {
                        // Clears the whole back stack, this fragment included, so going back from
                        // the pattern screen cannot return to this selection.
                        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // GO_TO_APP_LOCK makes the pattern screen open AppLockerFragment once a
                        // pattern is saved.
                        fragmentTransaction.add(R.id.menuFrame, SetPatternPasswordFragment.newInstance(SetPatternPasswordFragment.GO_TO_APP_LOCK));
                        fragmentTransaction.addToBackStack("SetPatternPasswordFragment");
                        // commitAllowingStateLoss lets the transaction go ahead even if the
                        // activity state was already saved, where commit would throw.
                        fragmentTransaction.commitAllowingStateLoss();
                    } else {
                        Logger.get().writeLog(this, LogLevel.ERROR, "Can't show completion fragment. Fragment manager is undefined");
                    }
                }
            };

            startCleaning();
        }
    }

    @Override
    protected boolean canShowInterstitial() { return true; }

    @Override
    protected AdPlacement adMobUnitID() {
        return AdPlacement.APP_LOCKER;
    }

    @Override
    protected AdPlacement adMobNativeUnitID() {
        return AdPlacement.APP_LOCKER_NATIVE;
    }

    @Override
    public void onElementAdded(OptimizableElement element)
    {}

    @Override
    public void onElementRemoved(OptimizableElement element)
    {}

    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean isChecked)
    {
        // Button changes are posted to the UI thread. With three ticked rows the label is
        // appLockerButtonText formatted with 3 and the button is enabled; at zero the label
        // switches to appLockerUnselectButtonText and the button is disabled, so clean cannot run
        // with an empty selection.
        runOnUiThread(() -> {
            if (elementsAdapter.getCheckedItemsCount() > 0) {
                cleanButton.setText(getString(R.string.appLockerButtonText, elementsAdapter.getCheckedItemsCount()));
                cleanButton.setEnabled(true);
            } else {
                cleanButton.setText(getString(R.string.appLockerUnselectButtonText));
                cleanButton.setEnabled(false);
            }
        });
    }

    @Override
    public void onElementClicked(OptimizableElement element)
    {}

    @Override
    public String getBoostTitle(Context context)
    {
        return null;
    }

    @Override
    protected void onRuntimeModeSet(String mode)
    {}

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void scan() {
        scanningExecutor = new FragmentExecutor() {
            @Override
            public void onPreExecute() {
                // Here the adapter is cleared in onPreExecute, before onExecute builds the new
                // rows.
                elementsAdapter.clear();
            }

            @Override
            protected void onExecute() {
                List<OptimizableElement> list = new ArrayList<>();

                PackageManager pm = getContext().getPackageManager();
                Intent main = new Intent(Intent.ACTION_MAIN, null);
                main.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> launchables = pm.queryIntentActivities(main, 0);

                // Sorting by display label keeps the unticked rows in alphabetical order.
                Collections.sort(launchables, new ResolveInfo.DisplayNameComparator(pm));

                for (int i=0; i<launchables.size();i++){
                    if (!launchables.get(i).activityInfo.packageName.equals(Application.packageName)) {
                        OptimizableElement element = new OptimizableElement(
                                launchables.get(i).loadIcon(getContext().getPackageManager()),
                                launchables.get(i).loadLabel(getContext().getPackageManager()).toString(),
                                null, launchables.get(i).activityInfo.packageName, 0L,
                                false, null);

                        // Matching packages start ticked and go to the top; because each one is
                        // inserted at index 0, they end up in reverse sorted order.
                        if (isAppNotRequested(launchables.get(i).activityInfo.packageName)) {
                            element.selected = true;
                            list.add(0, element);
                        }else {
                            list.add(element);
                        }
                    }
                }

                elementsAdapter.addAll(list);
            }

        };
        startScanning();
    }

    /**
     * Returns true for an exact match against the fixed package list, or for any package name
     * containing gallery, messenger or messaging. These tests are case-sensitive, so a name
     * containing "Gallery" with a capital G does not match.
     */
    private boolean isAppNotRequested(String app_name) {
        String[] NotAppLockRequested = new String[]{
                "com.whatsapp",
                "com.facebook.katana",
                "com.instagram.android",
                "com.skype.raider",
                "org.telegram.messenger",
                "com.google.android.gm",
                "com.vkontakte.android",
                "com.tencent.mm",
                "com.tencent.mobileqq",
                "com.viber.voip"};

        for(int i = 0; i < NotAppLockRequested.length; i++) {
            if (NotAppLockRequested[i].equals(app_name)) {
                return true;
            }
        }

        // The substring tests also catch packages that are not in the list, for example any name
        // ending in ".gallery".
        if (app_name.contains("gallery")) {
            return true;
        } else if (app_name.contains("messenger")) {
            return true;
        } else if (app_name.contains("messaging")) {
            return true;
        }

        return false;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void clean()
    {
        // Asks for access if needed. The selection is saved now, or in onResume once access is
        // granted.
        cleanRequested = true;
        if (!Utils.hasStatsPermissions(getContext())) {
            Utils.showPermissionsDialog(getContext());
        } else {
            saveSelection();
        }
    }
}
