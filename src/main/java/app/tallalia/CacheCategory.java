package app.tallalia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.beltarix.pro.optimizableElements.OptimizableElement;

import java.util.List;

/**
 * The apps' cache. Cleaning records the cleared bytes of each package, so the next scan offers only
 * the cache grown since.
 */
class CacheCategory extends CategoryItem {
    /**
     * Each key is a package name, its value the total cache bytes already reported as cleared.
     */
    private static final String CLEANED_PACKAGES = "space.cleaner.junk_cleaner.cleared_elements";

    CacheCategory(Activity activity, int iconResId, String title) {
        super(activity, iconResId, title);
    }

    private SharedPreferences preferences() {
        return getActivity().getSharedPreferences(CLEANED_PACKAGES, Context.MODE_PRIVATE);
    }

    /**
     * Apps whose size could not be read have a cache of 0 and are not listed.
     */
    @Override
    public void scan(List<OptimizableElement> apps) {
        for (OptimizableElement app : apps) {
            // A 500 KB cache with 200 KB recorded lists 300 KB.
            long sizeToClean = app.size.cacheBytes - preferences().getLong(app.key, 0);
            if (sizeToClean > 0) {
                addElement(new OptimizableElement(app.icon, app.title, app.subtitle, app.key, sizeToClean, true, null));
            }
        }
    }

    @Override
    public void clean() {
        for (OptimizableElement element : getSelectedElements()) {
            long cleared = preferences().getLong(element.key, 0) + element.totalBytes;
            preferences().edit().putLong(element.key, cleared).apply();
            onElementCleaned(element, element.totalBytes);
        }
    }
}
