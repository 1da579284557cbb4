package com.beltarix.pro.installAppState;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.analytics.AppHelper;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import com.beltarix.pro.R;
import com.beltarix.pro.Application;

public class InstallAppStateDialogFragment extends DialogFragment {

    private InstallAppStateListener listener;
    
    public static InstallAppStateDialogFragment newInstance(final String packageName) {
        final InstallAppStateDialogFragment fragment = new InstallAppStateDialogFragment();
        final Bundle args = new Bundle();
        args.putString("package_name", packageName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        try {
            listener = (InstallAppStateListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement UninstallAppMainDialogListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dlg_install_app_state, null);
        builder.setView(view);

        PackageManager packageManager = Application.getAppContext().getPackageManager();
        PackageItemInfo applicationInfo = null;
        try{
            applicationInfo = packageManager.getApplicationInfo(
                    getArguments().getString("package_name", getString(R.string.main_menu_install_app_state)),
                    0);
        }
        catch (Exception ignored) {}
        if (applicationInfo != null) {
            final Bitmap iconBitmap = AppHelper.drawableToBitmap(applicationInfo.loadIcon(packageManager));
            final float cornerPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, Resources.getSystem().getDisplayMetrics());
            Bitmap b = null;
            try {
                b = new RoundedCornersTransformation((int) cornerPx, 0).transform(iconBitmap);
            }
            catch (Exception ignored) {
            }
            if (!iconBitmap.equals(b))
                iconBitmap.recycle();
            if (b != null)
                ((ImageView) view.findViewById(R.id.appIconImageView)).setImageBitmap(b);
        }

        view.findViewById(R.id.btnCancel).setOnClickListener(v -> onConfirmClick(v));
        view.findViewById(R.id.btnClose).setOnClickListener(v -> onCancelClick(v));

        builder.setCancelable(false);

        return builder.create();
    }

    private void onConfirmClick(final View view) {
        if (listener != null){
            listener.onDialogConfirmed(this);
            dismiss();
        }
    }

    private void onCancelClick(final View view) {
        if (listener != null) {
            listener.onDialogCancelled(this);
            dismiss();
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    public interface InstallAppStateListener {

        void onDialogCancelled(DialogFragment dialog);

        void onDialogConfirmed(DialogFragment dialog);
    }
}
