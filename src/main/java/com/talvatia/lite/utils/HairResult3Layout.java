/*
 * Shows a hair-loss diagnosis result, as a two-page pager on phones and as one layout on tablets;
 * WakeLockActivity.isPhone picks the path each time. setUserData stores the user JSON and date and
 * must run before the layout becomes visible, because setVisibility reads them to fill the name,
 * age, gender, picture and date. When shown, setVisibility also refreshes the hair-loss circle and
 * result texts from the score held in SharedData. That stored value is split into a class score
 * (remainder by HAIR_LOSS_SUB_GAB) and a sub type (quotient). The ResultView's caution and
 * clickable overlay views are rebuilt into a container when the graph page is selected on phones,
 * or 200 ms after showing on tablets.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.content.res.Resources;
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

public class HairResult3Layout extends ResultLayout {

	private JSONObject mCurrentUser = null;
	private JSONArray	mDiagnosisData = null;
	private String mDiagnosisDate = null;
	private LinearLayout mResultView = null;
	private LinearLayout mCircleView = null;
	private ViewPager	mViewPager = null;

	/**
	 * Roman numerals indexed by class minus one, so a reverted class of 4 reads "IV"; only classes
	 * 1 through 7 have an entry.
	 */
	private String[] mSelectedLatinNumber = {	"I",	"II",		"III",
												"IV", 	"V", 	"VI",
												"VII"		};

	public HairResult3Layout(Context context) {
		super(context);
		init();
	}
	
	public HairResult3Layout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * On phones the circle page and graph page are inflated with no parent, so they stay detached
	 * until the pager's adapter adds them; tablets keep everything in this layout's own hierarchy.
	 */
	private void init() {
		
		// Returns before any inflation in the layout editor preview, leaving the page fields null.
		if (isInEditMode())
			return;


		if(WakeLockActivity.isPhone(getContext())) {

			mResultView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.hair_result3_graph_layout, null);
			mCircleView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.hair_result3_circle_layout, null);
			Log.v("H3", "mResultView : "+mResultView);
		}

		// ViewGroups skip onDraw by default; clearing this flag lets the layout draw itself.
		setWillNotDraw(false);
	}

	@Override
	public void setUserData(JSONObject currentUser, JSONArray jsonArray, String date) {
		mCurrentUser = currentUser;
		mDiagnosisData = jsonArray;
		mDiagnosisDate = date;
		
		if (TextUtils.isEmpty(mDiagnosisDate)) {
			Calendar cal = Calendar.getInstance();
			// Calendar months count from zero, hence the +1; a month index of 2 with day 5 formats
			// with "-03-05" at the end.
			mDiagnosisDate = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
		}
	}
	
	@Override
	public ResultView getResultView() {

		ResultView resultView = null;

		if( WakeLockActivity.isPhone( getContext() ) )
			resultView = (ResultView) mResultView.findViewById(R.id.result_view);
		else
			resultView = (ResultView) findViewById(R.id.result_view);

		return resultView;
	}
	
	@Override
	public String getCurrentDate() {
		return mDiagnosisDate;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		Log.v("GGG", "visivility : "+visibility);
		if (visibility != View.VISIBLE) {
			return;
		}


		boolean isPhone = WakeLockActivity.isPhone(getContext());

		if( isPhone ){
			// The phone path stops here when init did not inflate the pages, as in edit mode.
			if ( mResultView == null ) {
				return;
			}

			ResultView resultView = (ResultView) mResultView.findViewById(R.id.result_view);
			resultView.capture();
		}


		// The pager, adapter and listener are built only once; later visibility changes reuse
		// them.
		if (mViewPager == null && isPhone) {
			mViewPager = (ViewPager) findViewById(R.id.result_view_pager);
			// Fixed two-page adapter: page 0 is the circle view and page 1 the graph view.
			// instantiateItem adds the inflated view straight into the pager and returns that view
			// as its own key, which matches the identity check in isViewFromObject.
			mViewPager.setAdapter(new PagerAdapter() {

				@Override
				public boolean isViewFromObject(View v, Object obj) {
					return v == obj;
				}

				@Override
				public int getCount() {
					return 2;
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					LinearLayout view = (position == 0) ? mCircleView : mResultView;
					mViewPager.addView(view, position);
					return view;
				}
			});

			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				// Every dot in page_control turns gray and then the selected one turns white, so
				// page_control needs an ImageView child for each page.
				@Override
				public void onPageSelected(int position) {
					LinearLayout llPageControl = (LinearLayout) findViewById(R.id.page_control);
					for (int i = 0; i < llPageControl.getChildCount(); i ++) {
						ImageView iv = (ImageView) llPageControl.getChildAt(i);
						iv.setImageResource(R.drawable.page_cotrol_gray);
					}

					((ImageView) llPageControl.getChildAt(position)).setImageResource(R.drawable.page_cotrol_white);



					// Only the graph page carries overlays; selecting the circle page just updates
					// the dots.
					if ( position != 1 ) {
						return;
					}


					ViewGroup container = (ViewGroup) mResultView.findViewById(R.id.layout_result_view_container);
					if (container == null) {
						return;
					}



					// Overlays added by an earlier selection are cleared before the current ones
					// go in, so revisiting the page doesn't stack copies.
					container.removeAllViews();

					ResultView resultView = getResultView();
					if (resultView == null) {
						return;
					}


					// Each caution view gets its own fade animation from R.anim.fadeinout with a
					// 1000 ms duration.
					for (View view : resultView.getCautionViews()) {
						if (view != null) {
							container.addView(view);

							Animation fadeinoutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fadeinout);
							fadeinoutAnim.setRepeatMode(Animation.INFINITE);
							fadeinoutAnim.setDuration(1000);
							view.startAnimation(fadeinoutAnim);
						}
					}

					for (View view : resultView.getClickViews()) {
						if (view != null) {
							// Clicks go to the hosting activity, which must be a DiagnosisActivity
							// or the cast fails.
							view.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									((DiagnosisActivity) getContext()).onProductClick(v);
								}
							});
							container.addView(view);
						}
					}
				}
					
			});
		}
		
		getHydrationElasticityResultText();
		refreshHairLossProgress();
		
		
		
		ImageView userInfoPicture = (ImageView) findViewById(R.id.result_layout_user_info_picture);
		
		// Gender code "0" means male and anything else female; starting at "1" makes a failed
		// lookup fall back to female.
		String userGender = "1";
		// With no registered user, gender comes from the shared "gender_male" setting and the
		// picture is always a gendered placeholder.
		if (mCurrentUser == null) {
			if (SharedData.getInstance().getUserGender().equals("gender_male")) {
				userGender = "0";
				userInfoPicture.setImageResource(R.drawable.user_info_male);
			} else {

				userGender = "1";
				userInfoPicture.setImageResource(R.drawable.user_info_female);
			}

			if (userGender.equals("0"))
				userInfoPicture.setImageResource(R.drawable.user_info_male);
			else
				userInfoPicture.setImageResource(R.drawable.user_info_female);
		} else {
			
			// A missing "gender" key leaves the default "1" in place.
			try {
				userGender = mCurrentUser.getString("gender");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String userProfileImagePath = mCurrentUser.getString("profile_image_path");
				userProfileImagePath = Utils.convertPath(userProfileImagePath);
				
				// An empty profile path, or any exception while reading or decoding it, falls back
				// to the gendered placeholder.
				if (TextUtils.isEmpty(userProfileImagePath)) {
					if (userGender.equals("0")) {
						userInfoPicture.setImageResource(R.drawable.user_info_male);
					} else {
						userInfoPicture.setImageResource(R.drawable.user_info_female);
					}
				} else {
					userInfoPicture.setImageBitmap(Utils.decodeFile(userProfileImagePath));
				}
			} catch (Exception e) {
				e.printStackTrace();
				
				if (userGender.equals("0")) {
					userInfoPicture.setImageResource(R.drawable.user_info_male);
				} else {
					userInfoPicture.setImageResource(R.drawable.user_info_female);
				}
			}
		}

		Log.v("USER", "userGender : "+userGender);
		String userAge = null;
		String userName = null; 
		
		// With no registered user, or on failure to read either "age" or "name", both fields use
		// the shared age value and the unregistered-user label.
		if (mCurrentUser == null) {
			userAge = Utils.getAgeUnit(getContext(), SharedData.getInstance().getAgeValue());
			userName = getContext().getString(R.string.UnregisteredUser);
		} else {
			try {
				userAge = mCurrentUser.getString("age");
				userAge = Utils.getAgeUnit(getContext(), userAge);
				
				userName = mCurrentUser.getString("name");
			} catch (Exception e) {
				e.printStackTrace();
				
				userAge = Utils.getAgeUnit(getContext(), SharedData.getInstance().getAgeValue());
				userName = getContext().getString(R.string.UnregisteredUser);
			}
		}

		
		TextView userInfoName = (TextView) findViewById(R.id.result_layout_name_info);
		TextView userInfoAge = (TextView) findViewById(R.id.result_layout_age_info);
		TextView userInfoGender = (TextView) findViewById(R.id.result_layout_gender_info);
		userInfoName.setText(userName);
		userInfoAge.setText(userAge);
		
		String userFinalGender = null;
		if (userGender.equals("0"))
			userFinalGender = getContext().getString(R.string.GenderMale);
		else
			userFinalGender = getContext().getString(R.string.GenderFemale);
		userInfoGender.setText(userFinalGender);
		
		TextView diagnosisDate = (TextView) findViewById(R.id.result_layout_date);
		Calendar cal = Calendar.getInstance();
		// Only the text before the first space is shown, so a stored value carrying a time shows
		// just its date part; setUserData must have run first, since mDiagnosisDate is read here.
		diagnosisDate.setText(mDiagnosisDate.split(" ")[0]);

		// On tablets the overlay rebuild is posted on the result view with a 200 ms delay instead
		// of running inline. It matches the phone page-1 handler, but also tolerates null arrays
		// from getCautionViews and getClickViews.
		if( !isPhone ) {
			getResultView().postDelayed(new Runnable() {
				@Override
				public void run() {
					ViewGroup container = (ViewGroup) findViewById(R.id.layout_result_view_container);
					if (container == null) {
						return;
					}

					container.removeAllViews();

					ResultView resultView = getResultView();
					if (resultView == null) {
						return;
					}


					View[] cautionViews = resultView.getCautionViews();
					if (cautionViews != null) {
						for (View view : cautionViews) {
							if (view != null) {
								container.addView(view);

								Animation fadeinoutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fadeinout);
								fadeinoutAnim.setRepeatMode(Animation.INFINITE);
								fadeinoutAnim.setDuration(1000);
								view.startAnimation(fadeinoutAnim);
							}
						}
					}


					View[] clickViews = resultView.getClickViews();
					if (clickViews != null) {
						for (View view : clickViews) {
							if (view != null) {
								view.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										((DiagnosisActivity) getContext()).onProductClick(v);
									}
								});
								container.addView(view);
							}
						}
					}
				}
			}, 200);
		}
	}


	/**
	 * The circle's progress gets the raw class score, while its text shows the reverted class as a
	 * numeral; phones look inside the circle page, tablets in this layout.
	 */
	private void refreshHairLossProgress() {

		View view = null;

		if( WakeLockActivity.isPhone(getContext()) )
			view = mCircleView;
		else
			view = this;


		CircleView hairLossView = (CircleView) view.findViewById(R.id.result_progress_hair_loss);
		TextView hairLossLevel = (TextView) view.findViewById(R.id.result_layout_hair_loss_class);

		// The remainder by HAIR_LOSS_SUB_GAB keeps only the class score; the quotient, the sub
		// type, is dropped here.
		int hairLossLevel_temp = (int)SharedData.getInstance().getResultValue("MODE_HAIR_LOSS") % HairConverter.HAIR_LOSS_SUB_GAB;
		int hairLossLevelRevert = HairConverter.getHairLossClassRevertScore(hairLossLevel_temp);

		// A reverted class of 0 or less shows an empty circle with zero progress and the None
		// label.
		if (hairLossLevelRevert > 0) {

			hairLossView.setText(mSelectedLatinNumber[hairLossLevelRevert - 1] + "\n");
			hairLossView.setProgress(hairLossLevel_temp);
			hairLossLevel.setText("\n" + getContext().getString(R.string.Class));
		} else {
			hairLossView.setProgress(0f);
			hairLossView.setText("");
			hairLossLevel.setText(R.string.None);
		}

		hairLossView.invalidate();
		Log.v("DEB", "hairloss : " + hairLossLevel_temp);
	}
	
	/**
	 * Fills the two hair-loss texts: the first gets a "type | Class numeral (description)" line,
	 * and the second gets the body text for the score's level from ResultStringUtil.
	 */
	private void getHydrationElasticityResultText() {

		View view = null;

		if( WakeLockActivity.isPhone(getContext()) )
			view = mCircleView;
		else
			view = this;

		TextView resultText = (TextView) view.findViewById(R.id.result_hairloss_result_text);
		TextView resultText2 = (TextView) view.findViewById(R.id.result_moisture_elasticy_result_text);
		
		int result = (int)SharedData.getInstance().getResultValue("MODE_HAIR_LOSS") % HairConverter.HAIR_LOSS_SUB_GAB;
		Log.v("GGG", "result : "+result);
        // A class score of 0 hides the first text and puts the default hair-loss message in the
        // second.
        if (result == 0) {
            resultText.setVisibility(View.GONE);
            
        	resultText2.setText(R.string.HairLossDefault);
            
            return;
        }
        



        resultText.setVisibility(View.VISIBLE);
        
        int result_temp = (int)SharedData.getInstance().getResultValue("MODE_HAIR_LOSS");
        
        HairConverter converter = new HairConverter();
        converter.setMode("MODE_HAIR_LOSS");
        
        // The stored value packs both parts: with gap G, a value of 2*G + s gives sub type 2 and
        // score s, and the level and reverted main class come from s.
        int level = HairConverter.getLevelFromScore(result_temp % HairConverter.HAIR_LOSS_SUB_GAB);
        int mSelectedMainType = HairConverter.getHairLossClassRevertScore(result_temp % HairConverter.HAIR_LOSS_SUB_GAB);
        int mSelectedSubType = (result_temp / HairConverter.HAIR_LOSS_SUB_GAB);
        Log.v("GGG", "mSelectedMainType : "+mSelectedMainType + ", mSelectedSubType : "+mSelectedSubType + ", result : "+result_temp+", level : "+level);
        if( result_temp != 0 ) {
    		ResultStringUtil stringUtil = new ResultStringUtil(getContext());
    		
    		// Result Text - 1
    		Resources res = getContext().getResources();
    		// The string is looked up by a built name, so main class 3 reads "Class3Desc"; when no
    		// such string exists getIdentifier returns 0, and getString then throws
    		// Resources.NotFoundException.
    		String hairLossLevelDesc =  getContext().getString( res.getIdentifier( "Class" + mSelectedMainType + "Desc", "string", getContext().getPackageName() ) );

    		String resultString = "";

    		// Sub type 5 maps straight to the woman label, the same text getTypeBySubSelect gives
    		// for 5.
    		if (mSelectedSubType == 5) {
    			resultString = getContext().getString(R.string.HairTypeWoman) + " | ";
			}else {
				resultString = getTypeBySubSelect(mSelectedSubType) + " | ";
			}

            // mSelectedMainType must be 1 through 7 to index the numeral array.
            resultString += getContext().getString(R.string.Class) + " " + mSelectedLatinNumber[mSelectedMainType-1] + " ("+hairLossLevelDesc+")";
            
            // Tablets prefix " : " to the line; phones show it bare.
            if (WakeLockActivity.isPhone(getContext())) {
            	resultText.setText(resultString);
        		
            } else {
            	resultText.setText(" : "+resultString);
        		
            }
            resultText2.setText(stringUtil.getResultBodyByLevel("MODE_HAIR_LOSS", level));
		}
	}


	/**
	 * Maps sub types 1 to 5 to their type labels; any other value returns null.
	 */
	private String getTypeBySubSelect( int mSelectedSubType) {

		switch (mSelectedSubType) {
			case 1:
				return getContext().getString(R.string.HairTypeM);
			case 2:
				return getContext().getString(R.string.HairTypeO);
			case 3:
				return getContext().getString(R.string.HairTypeU);
			case 4:
				return  getContext().getString(R.string.HairTypeComplex);
			case 5:
				return getContext().getString(R.string.HairTypeWoman);
		}

		return null;
	}


	/**
	 * Buckets the class score into four messages: 0 or below gives the default, under 40 the
	 * first, under 60 the second and anything higher the third, so a score of 45 yields
	 * HydrationResult2.
	 */
	private String getHydrationDescriptionResultText() {
		int hydraLevel = (int) SharedData.getInstance().getResultValue("MODE_HAIR_LOSS") % HairConverter.HAIR_LOSS_SUB_GAB;
		
		if (hydraLevel <= 0) {
			return getContext().getString(R.string.ResultMoistureDefault);
		} else if (hydraLevel < 40) {
			return getContext().getString(R.string.HydrationResult1);
		} else if (hydraLevel < 60) {
			return getContext().getString(R.string.HydrationResult2);
		} else {
			return getContext().getString(R.string.HydrationResult3);
		}
	}

}
