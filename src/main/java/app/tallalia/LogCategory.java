package app.tallalia;

import android.app.Activity;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.beltarix.pro.R;
import com.beltarix.pro.optimizableElements.OptimizableElement;

import java.io.File;
import java.util.List;

/**
 * Log files (*.log) that apps left on the external storage.
 */
class LogCategory extends CategoryItem {

    LogCategory(Activity activity, int iconResId, String title) {
        super(activity, iconResId, title);
    }

    /**
     * Empty files are not listed.
     */
    @Override
    public void scan(List<OptimizableElement> apps) {
        for (File log : findFiles(Environment.getExternalStorageDirectory(), "log")) {
            if (log.length() > 0) {
                addElement(new OptimizableElement(ContextCompat.getDrawable(getActivity(), R.drawable.text_file_type_icon),
                        log.getName(), log.getParent(), log.getAbsolutePath(), log.length(), true, null));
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
