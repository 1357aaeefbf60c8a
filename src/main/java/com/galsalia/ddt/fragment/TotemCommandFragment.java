/*
 * Lists command descriptions for each DCB model that matches a fixed version string, sorted by
 * position, and passes the tapped description to the host activity. onCreate restores or creates
 * listCmd and binds the adapter to it. If the MySSHManager connection is up, it clears the list
 * and refills it through parseXML with the type "configuracion"; otherwise it shows a toast.
 * initList appends the commands of a type from the current MyDCB. The getters expose the same live
 * list and adapter.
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
import java.util.Iterator;
import java.util.List;

/**
 * A fragment representing a list of Items.
 */
// Shows the totem command list and loads it from the DCB configuration (parseXML).
public class TotemCommandFragment extends ListFragment {

	private OnFragmentInteractionListener mListener;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Backing list of mAdapter, changed in place so the adapter keeps seeing it.
	 */
	private ArrayList<String> listCmd;

	public static TotemCommandFragment newInstance() {
		return new TotemCommandFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			listCmd = new ArrayList<>();
		}
		else {
			listCmd = savedInstanceState.getStringArrayList("listCmd");
		}
		mAdapter = new CommandAdapter(getActivity(), R.layout.command_row_layout, listCmd);
		setListAdapter(mAdapter);

		// Without a connection the restored or empty list is kept as it is.
		if (MySSHManager.getInstance().getConnection().isConnected()) {
			listCmd.clear();
			// parseXML adds without notifying the adapter; this works here because it runs in
			// onCreate, before the list view is built.
			parseXML("configuracion");
		}
		else {
			String txt = getResources().getString(R.string.no_conn);
			Toast toast = Toast.makeText(getActivity(), txt, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.commands_list_fragment, container, false);
		return view;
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
			// Notify the active callbacks interface (the activity, if the
			// fragment is attached to one) that an item has been selected.
			TextView tv = (TextView) getActivity().findViewById(R.id.cmd_response);
			tv.setText("");
			String str = l.getItemAtPosition(position).toString();
			mListener.onFragmentInteraction(str);
		}
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(String id);
	}

	/**
	 * Appends without clearing, in the map's key order, then refreshes the adapter.
	 */
	public void initList(String type) {
		MyDCB dcb = MyDCB.getInstance();
		Iterator<String> it = dcb.getCommandsForType(type).keySet().iterator();
		while(it.hasNext()) {
			String keyCmd = it.next();
			Command command = dcb.getCommandsForType(type).get(keyCmd);
			listCmd.add(command.getDescription());
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Uses each DCB whose lowercased model is contained in "2.0", so a model of "2.0" or "2"
	 * matches and "3.0" does not. Each match re-initialises the MyDCB singleton and appends its
	 * commands sorted by ascending getPos; Collections.sort is stable, so equal positions keep
	 * their map order.
	 */
	public void parseXML(String type){
		String version = "2.0";
		List<DCB> listDCB = MyConfigDCB.getInstance().getDcbs();
		Iterator<DCB> it = listDCB.iterator();

		while(it.hasNext()) {
			DCB dcb = it.next();
			if (version.toLowerCase().contains(dcb.getModel().toLowerCase())) {
				MyDCB myDCB = MyDCB.getInstance();
				myDCB.init(dcb.getModel(), dcb.getPath(), dcb.getTypeCommand());
				List<Command> listCmdInit = new ArrayList<Command>();
				Iterator<String> itCmd = myDCB.getCommandsForType(type).keySet().iterator();
				while(itCmd.hasNext()) {
					String keyCmd = itCmd.next();
					Command command = myDCB.getCommandsForType(type).get(keyCmd);
					listCmdInit.add(command);
				}

				if (listCmdInit.size() > 0) {
					Collections.sort(listCmdInit, new Comparator<Command>() {
						@Override
						public int compare(Command command1, Command command2) {
							return (command1.getPos() < command2.getPos() ? -1 :
									(command1.getPos() == command2.getPos() ? 0 : 1));
						}
					});
				}
				Iterator<Command> itSorted = listCmdInit.iterator();
				while(itSorted.hasNext()) {
					Command command = itSorted.next();
					listCmd.add(command.getDescription());
				}
			}
		}
	}

	public interface IValidateCommandListener {
		public ValidateCommand validateCommand(String cmd);
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// The list of descriptions is saved so onCreate can restore it; when connected, onCreate
		// clears it and parseXML fills it afresh.
		outState.putStringArrayList("listCmd", listCmd);
	}

	/**
	 * Returns the live list, not a copy; changes need notifyDataSetChanged on the adapter.
	 */
	public ArrayList<String> getListCmd(){
		return listCmd;
	}

	public ArrayAdapter<String> getAdapter(){
		return mAdapter;
	}
}
