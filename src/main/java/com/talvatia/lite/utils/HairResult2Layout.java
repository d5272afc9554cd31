/*
 * Shows a hair diagnosis result screen: the hair-loss class and description, the hair-density
 * count and status, two progress circles, the user's picture, name, age and gender, the diagnosis
 * date, and overlay views taken from the ResultView. On a phone, init inflates a separate circle
 * page and graph page, and the first visible call to setVisibility builds a two-page ViewPager
 * over them. On other devices, every lookup runs inside this layout itself. setUserData is
 * expected before the layout is shown, because setVisibility reads the stored user and date.
 * Results come from SharedData slots keyed by mode strings, and the hair-loss score keeps the
 * class value in its low three digits and the sub-type in the thousands.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvatia.lite.activity.DiagnosisActivity;
import com.talvatia.lite.activity.WakeLockActivity;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ResultLayout subclass that fills its views each time it is made visible, rather than when its
 * data is set.
 */
public class HairResult2Layout extends ResultLayout {
    /**
     * JSON user record; null means an unregistered user, so gender, age and name come from
     * SharedData instead.
     */
    private JSONObject mCurrentUser = null;
    private JSONArray mDiagnosisData = null;
    private String mDiagnosisDate = null;
    /**
     * Graph page holding the ResultView, inflated only on phones and null elsewhere; setVisibility
     * returns early on a phone when it is null.
     */
    private LinearLayout mResultView = null;
    /**
     * Page with the two progress circles, inflated only on phones; the refresh and text methods
     * search it instead of this layout on a phone.
     */
    private LinearLayout mCircleView = null;
    /**
     * Built lazily on the first visible call on a phone, so the adapter and listener are attached
     * once.
     */
    private ViewPager mViewPager = null;
    private String[] mSelectedLatinNumber = new String[]{"I", "II", "III", "IV", "V", "VI", "VII"};

    public HairResult2Layout(Context context) {
        super(context);
        init();
    }

    public HairResult2Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The layout editor has no SharedData or device check, so nothing is inflated there.
        if (isInEditMode())
            return;

