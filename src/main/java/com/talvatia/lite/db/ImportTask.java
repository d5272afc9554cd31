/*
 * Runs a database import on a background thread and mirrors its stages in a progress dialog on the
 * thread that built the task. doInBackground hands the path, the version, this task and a Handler
 * to DBHelper.importDatabase. Stage changes come back as Handler messages, and counts come back
 * through onProgressUpdate. The dialog field is the shared state: the group message creates it,
 * later stage messages and progress updates change it only if it exists, and the finish or
 * invalid-file message dismisses it.
 */
package com.talvatia.lite.db;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.FileManager;
import com.talvatia.lite.utils.Log;

import java.io.File;

public class ImportTask extends AsyncTask<Void, Integer, Void> {
	
	/**
	 * Message codes read by mHandler: 0 opens the progress dialog, 1 to 5 relabel it, and 6 and 7
	 * close it and show a result dialog.
	 */
	public static final int MESSAGE_IMPORT_GROUP = 0;
	public static final int MESSAGE_IMPORT_USERINFO = 1;
	public static final int MESSAGE_IMPORT_SKININFO = 2;
	public static final int MESSAGE_IMPORT_HAIR2INFO = 3;
	public static final int MESSAGE_IMPORT_HAIR3INFO = 4;
	public static final int MESSAGE_IMPORT_DIAGIMAGE = 5;
	public static final int MESSAGE_IMPORT_FINISH = 6;
	public static final int MESSAGE_INVALID_DB_FILE = 7;
	
	private Context mContext;
	private String mDBPath;
	private ProgressDialog mProgressDialog;
	private int mVersion;
	
	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that
	 * constructs the task; constructing the task on the main thread keeps all dialog work there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("TAG", "handler msg:" + msg.what);
			switch (msg.what) {
				case MESSAGE_IMPORT_GROUP:
					showProgress(mContext.getString(R.string.ImportGroupMessage), mContext.getString(R.string.Cancel), null);
					break;
					
				case MESSAGE_IMPORT_USERINFO:
					updateMessage(mContext.getString(R.string.ImportUserInfoMessage));
					break;
				
				case MESSAGE_IMPORT_SKININFO:
					updateMessage(mContext.getString(R.string.ImportSkinDiagInfoMessage));
					break;
					
				case MESSAGE_IMPORT_HAIR2INFO:
					updateMessage(mContext.getString(R.string.ImportHairDiagInfoMessage));
					break;
					
				case MESSAGE_IMPORT_HAIR3INFO:
					updateMessage(mContext.getString(R.string.ImportHairDiagInfoMessage));
					break;
					
				case MESSAGE_IMPORT_DIAGIMAGE:
					updateMessage(mContext.getString(R.string.ImportDiagImageMessage));
					break;
					
				case MESSAGE_IMPORT_FINISH:
					// Dismissal comes before journal deletion and the completion dialog, so no
					// progress dialog is left showing under the result.
					dismissProgress();
					deleteJournalFiles();
					AramDialog.getInstance().showDialog(new AlertDialog.Builder(mContext).setMessage(R.string.ImportCompleteMessage).setPositiveButton(R.string.OK, null).create());
					break;
					
				case MESSAGE_INVALID_DB_FILE:
					dismissProgress();
					AramDialog.getInstance().showDialog(new AlertDialog.Builder(mContext).setMessage(R.string.DoesntMatchDB).setPositiveButton(R.string.OK, null).create());
					break;
			}
		}
	};
	
	public ImportTask(Context context, String dbPath, int version) {
		mContext = context;
		mDBPath = dbPath;
		mVersion = version;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		DBHelper.importDatabase(mContext, mDBPath, this, mHandler, mVersion);
		return null;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	@Override
	public void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// values must hold at least two entries, total first and current second; fewer throws
		// ArrayIndexOutOfBoundsException. The max is set before the progress because
		// updateProgressMax resets progress to 0, so (200, 50) gives max 200 and then progress 50.
		int total = values[0];
		int currentProgress = values[1];
		updateProgressMax(total);
		updateProgress(currentProgress);
		Log.e("TAG", "progress total:" + total);
		Log.e("TAG", "progress currentProgress:" + currentProgress);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}
	
	/**
	 * Looks in the folder that holds the imported database file and passes "journal" to
	 * FileManager.deleteFiles as the match.
	 */
	private void deleteJournalFiles() {
		File dbFile = new File(mDBPath);
		File dbFolder = dbFile.getParentFile();
		FileManager.deleteFiles(dbFolder, "journal");
	}
	
	public void showProgress(String message, String buttonText, DialogInterface.OnClickListener listener) {
		// Closes any earlier dialog first, so mProgressDialog holds at most one progress dialog.
		dismissProgress();
		
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(message);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Not cancelable, so a back press cannot dismiss the dialog while the import runs.
		mProgressDialog.setCancelable(false);
		
		TextUtils.isEmpty(buttonText);
		
		AramDialog.getInstance().showDialog(mProgressDialog);
	}
	
	protected void dismissProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	public void updateProgress(int progress) {
		if (mProgressDialog != null) {
			mProgressDialog.setProgress(progress);
		}
	}
	
	/**
	 * Each new stage restarts the bar at 0 under the new label; with no dialog open, nothing
	 * happens.
	 */
	public void updateMessage(String message) {
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(message);
			mProgressDialog.setProgress(0);
		}
	}
	
	/**
	 * Also resets progress to 0, so callers set the new max before the current value.
	 */
	public void updateProgressMax(int progressMax) {
		if (mProgressDialog != null) {
			mProgressDialog.setMax(progressMax);
			mProgressDialog.setProgress(0);
		}
	}
}
