/*
 * Runs the hair-thickness measurement step of a diagnosis screen. After a shot is saved,
 * runDiagnosis opens a dialog over the original image where the user marks a width, by gesture or
 * by stroke depending on a stored preference. mThicknessListener turns each pixel distance into a
 * thickness with a calibration ratio, keeping the points and the value in temporary fields. Only
 * OK copies them into the committed fields and calls calcThicknessResult, which scores the value,
 * saves the drawn view as the diagnosis image and refreshes the result widgets. Subclasses supply
 * the fallback ratio through getDefaultRatio.
 */
package com.talvatia.lite.ui.bundles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.pc.LiteCamera;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;
import com.talvatia.lite.ui.bundles.lens202.Thickness202Bundle;
import com.talvatia.lite.ui.bundles.lens203.Thickness203Bundle;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;
import com.talvatia.lite.widget.NewThicknessView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.json.JSONObject;

public abstract class ThicknessBundle extends HairDiagnosisBundle {
    private final String TAG = getClass().getSimpleName();

    /**
     * When true, the listener prefers the per-lens ratio held by CameraData and falls back to
     * getDefaultRatio only when that ratio is exactly 0.0.
     */
    private static final boolean USE_CALIBRATION = true;
    private int mHelprtWidth = 0;
    private int mHelprtHeight = 0;
    /**
     * Dialog currently on screen, or null; its dismiss listener resets it, and getDiagnosisDialog
     * exposes it.
     */
    private AlertDialog mDialog = null;
    /**
     * Committed endpoints of the last accepted measurement, passed to thicknessView.show so a
     * reopened dialog starts from them; clearResultValue nulls them.
     */
    private Point mLeft = null;
    private Point mRight = null;
    /**
     * Endpoints reported while the dialog is open; they reach mLeft/mRight only through
     * onDialogOk, so Cancel discards them.
     */
    private Point mLeftTemp = null;
    private Point mRightTemp = null;
    /**
     * True while the dialog is being prepared in the background, so a second showThicknessDialog
     * call returns early instead of building a second dialog.
     */
    private boolean mIsShowDialog = false;


    public ThicknessBundle(Activity activity, JSONObject config) {
        super(activity, config);
    }

    @Override
    protected String getResultStringByStar(int score) {
        String resultStr = new ResultStringUtil(getActivity()).getResultBody(getMode(), getResultValue(), Integer.parseInt(getLenseType()), SharedData.getInstance().getSkinTypeValue(getActivity()));
        Log.v("PP", "getResultValue() : " + getResultValue() + ", str : " + resultStr);
        return resultStr;
    }

    public String getDiagnosisModeName(Context activity) {
        return activity.getString(R.string.JPMHairThickness);
    }

    protected void refreshResultDescription() {
        super.refreshResultDescription();

        TextView tv = (TextView) getView().findViewById(R.id.diagnosis_result_sub_result);
        if (tv != null) {
            // The text is blanked only when both thickness and score are zero; a nonzero score
            // with zero thickness still shows "0.000 mm".
            if (this.mLastThickness == 0.0 && getResultValue() == 0) {
                tv.setText("");
            } else {
                // Multiplying and dividing by 1000 leaves the value unchanged, and the rounding
                // comes from %.3f: 0.08126 is shown as "0.081 mm".
                tv.setText(String.format(Locale.ENGLISH, "%.3f mm", (this.mLastThickness * 1000.0) / 1000.0));
            }
        }
    }

