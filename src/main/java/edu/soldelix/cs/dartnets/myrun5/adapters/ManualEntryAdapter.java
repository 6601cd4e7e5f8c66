package edu.soldelix.cs.dartnets.myrun5.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.soldelix.cs.dartnets.myrun5.R;
import edu.soldelix.cs.dartnets.myrun5.models.ManualEntryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Same list-backed pattern as the history adapter, but each row shows only the title and data of a
 * ManualEntryModel.
 */
public class ManualEntryAdapter
        extends RecyclerView.Adapter<ManualEntryAdapter.EntryViewHolder> {
    private List<ManualEntryModel> items;

    /**
     * Constructor
     */
    public ManualEntryAdapter() {
        this.items = new ArrayList<>();
    }

    /**
     * Add an item to the last position
     *
     * @param manualEntryModel a new item
     */
    public void addItem(ManualEntryModel manualEntryModel) {
        this.items.add(manualEntryModel);
        notifyDataSetChanged();
    }

    /**
     * Add an item at some position
     *
     * @param pos a position
     * @param manualEntry a new item
     */
    public void addItem(int pos, ManualEntryModel manualEntry) {
        // pos ranges from 0 to size inclusive. Any other value throws IndexOutOfBoundsException
        // and skips the refresh.
        this.items.add(pos, manualEntry);
        notifyDataSetChanged();
    }

    /**
     * Remove an item at some position
     *
     * @param pos a position
     */
    public void removeItem(int pos) {
        // Removes by index. An invalid pos throws before any notification.
        this.items.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * Get an item at some position
     *
     * @param pos a position
     * @return the item in the position
     */
    public ManualEntryModel getItem(int pos) {
        // Throws IndexOutOfBoundsException for any position outside 0 to size-1.
        return this.items.get(pos);
    }

    @Override
    @NonNull
    public EntryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // only so the item layout's layout params apply.
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.manual_entry_item, parent, false);
        return new EntryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull EntryViewHolder holder, int position) {
        ManualEntryModel manualEntryModel = getItem(position);
        holder.mTitleView.setText(manualEntryModel.getTitle());
        holder.mDataView.setText(manualEntryModel.getData());
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * View holder for the manual entry item
     */
    public class EntryViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitleView;
        public TextView mDataView;

        public EntryViewHolder(View view) {
            super(view);
            // Both ids must exist in manual_entry_item, or the bind step fails on a null view.
            mTitleView = view.findViewById(R.id.text_title);
            mDataView = view.findViewById(R.id.text_data);
        }
    }
}
