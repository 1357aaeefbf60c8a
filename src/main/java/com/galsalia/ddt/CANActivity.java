/*
 * Shows live CAN readings for the vehicle under test and records whether the operator judged each
 * one correct. While the screen is resumed, periodicCheck uses a Timer to post a CustomRunnable to
 * a main-thread Handler every 2000 ms, and each reply comes back through onReceivedResponse, which
 * fills the speed, rpm, odometer and fuel labels. onPause cancels the timer and any running
 * request, and onResume starts a new cycle. On next, the radio choices are written into the
 * ResultCan of the ResultIntervention received from the previous screen, and that result is passed
 * to the checklist screen chosen by working mode.
 */
package com.galsalia.ddt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galsalia.ddt.model.intervention.ResultCan;
import com.galsalia.ddt.model.intervention.ResultIntervention;
import com.galsalia.ddt.ssh.SenderAsyncTask;
import com.galsalia.ddt.utils.CustomRunnable;
import com.galsalia.ddt.utils.ParserString;
import com.galsalia.ddt.utils.SshErrorHandler;

import java.util.Timer;
import java.util.TimerTask;

//메인 검사 > 자가 결정 테스트 > CAN정보
public class CANActivity extends Activity implements SenderAsyncTask.ISenderListener, View.OnClickListener
{
	private AlertDialog mProgressDialog;
	private ResultIntervention mResultIntervention; //검사 정보
	private long mLastClickTime = 0; //마지막 선택 시간

	private Timer timer; 
	/**
	 * Recreated on every periodicCheck call, so onPause always works on the runnable of the
	 * current polling cycle.
	 */
	CustomRunnable 	myRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) //생성
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_can);

		findViewById(R.id.btn_next).setOnClickListener(this); //다음 선택
		findViewById(R.id.btn_back).setOnClickListener(this); //이전 선택

		Bundle extras = getIntent().getExtras(); //검사 정보 전달
		if (extras != null) {
			// Stays null when the intent has no extras; setTestingInfoData and the next-button
			// branch dereference it, so the starting intent must carry it under this key.
			mResultIntervention = extras.getParcelable("resultIntervention"); //검사 정보 얻기
		}

		mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.wait_dialog_msg), getResources().getString(R.string.reading_can), true); //다이알로그 표시
	}

	@Override
	protected void onResume() { //현재 나타낼 때(실행)
		super.onResume();
		// Polling starts here rather than in onCreate, so it restarts each time the screen returns
		// after onPause stopped it.
		periodicCheck();
	}

	@Override
	protected void onPause() { //일시중지
		super.onPause();

		// Stops further posts; a runnable already posted to the Handler may still run once.
		timer.cancel();

		// cancel is called only when the runnable currently holds an async task.
		SenderAsyncTask sender = myRunnable.getAsyncTask(); //후작업
		if (sender!=null) myRunnable.cancel();
	}  

	@Override
	public void onReceivedResponse(String response) { //응답 받을때
		mProgressDialog.dismiss(); //창 닫기
		SshErrorHandler.sshErrorHandler(response, getApplicationContext(), this, mProgressDialog); // 에러

		// Each value comes from a fixed field position of the response (1, 3, 5, 10 and 11) with
		// its unit label; field 10 goes through the decimal parser, the others through the integer
		// parser.
		String velCAN = ParserString.parseIntegerCAN(response, 1, "km/h"); //속도
		TextView velValue = (TextView) findViewById(R.id.lbl_vel_value); //속도값
		velValue.setText(velCAN);

		String rpm = ParserString.parseIntegerCAN(response, 3, "rpm"); //분당 회전수
		TextView rpmValue = (TextView) findViewById(R.id.lbl_rpm_value); //회전수 값
		rpmValue.setText(rpm);

		String odometro = ParserString.parseIntegerCAN(response, 5, "km"); //주행거리계
		TextView odometerValue = (TextView) findViewById(R.id.lbl_odometro_value); //주행거리 값
		odometerValue.setText(odometro);

		String consAcum = ParserString.parseDecimalCAN(response, 10, "L/h"); //연료 소비량(LS)
		TextView consAcumValue = (TextView) findViewById(R.id.lbl_cons_acum_value); //소비값
		consAcumValue.setText(consAcum);

		String consInst = ParserString.parseIntegerCAN(response, 11, "km/L"); //연비
		TextView consInstValue = (TextView) findViewById(R.id.lbl_cons_inst_value); //연비값
		consInstValue.setText(consInst);

	}

	private void setTestingInfoData() //정보 설정
	{
		RadioButton avgFuelOk = (RadioButton) findViewById(R.id.radio_can_avg_fuel_ok); //평균 연료 소비량값(LS)
		ResultCan rc = mResultIntervention.getResultDcb().getResultCan();
		// Both branches write the flag, so an unchecked button replaces an earlier true with
		// false.
		if (avgFuelOk.isChecked()) rc.setAvgFuelCons(true); //확인하면 참
		else rc.setAvgFuelCons(false);

		RadioButton instFuelOk = (RadioButton) findViewById(R.id.radio_can_inst_fuel_ok); //순간연비값
		if (instFuelOk.isChecked()) rc.setInstFuelCons(true); //확인하면 참
		else rc.setInstFuelCons(false);

		RadioButton odomOk = (RadioButton) findViewById(R.id.radio_can_odom_ok); //주행거리계
		if (odomOk.isChecked()) rc.setOdometer(true); //확인하면 참
		else rc.setOdometer(false);

		RadioButton rpmOk = (RadioButton) findViewById(R.id.radio_can_rpm_ok); //엔진 회전 값
		if (rpmOk.isChecked()) rc.setRpm(true); //확인하면 참
		else rc.setRpm(false);

		RadioButton speedOk = (RadioButton) findViewById(R.id.radio_can_speed_ok); //속도 값
		if (speedOk.isChecked()) rc.setSpeed(true); //확인하면 참
		else rc.setSpeed(false);
	}

	public void navigationUp(View v) //뒤로 가기
	{
		onBackPressed();
	}

	public void periodicCheck() {
		myRunnable = new CustomRunnable(this, this);

		// Created on the main thread through onResume, so myRunnable runs on the UI thread even
		// though the TimerTask fires on the Timer's own thread.
		final Handler handler = new Handler();
		timer = new Timer();

		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
					handler.post(myRunnable);
				}
			};
		// The first run has zero delay, then it repeats every 2000 ms until timer.cancel in
		// onPause.
		timer.schedule(doAsynchronousTask, 0, 2000); //2초 마다
	}


	@Override
	public void onClick(View v) { //다음 or 이전 선택
		// 두번클릭 방지 1초
		if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();

		
		if (v == findViewById(R.id.btn_next)) { //다음 선택
			int workingMode = mResultIntervention.getResultDcb().getWorkingMode(); //작업 모드
			Intent nextActivity;
			// Modes 2 and 3 go to IpanelCheckListActivity; any other value, such as 1, goes to
			// FatigaIpanelCheckListActivity.
			if ((workingMode == 2) || (workingMode == 3))
				nextActivity = new Intent(this, IpanelCheckListActivity.class);
			else			
				nextActivity = new Intent(this, FatigaIpanelCheckListActivity.class);

			// Runs before putExtra so the forwarded ResultIntervention carries the radio choices.
			setTestingInfoData(); //정보 설정

			nextActivity.putExtra("resultIntervention", mResultIntervention);
			startActivity(nextActivity);
		}
		else if (v == findViewById(R.id.btn_back)) {
			onBackPressed(); //뒤로 가기
		}
	}
}
