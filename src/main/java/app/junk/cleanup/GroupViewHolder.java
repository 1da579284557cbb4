/*
 * Holds the views of one group row, found once when the row is inflated so binding does not search
 * the layout again; cleanButton is the image tapped to clean the group.
 */
package app.junk.cleanup;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;

class GroupViewHolder extends RecyclerView.ViewHolder{
    TextView titleView;
    TextView countView;
    TextView sizeView;
    ImageView icon;
    ImageView cleanButton;

    GroupViewHolder(@NonNull View item){
        super(item);
        icon=item.findViewById(R.id.clean_holder_icon);
        titleView=item.findViewById(R.id.clean_holder_title);
        countView=item.findViewById(R.id.clean_holder_count);
        sizeView=item.findViewById(R.id.clean_holder_size);
        cleanButton=item.findViewById(R.id.clean_holder_clean);
    }
}
