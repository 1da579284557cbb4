/*
 * Shows a non-cancelable confirmation dialog about uninstalling an app, with a shortened and
 * colored package name in the message. The host activity must implement
 * UninstallAppDialogListener: onAttach casts the context to it and fails fast otherwise. The
 * package name travels in the fragment arguments, so it is still there when the fragment is
 * recreated. The two buttons report to the listener and dismiss the dialog; once onDetach clears
 * the listener, clicks do nothing.
 */
package com.beltarix.pro.uninstallAppState;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.beltarix.pro.R;

public class UninstallAppDialog extends DialogFragment {

    public interface UninstallAppDialogListener {
        void onConfirm(DialogFragment dialog);

        void onCancel(DialogFragment dialog);
    }

    /**
     * Set in onAttach and cleared in onDetach. The click handlers check it for null, so a click
     * after detach neither calls back nor dismisses.
     */
    private UninstallAppDialog.UninstallAppDialogListener listener;

    private void onConfirmClick(View view) {
        if (listener != null) {
            listener.onConfirm(UninstallAppDialog.this);
            dismiss();
        }
    }

    private void onCancelClick(View view) {
        if (listener != null) {
            listener.onCancel(UninstallAppDialog.this);
            dismiss();
        }
    }

    public UninstallAppDialog() {
    }

    /**
     * A null packageName still shows a name: Bundle.getString with a default returns the default
     * for a null value, so the dialog falls back to R.string.unknown.
     */
    public static UninstallAppDialog newInstance(String packageName) {
        UninstallAppDialog dialog = new UninstallAppDialog();
        Bundle arguments = new Bundle();
        arguments.putString("package_name", packageName);
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * Keeps at most the first three non-empty dot-separated segments. The split limit of 4 puts
     * everything after the third dot into one last element that is never reached once three
     * segments are taken. Example: "com.example.app.feature.sub" gives "com.example.app". Example:
     * "a..b" skips the empty segment, builds "a.b." and trims it to "a.b".
     */
    private String shortPackageName(String packageName) {
        String[] spp = packageName.split("\\.", 4);
        StringBuilder sb = new StringBuilder();
        int i = 0;
        boolean enough;
        for (String p : spp) {
            if (p.isEmpty()) continue;
            sb.append(p);
            // i counts only appended, non-empty segments. The third one stops the loop before a
            // trailing dot is added.
            enough = i++ == 2;
            if (enough)
                break;
            sb.append('.');
        }
        // Fewer than three segments leave a trailing dot, as in "com.app." from "com.app", which
        // is removed here.
        if (sb.length() != 0 && sb.charAt(sb.length() - 1) == '.')
            sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the listener, so we can send events to the host
            listener = (UninstallAppDialog.UninstallAppDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement UninstallAppMainDialogListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View mainBinding = inflater.inflate(R.layout.dlg_uninstall_app_state,
                null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(mainBinding);

        // Without arguments the message view keeps whatever text the layout defines.
        if (getArguments() != null) {

            String packageName = getArguments().getString("package_name", getString(R.string.unknown));
            packageName = shortPackageName(packageName);
            String htmlResult = "<font color=\"#%s\">%s</font>";
            int packageNameColor = getResources().getColor(R.color.uninstall_state_package);
            String result = getString(R.string.uninstall_app_state_message,
                    String.format(htmlResult, String.format("%x", packageNameColor).substring(2), packageName));
            TextView tv = mainBinding.findViewById(R.id.uninstall_state_message);
            // The SPANNABLE buffer keeps the HTML-derived color span on the name inside the
            // translated message.
            tv.setText(Html.fromHtml(result), TextView.BufferType.SPANNABLE);
        }

        Button button = mainBinding.findViewById(R.id.uninstall_state_confirm);
        button.setText(R.string.okay);
        mainBinding.findViewById(R.id.uninstall_state_confirm).setOnClickListener(this::onConfirmClick);
        mainBinding.findViewById(R.id.btnClose).setOnClickListener(this::onCancelClick);

        // Both the builder and the fragment are made non-cancelable, so back presses and outside
        // touches do not close it; only the two buttons do.
        builder.setCancelable(false);
        setCancelable(false);

        return builder.create();
    }

    @Override
    public void onDetach() {
        listener = null;

        super.onDetach();
    }
}
