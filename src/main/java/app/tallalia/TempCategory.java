package app.tallalia;

import android.app.Activity;
import android.os.Environment;

import com.beltarix.pro.optimizableElements.OptimizableElement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The temporary files that apps keep on the external storage, in Android/data/[package]/cache:
 * one element per app, holding its files.
 */
class TempCategory extends CategoryItem {

    TempCategory(Activity activity, int iconResId, String title) {
        super(activity, iconResId, title);
    }

    @Override
    public void scan(List<OptimizableElement> apps) {
        File data = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        for (OptimizableElement app : apps) {
            List<String> paths = new ArrayList<>();
            long size = 0;
            for (File file : listFiles(new File(new File(data, app.key), "cache"))) {
                paths.add(file.getAbsolutePath());
                size += file.length();
            }
            // Apps without such files are not listed.
            if (size > 0) {
                addElement(new OptimizableElement(app.icon, app.title, app.subtitle, app.key, size, true, paths));
            }
        }
    }

    /**
     * Reports the bytes of the files actually deleted.
     */
    @Override
    public void clean() {
        for (OptimizableElement element : getSelectedElements()) {
            onElementCleaned(element, deleteFiles(element));
        }
    }
}
