/*
 * Polls the blinker status with a remote read command while the screen is in the foreground. Each
 * tick of a Timer posts to a main-thread Handler, which starts a new IntermitentesAsyncTask, and
 * its result comes back through onIntermitenteResponse. That callback turns the matching indicator
 * green and sets the blinker flag on the ResultIntervention. An error reply sends the user back to
 * MainActivity. The next button passes the same ResultIntervention on to VibrationLDWActivity.
 */
package com.galsalia.ddt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galsalia.ddt.model.intervention.ResultIntervention;
import com.galsalia.ddt.ssh.IntermitentesAsyncTask;
import com.galsalia.ddt.ssh.MySSHManager;

import java.util.Timer;
import java.util.TimerTask;

public class FlashingLightsActivity extends Activity implements IntermitentesAsyncTask.IntermitentesListener, View.OnClickListener {
    /**
     * A reply equal to this marks the right blinker as seen.
     */
    private static final String FLASH_LIGHT_RIGHT_ON = "2";
    /**
     * A reply equal to this marks the left blinker as seen.
     */
    private static final String FLASH_LIGHT_LEFT_ON = "1";
    private IntermitentesAsyncTask task;
    private ResultIntervention mResultIntervention;
    /**
     * A new timer is made on each onResume and cancelled in onPause.
     */
    private Timer timer;
	/**
	 * Time of the last accepted button click, from SystemClock.elapsedRealtime, used to drop
	 * double taps.
	 */
	private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flashing_lights);

        // Both indicators start red and turn green only when a matching reply arrives.
        GradientDrawable bgShape = (GradientDrawable) findViewById(R.id.status_flashing_left).getBackground();
        //Set the current status to green/red.
        bgShape.setColor(Color.RED);

        GradientDrawable bgShapeRight = (GradientDrawable) findViewById(R.id.status_flashing_right).getBackground();
        bgShapeRight.setColor(Color.RED);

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
        // Starting the polling here and stopping it in onPause keeps remote reads to the time the
        // screen is visible.
        periodicCheck();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancel stops later ticks, but a runnable already posted to the handler can still start
        // one more task.
        timer.cancel();
    }

    @Override
    public void onIntermitenteResponse(String response, boolean right) {
        Log.d("Intermitentes", response);
        if (response.equals(FLASH_LIGHT_RIGHT_ON)) {
            GradientDrawable bgShape = (GradientDrawable) findViewById(R.id.status_flashing_right).getBackground();
            //Set the current status to green/red.
            bgShape.setColor(Color.GREEN);
            //Set result to True. Right lights pass the test.
            mResultIntervention.getResultLdw().setRightBlinker(true);
        } else if (response.equals(FLASH_LIGHT_LEFT_ON)) {
            GradientDrawable bgShape = (GradientDrawable) findViewById(R.id.status_flashing_left).getBackground();
            //Set the current status to green/red.
            bgShape.setColor(Color.GREEN);
            //Set result to True. Left lights pass the test.
            mResultIntervention.getResultLdw().setLeftBlinker(true);
        } else if (response.contains(MySSHManager.ERR_TAG)) {
            // The error check is a substring test, so any reply that contains ERR_TAG ends the
            // test.
            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.device_disconnected), Toast.LENGTH_SHORT);
            toast.show();
            final Intent intent = new Intent(this, MainActivity.class);				                    
            // CLEAR_TOP returns to an existing MainActivity, and finish removes this screen in
            // either case.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * This function is called to navigate to parent activity.
     *
     * @param v
     */
    public void navigationUp(View v) {
        onBackPressed();
    }

    /**
     * Method that launches one IntermitentesAsyncTask every 3 seconds and checks the status of the
     * flashing lights.
     */
    public void periodicCheck() {
        // The Handler is created during onResume and so is bound to the main looper. TimerTask.run
        // executes on the Timer's own thread, so posting moves the AsyncTask's creation and start
        // onto the main thread.
        final Handler handler = new Handler();
        timer = new Timer();
        final FlashingLightsActivity activity = this;
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final String cmd = "/opt/galsalia/magiceye/bin/mc_read 6";
                        IntermitentesAsyncTask task = new IntermitentesAsyncTask(activity, cmd, activity, true);
                        task.execute();
                    }
                });
            }
        };
        // The first tick runs at once and later ones about 3000 ms apart, with fixed-delay
        // scheduling. Each tick starts a new task whether or not the previous one has replied.
        timer.schedule(doAsynchronousTask, 0, 3000L); //execute in every 3000 ms

    }
    /**
     * Clicks less than 1000 ms after the last accepted click are ignored. For example, with taps
     * at 0, 600 and 1200 ms, only the taps at 0 and 1200 are handled, because the ignored tap does
     * not reset the timer.
     */
    @Override
    public void onClick(View v) {
        // mis-clicking prevention, using threshold of 1000 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }else {
            mLastClickTime = SystemClock.elapsedRealtime();
		 // Check which button was pressed
            if (v == findViewById(R.id.btn_back)) {
                // Back leaves without carrying the blinker results anywhere.
                onBackPressed();
            } else if (v == findViewById(R.id.btn_next)) {
                // The next step gets the ResultIntervention with whatever blinker flags have been
                // set so far, even if one or both blinkers were never seen.
                Intent nextActivity = new Intent(this, VibrationLDWActivity.class);
                nextActivity.putExtra("resultIntervention", mResultIntervention);																						
                this.startActivity(nextActivity);												
            }
        }
		
    }
	    	
}
