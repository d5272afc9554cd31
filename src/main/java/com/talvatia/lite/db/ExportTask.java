/*
 * Exports the app database on a background thread: each export copies the database to a
 * timestamped temporary file, runs ExportDBHelper over that copy, and renames the copy over the
 * destination. When DBHelper.getUserIds returns more than one list, one numbered file is written
 * per list. Stage changes reach the UI through mHandler, which opens, retitles and closes a
 * horizontal ProgressDialog, while onProgressUpdate moves its bar. Cancelling from the dialog
 * stops further files and deletes the temporary ones.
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
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.FileManager;
import com.talvatia.lite.utils.Log;

import java.io.File;
import java.util.ArrayList;

public class ExportTask extends AsyncTask<Void, Integer, Void> {

	/**
	 * Values of Message.what handled by mHandler; MESSAGE_FILE_COPY creates the dialog, so the
	 * other updates only show after it.
	 */
	public static final int MESSAGE_FILE_COPY = 0;
	public static final int MESSAGE_EXPORT_USER_IMAGE = 1;
	public static final int MESSAGE_EXPORT_DIAG_IMAGE = 2;
	public static final int MESSAGE_EXPORT_FINISH = 3;
	public static final int MESSAGE_EXPORT_CANCEL = 4;
	
	private ProgressDialog mProgressDialog;
	private Context mContext;
	private String mDBPath;
	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so the task must be
	 * built on the UI thread for these dialogs to work.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MESSAGE_FILE_COPY:
				showProgress(mContext.getString(R.string.FileCopyMessage), mContext.getString(R.string.Cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel(true) sets isCancelled(), which exportDatabase checks between
						// steps; true also interrupts the worker thread.
						cancel(true);
					}
				});
				break;
			case MESSAGE_EXPORT_USER_IMAGE:
				updateMessage(mContext.getString(R.string.ExportUserImageMessage));
				break;
			case MESSAGE_EXPORT_DIAG_IMAGE:
				updateMessage(mContext.getString(R.string.ExportDiagImageMessage));
				break;
			case MESSAGE_EXPORT_FINISH:
				dismissProgress();
				AramDialog.getInstance().showDialog(new AlertDialog.Builder(mContext).setMessage(R.string.ExportCompleteMessage).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).create());
				break;
			case MESSAGE_EXPORT_CANCEL:
				dismissProgress();
				AramDialog.getInstance().showDialog(new AlertDialog.Builder(mContext).setMessage(R.string.CanceledExport).setPositiveButton(R.string.OK, null).create());
				break;
			default:
				break;
			}
		}
	};

	public ExportTask(Context context, String dbPath) {
		this.mContext = context;
		this.mDBPath = dbPath;
	}
	
	/**
	 * AsyncTask calls this only when the task was not cancelled; the cancel path deletes journal
	 * files itself.
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		deleteJournalFiles();
	}
	
	private void deleteJournalFiles() {
		FileManager.deleteFiles(new File(Define.ROOT_DIR()), "journal");
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		File file = new File(mDBPath);
		exportDatabase(file);
		Log.v("PATH", "mDBPath : " + mDBPath);
		
		return null;
	}
	

	@Override
	public void onProgressUpdate(Integer... params) {
		super.onProgressUpdate(params);
		// Every publishProgress call must pass two values, the maximum then the current count, or
		// indexing fails here.
		int total = params[0];
		int currentProgress = params[1];
		updateProgressMax(total);
		updateProgress(currentProgress);
		Log.e("TAG", "progress total:" + total );
		Log.e("TAG", "progress currentProgress:" + currentProgress );
		
	}

	public void showProgress(String Message, String btnName, DialogInterface.OnClickListener listener) {

		// In the split branch MESSAGE_FILE_COPY arrives once per file, so the old dialog is closed
		// first rather than stacked.
		dismissProgress();

		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(Message);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Not cancelable means the back key does nothing; only the button can cancel.
		mProgressDialog.setCancelable(false);

		if (!TextUtils.isEmpty(btnName)) {
			mProgressDialog.setButton(btnName, listener);
		}
		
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
	
	public void updateMessage(String message) {
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(message);
			// Each new stage starts its bar at 0 but keeps the maximum last set.
			mProgressDialog.setProgress(0);
		}
	}
	
	public void updateProgressMax(int max) {
		if (mProgressDialog != null) {
			mProgressDialog.setMax(max);
		}
	}

	private void exportDatabase(File currentDB) {
		ArrayList<ArrayList> userIDList = DBHelper.getUserIds(mContext);
		int totalSize = 0;
		// Sums the size of every inner list; the total is only logged.
		for (ArrayList<String> userIDs : userIDList) {
			totalSize += userIDs.size();
		}
		
		DBHelper.getGroupList(mContext);
		
		Log.e("TAG", "userCount:" + totalSize);
		// Zero or one list writes a single file; the temporary path appends the current
		// milliseconds to the full path, e.g. "data.db" becomes "data.db12345".
		if (userIDList.size() <= 1) {
			String tmpFilePath = currentDB.getAbsolutePath() + System.currentTimeMillis();
			mHandler.sendEmptyMessage(ExportTask.MESSAGE_FILE_COPY);
			DBUtils.copyDB(mContext, tmpFilePath);
			
			ExportDBHelper mExportDBHelper = new ExportDBHelper(mContext, tmpFilePath);
			mExportDBHelper.open();
			mExportDBHelper.runExport(tmpFilePath, null, mHandler, this);
			mExportDBHelper.close();
			
			if (isCancelled()) {
				File tmpDBFile = new File(tmpFilePath);
				tmpDBFile.delete();
				deleteJournalFiles();
				return;
			}
			
			// The existing file is deleted only after an uncancelled export, so cancelling leaves
			// it untouched.
			if (currentDB.exists()) {
				currentDB.delete();
			}
			
			FileManager.fileRename(tmpFilePath, currentDB.getAbsolutePath());
		} else {
			// temp[0] is the name up to the first dot, so "my.data.db" yields "my_1.db", "my_2.db"
			// and so on.
			String[] temp = currentDB.getName().split("\\.");
			ArrayList<ExportFileInfo> fileInfos = new ArrayList<ExportFileInfo>();
			for (int i = 0; i < userIDList.size(); i++) {
				if (isCancelled() == false) {
					ArrayList<Integer> userIDs = userIDList.get(i);
					long time = System.currentTimeMillis();
					String dbPath = currentDB.getParentFile().getAbsolutePath() + File.separator + temp[0] + "_" + (i+1) + ".db";
					
					// The path pair is recorded before copying so cleanup also covers a partly
					// written copy.
					fileInfos.add(new ExportFileInfo(dbPath + time, dbPath));
					mHandler.sendEmptyMessage(ExportTask.MESSAGE_FILE_COPY);
					DBUtils.copyDB(mContext, dbPath + time);
					
					ExportDBHelper mExportDBHelper = new ExportDBHelper(mContext, dbPath + time);
					mExportDBHelper.open();
					// Unlike the single-file branch, the final path is passed here while the
					// helper opens the temporary copy.
					mExportDBHelper.runExport(dbPath, userIDs, mHandler, this);
					mExportDBHelper.close();
					
				} else {
					break;
				}
			}
			
			// All temporary files are deleted, finished ones included, and no destination file is
			// changed.
			if (isCancelled()) {
				for(ExportFileInfo info : fileInfos) {
					File tmpDBFile = new File(info.getTmpFilePath());
					tmpDBFile.delete();
				}
				deleteJournalFiles();
				
				return;
			}
			
			// Renames run only after every list is exported, so older numbered files stay until
			// the whole export succeeds.
			for(ExportFileInfo info : fileInfos) {

				File dstFile = new File(info.getDstFilePath());
				if (dstFile.exists()) {
					dstFile.delete();
				}
				FileManager.fileRename(info.getTmpFilePath(), info.getDstFilePath());
			}
		}
	} 
	
	/**
	 * Pairs each temporary copy with the path it is renamed to.
	 */
	private class ExportFileInfo {
		private String tmpFilePath;
		private String dstFilePath;
		public ExportFileInfo(String tmpFilePath, String dstFilePath) {
			super();
			this.tmpFilePath = tmpFilePath;
			this.dstFilePath = dstFilePath;
		}
		public String getTmpFilePath() {
			return tmpFilePath;
		}
		public String getDstFilePath() {
			return dstFilePath;
		}
		
	}
}
