package com.galsalia.ddt.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows command descriptions, one per row of the given row layout (a TextView).
 */
public class CommandAdapter extends ArrayAdapter<String> {

    /**
     * The resource must be a layout whose root is a TextView, as ArrayAdapter expects with this
     * constructor.
     */
    public CommandAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }
}
