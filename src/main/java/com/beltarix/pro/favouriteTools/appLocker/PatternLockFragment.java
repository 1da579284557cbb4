/*
 * Draws the pattern lock screen and checks each completed pattern against the secret from
 * AppHelper. It updates a status label and, on a match, notifies the listener. The host activity
 * supplies the listener through setListener, and onDetach clears it, so a detached fragment does
 * not call back.
 */
package com.beltarix.pro.favouriteTools.appLocker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.itsxtt.patternlock.PatternLockView;
import com.beltarix.pro.R;

import java.util.ArrayList;

import app.analytics.AppHelper;
import app.completion.BaseNavFragment;

import callbacks.PatternUnlockListener;

public class PatternLockFragment extends BaseNavFragment {

    private TextView statusText;
    private PatternUnlockListener listener;
    private View rootView;

    /**
     * Claims the gesture for the pattern view: on press it stops parent views from intercepting
     * later moves, releases that on lift, and forwards each event to the view. Returning true
     * marks the event as consumed.
     */
    private static boolean handleTouch(View v, MotionEvent event) {
        if (event != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                v.getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction() == MotionEvent.ACTION_UP)
                v.getParent().requestDisallowInterceptTouchEvent(false);
            v.onTouchEvent(event);
            return true;
        } else
            return false;
    }

    public static PatternLockFragment newInstance() {
        return new PatternLockFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pattern_lock, container, false);

        View lockIcon = rootView.findViewById(R.id.lockIconFingerprint);
        // The fingerprint icon is hidden, so this fragment never shows fingerprint state.
        lockIcon.setVisibility(View.GONE);

        statusText = rootView.findViewById(R.id.status);

        PatternLockView patternLockView = rootView.findViewById(R.id.pla_pattern);

        patternLockView.setOnTouchListener((v, event) -> handleTouch(v, event));
        patternLockView.setOnPatternListener(new PatternLockView.OnPatternListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public boolean onComplete(ArrayList<Integer> list) {
                String secret = AppHelper.getStoredSecret(getContext());
                // The drawn pattern is matched by its list text, so the stored secret must be in
                // the same form. For dots 0, 4 and 8 that text is "[0, 4, 8]". The boolean
                // returned tells the view whether the pattern was accepted.
                if (secret.equals(list.toString())) {
                    statusText.setText(PatternLockFragment.this.getString(R.string.pattern_lock_unlocked));
                    if (listener != null)
                        listener.onCompleted();
                    return true;
                }
                statusText.setText(PatternLockFragment.this.getString(R.string.pattern_lock_wrong));
                return false;
            }

            @Override
            public void onProgress(ArrayList<Integer> list) {

            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops the view tree reference when the view is destroyed, while the fragment instance
        // may live on.
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    void setListener(PatternUnlockListener listener) {
        this.listener = listener;
    }
}
