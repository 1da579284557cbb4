/*
 * Shows a grid of flags for choosing the app language, five per row; the card has no action view.
 * getFunctionView fills the languages list and builds a RecyclerView whose adapter reads that list
 * by position. Tapping a flag whose code differs from the current language stores it through
 * LocaleHelper. It then opens a dialog that can restart the app via ActivityMain.
 */
package com.beltarix.pro.main.userMenu.settings;

import android.app.AlertDialog;
import android.content.Context;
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

import com.beltarix.pro.R;
import com.beltarix.pro.main.ActivityMain;
import app.analytics.LocaleHelper;
import com.beltarix.pro.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class LanguageSetting extends Setting<View, RecyclerView> {

    /**
     * With the eleven entries added in getFunctionView, five columns give rows of 5, 5 and 1.
     */
    private final static int ELEMENTS_COLUMN_COUNT = 5;
    /**
     * Shared by the adapter and the click handler; an index in this list is the adapter position
     * of its flag.
     */
    private final List<Language> languages = new ArrayList<>();

    LanguageSetting(Context context, String tag, String group, String title) {
        super(context, tag, group, title);
    }

    @Override
    View getActionView() {
        return null;
    }

    @Override
    RecyclerView getFunctionView() {
        LanguagesAdapter adapter = new LanguagesAdapter();
        // Entries are appended to the list, not replaced. The order here is the order the flags
        // appear in the grid: left to right, then top to bottom.
        languages.add(new Language(Locale.ENGLISH.getLanguage(), R.drawable.united_kingdom_icon));
        // title holds a language code compared with LocaleHelper.getCurrentLanguage; codes come from
        // Locale constants where available, e.g. Locale.FRANCE.getLanguage() is "fr".
        languages.add(new Language("ru", R.drawable.russia_icon));
        languages.add(new Language("es", R.drawable.spain_icon));
        languages.add(new Language(Locale.FRANCE.getLanguage(), R.drawable.france_icon));
        languages.add(new Language(Locale.KOREA.getLanguage(), R.drawable.korea_icon));
        languages.add(new Language(Locale.JAPANESE.getLanguage(), R.drawable.japanese_icon));
        languages.add(new Language(Locale.CHINESE.getLanguage(), R.drawable.chinese_icon));
        languages.add(new Language("th", R.drawable.thai_icon));
        languages.add(new Language("pt", R.drawable.portugal_icon));
        languages.add(new Language("id", R.drawable.indonesia_icon));
        languages.add(new Language("ar", R.drawable.arabian_icon));

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), ELEMENTS_COLUMN_COUNT);
        // Every cell takes one of the five spans, so no flag stretches across a row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        // This 10 dp inset on all sides is replaced when SettingAdapter mounts the view, since it
        // sets padding to 6 dp top and 0 on the other sides.
        int padding = (int) Utils.convertDpToPixel(10, getContext());

        RecyclerView layout = new RecyclerView(getContext());
        layout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        layout.setPadding(padding, padding, padding, padding);
        layout.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect rect, @NonNull View view, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.State state) {
                // Only the top offset is set, in raw pixels rather than dp, so each row of cells
                // sits 4 px below the one above. The other sides stay 0.
                rect.top = 4;
            }
        });
        layout.setLayoutManager(layoutManager);
        layout.setAdapter(adapter);
        return layout;
    }

    private class LanguagesAdapter extends RecyclerView.Adapter<LanguagesViewHolder> {

        @NonNull
        @Override
        public LanguagesViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Each cell is a bare LinearLayout with 10 dp padding. Its ImageView is added by the
            // LanguagesViewHolder constructor, not here.
            int padding = (int) Utils.convertDpToPixel(10, viewGroup.getContext());

            LinearLayout layout = new LinearLayout(viewGroup.getContext());
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.setPadding(padding, padding, padding, padding);
            return new LanguagesViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(@NonNull LanguagesViewHolder languagesViewHolder, int i) {
            // Only the flag image is bound here. The click handler looks the language up again by
            // position at tap time.
            languagesViewHolder.languageIcon.setImageResource(languages.get(languagesViewHolder.getAdapterPosition()).icon);
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }
    }

    private class LanguagesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView languageIcon;

        LanguagesViewHolder(@NonNull View itemView) {
            super(itemView);
            // Icon is full width and 30, passed through convertDpToPixel, high; FIT_XY stretches
            // each flag to fill that box.
            int languageIconHeight = (int) Utils.convertDpToPixel(30, itemView.getContext());
            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, languageIconHeight);
            imageLayoutParams.gravity = Gravity.CENTER;
            languageIcon = new ImageView(itemView.getContext());
            languageIcon.setLayoutParams(imageLayoutParams);
            languageIcon.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.flag_icon_border));
            languageIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            ((LinearLayout)itemView).addView(languageIcon);
            // The whole cell, padding included, is the tap target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Language language = languages.get(getAdapterPosition());
            // Tapping the flag of the language already in use does nothing: no dialog opens and
            // nothing is stored.
            if (language.title.equals(LocaleHelper.getCurrentLanguage(getContext()))) return;

            // The new language is stored before the dialog opens, so it stays set whichever button
            // is pressed. The positive button casts getContext() to ActivityMain to restart the
            // app; any other context type would throw ClassCastException there.
            LocaleHelper.setLanguage(getContext(), language.title);
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.languageAlertTitle)
                    .setMessage(R.string.languageAlertMessage)
                    .setCancelable(true)
                    .setPositiveButton(R.string.languageAlertButtonOK, (dialogInterface, i) -> ((ActivityMain) getContext()).restartApp())
                    .setNegativeButton(R.string.languageAlertButtonNO, (dialogInterface, i) -> dialogInterface.dismiss())
                    .create();
            dialog.show();
        }
    }

    private class Language {
        String title;
        /**
         * Drawable resource id of the flag shown in this language's cell.
         */
        int icon;

        Language(String title, int icon) {
            this.title = title;
            this.icon = icon;
        }
    }
}
