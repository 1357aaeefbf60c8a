/*
 * Shows Wi-Fi scan results in a list, one row per network with its SSID and a signal label. The
 * label is a fixed prefix plus a strength word picked from the level in dBm. Rows are reused when
 * the list passes in an old view.
 */
package com.galsalia.ddt.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galsalia.ddt.R;

import java.util.List;

public class CustomWifiAdapter extends ArrayAdapter<ScanResult>
{
    private String SSID;

    public CustomWifiAdapter(Context context, int textViewResourceId)
    {
        super(context, textViewResourceId);
    }

    public CustomWifiAdapter(Context context, int resource, List<ScanResult> items)
    {
        super(context, resource, items);
    }

    /**
     * Inflates a new row only when none is recycled, then fills it in; a null item leaves the row
     * as inflated or recycled.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;

        if (row == null)
        {
            LayoutInflater inflater;
            inflater = LayoutInflater.from(getContext());
            row = inflater.inflate(R.layout.network_row_layout, null);
        }

        ScanResult network = getItem(position);
        if(network != null) {
            TextView ssid = (TextView) row.findViewById(R.id.ssid);
            if (ssid != null) {
                ssid.setText(network.SSID);
            }

            TextView signal = (TextView) row.findViewById(R.id.signal);
            if (signal != null) {
                int level = network.level;
                String fSignal = getContext().getResources().getString(R.string.signal);
                // Bands use strict comparisons: -55 is very good, -60 and -65 are good, -75 is
                // weak, and -80 or lower is very weak.
                if (level > -60) {
                    fSignal = fSignal + getContext().getResources().getString(R.string.signal_very_good);
                } else if (level > -70) {
                    fSignal = fSignal + getContext().getResources().getString(R.string.signal_good);
                } else if (level > -80) {
                    fSignal = fSignal + getContext().getResources().getString(R.string.signal_weak);
                } else {
                    fSignal = fSignal + getContext().getResources().getString(R.string.signal_very_weak);
                }
                signal.setText(fSignal);
            }
        }

        return row;
    }
}
