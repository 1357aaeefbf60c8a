/*
 * Lists the "configuracion" commands in a fragment and sends the chosen one to the device over
 * SSH, showing progress and the reply in a text field. A pick arrives in onFragmentInteraction:
 * commands without parameters go straight to sendCommand, while others open a form dialog whose
 * send button checks the fields through validateCommand before sending. sendCommand disables the
 * list and starts a SenderAsyncTask; onReceivedResponse shows the reply and enables the list
 * again. The displayed serial and model survive recreation through the saved state.
 */
package com.galsalia.ddt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galsalia.ddt.fragment.CommandFragment;
import com.galsalia.ddt.interfaces.IValidateCommandListener;
import com.galsalia.ddt.listener.MySendCommandListener;
import com.galsalia.ddt.model.Command;
import com.galsalia.ddt.model.MyDCB;
import com.galsalia.ddt.model.SpinnerOptions;
import com.galsalia.ddt.model.ValidateCommand;
import com.galsalia.ddt.ssh.MySSHManager;
import com.galsalia.ddt.ssh.SenderAsyncTask;
import com.galsalia.ddt.utils.FormGenerator;

/**
 * Activity that lists the configuration commands and sends the selected one
 * to the device over SSH.
 */
public class CommandsActivity extends Activity implements
        SenderAsyncTask.ISenderListener, CommandFragment.OnFragmentInteractionListener, IValidateCommandListener {

    /**
     * Created on first launch and found again by tag after recreation.
     */
    private CommandFragment mCommandFragment;
    /**
     * Last started send task, kept so back and up navigation can cancel it while it runs.
     */
    private SenderAsyncTask taskSendCommand;
    private static final String TAG_SERIAL = "serial";
    private static final String TAG_MODEL = "model";
    /**
     * Form of the current parameter dialog, set by generateParamDialog and read by
     * validateCommand; null until the first such dialog is built.
     */
    private LinearLayout mLinearLayout;
    private static final String TAG_FRAGMENT = "tag_fragment";
    /**
     * Open parameter dialog; sendCommandUser dismisses it only after a valid send, so an
     * incomplete form stays open.
     */
    private AlertDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commands);

        if (savedInstanceState == null) {
        	MySSHManager mySSH = MySSHManager.getInstance();
        	// A missing connection only shows a toast; the list is still built.
        	if(!mySSH.getConnection().isConnected()){
        		String txt = getResources().getString(R.string.no_conn);
        		Toast toast = Toast.makeText(this, txt, Toast.LENGTH_SHORT);
        		toast.show();
        	}
            this.mCommandFragment = CommandFragment.newInstance();
            getFragmentManager().beginTransaction().replace(R.id.list_command_container, this.mCommandFragment, TAG_FRAGMENT).commit();
            // Runs the commit at once so the fragment is attached before initList fills it; commit
            // by itself is deferred.
            getFragmentManager().executePendingTransactions();
            this.mCommandFragment.initList("configuracion");            
        } else {
            // Serial number and model of the DBC
            TextView tvSerialNumber = (TextView) findViewById(R.id.dcb_serial_number);
            String serial = savedInstanceState.getString(TAG_SERIAL);
            tvSerialNumber.setText(serial);
            TextView tvModel = (TextView) findViewById(R.id.dcb_model);
            String model = savedInstanceState.getString(TAG_MODEL);
            tvModel.setText(model);
            
            // After recreation the fragment manager has already restored the fragment, so it is
            // found by the tag it was added with.
            this.mCommandFragment = (CommandFragment) getFragmentManager().findFragmentByTag(TAG_FRAGMENT);
       }
    }

    
	@Override
	public void onReceivedResponse(String response) {
        // An empty reply means the command printed nothing and is shown as the success text; a
        // reply containing the SSH error tag returns to MainActivity, clearing the activities
        // above it.
        if (response.equals("")) {
        	response = getResources().getString(R.string.cmd_ok);
        } else if (response.contains(MySSHManager.ERR_TAG)) {
        	// Redirect to select connection
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
       	// Runs for error replies too, and enables the list that sendCommand disabled.
       	refreshCommandField(response);
       	ListView list = (ListView) findViewById(android.R.id.list);
       	list.setEnabled(true); 			
	}

	@Override
	public void onFragmentInteraction(String command) {
        // The name from the fragment is looked up in the "configuracion" command map; a command
        // with parameters is sent later from the dialog.
        Command cmd = MyDCB.getInstance().getCommandsForType("configuracion").get(command);
    	// Command name title
    	TextView lbl_cmd = (TextView) findViewById(R.id.lbl_cmd);
        lbl_cmd.setText(command);
        LinearLayout linLayout = (LinearLayout) findViewById(R.id.command_parameters_form);
        if(cmd.getListParam().size() > 0){	        	        
            // Generate the form
	        generateParamDialog(cmd);
        }
        else{
            // Not param to send
        	FormGenerator.resetForm(linLayout);
			sendCommand(cmd);
        }
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // The fragment is stored by reference, and the shown model and serial are saved as text
        // for onCreate to restore.
        getFragmentManager().putFragment(outState, TAG_FRAGMENT, this.mCommandFragment);
		TextView tvModel = (TextView) findViewById(R.id.dcb_model);
		String model = tvModel.getText().toString();
		outState.putString(TAG_MODEL, model);
		TextView tvSerialNumber = (TextView) findViewById(R.id.dcb_serial_number);
		String serialNumber = tvSerialNumber.getText().toString();
		outState.putString(TAG_SERIAL, serialNumber);		
	}
	
	/**
	 * Builds the final command as the operation plus a space, then each field in child order
	 * followed by a space: text values are single-quoted and spinner choices added as their
	 * literal. Operation "set" with text "a b" and literal "on" gives "set 'a b' on ". An empty
	 * text field is skipped and makes the result invalid, though the partial command is still
	 * stored.
	 */
	public ValidateCommand validateCommand(Command command) {
		String cmd = command.getOperacion();
		cmd += ' ';
		// True when all edit text have content
		boolean valid = true;
		// For all commands
		int childCount = mLinearLayout.getChildCount();
		for (int i = 0; i < childCount; i ++) {
		    View v = mLinearLayout.getChildAt(i);
		    if (v instanceof EditText) {
		    	EditText parameter = (EditText)v;
		        String strParam = parameter.getText().toString();
		        if(!strParam.equals("")) {
		        	cmd += shellQuote(strParam) + ' ';
		        } else {
		        	valid = false;
		        }
		    } else if (v instanceof Spinner) {
		    	Spinner s = (Spinner)v;
				cmd += ((SpinnerOptions)s.getSelectedItem()).getLiteral() + ' ';
		    }
		}	
		command.setFinalCommand(cmd);
		return new ValidateCommand(valid, command);
	}

	/**
	 * Wraps the value in single quotes so the shell reads it as one word; each embedded quote
	 * closes, escapes and reopens, so it's becomes 'it'\''s'.
	 */
	private static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}

	@Override
	public void sendCommandUser(Command cmd) {
		// Invalid input shows a toast and leaves the dialog open for correction.
		ValidateCommand vc = validateCommand(cmd);
		if (!vc.isValid()) {
			String txt = getResources().getString(R.string.empty_field);
			Toast toast = Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_SHORT);
			toast.show();			
		} else {
			sendCommand(vc.getCmd());
			dialog.dismiss();
		}
	}

	public void sendCommand(Command cmd) {
       	ListView list = (ListView) findViewById(android.R.id.list);
       	list.setEnabled(false); 		
       	
		// Show the sending command
        refreshCommandField(getResources().getString(R.string.running_cmd));
        
        // Only the "ssh" protocol starts a task here.
        if (cmd.getProtocol().equals("ssh")) {
			// SSH protocol
            taskSendCommand = new SenderAsyncTask(CommandsActivity.this, cmd.getFinalCommand(), this);
        	taskSendCommand.execute();
	   	} else if (cmd.getProtocol().equals("scp")) {
	   	}
	}
	
    /**
     * Set text into the command field
     * @param response
     */
    private void refreshCommandField(String response) {
        TextView tv = (TextView) findViewById(R.id.cmd_response);
		tv.setText(response);
    }	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// This ID represents the Home or Up button.
			// When the Up button is pressed, finish current activity.
			cancelAsyncTasks();
			finish();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		// Any running send is cancelled before navigating up to the parent activity.
		cancelAsyncTasks();
	    NavUtils.navigateUpFromSameTask(this);
	}
	
	/**
	 * Acts only on a task that is still RUNNING; a task that is missing or finished is left alone.
	 */
	private void cancelAsyncTasks() {
		// Cancel the connection thread
   		if (taskSendCommand != null && taskSendCommand.getStatus() == AsyncTask.Status.RUNNING) {
   			taskSendCommand.onCancelled();
    	}		
	}


	/**
	 * View click handler doing the same cancel and up navigation as back.
	 */
	public void navigationUp(View v) {
		cancelAsyncTasks();
		NavUtils.navigateUpFromSameTask(this);
	}

    /**
     * Get CommandFragment
     * @return CommandFragment
     */
    public CommandFragment getMCommandFragment() {
        return this.mCommandFragment;
    }

    /**
     * Generate a parametrized dialog
     * @param cmd
     */
    public void generateParamDialog(Command cmd) {
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	alert.setTitle(getResources().getString(R.string.parameters));
    	LinearLayout viewDialog = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.params_dialog, null);
		// Generate the form
    	viewDialog = FormGenerator.genForm(this, viewDialog, cmd, this);
    	alert.setView(viewDialog);
    	// The generated form becomes mLinearLayout, which validateCommand reads when the user
    	// sends.
    	mLinearLayout = viewDialog;

    	// The empty listeners only create the buttons; the positive one is replaced once the
    	// dialog is shown.
    	alert.setPositiveButton(getResources().getString(R.string.btn_send), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    		}
    	});

    	alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    		}
    	});

    	dialog = alert.create();
    	// getButton returns the button only after show(), so the listener is swapped here; a
    	// listener set this way does not dismiss the dialog by itself.
    	dialog.show();         		
    	// When user click on the button (prevent close dialog from this code)
    	dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
    			new MySendCommandListener(cmd,
    					this, dialog));        
    }

}
