package com.android.foundation.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items shown in rows of one layout, which the row creator fills; it also serves an
 * AutoCompleteTextView. The typed text filters the items through their equals(String), as
 * AppConfigObj defines it; items of a class without such an equals (results of a search that
 * already matched the text) are all kept.
 */
public class FNListAdapter extends BaseAdapter implements Filterable {

    /**
     * Fills a row's views from its item. Fragments implement it; a page that needs the row's
     * position overrides the three-argument form.
     */
    public interface RowCreator {

        void createRow(View row, Object item);

        default void createRow(View row, Object item, int position) {
            createRow(row, item);
        }
    }

    private final LayoutInflater inflater;
    private final List<?> items;
    private final RowCreator rowCreator;
    private final int rowLayout;
    private List<?> shownItems;

    public FNListAdapter(Context context, ArrayList<?> items, RowCreator rowCreator, int rowLayout) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.rowCreator = rowCreator;
        this.rowLayout = rowLayout;
        shownItems = items;
    }

    @Override
    public int getCount() {
        return shownItems.size();
    }

    @Override
    public Object getItem(int position) {
        return shownItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
        rowCreator.createRow(row, getItem(position), position);
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Object> found = new ArrayList<>();
                for (Object item : items) {
                    if (constraint == null || !definesEquals(item) || item.equals(constraint.toString())) {
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shownItems = (List<?>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private static boolean definesEquals(Object item) {
        try {
            return item.getClass().getMethod("equals", Object.class).getDeclaringClass() != Object.class;
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }
}
