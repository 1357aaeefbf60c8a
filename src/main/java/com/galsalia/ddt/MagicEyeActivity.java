package com.galsalia.ddt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.galsalia.ddt.fragment.MagicEyeCommandFragment;
import com.galsalia.ddt.interfaces.IValidateCommandListener;
import com.galsalia.ddt.listener.ConfirmCommandListener;
import com.galsalia.ddt.listener.MySendCommandListener;
import com.galsalia.ddt.model.Command;
import com.galsalia.ddt.model.ConfigDCB;
import com.galsalia.ddt.model.MyConfigDCB;
import com.galsalia.ddt.model.MyDCB;
import com.galsalia.ddt.model.OriginDestFileScp;
import com.galsalia.ddt.model.SpinnerOptions;
import com.galsalia.ddt.model.ValidateCommand;
import com.galsalia.ddt.parser.ParserXML;
import com.galsalia.ddt.ssh.MySSHManager;
import com.galsalia.ddt.ssh.ScpAsyncTask;
import com.galsalia.ddt.ssh.SenderAsyncTask;
import com.galsalia.ddt.utils.FormGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MagicEyeActivity extends Activity implements SenderAsyncTask.ISenderListener,MagicEyeCommandFragment.OnFragmentInteractionListener,
		IValidateCommandListener,ConfirmCommandListener.IConfirmCommand , ScpAsyncTask.IScpListener{
	private static final String TAG_FRAGMENT = "tag_fragment";
	private MagicEyeCommandFragment mCommandFragment;
	private ScpAsyncTask taskScp;
    private LinearLayout mLinearLayout;
	//Alert dialog for params
	private AlertDialog dialog = null;
	private AlertDialog confirmCommand = null;
	private SenderAsyncTask taskSendCommand;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magic_eye);
		// The fragment is created and the XML parsed only on a first start. After recreation the
		// fragment is recovered by its tag instead.
		if(savedInstanceState == null){
			mCommandFragment = MagicEyeCommandFragment.newInstance();
			//append command fragment
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.list_command_container, mCommandFragment, TAG_FRAGMENT)
					.commit();
			//parse the command
			parseXML();
		}else{
			mCommandFragment = (MagicEyeCommandFragment) getFragmentManager().findFragmentByTag(TAG_FRAGMENT);
		}
	}
	
	//get the string and refresh the lbl_cmd_response
	@Override
	public void onReceivedResponse(String response) {
		//set the response at its command field
		refreshCommandField(response.equals("")?getResources().getString(R.string.cmd_ok):response);
		//finish. list is enabled again
		ListView list = (ListView)findViewById(android.R.id.list);
		// Re-enables the command list that was disabled when the command was sent.
		list.setEnabled(true);
	}

	@Override
	public void onFragmentInteraction(String command) {
		// The command is looked up by its label in the "configuracion" group. A label missing from
		// that map would leave cmd null.
		Command cmd = MyDCB.getInstance().getCommandsForType("configuracion").get(command);
		//set the label command
		TextView lbl_cmd = (TextView)findViewById(R.id.lbl_cmd);
		lbl_cmd.setText(command);
		//check if command has parameters
		if(cmd.getListParam().size()>0){
			generateParamDialog(cmd);
		}else{
			//send the command and wait response
			sendCommand(cmd);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);  
	    // The fragment reference is stored under the same tag that onCreate reads back after
	    // recreation.
	    getFragmentManager().putFragment(outState, TAG_FRAGMENT, mCommandFragment);
	}
	
	/** validates the command with parameters to send
	 * @param command
	 * @return the validation result, valid only if no parameter is empty
	 */
	public ValidateCommand validateCommand(Command command){
		String cmd = command.getOperacion();
		cmd+=" ";
		boolean valid = true;
		boolean shell = "ssh".equals(command.getProtocol());
		int childCount = mLinearLayout.getChildCount();
		
		for(int i = 0;i<childCount;i++){
			View v = mLinearLayout.getChildAt(i);
			if(v instanceof EditText){
				EditText parameter = (EditText) v;
				String strParam = parameter.getText().toString();
				if(!strParam.equals("")){
					// For ssh commands each typed value is single-quoted, so the shell treats it
					// as one literal argument.
					cmd+=(shell?shellQuote(strParam):strParam)+" ";
				}else{
					valid = false;
				}
			}else if(v instanceof Spinner){
				Spinner s = (Spinner)v;
				// Spinner values are taken from their literal and appended unquoted.
				cmd+=((SpinnerOptions)s.getSelectedItem()).getLiteral() + " ";
			}
		}
		command.setFinalCommand(cmd);
		return new ValidateCommand(valid,command);
	}

	private static String shellQuote(String value){
		// A ' inside the value closes the quote, adds an escaped quote and reopens the quote. For
		// example, it's becomes 'it'\''s'.
		return "'" + value.replace("'", "'\\''") + "'";
	}


	public void sendCommand(Command cmd){
		if(cmd.getProtocol().equals("ssh")){
            //check if for this command i must make confirmation.I must use AlertDialog
            //to handle
            if(cmd.getConfirmation()){

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getResources().getString(R.string.command_confirm));
                alert.setMessage(cmd.getConfirmationMsg());

                alert.setPositiveButton(getResources().getString(R.string.ok),null);
                alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });
                confirmCommand = alert.create();
                confirmCommand.show();
                // The positive button gets its own listener after show(), so the command runs only
                // through ConfirmCommandListener.
                confirmCommand.getButton(confirmCommand.BUTTON_POSITIVE).setOnClickListener(new ConfirmCommandListener(this,cmd,"ssh"));

            }else{
                //disable list
                ListView list = (ListView)findViewById(android.R.id.list);
                list.setEnabled(false);

                refreshCommandField(getResources().getString(R.string.running_cmd));
                //send command to ssh
                taskSendCommand = new SenderAsyncTask(this,cmd.getFinalCommand(),this);
                taskSendCommand.execute();
            }
		}else if(cmd.getProtocol().equals("scp")){
			//this will not make any scp without being confirmed
			if(cmd.getConfirmation()){
				//remove and spaces in the file
				String file = cmd.getFinalCommand().replaceAll(" ", "");
				cmd.setFinalCommand(file);
				
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getResources().getString(R.string.command_confirm));
                alert.setMessage(cmd.getConfirmationMsg());

                alert.setPositiveButton(getResources().getString(R.string.ok),null);
                alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });
                confirmCommand = alert.create();
                confirmCommand.show();
                confirmCommand.getButton(confirmCommand.BUTTON_POSITIVE).setOnClickListener(new ConfirmCommandListener(this,cmd,"scp"));
			}
		}
	}
	
	/**
	 * refresh the label command with the response
	 * @param response
	 */
	private void refreshCommandField(String response) {
		TextView tv = (TextView)findViewById(R.id.cmd_response);
		tv.setText(response);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			cancelAsyncTasks();
			finish();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void onBackPressed() {
		cancelAsyncTasks();
		NavUtils.navigateUpFromSameTask(this);
	}

	private void cancelAsyncTasks() {
		if(taskSendCommand!=null){
			if(taskSendCommand.getStatus()==AsyncTask.Status.RUNNING){
				// This cancels only a send task that is still running.
				taskSendCommand.onCancelled();
			}
		}
	}

	public MagicEyeCommandFragment getMCommandFragment() {
		return mCommandFragment;
	}
	
	public void generateParamDialog(final Command cmd){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.parameters));                
		 
		//generate a view with the parameters of the command
		LinearLayout viewDialog = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.params_dialog, null);
		viewDialog = FormGenerator.genForm(this,viewDialog,cmd,this); 
		alert.setView(viewDialog);
		// Kept so validateCommand can read the fields of the dialog currently open.
		mLinearLayout = viewDialog;

		alert.setPositiveButton(getResources().getString(R.string.ok),  new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {

		    }
		});
		
		alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    }
		});
		// Create the dialog
		dialog = alert.create();
		dialog.show();
		
		//set own listener here so the dialog stays open until the command is valid
		dialog.getButton(dialog.BUTTON_POSITIVE).setOnClickListener(new MySendCommandListener(cmd,this,dialog));		 
	}

	public void parseXML(){
	    ParserXML parser = new ParserXML(this);
	    List<ConfigDCB> configDCB = null;
	    //set here we parse and populate 
	    //check for language...
	    String lang = Locale.getDefault().getLanguage();
	    
	    configDCB = parser.parseXmlFile();
	    if(lang.equals("en")){
	      // configDCB is indexed by position: entry 0 is used for English and entry 1 for every
	      // other language. The parsed list must hold at least two entries.
	      MyConfigDCB.getInstance().init(configDCB.get(0).getDcbs(),configDCB.get(0).getCommonCmd());
	    }else{
		  MyConfigDCB.getInstance().init(configDCB.get(1).getDcbs(),configDCB.get(1).getCommonCmd());	    	
	    }
	}
	
	//this is called from custom listener over the button send of alert dialog
	@Override
	public void sendCommandUser(Command cmd) {
		ValidateCommand vc = validateCommand(cmd);
		if(!vc.isValid()){
			String txt = getResources().getString(R.string.empty_field);
			Toast toast = Toast.makeText(this, txt, Toast.LENGTH_SHORT);
			toast.show();
		}else{
			//here process to other task to send command to device
			sendCommand(vc.getCmd());
			// The dialog is dismissed only when every field is filled.
			dialog.dismiss();
		}
	}

	public void navigationUp(View v){
		NavUtils.navigateUpFromSameTask(this);
	}
	
	//called when the file transfer to the device finishes
	@Override
	public void onScpResponse(Integer response) {
		//-1 means error
		if(response!=-1){
			// After a successful upload, the new config.xml is copied to config.xml.default on the
			// device.
			taskSendCommand = new SenderAsyncTask(this,"cp /opt/galsalia/magiceye/etc/config.xml /opt/galsalia/magiceye/etc/config.xml.default",this);
			taskSendCommand.execute();
		}else{
			refreshCommandField(getResources().getString(R.string.cmd_error));
			//and finally enable the list so the user can send other commands
			ListView list = (ListView)findViewById(android.R.id.list);
			// The list is re-enabled only on error here. On success the copy command's reply
			// re-enables it.
			list.setEnabled(true);
		}
	}

	//runs the confirmed command through its protocol
	@Override
	public void confirmCommand(Command cmd,String protocol) {
		//must dismiss this dialog. remmember that this dialog is not null
		confirmCommand.dismiss();

        //disable list
        ListView list = (ListView)findViewById(android.R.id.list);
        list.setEnabled(false);
		
		if(protocol.equals("ssh")){
            refreshCommandField(getResources().getString(R.string.running_cmd));
            //here we can send command to ssh
            taskSendCommand = new SenderAsyncTask(this,cmd.getFinalCommand(),this);
            taskSendCommand.execute();
		}else if(protocol.equals("scp")){
			//need a SSHManager Object to send the command
			MySSHManager sshManager = MySSHManager.getInstance();
			ArrayList<OriginDestFileScp> listFiles = new ArrayList<OriginDestFileScp>();
			String file = cmd.getFinalCommand();
			// The chosen file name is resolved in the magiceye etc directory and installed over
			// config.xml.
			OriginDestFileScp odfs = new OriginDestFileScp("/opt/galsalia/magiceye/etc/"+file,"/opt/galsalia/magiceye/etc/config.xml",false,"");
			listFiles.add(odfs);
			
			taskScp = new ScpAsyncTask(this,2,"root","192.168.1.99",sshManager.getConnPassword(),listFiles,this);
			taskScp.execute();			
		}
	}

}
