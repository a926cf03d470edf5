/*
 * Merges several ListAdapters into one by placing their rows end to end, in the order they were
 * added. Each lookup walks the adapters and subtracts each count until the position falls inside
 * one. View types are shifted by the type counts of earlier adapters, so a ListView only recycles
 * a row into the adapter that built it.
 */
package ui.list.adapter.combined;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rows of the added adapters one after another, in the order they were added. Positions
 * and view types of each adapter are offset by those of the adapters before it.
 */
public class CombinedListAdapter extends BaseAdapter {
    private final List<ListAdapter> adapters = new ArrayList<>();

    public void addAdapter(ListAdapter adapter) {
        adapters.add(adapter);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter adapter : adapters) count += adapter.getCount();
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Example with adapters of 3 and 2 rows: position 4 is not below 3, so it drops to 1 and
        // returns row 1 of the second adapter. A position past the total throws.
        for (ListAdapter adapter : adapters) {
            if (position < adapter.getCount()) return adapter.getItem(position);
            position -= adapter.getCount();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public long getItemId(int position) {
        // The id is the combined position, not the inner adapter's own id.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (ListAdapter adapter : adapters) count += adapter.getViewTypeCount();
        // ListView rejects a view type count below 1, so an empty combination still reports one.
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (ListAdapter adapter : adapters) {
            // Example: if the first adapter has 2 types, a row of the second adapter with inner
            // type 0 reports type 2.
            if (position < adapter.getCount()) return typeOffset + adapter.getItemViewType(position);
            position -= adapter.getCount();
            typeOffset += adapter.getViewTypeCount();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (ListAdapter adapter : adapters) {
            if (position < adapter.getCount()) return adapter.getView(position, convertView, parent);
            position -= adapter.getCount();
        }
        throw new IndexOutOfBoundsException();
    }
}
