/*
 * Presents the drawer's parent rows to an ExpandableListView, with each parent as a group and its
 * children as that group's child rows. Counts and items are read live from the list given to the
 * constructor. Group and child rows both use the platform's simple expandable item layout, and
 * groups also show their icon.
 */
package com.telrovan.newsapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.telrovan.newsapp.models.NavChildRow;
import com.telrovan.newsapp.models.NavParentRow;

import java.util.ArrayList;

/**
 * The drawer's rows: each NavParentRow with its icon, and its NavChildRow children below it.
 */
public class NavDrawerAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    /**
     * The caller's list itself, not a copy; changes to it show up in the counts and views below.
     */
    private final ArrayList<NavParentRow> mRows;

    public NavDrawerAdapter(Context context, ArrayList<NavParentRow> rows) {
        mContext = context;
        mRows = rows;
    }

    @Override
    public int getGroupCount() {
        return mRows.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero for rows without children, which then have nothing to expand.
        return mRows.get(groupPosition).getChildCount();
    }

    @Override
    public NavParentRow getGroup(int groupPosition) {
        return mRows.get(groupPosition);
    }

    @Override
    public NavChildRow getChild(int groupPosition, int childPosition) {
        return mRows.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only positions within their group, so they repeat across groups;
        // hasStableIds returning false matches this.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        tv.setText(getGroup(groupPosition).getTitle());
        // The icon goes at the start of the text; null for the other three sides clears any icon a
        // recycled view had.
        tv.setCompoundDrawablesWithIntrinsicBounds(getGroup(groupPosition).getIcon(), null, null, null);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getChild(groupPosition, childPosition).getTitle());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // True so that child taps reach the fragment's OnChildClickListener.
        return true;
    }
}
