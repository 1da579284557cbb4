/*
 * Outer list adapter for the image cleaner. It shows one row per ImagesGroup, with a date label
 * and a horizontal inner RecyclerView driven by an ImagesElementsAdapter. While a row is bound,
 * its group keeps a link to the row's view holder and inner adapter, so removals and selection
 * changes can notify the inner list directly. addAll and remove post their work through
 * Activity.runOnUiThread so callers on other threads can use them. getSelectedElements gathers the
 * checked images from every group for deletion.
 */
package com.beltarix.pro.favouriteTools.whatsappCleaner.imagesGroup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ImagesViewHolder>
{
    /**
     * Sent as a partial-bind payload so inner rows refresh only their checkbox.
     */
    static final String SELECTION_CHANGED_PAYLOAD = "selectionChanged";

    private final Activity context;

    public ImagesAdapter(Activity context)
    {
        this.context = context;
    }

    private final List<ImagesGroup> elementsGroup = new ArrayList<>();

    public void addAll(Collection<ImagesGroup> groups)
    {
        // The input is copied at call time, so later changes to the caller's collection do not
        // affect what is added once the posted task runs.
        List<ImagesGroup> added = new ArrayList<>(groups);
        // May be called off the main thread, so the list change and the notify are both posted to
        // the UI thread.
        context.runOnUiThread(() ->
        {
            elementsGroup.addAll(added);
            notifyDataSetChanged();
        });
    }

    public List<ImagesElement> getSelectedElements()
    {
        List<ImagesElement> result = new ArrayList<>();
        // Results come out group by group, in the order the groups and their images are stored.
        for(ImagesGroup group : elementsGroup)
            for(ImagesElement element : group.elements)
                if(element.isChecked())
                    result.add(element);

        return result;
    }

    public void remove(final ImagesElement element)
    {
        context.runOnUiThread(() -> removeOnUiThread(element));
    }

    /**
     * Searches the groups in order and acts only on the first one containing the element. indexOf
     * uses equals, which ImagesElement does not override, so the match is by identity.
     */
    private void removeOnUiThread(ImagesElement element)
    {
        for(int index = 0; index < elementsGroup.size(); index++)
        {
            final int indexOfElement = elementsGroup.get(index).elements.indexOf(element);
            if(indexOfElement == -1) continue;

            // Unchecks the element without recording it as a user choice, so it drops out of
            // getSelectedElements.
            element.changeCheckingState(false);
            final int idx = index;
            final int position = indexOfElement;

            ImagesGroup groupToNotify = elementsGroup.get(idx);
            if(Objects.nonNull(groupToNotify))
            {
                // The element is removed from the group's own list. The inner adapter, if the row
                // is bound, is told which position was removed.
                groupToNotify.elements.remove(position);
                if(Objects.nonNull(groupToNotify.adapter))
                    context.runOnUiThread(() -> groupToNotify.adapter.notifyItemRemoved(position));
            }

            // A group left with no images is dropped from the outer list. For example, removing
            // the only image of the group at index 2 calls notifyItemRemoved(2). Otherwise the row
            // is marked changed.
            if(elementsGroup.get(index).elements.size() == 0)
            {
                elementsGroup.remove(index);
                context.runOnUiThread(() -> ImagesAdapter.this.notifyItemRemoved(idx));
            }
            else
                context.runOnUiThread(() -> ImagesAdapter.this.notifyItemChanged(idx));

            break;
        }
    }

    /**
     * With false, every image shows unchecked but keeps its user choice. With true, only the
     * images the user had checked come back checked. See ImagesElement.changeCheckingState.
     */
    public void changeSelectionForItems(final boolean checked)
    {
        for(int index = 0; index < elementsGroup.size(); index++)
        {
            ImagesGroup group = elementsGroup.get(index);
            for(ImagesElement element : group.elements)
                element.changeCheckingState(checked);

            // Only rows that are currently bound get a payload refresh. Unbound rows read element
            // state when they are next bound.
            notifyItemsUpdated(group, SELECTION_CHANGED_PAYLOAD);
        }
    }

    public void clear()
    {
        // Unlike addAll and remove, this runs directly and is not posted to the UI thread.
        elementsGroup.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ImagesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new ImagesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.whatsapp_images_group_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImagesViewHolder holder, int position)
    {
        // The position parameter is used, as the holder's adapter position may not be known yet.
        int itemPosition = position;
        ImagesGroup group = elementsGroup.get(itemPosition);
        // Each bind creates a new inner adapter and links the group to this holder.
        // notifyItemsUpdated and removeOnUiThread rely on that link.
        group.adapter = new ImagesElementsAdapter(context);
        group.elementsViewHolder = holder;

        // Formats as two-digit day, month and year, using the US locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.US);
        holder.date.setText(dateFormat.format(group.date));

        holder.elements.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // No item animator is set, so checkbox refreshes and removals in the inner list happen
        // without animation.
        holder.elements.setItemAnimator(null);
        holder.elements.setAdapter(group.adapter);
        holder.elements.setHasFixedSize(true);
        // Keeps up to 50 off-screen inner item views cached.
        holder.elements.setItemViewCacheSize(50);
        holder.elements.setDrawingCacheEnabled(true);
        holder.elements.setDrawingCacheQuality(1024 * 1024);

        // The inner adapter receives a copy of the group's elements (see setElements).
        group.adapter.setElements(group.elements);
    }

    @Override
    public void onViewRecycled(@NonNull ImagesViewHolder holder)
    {
        // The position can be NO_POSITION (-1) or stale after removals, so the group linked to
        // this holder is found by the link itself before it is cleared.
        for(ImagesGroup group : elementsGroup)
        {
            // Clears the link so selection refreshes stop reaching a holder that now belongs to
            // another row.
            if(group.elementsViewHolder == holder)
                group.elementsViewHolder = null;
        }

        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount()
    {
        return elementsGroup.size();
    }

    private void notifyItemsUpdated(ImagesGroup group, Object payload)
    {
        // A group with no bound holder has no visible inner list to refresh.
        if(Objects.isNull(group.elementsViewHolder))
            return;

        // Every inner item is notified with the payload, so only the checkboxes rebind.
        List<ImagesElement> elements = ((ImagesElementsAdapter)group.elementsViewHolder.elements.getAdapter()).getElements();
        for(int index = 0; index < elements.size(); index++)
            group.elementsViewHolder.elements.getAdapter().notifyItemChanged(index, payload);
    }

    /**
     * A date with the images taken on it. adapter and elementsViewHolder are set only while the
     * group's row is bound.
     */
    public static class ImagesGroup
    {
        Date date;
        public List<ImagesElement> elements;

        ImagesElementsAdapter adapter;
        ImagesViewHolder elementsViewHolder;

        public ImagesGroup(Date date, List<ImagesElement> elements)
        {
            this.date = date;
            this.elements = elements;
        }
    }

    class ImagesViewHolder extends RecyclerView.ViewHolder
    {
        TextView date;
        RecyclerView elements;

        ImagesViewHolder(@NonNull View itemView)
        {
            super(itemView);
            date = itemView.findViewById(R.id.elementsDate);
            elements = itemView.findViewById(R.id.elementsView);
        }
    }
}
