/*
 * Reads LDW diagnostics from the device over SSH when the screen opens, shows them as a summary
 * with green or red indicators, and saves the whole intervention as an XML file. onCreate sends
 * the mc_read commands through a SenderAsyncTask and blocks the screen with a progress dialog.
 * onReceivedResponse checks the reply, picks a parser by installation mode, fills the views
 * through initStatuses and closes the dialog. The parsers write into the shared
 * ResultIntervention, which saveXML later stamps and serializes to the app's private results
 * folder.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsalia.ddt.model.intervention.CommonData;
import com.galsalia.ddt.model.intervention.ResultIntervention;
import com.galsalia.ddt.ssh.SenderAsyncTask;
import com.galsalia.ddt.utils.GeneratorXML;
import com.galsalia.ddt.utils.SshErrorHandler;
import com.galsalia.ddt.utils.TimestampGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CheckListLDWActivity extends Activity implements SenderAsyncTask.ISenderListener,
		View.OnClickListener {

	/**
	 * Intervention record received through the "resultIntervention" extra; the parsers write into
	 * its LDW result, initStatuses reads it back into the views, and saveXML serializes it.
	 */
	private ResultIntervention mResultIntervention;
	private static final String TAG_ERROR = "ERROR";
	/**
	 * Compared with the first reply line after its spaces are stripped: "0" selects the
	 * retrofitting label, and INTEGRAL's "1" selects the integral label.
	 */
	private static final String RETROFITTING = "0";
	/**
	 * A second reply line equal to "1" marks calibration as passed; any other value marks it
	 * failed.
	 */
	private static final String CALIBRATION_OK = "1";
	private static final String INTEGRAL = "1";
	private static final String XML_EXTENSION = ".xml";
	/**
	 * Elapsed-realtime milliseconds of the last accepted click, used by onClick to drop clicks
	 * less than one second apart.
	 */
	private long mLastClickTime = 0;
	/**
	 * Shown in onCreate while the readback runs; onReceivedResponse hands it to the SSH error
	 * handler and dismisses it after the views are filled.
	 */
	private AlertDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_list_ldw);

		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);

		// The installation mode is read from the intervention right after this, so the extra has
		// to be present.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.mResultIntervention = extras.getParcelable("resultIntervention");
		}
		String cmd;
		String installationMode = this.mResultIntervention.getResultLdw().getInstallationMode();
		// Plain "LDW" reads two values, chassis type and calibration; any other mode also reads
		// the radar value, so its reply has three lines and goes to parseResponseLdwLcw.
		if (installationMode.equals("LDW")) {
			cmd = "/opt/galsalia/magiceye/bin/mc_read 4; /opt/galsalia/magiceye/bin/mc_read 13;";
		} else {
			cmd = "/opt/galsalia/magiceye/bin/mc_read 4; /opt/galsalia/magiceye/bin/mc_read 13; /opt/galsalia/magiceye/bin/mc_read 28";
		}
		// The activity is both context and listener, so the reply comes back through
		// onReceivedResponse.
		SenderAsyncTask sender = new SenderAsyncTask(CheckListLDWActivity.this, cmd, CheckListLDWActivity.this);
		sender.execute();
		// This show overload makes the dialog indeterminate and not cancelable, so the screen
		// stays blocked until the reply dismisses it.
		this.mProgressDialog = ProgressDialog.show(CheckListLDWActivity.this,
							getResources().getString(R.string.wait_dialog_msg),
					        getResources().getString(R.string.making_auto_test),
					        true);
	}
		

	/**
	 * Copies the common data into the summary labels, then colours each indicator green when its
	 * LDW flag is true and red otherwise; it runs after parsing so the flags reflect the reply.
	 */
	private void initStatuses() {
		CommonData cd = this.mResultIntervention.getCommonData();

		// Test resume info
		TextView tvManufactureNumber = (TextView) findViewById(R.id.num_obra_value);
		tvManufactureNumber.setText(cd.getManufactureNumber());

		TextView tvBusNumber = (TextView) findViewById(R.id.num_bus_value);
		tvBusNumber.setText(cd.getBusNumber());

		TextView tvOperatorName = (TextView) findViewById(R.id.name_installator_value);
		tvOperatorName.setText(cd.getOperatorName());

		TextView tvPlace = (TextView) findViewById(R.id.place_value);
		tvPlace.setText(cd.getInterventionPlace());

		TextView tvCustomer = (TextView) findViewById(R.id.customer_value);
		tvCustomer.setText(cd.getClient());

		TextView tvBusModel = (TextView) findViewById(R.id.bus_model_value);
		tvBusModel.setText(cd.getBusModel());

		TextView tvChassisModel = (TextView) findViewById(R.id.chassis_model_value);
		tvChassisModel.setText(cd.getChassisModel());

		TextView tvPlateNumber = (TextView) findViewById(R.id.plate_num_value);
		tvPlateNumber.setText(cd.getNumberPlate());

		// LDW Statuses
		TextView tvInstallationMode = (TextView) findViewById(R.id.lbl_installation_mode);
		tvInstallationMode.setText(this.mResultIntervention.getResultLdw().getInstallationMode());

		TextView tvWorkingMode = (TextView) findViewById(R.id.lbl_working_mode);
		tvWorkingMode.setText(this.mResultIntervention.getResultLdw()
				.getTypeChassis());

		// Each indicator's background must be a GradientDrawable or this cast fails; setColor
		// replaces its fill colour.
		GradientDrawable bgShape = (GradientDrawable) findViewById(
				R.id.status_right_light).getBackground();
		if (this.mResultIntervention.getResultLdw().isRightBlinker()) {
			bgShape.setColor(Color.GREEN);
		} else {
			bgShape.setColor(Color.RED);
		}

		bgShape = (GradientDrawable) findViewById(R.id.status_left_light)
				.getBackground();
		if (this.mResultIntervention.getResultLdw().isLeftBlinker()) {
			bgShape.setColor(Color.GREEN);
		} else {
			bgShape.setColor(Color.RED);
		}

		bgShape = (GradientDrawable) findViewById(R.id.status_left_seat)
				.getBackground();
		if (this.mResultIntervention.getResultLdw().isLeftVibration()) {
			bgShape.setColor(Color.GREEN);
		} else {
			bgShape.setColor(Color.RED);
		}

		bgShape = (GradientDrawable) findViewById(R.id.status_right_seat)
				.getBackground();
		if (this.mResultIntervention.getResultLdw().isRightVibration()) {
			bgShape.setColor(Color.GREEN);
		} else {
			bgShape.setColor(Color.RED);
		}

		bgShape = (GradientDrawable) findViewById(R.id.status_button)
				.getBackground();
		if (this.mResultIntervention.getResultLdw().isButton()) {
			bgShape.setColor(Color.GREEN);
		} else {
			bgShape.setColor(Color.RED);
		}

		bgShape = (GradientDrawable) findViewById(R.id.status_speed)
				.getBackground();
		if (this.mResultIntervention.getResultLdw().isSpeed()) {
			bgShape.setColor(Color.GREEN);
		} else {
			bgShape.setColor(Color.RED);
		}

		bgShape = (GradientDrawable) findViewById(R.id.status_calibration)
				.getBackground();
		if (this.mResultIntervention.getResultLdw().isCalibration()) {
			bgShape.setColor(Color.GREEN);
		} else {
			bgShape.setColor(Color.RED);
		}
		String installationMode = this.mResultIntervention.getResultLdw().getInstallationMode();
		// The radar row appears only for the exact mode "LDW+FCW"; any other mode hides it, even
		// one whose reply was parsed with a radar line.
		if (installationMode.equals("LDW+FCW")) {
			LinearLayout llRadar = (LinearLayout) findViewById(R.id.layout_radar_communication);
			llRadar.setVisibility(View.VISIBLE);
			bgShape = (GradientDrawable) findViewById(R.id.status_radar)
					.getBackground();
			if (this.mResultIntervention.getResultLdw().isRadar()) {
				bgShape.setColor(Color.GREEN);
			} else {
				bgShape.setColor(Color.RED);
			}
		} else {
			LinearLayout llRadar = (LinearLayout) findViewById(R.id.layout_radar_communication);
			llRadar.setVisibility(View.GONE);
		}

	}

	@Override
	public void onReceivedResponse(String response) {
		// Splits on LF or CRLF, and split drops trailing empty strings, so "0\r\n1\r\n" gives
		// ["0", "1"], two lines.
		String[] lines = response.split("\\r?\\n");

		// When the handler reports an error the reply is not parsed, and the indicators show the
		// flags the intervention already held.
		boolean error = SshErrorHandler.sshErrorHandler(response, getApplicationContext(),
															CheckListLDWActivity.this, mProgressDialog);
		if (!error) {
		// No error
			String installationMode = this.mResultIntervention.getResultLdw().getInstallationMode();
			if (installationMode.equals("LDW")) {
				parseResponseLdw(lines);
			} else {
				parseResponseLdwLcw(lines);
			}
		}
		// Runs on either path, so the screen is filled before the progress dialog goes away.
		initStatuses();
		mProgressDialog.dismiss();
	}

	/**
	 * Expects exactly two lines, chassis code then calibration code; spaces inside a value are
	 * removed before comparing, so " 1 " becomes "1".
	 */
	private void parseResponseLdw(String[] lines) {
		if (lines.length == 2) {
			String typeChassis = lines[0].replace(" ", "");
			// Only the retrofitting case writes the working-mode label here; initStatuses later
			// sets that label from the stored chassis type in every case.
			if (typeChassis.equals(RETROFITTING)) {
				typeChassis = getResources().getString(R.string.retrofitting);
				TextView tvWorkingMode = (TextView) findViewById(R.id.lbl_working_mode);
				tvWorkingMode.setText(typeChassis);
			} else if (typeChassis.equals(INTEGRAL)) {
				typeChassis = getResources().getString(R.string.integral);
			} else {
				typeChassis = getResources().getString(R.string.unknown);
			}
			this.mResultIntervention.getResultLdw().setTypeChassis(typeChassis);
			lines[1] = lines[1].replace(" ", "");
			if (lines[1].equals(CALIBRATION_OK)) {
				this.mResultIntervention.getResultLdw().setCalibration(true);
			} else {
				this.mResultIntervention.getResultLdw().setCalibration(false);
			}
		} else {
			// Any other line count, such as a one-line reply, marks installation mode and chassis
			// type unknown and calibration failed.
			this.mResultIntervention.getResultLdw().setInstallationMode(
					getResources().getString(R.string.unknown));
			this.mResultIntervention.getResultLdw().setTypeChassis(
					getResources().getString(R.string.unknown));
			this.mResultIntervention.getResultLdw().setCalibration(false);
		}
	}

	/**
	 * Parses the first two lines the same way parseResponseLdw does, plus a third radar line, and
	 * needs exactly three lines.
	 */
	private void parseResponseLdwLcw(String[] lines) {
		if (lines.length == 3) {
			String typeChassis = lines[0].replace(" ", "");
			if (typeChassis.equals(RETROFITTING)) {
				typeChassis = getResources().getString(R.string.retrofitting);
				TextView tvWorkingMode = (TextView) findViewById(R.id.lbl_working_mode);
				tvWorkingMode.setText(typeChassis);
			} else if (typeChassis.equals(INTEGRAL)) {
				typeChassis = getResources().getString(R.string.integral);
			} else {
				typeChassis = getResources().getString(R.string.unknown);
			}
			this.mResultIntervention.getResultLdw().setTypeChassis(typeChassis);
			lines[1] = lines[1].replace(" ", "");
			if (lines[1].equals(CALIBRATION_OK)) {
				this.mResultIntervention.getResultLdw().setCalibration(true);
			} else {
				this.mResultIntervention.getResultLdw().setCalibration(false);
			}
			lines[2] = lines[2].replace(" ", "");

			// "-5" means no radar communication
			if (!lines[2].equals("-5")) {
				// Any value other than "-5", for example "0" or "12", counts as radar present.
				this.mResultIntervention.getResultLdw().setRadar(true);
			} else {
				this.mResultIntervention.getResultLdw().setRadar(false);
			}

		} else {
			// On a wrong line count this path keeps the installation mode and clears calibration
			// and radar.
			this.mResultIntervention.getResultLdw().setTypeChassis(
					getResources().getString(R.string.unknown));
			this.mResultIntervention.getResultLdw().setCalibration(false);
			this.mResultIntervention.getResultLdw().setRadar(false);
		}

	}

	/**
	 * Click handler that takes the clicked view and performs normal back navigation, as
	 * navigationUp does.
	 */
	public void prev(View v) {
		onBackPressed();
	}

	public void navigationUp(View v) {
		onBackPressed();
	}

	/**
	 * Asks for confirmation first; only OK calls saveXML, and the cancel button has no listener,
	 * so it just closes the dialog.
	 */
	public void saveTestInfo(View v) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getResources().getString(R.string.save_confirm));
		alert.setMessage(getResources().getString(R.string.save_confirm_msg));

		alert.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						saveXML();
					}

				});

		alert.setNegativeButton(getResources().getString(R.string.cancel), null);
		alert.show();

	}

	/**
	 * Stamps the comments and the current date and time into the common data, builds the XML from
	 * the whole intervention and writes it to the results folder; success offers a return to the
	 * LDW main menu, and any failure shows the save error dialog.
	 */
	private void saveXML() {
		try {
			EditText et = (EditText) findViewById(R.id.test_comments);
			CommonData cd = this.mResultIntervention.getCommonData();
			// The comment field is copied only at save time, so later edits are kept only by
			// saving again.
			cd.setTestComments(et.getText().toString());
			cd.setInterventionDate(TimestampGenerator.genInterventionDate());
			cd.setInterventionHour(TimestampGenerator.genInterventionTime());

			// Insert SIM id (empty)
			this.mResultIntervention.getResultDcb().setIdSim("");

			// Generate XML
			String xml = GeneratorXML.genInterventionXml(this.mResultIntervention);

			// Generate file name
			String date = TimestampGenerator.genInterventionDate(cd
					.getInterventionDate());
			String time = TimestampGenerator.genInterventionTime(cd
					.getInterventionHour());
			// The name joins date, time, customer, device type, manufacture number, plate and bus
			// number with underscores; a null field appears as "null" through string
			// concatenation.
			String customer = cd.getClient();
			String product = cd.getTypeDevice();
			String manufactureNumber = cd.getManufactureNumber();
			String plate = cd.getNumberPlate();
			String numBus = cd.getBusNumber();
			String fileName = date + "_" + time + "_" + customer + "_"
					+ product + "_" + manufactureNumber + "_" + plate + "_"
					+ numBus + XML_EXTENSION;
			// Spaces are replaced and slashes removed; for example "2024 01 02_..._Bus 12.xml"
			// becomes "2024-01-02_..._Bus-12.xml", and a field value cannot add a subfolder.
			fileName = fileName.replaceAll(" ", "-");
			fileName = fileName.replaceAll("/", "");

			// Save XML file
			File myDir = new File(getFilesDir(), "/results");
			// If the folder cannot be created, opening the file below throws and the error dialog
			// is shown.
			myDir.mkdirs();
			File fileWithinMyDir = new File(myDir, fileName);
			try {
				// FileOutputStream truncates an existing file, so a save with the same name
				// replaces the earlier result.
				FileOutputStream out = new FileOutputStream(fileWithinMyDir);
				// getBytes uses the platform default charset, which is UTF-8 on Android.
				byte[] contentInBytes = xml.getBytes();
				try {
					out.write(contentInBytes);
					out.flush();
				} finally {
					// Closed in finally so the stream is released even when the write fails; that
					// failure then reaches the catch below.
					out.close();
				}
				AlertDialog.Builder alert = new AlertDialog.Builder(this);

				alert.setTitle(getResources().getString(R.string.save_successful));
				alert.setMessage(getResources().getString(R.string.save_successful_msg));
				alert.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(getApplicationContext(), MainMenuLDW.class);
								// CLEAR_TOP finishes the activities above an existing MainMenuLDW
								// in the task and brings it to the front.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						});
				alert.show();
			} catch (Exception e) {
				showError();
			}

		} catch (IOException e) {
			// Logged under the ERROR tag; the user only sees the generic save error.
			Log.d(TAG_ERROR, e.getMessage());
			showError();
		}
	}

	/**
	 * The OK button has no listener, so the user stays on this screen and can save again.
	 */
	private void showError() {
		AlertDialog.Builder alert = new AlertDialog.Builder(CheckListLDWActivity.this);

		alert.setTitle(getResources().getString(R.string.error));
		alert.setMessage(getResources().getString(R.string.xml_save_error));
		alert.setPositiveButton(getResources().getString(R.string.ok), null);
		alert.show();
	}

	@Override
	public void onClick(View v) {
		// Ignore clicks within one second of the previous one
		if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
			return;
		}

		// Updated only for accepted clicks: with clicks at 5000 and 5600 ms the second is dropped,
		// and one at 6100 ms passes because 6100 - 5000 = 1100.
		mLastClickTime = SystemClock.elapsedRealtime();

		// The save button writes at once through saveXML, without the confirmation that
		// saveTestInfo shows.
		if (v == findViewById(R.id.btn_save)) {
			saveXML();
		} else if (v == findViewById(R.id.btn_back)) {
			onBackPressed();
		}

	}

}
