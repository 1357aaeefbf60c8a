/*
 * Shows a menu whose two buttons open either the results viewer or the XML sending screen. Both
 * buttons share one click handler, which ignores taps that arrive within one second of the last
 * accepted tap, so a double tap opens only one screen.
 */
package com.galsalia.ddt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NavUtils;
import android.view.View;

public class ResultsActivity extends Activity implements View.OnClickListener {
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);

        findViewById(R.id.btn_view_results).setOnClickListener(this);
        findViewById(R.id.btn_send_results).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap at 5600 ms after one accepted at 5000 ms is dropped. Only accepted taps move the
        // reference time forward, so a tap at 6100 ms is accepted.
        if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();

        if(v == findViewById(R.id.btn_view_results)){
            Intent resultsActivity = new Intent(this, ViewResultsActivity.class);
            startActivity(resultsActivity);
        }else if(v == findViewById(R.id.btn_send_results)){
            Intent sendActivity = new Intent(this, SendXmlActivity.class);
            startActivity(sendActivity);
        }
    };//onClick

    public void navigationUp(View v){
        NavUtils.navigateUpFromSameTask(this);
    }
}//class
