/*
 * Final review of an intervention: on creation it runs a fixed remote command through
 * SenderAsyncTask and shows a wait dialog, and the reply sets the camera status before
 * initStatuses fills the summary fields and the green or red indicators from the
 * ResultIntervention passed in the intent. Saving goes through a confirmation dialog to saveXML,
 * which stamps comments, date and time onto CommonData, builds the XML with GeneratorXML and
 * writes it to a results folder in app-private storage. A successful write shows a dialog whose
 * button returns to MainMenuActivity; a failure shows an error dialog instead.
 */
package com.galsalia.ddt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galsalia.ddt.model.intervention.CommonData;
import com.galsalia.ddt.model.intervention.ResultDcb;
import com.galsalia.ddt.model.intervention.ResultIntervention;
import com.galsalia.ddt.ssh.SenderAsyncTask;
import com.galsalia.ddt.utils.GeneratorXML;
import com.galsalia.ddt.utils.SshErrorHandler;
import com.galsalia.ddt.utils.TimestampGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

//메인 자가 테스트 결과 활동 검토
public class CheckListActivity extends Activity implements SenderAsyncTask.ISenderListener, View.OnClickListener
{
	private static final String RESULT_DIR = "ddt_results"; //결과 디렉터리
	private static final String XML_EXTENSION = ".xml";     //xml 확장자
	private static final String SLASH = "/"; //슬래시

	private static final String TAG_ERROR = "ERROR"; //에러 태그
	/**
	 * Reply value, after newlines are removed, that marks the camera as working.
	 */
	private static final String CAMERA_OK = "1"; //카메라값 설정

	private AlertDialog mProgressDialog;
	private ResultIntervention mResultIntervention; //자가 테스트 결과
	private long mLastClickTime = 0; //두번 클릭 방지

	@Override
	protected void onCreate(Bundle savedInstanceState) { //생성
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_list);

		findViewById(R.id.btn_save).setOnClickListener(this); // btn_save버튼
		findViewById(R.id.btn_back).setOnClickListener(this); //btn_back버튼

		Bundle extras = getIntent().getExtras(); //검토 검사 정보 전달
		if (extras != null) {
			// Stays null without extras; initStatuses, onReceivedResponse and saveXML all
			// dereference it, so the starting intent must carry it under this key.
			mResultIntervention = extras.getParcelable("resultIntervention");
		}

		String cmd = "/opt/galsalia/config/ddt_config 18";
		// This activity is passed as listener, so the reply arrives in onReceivedResponse, and the
		// summary is not filled until then.
		SenderAsyncTask sender = new SenderAsyncTask(this, cmd, this);
		sender.execute();

		mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.wait_dialog_msg), getResources().getString(R.string.making_auto_test), true); //다이얼로그
	}

	public void navigationUp(View v) { //뒤로 가기
		onBackPressed();
	}

	private void initStatuses() { //총정보
		CommonData cd = mResultIntervention.getCommonData();

		TextView manufactureView = (TextView) findViewById(R.id.num_obra_value); //제조번호
		manufactureView.setText(cd.getManufactureNumber());

		TextView busNumView = (TextView) findViewById(R.id.num_bus_value); //차량번호
		busNumView.setText(cd.getBusNumber());

		TextView installatorView = (TextView) findViewById(R.id.name_installator_value);
		installatorView.setText(cd.getOperatorName());

		TextView placeView = (TextView) findViewById(R.id.place_value); //검사위치
		placeView.setText(cd.getInterventionPlace());

		TextView customerView = (TextView) findViewById(R.id.customer_value); //고객
		customerView.setText(cd.getClient());

		TextView busModelView = (TextView) findViewById(R.id.bus_model_value); //차량모델
		busModelView.setText(cd.getBusModel());

		TextView chassisModelView = (TextView) findViewById(R.id.chassis_model_value); //섀시 모델
		chassisModelView.setText(cd.getChassisModel());

		TextView plateView = (TextView) findViewById(R.id.plate_num_value); //번호판
		plateView.setText(cd.getNumberPlate());

		ResultDcb resultDcb = mResultIntervention.getResultDcb();
		// Each indicator's background must be a GradientDrawable for this cast to succeed; its
		// fill turns green when the matching ResultDcb flag is true and red otherwise.
		GradientDrawable bgShape = (GradientDrawable) findViewById(R.id.status_light).getBackground(); //상태 표시
		if (resultDcb.isLights()) bgShape.setColor(Color.GREEN);
		else bgShape.setColor(Color.RED);

		bgShape = (GradientDrawable) findViewById(R.id.status_left_seat).getBackground(); //상태 표시
		if (resultDcb.isLeftVibration()) bgShape.setColor(Color.GREEN);
		else bgShape.setColor(Color.RED);

		bgShape = (GradientDrawable) findViewById(R.id.status_right_seat).getBackground(); //상태 표시
		if (resultDcb.isRightVibration()) bgShape.setColor(Color.GREEN);
		else bgShape.setColor(Color.RED);

		bgShape = (GradientDrawable) findViewById(R.id.status_button).getBackground(); //상태 표시
		if (resultDcb.isButton()) bgShape.setColor(Color.GREEN);
		else bgShape.setColor(Color.RED);

		bgShape = (GradientDrawable) findViewById(R.id.camera).getBackground(); //상태 표시
		if (resultDcb.isCamera()) bgShape.setColor(Color.GREEN);
		else bgShape.setColor(Color.RED);
	}

	@Override
	public void onReceivedResponse(String response) { //응답 받을때
		SshErrorHandler.sshErrorHandler(response, getApplicationContext(), this, mProgressDialog);

		// Removes every newline, so a reply of "1\n" equals CAMERA_OK and sets the camera true,
		// while "0\n", an empty reply or any other text sets it false.
		String cameraResult = response.replaceAll("\\n", "");

		ResultDcb resultDcb = mResultIntervention.getResultDcb();
		if (cameraResult.equals(CAMERA_OK)) resultDcb.setCamera(true);// 카메라 확인
		else resultDcb.setCamera(false);

		// Filled only after the camera flag is set, so the camera indicator reflects this reply.
		initStatuses();
		mProgressDialog.dismiss();
	}

	private void saveXML() { //정보 저장(XML)
		try {
			EditText et = (EditText) findViewById(R.id.test_comments); 
			CommonData cd = mResultIntervention.getCommonData();
			// Comments are copied from the text box at save time, replacing any earlier value.
			cd.setTestComments(et.getText().toString());

			// Date and time are taken at save time, and the file name below is formatted from
			// these stored values, so the name matches the moment of saving.
			cd.setInterventionDate(TimestampGenerator.genInterventionDate());
			cd.setInterventionHour(TimestampGenerator.genInterventionTime());

			// The SIM id is emptied before generation, so the XML is built from an empty SIM id.
			mResultIntervention.getResultDcb().setIdSim("");

			String xml = GeneratorXML.genInterventionXml(mResultIntervention); // xml 생성

			String date = TimestampGenerator.genInterventionDate(cd.getInterventionDate()); //날짜 정보
			String time = TimestampGenerator.genInterventionTime(cd.getInterventionHour()); //검사 시간
			String customer = cd.getClient(); //고객(회사)
			String product = cd.getTypeDevice(); //장치 타입

			String manufactureNumber = cd.getManufactureNumber(); //제조번호
			String plate = cd.getNumberPlate(); //번호판
			String numBus = cd.getBusNumber(); //차량번호

			// Seven CommonData parts joined with underscores and ending in the .xml extension.
			String fileName = date + "_" + time + "_" + customer + "_"
					+ product + "_" + manufactureNumber + "_" + plate + "_"
					+ numBus + XML_EXTENSION; //총정보로 이름 지정

			// Example: client "North Line" and plate "AB/12" become "North-Line" and "AB12", so
			// the name has no spaces and no path separator.
			fileName = fileName.replaceAll(" ", "-"); // 공백 변환
			fileName = fileName.replaceAll("/", ""); // 슬래시 제거

			// The child path is resolved under getFilesDir(), giving a results folder in
			// app-private storage; mkdirs returns false when it already exists, and that result is
			// not used.
			File myDir = new File(getFilesDir(), "/results");
			myDir.mkdirs();

			File fileWithinMyDir = new File(myDir, fileName);

			try {
				// Opens for overwrite, so a second save whose name parts all match replaces the
				// first file.
				FileOutputStream out = new FileOutputStream(fileWithinMyDir); //저장
				// Encoded with the platform default charset.
				byte[] contentInBytes = xml.getBytes();
				try {
					out.write(contentInBytes);
					out.flush();
				} finally {
					// Closed in finally so the stream is released even when write or flush throws.
					out.close();
				}

				AlertDialog.Builder alert = new AlertDialog.Builder(this); //알림창
				alert.setTitle(getResources().getString(R.string.save_successful));
				alert.setMessage(getResources().getString(R.string.save_successful_msg));

				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() { // 정상
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(getApplicationContext(), MainMenuActivity.class);
						// If MainMenuActivity is already in the task, this flag brings it back and
						// closes the activities above it, including this one.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});

				alert.show();
			} catch (Exception e) {
				showError(); //에러
			}
		} catch (IOException e) {
			// Logs the message under the ERROR tag, then shows the same error dialog.
			Log.d(TAG_ERROR, e.getMessage());
			showError();
		}
	}

	private void showError() { //에러
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.error));
		alert.setMessage(getResources().getString(R.string.xml_save_error));
		// A null listener means the button only closes the dialog.
		alert.setPositiveButton("Ok", null);
		alert.show();
	}

	@Override
	public void onClick(View v) {
		// 두번클릭 방지 1초
		if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();

		
		if (v == findViewById(R.id.btn_save)) { //save선택
			AlertDialog.Builder alert = new AlertDialog.Builder(this); //창
			alert.setTitle(getResources().getString(R.string.save_confirm));
			alert.setMessage(getResources()
					.getString(R.string.save_confirm_msg));

			alert.setPositiveButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() { // 확인
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// saveXML runs only after the operator confirms; cancel has no
							// listener and just closes the dialog.
							saveXML(); //XML 저장
						}
					});
			alert.setNegativeButton(getResources().getString(R.string.cancel),null);
			alert.show();
		}
		else if (v == findViewById(R.id.btn_back)) { // 뒤로
			onBackPressed();
		}
	}
}
