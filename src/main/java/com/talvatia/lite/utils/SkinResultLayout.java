/*
 * Displays one skin diagnosis result: hydration, derived elasticity and T-zone/U-zone sebum values
 * read from SharedData, plus the user's picture, name, age, gender and the diagnosis date.
 * setUserData supplies the user and date, and the work happens when setVisibility makes the layout
 * visible. On a phone, two separately inflated layouts become pages of a ViewPager: page 0 holds
 * the circle gauges and page 1 the result graph. Otherwise every widget is looked up in this
 * layout itself. Caution and product views from the ResultView go into a container either when
 * page 1 is selected or after a short delay.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.talvatia.lite.base.HydrateUtil;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.ResultStringUtil;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkinResultLayout extends ResultLayout {
	private JSONObject mCurrentUser = null;
	private JSONArray mDiagnosisData = null;
	private String mDiagnosisDate = null;
	/**
	 * Phone-only graph page. It is inflated without a parent and stays detached until the pager
	 * adds it as page 1.
	 */
	private LinearLayout mResultView = null;
	/**
	 * Phone-only circle-gauge page, shown as page 0. On a phone, the text and progress helpers
	 * look up their widgets here instead of in this layout.
	 */
	private LinearLayout mCircleView = null;
	/**
	 * Built on the first visible call so that the adapter and listener are attached only once.
	 */
	private ViewPager mViewPager = null;

	public SkinResultLayout(Context context) {
		super(context);
		init();
	}

	public SkinResultLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		Log.v("RRR", "call init");
		// In the layout editor, neither page is inflated. On a phone, setVisibility then stops at
		// its null check.
		if (isInEditMode()) return;
		if (WakeLockActivity.isPhone(getContext())) {
			mResultView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.skin_result_graph_layout, null);
			mCircleView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.skin_result_circle_layout, null);
		}

		// ViewGroups skip onDraw by default. Clearing this flag lets this layout draw itself.
		setWillNotDraw(false);
	}

	/**
	 * Stores the user, data and date. An empty or null date becomes today, zero-padded as
	 * year-month-day.
	 */
	@Override
	public void setUserData(JSONObject curUser, JSONArray diaData, String date) {
		mCurrentUser = curUser;
		mDiagnosisData = diaData;
		mDiagnosisDate = date;

		if(TextUtils.isEmpty(mDiagnosisDate)) {
			Calendar calNow = Calendar.getInstance();
			// Calendar months count from 0, so January reads 0 and is written as 01.
			mDiagnosisDate = String.format("%04d-%02d-%02d", calNow.get(Calendar.YEAR), calNow.get(Calendar.MONTH) + 1, calNow.get(Calendar.DAY_OF_MONTH));
		}
	}

	/**
	 * On a phone, the ResultView lives inside the detached graph page, so it must be found there
	 * rather than through this layout's own findViewById.
	 */
	@Override
	public ResultView getResultView() {
		if (WakeLockActivity.isPhone(getContext())) {
			return (ResultView) mResultView.findViewById(R.id.result_view);
		}
		return (ResultView) findViewById(R.id.result_view);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Only showing the layout refreshes it. Hiding it just passes the call on.
		if (visibility != View.VISIBLE) return;
		boolean phone = WakeLockActivity.isPhone(getContext());
		if (phone && mResultView == null) return;
		if (phone) {
			((ResultView) mResultView.findViewById(R.id.result_view)).capture();
			if (mViewPager == null) {
				mViewPager = (ViewPager) findViewById(R.id.result_view_pager);
				mViewPager.setAdapter(new PagerAdapter() {
					@Override
					public boolean isViewFromObject(View arg0, Object arg1) {
						return arg0 == arg1;
					}

					@Override
					public int getCount() {
						return 2;
					}

					@Override
					public Object instantiateItem(ViewGroup container, int position) {
						View v;
						// Position 0 is the circle page and position 1 the graph page. This
						// matches the page-control dot indexes used in onPageSelected.
						if (position == 0) v = mCircleView;
						else v = mResultView;
						mViewPager.addView(v, position);
						return v;
					}
				});

				mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}
					@Override
					public void onPageSelected(int currentPage) {
						// Every dot turns gray first, then the dot at the selected index turns
						// white, so exactly one dot is highlighted.
						LinearLayout layout = (LinearLayout) findViewById(R.id.page_control);
						for (int i = 0; i < layout.getChildCount(); i++) {
							((ImageView)layout.getChildAt(i)).setImageResource(R.drawable.page_cotrol_gray);
						}
						((ImageView)layout.getChildAt(currentPage)).setImageResource(R.drawable.page_cotrol_white);

						if (currentPage == 1) {
							ViewGroup resultView = (ViewGroup) mResultView.findViewById(R.id.layout_result_view_container);
							if (resultView != null) {
								// The container is emptied before views are added, so selecting
								// page 1 again does not stack duplicate caution or product views.
								resultView.removeAllViews();
								ResultView view = getResultView();
								if (view != null) {
									View[] caut = view.getCautionViews();
									for (View info  : caut) {
										if (info != null) {
											resultView.addView(info);
											// Each caution view gets its own loaded copy of the
											// fade animation, with a one-second duration.
											Animation fadeInOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeinout);
											fadeInOutAnimation.setRepeatMode(Animation.INFINITE);
											fadeInOutAnimation.setDuration(1000);
											info.startAnimation(fadeInOutAnimation);
										}
									}
									View[] views = view.getClickViews();
									for (View info : views) {
										if (info != null) {
											// Product clicks are forwarded to the hosting
											// activity. This cast requires the context to be a
											// DiagnosisActivity.
											info.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													((DiagnosisActivity)getContext()).onProductClick(v);
												}
											});
											resultView.addView(info);
										}
									}
								}
							}
						}
					}
				});
			}
		}

		// The text helpers run before refreshProgress. On a phone, all three read widgets from
		// mCircleView.
		getHydrationElasticityResultText();
		getSebumResultText();
		refreshProgress();

		ImageView img = (ImageView) findViewById(R.id.result_layout_user_info_picture);
		// The code treats gender "0" as male and any other value as female. The default "1"
		// therefore shows female when no gender is read.
		String userSex = "1";
		// For a non-member, the gender comes from SharedData, where only "gender_male" maps to
		// male.
		if (mCurrentUser == null) { //비회원
			if (SharedData.getInstance().getUserGender().equals("gender_male")) {
				userSex = "0";
				img.setImageResource(R.drawable.user_info_male);
			}
			else {
				userSex = "1";
				img.setImageResource(R.drawable.user_info_female);
			}

			if (userSex.equals("0")) img.setImageResource(R.drawable.user_info_male);
			else img.setImageResource(R.drawable.user_info_female);
		}
		else {
			try {
				userSex = mCurrentUser.getString("gender");
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// A missing key, or a failure while decoding the file, falls to the catch below.
				// That path shows the gender default picture. An empty converted path shows the
				// default without decoding.
				String imgPath = mCurrentUser.getString("profile_image_path");

				imgPath = Utils.convertPath(imgPath);
				if (TextUtils.isEmpty(imgPath)) {
					if (userSex.equals("0")) img.setImageResource(R.drawable.user_info_male);
					else img.setImageResource(R.drawable.user_info_female);
				} else {
					Bitmap bitmapImg = Utils.decodeFile(imgPath);
					img.setImageBitmap(bitmapImg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (userSex.equals("0")) img.setImageResource(R.drawable.user_info_male);
				else img.setImageResource(R.drawable.user_info_female);
			}
		}
		Log.v("USER", "userGender : " + userSex + ", mCurrentUser : " + mCurrentUser);
		String userName = null;
		String userAge = null;
		// Non-members, and members whose age or name cannot be read, both get the SharedData age
		// and the unregistered-user label.
		if (mCurrentUser == null) {
			userAge = Utils.getAgeUnit(getContext(), SharedData.getInstance().getAgeValue());
			userName = getContext().getString(R.string.UnregisteredUser);
		}
		else {
			try {
				userAge = Utils.getAgeUnit(getContext(), mCurrentUser.getString("age"));
				userName = mCurrentUser.getString("name");
			} catch (Exception e) {
				e.printStackTrace();
				userAge = Utils.getAgeUnit(getContext(), SharedData.getInstance().getAgeValue());
				userName = getContext().getString(R.string.UnregisteredUser);
			}
		}

		TextView userNameView = (TextView)this.findViewById(R.id.result_layout_name_info);;
		TextView userAgeView = (TextView)this.findViewById(R.id.result_layout_age_info);;
		TextView userGenderView = (TextView)this.findViewById(R.id.result_layout_gender_info);;
		userNameView.setText(userName);
		userAgeView.setText(userAge);
		userGenderView.setText(userSex.equals("0") ? getContext().getString(R.string.GenderMale) : getContext().getString(R.string.GenderFemale));


		TextView tvDate = (TextView)this.findViewById(R.id.result_layout_date);;
		// Only the text before the first space is shown, so a date followed by a time displays
		// just the date. mDiagnosisDate is split here, so setUserData must have run before the
		// layout is made visible.
		String[] array = mDiagnosisDate.split(" ");
		tvDate.setText(array[0]);

		if (!phone) {
			// On non-phone layouts, the container is filled 200 ms later on the ResultView's
			// message queue, rather than on a page change.
			getResultView().postDelayed(new Runnable() {

				@Override
				public void run() {
					ViewGroup resultView = (ViewGroup) findViewById(R.id.layout_result_view_container);
					if (resultView != null) {
						resultView.removeAllViews();
						ResultView view = getResultView();
						if (view != null) {
							View[] caut = view.getCautionViews();
							if (caut != null) {
								for (View info  : caut) {
									if (info != null) {
										resultView.addView(info);
										Animation fadeInOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeinout);
										fadeInOutAnimation.setRepeatMode(Animation.INFINITE);
										fadeInOutAnimation.setDuration(1000);
										info.startAnimation(fadeInOutAnimation);
									}
								}
							}
							View[] views = view.getClickViews();
							if (views != null) {
								for (View info : views) {
									if (info != null) {
										info.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												((DiagnosisActivity)getContext()).onProductClick(v);
											}
										});
										resultView.addView(info);
									}
								}
							}
						}
					}
				}
			}, 200);
		}
	}

	/**
	 * Sets all four gauges. Elasticity is not stored but derived from the hydration value together
	 * with the age value.
	 */
	private void refreshProgress() {
		View view = this;
		if (WakeLockActivity.isPhone(getContext())) view = mCircleView;
		CircleView mProgressMoisture =(CircleView)view.findViewById(R.id.result_progress_moisture);
		CircleView mProgressElasticy =(CircleView)view.findViewById(R.id.result_progress_elasticy);
		CircleView mProgressTzone =(CircleView)view.findViewById(R.id.result_progress_tzone);
		CircleView mProgressUzone =(CircleView)view.findViewById(R.id.result_progress_uzone);

		final int hydration = SharedData.getInstance().getHydrationResultValue();
		float ela = HydrateUtil.getElasticy(SharedData.getInstance().getHydrationResultValue(), SharedData.getInstance().getAgeValue());
		mProgressMoisture.setProgress(hydration);
		mProgressElasticy.setProgress(ela);
		mProgressMoisture.invalidate();
		mProgressElasticy.invalidate();
		Log.v("DEB", "hydration : " + hydration + ", ela : " + ela);

		mProgressTzone.setProgress(SharedData.getInstance().getSebumTResultValue());
		mProgressUzone.setProgress(SharedData.getInstance().getSebumUResultValue());
		mProgressTzone.invalidate();
		mProgressUzone.invalidate();
	}

	/**
	 * Sets the combined hydration and elasticity description, and the two title texts. A hydration
	 * value of 0 is treated as no measurement.
	 */
	private void getHydrationElasticityResultText(){
		View view = this;
		if (WakeLockActivity.isPhone(getContext())) view = mCircleView;
		TextView textEla = (TextView)view.findViewById(R.id.result_moisture_elasticy_result_text);

		textEla.setText(getHydrationDescriptionResultText());

		double value = SharedData.getInstance().getHydrationResultValue();
		TextView tvModel = (TextView)view.findViewById(R.id.result_moisture_result_text);
		TextView tvAge = (TextView)view.findViewById(R.id.result_elasticy_result_text);
		// At 0, both titles read None and the description is replaced with the summary text. This
		// overrides the default text set just above.
		if (value == 0) {
			tvModel.setText(R.string.None);
			tvAge.setText(R.string.None);
			textEla.setText(R.string.SummaryMoistureDescription);
		}
		else {
			ResultStringUtil resultUtil = new ResultStringUtil(getContext());
			tvModel.setText(resultUtil.getResultTitleHydration((int)value, SharedData.getInstance().getSkinTypeValue(getContext())));
			tvAge.setText(resultUtil.getResultTitleElasticity((int)value, SharedData.getInstance().getSkinTypeValue(getContext()), SharedData.getInstance().getAgeValue()));
		}
	}

	/**
	 * Writes the raw T-zone and U-zone numbers and the derived skin type. The view IDs are held in
	 * variables named tvModel, tvAge and tvGender.
	 */
	private void getSebumResultText(){
		View view = this;
		if (WakeLockActivity.isPhone(getContext())) view = mCircleView;
		int tValue = SharedData.getInstance().getSebumTResultValue();
		int uValue = SharedData.getInstance().getSebumUResultValue();
		TextView tvModel = (TextView)view.findViewById(R.id.result_tzone_result_text);
		TextView tvAge = (TextView)view.findViewById(R.id.result_uzone_result_text);
		TextView tvGender = (TextView)view.findViewById(R.id.result_utzone_result_text);
		tvModel.setText("" + tValue);
		tvAge.setText("" + uValue);
		tvGender.setText("" + getSebumResult());

		TextView tvDescription = (TextView)view.findViewById(R.id.result_sebum_result_text);
		tvDescription.setText(getSebumDescriptionResultText());

	}

	/**
	 * Classifies by the sum of both zones and by their absolute difference. For example, T=10 and
	 * U=15 give sum 25 and difference 5, which is Dry. T=90 and U=20 give sum 110 and difference
	 * 70, which is Combination. Any sum from 31 to 69, or above 200, is also Combination. A sum of
	 * 0 gives None.
	 */
	private String getSebumResult() {
		int uzone = SharedData.getInstance().getSebumUResultValue();
		int tzone = SharedData.getInstance().getSebumTResultValue();
		int sum = uzone + tzone;
		int discrepancyScore = Math.abs(SharedData.getInstance().getSebumTResultValue() - SharedData.getInstance().getSebumUResultValue());

		if(sum == 0) return getContext().getString(R.string.None);
		else if(sum <= 30 && sum > 0) {
			if(discrepancyScore <= 50) return getContext().getString(R.string.Dry);
			else return getContext().getString(R.string.Combination);
		}
		else if(sum >= 70 && sum <= 200) {
			if(discrepancyScore <= 50)
				return getContext().getString(R.string.Oily);
			else
				return getContext().getString(R.string.Combination);
		}
		else {
			return getContext().getString(R.string.Combination);
		}
	}

	private String getSebumDescriptionResultText(){
		int tzone = SharedData.getInstance().getSebumTResultValue();
		int uzone = SharedData.getInstance().getSebumUResultValue();
		int sum = tzone + uzone;
		int discrepancyScore = Math.abs(SharedData.getInstance().getSebumTResultValue() - SharedData.getInstance().getSebumUResultValue());

		// The zero sum is caught first, so the next branch effectively covers sums 1 to 30. It
		// uses the same thresholds as getSebumResult, so the description matches the type shown.
		if(sum == 0) return getContext().getString(R.string.SummarySebumDescription);
		else if(sum <= 30 && sum >= 0){
			if(discrepancyScore <= 50) return getContext().getString(R.string.SebumDryDescription);
			else return getContext().getString(R.string.SebumCombinationDescription);
		}
		else if(sum >= 70 && sum <= 200){
			if(discrepancyScore <= 50) return getContext().getString(R.string.SebumOilyDescription);
			else return getContext().getString(R.string.SebumCombinationDescription);
		}
		else return getContext().getString(R.string.SebumCombinationDescription);

	}

	/**
	 * Values of 0 or less give the default text. Otherwise the hydration body text and the
	 * elasticity body text are joined on separate lines.
	 */
	private String getHydrationDescriptionResultText() {
		int value = SharedData.getInstance().getHydrationResultValue();

		if (value <= 0) return getContext().getString(R.string.ResultMoistureDefault);

		ResultStringUtil resultUtil = new ResultStringUtil(getContext());
		String description = resultUtil.getResultBodyHydration(value, SharedData.getInstance().getSkinTypeValue(getContext()));
		description += "\n" + resultUtil.getResultBodyElasticity(value, SharedData.getInstance().getSkinTypeValue(getContext()), SharedData.getInstance().getAgeValue());
		return description;
	}

	@Override
	public String getCurrentDate() {
		return mDiagnosisDate;
	}
}
