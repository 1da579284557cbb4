/*
 * Shows one row per group with its icon, title, file count and formatted size. Binding gives each
 * group a progress listener that rewrites that row's counters whenever its total changes, and
 * wires the row's clean button and the row itself to the group's clean and details actions.
 */
package app.junk.cleanup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.analytics.AppHelper;

class GroupAdapter extends RecyclerView.Adapter<GroupViewHolder>{
    private final Context context;
    private final List<ElementGroup>groups=new ArrayList<>();

    GroupAdapter(Context context){
        this.context=context;
    }

    private void updateCounters(GroupViewHolder holder,ElementGroup group,int itemPosition,long before,long after){
        holder.countView.setText(context.getString(R.string.telegram_cleaner_object_count,group.getElementCount()));
        holder.sizeView.setText(context.getString(R.string.telegram_cleaner_size,
                AppHelper.formatFileSize(group.getTotalSize()).toString()));
        notifyItemChanged(itemPosition);
    }

    /**
     * startBusy must come before clean, so that the stopBusy at the end of deleting finds running
     * set. The deleting runs on its own thread, off the UI thread.
     */
    private static void onCleanClick(ElementGroup group,View v){
        group.startBusy();
        new Thread(group::clean).start();
    }

    private static void onOpenClick(ElementGroup group,View v){
        group.openDetails();
    }

    @Override
    public int getItemCount(){
        return groups.size();
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder,int position){
        final int itemPosition=holder.getAdapterPosition();
        ElementGroup group=groups.get(itemPosition);
        // A group keeps only one progress listener, so the latest bind replaces any earlier one.
        group.setProgressListener((before,after)->{
            int current=holder.getAdapterPosition();
            // A holder that is no longer bound, or has been recycled to show another group, is
            // skipped so one group's totals never land in another group's row.
            if(current==RecyclerView.NO_POSITION||groups.get(current)!=group){
                return;
            }
            updateCounters(holder,group,itemPosition,before,after);
        });
        holder.icon.setImageResource(group.getIconRes());
        holder.titleView.setText(group.getTitle());
        holder.countView.setText(context.getString(R.string.telegram_cleaner_object_count,group.getElementCount()));
        holder.sizeView.setText(context.getString(R.string.telegram_cleaner_size,
                AppHelper.formatFileSize(group.getTotalSize()).toString()));
        holder.cleanButton.setOnClickListener((v)->{
            onCleanClick(group,v);
        });
        holder.itemView.setOnClickListener((v)->{
            onOpenClick(group,v);
        });
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent,int viewType){
        return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.clean_holder,parent,false));
    }

    /**
     * Appends to the groups already held rather than replacing them, then redraws every row.
     */
    void setGroups(Collection<ElementGroup>newGroups){
        groups.addAll(newGroups);
        notifyDataSetChanged();
    }
}
