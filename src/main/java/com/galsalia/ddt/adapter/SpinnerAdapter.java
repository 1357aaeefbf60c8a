package com.galsalia.ddt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galsalia.ddt.model.SpinnerOptions;

import java.util.List;

/**
 * Shows each SpinnerOptions by its name in the given row layout (a TextView), so the spinner's
 * selected item is the SpinnerOptions itself.
 */
public class SpinnerAdapter extends ArrayAdapter<SpinnerOptions> {

    public SpinnerAdapter(Context context, int resource, List<SpinnerOptions> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds only while the row layout's root is a TextView. The base class writes
        // toString into it, so the name is set over it.
        TextView tv = (TextView) super.getView(position, convertView, parent);
        tv.setText(getItem(position).getName());
        return tv;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The same rule applies to the open list's rows, which would otherwise show toString.
        TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
        tv.setText(getItem(position).getName());
        return tv;
    }
}
