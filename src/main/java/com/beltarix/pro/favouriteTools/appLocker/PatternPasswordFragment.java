/*
 * Asks for the stored unlock pattern and reports success through a callback. The drawn pattern is
 * turned into its list string and compared with Utils.getPasswordPattern. A match calls the
 * callback registered with setEnterPasswordCompleted, and a miss shows a retry message.
 */
package com.beltarix.pro.favouriteTools.appLocker;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.itsxtt.patternlock.PatternLockView;
import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.FragmentWrapperCompletion;
import com.beltarix.pro.utils.Utils;

import java.util.ArrayList;

public class PatternPasswordFragment extends FragmentWrapperCompletion {

    private View rootView;
    private TextView headerPatternTitle;

    /**
     * Set by the owner through setEnterPasswordCompleted and cleared in onDetach, so a detached
     * fragment does not call back into its owner.
     */
    private OnEnterPasswordCompleted callback;

    public static PatternPasswordFragment newInstance() {
        return new PatternPasswordFragment();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.set_pattern_lock_fragment, container, false);

        // Hidden, so this prompt offers no back button.
        rootView.findViewById(R.id.ivBackButton).setVisibility(View.GONE);

        headerPatternTitle = rootView.findViewById(R.id.headerPattern);

        PatternLockView patternLockView = rootView.findViewById(R.id.patternLockView);
        // From ACTION_DOWN until ACTION_UP, parent containers are blocked from intercepting
        // touches, so a drag across the grid is not taken over as a scroll. The event is forwarded
        // to the view itself and consumed.
        patternLockView.setOnTouchListener((v,event) -> {
            if(event!=null){

                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if(event.getAction()==MotionEvent.ACTION_UP){
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }

                v.onTouchEvent(event);
                return true;
            }
            return false;
        });

        patternLockView.setOnPatternListener(new PatternLockView.OnPatternListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(ArrayList<Integer> progressPattern) {

            }

            @Override
            public boolean onComplete(ArrayList<Integer> pattern) {
                // ArrayList.toString gives strings such as "[0, 1, 2]" for cells 0, 1, 2, and the
                // stored pattern is compared in that same form, so the same cells in a different
                // order, such as "[2, 1, 0]", do not match.
                if (Utils.getPasswordPattern(getContext()).equals(pattern.toString())) {
                    headerPatternTitle.setText(getString(R.string.appLockerEnterKeyPattern));

                    if (callback != null) {
                        callback.onCompleted();
                    }
                        return true;
                    } else {
                        headerPatternTitle.setText(getString(R.string.appLockerTryAgainPattern));
                    return false;
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        rootView = null;
        super.onDestroyView();
    }

    /**
     * Package-private; must be called before the user finishes a pattern, or a match only updates
     * the header.
     */
    void setEnterPasswordCompleted(OnEnterPasswordCompleted callback) {

        this.callback = callback;
    }

    @Override
    public void onDetach() {
        callback = null;
        super.onDetach();
    }
}
