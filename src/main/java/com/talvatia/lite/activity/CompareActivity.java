/*
 * Compares pairs of past diagnosis results for one customer, while subclasses supply selection and
 * key navigation through the abstract methods. onCreate reads the customer and diagnosis JSON from
 * the launching intent on a worker thread. It also empties the temporary result folder and
 * registers the key and camera listeners, then posts the view build to the main-thread handler.
 * That build runs initItemList to turn each LEFT/RIGHT entry pair into a CompareBundle,
 * decodeUserInfo to fill and lock the customer fields, and initSubViews to let the subclass
 * finish. Gender, age and skin type choices go into the SharedData singleton and are pushed to the
 * bundles.
 */
package com.talvatia.lite.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.view.MyPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.CameraListener;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.KeyListener;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.bundles.CompareBundle;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.CoverPageFactory;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.ResultLayout;
import com.talvatia.lite.utils.SoundManager;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CompareActivity extends ConnectActivity {

    /**
     * Log tag used by the analysis check listener.
     */
    private static final String TAG = "TEST";
    /**
     * Subclass hooks: onKeyDown and onKeyUp run from the key listener when keys are enabled,
     * setSelection is first called by initItemList with the first label, reset true and moved
     * false, and the click listener from getDiagnosisItemClickListener is attached to every bundle
     * label.
     */
    protected abstract int clearSelection();
    protected abstract View.OnClickListener getDiagnosisItemClickListener();
    protected abstract boolean setSelection(View view, boolean reset, Boolean moved);

    protected abstract void setSelectionDirect(int index);
    protected abstract void onKeyDown();
    protected abstract void onKeyUp();
    protected abstract void initSubViews();
    protected abstract CompareBundle getCurrentBundle();

    /**
     * Intent extra keys exposed as constants; the code below itself reads the USER_INFO and
     * DIAGNOSIS extras.
     */
    public static final String KEY_MODE_NAME = "MODE_NAME";
    public static final String KEY_ORG_FILE = "ORG_FILE";
    public static final String KEY_COMPARE_NAMES = "COMPARE_NAMES";
    public static final String KEY_COMPARE_FILES = "COMPARE_FILES";
    public static final String CONNECT_ALLOW_BY_OTHER_DEVICE = "CONNECT_ALLOW_BY_OTHER_DEVICE";

    /**
     * Parallel arrays read by MyAdapter by pager position; getCount uses the resource array
     * length, so the names array must be at least as long.
     */
    private int[] mCompareResources = null;
    private String[] mCompareNames = null;
    /**
     * One CompareBundle per LEFT/RIGHT pair, stored in label order; null until the posted build
     * runs initItemList, which is why setGender and onDestroy check it.
     */
    protected CompareBundle[] mItems = null;

    /**
     * Filled on the worker thread in onCreate and left null when the intent extra is missing or
     * does not parse; mDiagnosisDate holds the LEFT and RIGHT date strings handed to each bundle.
     */
    private JSONObject mCustomerInfo = null;
    private JSONArray mDiagnosisInfo = null;
    private JSONObject mDiagnosisDate = null;
    /**
     * Source of the date used in the email file name.
     */
    private ResultLayout mCurrentResultLayout = null;
    /**
     * Starts as female, so a first setGender(true) changes nothing and writes nothing to
     * SharedData.
     */
    private boolean mIsFemailSelected = true;

    /**
     * Created during field initialisation on the thread that builds the activity, so its posted
     * runnables run on that thread's looper, the main thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Created lazily by getKeyListener; the same instance must be passed to both register and
     * remove calls in setKeyListener.
     */
    protected KeyListener mKeyListener = null;

    /**
     * Hook for subclasses; returning true makes the key listener swallow every key with a click
     * sound before any other key handling.
     */
    protected boolean hideDiagnosisMenu() {
        return false;
    }

    /**
     * Pager adapter whose pages come from mCompareNames and mCompareResources; each page is
     * inflated fresh and added to the pager, and since instantiateItem returns the page view
     * itself, isViewFromObject matches by equality and destroyItem removes that same view.
     */
    protected class MyAdapter extends MyPagerAdapter {

        @Override
        public int getCount() {
            return mCompareResources.length;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            View view = getLayoutInflater().inflate(R.layout.compare_item, null);
            ((TextView)view.findViewById(R.id.compare_title)).setText(mCompareNames[position]);
            ((ImageView) view.findViewById(R.id.compare_image)).setImageResource(mCompareResources[position]);
            ((ViewPager) collection).addView(view);
            return view;
        }
    }

    /**
     * Check box ids grouped by analysis type: the first row lists seven ids and the second eight,
     * and the row index is the Integer stored in each button's tag.
     */
    private int[][] mAnalysisMenus = new int[][] {
            {R.id.check_hydration, R.id.check_sebum, R.id.check_pore, R.id.check_melanin, R.id.check_acne, R.id.check_wrinkle, R.id.check_sensitivity},
            {R.id.check_hair_loss_status_202, R.id.check_scalp_status_202, R.id.check_hair_density_202, R.id.check_keratin_of_scalp_202, R.id.check_exposure_of_scalps_vessel_202, R.id.check_hair_thickness_202, R.id.check_hair_pore_status_203, R.id.check_cuticle_status_203}
    };

    /**
     * Looks up the toggled button's position in its tag's row and only logs it; the tag must be an
     * Integer 0 or 1, or the cast or the row lookup throws.
     */
    private CompoundButton.OnCheckedChangeListener mAnalysisListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // the button tag holds the analysis type index
            int typeIndex = (Integer)buttonView.getTag();

            // Linear search stopping at the first matching id; a button whose id is not in the row
            // logs nothing.
            for (int i = 0; i < mAnalysisMenus[typeIndex].length; ++i) {
                if (buttonView.getId() == mAnalysisMenus[typeIndex][i]) {

                    Log.i(TAG, "onCheckChanged, typeIndex : " + typeIndex + ", index : " + i + ", isChecked : " + isChecked);

                    break;
                }
            }

        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private String[] mAges = null;
    private String[] mSkinTypes = null;

    /**
     * Shared click handler; the age and skin type labels are built once, on the first click, and
     * reused for every later dialog.
     */
    public void onClick(View view) {
        if(mAges == null) {
            // Eight labels in ascending order, so dialog index which maps to age (which + 1) * 10,
            // for example index 2 stores 30 under the Age30 label.
            mAges = new String[] {
                    getString(R.string.Age10), getString(R.string.Age20), getString(R.string.Age30),
                    getString(R.string.Age40), getString(R.string.Age50), getString(R.string.Age60),
                    getString(R.string.Age70), getString(R.string.Age80),
            };
        }

        if(mSkinTypes == null) {
            // Labels follow Define.SkinTypeResource order, so the dialog index passed to
            // setSkinTypeValue is also the position of the chosen label.
            mSkinTypes = new String[Define.SkinTypeResource.length];
            for(int i = 0; i < Define.SkinTypeResource.length; i++) {
                mSkinTypes[i] = getString(Define.SkinTypeResource[i]);
            }
        }

        switch (view.getId()) {
            case R.id.btn_show_result:
                // The result view is only requested when SharedData reports diagnosis data;
                // otherwise the click does nothing.
                if (SharedData.getInstance().hasDiagnosisData()) {
                    showDiagnosisResult();
                }
                break;

            case R.id.select_gender:
                setGender(!mIsFemailSelected);
                break;

            case R.id.select_skintype:
                AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
                    .setItems(mSkinTypes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedData.getInstance().setSkinTypeValue(which);
                            ((TextView)findViewById(R.id.select_skintype)).setText(mSkinTypes[which]);

                            // Only bundles reporting isResumed are refreshed with the new skin
                            // type.
                            for (CompareBundle item : mItems) {
                                if (item.isResumed())
                                    item.refreshAgeSkinType();
                            }
                        }
                    })
                    .create()
                );
                break;

            case R.id.select_age:
                AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
                    .setItems(mAges, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedData.getInstance().setAgeValue((which + 1) * 10);
                            ((TextView) findViewById(R.id.select_age)).setText(mAges[which]);

                            for (CompareBundle item : mItems) {
                                if (item.isResumed()) {
                                    Log.v("PR", "call refreshProgress, 1");
                                    item.refreshAgeSkinType();
                                }
                            }
                        }
                    })
                    .create()
                );
                break;

            case R.id.send_email: {
                // Builds the HTML report and file name on a background thread behind a progress
                // dialog, then hands the file to an ACTION_SEND intent on the main thread.
                new AsyncTask<Object, Object, String[]>() {

                    @Override
                    protected void onPreExecute() {
                        Utils.showProgressDialog(CompareActivity.this, getString(R.string.Waiting));
                    }

                    @Override
                    protected String[] doInBackground(Object... params) {
                        // Defaults stay as Guest and no address when customer info is absent or a
                        // field read throws; if name is read but email throws, the read name is
                        // kept.
                        String name = "Guest";
                        String mailAddress = null;
                        new File(Define.EMAIL_FOLDER()).mkdirs();
                        // Dashes become underscores and anything past ten characters is cut, so a
                        // value shaped yyyy-MM-dd HH:mm becomes yyyy_MM_dd.
                        String diagDate = mCurrentResultLayout.getCurrentDate().replace('-', '_');
                        if(diagDate.length() > 10)
                            diagDate = diagDate.substring(0, 10);
                        if (getCustomerInfo() != null) {
                            try {
                                name = getCustomerInfo().getString("name");
                                mailAddress = getCustomerInfo().getString("email");
                            } catch (Exception e) {
                                Log.e("NAME", e.toString(), e);
                            }
                        }

                        // File name is the email folder, customer name, underscore and date, for
                        // example Guest_yyyy_MM_dd.html inside the folder.
                        String fileName = String.format("%s%s_%s.html", Define.EMAIL_FOLDER(), name, diagDate);
                        CoverPageFactory.exportHtmlFile(CompareActivity.this, fileName, mCustomerInfo, diagDate, getRunningType(CompareActivity.this));
                        // Element order is fixed: onPostExecute reads the file name at 0 and the
                        // address at 1.
                        return new String[]{fileName, mailAddress};
                    }

                    @Override
                    protected void onPostExecute(String[] result) {
                        Utils.dismissProgressDialog();

                        String fileName = result[0];
                        String mailAddress = result[1];

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // The recipient is filled in only for a non-empty address; subject and
                        // body are sent empty.
                        if(!TextUtils.isEmpty(mailAddress))
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailAddress});
                        intent.putExtra(Intent.EXTRA_SUBJECT, "");
                        intent.putExtra(Intent.EXTRA_TEXT, "");

                        Uri uri;
                        // From API 23 up the file is shared as a FileProvider content URI under
                        // the package name plus .provider, with read and write access granted to
                        // the receiver; older versions pass a plain file URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            uri = FileProvider.getUriForFile(CompareActivity.this.getActivity(),
                                    getPackageName() + ".provider",
                                    new File(fileName));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(new File(fileName));
                        }
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        // The message/rfc822 type narrows the chooser to apps that handle email
                        // messages.
                        intent.setType("message/rfc822");
                        startActivity(intent);
                    }
                }.execute(new Object());
            }
        }
    }

    /**
     * Lets the sliding menu consume the press first, then hides the top visible layer in the order
     * compare layout, result layout, diagnosis menu, clearing the result-view flag in CameraData;
     * only when none of these is shown does the activity finish.
     */
    @Override
    public void onBackPressed() {
        if(backUsedFromSlidingMenu())
            return;

        View compareLayout = findViewById(R.id.compare_layout);
        View resultLayout = findViewById(R.id.result_layout);
        View diagnosisMenu = findViewById(R.id.diagnosis_menus);
        if(compareLayout != null && compareLayout.isShown()) {
            compareLayout.setVisibility(View.GONE);
            CameraData.getInstance().setResultView(false);
        }
        else if(resultLayout != null && resultLayout.isShown()) {
            resultLayout.setVisibility(View.GONE);
            CameraData.getInstance().setResultView(false);
        }
        else if(diagnosisMenu != null && diagnosisMenu.isShown()) {
            // With the toggle icon present the menu collapses and the icon returns to the down
            // arrow; without it the press finishes the activity instead.
            ImageView diagIcon = (ImageView) findViewById(R.id.ic_action_diagnosis_menu_toggle);
            if (diagIcon != null) {
                diagIcon.setImageResource(R.drawable.ic_action_arrow_down);
                diagnosisMenu.setVisibility(View.GONE);
                CameraData.getInstance().setResultView(false);
            }
            else {
                finish();
            }
        }
        else {
            finish();
        }
    }

    protected JSONObject getCustomerInfo() {
        return mCustomerInfo;
    }

    protected JSONArray getDiagnosisInfo() {
        return mDiagnosisInfo;
    }

    /**
     * Returns to the customer list carrying the current customer JSON as USER_INFO, so
     * mCustomerInfo must be non-null here.
     */
    protected void finishToClient() {
        startActivity(new Intent(this, getMyClass(this, "CustomerListActivity")).putExtra("USER_INFO", mCustomerInfo.toString()));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Skips quietly when the current layout has no view with this id.
     */
    private void setText(int resId, String value) {
        TextView text = (TextView)findViewById(resId);
        if(text == null)
            return;
        text.setText(value);
    }

    /**
     * Does nothing when the gender is unchanged; otherwise it updates SharedData, the toggle
     * background and the profile picture, and refreshes every bundle that already has a view.
     */
    private void setGender(boolean isFemale) {
        if(mIsFemailSelected == isFemale)
            return;

        mIsFemailSelected = isFemale;
        SharedData.getInstance().setUserGender(mIsFemailSelected ? "gender_female" : "gender_male");
        findViewById(R.id.select_gender).setBackgroundResource(mIsFemailSelected ? R.drawable.toggle_right_on_skin : R.drawable.toggle_left_on_skin);
        ((ImageView)findViewById(R.id.user_info_picture)).setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);

        if(mItems != null) {
            for (CompareBundle item : mItems) {
                if (item.getView() != null)
                    item.refreshGender();
            }
        }
    }

    /**
     * Gender string 1 means female; for 0, setGender(false) flips from the initial female state
     * and rewrites SharedData. The whole body shares one try, so a missing field such as skin_type
     * stops every later step, leaving those views unchanged.
     */
    private void decodeUserInfo() {
        try {
            String gender = getCustomerInfo().getString("gender");
            setGender("1".equals(gender));

            // 고객 나이
            int age = 10;
            if (getCustomerInfo() != null) {
                try {
                    age = getCustomerInfo().getInt("age");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            SharedData.getInstance().setName(getCustomerInfo().getString("name"));         // 사용자 이름
            SharedData.getInstance().setAgeValue(age);                                     // 사용자 나이값
            SharedData.getInstance().setSkinTypeValue(getCustomerInfo().getInt("skin_type")); // 사용자 피부타입

            // Gender, age and skin type are disabled so values taken from the customer record
            // cannot be edited on this screen.
            findViewById(R.id.select_gender).setEnabled(false);
            setText(R.id.user_info_name, getCustomerInfo().getString("name"));
            setText(R.id.select_age, Utils.getAgeUnit(getActivity(), getCustomerInfo().getString("age")));
            setText(R.id.select_skintype, Define.getSkinTypeString(getActivity(), getCustomerInfo().getInt("skin_type")));

            findViewById(R.id.select_age).setEnabled(false);
            View selectSkinType = findViewById(R.id.select_skintype);
            if(selectSkinType != null) {
                selectSkinType.setEnabled(false);
            }
            // A stored profile image wins; otherwise gender 0 shows the male picture and any other
            // value the female one.
            String image_path = getCustomerInfo().getString("profile_image_path");
            image_path = Utils.convertPath(image_path);
            if (!TextUtils.isEmpty(image_path))
                ((ImageView) findViewById(R.id.user_info_picture)).setImageBitmap(Utils.decodeFile(image_path));
            else
            if ("0".equals(gender))
                ((ImageView) findViewById(R.id.user_info_picture)).setImageResource(R.drawable.user_info_male);
            else {
                ((ImageView) findViewById(R.id.user_info_picture)).setImageResource(R.drawable.user_info_female);
            }

            Log.v("GF", "hide setting..");
            findViewById(R.id.ic_settings_small).setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void setSelectedMainManu(int resId) {
        findViewById(resId).setSelected(true);
    }

    /**
     * Shows a progress dialog that is dismissed one second after the view build has been posted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.showProgressDialog(getActivity(), getString(R.string.Waiting));
        // load the intent data off the UI thread, then build the views on the handler
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.v("AC", "1");

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Clears any results left in SharedData before the new customer and diagnosis are
                // loaded.
                SharedData.getInstance().resetAllResult();
                try {
                    // A missing USER_INFO extra or bad JSON is caught and leaves mCustomerInfo
                    // null, which makes every customer-dependent step below skip.
                    mCustomerInfo = new JSONObject(getIntent().getStringExtra("USER_INFO"));
                    Log.v("REVIEW", "getCustomerInfo() : " + getCustomerInfo());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The DIAGNOSIS extra is an object whose diagnosis_data and diagnosis_date
                    // values are themselves JSON strings, parsed a second time; if the date parse
                    // fails, mDiagnosisInfo is already set while mDiagnosisDate stays null.
                    JSONObject allInfo = new JSONObject(getIntent().getStringExtra("DIAGNOSIS"));
                    mDiagnosisInfo = new JSONArray(allInfo.getString("diagnosis_data"));
                    mDiagnosisDate = new JSONObject(allInfo.getString("diagnosis_date"));

                    Log.v("REVIEW", "diagnosis : " + allInfo.toString(4));
                    Log.v("REVIEW", "getDiagnosisInfo() : " + getDiagnosisInfo());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 기존의 결과파일들을 삭제한다.
                File tempDir = new File(Define.TEMP_DIR());
                WakeLockActivity.mkdirs(tempDir, true);
                for(File file : tempDir.listFiles()) {
                    file.delete();
                }

                setKeyListener(true);

                // 고객 나이
                int age = 10;
                if (getCustomerInfo() != null) {
                    try {
                        age = getCustomerInfo().getInt("age");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        SharedData.getInstance().setName(getCustomerInfo().getString("name"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                SharedData.getInstance().setAgeValue(age);

                setListener();
                // View work runs on the main thread in a fixed order: highlight the CRM menu,
                // build the bundles once, fill the customer fields, let the subclass build its
                // views, then enable the buttons.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setSelectedMainManu(R.id.main_menu_crm);

                        if (mItems == null) {
                            initItemList(getLayoutInflater());
                        }

                        if (getCustomerInfo() != null) {
                            decodeUserInfo();
                        }

                        initSubViews();

                        // The show-result button is enabled only with customer info; the
                        // back-to-list button is shown and wired to onBackPressed only when
                        // diagnosis data is present as well.
                        if (getCustomerInfo() != null) {
                            View btn = findViewById(R.id.btn_show_result);
                            btn.setEnabled(true);
                            if (getDiagnosisInfo() != null) {
                                btn = findViewById(R.id.btn_back_to_diagnosis_list);
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        onBackPressed();
                                    }
                                });

                                btn.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });


                // Posted to the same main-thread handler after the build, with a one-second delay,
                // so the build runs before the dialog is dismissed.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Utils.dismissProgressDialog();
                    }
                }, 1000);
            }
        }).start();
        Log.v("AC", "call onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the CRM entry highlighted and the diagnosis entry cleared each time the screen
        // returns.
        findViewById(R.id.main_menu_diagnosis).setSelected(false);
        findViewById(R.id.main_menu_crm).setSelected(true);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        // While the camera preview is visible, pausing sends the remote down button action through
        // onRemoteClick first.
        if(CameraData.getInstance().isPreviewVisible())
            onRemoteClick(R.id.remote_btn_down);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every bundle is paused here, and the key listener is detached so the camera singleton no
        // longer calls back into this activity. mItems is null until the posted build has run.
        if(mItems != null) {
            for(CompareBundle item : mItems) {
                item.onPause();
            }
        }

        setKeyListener(false);
        CameraData.getInstance().setResultView(false);
    }

    /**
     * Adds or removes the activity's key listener with the CameraData singleton; when
     * getKeyListener returns null, nothing changes.
     */
    public void setKeyListener(boolean listen) {
        KeyListener listener = getKeyListener();
        Log.v("CKEY", "listener : " + listener + ", listen : " + listen);

        if (listener == null)
            return;

        if(listen)
            CameraData.getInstance().setKeyListener(listener);
        else
            CameraData.getInstance().removeKeyListener(listener);
    }

    @Override
    public void onMainMenuClick(View view) {
        // Only intercepts when diagnosis data is loaded: CRM is ignored since this screen is
        // already current, and diagnosis opens the resolved DiagnosisActivity and finishes this
        // one; other ids and the no-data case go to the parent.
        if(getDiagnosisInfo() != null) {
            switch (view.getId()) {
                case R.id.main_menu_crm:
                    break;
                case R.id.main_menu_diagnosis: {
                    Class<?> myClass = getMyClass(CompareActivity.this, "DiagnosisActivity");
                    startActivity(new Intent(CompareActivity.this, myClass));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                }
                break;

                default:
                    super.onMainMenuClick(view);
                    break;
            }
        }
        else {
            super.onMainMenuClick(view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keys are checked in priority order: an open dialog, then hideDiagnosisMenu, then the mode
     * key, then the key-enable flag, then up and down; each consumed key plays a click.
     */
    public KeyListener getKeyListener() {
        if (mKeyListener == null) {
            mKeyListener = new KeyListener() {

                @Override
                public boolean onKey(KEY_ID keyId, KEY_STATE keyState) {
                    Log.v("CKEY", "onKey diagnosis activity\n" +
                            "CameraData.getInstance().isDialog() : " + CameraData.getInstance().isDialog()+ "\n" +
                            "(CameraData.getInstance().isResultView() && keyId == KEY_ID.KEY_ID_MENU_MODE) : " + (CameraData.getInstance().isResultView() && keyId == KEY_ID.KEY_ID_MENU_MODE) + "\n" +
                            "CameraData.getInstance().isKeyEnable() : " + CameraData.getInstance().isKeyEnable());

                    if (CameraData.getInstance().isDialog()) {
                        SoundManager.playClick();
                        return true;
                    }

                    boolean hasDiag = SharedData.getInstance().hasDiagnosisData();
                    Log.v("CKEY", "hasDiagnosisData : " + hasDiag);
                    if(hideDiagnosisMenu()) {
                        Log.v("CKEY", "1");
                        SoundManager.playClick();
                        return true;
                    }
                    else if (keyId == KEY_ID.KEY_ID_MENU_MODE) {
                        Log.v("CKEY", "2");
                        if (hasDiag) {
                            showDiagnosisResult();
                        }

                        SoundManager.playClick();
                        return true;
                    }
                    else if(!CameraData.getInstance().isKeyEnable()) {
                        // With keys disabled, everything except the mode key is reported as
                        // unhandled.
                        return false;
                    }
                    else {
                        switch (keyId) {
                            case KEY_ID_MENU_DOWN:
                                onKeyDown();
                                SoundManager.playClick();
                                return true;
                            case KEY_ID_MENU_UP:
                                onKeyUp();
                                SoundManager.playClick();
                                return true;
                        }
                    }
                    return false;
                }
            };
        }

        return mKeyListener;
    }

    /**
     * Broadcasts ACTION_SHOW_COMPARE while the compare layout is visible, otherwise
     * ACTION_SHOW_RESULT with the given POSITION; the no-argument form passes -1.
     */
    protected void showDiagnosisResult(int index) {
        View compareLayout = findViewById(R.id.compare_layout);
        View resultLayout = findViewById(R.id.result_layout);
        if(compareLayout != null && compareLayout.isShown()) {
            sendBroadcast(new Intent("ACTION_SHOW_COMPARE"));
        }
        else {
            sendBroadcast(new Intent("ACTION_SHOW_RESULT").putExtra("POSITION", index));
        }
    }

    protected void showDiagnosisResult() {
        showDiagnosisResult(-1);
    }

    /**
     * Reads the first element of the diagnosis array, whose LEFT and RIGHT arrays are paired by
     * index. The count follows LEFT, so a shorter RIGHT throws a JSONException that is logged,
     * keeping the bundles built so far.
     */
    protected void initItemList(LayoutInflater inflater) {
        List<CompareBundle> items = new ArrayList<>();

        try {
            Log.v("EX", "getDiagnosisInfo().length() : " + getDiagnosisInfo().length());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            JSONObject right = getDiagnosisInfo().getJSONObject(0);

            JSONArray leftArray = right.getJSONArray("LEFT");
            JSONArray rightArray = right.getJSONArray("RIGHT");

            Log.v("EX", "left : " + leftArray.toString(4));

            for (int i = 0; i < leftArray.length(); ++i) {
                items.add(new CompareBundle(getActivity(), getCustomerInfo(), leftArray.getJSONObject(i), rightArray.getJSONObject(i), mDiagnosisDate.getString("LEFT"), mDiagnosisDate.getString("RIGHT")));
            }
        } catch (JSONException ex) {
            Log.e("COMPARE", ex.toString(), ex);
        }

        // Set even after a parse error, possibly to an empty array.
        mItems = items.toArray(new CompareBundle[0]);

        LinearLayout layout = (LinearLayout) findViewById(R.id.diagnosis_item_list);

        for (int i = 0; i < mItems.length; ++i) {
            CompareBundle item = mItems[i];

            // With diagnosis data, history mode is turned on, each label's complete icon is hidden
            // and onAnimationEnd runs per item, with a failure logged so later items still run.
            if(getDiagnosisInfo() != null) {
                Log.v("HD", "set historymode true");
                CameraData.getInstance().setHistoryMode(true);

                LinearLayout label = item.getDiagnosisLabel();
                TextView itemName = (TextView) label.findViewById(R.id.name);
                label.findViewById(R.id.ic_complete).setVisibility(View.GONE);

                Log.v("PR", "call onAnimationEnd, 1");
                try {
                    item.onAnimationEnd();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            else {
                Log.v("HD", "set historymode false");
                CameraData.getInstance().setHistoryMode(false);
            }

            // Each bundle gets its list position as index, and its label is appended to the item
            // list with the subclass click listener.
            LinearLayout subLayout = item.getDiagnosisLabel();
            item.setIndex(i);
            layout.addView(subLayout);

            subLayout.setOnClickListener(getDiagnosisItemClickListener());
        }

        // Selects the first label with reset on, which expects at least one bundle.
        setSelection(mItems[0].getDiagnosisLabel(), true, false);
    }

    /**
     * Installs a camera listener whose every callback returns false, with a log line on message
     * receipt as its only other work.
     */
    @Override
    public void setListener() {
        CameraListener listener = new CameraListener() {

            @Override
            public boolean onPreviewFailed() {
                return false;
            }

            @Override
            public boolean onConnection(CONNECTION_STATE state) {
                return false;
            }

            @Override
            public boolean onMessageReceived(String message) {
                Log.v("BT", "receive diagnosis");
                return false;
            }

            @Override
            public boolean onPreviewReady() {
                return false;
            }

            @Override
            public boolean onPreview(byte[] data) {
                return false;
            }

            @Override
            public boolean onShot(byte[] data) {
                return false;
            }
        };

        CameraData.getInstance().setCameraListener(listener);
    }
}
