package com.galsalia.ddt;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;

import com.galsalia.ddt.fragment.PDFFileFragment;

/**
 * PDF viewer menu activity
 *
 */
public class PDFActivity extends Activity implements PDFFileFragment.OnFragmentInteractionListener {

    private PDFFileFragment mPDFFragment;
    /**
     * Stays -1 when there are no extras. Any value other than LDW uses the dcb folder.
     */
    private int mDevice = -1;
    private static final int DCB = 0;
    private static final int LDW = 1;
    private static final String FILE = "file://";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mDevice = extras.getInt("pdfDevice");
        }

        // The fragment is added only on first creation; after recreation the FragmentManager
        // restores it, and mPDFFragment is not set.
        if (savedInstanceState == null) {

            mPDFFragment = PDFFileFragment.newInstance(mDevice);

            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.list_pdf_container, mPDFFragment)
                    .commit();
        }
    }

    /**
     * Open the file that user want to read in a PDF viewer.
     *
     * @param file
     */
    @Override
    public void onFragmentInteraction(String file) {
        String path = "/sdcard/DDT/pdfs/dcb/";
        if (mDevice == LDW)
            path = "/sdcard/DDT/pdfs/ldw/";

        Uri uri = Uri.parse(FILE + path + file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        startActivity(intent);
    }

    public void navigationUp(View view) {
        NavUtils.navigateUpFromSameTask(this);
    }
}
