/*
 * Polls the connected device once per second over SSH for a speed reading and shows it on screen.
 * It also lets the operator send that reading as a speed threshold and record whether radio_ok is
 * checked before moving to the LDW checklist. A Timer started in onResume and cancelled in onPause
 * posts each poll to the main thread, where a SenderAsyncTask runs the shell command and calls
 * back onReceivedResponse(String). The threshold button reads the label the last poll filled and
 * sends it through a CustomSenderAsyncTask tagged "1", whose reply arrives in the other
 * onReceivedResponse. The ResultIntervention received in the intent is updated and passed on to
 * the next screen.
 */
package com.galsalia.ddt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galsalia.ddt.model.AsyncTaskResponse;
import com.galsalia.ddt.model.intervention.ResultIntervention;
import com.galsalia.ddt.ssh.CustomSenderAsyncTask;
import com.galsalia.ddt.ssh.MySSHManager;
import com.galsalia.ddt.ssh.SenderAsyncTask;

import java.util.Timer;
import java.util.TimerTask;

public class SpeedActivity extends Activity
                            implements SenderAsyncTask.ISenderListener,
                                       CustomSenderAsyncTask.ICustomSenderListener,
                                       View.OnClickListener {
    /**
     * Exclusive lower bound for the threshold: 21 is sent, but 20 is rejected with a toast.
     */
    private static final int MIN_SPEED = 20;
    private long mLastClickTime = 0;
    /**
     * Intervention record received from the previous screen under "resultIntervention". It stays
     * null if the intent had no extras.
     */
    private ResultIntervention mResultIntervention;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed);

        findViewById(R.id.btn_speed_threshold).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            mResultIntervention = extras.getParcelable("resultIntervention");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        periodicCheck();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Relies on onResume having created the timer. Stopping it here keeps polling from running
        // while the screen is hidden.
        timer.cancel();
    }

    public void navigationUp(View v){
        onBackPressed();
    }

    private void setTestingInfoData() {
        RadioButton rb = (RadioButton) findViewById(R.id.radio_ok);

        if(rb.isChecked()){
            mResultIntervention.getResultLdw().setSpeed(true);
        }else {
            mResultIntervention.getResultLdw().setSpeed(false);
        }
    }

    public void periodicCheck(){
        // The Handler binds to the calling thread's looper. Since onResume calls this method on
        // the main thread, every post below lands there, so each SenderAsyncTask is created and
        // executed on the UI thread rather than on the Timer thread.
        final Handler handler = new Handler();
        timer = new Timer();
        final SpeedActivity activity = this;
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // Reads value 4 first and, depending on whether it equals 0, prints
                        // reading 10 or reading 7. Only that final output comes back as the
                        // response.
                        String cmd = "result=`/opt/galsalia/magiceye/bin/mc_read 4` && if [ $result -eq \"0\" ]; then /opt/galsalia/magiceye/bin/mc_read 10; else /opt/galsalia/magiceye/bin/mc_read 7; fi";

                        SenderAsyncTask task = new SenderAsyncTask(activity, cmd, activity);
                        task.execute();

                    }
                });
            }
        };
        // A new task starts every second, whether or not the previous reply has arrived.
        timer.schedule(doAsynchronousTask, 0, 1000); //execute every second
    }

    @Override
    public void onReceivedResponse(String response) {
        // Strips newlines and spaces, so a reply of "42" plus a trailing newline shows as "42",
        // the form that the threshold button's digit check expects.
        String s = response.replaceAll("\\n","").replaceAll(" ","");
        if(s.contains(MySSHManager.ERR_TAG)){
            String msg = getResources().getString(R.string.device_disconnected);
            Toast toast = Toast.makeText(getApplicationContext(), msg , Toast.LENGTH_SHORT);
            toast.show();

            Intent intent = new Intent(this,MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
            finish();
            return;
        }
        TextView tv = (TextView)findViewById(R.id.lbl_speed_value);
        tv.setText(s);
    }

    @Override
    public void onClick(View v) {
        if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();

        if(v == findViewById(R.id.btn_back)){
            onBackPressed();
        }else if(v == findViewById(R.id.btn_next)){
            Intent nextActivity=  new Intent(this, CheckListLDWActivity.class);
            setTestingInfoData();
            nextActivity.putExtra("resultIntervention", mResultIntervention);
            startActivity(nextActivity);
        }else if(v == findViewById(R.id.btn_speed_threshold)){
            String cmd = "/opt/galsalia/magiceye/bin/mm_diagnosys.sh 11 ";
            TextView tv              = (TextView) findViewById(R.id.lbl_speed_value);
            String speedValue            = tv.getText().toString();
            // Only a label made entirely of digits proceeds. Any other text is ignored without
            // feedback.
            if(speedValue.matches("^?\\d+$")) {
               int nSpeed =  Integer.parseInt(speedValue);
               if( nSpeed > MIN_SPEED) {
                   // For a reading of 35, the command ends in "mm_diagnosys.sh 11 35".
                   cmd += speedValue;
                   CustomSenderAsyncTask task = new CustomSenderAsyncTask(this, "1", cmd, this);
                   task.execute();
               }else{
                   String msg = "La velocidad debe ser mayor que " + MIN_SPEED + " km/h";
                   Toast toast = Toast.makeText(getApplicationContext(), msg , Toast.LENGTH_SHORT);
                   toast.show();

               }
            }

        }
    }

    @Override
    public void onReceivedResponse(AsyncTaskResponse response) {
        // Only the threshold command is sent with id "1". Its reply either signals a lost
        // connection, which returns to MainActivity as the polling callback does, or is shown as a
        // toast.
        if(response.getIdCmd().equals("1")) {
            if (response.getResponse().contains(MySSHManager.ERR_TAG)) {
                String msg = "Se ha perdido la conexi\u00f3n con el dispositivo";
                Toast toast = Toast.makeText(getApplicationContext(), msg , Toast.LENGTH_SHORT);
                toast.show();

                Intent intent = new Intent(this,MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
                finish();
                return;
            }else{
                Toast toast = Toast.makeText(getApplicationContext(), response.getResponse(), Toast.LENGTH_SHORT);
                toast.show();
            }
        }


    }
}//class
