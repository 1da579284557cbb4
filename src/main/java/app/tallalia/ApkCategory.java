package app.tallalia;

import android.app.Activity;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.beltarix.pro.R;
import com.beltarix.pro.optimizableElements.OptimizableElement;

import java.io.File;
import java.util.List;

/**
 * APK files left on the external storage.
 */
class ApkCategory extends CategoryItem {

    ApkCategory(Activity activity, int iconResId, String title) {
        super(activity, iconResId, title);
    }

    /**
     * Empty files are not listed.
     */
    @Override
    public void scan(List<OptimizableElement> apps) {
        for (File apk : findFiles(Environment.getExternalStorageDirectory(), "apk")) {
            if (apk.length() > 0) {
                addElement(new OptimizableElement(ContextCompat.getDrawable(getActivity(), R.drawable.application_file_type_icon),
                        apk.getName(), apk.getParent(), apk.getAbsolutePath(), apk.length(), true, null));
            }
        }
    }

    /**
     * Only files actually deleted are reported as cleaned.
     */
    @Override
    public void clean() {
        for (OptimizableElement element : getSelectedElements()) {
            if (new File(element.key).delete()) {
                onElementCleaned(element, element.totalBytes);
            }
        }
    }
}
