/*
 * Runs Utils.doMigration off the main thread behind a progress dialog and records success in
 * RUN_MIGRATION so HomeActivity stops offering it; on failure it shows a message and finishes the
 * activity.
 */
package com.talvatia.lite.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.util.Locale;

class MigrationTask extends AsyncTask<Void, Void, Boolean> {
    final HomeActivity activity;

    MigrationTask(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // The format has one specifier, so the two extra zeros are ignored and the text is just
        // the waiting string.
        AramDialog.getInstance().showProgress(activity,
                String.format(Locale.getDefault(), "%s", activity.getString(R.string.Waiting),
                        0, 0), null, 0, null);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return Utils.doMigration(activity);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        Log.v("CCCCC","aBoolean : " + aBoolean);
        // The result is unboxed here; the progress dialog is dismissed after either branch.
        if(aBoolean) {
            LitePreference.setBoolean(activity, "RUN_MIGRATION", true);
        } else {
            Toast.makeText(activity.getActivity(), R.string.ExitCauseCopyFailed, Toast.LENGTH_SHORT).show();
            activity.finish();
        }

        AramDialog.getInstance().dismissDialog();
    }
}
