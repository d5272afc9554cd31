/*
 * Runs the moisture and elasticity measurement screen. A tap on the start button or the camera
 * menu key checks the connection and the lens, starts a 15-second timeout and asks the camera to
 * measure. If the camera is not connected, it sends a ping and lets the WIFI connection callback
 * start the measurement later. The MoistureListener registered in setListener takes an idle
 * baseline and then a reading, turns their difference into a score from 1 to 100 kept in
 * SharedData, and redraws the bars, titles and graph. After layout, the graph view is saved as a
 * JPEG whenever the score changes.
 */
package com.talvatia.lite.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.apm.skin.diagnosis.HydrationDiagnosisAsync;
import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.lite.base.ACamera;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.HydrateUtil;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.KeyListener;
import com.talvatia.lite.ui.MoistureListener;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.AlgoUtil;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.algorithm.SkinDefineData;
import com.talvatia.lite.ui.bundles.DiagnosisBundle;
import com.talvatia.lite.utils.AramProgress;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.SoundManager;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * No score is kept in this object: getResultValue and setResultValue read and write the hydration
 * value in SharedData, so every instance sees the same result.
 */
public class MoistureBundle extends DiagnosisBundle implements View.OnClickListener {
    private final String TAG = "TTT";
    /**
     * Timeout that is pending while a measurement runs; null when none is scheduled.
     */
    private Timer mTimer;
    /**
     * Set when a start was asked for while disconnected and a ping was sent; the WIFI branch of
     * onConnection reads it and clears it.
     */
    private boolean isCameraPreviewRequest;
    /**
     * Score last written to the graph capture file; starts at -1 so the first layout after any
     * score triggers a save.
     */
    private int mSavedResultValue;

    public MoistureBundle(final Activity activity, final JSONObject json) {
        super(activity, json);
        isCameraPreviewRequest = false;
        mKeyListener = null;
        mTimer = null;
        mSavedResultValue = -1;
    }

