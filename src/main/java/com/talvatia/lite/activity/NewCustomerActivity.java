/*
 * Shows a form for creating or editing one customer record: first and last name, age band, gender,
 * group, skin type, email, memo and a profile picture. When the starting intent carries a
 * CUSTOMER_INFO JSON string, the form is filled from it and saving updates that user; otherwise
 * saving adds a new user through DBHelper. For a picture, onClick starts a camera or gallery
 * activity. onActivityResult then uses an image of at most 100 by 100 pixels directly or sends it
 * to a crop activity, whose result returns to onActivityResult; successful paths end in a
 * setNewThumbnail overload that sets mUserThumbnail. mImageCaptureUri and mImageCaptureFile carry
 * the temp file between starting an activity and handling its result, and saveUserInfo writes
 * mUserThumbnail to a file, stores the record and finishes with RESULT_OK.
 */
package com.talvatia.lite.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewCustomerActivity extends ConnectActivity {
	private static final int ANDROID_NOUGA = 24;
	private static final String TAG = "TEST";
	private static final int REQUEST_IMAGE_CAPTURE = 0;
	private static final int REQUEST_IMAGE_FROM_GALLERY = 1;
	private static final int REQUEST_IMAGE_CROP = 2;
	/**
	 * Maps group_id to group_name and is filled by getGroupList; the group picker shows its sorted
	 * values and maps a chosen name back to its id.
	 */
	private HashMap<String, String> mGroupNames = new HashMap<String, String>();
	/**
	 * Id of the chosen group as text, or null when none is chosen; saveUserInfo parses it to an
	 * int and uses 0 for null.
	 */
	private String mSelectedGroup = null;
	/**
	 * Display strings for the eight age bands; saveUserInfo turns a matching index i into the age
	 * (i+1)*10, so this order must match the band values.
	 */
	private String[] mAgeList = null;
	/**
	 * The customer being edited, parsed from the CUSTOMER_INFO extra; null means a new customer is
	 * being added.
	 */
	private JSONObject mCustomerInfo = null;
	private String blockCharacterSet = "*/?\\:\"<>|";
	protected InputFilter filter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Characters found in blockCharacterSet are dropped from the inserted text, as with a
			// single typed '*' or '|'. Returning null keeps the input as typed.
			if (source != null) {
				StringBuilder kept = new StringBuilder();
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					if (blockCharacterSet.indexOf(c) < 0) {
						kept.append(c);
					}
				}
				// A replacement is returned only when at least one character was dropped: pasting
				// "a*b" yields "ab", while "ab" keeps full length and falls through to null.
				if (kept.length() < end - start) {
					return kept.toString();
				}
			}
			return null;
		}
	};

	/**
	 * Content URI of the camera output file on Android N and later. It is set before the camera
	 * starts and cleared before a gallery pick, so onActivityResult treats a non-null value as a
	 * camera result and consumes it.
	 */
	private Uri mImageCaptureUri;

	/**
	 * Temp file behind the last URI from getCaptureFileUri; getBitmapFromData reads it when a crop
	 * result has no data URI.
	 */
	private File mImageCaptureFile = null;
	/**
	 * Current picture in memory, or null while the gender placeholder is shown; saveUserInfo
	 * writes it to disk only when non-null.
	 */
	private Bitmap mUserThumbnail = null;
	/**
	 * Index into Define.SkinTypeResource; it is also passed to Define.getSkinTypeString and stored
	 * as skin_type.
	 */
	private int mSelectedSkinType = 0;
	/**
	 * True stores gender 1 and selects the female placeholder and the right-on toggle image.
	 */
	private boolean mIsFemailSelected = true;
	private Timer mCheckTimer = null;
	private int[] mViewPositionsInit = new int[]{-1,-1};
	private int[] mViewPositions = new int[]{-1,-1};
	private View mRootView = null;
	private View mMemoView = null;
	private boolean mIsAdded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("PN", "New!");
		setContentView(R.layout.new_customer_activity);

		mAgeList = new String[] {
				getString(R.string.Age10),
				getString(R.string.Age20),
				getString(R.string.Age30),
				getString(R.string.Age40),
				getString(R.string.Age50),
				getString(R.string.Age60),
				getString(R.string.Age70),
				getString(R.string.Age80)
		};
		
		// Must run before the edit branch, which looks up the stored group id in mGroupNames.
		getGroupList();
		
		if(getIntent().hasExtra("CUSTOMER_INFO")) {
			// All field reads share one try, so a missing key or bad JSON stops the filling at
			// that point and leaves later widgets with their layout defaults.
			try {
				mCustomerInfo = new JSONObject(getIntent().getStringExtra("CUSTOMER_INFO"));
				
				findViewById(R.id.btn_delete_user).setVisibility(View.VISIBLE);
				findViewById(R.id.registered_date).setVisibility(View.VISIBLE);
				setText(R.id.registcustomer, R.string.EditCustomerInfo);
				// Only the text before the first space of registered_date is shown, so a "date
				// time" value displays just its date part.
				setText(R.id.registered_date, getString(R.string.RegDate) + " : " + mCustomerInfo.getString("registered_date").split(" ")[0]);
				
				setText(R.id.first_name_view, mCustomerInfo.getString("first_name"));
				setText(R.id.last_name_view, mCustomerInfo.getString("last_name"));
				setText(R.id.age_selector, Utils.getAgeUnit(getActivity(), mCustomerInfo.getString("age")));
				mSelectedGroup = mCustomerInfo.getString("group_id");
				Log.v("MOD", "groupId : " + mSelectedGroup);
				
				// An id with no matching group name shows the unassigned label; an empty id leaves
				// the selector text untouched.
				if(!TextUtils.isEmpty(mSelectedGroup)) {
					String selectGroup = mGroupNames.get(mSelectedGroup);
					Log.v("MOD", "mSelectedGroup : " + mSelectedGroup);
					if(TextUtils.isEmpty(selectGroup)) {
						((TextView) findViewById(R.id.group_selector)).setText(R.string.UnassignedGroup);
					}else {
						((TextView) findViewById(R.id.group_selector)).setText(selectGroup);
					}
				}
				
				// The stored path goes through Utils.convertPath, and the picture is loaded only
				// if that file exists and decodes; otherwise the gender placeholder is used below.
				String profileImagePath = Utils.convertPath(mCustomerInfo.getString("profile_image_path"));
				
				if(!TextUtils.isEmpty(profileImagePath) && new File(profileImagePath).exists()) {
					Bitmap bitmap = Utils.decodeFile(profileImagePath);
					if(bitmap != null) {
						mUserThumbnail = bitmap;
					}
				}
				
				// Only "1" means female; any other value, including an empty one, gives male.
				mIsFemailSelected = "1".equals(mCustomerInfo.getString("gender")) ? true : false;
				findViewById(R.id.select_gender).setBackgroundResource(mIsFemailSelected ? R.drawable.toggle_right_on_skin : R.drawable.toggle_left_on_skin);
				if(mUserThumbnail == null) {
					((ImageView) findViewById(R.id.user_info_picture)).setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);
				}else {
					((ImageView) findViewById(R.id.user_info_picture)).setImageBitmap(mUserThumbnail);
				}
				
				setText(R.id.email, mCustomerInfo.getString("email"));
				setText(R.id.memo, mCustomerInfo.getString("memo"));
				mSelectedSkinType = mCustomerInfo.getInt("skin_type");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			// For a new customer with no groups, the selector shows the all-groups label; when
			// groups exist, it keeps its layout text until the user picks one.
			if(mGroupNames.size() <= 0) {
				setText(R.id.group_selector, R.string.AllGroup);
			}

			// New customers start with the skin type kept in SharedData; both skin selector views
			// always show the same value.
			mSelectedSkinType = SharedData.getInstance().getSkinTypeValue(this);
		}

		setText(R.id.skintype_selector, Define.getSkinTypeString(getActivity(),mSelectedSkinType));
		setText(R.id.skin_selector, Define.getSkinTypeString(getActivity(),mSelectedSkinType));

		((EditText)findViewById(R.id.first_name_view)).setFilters(new InputFilter[] { filter });
		((EditText)findViewById(R.id.last_name_view)).setFilters(new InputFilter[] { filter });

		findViewById(R.id.registcustomer).requestFocus();
	}

	/**
	 * Reloads mGroupNames from DBHelper.getGroupList. A row that fails to read is logged and
	 * skipped, and a repeated group_id keeps the last name seen.
	 */
	protected void getGroupList() {
		JSONArray groupList = DBHelper.getGroupList(this);
		
		mGroupNames.clear();
		
		for(int i=0 ; i<groupList.length() ; i++) {
			try {
				JSONObject j = groupList.getJSONObject(i);
				mGroupNames.put(j.getString("group_id"), j.getString("group_name"));
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * Empty or null text counts as invalid here, but saveUserInfo checks emptiness first, so an
	 * empty email field is still accepted as no email.
	 */
	public final static boolean isValidEmail(CharSequence target) {
	    if (TextUtils.isEmpty(target)) {
	        return false;
	    } else {
	        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	    }
	}
	
	/**
	 * Does nothing when the id is not in the current layout.
	 */
	protected void setText(int id, String text) {
		TextView v = (TextView) findViewById(id);
		if(v != null) {
			v.setText(text);
		}
	}
	
	protected void setText(int id, int resId) {
		setText(id, getString(resId));
	}
	
	/**
	 * Single click handler for the form's buttons and selectors, dispatched by view id; each
	 * picker opens through AramDialog and writes its choice into the field and view it belongs to.
	 */
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_delete_user:

						Log.v("PN", "deletE?");
						// Deletion happens only after confirmation. The row is removed by the
						// user_id in mCustomerInfo, and RESULT_OK is returned even if the delete
						// call throws.
						AramDialog.getInstance().showDialog(new AlertDialog.Builder(getActivity())
								.setMessage(R.string.DeleteProcess)
								.setPositiveButton(R.string.OK,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												try {
													DBHelper.deleteUser(NewCustomerActivity.this, mCustomerInfo.getInt("user_id"));
												}catch (Exception e) {
													e.printStackTrace();
												}
												setResult(Activity.RESULT_OK);
												finish();
											}
										}).setNegativeButton(R.string.Cancel, null)
								.create());
				break;
			case R.id.btn_close:
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			case R.id.btn_ok:
				saveUserInfo();
				break;
			case R.id.age_selector:
				// The chosen age text is written into the selector, and saveUserInfo later maps
				// that text back to a number.
				AramDialog.getInstance().showDialog( 
					new AlertDialog.Builder(this)
					.setItems(mAgeList, new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog, int which) {
							((TextView) findViewById(R.id.age_selector))
									.setText(mAgeList[which]);
						}
					})
					.create()
				);
				break;
			case R.id.group_selector:
				// When no groups are loaded, the click does nothing.
				if(mGroupNames.size() > 0) {
					// Names are sorted alphabetically for display, so list positions don't follow
					// map order; the handler therefore reads the picked name from the dialog's
					// adapter.
					final String[] groupList = mGroupNames.values().toArray(new String[0]);
					
					Arrays.sort(groupList, new Comparator<String>() {

						@Override
						public int compare(String arg0, String arg1) {
							try {
								return arg0.compareTo(arg1);
							}catch (Exception e) {
								e.printStackTrace();
							}
							
							return 0;
						}
						
					});
					
					AramDialog.getInstance().showDialog(new AlertDialog.Builder(this).setItems(groupList, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ListAdapter adapter = ((AlertDialog)dialog).getListView().getAdapter();
							String groupName = (String) adapter.getItem(which);
							// The picked name is turned back into its group id through invertMap
							// over mGroupNames.
							Map groupIds = invertMap(mGroupNames);
							mSelectedGroup = (String) groupIds.get(groupName);
							((TextView) findViewById(R.id.group_selector)).setText(groupName);
						}
					}).create());
				}
				break;
			case R.id.skintype_selector:
			case R.id.skin_selector:
				// Labels come from Define.SkinTypeResource in order, so the picked index is stored
				// directly as mSelectedSkinType.
				String[] skinType = new String[Define.SkinTypeResource.length];
				for (int i = 0; i < Define.SkinTypeResource.length; i++) {
					skinType[i] = getString(Define.SkinTypeResource[i]);
				}

				AramDialog.getInstance().showDialog(
						new AlertDialog.Builder(this)
								.setItems(skinType, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										mSelectedSkinType = which;
										setText(R.id.skintype_selector,Define.getSkinTypeString(NewCustomerActivity.this, mSelectedSkinType));
										setText(R.id.skin_selector,Define.getSkinTypeString(NewCustomerActivity.this, mSelectedSkinType));
									}
								}).create());
				break;

			case R.id.user_info_picture:

				final String[] items;
				// The remove entry is offered only when a picture is present.
				if(mUserThumbnail == null) {
					items = new String[]{getString(R.string.TakePicture), getString(R.string.SelectPicture), getString(R.string.Cancel)};
				}else {
					items = new String[]{getString(R.string.RemovePicture), getString(R.string.TakePicture), getString(R.string.SelectPicture), getString(R.string.Cancel)};
				}
				
				AramDialog.getInstance().showDialog(new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Without a thumbnail there is no "remove" entry, so indexes are shifted by one
						switch(items.length == 3 ? which+1 : which) {
							case 0:
								// Removing clears the picture and restores the placeholder for the
								// current gender.
								mUserThumbnail = null;
								((ImageView) findViewById(R.id.user_info_picture)).setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);
								break;
							case 1:
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
								// Only on N and later is an output file URI passed, so the camera
								// writes the image there and onActivityResult finds it through
								// mImageCaptureUri; earlier versions rely on the result intent's
								// data.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
									//임시 파일을 만든다.
									mImageCaptureUri = getCaptureFileUri();
									intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

								}
								// If no camera app resolves the intent, nothing starts and no
								// message is shown.
								if(intent.resolveActivity(getPackageManager()) != null){
									startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
								}
								break;
							case 2:
								intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
								// Clearing the capture URI makes onActivityResult treat the result
								// as a gallery pick.
								mImageCaptureUri = null;
								if(intent.resolveActivity(getPackageManager()) != null) {
									startActivityForResult(intent, REQUEST_IMAGE_FROM_GALLERY);
								}
								break;
						}
					}
				}).create());
				
				break;
			// Toggling gender swaps the placeholder only when no picture is set.
			case R.id.select_gender:
				mIsFemailSelected = !mIsFemailSelected;
				v.setBackgroundResource(mIsFemailSelected ? R.drawable.toggle_right_on_skin : R.drawable.toggle_left_on_skin);
				if(mUserThumbnail == null) {
					((ImageView) findViewById(R.id.user_info_picture)).setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);
				}
				break;
			}
	}
	
	/**
	 * Builds a new temp file path and wraps it in a FileProvider URI under the package's .provider
	 * authority; on IOException the file is cleared and null is returned.
	 */
	private Uri getCaptureFileUri() {
		Uri imgUri = null;
		try {
			mImageCaptureFile = createCaptureFile();
			imgUri = FileProvider.getUriForFile(this,
					getPackageName() + ".provider",
					mImageCaptureFile);
		} catch (IOException e) {
			e.printStackTrace();
			mImageCaptureFile = null;
		}

		Log.v("USER", "getCaptureFileUri:"+imgUri);

		return imgUri;
	}

	/**
	 * Only names the file by the current time in milliseconds inside Define.TEMP_DIR(); nothing is
	 * created on disk here.
	 */
	private File createCaptureFile() throws IOException{
		String timeStamp = String.valueOf(System.currentTimeMillis());
		String imageFileName = timeStamp + ".jpg";
		File imgageFile = new File(Define.TEMP_DIR(), imageFileName);
		return imgageFile;
	}

	/**
	 * Crop path used below Android N with a file system path. It requests a 1:1 crop of 100 by 100
	 * pixels, returned as bitmap data in the result extras; from API 23 the file is shared through
	 * FileProvider with read and write grants instead of a file URI.
	 */
	private void cropImage(String uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		Uri options;
		if (Build.VERSION.SDK_INT >= 23) {
			options = FileProvider.getUriForFile(getActivity(),
					getPackageName() + ".provider",
					new File(uri));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}else{
			options = Uri.fromFile(new File(uri));
		}

		intent.setDataAndType(options, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_IMAGE_CROP);
	}

	/**
	 * Crop path used on Android N and later; it returns without starting anything when no activity
	 * handles the crop action.
	 */
	public void cropImage(Uri uri) {
		// Access to the source URI is granted both to the com.android.camera package and, below,
		// to the package of the first resolved crop activity.
		grantUriPermission("com.android.camera", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		List < ResolveInfo > list = getPackageManager().queryIntentActivities(intent, 0);
		int size = list != null ? list.size() : 0;
		if (size == 0) {
			return;
		} else {
			grantUriPermission(list.get(0).activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 100);
			intent.putExtra("outputY", 100);
			intent.putExtra("scale", true);

			// The cropped output goes to a fresh timestamped temp file. With return-data false,
			// getBitmapFromData reads it back through the result's data URI, or from this file
			// when the crop returns no URI.
			Uri outputUri = getCaptureFileUri();
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

			// Target the first crop activity found
			Intent i = new Intent(intent);
			ResolveInfo res = list.get(0);
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			grantUriPermission(res.activityInfo.packageName, outputUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			// Setting the component sends the intent to exactly that activity, the same package
			// granted access to outputUri above.
			i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			startActivityForResult(i, REQUEST_IMAGE_CROP);
		}
	}
	
	/**
	 * Builds the saved thumbnail path in Define.USER_THUMBNAIL_DIR(): the URL-encoded
	 * "name_yyyyMMdd_HHmmss" plus .png, so a space in "first last" becomes '+'. Saving the same
	 * name twice within one second gives the same path.
	 */
	private String createImageFile(String userName) {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()));
		String imageFileName = URLEncoder.encode(userName + "_" + timeStamp) + ".png";
		File file = new File(Define.USER_THUMBNAIL_DIR(), imageFileName);
		
		return file.getPath();
	}

	/**
	 * Decodes a content URI into a full bitmap, with ImageDecoder on API 28 and above and
	 * MediaStore.Images.Media.getBitmap before that; returns null on IOException.
	 */
	private Bitmap loadFromUri(Uri photoUri) {
		Bitmap image = null;
		try {
			if (Build.VERSION.SDK_INT > 27) {
				ImageDecoder.Source source = ImageDecoder.createSource(this.getContentResolver(), photoUri);
				image = ImageDecoder.decodeBitmap(source);
			} else {
				image = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoUri);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;
	}
	/**
	 * Copies a gallery image into Define.TEMP_DIR()/temp_image.jpg as a quality-100 JPEG and
	 * returns a URI for that copy: a FileProvider URI on N and later, a file URI otherwise. The
	 * fixed name means each gallery pick overwrites the previous copy.
	 */
	private Uri saveBitmapFileToIntermediate(Uri galleryPhotoUri) {
		Uri intermediateUri = null;

		try {
			Bitmap image = loadFromUri(galleryPhotoUri);
			File intermediateFile = new File(Define.TEMP_DIR(), "temp_image.jpg");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intermediateUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", intermediateFile);
			} else {
				intermediateUri = Uri.fromFile(intermediateFile);
			}

			OutputStream out = new FileOutputStream(intermediateFile);
			image.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return intermediateUri;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, leaving the current picture unchanged.
		if(resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
				case REQUEST_IMAGE_CAPTURE:
				case REQUEST_IMAGE_FROM_GALLERY:
					Log.v("USER", "onActivityResult");
					Uri dataUri = null;
					// On N and later, a stored capture URI marks a camera result and is cleared so
					// it is used once; otherwise the picked image is first copied to a
					// provider-backed temp file.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						if(mImageCaptureUri != null) {
							dataUri = mImageCaptureUri;
							mImageCaptureUri = null;
						}else {
							dataUri = saveBitmapFileToIntermediate(data.getData());
						}
					} else {
						dataUri = data.getData();
					}

					if(dataUri == null) {
						Toast.makeText(this,"uri 없는 참조",Toast.LENGTH_SHORT).show();
						return;
					}
					// The MediaStore path lookup is used only in the pre-N branch below.
					String filePath = getPath(dataUri);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						// Images no larger than 100 by 100 pixels are used as they are: 80x60 goes
						// straight to setNewThumbnail, while 120x80 is sent to the crop activity.
						if(getImageWidthAndHeight(dataUri, DIRECTION.WIDTH) <= 100 && getImageWidthAndHeight(dataUri, DIRECTION.HEIGHT) <= 100) {
							setNewThumbnail(dataUri);
						}else {
							cropImage(dataUri);
						}
					} else {
						// Before N, only the bounds are decoded from the file path to get the
						// size; an image with no resolvable path is ignored.
						if(!TextUtils.isEmpty(filePath)) {
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;

							Utils.decodeFile(filePath, opts);

							if(opts.outHeight <= 100 && opts.outWidth <= 100) {
								setNewThumbnail(filePath);
							}else {
								cropImage(filePath);
							}
						}
					}
					break;
				case REQUEST_IMAGE_CROP:
					 // A crop result that yields no bitmap leaves the current picture unchanged.
					 Bitmap bm = getBitmapFromData(data);
					 if(bm != null) {
						 setNewThumbnail(bm);
					 }
					break;
			}
		}
	}

	private enum DIRECTION { WIDTH, HEIGHT };

	/**
	 * Reads only the image header through the content resolver to get one dimension; each call
	 * opens its own stream.
	 */
	private int getImageWidthAndHeight(Uri uri, DIRECTION direction)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		try (InputStream in = getContentResolver().openInputStream(uri)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return direction == DIRECTION.WIDTH ? options.outWidth : options.outHeight;
	}

	/**
	 * Tries sources in order. On N and later it uses the result's data URI, then
	 * mImageCaptureFile; before N it reads the data URI as a file path. Last comes the "data"
	 * bitmap in the extras, which the pre-N crop requests with return-data true.
	 */
	private Bitmap getBitmapFromData(Intent data) {
		Bitmap bitmap = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri cropUri = data.getData();
			if (cropUri != null) {
				try (InputStream in = getContentResolver().openInputStream(cropUri)) {
					bitmap = BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (mImageCaptureFile != null) {
				bitmap = BitmapFactory.decodeFile(mImageCaptureFile.getPath());
			}
		} else {
			Uri url = data.getData();
			if(url != null) {
				bitmap = BitmapFactory.decodeFile(url.getPath());
			}
		}

		if (bitmap == null) {
			Bundle extras = data.getExtras();
			if(extras != null) {
				bitmap = (Bitmap) extras.get("data");
				if (bitmap != null) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
				}
			}
		}

		return bitmap;
	}

	/**
	 * Each setNewThumbnail overload first resets the view to the gender placeholder and clears
	 * mUserThumbnail, then sets the new bitmap; this one decodes a file path through
	 * Utils.decodeFile.
	 */
	private void setNewThumbnail(String filePath) {
		ImageView imageView = ((ImageView) findViewById(R.id.user_info_picture));
		
		if(mUserThumbnail != null) {
			imageView.setImageDrawable(null);
			imageView.setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);
			mUserThumbnail = null;
		}
		
		mUserThumbnail = Utils.decodeFile(filePath);
		imageView.setImageBitmap(mUserThumbnail);
	}
	/**
	 * Reads the URI through the content resolver on N and later, and as a file path before that;
	 * if decoding fails, the placeholder stays and mUserThumbnail remains null.
	 */
	private void setNewThumbnail(Uri dataUri) {
		ImageView imageView = ((ImageView) findViewById(R.id.user_info_picture));

		if(mUserThumbnail != null) {
			imageView.setImageDrawable(null);
			imageView.setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);
			mUserThumbnail = null;
		}

		Bitmap bitmap = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try (InputStream in = getContentResolver().openInputStream(dataUri)) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			if(dataUri != null) {
				bitmap = BitmapFactory.decodeFile(dataUri.getPath());
			}
		}

		if(bitmap != null) {
			imageView.setImageBitmap(bitmap);
			mUserThumbnail = bitmap;
		}
	}

	/**
	 * Takes a bitmap from a crop result as it is.
	 */
	private void setNewThumbnail(Bitmap dataBm) {
		ImageView imageView = ((ImageView) findViewById(R.id.user_info_picture));

		if(mUserThumbnail != null) {
			imageView.setImageDrawable(null);
			imageView.setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);
			mUserThumbnail = null;
		}

		mUserThumbnail = dataBm;
		imageView.setImageBitmap(mUserThumbnail);
	}
	
	/**
	 * Queries the MediaStore DATA column for the URI and returns the first row's file path, or
	 * null when there is no cursor, no row, or the query throws.
	 */
	public String getPath(Uri uri) {
		try {
			Cursor c = managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (c == null)
				return null;
			int column_index = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (c.moveToFirst()) 
				return c.getString(column_index);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Validates and stores the form; on a validation failure it shows a dialog and returns without
	 * saving or finishing.
	 */
	private void saveUserInfo() {
		EditText firstNameWidget = (EditText) findViewById(R.id.first_name_view);
		EditText lastNameWidget = (EditText) findViewById(R.id.last_name_view);
		EditText emailWidget = (EditText) findViewById(R.id.email);
		EditText memoWidget = (EditText) findViewById(R.id.memo);
		TextView ageSelectedWidget = (TextView) findViewById(R.id.age_selector);
		
		String firstName = firstNameWidget.getText().toString();
		String lastName = lastNameWidget.getText().toString();
		String email = emailWidget.getText().toString();
		String memo = memoWidget.getText().toString();
		
		String ageText = ageSelectedWidget.getText().toString();
		
		// Age is 10 times the 1-based index of the matching band, so the third entry gives 30;
		// text that matches no band keeps the default of 10.
		int ageNumber = 10;
		for(int i=0 ; i<mAgeList.length ; i++) {
			if(ageText.equals(mAgeList[i])) {
				ageNumber = (i+1) * 10;
			}
		}
		
		int gender = mIsFemailSelected ? 1 : 0;
		
		long userId = -1;
		
		// Both names are required; email is optional but must match Patterns.EMAIL_ADDRESS when
		// given, and the dialog's OK button moves focus back to the email field.
		if(TextUtils.isEmpty(firstName) ||TextUtils.isEmpty(lastName)) {
			AramDialog.getInstance().showDialog(new AlertDialog.Builder(this).setMessage(R.string.PleaseInputInfo).setNeutralButton(R.string.OK, null).create());
			return;
		}
		
		if(!TextUtils.isEmpty(email) && !isValidEmail(email)) {
			AramDialog.getInstance().showDialog(new AlertDialog.Builder(this).setMessage(R.string.InvalidEmailAddr).setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditText emailWidget = (EditText) findViewById(R.id.email);
					emailWidget.requestFocus();
				}
			}).create());
			return;
		}
		
		int groupId = 0;
		if(mSelectedGroup != null) {
			groupId = Integer.parseInt(mSelectedGroup);
		}
		
		String name = firstName + " " + lastName;
		String fileName = null;
   		// The picture file is written before the database call so its path can be stored; a write
   		// failure is logged, and the path is still passed on.
   		if(mUserThumbnail != null) {
   			fileName = createImageFile(name);
   			try {
	   			FileOutputStream out = new FileOutputStream(fileName);
	   			mUserThumbnail.compress(Bitmap.CompressFormat.JPEG, 100, out);
	   			out.flush();
	   		    out.close();
   			}catch (Exception e) {
				e.printStackTrace();
			}
   		}

		// The registration time is stamped only for new customers; the update call takes no date.
		String strRegDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
		if(mCustomerInfo != null) {
			try {
				Log.v("MEMO", "memo : " + memo);
				// userId takes updateUserInfo's return value, so the form closes only when that is
				// non-negative; an exception leaves it at -1 and keeps the form open.
				userId = DBHelper.updateUserInfo(this, mCustomerInfo.getInt("user_id"), TextUtils.isEmpty(fileName) ? "" : fileName, firstName, lastName, name, ageNumber, gender, TextUtils.isEmpty(email) ? "" : email, 
						TextUtils.isEmpty(memo) ? "" : memo, groupId, "", mSelectedSkinType);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}else {
			userId = DBHelper.addUser(this, TextUtils.isEmpty(fileName) ? "" : fileName, firstName, lastName, name, ageNumber, 
					gender, 
					TextUtils.isEmpty(email) ? "" : email, 
					TextUtils.isEmpty(memo) ? "" : memo, groupId, "", mSelectedSkinType, strRegDate);
			// After the insert, the same fields are written again through updateUserInfo using the
			// returned id narrowed to int; userId still holds addUser's result for the check
			// below.
			int userID = (int)userId;
			Log.e("TAG","userInfo:"+DBHelper.getUser(this, userID));

			DBHelper.updateUserInfo(this, userID, TextUtils.isEmpty(fileName) ? "" : fileName, firstName, lastName, name, ageNumber, gender,
					TextUtils.isEmpty(email) ? "" : email,
					TextUtils.isEmpty(memo) ? "" : memo, groupId, "", mSelectedSkinType);
		}
		
		if(userId >= 0) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
	/**
	 * Cancels mCheckTimer if one is set, so its tasks stop with the activity.
	 */
	protected void onDestroy() {
		super.onDestroy();

		if(mCheckTimer != null)
		{
			mCheckTimer.cancel();
			mCheckTimer = null;
		}
	}
	
	/**
	 * Hides the keyboard before finishing; the transition override follows super.finish() so the
	 * downtopout exit animation applies to this close.
	 */
	@Override
	public void finish() {
		hideKeyboard();
		super.finish();

		overridePendingTransition(-1, R.anim.downtopout);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
}
