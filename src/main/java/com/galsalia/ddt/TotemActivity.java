/*
 * Lets the user pick a configuration command from a list fragment, optionally fill in its
 * parameters in a dialog, and run it on the device over SSH, showing the reply on screen. On first
 * creation it loads the XML command set for the device language into MyConfigDCB and attaches the
 * list fragment. A picked command with no parameters goes straight to sendCommand. Otherwise
 * generateParamDialog builds a form, and validateCommand assembles the final shell line from the
 * form's children, quoting text input. sendCommand disables the list until onReceivedResponse
 * re-enables it, so one command runs at a time.
 */
package com.galsalia.ddt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galsalia.ddt.fragment.TotemCommandFragment;
import com.galsalia.ddt.interfaces.IValidateCommandListener;
import com.galsalia.ddt.listener.MySendCommandListener;
import com.galsalia.ddt.model.Command;
import com.galsalia.ddt.model.ConfigDCB;
import com.galsalia.ddt.model.MyConfigDCB;
import com.galsalia.ddt.model.MyDCB;
import com.galsalia.ddt.model.SpinnerOptions;
import com.galsalia.ddt.model.ValidateCommand;
import com.galsalia.ddt.parser.ParserXML;
import com.galsalia.ddt.ssh.SenderAsyncTask;
import com.galsalia.ddt.utils.FormGenerator;

import java.util.List;
import java.util.Locale;

public class TotemActivity extends Activity implements TotemCommandFragment.OnFragmentInteractionListener, SenderAsyncTask.ISenderListener ,IValidateCommandListener {

    private static final String TAG_FRAGMENT    = "tag_command_fragment";
    private TotemCommandFragment mCommandFragment;
    /**
     * Current parameter dialog. sendCommandUser dismisses it once the entered values pass
     * validation.
     */
    private AlertDialog dialog=null;
    private SenderAsyncTask taskSendCommand;
    /**
     * Form layout of the open parameter dialog, which validateCommand scans to read the entered
     * values.
     */
    private LinearLayout mLinearLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_totem);

        // On recreation the fragment manager restores the fragment itself, so the fragment is only
        // looked up by tag and the XML is not parsed again.
        if(savedInstanceState == null) {
            mCommandFragment    = TotemCommandFragment.newInstance();
            getFragmentManager().beginTransaction()
                    .replace(R.id.list_command_container, mCommandFragment, this.TAG_FRAGMENT)
                    .commit();
            this.parseXML();
        }else{
            mCommandFragment = (TotemCommandFragment)getFragmentManager().findFragmentByTag(this.TAG_FRAGMENT);
        }

    }//onCreate

    public void parseXML(){
        ParserXML parser = new ParserXML(this);

        String lang      = Locale.getDefault().getLanguage();
        List<ConfigDCB> configDCB  = parser.parseXmlFile();
        // first entry for English, second for any other language
        if(lang.equals("en")) {
            // Any non-English locale needs a second entry in the parsed list.
            MyConfigDCB.getInstance().init(configDCB.get(0).getDcbs(), configDCB.get(0).getCommonCmd());
        }else{
            MyConfigDCB.getInstance().init(configDCB.get(1).getDcbs(), configDCB.get(1).getCommonCmd());
        }
    }

    @Override
    public void onFragmentInteraction(String command) {
        // The tapped label is the key into the "configuracion" command map, so it must match a key
        // there.
        Command cmd = MyDCB.getInstance().getCommandsForType("configuracion").get(command);

        TextView lbl_cmd = (TextView) findViewById(R.id.lbl_cmd);
        lbl_cmd.setText(command);
        // Commands with parameters wait for the dialog. Others run immediately with their stored
        // final command.
        if(cmd.getListParam().size() > 0){
            generateParamDialog(cmd);
        }else{
            sendCommand(cmd);
        }
    }//onFragmentInteraction

    public void sendCommand(Command cmd){
        ListView list = (ListView) findViewById(android.R.id.list);
        // Stays disabled until onReceivedResponse re-enables it, so only one command is in flight
        // from this screen.
        list.setEnabled(false);
        refreshCommandField(getResources().getString(R.string.running_cmd));
        taskSendCommand = new SenderAsyncTask(this, cmd.getFinalCommand(), this);
        taskSendCommand.execute();
    }//sendCommand

    private void refreshCommandField(String response) {
        TextView tv = (TextView)  findViewById(R.id.cmd_response);
        tv.setText(response);
    }//refreshCommand

    public void generateParamDialog(Command cmd){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(this.getResources().getString(R.string.parameters));
        LinearLayout viewDialog  = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.params_dialog, null);
        viewDialog               = FormGenerator.genForm(this, viewDialog, cmd, this);

        alert.setView(viewDialog);
        mLinearLayout =  viewDialog;
        // Both buttons get empty listeners only so that they are created. The positive button's
        // listener is replaced after show(), because AlertDialog buttons exist only from then on,
        // and the default handler would close the dialog even on invalid input.
        alert.setPositiveButton(this.getResources().getString(R.string.btn_send), new  DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        alert.setNegativeButton(this.getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        dialog                   = alert.create();

        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new MySendCommandListener(cmd, this, dialog));

    }//generateParamDialog

    @Override
    public void onReceivedResponse(String response) {
        // A command with no output is shown as the success message instead of a blank field.
        if(response.equals("")) { response = this.getResources().getString(R.string.cmd_ok); }
        refreshCommandField(response);
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setEnabled(true);
    }//onReceivedResponse

    @Override
    public void sendCommandUser(Command cmd ){
        ValidateCommand vc = validateCommand(cmd);
        if(!vc.isValid()){
            String txt = getResources().getString(R.string.empty_field);
            Toast toast = Toast.makeText(this, txt, Toast.LENGTH_SHORT);
            toast.show();
        }else {
            sendCommand(vc.getCmd());
            dialog.dismiss();
        }
    }//sendCommandUser

    public ValidateCommand validateCommand(Command cmd) {
        String operacion    =  cmd.getOperacion();
        // Parameters are appended in child order, each followed by a space. For example, operation
        // "set", a text field holding it's and a spinner literal "on" give: set 'it'\''s' on
        operacion    += " " ;
        boolean valid = true;
        int childCount = mLinearLayout.getChildCount();
        for(int i = 0; i < childCount; i++){
            View v = mLinearLayout.getChildAt(i);
            if(v instanceof EditText){
                EditText parameter = (EditText)v;

                String strParam = parameter.getText().toString();
                if (strParam.equals("")) {
                    // An empty field marks the command invalid, but the loop continues, so the
                    // final command is still stored on cmd.
                    valid = false;
                } else {
                    operacion += shellQuote(strParam) + " ";
                }

            }else if(v instanceof Spinner){
                Spinner spinner   = (Spinner) v;
                operacion += ((SpinnerOptions)spinner.getSelectedItem()).getLiteral() + " ";
            }

        }
        cmd.setFinalCommand(operacion);
        return new ValidateCommand(valid, cmd);
    }

    private static String shellQuote(String value) {
        // Wraps the text in single quotes and turns each embedded quote into '\'' so that the
        // shell reads the value as one literal word.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    public void navigationUp(View v){
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    public void onBackPressed() {
        // cancel all async tasks
        this.cancelAsyncTasks();
        finish();
    }//onBackPressed

    private void cancelAsyncTasks(){
        if(this.taskSendCommand != null){
            // Acts only while the task is running.
            if(taskSendCommand.getStatus() == AsyncTask.Status.RUNNING) {
                taskSendCommand.onCancelled();
            }
        }
    }//cancelAsynckTasks
}//class
