package com.android.foundation.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A recycler view adapter over the rows of a cursor: subclasses make the view holders and bind each
 * one to the cursor moved to its row. Given an id column, the rows keep stable ids from it.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final LayoutInflater inflater;
    private final Context context;
    private final Cursor cursor;
    private final String idColumn;

    public CursorRecyclerViewAdapter(Context context, Cursor cursor, String idColumn) {
        this.context = context;
        this.cursor = cursor;
        this.idColumn = idColumn;
        inflater = LayoutInflater.from(context);
        setHasStableIds(idColumn != null);
    }

    public Context getContext() {
        return context;
    }

    /**
     * A query that found nothing may give a null cursor, which has no rows.
     */
    @Override
    public int getItemCount() {
        return cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        cursor.moveToPosition(position);
        return cursor.getLong(cursor.getColumnIndexOrThrow(idColumn));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        cursor.moveToPosition(position);
        onBindViewHolder(holder, cursor, position);
    }

    /**
     * The cursor stands on the holder's row.
     */
    public abstract void onBindViewHolder(VH holder, Cursor cursor, int position);
}
