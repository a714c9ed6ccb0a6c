package torsarel.pisos.appclient.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import torsarel.pisos.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Spinner adapter over a map of id to label. Rows show the labels in the map's order; positions
 * and keys are converted with getKeyByPosition and getItemIdByKey. The labels are plain strings,
 * or styled text in MySpinnerSpannableAdapter.
 */
public class MySpinnerAdapter<V extends CharSequence> extends BaseAdapter {

    private final LinkedHashMap<String, V> mData;
    /**
     * Keys in map order, so a position indexes both keys and labels.
     */
    private final ArrayList<String> mKeys;

    /**
     * A null map gives an empty spinner.
     */
    public MySpinnerAdapter(LinkedHashMap<String, V> data) {
        mData = data != null ? data : new LinkedHashMap<String, V>();
        mKeys = new ArrayList<String>(mData.keySet());
    }

    @Override
    public int getCount() {
        return mKeys.size();
    }

    /**
     * A one-entry map of the key at this position to its label, e.g. {"4"="Venta"}.
     */
    @Override
    public LinkedHashMap<String, V> getItem(int position) {
        LinkedHashMap<String, V> item = new LinkedHashMap<>();
        String key = mKeys.get(position);
        item.put(key, mData.get(key));
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Null for a position outside the list, such as the -1 of a spinner with no selection.
     */
    public String getKeyByPosition(int position) {
        if (position < 0 || position >= mKeys.size()) {
            return null;
        }
        return mKeys.get(position);
    }

    /**
     * The position of the key, or -1 when it is absent (or null). Spinner.setSelection(-1) leaves
     * the current selection as it is.
     */
    public int getItemIdByKey(String key) {
        return mKeys.indexOf(key);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    private View getRowView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_spinner, parent, false);
        }
        TextView txtItem = (TextView) view.findViewById(R.id.txtItemSpinner);
        txtItem.setText(mData.get(mKeys.get(position)));
        return view;
    }
}
