package app.tallalia;

import android.app.Activity;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.beltarix.pro.R;
import com.beltarix.pro.optimizableElements.OptimizableElement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The thumbnail caches of the gallery, DCIM/.thumbnails and Pictures/.thumbnails: one element per
 * folder, holding its files.
 */
class ThumbnailCategory extends CategoryItem {

    ThumbnailCategory(Activity activity, int iconResId, String title) {
        super(activity, iconResId, title);
    }

    @Override
    public void scan(List<OptimizableElement> apps) {
        File storage = Environment.getExternalStorageDirectory();
        for (String folder : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES}) {
            File thumbnails = new File(new File(storage, folder), ".thumbnails");
            List<String> paths = new ArrayList<>();
            long size = 0;
            for (File file : listFiles(thumbnails)) {
                paths.add(file.getAbsolutePath());
                size += file.length();
            }
            // An empty or missing folder is not listed.
            if (size > 0) {
                addElement(new OptimizableElement(ContextCompat.getDrawable(getActivity(), R.drawable.image_file_type_icon),
                        folder + File.separator + thumbnails.getName(), thumbnails.getAbsolutePath(), thumbnails.getAbsolutePath(), size, true, paths));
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
