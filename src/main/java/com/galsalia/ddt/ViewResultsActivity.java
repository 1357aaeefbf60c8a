/*
 * Lists saved result files through ResultsFragment and, when one is picked, opens it as XML in
 * another app chosen by the user. The file is exposed by a FileProvider content URI with a read
 * grant instead of a raw path.
 */
package com.galsalia.ddt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.galsalia.ddt.fragment.ResultsFragment;
import com.galsalia.ddt.model.ResultInfo;

import java.io.File;

public class ViewResultsActivity extends Activity implements ResultsFragment.OnFragmentInteractionListener {

    private ResultsFragment mResultsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_results);

        // On recreation the fragment manager restores the fragment itself, so it is added only on
        // a fresh start; mResultsFragment then stays null.
        if (savedInstanceState == null) {
            mResultsFragment = ResultsFragment.newInstance();
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.list_results_container, mResultsFragment)
                    .commit();
        }
    }

    @Override
    public void onFragmentInteraction(ResultInfo resultInfo) {
        // The file path is built as the app's files dir, then the result's folder, then its file
        // name.
        File myDir = new File(this.getFilesDir(), resultInfo.getFolder());
        File file = new File(myDir, resultInfo.getFile());
        Uri xmlFile = FileProvider.getUriForFile(this, "com.galsalia.ddt.fileprovider", file);
        Intent shareIntent = new Intent(Intent.ACTION_VIEW);
        shareIntent.setDataAndType(xmlFile, "text/xml");
        // The grant lets the receiving app read the content URI; without it the viewer cannot open
        // the file.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent = Intent.createChooser(shareIntent, getResources().getString(R.string.open_with));
        startActivity(shareIntent);
    }

    public void navigationUp(View v) {
        NavUtils.navigateUpFromSameTask(this);
    }

}
