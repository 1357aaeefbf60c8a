/*
 * Lists the names of the subfolders of files/updates, where DownloadDcbUpdate saves each version,
 * sorted, and passes the tapped name to the host. The listener is taken in onAttach, which fails
 * for a host without the interface, and cleared in onDetach, after which clicks are ignored.
 */
package com.galsalia.ddt.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the downloaded DCB updates (the version folders under files/updates) and passes the
 * chosen version to the host activity.
 */
public class UpdateDcbFragment extends ListFragment {

    private OnFragmentInteractionListener mListener;

    public static UpdateDcbFragment newInstance() {
        UpdateDcbFragment fragment = new UpdateDcbFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> listVersions = new ArrayList<String>();
        // listFiles() returns null while no update has been downloaded, leaving the list empty.
        File[] folders = new File(getActivity().getFilesDir(), "updates").listFiles();
        if (folders != null) {
            for (File folder : folders) {
                // Plain files are skipped; only version folders count.
                if (folder.isDirectory()) {
                    listVersions.add(folder.getName());
                }
            }
        }
        // Order is plain String order, so "1.10" comes before "1.9".
        Collections.sort(listVersions);
        setListAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, listVersions));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (null != mListener) {
            // The passed name is the version folder, the same layout ScpAsyncTask.getSourceFile
            // reads from.
            mListener.onFragmentInteraction(l.getItemAtPosition(position).toString());
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String version);
    }
}
