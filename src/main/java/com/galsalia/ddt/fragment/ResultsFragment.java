/*
 * Shows the file names in the app's private results folder, sorted, and on a tap hands the host a
 * ResultInfo holding the folder and the file name. The listener is set in onAttach, which fails
 * for a host without the interface, and cleared in onDetach, so clicks while detached are dropped.
 */
package com.galsalia.ddt.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galsalia.ddt.model.ResultInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the saved result files (files/results) and passes the chosen one to the host activity.
 */
public class ResultsFragment extends ListFragment {

    /**
     * The path is relative to getFilesDir(); the same name is copied into each ResultInfo so the
     * receiver can rebuild the path.
     */
    private static final String RESULTS_FOLDER = "results";
    private OnFragmentInteractionListener mListener;

    public static ResultsFragment newInstance() {
        ResultsFragment fragment = new ResultsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> listFiles = new ArrayList<String>();
        // list returns null when the folder does not exist yet: no result saved.
        String[] files = new File(getActivity().getFilesDir(), RESULTS_FOLDER).list();
        if (files != null) {
            Arrays.sort(files);
            // Entries are added exactly as list() returns them, with no file-type filter.
            listFiles.addAll(Arrays.asList(files));
        }
        setListAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, listFiles));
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
            String file = l.getItemAtPosition(position).toString();
            // Tapping "a.xml" sends ResultInfo("results", "a.xml").
            mListener.onFragmentInteraction(new ResultInfo(RESULTS_FOLDER, file));
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(ResultInfo resultInfo);
    }
}