        boolean isPhone = WakeLockActivity.isPhone(getContext());
        if (isPhone) {
            // Inflated with no parent, so these pages stay detached until the pager's
            // instantiateItem adds them.
            mResultView = (LinearLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.hair_result2_graph_layout, null);
            mCircleView = (LinearLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.hair_result2_circle_layout, null);
        }
        // ViewGroups skip onDraw by default; clearing the flag lets this layout draw.
        setWillNotDraw(false);
    }

    @Override
    public void setUserData(JSONObject currentUser, JSONArray diagnosisData, String diagnosisDate) {
        mCurrentUser = currentUser;
        mDiagnosisData = diagnosisData;
        mDiagnosisDate = diagnosisDate;

        // A null or empty date is replaced with today in yyyy-MM-dd form. Calendar.MONTH counts
        // from zero, hence the +1: a MONTH of 2 is written as 03.
        if (TextUtils.isEmpty(mDiagnosisDate)) {
            Calendar currentDate = Calendar.getInstance();
            mDiagnosisDate = String.format("%04d-%02d-%02d", currentDate.get(Calendar.YEAR),
                    currentDate.get(Calendar.MONTH) + 1, currentDate.get(Calendar.DATE));
        }
    }

    @Override
    public ResultView getResultView() {
        boolean isPhone = WakeLockActivity.isPhone(getContext());
        // On a phone the ResultView sits in the detached graph page, which findViewById on this
        // layout cannot reach.
        if (isPhone) {
            return (ResultView) mResultView.findViewById(R.id.result_view);
        } else {
            return (ResultView) findViewById(R.id.result_view);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        Log.v("GGG", "visivility : " + visibility);

        // Every fill step below runs only on becoming visible, so the screen reflects SharedData
        // as it stands at each showing.
        if (visibility == View.VISIBLE) {
            boolean isPhone = WakeLockActivity.isPhone(getContext());

            if (isPhone) {
                if (mResultView != null) {
                    ResultView resultView = (ResultView) mResultView.findViewById(R.id.result_view);
                    // capture is called on every showing, before the pager is set up.
                    resultView.capture();

                    // Only the first showing builds the pager; later ones reuse it and refresh
                    // only the texts and circles.
                    if (mViewPager == null) {
                        mViewPager = (ViewPager) findViewById(R.id.result_view_pager);
                        PagerAdapter pagerAdapter = new PagerAdapter() {
                            @Override
                            public Object instantiateItem(ViewGroup container, int position) {
                                View convertView;
                                // Position 0 is the circle page and position 1 the graph page,
                                // each added to the pager at its own index.
                                if (position == 0) {
                                    convertView = mCircleView;
                                } else {
                                    convertView = mResultView;
                                }
                                mViewPager.addView(convertView, position);

                                return convertView;
                            }

                            @Override
                            public int getCount() {
                                // Exactly two pages, matching the two inflated layouts.
                                return 2;
                            }

                            @Override
                            public boolean isViewFromObject(View view, Object object) {
                                return view == object;
                            }
                        };
                        mViewPager.setAdapter(pagerAdapter);
                        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                // Page indicator: every dot in page_control is set gray, then the
                                // selected position's dot is set white. This needs at least as
                                // many dot children as pages.
                                LinearLayout pageControlLayout = (LinearLayout) findViewById(R.id.page_control);
                                for (int index = 0; index < pageControlLayout.getChildCount(); index++) {
                                    ((ImageView) pageControlLayout.getChildAt(index)).setImageResource(R.drawable.page_cotrol_gray);
                                }
                                ((ImageView) pageControlLayout.getChildAt(position)).setImageResource(R.drawable.page_cotrol_white);

                                // The overlays are rebuilt only when the graph page is selected.
                                // Clearing the container first keeps repeated selections from
                                // stacking duplicate views.
                                if (position == 1) {
                                    ViewGroup layoutResultViewContainer = (ViewGroup) mResultView.findViewById(R.id.layout_result_view_container);
                                    if (layoutResultViewContainer != null) {
                                        layoutResultViewContainer.removeAllViews();

                                        ResultView resultView = getResultView();
                                        if (resultView != null) {
                                            View[] cautionViews = resultView.getCautionViews();
                                            // Each non-null caution view is added and given the
                                            // fadeinout animation with a 1000 ms duration.
                                            for (View view : cautionViews) {
                                                if (view != null) {
                                                    layoutResultViewContainer.addView(view);
                                                    Animation blinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeinout);
                                                    blinkAnimation.setRepeatMode(Animation.INFINITE);
                                                    blinkAnimation.setDuration(1000);
                                                    view.startAnimation(blinkAnimation);
                                                }
                                            }
                                            View[] clickViews = resultView.getClickViews();
                                            // Click views forward taps to the hosting
                                            // DiagnosisActivity, so the context must be that
                                            // activity.
                                            for (View view : clickViews) {
                                                if (view != null) {
                                                    view.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            ((DiagnosisActivity) getContext()).onProductClick(view);
                                                        }
                                                    });
                                                    layoutResultViewContainer.addView(view);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                    }
                } else {
                    // On a phone whose graph page was not inflated, nothing is filled.
                    return;
                }
            }

            // Text and progress for both measures are filled from SharedData; each method picks
            // this layout or the circle page as its root.
            getHairLossResultText();
            getHairDensityResultText();
            refreshHairLossProgress();
            refreshHairDensityProgress();

            ImageView imageUserInfoPicture = (ImageView) findViewById(R.id.result_layout_user_info_picture);
            // Gender codes: "0" is male and anything else is female. "1" stays the default when no
            // gender can be read.
            String userGender = "1";
            if (mCurrentUser == null) {
                // An unregistered user's gender comes from SharedData, where only "gender_male"
                // counts as male.
                if (SharedData.getInstance().getUserGender().equals("gender_male")) { //남
                    userGender = "0";
                    imageUserInfoPicture.setImageResource(R.drawable.user_info_male);
                } else {//여
                    userGender = "1";
                    imageUserInfoPicture.setImageResource(R.drawable.user_info_female);
                }
                if (userGender.equals("0")) {
                    imageUserInfoPicture.setImageResource(R.drawable.user_info_male);
                } else {
                    imageUserInfoPicture.setImageResource(R.drawable.user_info_female);
                }
            } else {
                try {
                    userGender = mCurrentUser.getString("gender");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A stored profile path is converted and decoded. An empty path, or any exception
                // while reading or decoding it, falls back to the gender's default picture.
                try {
                    String fileName = mCurrentUser.getString("profile_image_path");

                    fileName = Utils.convertPath(fileName);

                    if (TextUtils.isEmpty(fileName)) {
                        if (userGender.equals("0")) {
                            imageUserInfoPicture.setImageResource(R.drawable.user_info_male);
                        } else {
                            imageUserInfoPicture.setImageResource(R.drawable.user_info_female);
                        }
                    } else {
                        imageUserInfoPicture.setImageBitmap(Utils.decodeFile(fileName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (userGender.equals("0")) {
                        imageUserInfoPicture.setImageResource(R.drawable.user_info_male);
                    } else {
                        imageUserInfoPicture.setImageResource(R.drawable.user_info_female);
                    }
                }
            }

            Log.v("USER", "userGender : " + userGender);

            String userAge;
            String userName;
            // An unregistered user, or a registered record missing age or name, gets the
            // SharedData age with its unit and the unregistered-user label. Both values fall back
            // together.
            if (mCurrentUser == null) {
                userAge = String.valueOf(SharedData.getInstance().getAgeValue());
                userAge = Utils.getAgeUnit(getContext(), userAge);
                userName = getContext().getString(R.string.UnregisteredUser);
            } else {
                try {
                    userAge = mCurrentUser.getString("age");
                    userAge = Utils.getAgeUnit(getContext(), userAge);
                    userName = mCurrentUser.getString("name");
                } catch (Exception e) {
                    e.printStackTrace();
                    userAge = String.valueOf(SharedData.getInstance().getAgeValue());
                    userAge = Utils.getAgeUnit(getContext(), userAge);
                    userName = getContext().getString(R.string.UnregisteredUser);
                }
            }

            TextView textUserInfoName = (TextView) findViewById(R.id.result_layout_name_info);
            TextView textUserInfoAge = (TextView) findViewById(R.id.result_layout_age_info);

            TextView textUserInfoGender = (TextView) findViewById(R.id.result_layout_gender_info);

            textUserInfoName.setText(userName);
            textUserInfoAge.setText(userAge);
            // Any gender value other than "0", including one that could not be read, is labelled
            // female.
            textUserInfoGender.setText(userGender.equals("0") ? getContext().getString(R.string.GenderMale) : getContext().getString(R.string.GenderFemale));

            TextView textDiagnosisDate = (TextView) findViewById(R.id.result_layout_date);
            final Calendar date = Calendar.getInstance();

            // Only the part before the first space is shown, so "2020-01-02 10:30" would display
            // as "2020-01-02".
            textDiagnosisDate.setText(mDiagnosisDate.split(" ")[0]);
            // Off a phone, the overlays are rebuilt 200 ms later on the ResultView's queue. The
            // container is cleared first, so repeated showings do not stack views, and null arrays
            // are skipped.
            if (!isPhone) {
                getResultView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup layoutResultViewContainer = (ViewGroup) findViewById(R.id.layout_result_view_container);
                        if (layoutResultViewContainer != null) {
                            layoutResultViewContainer.removeAllViews();

                            ResultView resultView = getResultView();
                            if (resultView != null) {
                                View[] cautionViews = resultView.getCautionViews();
                                if (cautionViews != null) {
                                    for (View view : cautionViews) {
                                        if (view != null) {
                                            layoutResultViewContainer.addView(view);
                                            Animation blinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeinout);
                                            blinkAnimation.setRepeatMode(Animation.INFINITE);
                                            blinkAnimation.setDuration(1000);
                                            view.startAnimation(blinkAnimation);
                                        }
                                    }
                                }
                                View[] clickViews = resultView.getClickViews();
                                if (clickViews != null) {
                                    for (View view : clickViews) {
                                        if (view != null) {
                                            view.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    ((DiagnosisActivity) getContext()).onProductClick(view);
                                                }
                                            });
                                            layoutResultViewContainer.addView(view);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }, 200);
            }
        }
    }

    /**
     * Sets the hair-loss circle from the class part of the SharedData score.
     */
    private void refreshHairLossProgress() {
        View rootView = this;
        boolean isPhone = WakeLockActivity.isPhone(getContext());
        if (isPhone) {
            rootView = mCircleView;
        }
        //HAIR_LOSS INFO & RESULT
        CircleView circleViewHairLossResult = (CircleView) rootView.findViewById(R.id.result_progress_hair_loss);

        TextView textViewHairLossLevel = (TextView) rootView.findViewById(R.id.result_layout_hair_loss_class);

        // % 1000 drops the sub-type: a stored 2035 gives a level of 35.
        int level = SharedData.getInstance().getResultValue("MODE_HAIR_LOSS") % 1000;
        int mainSelect = HairConverter.getHairLossClassRevertScore(level);
        // A class above zero shows its numeral and uses the raw level as the progress value;
        // otherwise the circle text is cleared and the label reads None.
        if (mainSelect > 0) {
            circleViewHairLossResult.setText(mSelectedLatinNumber[mainSelect - 1] + "\n");
            circleViewHairLossResult.setProgress(level);
            textViewHairLossLevel.setText("\n" + getContext().getString(R.string.Class));
        } else {
            circleViewHairLossResult.setText("");
            textViewHairLossLevel.setText(R.string.None);
        }
        circleViewHairLossResult.invalidate();
        Log.v("DEB", "hairloss : " + level);
    }

    /**
     * Sets the density circle's progress from the stored density level and count.
     */
    private void refreshHairDensityProgress() {
        View rootView = this;
        boolean isPhone = WakeLockActivity.isPhone(getContext());
        if (isPhone) {
            rootView = mCircleView;
        }
        CircleView circleViewHairDensityResult = (CircleView) rootView.findViewById(R.id.result_progress_hair_density);
        int level = SharedData.getInstance().getResultValue("MODE_HAIR_DENSITY");
        double count = SharedData.getInstance().getExternResultValue("MODE_HAIR_DENSITY");

        // The level is inverted, so level 1 gives progress 100 and level 100 gives 1. A zero count
        // or zero level shows no progress.
        if (count > 0 && level > 0)
            circleViewHairDensityResult.setProgress(101 - level);
        else
            circleViewHairDensityResult.setProgress(0.0F);

        circleViewHairDensityResult.invalidate();
    }

    /**
     * Writes the density count into the density circle and the level's description into the status
     * text.
     */
    private void getHairDensityResultText() {
        View rootView = this;
        boolean isPhone = WakeLockActivity.isPhone(getContext());
        if (isPhone) {
            rootView = mCircleView;
        }
        TextView textViewHairDensityNumber = (TextView) rootView.findViewById(R.id.result_progress_hair_density);
        TextView textviewHairDensity = (TextView) rootView.findViewById(R.id.result_hair_density);

        double count = SharedData.getInstance().getExternResultValue("MODE_HAIR_DENSITY");
        int level = SharedData.getInstance().getResultValue("MODE_HAIR_DENSITY");

        Log.v("PK", "count : " + count + ", result : " + level);

        // The count is rounded to a whole number and followed by a newline, so 123.6 shows as
        // "124".
        textViewHairDensityNumber.setText(String.format("%.0f\n", count));
        ResultStringUtil resultStringUtil = new ResultStringUtil(getContext());
        HairConverter hairConverter = new HairConverter();
        hairConverter.setMode("MODE_HAIR_DENSITY");
        // The raw score is converted to a level before the description lookup, using the same
        // static converter as the hair-loss text.
        int levelRevert = HairConverter.getLevelFromScore(level);
        textviewHairDensity.setText(resultStringUtil.getResultBodyByLevel("MODE_HAIR_DENSITY", levelRevert));
    }

    /**
     * Builds the hair-loss summary line "type | Class numeral (description)" and the status body
     * from the packed score.
     */
    private void getHairLossResultText() {
        View rootView = this;
        boolean isPhone = WakeLockActivity.isPhone(getContext());
        if (isPhone) {
            rootView = mCircleView;
        }
        //HAIR_LOSS INFO & RESULT
        TextView textViewResultText = (TextView) rootView.findViewById(R.id.result_hairloss_result_text);
        TextView textViewStatus = (TextView) rootView.findViewById(R.id.result_hairloss_status);
        int result = SharedData.getInstance().getResultValue("MODE_HAIR_LOSS") % 1000;
        Log.v("GGG", "result : " + result);

        // A class part of zero means no hair-loss result: the summary line is hidden and the
        // default status text is shown.
        if (result == 0) {
            textViewResultText.setVisibility(View.GONE);
            textViewStatus.setText(R.string.HairLossDefault);
            return;
        } else {
            textViewResultText.setVisibility(View.VISIBLE);
        }

        int score = SharedData.getInstance().getResultValue("MODE_HAIR_LOSS");
        HairConverter hairConverter = new HairConverter();
        hairConverter.setMode("MODE_HAIR_LOSS");
        // The score splits into class and sub-type: 3012 gives a class part of 12 and a sub-type
        // of 3.
        int tmpLevel = score % 1000;
        int level = HairConverter.getLevelFromScore(tmpLevel);
        int mainSelect = HairConverter.getHairLossClassRevertScore(tmpLevel);
        int subSelect = score / 1000;

        Log.v("GGG", "mSelectedMainType : " + mainSelect + ", mSelectedSubType : " + subSelect + ", result : " + score + ", level : " + level);

        if (score != 0) {
            ResultStringUtil resultStringUtil = new ResultStringUtil(getContext());

            //Class
            String hairTypeClassDesc = getContext().getString(getContext().getResources().getIdentifier("Class" + mainSelect + "Desc", "string", getContext().getPackageName()));
            String hairType;
            // Sub-type 5 uses the woman label directly; every other value goes through
            // getTypeBySubSelect.
            switch (subSelect) {
                case 5: { //여성 Hair
                    hairType = getContext().getString(R.string.HairTypeWoman);
                    break;
                }
                default: { //남성 Hair
                    hairType = getTypeBySubSelect(subSelect);
                    break;
                }
            }

            // mainSelect indexes the numeral table after subtracting one, so it must lie between 1
            // and 7 here.
            String result2 = hairType + " | " + getContext().getString(R.string.Class) + " " + mSelectedLatinNumber[mainSelect - 1]
                    + " (" + hairTypeClassDesc + ")";
            // Phones show the summary alone; other layouts prefix it with " : " after a label.
            if (WakeLockActivity.isPhone(getContext())) {
                textViewResultText.setText(result2);
            } else {
                textViewResultText.setText(" : " + result2);
            }

            textViewStatus.setText(resultStringUtil.getResultBodyByLevel("MODE_HAIR_LOSS", level));
        }
    }

    /**
     * Maps sub-types 1 to 5 to their hair-type labels and returns null for any other value.
     */
    private String getTypeBySubSelect(int subSelect) {
        switch (subSelect) {
            case 1: //M
                return getContext().getString(R.string.HairTypeM);
            case 2: //O
                return getContext().getString(R.string.HairTypeO);
            case 3: //U
                return getContext().getString(R.string.HairTypeU);
            case 4: //복합성
                return getContext().getString(R.string.HairTypeComplex);
            case 5: //여성성
                return getContext().getString(R.string.HairTypeWoman);
        }

        return null;
    }

    @Override
    public String getCurrentDate() {
        // Returns the date from setUserData, or today's date when setUserData was given an empty
        // one.
        return mDiagnosisDate;
    }
}