    /**
     * Resets both result titles and then fills the rest of the view through onAnimationEnd; it
     * does nothing beyond the base call until the view exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(getView() != null) {
            ((TextView) getView().findViewById(R.id.diagnosis_result_title)).setText(R.string.MoistureElasticityResult);
            ((TextView) getView().findViewById(R.id.diagnosis_result_sub_title)).setText(getResultTitle());
            Log.v("PR", "call onAnimationEnd, 7");
            onAnimationEnd();
        }
    }

    @Override
    public JSONArray getSavedJSON(final File dir, final String entry) {
        // A score of 0 means nothing was measured, so no entry is saved; otherwise the array holds
        // one object with DisplayName, Name and Result, and any JSON failure also yields null.
        if(getResultValue() == 0)
            return null;

        try {
            final JSONObject moisture = new JSONObject();
            moisture.put("DisplayName", getJSONKeyDisplayName());
            moisture.put("Name", getJSONKeyName());
            moisture.put("Result", getResultValue());

            return new JSONArray().put(moisture);

        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean isDiagnosised() {
        // Only a positive score counts; onMoisture never stores 0 for a finished reading, so 0 is
        // reserved for "not measured".
        if(getResultValue() > 0)
            return true;

        return false;
    }

    @Override
    public View createView(final LayoutInflater inflater) {
        return super.createView(inflater);
    }

    @Override
    public void onAnimationEnd() {

        Log.v("PR", "call onAnimationEnd in moisture, this : " + this);
        Log.v("PR", "call refreshProgress, 7");
        // Called from onResume before the view may exist, so it must bail out here.
        if(getView() == null) {
            Log.v("MOI", "return!!");
            return;
        }

        // Passing true for isSkinProgress also draws the standard-value bars for the user's age
        // and skin type, not just the measured ones.
        refreshProgress(true, true);

        refreshRatingBar();
        refreshResultDescription();

        final View view = getView();
        view.findViewById(R.id.moisture_diagnosis_start).setOnClickListener(this);

        final View v = view.findViewById(R.id.diagnosis_result_star);
        if(v != null)
            v.setVisibility(View.GONE);

        Log.v("MOI", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode()
                                                + ", hasExtra() : " + hasExtra() );

            // In history mode the measure controls are hidden; without extra data the screen also
            // shows the empty state and hides the graph.
            if(CameraData.getInstance().isHistoryMode()) {
                if(hasExtra() == true) {
                    getView().findViewById(R.id.ic_camera_preview).setVisibility(View.GONE);
                } else {
                    ((TextView) getView().findViewById(R.id.diagnosis_state)).setText(R.string.None);
                    ((ImageView) getView().findViewById(R.id.none_image)).setImageResource(R.drawable.empty_img);
                    getView().findViewById(R.id.ic_camera_preview).setVisibility(View.GONE);
                    getView().findViewById(R.id.graph).setVisibility(View.GONE);
                }
            }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public KeyListener getKeyListener() {
        // Built once and cached, so repeated calls return the same listener.
        if(mKeyListener == null)
            mKeyListener = new KeyListener() {
                @Override
                public boolean onKey(final KEY_ID keyId, final KEY_STATE keyState) {
                    // Returning false while the result view is shown leaves the key to the camera
                    // key listener.
                    if(CameraData.getInstance().isResultView() == true)
                        return false; // camera key listener will be worked

                    switch(keyId) {
                        case KEY_ID_MENU_CAMERA:
                            // Connected over WIFI or USB: in history mode the key only clicks;
                            // otherwise it goes through the same path as tapping the start button.
                            if( (ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI || ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB) ) {
                                if(CameraData.getInstance().isHistoryMode()) {
                                    SoundManager.playClick();
                                    return true;
                                }

                                if(getView() != null)
                                    onClick(getView().findViewById(R.id.moisture_diagnosis_start));

                                return true;
                            } else {
                                // Not connected: a ping is sent and the start is deferred to the
                                // WIFI callback, unless a ping is already running, in which case
                                // the disconnect dialog is shown.
                                if(CameraData.getInstance().isPingProcessRunning() == false) {
                                    final LiteCamera camera = CameraData.getInstance().getCameraInstance();
                                    if(camera != null)
                                        camera.makeCameraPing();

                                    isCameraPreviewRequest = true;
                                    return true;
                                } else {
                                    Utils.showDisconnectDialog(getActivity());
                                    return true;
                                }
                            }

                        case KEY_ID_MENU_DOWN:
                        case KEY_ID_MENU_UP:
                            // Up and down keys are consumed (true) while keys are disabled, which
                            // blocks their default handling.
                            return (CameraData.getInstance().isKeyEnable() == false) ? true : false;
                    }
                    return false;
                }
            };
        return mKeyListener;
    }


    private void startTimer() {
        // Any earlier timeout is cancelled first, so at most one is pending.
        stopTimer();
        mTimer = new Timer();
        // Fires on the Timer thread 15 seconds after the start unless onMoisture or a disconnect
        // calls stopTimer first; the UI reset is posted to the main thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CameraData.getInstance().setHydrationDiagnosising(false);
                        ((TextView)getView().findViewById(R.id.diagnosis_state)).setText(R.string.Retry);

                        Toast.makeText(getActivity(), getString(R.string.Retry), Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                });
            }
        }, 15000);
    }

    private void stopTimer() {
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Lazily created in getKeyListener.
     */
    private KeyListener mKeyListener;
    /**
     * The one layout listener currently attached to the graph; it is replaced on each
     * invalidateGraph call so listeners do not pile up.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGraphLayoutListener;
    /**
     * INVISIBLE rather than GONE keeps the graph's space in the layout when there is no score.
     */
    private void invalidateGraph() {
        final LinearLayout graph = (LinearLayout) getView().findViewById(R.id.graph);

        if (getResultValue() > 0) {
            Log.v("GR", "graph visible-1");
            graph.setVisibility(View.VISIBLE);
        }
        else {
            Log.v("GR", "graph invisible-1");
            graph.setVisibility(View.INVISIBLE);
        }

        graph.invalidate();

        if(mGraphLayoutListener != null)
            graph.getViewTreeObserver().removeGlobalOnLayoutListener(mGraphLayoutListener);
        // Saving waits for a global layout so the capture shows the graph after it has been
        // redrawn; the score check stops later layouts from rewriting the file for the same score.
        mGraphLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(getResultValue() != mSavedResultValue)
                    saveGraph();
            }
        };
        graph.getViewTreeObserver().addOnGlobalLayoutListener(mGraphLayoutListener);
    }

    private void saveGraph() {
        // Recorded before the capture so the layout listener will not save this score again.
        mSavedResultValue = getResultValue();
        final LinearLayout lm = (LinearLayout)getView().findViewById(R.id.graph);
        Log.v("GR", "save??");



        // The drawing cache supplies the view's bitmap; it is disabled and destroyed at the end so
        // the next capture is rebuilt from the current drawing.
        lm.setDrawingCacheEnabled(true);


        lm.buildDrawingCache();
        final Bitmap bitmap_orig = lm.getDrawingCache();

        final File root = new File(Define.TEMP_DIR());
        // Makes sure the temp directory exists before the file is opened; its return value is not
        // checked.
        root.mkdirs();
        // Written as a JPEG at quality 100; try-with-resources closes the stream, and any failure
        // is only logged.
        try (FileOutputStream out = new FileOutputStream(Define.HYDRATION_GRAPH_CAPTURE_FILE())) {
            bitmap_orig.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch(final Exception e) {
            Log.e("MK", e.toString(), e);
        }

        lm.setDrawingCacheEnabled(false);
        lm.destroyDrawingCache();
    }

    @Override
    public void setListener() {

        // Camera callbacks arrive through this listener once it is registered with CameraData
        // below; all view work is posted with runOnUiThread.
        final MoistureListener listener = new MoistureListener() {
            // Baseline from the last onIdle call; it stays 0 if no idle reading arrived first.
            int idleValue;

            @Override
            public boolean onMoisture(int value) {
                Log.e(TAG, "moisture value:" + value);
                // Any reply, including an error code, cancels the 15-second timeout.
                stopTimer();

                // -2 reports a measurement timeout and -1 an init error; both clear the diagnosing
                // flag, show the message and hide the progress.
                if(value == -2) {

                    getActivity().runOnUiThread(new Runnable() {
        				@Override
                        public void run() {
                            CameraData.getInstance().setHydrationDiagnosising(false);
                            ((TextView)getView().findViewById(R.id.diagnosis_state)).setText(R.string.TimeoutCheckMoisture);
                            hideProgress();

                            Toast.makeText(getActivity(), getString(R.string.TimeoutCheckMoisture), Toast.LENGTH_LONG).show();
                        }
                    });
                    return true;
                }

                if(value == -1) {

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            CameraData.getInstance().setHydrationDiagnosising(false);
                            ((TextView)getView().findViewById(R.id.diagnosis_state)).setText(R.string.MoistureMeasureInitError);
                            hideProgress();

                            Toast.makeText(getActivity(), getString(R.string.MoistureMeasureInitError), Toast.LENGTH_LONG).show();
                        }
                    });
                    return true;
                }

                SoundManager.playNotify();

                CameraData.getInstance().getCameraVersion();

                // Both divisions are integer divisions that truncate before subtracting; for
                // example, idle 25500 and value 10200 give 25 - 10 = 15, which times 1.6875 is
                // 25.3125.
                double result = idleValue/1000 - value/1000;
                result *= 1.6875;

                // Continuing the example, 25.3125^0.77 * 3.2 ≈ 38.5 and 25.3125^0.55 * 3.7 ≈ 21.9,
                // which round to 60. A negative difference makes Math.pow return NaN, and
                // Math.round(NaN) is 0.
                int a = (int)Math.round(Math.pow(result, 0.77) * 3.2 + Math.pow(result, 0.55) * 3.7);
                a = (int) Math.min(a, 100);

                // A zero score is raised to 1, so a finished reading always counts as diagnosed
                // and gets saved.
                setResultValue((a == 0) ? 1 : a);
                notifyDiagnosis();

                CameraData.getInstance().setHydrationDiagnosising(false);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshRatingBar();

                        Log.v("PR", "call refreshProgress, 9");
                        // false for isSkinProgress redraws only the measured bars; the
                        // standard-value bars are left as they were.
                        refreshProgress(true, false);
                        refreshResultDescription();
                        hideProgress();

                        invalidateGraph();
                    }
                });

                return true;
            }

            @Override
            public boolean onIdle(final int value) {
                Log.e(TAG, "onIdle value:" + value);
                idleValue = value;

                getActivity().runOnUiThread(new Runnable() {
    				@Override
                    public void run() {
    					showProgress(getString(R.string.TouchToSkin));
    				}
            	});
				return true;
			}

            @Override
            public boolean onConnection(CONNECTION_STATE state) {

                // A disconnect cancels the timeout and clears the diagnosing flag, so no later
                // Retry message fires.
                if(state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED) {

                    getActivity().runOnUiThread(new Runnable() {
        				@Override
                        public void run() {
                            hideProgress();
    				    }
                    });

                    stopTimer();
                    CameraData.getInstance().setHydrationDiagnosising(false);
                } else if(state == CONNECTION_STATE.CONNECTION_STATE_WIFI) {

                    getActivity().runOnUiThread(new Runnable() {
        				@Override
                        public void run() {
                            if(isCameraPreviewRequest == false)
                                return;

                            boolean isProfessor100 = false;
                            String lenseInfo = CameraData.getInstance().getLenseInfo();
                            // Only the exact lens string "100" is accepted; an empty or null value
                            // counts as incompatible, and the pending request is dropped.
                            if(TextUtils.isEmpty(lenseInfo) == false && lenseInfo.equals("100"))
                                isProfessor100 = true;

                            if(isProfessor100 == false) {
                                isCameraPreviewRequest = false;
                                Utils.showMessageDialog(getActivity(), getString(R.string.JPMUncompatibleLense));
                                return;
                            }

                            // Same start sequence as in onClick: set the flag, show the waiting
                            // prompt, start the timeout and ask the camera to measure.
                            CameraData.getInstance().setHydrationDiagnosising(true);
                            showProgress(getString(R.string.Waiting));
                            startTimer();

                            final LiteCamera camera = CameraData.getInstance().getCameraInstance();

                            if(camera != null)
                                camera.doMoisture();
                            isCameraPreviewRequest = false;
                        }
                    });

                } else if(state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(CameraData.getInstance().isPreviewVisible())
                                stopPreview(false);
                        }
                    });
                }
				// Every branch returns false.
				return false;
			}
        };

        CameraData.getInstance().setCameraListener(listener);
    }

    @Override
    public String getModeName() {
        return "Moisture";
    }

    /**
     * The saved JSON entry uses "Hydration" as its Name, which differs from getModeName and
     * getMode.
     */
    @Override
    public String getJSONKeyName() {
        return "Hydration";
    }

    @Override
    public String getDiagFileName() {
        return null;
    }

    @Override
    protected String getResultTitle() {
        Log.v("KP", "refresh title");
        final ResultStringUtil util = new ResultStringUtil(getActivity());
        final String str1 = util.getResultTitleHydration(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
        final String str2 = util.getResultTitleElasticity(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()), SharedData.getInstance().getAgeValue());

        // The elasticity part and its " / " separator are added only when that title is non-empty.
        if(TextUtils.isEmpty(str2))
            return str1;
        return str1 + " / " + str2;
    }

    @Override
    protected int getLED() {
        return 0;
    }

    @Override
    protected String getResultStringByStar(int star) {
        final ResultStringUtil util = new ResultStringUtil(getActivity());
        final String str1 = util.getResultBodyHydration(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));

        Log.v("KP", "prev send, SharedData.getInstance().getAgeValue(): " + SharedData.getInstance().getAgeValue());
        final String str2 = util.getResultBodyElasticity(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()), SharedData.getInstance().getAgeValue());

        return str1 + "\n" + str2;
    }

    @Override
    public int getResultIntByStar(int star) {
        // Maps the hydration skin level to three groups: levels 1–2 give 0, level 3 gives 1, and
        // levels 4–5 give 2. For example, level 4 returns 2; no score or any other level returns
        // -1.
        if(getResultValue() <= 0) {
            return -1;
        } else {
            int value = SkinDefineData.getSkinLevel("MODE_HYDRATION",
                    getResultValue(),
                    SharedData.getInstance().getSkinTypeValue(getActivity()));
            Log.v("TITLE", "level : " + value);
            switch(value)
            {
                case 3:
                    return 1;

                case 1:
                case 2:
                    return 0;

                case 4:
                case 5:
                    return 2;
            }
        }

        return -1;
    }

    /**
     * Moisture mode has no comparison images.
     */
    @Override
    protected int[] getCompareImages() {
        return new int[0];
    }

    @Override
    public boolean executeDiagnosisTask(AsyncTask task) {
        // Always returns false without running the task.
        return false;
    }

    @Override
    public void refreshAgeSkinType() {
        super.refreshAgeSkinType();

        // Rewrites the graph capture whether or not the score changed, and records the current
        // score as saved.
        saveGraph();
    }

    @Override
    public int getCurrentModeLevel() {
        return SkinDefineData.getSkinLevel(this.getMode(),
                getResultValue(),
                SharedData.getInstance().getSkinTypeValue(getActivity()));
    }

    /**
     * Only the subtitle is refreshed here, with the combined hydration and elasticity title;
     * without a view nothing happens.
     */
    @Override
    protected void refreshRatingBar() {
        getResultValue();
        View v = getView();
        if(v == null)
            return;
        TextView title = (TextView) v.findViewById(R.id.diagnosis_result_sub_title);

        title.setText(getResultTitle());
    }

    /**
     * Step table on a - b: a difference of 3000 or less gives 3.0, and each further 1000 lowers
     * the value by 0.1, down to 1.1 for 22000. For example, 4500 gives 2.8, and anything above
     * 22000 gives 1.0.
     */
    private double getRatio(int a, int b) {
        if(a - b  <=  3000) return 3.0;
        else if(a  - b <= 4000) return 2.9;
        else if(a  - b <= 5000) return 2.8;
        else if(a  - b <= 6000) return 2.7;
        else if(a  - b <= 7000) return 2.6;
        else if(a  - b <= 8000) return 2.5;
        else if(a  - b <= 9000) return 2.4;
        else if(a  - b <= 10000) return 2.3;
        else if(a  - b <= 11000) return 2.2;
        else if(a  - b <= 12000) return 2.1;
        else if(a  - b <= 13000) return 2.0;
        else if(a  - b <= 14000) return 1.9;
        else if(a  - b <= 15000) return 1.8;
        else if(a  - b <= 16000) return 1.7;
        else if(a  - b <= 17000) return 1.6;
        else if(a  - b <= 18000) return 1.5;
        else if(a  - b <= 19000) return 1.4;
        else if(a  - b <= 20000) return 1.3;
        else if(a  - b <= 21000) return 1.2;
        else if(a  - b <= 22000) return 1.1;
        else
            return 1.0;
    }

    @Override
    protected int getLayout() {
        return R.layout.moisture_fragment;
    }

    @Override
    public String getMode() {
        return "MODE_HYDRATION";
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.moisture_diagnosis_start:
                if( (ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI || ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB) ) {
                    // Taps are ignored in history mode and while keys are disabled.
                    if(CameraData.getInstance().isHistoryMode())
                        break;

                    if(CameraData.getInstance().isKeyEnable() == false)
                        break;

                    boolean isProfessor100 = false;
                    String lenseInfo = CameraData.getInstance().getLenseInfo();
                    if(TextUtils.isEmpty(lenseInfo) == false && lenseInfo.equals("100"))
                        isProfessor100 = true;

                    if(isProfessor100 == false) {
                        Utils.showMessageDialog(getActivity(), getString(R.string.JPMUncompatibleLense));
                        break;
                    }

                    CameraData.getInstance().setHydrationDiagnosising(true);
                    showProgress(getString(R.string.Waiting));
                    // The timeout is started before the camera call, so the stopTimer in
                    // onMoisture has a timer to cancel even when the reply comes quickly.
                    startTimer();

                    final LiteCamera camera = CameraData.getInstance().getCameraInstance();
                    if(camera != null)
                        camera.doMoisture();

                } else {
                    // While disconnected, a ping is sent and isCameraPreviewRequest lets the WIFI
                    // callback finish the start later.
                    if(CameraData.getInstance().isPingProcessRunning() == false) {
                        final LiteCamera camera = CameraData.getInstance().getCameraInstance();
                        if(camera != null)
                            camera.makeCameraPing();

                        isCameraPreviewRequest = true;
                    } else {
                        Utils.showDisconnectDialog(getActivity());
                    }
                }
                break;
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Updates are skipped while the screen is not resumed. registBroadcastList names
        // ACTION_AGE_CHANGED as the one action this bundle lists, and age feeds the standard
        // values and the elasticity.
        if(isResumed() == false)
            return;
        Log.v("PR", "call refreshProgress, 8");
        refreshProgress(true, true);
        refreshRatingBar();
        refreshResultDescription();

        invalidateGraph();
    }

    @Override
    public String[] registBroadcastList() {
        return new String[]{"ACTION_AGE_CHANGED"};
    }

    @Override
    public void refreshProgress(boolean anim, boolean isSkinProgress) {
        Log.v("PR", "call refreshProgress, this : " + this);
        if(getView() == null)
            return;

        // The standard bars show the reference value for this mode, age and skin type, and the
        // elasticity derived from that value for the same age.
        if(isSkinProgress) {
            ((AramProgress) getView().findViewById(R.id.moisture_ave)).setProgress(SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), anim);
            ((AramProgress) getView().findViewById(R.id.elasticy_ave)).setProgress(HydrateUtil.getElasticy(SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), SharedData.getInstance().getAgeValue()), anim);
        }

        ((AramProgress) getView().findViewById(R.id.moisture_value)).setProgress(getResultValue(), anim);
        // Elasticity is derived from the hydration score and the age, not measured on its own.
        int value = HydrateUtil.getElasticy(getResultValue(), SharedData.getInstance().getAgeValue());
        Log.v("KP", "progress getResultValue() : " +  getResultValue() + ", value : " + value + ", SharedData.getInstance().getAgeValue() : " + SharedData.getInstance().getAgeValue());
        ((AramProgress) getView().findViewById(R.id.elasticy_value)).setProgress(value, anim);

        // The graphs are shown and recaptured only for a positive score; with no score they keep
        // their current visibility.
        if (getResultValue() > 0) {
            getView().findViewById(R.id.hydration_graph).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.elasticy_graph).setVisibility(View.VISIBLE);

            getView().findViewById(R.id.hydration_graph).invalidate();
            getView().findViewById(R.id.elasticy_graph).invalidate();

            invalidateGraph();
        }
    }

    @Override
    protected void clearResultValue() {
        // 0 is the "not measured" value checked by isDiagnosised, getSavedJSON and
        // getResultIntByStar.
        setResultValue(0);
    }

    @Override
    protected void setResultValue(int score) {
        // Stored in SharedData, so the value outlives this bundle and is seen by other code that
        // reads the hydration result.
        SharedData.getInstance().setHydrationResultValue(score);
    }

    @Override
    public int getResultValue() {
        return SharedData.getInstance().getHydrationResultValue();
    }






    @Override
    protected void decodeAnalysisBottomTitle() {
        ((TextView) getView().findViewById(R.id.diagnosis_result_title)).setText(getString(R.string.MoistureElasticityResult));
    }

    @Override
    protected int getGuideBgId() {
        // The male guide image is used only when the gender is exactly "gender_male"; any other
        // value gets the female one.
        if(SharedData.getInstance().getUserGender().equals("gender_male"))
            return R.drawable.guide_moisture_male;

        return R.drawable.guide_moisture_female;
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.MoistureElasticity);
    }

    /**
     * Moisture mode names no original, diagnosis or 3D image files; each of these getters returns
     * null.
     */
    @Override
    public String getOrgFileName() {
        return null;
    }

    @Override
    public ArrayList<String> getOrgFileNames() {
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
    public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {

        // Logs three algorithm settings, then returns a new hydration task bound to this activity
        // and the given listener.
        Log.e(TAG, "acneW: " + AlgoUtil.getAlgo("ACNE_W"));
        Log.e(TAG, "acneR: " + AlgoUtil.getAlgo("ACNE_R"));
        Log.e(TAG, "acneS: " + AlgoUtil.getAlgo("ACNE_S"));

        return new HydrationDiagnosisAsync(getActivity(), listener);
    }
}
