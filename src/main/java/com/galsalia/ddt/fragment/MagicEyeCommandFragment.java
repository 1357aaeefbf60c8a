/*
 * Lists the "configuracion" commands for the DCB matching a fixed firmware string and passes the
 * tapped description to the host activity. onCreate fills the list through parseXML only while the
 * SSH connection is up; otherwise it shows a no-connection toast and keeps whatever was saved.
 * parseXML also calls init on the MyDCB singleton, so it changes which DCB the rest of the app
 * sees. The host must implement OnFragmentInteractionListener.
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
import android.widget.Toast;

import com.galsalia.ddt.R;
import com.galsalia.ddt.adapter.CommandAdapter;
import com.galsalia.ddt.model.Command;
import com.galsalia.ddt.model.DCB;
import com.galsalia.ddt.model.MyConfigDCB;
import com.galsalia.ddt.model.MyDCB;
import com.galsalia.ddt.model.ValidateCommand;
import com.galsalia.ddt.ssh.MySSHManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MagicEyeCommandFragment extends ListFragment {

    /**
     * Descriptions shown by mAdapter; the adapter is built over this same list, so entries are
     * changed in place.
     */
    private ArrayList<String> listCmd;
    private ArrayAdapter<String> mAdapter;
    private OnFragmentInteractionListener mListener;

    public static MagicEyeCommandFragment newInstance() {
        MagicEyeCommandFragment fragment = new MagicEyeCommandFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // On restore the saved list is shown; with the connection up, parseXML fills it afresh.
            listCmd = savedInstanceState.getStringArrayList("listCmd");
        }else {
            listCmd = new ArrayList<String>();
        }
        mAdapter = new CommandAdapter(getActivity(), R.layout.command_row_layout, listCmd);
        setListAdapter(mAdapter);

        // With a connection, the restored list is cleared first so parseXML does not append a
        // second copy of the commands.
        if (MySSHManager.getInstance().getConnection().isConnected()) {
            listCmd.clear();
            parseXML("configuracion");
        } else {
            // Without a connection, a fresh start shows an empty list and a restore shows the
            // saved entries.
            String txt = getActivity().getResources().getString(R.string.no_conn);
            Toast toast = Toast.makeText(getActivity(), txt, Toast.LENGTH_SHORT);
            toast.show();
        }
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
            // Turns a host that lacks the callback into an immediate, descriptive failure on
            // attach.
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
     * Appends the given type's descriptions to whatever is already listed, without clearing or
     * sorting, then refreshes the adapter.
     */
    public void initList(String type) {
        MyDCB myDCB = MyDCB.getInstance();
        for (String key : myDCB.getCommandsForType(type).keySet()) {
            Command cmd = myDCB.getCommandsForType(type).get(key);
            listCmd.add(cmd.getDescription());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Scans every configured DCB and picks those whose lowercased model occurs in fw. A model of
     * "2.0" or "2" matches, but "3.0" does not. Each match reinitialises MyDCB with that DCB's
     * model, path and command type, then appends its commands of the given type sorted by pos.
     * Several matches add several blocks, and MyDCB ends up holding the last one.
     */
    public void parseXML(String type) {
        // Matching is by substring of this string, not by equality.
        String fw = "2.0";

        List<DCB> dcbs = MyConfigDCB.getInstance().getDcbs();
        for (DCB dcb : dcbs){
            if (fw.toLowerCase().contains(dcb.getModel().toLowerCase())){
                MyDCB myDCB = MyDCB.getInstance();
                myDCB.init(dcb.getModel(),dcb.getPath(), dcb.getTypeCommand());
                List<Command> listCmdInit = new ArrayList<Command>();
                for (String key : myDCB.getCommandsForType(type).keySet()) {
                    Command cmd = myDCB.getCommandsForType(type).get(key);
                    listCmdInit.add(cmd);
                }
                if(listCmdInit.size() > 0) {
                    // Sorts by ascending pos, and ties keep their order because Collections.sort
                    // is stable.
                    Collections.sort(listCmdInit, new Comparator<Command>() {
                        @Override
                        public int compare(Command lhs, Command rhs) {
                            return lhs.getPos() < rhs.getPos() ? -1 : (lhs.getPos() == rhs.getPos() ? 0 : 1);
                        }
                    });
                }
                for (Command cmd : listCmdInit) {
                    listCmd.add(cmd.getDescription());
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the displayed descriptions so a restore without a connection still has entries to
        // show.
        outState.putStringArrayList("listCmd", listCmd);
    }

    public ArrayList<String> getListCmd() { return listCmd; }

    public ArrayAdapter<String> getAdapter() { return mAdapter; }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String src);
    }

    /**
     * Callback type that maps a raw command string to a ValidateCommand result.
     */
    public interface IValidateCommandListener {
        ValidateCommand validateCommand(String cmd);
    }
}
