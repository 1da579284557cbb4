/*
 * Lets the user add a caller-blacklist entry in one of three match modes: full number (type 0),
 * begins with (type 1) or contains (type 2). Two checkboxes act as mutually exclusive switches;
 * unchecking both falls back to full-number mode. In full-number mode the country code picker is
 * bound to the edit text and validates it, and the save button stores the picker's full number
 * with a plus. In the other two modes the raw text is stored. The starting mode comes from the
 * "number_check_type" argument, and the view model is fetched in onActivityCreated, after
 * onCreateView has built the views.
 */
package com.beltarix.pro.favouriteTools.callBlocker;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.beltarix.pro.R;
import com.beltarix.pro.ViewModels.CallerBlacklistViewModel;
import com.beltarix.pro.domain.CallerBlacklistEntity;
import com.beltarix.pro.fragmentWrapper.BackAction;
import com.beltarix.pro.fragmentWrapper.FragmentWrapperCompletion;

public class PatternNumberFragment extends FragmentWrapperCompletion {

    private static final String TAG = "PatternNumberFragment";
    private CallerBlacklistViewModel callBlockerModel;
    private View rootView;
    private CountryCodePicker ccp;
    private TextView inputTitle;
    private EditText phoneNumber;
    private TextInputLayout inputLayout;
    /**
     * Current match mode, written only by the three set...State methods: 0 full number, 1 begins
     * with, 2 contains; the save button stores it as the entity's type.
     */
    private int currentNumberType;

    /**
     * Hides the soft keyboard using the edit text's window token before the wrapper pops this
     * screen, so phoneNumber must already be bound by onCreateView.
     */
    @Override
    public void popBack() {
        //закрываем клавиатуру
        Activity activity = getActivity();
        if (null != activity) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (null != imm) {
                imm.hideSoftInputFromWindow(phoneNumber.getWindowToken(), 0);
            }
        }

        super.popBack();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.pattern_number_fragment, container, false);

        // Registers pop-back as this screen's back behaviour with the wrapper base class, matching
        // the explicit back button below.
        setBackAction(BackAction.POP_BACK);

        rootView.findViewById(R.id.backButton).setOnClickListener(v -> {
            popBack();
        });

        inputTitle = rootView.findViewById(R.id.tvPatternInputTitle);
        ccp = rootView.findViewById(R.id.countryCodePicker);
        phoneNumber = rootView.findViewById(R.id.etPhoneNumber);
        inputLayout = rootView.findViewById(R.id.textInputLayout);

        FloatingActionButton btnPatternNumber = rootView.findViewById(R.id.fabPatternNumber);
        btnPatternNumber.setOnClickListener(v -> {

            String number = "";

            // number stays empty when the active mode's input is missing or invalid, which sends
            // control to the toast branch instead of saving.
            if (currentNumberType != 0) {
                if (currentNumberType == 1 || currentNumberType == 2) {
                    if (!TextUtils.isEmpty(phoneNumber.getText())) {
                        number = phoneNumber.getText().toString();
                    }
                }
            } else {
                // In full-number mode only a number the picker accepts as complete for the chosen
                // country is used, prefixed with "+" and the country code.
                if (ccp.isValidFullNumber()) {
                    number = ccp.getFullNumberWithPlus();
                }
            }

            if (!number.isEmpty()) {
                // If the view model is not yet assigned, the click does nothing at all: no insert,
                // no toast and no pop.
                if (callBlockerModel != null) {

                    // The new entry gets a null id and an empty caller name; only the number and
                    // match mode come from this screen.
                    callBlockerModel.insert(new CallerBlacklistEntity(null, "", number, currentNumberType));

                    popBack();
                }
            } else {
                Toast.makeText(getContext(), "Incorrect number", Toast.LENGTH_LONG).show();
            }

        });

        //Получаем чекбоксы
        CheckBox cbBeginsWith = rootView.findViewById(R.id.cbBeginsWith);
        CheckBox cbContains = rootView.findViewById(R.id.cbContains);

        // Unchecking the other box fires its listener synchronously with false, which runs
        // setFullNumberState first; this branch's own state call must come after setChecked(false)
        // so it wins. Example: Contains is checked and the user ticks Begins with, so type goes 2,
        // then 0, then 1.
        cbBeginsWith.setOnCheckedChangeListener((v, isChecked) -> {
            if (isChecked) {
                cbContains.setChecked(false);
                setBeginsWithState();
            } else {
                setFullNumberState();
            }
        });

        cbContains.setOnCheckedChangeListener((v, isChecked) -> {
            if (isChecked) {
                cbBeginsWith.setChecked(false);
                setContainsState();
            } else {
                setFullNumberState();
            }
        });

        //определяем лэйаут для показа
        if (getArguments() != null) {
            // getInt returns 0 when the key is absent, which selects full-number mode. Cases 1 and
            // 2 go through setChecked, so the listeners above apply the mode. Other values match
            // no case, so no state method runs here.
            int checkType = getArguments().getInt("number_check_type");

            switch (checkType) {
                case 0:
                    setFullNumberState();
                    break;
                case 1:
                    cbBeginsWith.setChecked(true);
                    break;
                case 2:
                    cbContains.setChecked(true);
                    break;
            }
        }
        else {
            setFullNumberState();
        }

        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to the activity, so this fragment shares the same view model instance with other
        // fragments of that activity.
        callBlockerModel = new ViewModelProvider(getActivity()).get(CallerBlacklistViewModel.class);

    }

    @Override
    public void onDestroyView() {
        // Unbinds the edit text from the picker before the view hierarchy is released.
        if (ccp != null) {
            ccp.deregisterCarrierNumberEditText();
        }

        rootView = null;
        super.onDestroyView();
    }

    //private methods

    private void setFullNumberState() {

        inputTitle.setText(getString(R.string.fullPaternNumberTitle));

        // Shows an error under the input whenever the picker reports the number invalid, and
        // clears it with an empty string once it becomes valid.
        ccp.setPhoneNumberValidityChangeListener(b -> {
            if (b) {
                inputLayout.setError("");
            } else {
                inputLayout.setError("Incorrect number");
            }
        });

        ccp.setCcpClickable(true);
        ccp.setArrowColor(getResources().getColor(R.color.lightTextColor9));
        ccp.setContentColor(getResources().getColor(R.color.lightTextColor9));
        // Binding the edit text lets the picker read, validate and supply the full number that the
        // save button uses in this mode.
        ccp.registerCarrierNumberEditText(phoneNumber);

        currentNumberType = 0;
    }

    private void setBeginsWithState() {
        inputTitle.setText(getString(R.string.beginsPaternNumberTitle));

        // In partial modes the picker is unbound, greyed and made unclickable, so the edit text
        // holds a free fragment that is stored as typed.
        ccp.deregisterCarrierNumberEditText();
        ccp.setCcpClickable(false);
        ccp.setArrowColor(Color.LTGRAY);
        ccp.setContentColor(Color.LTGRAY);
        // Clears any error left over from full-number validation, since no validation runs in this
        // mode.
        inputLayout.setError("");

        currentNumberType = 1;
    }

    private void setContainsState(){
        inputTitle.setText(getString(R.string.containPaternNumberTitle));

        ccp.deregisterCarrierNumberEditText();
        ccp.setCcpClickable(false);
        ccp.setArrowColor(Color.LTGRAY);
        ccp.setContentColor(Color.LTGRAY);
        inputLayout.setError("");

        currentNumberType = 2;
    }


}
