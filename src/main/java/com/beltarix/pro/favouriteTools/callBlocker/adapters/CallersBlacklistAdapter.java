/*
 * Lists caller-blacklist entries, each row showing a short badge text, the caller's name or
 * number, and a delete icon. The delete icon forwards the bound entity to the listener given to
 * setClickListener. setItems diffs the old list against the new one and dispatches only the
 * changes. Rows match by entity id, and a matched row is redrawn when equals reports a change. The
 * badge text is derived from the name when there is one, otherwise from the number.
 */
package com.beltarix.pro.favouriteTools.callBlocker.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.domain.CallerBlacklistEntity;
import com.beltarix.pro.favouriteTools.callBlocker.OnBlacklistItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CallersBlacklistAdapter extends RecyclerView.Adapter<CallersBlacklistAdapter.CallerBlacklistHolder> {

    private List<CallerBlacklistEntity> callerBlacklist = new ArrayList<>();

    /**
     * May be null; delete clicks are ignored until a listener is set.
     */
    private OnBlacklistItemClickListener listener;

    public void setClickListener(OnBlacklistItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public CallerBlacklistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.caller_blacklist_item_view, parent, false);
        return new CallerBlacklistHolder(v);
    }

    @Override
    public void onBindViewHolder(CallerBlacklistHolder holder, int position) {

        //получаем текущий элемент списка
        CallerBlacklistEntity currentEl = callerBlacklist.get(position);

        //метод set для круга с именем
        holder.circleWithLetter.setText(getFirstLetter(currentEl));

        //метод set для имени и номера
        if (!TextUtils.isEmpty(currentEl.getCallerName())) {
            // Both branches set the secondary line's visibility because holders are recycled: a
            // row that previously hid the number must show it again.
            holder.nameOrPhoneNumber.setText(currentEl.getCallerName());
            holder.phoneNumber.setText(currentEl.getCallerNumber());
            holder.phoneNumber.setVisibility(View.VISIBLE);
        } else {
            holder.nameOrPhoneNumber.setText(currentEl.getCallerNumber());
            holder.phoneNumber.setVisibility(View.GONE);
        }

        //назначение слушателя клика на кнопку удаления
        holder.deleteItemButton.setOnClickListener(v -> {
            // The listener is read at click time, so one set after binding still receives clicks;
            // the entity was captured when the row was bound.
            if (listener != null) {
                listener.onDeleteItemClick(currentEl);
            }
        });
    }

    @Override
    public int getItemCount() {
        return callerBlacklist.size();
    }

    static final class CallerBlacklistHolder extends RecyclerView.ViewHolder {

        private TextView circleWithLetter;
        private TextView nameOrPhoneNumber;
        private TextView phoneNumber;
        private ImageView deleteItemButton;

        CallerBlacklistHolder(@NonNull View itemView) {
            super(itemView);
            circleWithLetter = itemView.findViewById(R.id.tvCircleWithLetter);
            nameOrPhoneNumber = itemView.findViewById(R.id.tvNameOrPhoneNumber);
            deleteItemButton = itemView.findViewById(R.id.ivDeleteButton);
            phoneNumber = itemView.findViewById(R.id.tvPhoneNumber);
        }
    }

    /**
     * Diff first, then replace the contents: the callback keeps a reference to callerBlacklist
     * itself, so clearing before the diff would lose the old state.
     */
    public void setItems(List<CallerBlacklistEntity> newItems) {
        final DiffUtil.DiffResult diffResult =
                DiffUtil.calculateDiff(new CallersDiffList(this.callerBlacklist, newItems));

        callerBlacklist.clear();
        callerBlacklist.addAll(newItems);

        diffResult.dispatchUpdatesTo(this);
    }

    private static class CallersDiffList extends DiffUtil.Callback {

        private List<CallerBlacklistEntity> oldEntities;
        private List<CallerBlacklistEntity> newEntities;

        CallersDiffList(List<CallerBlacklistEntity> oldEntities, List<CallerBlacklistEntity> newEntities) {
            this.oldEntities = oldEntities;
            this.newEntities = newEntities;
        }

        @Override
        public int getOldListSize() {
            return oldEntities.size();
        }

        @Override
        public int getNewListSize() {
            return newEntities.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Matching by id means an entry whose name or number changed is updated in place
            // rather than removed and reinserted.
            return oldEntities.get(oldItemPosition).getId().equals(newEntities.get(newItemPosition).getId());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldEntities.get(oldItemPosition).equals(newEntities.get(newItemPosition));
        }

    }

    /**
     * Badge text for a row. Without a name the number is used: "+7123" gives "+7", "5551" gives
     * "5", and an empty number gives "". With a name it is upper-cased first: "anna" gives "A",
     * "+ab" gives "+A". A lone "+" has length 1 and falls to the one-character branch.
     */
    private String getFirstLetter(CallerBlacklistEntity data) {

        String result;

        StringBuilder sb = new StringBuilder();

        if (TextUtils.isEmpty(data.getCallerName())) {
            if (data.getCallerNumber().startsWith("+") && (data.getCallerNumber().length() > 2)) {
                sb.append(data.getCallerNumber().substring(0, 2));
            } else if (!data.getCallerNumber().isEmpty()) {
                sb.append(data.getCallerNumber().substring(0, 1));
            }
        } else {
            if (data.getCallerName().startsWith("+") && (data.getCallerName().length() > 2)) {
                sb.append(data.getCallerName().toUpperCase().substring(0, 2));
            } else {
                sb.append(data.getCallerName().toUpperCase().substring(0, 1));
            }
        }

        result = sb.toString();

        return result;
    }

}
