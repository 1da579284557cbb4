/*
 * Callbacks ClipAdapter raises for a tapped row and a tapped delete icon.
 */
package clipboard.ui;

import android.view.View;

import com.beltarix.pro.domain.ClipboardItemEntity;

public interface ClipItemListener {
    void onItemSelected(ClipboardItemEntity item);
    void onItemDelete(View view, ClipboardItemEntity item);

}
