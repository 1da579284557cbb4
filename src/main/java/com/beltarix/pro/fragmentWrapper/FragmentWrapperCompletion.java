/*
 * Base for screens shown over a FragmentWrapper: it keeps the back action, which defaults to
 * clearing the whole back stack, and a native ad that must be handed in through setADBanner before
 * the screen is shown. UI work is posted only while the fragment is attached.
 */
package com.beltarix.pro.fragmentWrapper;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.nativead.NativeAd;

public abstract class FragmentWrapperCompletion extends Fragment {

    protected BackAction backAction = BackAction.POP_MAIN;
    protected NativeAd adBanner;

    public void popBack() {
        switch (backAction) {
            case POP_BACK:
                getFragmentManager().popBackStack();
                break;
            case POP_MAIN:
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
        }
    }

    protected void setBackAction(BackAction backAction) {
        this.backAction = backAction;
    }

    public void setADBanner(NativeAd banner) {
        this.adBanner = banner;
    }

    public final void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null && isAdded()) {
            activity.runOnUiThread(runnable);
        }
    }
}
