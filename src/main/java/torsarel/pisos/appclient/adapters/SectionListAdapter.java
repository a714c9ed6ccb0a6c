package torsarel.pisos.appclient.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import torsarel.pisos.R;

import java.util.ArrayList;

/**
 * List adapter with two kinds of rows: a header per property family and, below it, a row per
 * property type of that family. Only type rows can be picked.
 */
public class SectionListAdapter extends BaseAdapter {

    /**
     * A property type row, the only kind that can be selected.
     */
    public static final int TYPE_ITEM = 0;
    /**
     * A family header row.
     */
    public static final int TYPE_SEPARATOR = 1;

    private final LayoutInflater mInflater;
    // One entry per row, all in the same order.
    private final ArrayList<String> mNames = new ArrayList<>();
    private final ArrayList<Long> mIds = new ArrayList<>();
    private final ArrayList<Long> mSectionIds = new ArrayList<>();
    private final ArrayList<Integer> mTypes = new ArrayList<>();

    public SectionListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Adds a family header. Its section id is its own id.
     */
    public void addSectionHeaderItem(String name, long id) {
        addRow(name, id, id, TYPE_SEPARATOR);
    }

    /**
     * Adds a property type of the family sectionId, below the rows added so far.
     */
    public void addItem(String name, long id, long sectionId) {
        addRow(name, id, sectionId, TYPE_ITEM);
    }

    private void addRow(String name, long id, long sectionId, int type) {
        mNames.add(name);
        mIds.add(id);
        mSectionIds.add(sectionId);
        mTypes.add(type);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return mTypes.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Headers are not enabled, so the list neither highlights nor reports clicks on them.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public int getCount() {
        return mNames.size();
    }

    /**
     * The name of the row, family or property type.
     */
    @Override
    public Object getItem(int position) {
        return mNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mIds.get(position);
    }

    /**
     * The id of the family the row belongs to; for a header, its own id.
     */
    public long getItemSectionId(int position) {
        return mSectionIds.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // convertView always has the type of this position, since the list recycles by type.
        if (convertView == null) {
            holder = new ViewHolder();
            if (getItemViewType(position) == TYPE_SEPARATOR) {
                convertView = mInflater.inflate(R.layout.item_section_header, parent, false);
                holder.textView = (TextView) convertView.findViewById(R.id.txtSectionHeader);
            } else {
                convertView = mInflater.inflate(R.layout.item_section_type, parent, false);
                holder.textView = (TextView) convertView.findViewById(R.id.txtSectionType);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textView.setText(mNames.get(position));
        return convertView;
    }

    private static class ViewHolder {
        TextView textView;
    }
}
