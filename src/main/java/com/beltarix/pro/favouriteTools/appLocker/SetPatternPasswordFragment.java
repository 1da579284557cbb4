/*
 * Creates or replaces the unlock pattern by asking for the same pattern twice. When
 * Utils.checkIsPasswordPattern reports true, firstSetPassword and resetPassword both start true,
 * and the current pattern must be drawn before a new one is accepted. makeMainPatternKey keeps the
 * first new drawing in preLastPatternKey and compares the second with it. A match is stored with
 * Utils.setPasswordPattern and triggers popBack through the back button. popBack clears the back
 * stack and, when goToNext is GO_TO_APP_LOCK and firstSetPassword is true, opens
 * AppLockerFragment.
 */
package com.beltarix.pro.favouriteTools.appLocker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.itsxtt.patternlock.PatternLockView;
import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.FragmentWrapper;
import com.beltarix.pro.fragmentWrapper.FragmentWrapperCompletion;
import com.beltarix.pro.utils.Utils;

import java.util.ArrayList;

public class SetPatternPasswordFragment extends FragmentWrapperCompletion {

    private static final String TAG = "SetPatternPasswordFragment";
    private View rootView;

    /**
     * Both keys hold pattern strings such as "[0, 1, 2]"; while a key keeps its initial value,
     * that step has not been drawn yet.
     */
    private String lastPatternKey = "";
    private String preLastPatternKey = "";

    public static final String GO_TO_NEXT = "go_to_next";
    /**
     * Default used when neither arguments nor saved state carry a value; popBack then only clears
     * the back stack.
     */
    private static final int GO_TO_EXIT = -1;
    public static final int GO_TO_APP_LOCK = 0;

    private int goToNext = GO_TO_EXIT;

    /**
     * firstSetPassword becomes true once a pattern exists or has just been saved; resetPassword
     * stays true until the existing pattern has been drawn correctly.
     */
    private boolean firstSetPassword = false;
    private boolean resetPassword = false;

    private TextView headerPatternTitle;
    private View backButton;

    static SetPatternPasswordFragment newInstance(int goToNext) {
        SetPatternPasswordFragment fragmentPass = new SetPatternPasswordFragment();
        Bundle args = new Bundle();
        args.putInt(GO_TO_NEXT, goToNext);
        fragmentPass.setArguments(args);

        return fragmentPass;
    }

    @Override
    public void popBack() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // The lock list is reopened only when the caller asked for GO_TO_APP_LOCK and a
            // pattern exists; otherwise the stack is just cleared.
            if (goToNext == GO_TO_APP_LOCK && firstSetPassword) {
                FragmentWrapper.openFragment(getFragmentManager(), new AppLockerFragment());
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.set_pattern_lock_fragment, container, false);

        if (getArguments()!=null) {
            // Arguments take priority over saved state; newInstance always sets them, so
            // savedInstanceState is read only for instances created without arguments.
            goToNext = getArguments().getInt(GO_TO_NEXT, GO_TO_EXIT);
        } else if (savedInstanceState!=null){
            goToNext = savedInstanceState.getInt(GO_TO_NEXT, GO_TO_EXIT);
        }

        backButton = rootView.findViewById(R.id.backButton);
        backButton.setOnClickListener(view -> popBack());

        headerPatternTitle = rootView.findViewById(R.id.headerPattern);

        if (Utils.checkIsPasswordPattern(getContext())) {
            firstSetPassword = true;
            resetPassword = true;
        }

        // Both flags are set together just above, so this condition holds exactly when
        // checkIsPasswordPattern returned true.
        if (resetPassword && firstSetPassword) {
            headerPatternTitle.setText(getString(R.string.appLockerEnterPrevKey));
        }

        PatternLockView patternLockView = rootView.findViewById(R.id.patternLockView);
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
                // While the existing pattern still has to be confirmed, a wrong drawing returns
                // false without a message. A correct drawing clears resetPassword, so the next
                // drawing goes to makeMainPatternKey.
                if (resetPassword && firstSetPassword) {
                    if (Utils.getPasswordPattern(getContext()).equals(pattern.toString())) {
                        resetPassword = false;
                        headerPatternTitle.setText(getString(R.string.appLockerEnterKeyPattern));
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return makeMainPatternKey(pattern.toString());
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that goToNext survives recreation when no arguments are attached.
        outState.putInt(GO_TO_NEXT, goToNext);
    }

    /**
     * Example: drawing "[0, 1, 2]" and then "[0, 1, 2]" saves the pattern and closes the screen.
     * Drawing "[0, 1, 2]" and then "[0, 3, 6]" resets both keys, so the next drawing starts over.
     * Returns true for a first drawing or a saved match, and false for a mismatch.
     */
    private boolean makeMainPatternKey(String patternString) {
        if (preLastPatternKey.equals("")) {
            headerPatternTitle.setText(getString(R.string.appLockerRepeatPattern));
            preLastPatternKey = patternString;
            return true;
        } else {
            if (lastPatternKey.equals("")) {
                lastPatternKey = patternString;

                if (preLastPatternKey.equals(patternString)) {
                    Context context = getContext();
                    // Without a context the pattern is not stored, yet the screen still closes
                    // below.
                    if (context != null)
                        Utils.setPasswordPattern(context, patternString);

                    firstSetPassword = true;
                    // callOnClick runs the back button's listener, which is popBack, so saving and
                    // leaving share one path.
                    backButton.callOnClick();
                    return true;
                } else {
                    headerPatternTitle.setText(getString(R.string.appLockerTryAgainPattern));
                    lastPatternKey = "";
                    preLastPatternKey = "";
                }
            }
        }

        return false;
    }
}
