/*
 * Runs a two-zone sebum measurement screen, U zone then T zone: it previews the camera for one
 * zone at a time, saves each shot to a fixed per-zone path and diagnoses both images together
 * asynchronously. The results go into SharedData and are shown as titles, progress bars and guide
 * labels. currentPreview is the shared cursor that decides which zone a key, tap, shot or cancel
 * applies to, and its transitions set the U-then-T order. Whether the original and diagnosis image
 * files exist on disk also acts as state, gating diagnosis, the toggle button and the title text.
 * setListener routes camera callbacks back into this object.
 */
package com.talvatia.lite.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.apm.skin.diagnosis.SebumDiagnosisAsync;
import com.talvatia.lite.base.ACamera;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.CameraListener;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.KeyListener;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.AlgoUtil;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.DiagnosisBundle;
import com.talvatia.lite.utils.AramProgress;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.MjpegView;
import com.talvatia.lite.utils.SoundManager;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SebumBundle extends DiagnosisBundle {
	private static final String TAG = "TEST";
	
	/**
	 * Bound in initView and null before that; it is enabled when both originals exist and the pair
	 * is not yet diagnosed, otherwise it follows isAlwaysAnalysis.
	 */
	protected View diagnosisBtn = null;
	/**
	 * Switches the panels between captured and diagnosis images; refreshImageToggleBtn returns
	 * early while it is still null.
	 */
	protected TextView toggleImageBtn = null;

	/**
	 * The bg_image view inside previewU; it is hidden when that zone's preview starts, and
	 * refreshTitle uses its isShown to choose the guide text.
	 */
	protected View sebumUguideImage = null;
	protected View sebumTguideImage = null;

	/**
	 * History entries kept by setExtras; both are either set or cleared together, which is what
	 * hasExtra reports.
	 */
	private JSONObject mExtraUzone = null;
	private JSONObject mExtraTzone = null;
	/**
	 * Holds null, previewU or previewT and is compared by identity everywhere. A camera key moves
	 * it null to U and U to T, stopPreview(false) moves it T to U and U to null, and a T shot or a
	 * finished diagnosis resets it to null.
	 */
	protected View currentPreview = null;

	/**
	 * U-zone image
	 */
	protected View previewU = null;

	/**
	 * T-zone image
	 */
	protected View previewT = null;
	
	/**
	 * Created lazily on the first getKeyListener call and reused afterwards.
	 */
	private KeyListener mKeyListener = null;
	
	/**
	 * True while captured originals are displayed and false for diagnosis images; only
	 * showOrgImage and showDiagImage change it.
	 */
	protected boolean isOrgImageShow = false;
	
	/**
	 * Set when a preview is requested while the camera is disconnected and a ping is started; the
	 * WIFI branch of the connection callback clears it and starts the preview.
	 */
	protected boolean isCameraPreviewRequest = false;

	/**
	 * @param activity
	 * @param content
	 *            Json Content
	 */
	public SebumBundle(Activity activity, JSONObject content) {
		super(activity, content);
	}

	/**
	 * Left means the U zone and right means the T zone. These four paths are fixed per zone, so
	 * whether each file exists is the state that diagnosis and display checks read.
	 */
	protected String getLeftOrgFile() {
		return Define.getOrgFile("Sebum_U");
	}

	protected String getRightOrgFile() {
		return Define.getOrgFile("Sebum_T");
	}

	protected String getLeftDiagFile() {
		return Define.getDiagFile("Sebum_U");
	}

	protected String getRightDiagFile() {
		return Define.getDiagFile("Sebum_T");
	}
	
	@Override
	public JSONArray getSavedJSON(File dstParent, String newFolderName) {
		// Returns null unless both zones have a nonzero result, since getResultValue is 0 when
		// either is 0.
		if (getResultValue() == 0)
			return null;
		try {
			// The U entry and then the T entry share DisplayName but differ in Name, which is the
			// key setExtras matches on. Result_Ext holds the diagnosis image and ImagePath the
			// original, each as returned by moveToUserFolder.
			JSONObject leftZone = new JSONObject();
			leftZone.put("DisplayName", getJSONKeyName());
			leftZone.put("Name", "Sebum_U");
			leftZone.put("Result", SharedData.getInstance().getSebumUResultValue() );
			leftZone.put("Result_Ext", moveToUserFolder(getLeftDiagFile(), dstParent,
					newFolderName));
			leftZone.put("ImagePath", moveToUserFolder(getLeftOrgFile(), dstParent,
					newFolderName));
			
			JSONObject rightZone = new JSONObject();
			rightZone.put("DisplayName", getJSONKeyName());
			rightZone.put("Name", "Sebum_T");
			rightZone.put("Result", SharedData.getInstance().getSebumTResultValue());
			rightZone.put("Result_Ext", moveToUserFolder(getRightDiagFile(),
					dstParent, newFolderName));
			rightZone.put("ImagePath", moveToUserFolder(getRightOrgFile(), dstParent,
					newFolderName));
			
			JSONArray array = new JSONArray();
			array.put(leftZone);
			array.put(rightZone);
			
			
			return array;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected boolean hasExtra() {
		// setExtras clears both fields when either is missing, so in practice this is true only
		// when both zone entries were loaded.
		return mExtraUzone != null || mExtraTzone != null;
	}
	
	@Override
	public void setExtras(JSONArray extra) {
		try {
			for (int i = 0; i < extra.length(); i++) {
				JSONObject subMode = extra.getJSONObject(i);
				Log.v("EXTRA", "item : " + subMode);
				// getString throws on an entry without Name; the exception is caught below after
				// the loop has ended, and the clearing after the loop is skipped.
				if (subMode.getString("Name").equals("Sebum_U")) {
					mExtraUzone = subMode;
					
				} else if (subMode.getString("Name").equals("Sebum_T")) {
					mExtraTzone = subMode;
					
				}
				// Copying waits until both zones are present, so a record holding only one zone
				// never overwrites the working files.
				if (mExtraTzone != null && mExtraUzone != null) {
					
					if (mExtraUzone.has("ImagePath"))
						Utils.fileCopy(getParentFromExtra() + "/" + mExtraUzone.getString("ImagePath")
								,getLeftOrgFile());
					
					if (mExtraUzone.has("Result_Ext"))
						Utils.fileCopy( getParentFromExtra() + "/" + mExtraUzone.getString("Result_Ext"), getLeftDiagFile());
					
					if (mExtraTzone.has("ImagePath"))
						Utils.fileCopy( getParentFromExtra() + "/" + mExtraTzone.getString("ImagePath"), getRightOrgFile());
					
					if (mExtraTzone.has("Result_Ext"))
						Utils.fileCopy( getParentFromExtra() + "/" + mExtraTzone.getString("Result_Ext"), getRightDiagFile());
					
					// getInt throws when Result is absent, which leaves the images copied but the
					// results unchanged.
					SharedData.getInstance().setSebumUResultValue(mExtraUzone.getInt("Result"));
					SharedData.getInstance().setSebumTResultValue(mExtraTzone.getInt("Result"));
					
					break;
				}
				
			}
			
			// A record missing either zone counts as having no extra.
			if (mExtraTzone == null || mExtraUzone == null) {
				mExtraTzone = null;
				mExtraUzone = null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
	}

	@Override
	public View createView(LayoutInflater inflater) {
		View currentView = super.createView(inflater);
		TextView uzoneGuideView = (TextView) currentView
				.findViewById(R.id.uzone_guide);
		TextView tzoneGuideView = (TextView) currentView
				.findViewById(R.id.tzone_guide);

		// Both labels start as "<mode name> <MeasurePoint>" until refreshTitle replaces them.
		uzoneGuideView.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));
		tzoneGuideView.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));

		return currentView;
	}

	@Override
	public void refreshBg() {
		getView();

		// previewU is set only by initView, and previewT is assumed to be set alongside it. The
		// gender value "gender_male" selects the male guides; any other value selects the female
		// ones.
		if (previewU != null) {
			ImageView imageViewU = (ImageView) previewU
					.findViewById(R.id.bg_image);
			ImageView imageViewT = (ImageView) previewT
					.findViewById(R.id.bg_image);
			if (SharedData.getInstance().getUserGender().equals("gender_male")) {
				imageViewU.setImageResource(R.drawable.guide_sebum_u_male);
				imageViewT.setImageResource(R.drawable.guide_sebum_t_male);
			} else {
				imageViewU.setImageResource(R.drawable.guide_sebum_u_female);
				imageViewT.setImageResource(R.drawable.guide_sebum_t_female);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels a running preview, which also steps currentPreview back one zone.
		stopPreview(false);
	}

	protected void initProgress() {
		View currentView = getView();
		if (currentView != null) {
			AramProgress tzoneAverageBar = (AramProgress) currentView
					.findViewById(R.id.tzone_ave);
			// All four bars are zeroed without animation.
			tzoneAverageBar.setProgress(0, false);

			AramProgress tzoneValueBar = (AramProgress) currentView
					.findViewById(R.id.tzone_value);
			tzoneValueBar.setProgress(0, false);

			AramProgress uzoneAverageBar = (AramProgress) currentView
					.findViewById(R.id.uzone_ave);
			uzoneAverageBar.setProgress(0, false);

			AramProgress uzoneValueBar = (AramProgress) currentView
					.findViewById(R.id.uzone_value);
			uzoneValueBar.setProgress(0, false);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Runs for the age broadcast only while resumed. The standard bars depend on age, so
		// refreshStandard is true here.
		if (isResumed()) {
			refreshProgress(true, true);
			refreshRatingBar();
			refreshResultDescription();
		}
	}

	@Override
	public String[] registBroadcastList() {
		return new String[] { "ACTION_AGE_CHANGED" };
	}

	@Override
	public KeyListener getKeyListener() {
		if (mKeyListener == null) {
			mKeyListener = new KeyListener() {

				@Override
				public boolean onKey(KEY_ID key_id, KEY_STATE key_state) {

					// While the result view is shown, no key is consumed.
					if (CameraData.getInstance().isResultView())
						return false;

					switch (key_id) {
					case KEY_ID_MENU_CAMERA:
						return onKeyCamera();
					case KEY_ID_MENU_MODE:
						return onKeyMode();
					case KEY_ID_MENU_UP:
					// Up or down cancels a visible preview instead of navigating.
					case KEY_ID_MENU_DOWN:
						if (CameraData.getInstance().isPreviewVisible()) {
							SoundManager.playClick();
							stopPreview(false);
							return true;
						}
						break;
					}
					return false;
				}
			};
		}
		return mKeyListener;
	}

	@Override
	protected boolean onKeyMode() {
		// An open dialog or a visible preview swallows the key with only a click sound.
		if (getDiagnosisDialog() != null) {
			SoundManager.playClick();
			return true;
		}

		if (CameraData.getInstance().isPreviewVisible()) {
			SoundManager.playClick();
			return true;
		}

		SoundManager.playClick();

		// Diagnosis runs only when both originals exist and the pair has no diagnosis images yet;
		// otherwise the key is reported as not handled even though the click already played.
		if (isExistUOrgImage() && isExistTOrgImage() && !isDiagnosised()) {
			runDiagnosis();
			return true;
		}
		
		return false;

	}

	@Override
	protected boolean onKeyCamera() {
		if (getDiagnosisDialog() != null) {
			SoundManager.playClick();
			return true;
		}

		// Without a WIFI or USB link, the first press starts a ping and remembers the request so
		// that the connection callback can start the preview. A press while a ping is already
		// running shows the disconnect dialog instead.
		if (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI
				&& ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {
			if (!CameraData.getInstance().isPingProcessRunning()) {
				LiteCamera camDevice = CameraData.getInstance()
						.getCameraInstance();
				if (camDevice != null) {
					camDevice.makeCameraPing();
				}

				isCameraPreviewRequest = true;
				return true;

			}
			Utils.showDisconnectDialog(getActivity());
			return false;
		}

		// History mode shows stored results, so the key is consumed without capturing.
		if (CameraData.getInstance().isHistoryMode()) {
			SoundManager.playClick();
			return true;
		}

		// A second press while previewing takes the shot; the zone is already fixed in
		// currentPreview.
		if (CameraData.getInstance().isPreviewVisible()) {
			takeShotByKey();
		} else {

			// Advances the zone: null to U and U to T. When it is already T it stays T, so the
			// next preview re-shoots T.
			if (currentPreview == null)
				currentPreview = previewU;
			else if (currentPreview == previewU)
				currentPreview = previewT;

			startPreview();
		}

		return true;
	}

	protected void takeShotByKey() {
		// The image comes back asynchronously through onShot; this assumes a camera instance
		// exists.
		CameraData.getInstance().getCameraInstance().takeShot(true);
	}

	@Override
	protected void runDiagnosis() {
		
		// Both zone originals must exist; a missing one aborts with the AnalysisFail toast before
		// any task starts.
		File uFile = new File(getLeftOrgFile());
		if (!uFile.exists()) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.AnalysisFail), Toast.LENGTH_SHORT).show();
			return;
		}

		File tFile = new File(getRightOrgFile());
		if (!tFile.exists()) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.AnalysisFail), Toast.LENGTH_SHORT).show();
			return;
		}

		SebumDiagnosisAsync diagnosisAsync = new SebumDiagnosisAsync(getActivity(), new OnDiagnosisListener() {

					@Override
					public void onPrepare() {
					}

					@Override
					public void onCompleteDiagnosis(Object... params) {

						// Clamps each result to at least 1, because 0 means "not measured" to
						// getResultValue and refreshTitle. For example, params (0, 42) store U=1
						// and T=42.
						int resultLeft = Math.max(1, (Integer) params[0]);
						int resultRight = Math.max(1, (Integer) params[1]);

						SharedData.getInstance().setSebumUResultValue(
								(resultLeft == 0) ? 1 : resultLeft);
						SharedData.getInstance().setSebumTResultValue(
								(resultRight == 0) ? 1 : resultRight);

						showDiagImage();
						refreshRatingBar();
						refreshResultDescription();
						refreshProgress(true, false);

						refreshDiagnosisBtn();
						// Resetting the zone means the next camera key starts a new pair at U.
						currentPreview = null;

						notifyDiagnosis();
					}
				});

		// Passes the U path, the T path and the SEBUM_R algorithm value in that order; the
		// listener reads params[0] as U and params[1] as T.
		diagnosisAsync.execute(getLeftOrgFile(), getRightOrgFile(),
				AlgoUtil.getAlgo("SEBUM_R"));
	}

	@Override
	protected void startPreview() {
		Log.e(TAG, "currentPreview:" + currentPreview);
		String lenseInfo = CameraData.getInstance().getLenseInfo();

		// Previews only when the lens reported by the camera is compatible with this mode's LED,
		// which is 1.
		if (Utils.isCompatibleLense(getLED(), lenseInfo)) {
			CameraData.getInstance().startPreview(getLED());
			
			// The progress timer calls stopPreview(false) if it fires; onPreviewReady and
			// stopPreview both stop it.
			Utils.startProgressTimer(getActivity(), new Runnable() {
				
				@Override
				public void run() {
					stopPreview(false);
				}
			});
			
		} else
			Utils.showMessageDialog(getActivity(),
					getString(R.string.JPMUncompatibleLense));
	}

	@Override
	public View getPreviewLayout() {
		return currentPreview;
	}

	@Override
	public boolean onPreviewReady() {
		Utils.stopProgressTimer(getActivity());
		
		// While previewing, the diagnosis button follows isAlwaysAnalysis and toggling is
		// disabled.
		diagnosisBtn.setEnabled(isAlwaysAnalysis());
		toggleImageBtn.setEnabled(false);

		if (currentPreview != null)
			currentPreview.findViewById(R.id.preview_cancel_button).setVisibility(
					View.VISIBLE);

		// Hides the guide of the active zone; when currentPreview is not previewU, including null,
		// the T guide is hidden.
		if (currentPreview == previewU)
			sebumUguideImage.setVisibility(View.INVISIBLE);
		else
			sebumTguideImage.setVisibility(View.INVISIBLE);

		// Hide image
		if (currentPreview != null && currentPreview.findViewById(R.id.captured_image) != null)
			currentPreview.findViewById(R.id.captured_image).setVisibility(View.GONE);

		refreshTitle();
		View camView  = null;
		if (currentPreview != null)
			camView = currentPreview.findViewById(R.id.camera_image);
		
		// An MJPEG view is simply shown and then fed frames by onPreview, whereas a WebView is
		// configured to load the stream itself.
		if (camView != null) {
			if (camView instanceof MjpegView) {
				camView.setVisibility(View.VISIBLE);
	
			} else if (camView instanceof WebView) {
				this.onPreviewWebview();
			}
		}
		return true;
	}

	@Override
	protected void refreshDiagnosisBtn() {
		// The button is enabled when both originals exist and the pair is not diagnosed; otherwise
		// it follows isAlwaysAnalysis.
		File leftFile = new File(getLeftOrgFile());
		File rightFile = new File(getRightOrgFile());

		if (leftFile.exists() && rightFile.exists() && !isDiagnosised())
			diagnosisBtn.setEnabled(true);
		else
			diagnosisBtn.setEnabled(isAlwaysAnalysis());
	}

	@Override
	public void onAnimationEnd() {
		decodeAnalysisBottomTitle();
		refreshRatingBar();
		refreshResultDescription();
		refreshProgress(true, true);
		refreshTitle();
		refreshImageToggleBtn(isOrgImageShow);
		refreshDiagnosisBtn();

		// With both originals on disk it redraws whichever set isOrgImageShow selects. In history
		// mode without them, it refreshes each panel through the one-argument refreshCaptureImage.
		if (isOrgImageExist()) {
			if (isOrgImageShow) {
				showOrgImage(true);

			} else {
				showDiagImage();

			}
		} else if (CameraData.getInstance().isHistoryMode()) {
			refreshCaptureImage(previewU);
			refreshCaptureImage(previewT);
		}
	}

	@Override
	public boolean isOrgImageExist() {
		// True only when both zone originals exist; any exception from the file check counts as
		// false.
		try {
			return new File(getRightOrgFile()).exists()
					&& new File(getLeftOrgFile()).exists();
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void refreshTitle() {
		// Builds the view references lazily if the title is refreshed before initView has run.
		if (previewU == null)
			initView(getView());

		View currentView = getView();
		TextView uzoneGuideView = (TextView) currentView
				.findViewById(R.id.uzone_guide);
		TextView tzoneGuideView = (TextView) currentView
				.findViewById(R.id.tzone_guide);

		if (CameraData.getInstance().isPreviewVisible()) {
			// Only the active zone's label shows Previewing, and any zone other than U, including
			// null, counts as T.
			if (currentPreview == previewU) {
				uzoneGuideView.setText(R.string.Previewing);
			} else {
				tzoneGuideView.setText(R.string.Previewing);
			}
		} else {
			if (CameraData.getInstance().isHistoryMode()) {
				Log.v("SEB", "hasExtra : " + this.hasExtra());
				if (this.hasExtra()) {
					String date = "";
					// Keeps only the text before the first space of the diagnosis date; with an
					// empty date the label starts with a space.
					if (!TextUtils.isEmpty(mDiagnosisDate)) {
						date = mDiagnosisDate.split(" ")[0];
					}
					
					Log.v("SEB", "isOrgImageShow : " + isOrgImageShow);
					
					if (isOrgImageShow) {
						uzoneGuideView.setText(date + " " + getString(R.string.TakenImage));
						tzoneGuideView.setText(date + " " + getString(R.string.TakenImage));
					} else {
						uzoneGuideView.setText(date + " " + getString(R.string.DiagnosisImage));
						tzoneGuideView.setText(date + " " + getString(R.string.DiagnosisImage));
					}
				} else {
					uzoneGuideView.setText(R.string.None);
					tzoneGuideView.setText(R.string.None);
				}
				
			} else {
				// Outside history mode, only the active zone's label is updated. A value of 0
				// means that zone is unmeasured, and the label then depends on whether its guide
				// image is still showing.
				int uValue = SharedData.getInstance()
						.getSebumUResultValue();
				int tValue = SharedData.getInstance()
						.getSebumTResultValue();
				if (currentPreview == previewU) {
					if (uValue == 0) {
						if (sebumUguideImage.isShown()) {
							uzoneGuideView.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));
						} else {
							if (isOrgImageShow) {
								uzoneGuideView.setText(R.string.TakenImage);
							} else {
								uzoneGuideView.setText(R.string.DiagnosisImage);
							}
						}
					} else {
						uzoneGuideView.setText(R.string.Complete);
					}
				} else {
					if (tValue == 0) {
						if (sebumTguideImage.isShown()) {
							tzoneGuideView.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));
						} else {
							if (isOrgImageShow) {
								tzoneGuideView.setText(R.string.TakenImage);
							} else {
								tzoneGuideView.setText(R.string.DiagnosisImage);
							}
						}
					} else {
						tzoneGuideView.setText(R.string.Complete);
					}
				}
				// Once both zones have results, both labels show Complete, overriding the per-zone
				// text above.
				if (uValue != 0 && tValue != 0) {
					uzoneGuideView.setText(R.string.Complete);
					tzoneGuideView.setText(R.string.Complete);
				}
			}
		}
	}

	@Override
	public void setListener() {
		// Forwards preview, ready and shot callbacks to this bundle's own methods and handles
		// connection changes here.
		CameraListener listener = new CameraListener() {

			@Override
			public boolean onPreview(byte[] jpeg) {
				return SebumBundle.this.onPreview(jpeg);
			}

			@Override
			public boolean onPreviewReady() {
				return SebumBundle.this.onPreviewReady();
			}

			@Override
			public boolean onShot(byte[] jpeg) {
				return SebumBundle.this.onShot(jpeg);
			}

			@Override
			public boolean onConnection(CONNECTION_STATE newState) {
				if (newState == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED) {
					// A disconnect stops the preview only if the cancel button is visible, meaning
					// a preview is on screen.
					if (currentPreview != null
							&& currentPreview.findViewById(
									R.id.preview_cancel_button).isShown()) {
						stopPreview(false);
					}
				} else if (newState == CONNECTION_STATE.CONNECTION_STATE_WIFI) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {						
							// Acts only if a preview was requested while disconnected, and clears
							// the flag first so one connection starts at most one preview. A USB
							// connection does not consume it here.
							if (isCameraPreviewRequest) {
								isCameraPreviewRequest = false;
								final File preFile = new File(getLeftOrgFile());
								new File(getRightOrgFile());
	
								// When the U original already exists and a zone is selected, that
								// zone is restarted. Otherwise currentPreview is forced back to U
								// before the preview starts.
								if (currentPreview != null && preFile.exists()) {
									if (currentPreview == previewU) {
										startPreview();
										return;
										
									} else if (currentPreview == previewT) {
										startPreview();
										return;
									}
								} else {
									currentPreview = previewU;
								}
								
								startPreview();
							}
						}
					});
				} else if (newState == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (CameraData.getInstance().isPreviewVisible()) {
								stopPreview(false);
							}
						}
					});
				}
				// Connection events are never reported as consumed.
				return false;
			}

			@Override
			public boolean onPreviewFailed() {
				// A failed preview is torn down and currentPreview steps back one zone.
				stopPreview(false);
				return true;
			}

			@Override
			public boolean onMessageReceived(String message) {
				return false;
			}
		};

		CameraData.getInstance().setCameraListener(listener);
	}

	@Override
	public boolean onPreview(byte[] jpeg) {
		
		// Draws each JPEG frame only into an MJPEG view; a WebView fetches its stream itself and
		// ignores these frames.
		if (currentPreview != null) {
			View view = currentPreview.findViewById(R.id.camera_image);
			if (view instanceof MjpegView) {
				((MjpegView) view).drawImage(jpeg);
			}
		}
		return false;
	}
	
	@Override
	public boolean onPreviewWebview() {
		
		if (currentPreview != null) {
			View view = currentPreview.findViewById(R.id.camera_image);
			
			if (view instanceof WebView) {
				WebView webView =  (WebView) view;
				
				if(webView != null){
					// A finger lift on the stream mirrors a zone tap, but it acts on the current
					// zone without changing it: ping when disconnected, nothing in history mode,
					// otherwise shoot or start the preview.
					webView.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(event.getAction() == MotionEvent.ACTION_UP){
								// Taps are ignored while the camera is still waiting for its
								// resolution.
								if (Utils.isNowWaitingCamResolution()) return false;

								if (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI
										&& ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {
									if (!CameraData.getInstance().isPingProcessRunning()) {
										LiteCamera camDevice = CameraData
												.getInstance().getCameraInstance();
										if (camDevice != null) {
											camDevice.makeCameraPing();
										}
										
										isCameraPreviewRequest = true;
										
									} else
										Utils.showDisconnectDialog(getActivity());
									return true;
								}

								if (CameraData.getInstance().isHistoryMode()) {
									return false;
								} else {
									if (CameraData.getInstance().isPreviewVisible()) {
										takeShotByKey();
									} else {																		
										startPreview();
									}
								}
								return true;
							} 
							
							return false;
						}
					});
				}

				// JavaScript and automatic image loading are enabled for the page that shows the
				// camera stream.
				WebSettings settings = webView.getSettings();
				settings.setJavaScriptCanOpenWindowsAutomatically(true);
				settings.setJavaScriptEnabled(true);
				settings.setLoadsImagesAutomatically(true);
				settings.setLoadWithOverviewMode(true);

				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
					
					@Override
					public void onPageFinished(WebView view, String url) {
						Log.v("FF", "onPageFinished, currentPreview : "+ currentPreview);
						super.onPageFinished(view, url);
						// currentPreview can be null by the time loading finishes, so this is
						// wrapped in try and only logs on failure.
						try {
							Log.v("FF", "onPageFinished, currentPreview.findViewById(R.id.camera_image_cover) : " + currentPreview.findViewById(R.id.camera_image_cover));
							currentPreview.findViewById(R.id.camera_image_cover).setVisibility(View.GONE);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						Log.v("FF", "onPageStarted");
			            super.onPageStarted(view, url, favicon);
			            // The cover hides the view until the first page load finishes.
			            if (currentPreview != null)
			            	currentPreview.findViewById(R.id.camera_image_cover).setVisibility(View.VISIBLE);
			            view.setVisibility(View.VISIBLE);
			        }
				});
				
				// The image source is relative, so the stream is requested from the base URL built
				// from Define.DEVICE_HOST on port 8080.
				String temp = 
						 "<html>"
				        + "<head>"
				        + "<title></title>" 
				        + "</head>"
				        + "<body style=\"margin:0; padding:0\" bgcolor=\"#000000\">"
				        + "<img src=\"/?action=stream\"  width=\"100%\" height=\"100%\" />"
				        + "</html>";
				
				webView.loadDataWithBaseURL("https://" + Define.DEVICE_HOST() + ":8080", temp, "text/html","utf-8", null);
			}
		}
		return false;
	}

	@Override
	public boolean onShot(byte[] jpeg) {
		// Stops the device preview, then tears down the UI with isNeedRestore true, so
		// currentPreview still names the zone that was just shot.
		LiteCamera camDevice = CameraData.getInstance().getCameraInstance();
		if (camDevice != null)
			camDevice.stopPreview();

		stopPreview(true);
		// A new shot of either zone invalidates the pair, so both results are cleared and
		// listeners are notified.
		clearResultValue();
		notifyDiagnosis();

		try {
			String orgImagePath;
			String diagImagePath;

			// A shot taken while currentPreview is previewU is stored as U; any other value,
			// including null, is stored as T.
			if (currentPreview == previewU) {
				orgImagePath = getLeftOrgFile();
				diagImagePath = getLeftDiagFile();
			} else {
				orgImagePath = getRightOrgFile();
				diagImagePath = getRightDiagFile();
			}

			// Delete the existing original and diagnosis images
			new File(diagImagePath).delete();
			// Both files are removed first so that a stale diagnosis image cannot be paired with
			// the new original. If decoding yields no bitmap, the zone is left without an
			// original.
			new File(orgImagePath).delete();

			// The frame is scaled by get640480bitmap and compressed at quality 100 in Utils'
			// format. It is then registered with the media scanner as image/jpeg.
			Bitmap bitmap = get640480bitmap(Utils.decodeByteArray(jpeg, 0, jpeg.length));
			if (bitmap != null) {
				FileOutputStream outputStream = new FileOutputStream(
						orgImagePath, false);
				bitmap.compress(Utils.getCompressFormat(), 100, outputStream);
				outputStream.flush();
				outputStream.close();
				MediaScannerConnection.scanFile(getActivity(),
						new String[] { new File(orgImagePath).getPath() },
						new String[] { "image/jpeg" }, null);
			}
		} catch (IOException e) {
			Log.e(TAG, e.toString(), e);
		}

		showOrgImage(false);
		doResultAnimation();

		refreshRatingBar();
		refreshResultDescription();
		refreshProgress(false, false);
		refreshDiagnosisBtn();
		refreshTitle();
		refreshImageToggleBtn(false);

		// After a T shot the next camera key starts again at U; after a U shot the cursor stays on
		// U, so the next key advances to T.
		if (currentPreview == previewT) {
			currentPreview = null;
		}
		
		// With the auto-analysis preference on, diagnosis starts as soon as both originals exist,
		// which is normally right after the T shot.
		if (LitePreference.getBoolean(getActivity(), "USE_AUTO_ANALYSIS", false)) {
			File uFile = new File(getLeftOrgFile());
			File tFile = new File(getRightOrgFile());

			if (uFile.exists() && tFile.exists()) {
				runDiagnosis();
			}
		}

		return false;
		
	}
	
	@Override
	protected void refreshImageToggleBtn(boolean isDiag) {
		if (toggleImageBtn == null) return;

		// isDiag true means originals are showing, so the button offers the diagnosis photo, and
		// false offers the taken photo.
		if (isDiag) {
			toggleImageBtn.setText(R.string.ShowDiagnosisPhoto);
		} else {
			toggleImageBtn.setText(R.string.ShowTakenPhoto);
		}
		File zoneUDiagImg = new File(getLeftDiagFile());
		File zoneTDiagImg = new File(getRightDiagFile());

		// Toggling makes sense only when both diagnosis images exist.
		if (zoneUDiagImg.exists() && zoneTDiagImg.exists()) {
			toggleImageBtn.setEnabled(true);

		} else {
			toggleImageBtn.setEnabled(false);
		}
	}

	@Override
	protected void deleteOrgImage() {
		// Removes the originals of both zones; missing files are skipped.
		File leftFile = new File(getLeftOrgFile());
		if (leftFile.exists()) {
			leftFile.delete();
		}

		File rightFile = new File(getRightOrgFile());
		if (rightFile.exists()) {
			rightFile.delete();
		}
	}

	@Override
	protected void deleteDiagnosisImage() {
		Log.v("ZZ", "call delete DiagnosisImage");
		// Removes the diagnosis images of both zones, which makes isDiagnosised false.
		File leftFile = new File(getLeftDiagFile());
		if (leftFile.exists()) {
			leftFile.delete();
		}

		File rightFile = new File(getRightDiagFile());
		if (rightFile.exists()) {
			rightFile.delete();
		}
	}

	@Override
	public void stopPreview(boolean isNeedRestore) {

		// The progress timer is stopped even when no preview is visible.
		Utils.stopProgressTimer(getActivity());
		
		if (!CameraData.getInstance().isPreviewVisible())
			return;

		if (currentPreview == null) {
			return;
		}

		CameraData.getInstance().stopPreview();

		// Restores whichever image set was showing; the org path redraws only the active zone.
		if (isOrgImageShow) {
			showOrgImage(false);

		} else {
			showDiagImage();
		}

		if (currentPreview != null) {

			// Both cancel buttons are hidden because only one zone previews at a time, and callers
			// do not say which zone it was.
			previewU.findViewById(R.id.preview_cancel_button).setVisibility(
					View.INVISIBLE);
			previewT.findViewById(R.id.preview_cancel_button).setVisibility(
					View.INVISIBLE);
			
			View view = currentPreview.findViewById(R.id.camera_image);
			view.setVisibility(View.GONE);
			
			if (view instanceof WebView) {
				WebView webView =  (WebView) view;
				
				// Loading about:blank ends the camera stream rather than just hiding the view.
				webView.stopLoading();
				webView.loadUrl("about:blank");
			}
		}

		// Cancelling steps the cursor back: U to null and T to U, so the next camera key targets
		// the same zone again. onShot passes true to keep the cursor.
		if (!isNeedRestore) {
			if (currentPreview == previewU)
				currentPreview = null;
			else if (currentPreview == previewT)
				currentPreview = previewU;
		}
	}

	@Override
	protected void showOrgImage() {
		showOrgImage(true);
	}

	/**
	 * True redraws the originals of both zones; false redraws only the active zone's original. The
	 * title is refreshed afterwards, so isOrgImageShow is set before any redraw.
	 */
	protected void showOrgImage(boolean isRearderNow) {
		isOrgImageShow = true;

		if (isRearderNow) {
			
			refreshCaptureImage(previewU, getLeftOrgFile());
			refreshCaptureImage(previewT, getRightOrgFile());
		} else {
			if (currentPreview != null) {
				String path = null;
				
				if (currentPreview == previewU)
					path = getLeftOrgFile();
				else if (currentPreview == previewT)
					path = getRightOrgFile();
				
				if (!TextUtils.isEmpty(path)) {
					refreshCaptureImage(currentPreview, path);
				}
			}
		}
		refreshImageToggleBtn(isDiagnosised());
		refreshTitle();
	}

	@Override
	protected void showDiagImage() {
		// Always redraws both zones from their diagnosis paths.
		isOrgImageShow = false;
		refreshCaptureImage(previewU, getLeftDiagFile());
		refreshCaptureImage(previewT, getRightDiagFile());
		refreshImageToggleBtn(false);
		refreshTitle();
	}

	private boolean isExistUOrgImage() {
		File uFile = new File(getLeftOrgFile());
		return uFile.exists() ? true : false;
	}

	private boolean isExistTOrgImage() {
		File tFile = new File(getRightOrgFile());
		return tFile.exists() ? true : false;
	}

	@Override
	public boolean isDiagnosised() {
		File orgImage = new File(getLeftDiagFile());
		if (orgImage.exists()) {
			orgImage = new File(getRightDiagFile());
			return orgImage.exists() ? true : false;
		} else {
			return false;
		}
	}

	@Override
	protected String getResultTitle() {
		ResultStringUtil util = new ResultStringUtil(getActivity());
		return util.getResultTitleSebum(
				SharedData.getInstance().getSebumUResultValue(), SharedData
						.getInstance().getSebumTResultValue());
	}

	@Override
	protected void refreshRatingBar() {
		// Writes the result title into the sub-title text; the star bar itself is hidden in
		// initView.
		if (getView() == null) {
			return;
		}

		TextView title = (TextView) getView().findViewById(
				R.id.diagnosis_result_sub_title);
		
		title.setText(getResultTitle());
	}

	@Override
	public void refreshProgress(boolean isAnim, boolean refreshStandard) {
		Log.v("PR", "call refreshProgress, this : " + this);
		if (getView() == null) {
			return;
		}
		// Both average bars receive the same standard value, looked up by mode, age and skin type.
		if (refreshStandard) {
			AramProgress sebumUavgProgress = (AramProgress) getView()
					.findViewById(R.id.tzone_ave);
			
			sebumUavgProgress.setProgress(SkinDefineData
					.getStandardValue(
							getMode(),
							SharedData.getInstance().getAgeValue(),
							SharedData.getInstance().getSkinTypeValue(getActivity())), isAnim);
			
			AramProgress sebumTavgProgress = (AramProgress) getView()
					.findViewById(R.id.uzone_ave);
			
			sebumTavgProgress.setProgress(SkinDefineData
					.getStandardValue(
							getMode(),
							SharedData.getInstance().getAgeValue(),
							SharedData.getInstance().getSkinTypeValue(getActivity())), isAnim);
		}

		// The tzone_value bar shows the T result and the uzone_value bar shows the U result.
		AramProgress sebumUProgress = (AramProgress) getView()
				.findViewById(R.id.tzone_value);
		sebumUProgress.setProgress(SharedData.getInstance()
				.getSebumTResultValue(), isAnim);

		AramProgress sebumTProgress = (AramProgress) getView()
				.findViewById(R.id.uzone_value);
		sebumTProgress.setProgress(SharedData.getInstance()
				.getSebumUResultValue(), isAnim);
	}

	@Override
	protected void initView(View rootView) {
		if (rootView == null) {
			return;
		}

		// These lookups must run before refreshBg and before any preview, because most methods
		// compare against previewU and previewT.
		previewU = rootView.findViewById(R.id.uzone_diagnosis_start);
		previewT = rootView.findViewById(R.id.tzone_diagnosis_start);

		sebumUguideImage = previewU.findViewById(R.id.bg_image);
		sebumTguideImage = previewT.findViewById(R.id.bg_image);

		// Each cancel button, like the other taps below, is ignored while waiting for the camera
		// resolution.
		previewU.findViewById(R.id.preview_cancel_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Utils.isNowWaitingCamResolution())
							return;

						stopPreview(false);
					}
				});

		refreshBg();

		previewT.findViewById(R.id.preview_cancel_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Utils.isNowWaitingCamResolution())
							return;

						stopPreview(false);
					}
				});

		diagnosisBtn = rootView.findViewById(R.id.diagnosis_btn);
		diagnosisBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNowWaitingCamResolution())
					return;

				// Uses the same gating as onKeyMode: both originals present and no diagnosis yet.
				if (isExistUOrgImage() && isExistTOrgImage() && !isDiagnosised()) {
					runDiagnosis();
				}
			}
		});

		toggleImageBtn = (TextView) rootView
				.findViewById(R.id.toggle_img_btn);
		toggleImageBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNowWaitingCamResolution())
					return;

				// Flips between the diagnosis set and the originals of both zones.
				if (isOrgImageShow) {
					showDiagImage();

				} else {
					showOrgImage(true);
				}
			}
		});

		previewU.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNowWaitingCamResolution())
					return;

				// Disconnected taps behave like the camera key: the first one pings and remembers
				// the request, and later ones show the disconnect dialog.
				if (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI
						&& ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {

					if (!CameraData.getInstance().isPingProcessRunning()) {
						LiteCamera camDevice = CameraData.getInstance()
								.getCameraInstance();
						if (camDevice != null) {
							camDevice.makeCameraPing();
						}
						
						isCameraPreviewRequest = true;
						
					} else {
						Utils.showDisconnectDialog(getActivity());						
					}
					return;
				}

				if (CameraData.getInstance().isHistoryMode()) {
					return;
				} else {
					if (CameraData.getInstance().isPreviewVisible()) {
						// The tapped zone becomes current before shooting, so tapping the other
						// zone during a preview stores the shot under the tapped zone.
						currentPreview = previewU;
						takeShotByKey();

					} else {
						currentPreview = previewU;
						startPreview();
					}
				}
			}
		});

		previewT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNowWaitingCamResolution())
					return;

				if (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI
						&& ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {

					if (!CameraData.getInstance().isPingProcessRunning()) {
						LiteCamera camDevice = CameraData.getInstance()
								.getCameraInstance();
						if (camDevice != null) {
							camDevice.makeCameraPing();
						}
						
						isCameraPreviewRequest = true;
						
					} else
						Utils.showDisconnectDialog(getActivity());
					return;
				}

				if (CameraData.getInstance().isHistoryMode()) {
					return;
				} else {
					if (CameraData.getInstance().isPreviewVisible()) {
						currentPreview = previewT;
						takeShotByKey();

					} else {
						currentPreview = previewT;
						startPreview();
					}
				}
			}
		});

		RatingBar starRatingBar = (RatingBar) rootView
				.findViewById(R.id.diagnosis_result_star);

		if (starRatingBar != null)
			starRatingBar.setVisibility(View.GONE);

		View remoteControllerBtn = rootView.findViewById(R.id.toggle_remote_controller);
		if (remoteControllerBtn != null) {
			remoteControllerBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView tv = (TextView) v;
					// The next state is decided by comparing the label with the RemoconOn string,
					// and the matching broadcast is sent after the label flips.
					if (tv.getText().toString().equals(getString(R.string.RemoconOn))) {
						tv.setText(R.string.RemoconOff);
						getActivity().sendBroadcast(new Intent("REMOTE_CONTROLLER_ON"));
					} else {
						tv.setText(R.string.RemoconOn);
						getActivity().sendBroadcast(new Intent("REMOTE_CONTROLLER_OFF"));
					}
					
				}
			});
		}
	}

	@Override
	protected int getGuideBgId() {
		// Returns the T-zone guide for the gender: male for "gender_male" and female for anything
		// else.
		if (SharedData.getInstance().getUserGender().equals("gender_male")) {
			return R.drawable.guide_sebum_t_male;
		} else {
			return R.drawable.guide_sebum_t_female;
		}
	}

	@Override
	public String getDiagnosisModeName(Context c) {
		return c.getString(R.string.Sebum);
	}

	@Override
	public int getResultValue() {
		// Returns 0 while either zone is unmeasured; otherwise it returns the integer mean, for
		// example U=41 and T=60 give 101/2 = 50.
		if (SharedData.getInstance().getSebumTResultValue() == 0)
			return 0;
		else if (SharedData.getInstance().getSebumUResultValue() == 0)
			return 0;
		else
			return (SharedData.getInstance().getSebumUResultValue() + SharedData
					.getInstance().getSebumTResultValue()) / 2;
	}

	@Override
	protected int getLayout() {
		return R.layout.sebum_fragment;
	}

	@Override
	protected int[] getCompareImages() {
		return new int[] {};
	}

	@Override
	protected void clearResultValue() {
		SharedData.getInstance().setSebumUResultValue(0);
		SharedData.getInstance().setSebumTResultValue(0);
		SharedData.getInstance().setExternResultValue(getMode(), 0d);
		SharedData.getInstance().setSelectedIndex(getMode(), null);

	}

	@Override
	public String getOrgFileName() {
		return null;
	}

	@Override
	public ArrayList<String> getOrgFileNames() {
		return null;
	}

	@Override
	public String getDiagFileName() {
		return null;
	}

	@Override
	public ArrayList<String> getDIagFileNames() {
		return null;
	}

	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	protected int getLED() {
		return 1;
	}

	@Override
	public void doResultAnimation() {

	}

	@Override
	protected void setResultValue(int result) {
		// Zeroes the value of the zone that is not active; with no active zone nothing changes.
		if (currentPreview == previewU)
			SharedData.getInstance().setSebumTResultValue(0);
		if (currentPreview == previewT)
			SharedData.getInstance().setSebumUResultValue(0);
	}

	@Override
	protected String getResultStringByStar(int star) {
		// The body text is built from both zone values.
		ResultStringUtil util = new ResultStringUtil(getActivity());
		return util.getResultBodySebum(
				SharedData.getInstance().getSebumUResultValue(),
				SharedData.getInstance().getSebumTResultValue());
	}

	@Override
	public String getMode() {
		return "MODE_SEBUM";
	}
	
	@Override
	public String getModeName() {
		return "Sebum";
	}
	
	@Override
	public String getJSONKeyName() {
		return "Sebum";
	}
	
	@Override
	public int getResultIntByStar(int star) {
		// Classifies by the sum and the gap of the two values. A sum of 0 gives -1. A sum from 1
		// to 30 gives 2 when the gap is at most 50, and a sum from 70 to 200 gives 0 when the gap
		// is at most 50. Everything else gives 1. For example, U=10 and T=15 give 2, and U=40 and
		// T=60 give 0.
		int sum = SharedData.getInstance().getSebumUResultValue() + SharedData.getInstance().getSebumTResultValue();
		int absVal = Math.abs(SharedData.getInstance().getSebumTResultValue() - SharedData.getInstance().getSebumUResultValue());

		if (sum == 0) {
			return -1;
		} else if ((30 >= sum) && (sum >= 0)) {
			if (absVal <= 50) {
				return 2;
			} else {
				return 1;
			}
		} else if ((70 <= sum) && (sum <= 200)) {
			if (absVal <= 50) {
				return 0;
			} else {
				return 1;
			}
		} else {
			return 1;
		}
	}

	@Override
	public boolean executeDiagnosisTask(AsyncTask task) {
		return false;
	}

	@Override
	public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
		return null;
	}
	
	@Override
	public void saveAsGuest(File parent) {
		String leftOrg = getLeftOrgFile();
		String leftDiag = getLeftDiagFile();
		
		File lo = null;
		File ld = null;
    	if (!TextUtils.isEmpty(leftOrg)) {
    		lo = new File(leftOrg);
    	}

    	if (!TextUtils.isEmpty(leftDiag)) {
    		ld = new File(leftDiag);
    	}
    	
    	File saveOrg = new File(parent, getModeName().toLowerCase()+ "_u.png");
    	File saveDiag = new File(parent, getModeName().toLowerCase()+ "_u_diag.png");
		
		if (lo != null && lo.exists()) {
			Utils.fileCopy(lo, saveOrg);
		}
		if (ld != null && ld.exists()) {
			Utils.fileCopy(ld, saveDiag);
		}
		
		String rightOrg = getRightOrgFile();
		String rightDiag = getRightDiagFile();
		
		File ro = null;
		File rd = null;
    	if (!TextUtils.isEmpty(rightOrg)) {
    		ro = new File(rightOrg);
    	}

    	if (!TextUtils.isEmpty(rightDiag)) {
    		rd = new File(rightDiag);
    	}
    	
    	File saveOrg1 = new File(parent, getModeName().toLowerCase()+ "_t.png");
    	File saveDiag1 = new File(parent, getModeName().toLowerCase()+ "_t_diag.png");
		
		if (ro != null && ro.exists()) {
			Utils.fileCopy(ro, saveOrg1);
		}
		if (rd != null && rd.exists()) {
			Utils.fileCopy(rd, saveDiag1);
		}
	}

	@Override
	public int getCurrentModeLevel() {
		return 0;
	}
}
