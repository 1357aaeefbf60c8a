/*
 * Shows the command descriptions of one command type for the current DCB and reports the tapped
 * description to the host activity. initList rebuilds the shared list from MyDCB in pos order and
 * tells the adapter. onSaveInstanceState keeps the list, and onCreate restores it, so a rotated
 * screen keeps its entries. The host must implement OnFragmentInteractionListener, which onAttach
 * checks before onCreate runs.
 */
package com.galsalia.ddt.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsalia.ddt.R;
import com.galsalia.ddt.adapter.CommandAdapter;
import com.galsalia.ddt.model.Command;
import com.galsalia.ddt.model.MyDCB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommandFragment extends ListFragment {

    /**
     * Holds descriptions, not Command objects; the adapter is built over this list, so it is
     * refilled in place and never replaced.
     */
    private ArrayList<String> listCmd;
    private ArrayAdapter<String> mAdapter;
    private OnFragmentInteractionListener mListener;

    public static CommandFragment newInstance() {
        CommandFragment fragment = new CommandFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            listCmd = savedInstanceState.getStringArrayList("listCmd");
        }else {
            listCmd = new ArrayList<String>();
        }
        // The header views read below belong to the activity layout, so the activity's content
        // view must already contain dcb_serial_number and dcb_model when this runs.
        mAdapter = new CommandAdapter(getActivity(), R.layout.command_row_layout, listCmd);
        setListAdapter(mAdapter);

        TextView txtSerialNumber = (TextView) getActivity().findViewById(R.id.dcb_serial_number);
        txtSerialNumber.setText(MyDCB.getInstance().getSerial());
        TextView model = (TextView) getActivity().findViewById(R.id.dcb_model);
        model.setText(MyDCB.getInstance().getModelExtended());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.commands_list_fragment, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Fails at attach time with a clear message, rather than later when an item is tapped.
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
            // Notify the active callbacks interface (the activity, if the
            // fragment is attached to one) that an item has been selected.
            ((TextView) getActivity().findViewById(R.id.cmd_response)).setText("");
            String dcbCommand = l.getItemAtPosition(position).toString();
            mListener.onFragmentInteraction(dcbCommand);
        }
    }

    /**
     * Replaces the list contents with the commands of the given type: they are collected from
     * MyDCB, sorted by ascending pos, and their descriptions are added. An unknown or empty type
     * gives an empty list.
     */
    public void initList(String type) {
        listCmd.clear();
        MyDCB myDCB = MyDCB.getInstance();
        List<Command> listCmdInit = new ArrayList<Command>();
        for (String key : myDCB.getCommandsForType(type).keySet()) {
            Command cmd = myDCB.getCommandsForType(type).get(key);
            listCmdInit.add(cmd);
        }
        if(listCmdInit.size() > 0) {
            Collections.sort(listCmdInit, new Comparator<Command>() {
                @Override
                public int compare(Command lhs, Command rhs) {
                    // Ascending by pos; Collections.sort is stable, so commands with the same pos
                    // keep their collection order, for example pos values 3, 1, 3 become 1, 3, 3.
                    return lhs.getPos() < rhs.getPos() ? -1 : (lhs.getPos() == rhs.getPos() ? 0 : 1);
                }
            });
        }
        for (Command cmd : listCmdInit) {
            listCmd.add(cmd.getDescription());
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("listCmd", listCmd);
    }

    /**
     * Returns the live list, so callers that change it must call notifyDataSetChanged on
     * getAdapter().
     */
    public ArrayList<String> getListCmd() { return listCmd; }

    public ArrayAdapter<String> getAdapter() { return mAdapter; }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String src);
    }
}
