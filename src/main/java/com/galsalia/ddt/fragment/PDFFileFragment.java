/*
 * Builds a list of PDF file names from one of two folders on external storage, chosen by the
 * "device" argument, and hands the tapped name to the host activity. newInstance stores the device
 * number in the arguments and onCreate reads it back to fill an ArrayAdapter. onAttach rejects a
 * host without the listener interface, and onDetach clears the listener so a click after detaching
 * reaches no one.
 */
package com.galsalia.ddt.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the PDF manuals of one device (DDT/pdfs/dcb, or DDT/pdfs/ldw for device 1, on the
 * external storage) and passes the chosen file name to the host activity.
 */
public class PDFFileFragment extends ListFragment {

    private static final String ARG_DEVICE = "device";
    private static final int LDW = 1;
    private OnFragmentInteractionListener mListener;

    /**
     * The device number goes into the arguments Bundle rather than a field, so the framework can
     * restore it when it recreates the fragment.
     */
    public static PDFFileFragment newInstance(int device) {
        PDFFileFragment fragment = new PDFFileFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DEVICE, device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing Bundle or key gives -1, which is not LDW, so the DCB folder is used.
        int device = getArguments() != null ? getArguments().getInt(ARG_DEVICE, -1) : -1;
        // Any device other than LDW uses the DCB folder, as PDFActivity does.
        String folder = device == LDW ? "DDT/pdfs/ldw" : "DDT/pdfs/dcb";
        ArrayList<String> listPdf = new ArrayList<String>();
        // list() returns null when the folder is absent or unreadable; the adapter then gets an
        // empty list.
        String[] files = new File(Environment.getExternalStorageDirectory(), folder).list();
        if (files != null) {
            // Names are sorted first so the kept ones stay in order, and the suffix test ignores
            // case: "b.PDF" is kept, "notes.txt" is not.
            Arrays.sort(files);
            for (String file : files) {
                if (file.toLowerCase().endsWith(".pdf")) {
                    listPdf.add(file);
                }
            }
        }
        setListAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, listPdf));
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
            // Only the bare file name is passed, so the listener must rebuild the full path
            // itself.
            mListener.onFragmentInteraction(l.getItemAtPosition(position).toString());
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String file);
    }
}
