/*
 * Lists call-log entries with a checkbox on each row for multi-selection. The checked state lives
 * on each CallLogsData item, not in the row view, so it survives recycling. A running count in an
 * AtomicInteger is adjusted on every toggle and recomputed from the items in setItems. Each toggle
 * notifies an IOptimizableElement held through a weak reference. getSelectedElements scans the
 * current list for checked items.
 */
package com.beltarix.pro.favouriteTools.callBlocker.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;
import com.beltarix.pro.favouriteTools.callBlocker.contentProviderLiveData.CallLogsData;
import com.beltarix.pro.optimizableElements.IOptimizableElement;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SelectableCallLogsAdapter extends RecyclerView.Adapter<SelectableCallLogsAdapter.CallLogsViewHolder> {

    private List<CallLogsData> logsData = new ArrayList<>();
    /**
     * Running number of checked items, read cheaply by getCheckedItemsCount without scanning the
     * list.
     */
    private volatile AtomicInteger checkedElementsCount = new AtomicInteger(0);
    /**
     * A weak reference, so the adapter does not keep the notification receiver alive; once it is
     * collected, notifications are silently dropped.
     */
    private WeakReference<IOptimizableElement> reference;

    public SelectableCallLogsAdapter(IOptimizableElement reference) {
        // слабая ссылка на получателя оповещений
        this.reference = new WeakReference<IOptimizableElement>(reference);
    }

    @NonNull
    @Override
    public CallLogsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_or_call_logs_simple_item, parent, false);
        return new CallLogsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CallLogsViewHolder holder, int position) {

        CallLogsData currentEl = logsData.get(position);

        //метод set для круга с именем
        holder.circleWithLetter.setText(getFirstLetter(currentEl));

        //метод set для имени и номера
        if (!TextUtils.isEmpty(currentEl.getName())) {
            holder.nameOrPhoneNumber.setText(currentEl.getName());
            holder.phoneNumber.setText(currentEl.getNumber());
            holder.phoneNumber.setVisibility(View.VISIBLE);
        } else {
            holder.nameOrPhoneNumber.setText(currentEl.getNumber());
            holder.phoneNumber.setVisibility(View.GONE);
        }

        //метод set для checkBox и назначение слушателя
        holder.selectedItem.setOnCheckedChangeListener(null);
        // The old listener is removed first so that restoring this item's state on a recycled
        // holder does not fire the previous row's listener, which would change that item and the
        // counter.
        holder.selectedItem.setChecked(currentEl.isChecked());
        holder.selectedItem.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // The flag is written to the data item, so the state is restored correctly when the
            // row is rebound later.
            currentEl.setChecked(isChecked);

            //быстрый вариант счетчика
            if (isChecked) {
                // The checkbox reports only real changes of state, so each check adds exactly one
                // and each uncheck removes one.
                checkedElementsCount.incrementAndGet();
            } else {
                checkedElementsCount.decrementAndGet();
            }

            // оповестить об изменении состояния
            IOptimizableElement parent = reference.get();
            // The element argument is always null here; the receiver gets only the new checked
            // state.
            if (parent != null) parent.onElementCheckedStateChanged(null, isChecked);

        });
    }

    @Override
    public int getItemCount() {
        return logsData.size();
    }

    public int getCheckedItemsCount(){
        return checkedElementsCount.get();
    }

    /**
     * Builds a new list on each call, in display order, from the items' own flags.
     */
    public List<CallLogsData> getSelectedElements() {
        List<CallLogsData> selectedElements = new ArrayList<>();
        for (CallLogsData element : logsData){
            if (element.isChecked()){
                selectedElements.add(element);
            }
        }
        return selectedElements;
    }

    final static class CallLogsViewHolder extends RecyclerView.ViewHolder
    {
        private TextView circleWithLetter;
        private TextView nameOrPhoneNumber;
        private TextView phoneNumber;
        private CheckBox selectedItem;

        CallLogsViewHolder(@NonNull View itemView) {
            super(itemView);
            circleWithLetter = itemView.findViewById(R.id.tvCircleWithLetter);
            nameOrPhoneNumber = itemView.findViewById(R.id.tvNameOrPhoneNumber);
            phoneNumber = itemView.findViewById(R.id.tvPhoneNumber);
            selectedItem = itemView.findViewById(R.id.cbSelected);
        }
    }

    public void setItems(List<CallLogsData> newItems) {
        final DiffUtil.DiffResult diffResult =
                DiffUtil.calculateDiff(new CallLogsDiffList(this.logsData, newItems));

        logsData.clear();
        logsData.addAll(newItems);
        // Recounted from the new items, because they may arrive already checked. Example: 3 of 10
        // new items checked sets the counter to 3, whatever it held before.
        checkedElementsCount.set(getSelectedElements().size());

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
            // Rows match by phone number, as in the plain call-log adapter.
            return oldEntities.get(oldItemPosition).getNumber().equals(newEntities.get(newItemPosition).getNumber());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldEntities.get(oldItemPosition).equals(newEntities.get(newItemPosition));
        }

    }

    /**
     * Same badge rule as the blacklist adapter, except that a name starting with "+" keeps its
     * case: "+ab" gives "+a" here, while plain names are still upper-cased ("bob" gives "B").
     */
    private String getFirstLetter(CallLogsData data) {

        String result;

        StringBuilder sb = new StringBuilder();

        if (TextUtils.isEmpty(data.getName())) {
            if (data.getNumber().startsWith("+") && (data.getNumber().length() > 2)) {
                sb.append(data.getNumber().substring(0, 2));
            } else if (!data.getNumber().isEmpty()) {
                sb.append(data.getNumber().substring(0, 1));
            }
        } else {
            if (data.getName().startsWith("+") && (data.getName().length() > 2)) {
                sb.append(data.getName().substring(0, 2));
            } else {
                sb.append(data.getName().toUpperCase().substring(0, 1));
            }
        }

        result = sb.toString();

        return result;
    }

}
