/*
 * Settings row whose function view is a grid of country flags for choosing the app language.
 * createFunctionView fills the languages list and builds a five-column RecyclerView whose adapter
 * and view holders read that list by position. Tapping a flag for a language other than the
 * current one stores the new language at once, then asks whether to restart the main activity.
 * Declining keeps the stored language for the next start. The row has no action view.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;
import com.beltarix.pro.main.ActivityMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.analytics.AppHelper;
import app.analytics.LocaleHelper;

class LanguageItem extends SettingsItem<View, RecyclerView> {
    /**
     * Filled in createFunctionView. The adapter and view holders index into it by position, so its
     * order is the order of the flags.
     */
    private final List<LanguageOption> languages;

    LanguageItem(Context context, String key, String title, String descr) {
        super(context, key, title, descr);
        languages = new ArrayList<>();
    }

    @Override
    View createActionView() {
        // With no action view, SettingsAdapter removes that slot from the row.
        return null;
    }

    @Override
    RecyclerView createFunctionView() {
        LanguageAdapter adapter = new LanguageAdapter();
        // Entries hold plain language codes; the Locale constants give "en", "fr", "ko", "ja" and
        // "zh", and onClick compares these with LocaleHelper's current language.
        languages.add(new LanguageOption(Locale.ENGLISH.getLanguage(), R.drawable.ic_flag_usa));
        languages.add(new LanguageOption("ru", R.drawable.ic_flag_rus));
        languages.add(new LanguageOption("es", R.drawable.ic_flag_spn));
        languages.add(new LanguageOption(Locale.FRANCE.getLanguage(), R.drawable.ic_flag_fra));
        languages.add(new LanguageOption(Locale.KOREA.getLanguage(), R.drawable.ic_flag_kor));
        languages.add(new LanguageOption(Locale.JAPANESE.getLanguage(), R.drawable.ic_flag_jpn));
        languages.add(new LanguageOption(Locale.CHINESE.getLanguage(), R.drawable.ic_flag_chn));
        languages.add(new LanguageOption("th", R.drawable.ic_flag_tha));
        languages.add(new LanguageOption("pt", R.drawable.ic_flag_prt));
        languages.add(new LanguageOption("id", R.drawable.ic_flag_idn));
        languages.add(new LanguageOption("ar", R.drawable.ic_flag_arb));

        // Five columns with every cell one span wide, so the eleven flags fill rows of 5, 5 and 1.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                return 1;
            }
        });

        // Create language grid
        int padding = (int) AppHelper.dpToPx(10, getContext());
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        recyclerView.setPadding(padding, padding, padding, padding);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds 4 raw pixels above each cell; unlike the padding, this value is not
                // converted from dp.
                outRect.top = 4;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    private class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView icon;

        LanguageViewHolder(View view) {
            super(view);
            int padding = (int) AppHelper.dpToPx(30, view.getContext());
            // The flag is 30 dp tall and spans the cell's width, and FIT_XY stretches the image to
            // fill that box.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding);
            layoutParams.gravity = Gravity.CENTER;
            icon = new ImageView(view.getContext());
            icon.setLayoutParams(layoutParams);
            icon.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.button_flag));
            icon.setScaleType(ImageView.ScaleType.FIT_XY);

            ((LinearLayout) view).addView(icon);

            // The whole cell container takes the tap, not just the flag.
            view.setOnClickListener(this);
        }

        private void restartWithLanguage(DialogInterface dialog, int which) {
            // The cast requires the item's context to be ActivityMain, otherwise it throws
            // ClassCastException. The intent's action is emptied before restartApp is called.
            Intent intent = ((ActivityMain) getContext()).getIntent();
            intent.setAction("");
            ((ActivityMain) getContext()).setIntent(intent);
            ((ActivityMain) getContext()).restartApp();
        }

        private static void onCancelDialog(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition maps the tapped cell to its entry in languages.
            LanguageOption languageOption = languages.get(getAdapterPosition());
            String currentLanguage = LocaleHelper.getCurrentLanguage(Application.getAppContext());
            // Tapping the current language returns here, so no dialog is shown.
            if (languageOption.languageCode.equals(currentLanguage)) return;

            // The choice is saved before the dialog, so the negative button only skips the restart
            // and does not undo it.
            LocaleHelper.setLanguage(Application.getAppContext(), languageOption.languageCode);

            new AlertDialog.Builder(getContext())
                .setTitle(R.string.settings_restart_title)
                .setMessage(R.string.settings_restart_message)
                .setCancelable(true)
                .setPositiveButton(R.string.settings_restart_positive, this::restartWithLanguage)
                .setNegativeButton(R.string.settings_restart_negative, LanguageViewHolder::onCancelDialog)
                .create()
                .show();
        }
    }

    private class LanguageAdapter extends RecyclerView.Adapter<LanguageViewHolder> {
        @Override
        public int getItemCount() {
            return languages.size();
        }

        @Override
        public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
            // Reads by the holder's adapter position instead of the position argument.
            LanguageOption option = languages.get(holder.getAdapterPosition());
            holder.icon.setImageResource(option.flagResId);
        }

        @NonNull
        @Override
        public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each cell is a LinearLayout with 10 dp padding. LanguageViewHolder casts to
            // LinearLayout when adding the flag, so this container type is required.
            int padding = (int) AppHelper.dpToPx(10, parent.getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout container = new LinearLayout(parent.getContext());
            container.setLayoutParams(layoutParams);
            container.setPadding(padding, padding, padding, padding);
            return new LanguageViewHolder(container);
        }
    }

    private class LanguageOption {
        /**
         * Compared with LocaleHelper's current language and passed to setLanguage.
         */
        String languageCode;
        int flagResId;

        LanguageOption(String code, int rsc) {
            languageCode = code;
            flagResId = rsc;
        }
    }
}