    protected void initView(View v) {
        super.initView(v);

        notUseCompare();

        TextView effectBtn = (TextView) v.findViewById(R.id.toggle_effect);
        if (effectBtn != null) {
            effectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Defaults to auto. After a click the label names the new mode, matching
                    // refreshEffectBtn. The new mode is read only when the next dialog is built.
                    boolean useAuto = LitePreference.getBoolean(getActivity(), "USE_AUTO_THICKNESS", true);

                    ((TextView) v).setText(getString(useAuto ? R.string.Manual : R.string.Auto));
                    LitePreference.setBoolean(getActivity(), "USE_AUTO_THICKNESS", !useAuto);
                }
            });
        }
    }

    protected void refreshEffectBtn() {
        View v = getView().findViewById(R.id.toggle_effect);

        if (v != null) {
            // The toggle is hidden while viewing history, because no new measurement can be taken
            // there.
            if (CameraData.getInstance().isHistoryMode()) {
                v.setVisibility(View.GONE);
            } else if (v.getVisibility() != View.VISIBLE) {
                v.setVisibility(View.VISIBLE);
            }

            boolean useAuto = LitePreference.getBoolean(getActivity(), "USE_AUTO_THICKNESS", true);
            ((TextView) v).setText(getString(useAuto ? R.string.Auto : R.string.Manual));
        }
    }

    protected void startPreview() {
        LiteCamera camera = CameraData.getInstance().getCameraInstance();
        if (camera != null) {
            // Asks the camera for the magnification calibration of the current lens before preview
            // starts, for example "GET_VAR:HAIR202_MAGCAL" for lens type 202.
            camera.doQuery("GET_VAR:HAIR" + getLenseType() + "_MAGCAL", false);
        }

        super.startPreview();
    }

    protected void runDiagnosis() {
        // Measurement needs the original image on disk; without it the user gets a failure toast
        // and no dialog.
        if (new File(this.getOrgFileName()).exists()) {
            showThicknessDialog();
        } else {
            Toast.makeText(this.getActivity(), this.getActivity().getString(R.string.AnalysisFail), Toast.LENGTH_SHORT).show();
        }

    }

    public boolean onShot(byte[] data) {
        // Clears points and results before the new image is handled, so an old measurement is not
        // drawn over a new shot.
        clearResultValue();

        return super.onShot(data);
    }

    protected void clearResultValue() {
        mLeft = null;
        mRight = null;

        mLeftTemp = null;
        mRightTemp = null;

        super.clearResultValue();
    }

    protected int getLED() {
        return 0;
    }

    /**
     * mLastThickness is the committed thickness, shown in mm. mLastThicknessTemp is the live value
     * written by the listener and committed on OK.
     */
    private double mLastThickness = 0;
    private double mLastThicknessTemp = 0;

    protected void setExternResultValue(double dbThickness) {
        super.setExternResultValue(dbThickness);

        mLastThickness = dbThickness;
    }

    private void showThicknessDialog() {
        // Dismissing an open dialog also triggers its dismiss listener, which clears the
        // CameraData dialog flag.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        if (mIsShowDialog) {
            return;
        }

        View view = getActivity().getLayoutInflater().inflate(R.layout.thickness_dialog, null);

        final NewThicknessView thicknessView = (NewThicknessView) view.findViewById(getGestureViewId());
        if (thicknessView != null) {
            // Gesture mode is used when the auto preference is set, which is the default. Stroke
            // mode is used otherwise.
            thicknessView.setMode(LitePreference.getBoolean(getActivity(), "USE_AUTO_THICKNESS", true) ? NewThicknessView.Mode.Gesture : NewThicknessView.Mode.Stroke);
            thicknessView.setMaxCount(1);
        }

        new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the background work. It raises the re-entry guard
                // and shows a progress dialog.
                mIsShowDialog = true;

                Utils.showProgressDialog(getActivity(), getActivity().getString(R.string.Waiting));
            }

            @Override
            protected Object doInBackground(Object... objects) {
                CameraData.getInstance().setIsDialog(true);

                // Temporary points are reset, but the temporary thickness is seeded with the
                // committed one. Pressing OK without a new measurement keeps the old thickness
                // while the committed points become null.
                mLeftTemp = null;
                mRightTemp = null;
                mLastThicknessTemp = mLastThickness;

                // Binds the dialog's label so the listener can show each measurement live.
                mHairThickness = (TextView) view.findViewById(R.id.thickness_length);

                RelativeLayout helperView = (RelativeLayout) view.findViewById(R.id.layout_helper_view);
                thicknessView.setVisibility(View.VISIBLE);
                thicknessView.setHelperView(helperView);

                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inMutable = true;
                // The original image is decoded as a mutable bitmap and handed to the view
                // together with mThicknessListener, which receives every measurement.
                Bitmap bm = Utils.decodeFile(getOrgFileName(), opt);
                thicknessView.initBitmap(bm, mThicknessListener);
                // Every touch is forwarded to the view's own handler and consumed.
                thicknessView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        ((NewThicknessView) view).processTouch(event);
                        return true;
                    }
                });

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                Utils.dismissProgressDialog();

                // Restores the previously committed endpoints. After a new shot both are null.
                thicknessView.show(mLeft, mRight);

                // Layouts without density_dialog_size_dummy get standard AlertDialog OK/Cancel
                // buttons. Otherwise the layout's own density_ok and density_cancel buttons are
                // wired.
                if (view.findViewById(R.id.density_dialog_size_dummy) == null) {
                    mDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.JPMHairThickness).setView(view)
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onDialogOk(thicknessView);
                                }
                            }).setNegativeButton(R.string.Cancel, null).create();
                } else {
                    View btnView = view.findViewById(R.id.density_ok);
                    if (btnView != null) {
                        btnView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onDialogOk(thicknessView);
                            }
                        });
                    }

                    btnView = view.findViewById(R.id.density_cancel);
                    if (btnView != null) {
                        btnView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        });
                    }

                    mDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.JPMHairThickness).setView(view).create();
                }

                // Back and outside touches cannot close the dialog, so it ends only through its
                // buttons.
                mDialog.setCancelable(false);
                // Covers every closing path: it forgets the dialog and clears the flag set in
                // doInBackground.
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        mDialog = null;

                        CameraData.getInstance().setIsDialog(false);
                    }
                });
                AramDialog.getInstance().showDialog(mDialog);

                // Cleared only after the dialog is shown, re-enabling showThicknessDialog.
                mIsShowDialog = false;
            }
        }.execute(new Object());
    }

    private void onDialogOk(NewThicknessView thicknessView) {
        Log.v("TK", "set onDialogOk");

        // Commits the values from the dialog before scoring. calcThicknessResult reads
        // mLastThickness, not the temporary field.
        mLeft = mLeftTemp;
        mRight = mRightTemp;
        mLastThickness = mLastThicknessTemp;

        calcThicknessResult(thicknessView);
        mDialog.dismiss();

        notifyDiagnosis();
    }

    @Override
    protected Dialog getDiagnosisDialog() {
        return mDialog;
    }

    public String getMode() {
        return "MODE_HAIR_THICKNESS";
    }

    public String getModeName() {
        return "Thickness";
    }

    protected String getConstModeName() {
        return "MODE_HAIR_THICKNESS";
    }

    public String getJSONKeyName() {
        return "HairThickness";
    }

    /**
     * Converts the committed thickness to whole thousandths, caps it at 75, scores it with
     * HairConverter and raises any score below 1 to 1. For example, 0.0812 becomes 81, is capped
     * to 75 and scored as getScore(75), while 0.05 is scored as getScore(50).
     */
    private void calcThicknessResult(View thicknessView) {
        HairConverter converter = new HairConverter();
        converter.setMode("MODE_HAIR_THICKNESS");

        final double min = 75;
        int thickness = (int) (mLastThickness * 1000);

        int score = Math.max(1, converter.getScore(thickness > min ? (int) min : thickness));
        setResultValue(score);

        setExternResultValue(mLastThickness);

        // The view's drawing cache, as currently drawn, is written to the diagnosis file as a JPEG
        // at quality 100. A write failure is only printed, and the UI refresh below still runs.
        thicknessView.buildDrawingCache();
        thicknessView.setWillNotDraw(false);
        Bitmap bitmap = thicknessView.getDrawingCache();
        thicknessView.setWillNotDraw(true);

        try (FileOutputStream fos = new FileOutputStream(getDiagFileName())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

        doResultAnimation();

        showDiagImage();

        refreshRatingBar();

        refreshResultDescription();

        refreshProgress(true, false);

        refreshDiagnosisBtn();

        // Once a result exists, the compare button is enabled.
        View btn = getView().findViewById(R.id.compare_btn);
        if (btn != null) {
            btn.setEnabled(true);
        }

        notifyDiagnosis();

        alwaysUseAnalysis();
    }

    public String get3DFileName() {
        return null;
    }


    /**
     * Returns 640 divided by the captured image's on-screen width: a width of 1280 gives 0.5, and
     * a width of 0 gives Infinity.
     */
    private double getRatio() {
        double ratio = 0.0;
        View capturedImage = getView().findViewById(R.id.captured_image);
        double imgWidth = (double) capturedImage.getWidth();
        Log.v("PP", "width : " + imgWidth);
        ratio = 640.0 / imgWidth;
        return ratio;
    }

    /**
     * Id of the measurement view inside thickness_dialog. Subclasses can override it for a
     * different layout.
     */
    protected int getGestureViewId() {
        return R.id.thickness_view;
    }

    private TextView mHairThickness = null;

    /**
     * Receives measurements from the view. It copies both endpoints into new Point objects, picks
     * a mm-per-pixel ratio and converts the distance. For example, 40 px with a ratio of 0.002
     * gives 0.08, shown as "0.080".
     */
    private ThicknessListener mThicknessListener = new ThicknessListener() {
        @Override
        public void onMeasurement(double pixelDistance, boolean complete, Point leftPoint, Point rightPoint) {
            // A non-null left point is taken to come with a non-null right point. A null left
            // point clears both temporary points.
            if (leftPoint != null) {
                mLeftTemp = new Point(leftPoint.x, leftPoint.y);
                mRightTemp = new Point(rightPoint.x, rightPoint.y);
            } else {
                mLeftTemp = null;
                mRightTemp = null;
            }

            double ratio = 0.0;

            if (USE_CALIBRATION) {
                // The calibrated ratio is chosen by the concrete subclass type. Any other subclass
                // keeps 0.0 and uses getDefaultRatio.
                if (ThicknessBundle.this instanceof Thickness202Bundle) {
                    ratio = CameraData.getInstance().getHair202ThicknessRatio();
                } else if (ThicknessBundle.this instanceof Thickness203Bundle) {
                    ratio = CameraData.getInstance().getHair203ThicknessRatio();
                }

                if (ratio == 0.0) {
                    ratio = getDefaultRatio();
                }
            } else {
                ratio = getDefaultRatio();
            }

            Log.v("TK", "ratio : " + ratio + ", distance : " + pixelDistance);
            double dblThickness = pixelDistance * ratio;

            // Only the temporary value changes here. It becomes the result only when OK is
            // pressed.
            mLastThicknessTemp = dblThickness;

            if (mHairThickness != null) {
                String str = String.format(Locale.ENGLISH, "%.3f", (mLastThicknessTemp * 1000.0) / 1000.0);
                mHairThickness.setText(str);

                Log.v("TT", "dbThickness : " + dblThickness);
            }
        }

        private double getDbmpp1() {
            return 0.002;
        }

        private double getDbmpp2() {
            return 0.0025;
        }
    };

    /**
     * Fallback mm-per-pixel factor used when no calibrated ratio is stored. A value of zero would
     * make every measured thickness 0.
     */
    protected abstract double getDefaultRatio();

    /**
     * Callback from the measurement view carrying the pixel distance, a completion flag and both
     * endpoints. The left point is null when the measurement is cleared.
     */
    public interface ThicknessListener {
        public void onMeasurement(double distance, boolean complete, Point leftPoint, Point rightPoint);
    }
}
