package edu.soldelix.cs.dartnets.myrun5.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.soldelix.cs.dartnets.myrun5.R;
import edu.soldelix.cs.dartnets.myrun5.models.HistoryBoardModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs a RecyclerView with an in-memory list of HistoryBoardModel. Every mutator rebinds all
 * visible rows through notifyDataSetChanged.
 */
public class HistoryBoardItemAdapter
        extends RecyclerView.Adapter<HistoryBoardItemAdapter.ItemViewHolder> {
    private List<HistoryBoardModel> items;
    /**
     * Set once at construction, so every row shows the email view or every row hides it.
     */
    private boolean showEmail;

    /**
     * Constructor
     *
     * @param showEmail whether to display email or not
     */
    public HistoryBoardItemAdapter(boolean showEmail) {
        this.showEmail = showEmail;
        this.items = new ArrayList<>();
    }

    /**
     * Add an item to the last position
     *
     * @param historyBoardModel a new item
     */
    public void addItem(HistoryBoardModel historyBoardModel) {
        this.items.add(historyBoardModel);
        notifyDataSetChanged();
    }

    /**
     * Add an item at some position
     *
     * @param pos a position
     * @param historyBoardModel a new item
     */
    public void addItem(int pos, HistoryBoardModel historyBoardModel) {
        // pos must be from 0 to the current size inclusive. Otherwise List.add throws
        // IndexOutOfBoundsException and the refresh never runs.
        this.items.add(pos, historyBoardModel);
        notifyDataSetChanged();
    }

    /**
     * Remove an item at some position
     *
     * @param pos a position
     */
    public void removeItem(int pos) {
        // The int overload removes by index, not by object. An out-of-range pos throws before the
        // refresh.
        this.items.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * Get an item at some position
     *
     * @param pos a position
     * @return the item in the position
     */
    public HistoryBoardModel getItem(int pos) {
        return this.items.get(pos);
    }

    /**
     * Clear all items
     */
    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.board_history_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        HistoryBoardModel historyBoardModel = getItem(position);
        holder.mDateView.setText(historyBoardModel.getDate());
        holder.mDataView.setText(historyBoardModel.getData());
        holder.mTitleView.setText(historyBoardModel.getTitle());
        // Visibility is set on every bind so that a recycled holder always matches the flag,
        // whatever state it was last left in.
        if (showEmail) {
            holder.mEmailView.setVisibility(View.VISIBLE);
            // The email view is filled from the model's id, not from a separate email field.
            holder.mEmailView.setText(historyBoardModel.getId());
        } else
            holder.mEmailView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * View holder for the history board item
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitleView;
        public TextView mDataView;
        public TextView mDateView;
        public TextView mEmailView;

        public ItemViewHolder(View view) {
            super(view);
            // Each id must exist in board_history_item. findViewById returns null otherwise, and
            // the later setText call would throw.
            mTitleView = view.findViewById(R.id.text_title);
            mDataView = view.findViewById(R.id.text_data);
            mDateView = view.findViewById(R.id.text_date);
            mEmailView = view.findViewById(R.id.text_email);
        }
    }
}
