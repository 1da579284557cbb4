/*
 * Reminder item for large files whose summary text is computed on each request by rerunning the
 * fragment's external-storage scan.
 */
package app.largefiles;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import androidx.annotation.Nullable;

import com.beltarix.pro.R;
import com.beltarix.pro.main.reminder.NotificationType;

import java.io.File;
import java.util.List;

import app.analytics.AppHelper;

import notifications.NotificationInfo;

class LargeFilesSummaryItem extends NotificationInfo {
    /**
     * Kept so getSummaryText can resolve its string resource.
     */
    final Context context;

    LargeFilesSummaryItem(NotificationType type, Drawable icon, String title, String subtitle, String button, Context context) {
        super(type, icon, title, subtitle, button);
        this.context = context;
    }

    @Nullable
    @Override
    public String getSummaryText() {
        long totalBytes = 0;
        int fileCount = 0;
        List<File> largeFiles = LargeFilesFragment.findLargeFiles(Environment.getExternalStorageDirectory());
        for(File f : largeFiles){
            fileCount++;
            totalBytes += f.length();
        }

        // An empty scan leaves totalBytes at 0 and yields null. Otherwise the text combines the
        // count and formatted size, e.g. 3 files totalling 45 MB.
        if (totalBytes == 0) return null;
        return context.getString(R.string.notif_large_files_title, fileCount, AppHelper.formatFileSize(totalBytes));
    }
}
