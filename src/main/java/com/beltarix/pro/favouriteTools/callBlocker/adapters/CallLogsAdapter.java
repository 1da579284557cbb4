/*
 * Shows call-log entries in a RecyclerView, one row per entry with a name or number, a pluralised
 * call count and the last call date. setItems swaps in a new list and lets DiffUtil animate only
 * the changes. Rows count as the same item when their phone numbers are equal. A row is redrawn
 * when CallLogsData.equals reports a difference.
 */
package com.beltarix.pro.favouriteTools.callBlocker.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.favouriteTools.callBlocker.contentProviderLiveData.CallLogsData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CallLogsAdapter extends RecyclerView.Adapter<CallLogsAdapter.CallLogsViewHolder> {

    /**
     * The adapter's own list; setItems copies new items into it rather than keeping the caller's
     * list.
     */
    private List<CallLogsData> logsData = new ArrayList<>();

    @NonNull
    @Override
    public CallLogsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_logs_expanded_item, parent, false);
        return new CallLogsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CallLogsViewHolder holder, int position) {

        CallLogsData currentEl = logsData.get(position);

        //метод set для nameOrPhoneNumber
        holder.nameOrPhoneNumber.setText(TextUtils.isEmpty(currentEl.getName()) ? currentEl.getNumber() : currentEl.getName());

        //метод set для callsCount

        String callsCount = holder.itemView.getContext().getResources()
                .getQuantityString(R.plurals.calls, currentEl.getCallsCount(), currentEl.getCallsCount());

        // The count is passed twice: once to choose the plural form for the locale, once as the
        // format argument placed in the text.
        holder.callsCount.setText(callsCount);

        //метод set для даты
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        // Formats as day.month.year with a fixed US locale, so the digits and pattern do not vary
        // with the device locale; a new formatter is made on each bind.
        holder.lastCallDate.setText(sdf.format(currentEl.getDate()));
    }

    @Override
    public int getItemCount() {
        return logsData.size();
    }

    final static class CallLogsViewHolder extends RecyclerView.ViewHolder
    {
        private TextView nameOrPhoneNumber;
        private TextView callsCount;
        private TextView lastCallDate;

        CallLogsViewHolder(@NonNull View itemView) {
            super(itemView);
            nameOrPhoneNumber = itemView.findViewById(R.id.tvNameOrNumber);
            callsCount = itemView.findViewById(R.id.tvCallsCount);
            lastCallDate = itemView.findViewById(R.id.tvLastCallDate);
        }
    }

    /**
     * The diff must be computed before clearing, because the callback holds this same logsData
     * object; clearing first would make the old list equal the new one and no changes would be
     * dispatched.
     */
    public void setItems(List<CallLogsData> newItems) {
        final DiffUtil.DiffResult diffResult =
                DiffUtil.calculateDiff(new CallLogsDiffList(this.logsData, newItems));

        logsData.clear();
        logsData.addAll(newItems);

        diffResult.dispatchUpdatesTo(this);
    }

    private static class CallLogsDiffList extends DiffUtil.Callback {

        private List<CallLogsData> oldEntities;
        private List<CallLogsData> newEntities;

        CallLogsDiffList(List<CallLogsData> oldEntities, List<CallLogsData> newEntities) {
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
            // Two entries with the same number are treated as one row that moved or changed, not
            // as separate rows.
            return oldEntities.get(oldItemPosition).getNumber().equals(newEntities.get(newItemPosition).getNumber());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Decides whether a matched row needs rebinding, using CallLogsData's equals.
            return oldEntities.get(oldItemPosition).equals(newEntities.get(newItemPosition));
        }

    }

}
