/*
 * Collects app constants and path helpers: string keys for measurement modes, JSON fields,
 * conditions and export images, integer codes for hair, skin and product modes, and file names.
 * ProductGroup and ProductMode turn integer group and mode codes into lowercase strings and return
 * null for unknown codes. init must be called with a Context before any directory helper, because
 * EX_ROOT_DIR reads that context; each directory helper then creates its folder chain under the
 * external pictures directory on every call. DEVICE_HOST reads a saved host preference and falls
 * back to DOMAIN.
 */
package com.talvatia.lite.ui;

import android.content.Context;
import android.os.Environment;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.utils.LitePreference;

import java.io.File;

public class Define {

	/**
	 * Integer codes 0 to 2; getSkinTypeEuropean, getSkinTypeAsian, getSkinTypeString and
	 * SkinTypeResource all follow these codes rather than SkinType.
	 */
	public class HairType{
		public static final int CAUCASIAN = 0;
		public static final int ASIAN = 1;
		public static final int AFRO = 2;
	}
	
	/**
	 * Two code ranges: 0 and 1 for ASIAN and EUROPEAN, then 10 to 15 for the six Fitzpatrick
	 * types; getDefaultSkinType uses EUROPEAN as its default.
	 */
	public class SkinType{
		public static final int ASIAN = 0;
		public static final int EUROPEAN = 1;
		public static final int FITZPATRICK_1 = 10;
		public static final int FITZPATRICK_2 = 11;
		public static final int FITZPATRICK_3 = 12;
		public static final int FITZPATRICK_4 = 13;
		public static final int FITZPATRICK_5 = 14;
		public static final int FITZPATRICK_6 = 15;
	}
	
	/**
	 * Casing differs between entries ("moisture" is lower-case, the rest are capitalised), and
	 * String.equals on these values is case-sensitive.
	 */
	public class RecommendProductModeName {
		public static final String MOISTURE = "moisture";
		public static final String SEBUM = "Sebum";
		public static final String PORE = "Pore";
		public static final String MELANIN = "Melanin";
		public static final String ACNE = "Acne";
		public static final String WRINKLE = "Wrinkle";
		public static final String SENSITIVITY = "Sensitivity";
		public static final String HAIR_LOSS = "HairLossStatus";
		public static final String HAIR_PORE_STATUS = "HairPoreStatus";
		public static final String HAIR_THICKNESS = "HairThickness";
		public static final String CUTICLE_STATUS = "CuticleStatus";
		public static final String SCALP_STATUS = "ScalpStatus";
		public static final String HAIR_DENSITY = "HairDensity";
		public static final String KERATIN_OF_SCALP = "KeratinOfScalp";
		public static final String EXPOSURE_OF_SCALP = "ExposureOfScalp";
	}
	
	/**
	 * Compared with RecommendProductModeName, sebum is split into _T and _U, hydration and two
	 * hair-loss areas are added, and hair loss is "HairLoss" instead of "HairLossStatus".
	 */
	public class ModeName {
		public static final String SEBUM_T = "Sebum_T";
		public static final String SEBUM_U = "Sebum_U";
		public static final String PORE = "Pore";
		public static final String MELANIN = "Melanin";
		public static final String ACNE = "Acne";
		public static final String WRINKLE = "Wrinkle";
		public static final String HYDRATION = "Hydration";
		public static final String SENSITIVITY = "Sensitivity";
		public static final String HAIR_LOSS = "HairLoss";
		public static final String HAIR_PORE_STATUS = "HairPoreStatus";
		public static final String HAIR_THICKNESS = "HairThickness";
		public static final String HAIR_CUTICLE = "CuticleStatus";
		public static final String SCALP_STATUS = "ScalpStatus";
		public static final String HAIR_DENSITY = "HairDensity";
		public static final String KERATIN_OF_SCALP = "KeratinOfScalp";
		public static final String EXPOSURE_OF_SCALP = "ExposureOfScalp";
		public static final String HAIR_LOSS_FRONT = "HairLossFront";
		public static final String HAIR_LOSS_TEMPORAL = "HairLossTemporal";	
	}
	
	public class JsonKey {
		public static final String ID = "Id";		
		public static final String NAME = "Name";
		public static final String DISPLAY_NAME = "DisplayName";
		public static final String DATETIME = "DateTime";
		public static final String IMAGE_PATH = "ImagePath";
		public static final String IMAGE_PATH2 = "ImagePath2";
		public static final String DIAG_IMAGE_PATH = "DiagImagePath";
		public static final String RESULT = "Result";
		public static final String RESULT_EXT = "Result_Ext";
		public static final String RESULT_EXT2 = "Result_Ext2";
		public static final String IS_DIAGIMAGE = "IsDiagImage";
		public static final String INDEX = "Index";
		public static final String ExValue = "ExValue";
	}
	
	public static final String GENDER_MALE = "gender_male";
	public static final String GENDER_FEMALE = "gender_female";
	
	public static final String CONDITION_GOOD  		= "good";
	public static final String CONDITION_CARENEEDED  = "careneeded";
	public static final String CONDITION_COMBINATION = "combination";
	public static final String CONDITION_OILY 		= "oily";
	public static final String CONDITION_NORMAL      = "normal";
	/**
	 * Same value, "moisture", as RecommendProductModeName.MOISTURE and the string ProductMode.Skin
	 * returns for MOISTURE.
	 */
	public static final String CONDITION_MOIST		= "moisture";
	public static final String CONDITION_DRY 		= "dry";
	public static final String CONDITION_INTENSIVE   = "intensivecare";
	
	public static final String HAIR_TYPE = "hair";
	public static final String SKIN_TYPE = "skin";
	public static final String HAIR2_TYPE = "hair2";
	public static final String HAIR3_TYPE = "hair3";
	
	public static final String HAIR_COVER_FILENAME = "hair_cover.txt";
	public static final String HAIR_STYLE_FILENAME = "hair_style.txt";
	
	public static final String HAIR3_COVER_FILENAME = "hair3_cover.txt";
	
	public static final String SKIN_COVER_FILENAME = "skin_cover.txt";
	public static final String SKIN_STYLE_FILENAME = "skin_style.txt";
	
	public static final String DETAIL_PAGE_FILENAME = "detail_page.txt";
	public static final String TWO_PART_DETAIL_PAGE_FILENAME = "detail_page_two_part.txt";
	public static final String IMAGE_LIST_FILENAME = "image_list_page.txt";

	public static final String APP_NAME = "Beautifulist";
	public static final String DOMAIN_PREFIX = "https://";
	/**
	 * DEVICE_HOST returns this when no context has been stored or the preference supplies no other
	 * host.
	 */
	public static final String DOMAIN = "192.168.1.1";
	
	public static final String WHITECAL_FILE_NAME = "whitecal.jpg";
	public static final String ALGO_FILE_NAME = "algo_wrinkle.dat";
	
	/**
	 * Equal to the 150 ms pauses CameraData writes as literals around its LED and preview calls.
	 */
	public static final int LED_INTERVAL = 150;
	
	public static final boolean USE_HAIR_TYPE = true;

	/**
	 * Ordered by HairType code, so index 1 (ASIAN) holds JPMHairType2, the same string
	 * getSkinTypeString returns for that code.
	 */
	public static final Integer[] SkinTypeResource = {
			R.string.JPMHairType1		,
			R.string.JPMHairType2		,
			R.string.JPMHairType3      	 
	};
	
	public static final boolean USE_FITZPATRICK = true;
	
	
	/**
	 * Each *_DIAG key is its base key plus "_diag"; the scalp status, pore status, cuticle status
	 * and both hair-loss keys have no diag variant.
	 */
	public class EXPORT_DB_IMAGE_KEY {
		public static final String WRINKLE = "wrinkle";
		public static final String WRINKLE_DIAG = "wrinkle_diag";
		
		public static final String MELANIN = "melanin";
		public static final String MELANIN_DIAG = "melanin_diag";
		
		public static final String HEMOGLOBIN = "hemoglobin";
		public static final String HEMOGLOBIN_DIAG = "hemoglobin_diag";
		
		public static final String SEBUM_T = "sebum_t";
		public static final String SEBUM_T_DIAG = "sebum_t_diag";
		
		public static final String SEBUM_U = "sebum_u";
		public static final String SEBUM_U_DIAG = "sebum_u_diag";
		
		public static final String PORE = "pore";
		public static final String PORE_DIAG = "pore_diag";
		
		public static final String ACNE = "acne";
		public static final String ACNE_DIAG = "acne_diag";
		
		public static final String HAIR_DENSITY          		 = "hair_density";
		public static final String HAIR_DENSITY_DIAG           = "hair_density_diag";

		public static final String HAIR_SCALP_STATUS           = "hair_scalp_status";

		public static final String HAIR_PORE_STATUS            = "hair_pore_status";
		
		public static final String HAIR_THICKNESS              = "hair_thickness";
		public static final String HAIR_THICKNESS_DIAG         = "hair_thickness_diag";

		public static final String HAIR_CUTICLE_STATUS         = "hair_cuticle_status";
		
		public static final String HAIR_EXPOSURE_OF_SCALP      = "hair_exposure_of_scalp";
		public static final String HAIR_EXPOSURE_OF_SCALP_DIAG = "hair_exposure_of_scalp_diag";

		public static final String HAIR_KERATIN_OF_SCALP      = "hair_keratin_of_scalp";
		public static final String HAIR_KERATIN_OF_SCALP_DIAG = "hair_keratin_of_scalp_diag";
		
		public static final String HAIR_LOSS_FRONT      		  = "hair_loss_front";
		public static final String HAIR_LOSS_TEMPORAL      	  = "hair_loss_temporal";
	}
	
	public static class ProductGroup {
		public static final int SKIN = 0;
		public static final int HAIR2 = 1;
		
		/**
		 * Builds a new array on each call, so a caller that changes the result does not affect
		 * later calls.
		 */
		public static int[] toArray(){
			int[] arr = {
					SKIN,
					HAIR2,
			};
			return arr;
		}

		/**
		 * HAIR2 maps to "hair" (HAIR_TYPE), not to HAIR2_TYPE's "hair2"; any code other than 0 or
		 * 1 returns null.
		 */
		public static String toString(int group){
			switch (group) {
			case SKIN: return SKIN_TYPE;
			case HAIR2: return HAIR_TYPE;
			default:
				return null;
			}
		}
	};

	
	/**
	 * Dispatches on the group code to Skin or Hair2 and returns null for any other group; Hair3
	 * has no group code, so it is not reachable from here.
	 */
	public static class ProductMode {		
		public static int[] toArray(int group){
			switch (group) {
			case ProductGroup.SKIN:		return Skin.toArray();
			case ProductGroup.HAIR2:	return Hair2.toArray();
			default:
				return null;
			}
		}
		
		public static String toString(int group, int mode){
			switch (group) {
			case ProductGroup.SKIN:		return Skin.toString(mode);
			case ProductGroup.HAIR2:	return Hair2.toString(mode);
			default:
				return null;
			}
		}
		
		/**
		 * Codes 0 to 6, listed by toArray in ascending order.
		 */
		public static class Skin {
			public static final int MOISTURE = 0;
			public static final int SEBUM = 1;
			public static final int PORE = 2;
			public static final int MELANIN = 3;
			public static final int ACNE = 4;
			public static final int WRINKLE = 5;
			public static final int SENSITIVITY = 6;
			
			public static int[] toArray(){
				int[] arr = {
						MOISTURE,
						SEBUM,
						PORE,
						MELANIN,
						ACNE,
						WRINKLE,
						SENSITIVITY,
				};
				return arr;
			}
			
			/**
			 * Lowercases the stored name, so WRINKLE (5) gives "wrinkle" and PORE (2) gives
			 * "pore"; codes outside 0 to 6 return null.
			 */
			public static String toString(int mode){
				switch (mode) {
				case MOISTURE: return MOISTURE_TYPE.toLowerCase();
				case SEBUM: return SEBUM_TYPE.toLowerCase();
				case PORE: return PORE_TYPE.toLowerCase();
				case MELANIN: return MELANIN_TYPE.toLowerCase();
				case ACNE: return ACNE_TYPE.toLowerCase();
				case WRINKLE: return WRINKLE_TYPE.toLowerCase();
				case SENSITIVITY: return SENSITIVITY_TYPE.toLowerCase();
				default:
					return null;
				}
			}
			
			private static final String MOISTURE_TYPE = "moisture";
			private static final String SEBUM_TYPE = "sebum";
			private static final String PORE_TYPE = "Pore";
			private static final String MELANIN_TYPE = "Melanin";
			private static final String ACNE_TYPE = "Acne";
			private static final String WRINKLE_TYPE = "Wrinkle";
			private static final String SENSITIVITY_TYPE = "Sensitivity";
		};

		/**
		 * Codes 0 to 7; lowercasing RecommendProductModeName.HAIR_LOSS ("HairLossStatus") gives
		 * the same "hairlossstatus" that HAIR_LOSS_STATUS maps to.
		 */
		public static class Hair2 {
			public static final int HAIR_LOSS_STATUS = 0;
			public static final int SCALP_STATUS = 1;
			public static final int HAIR_DENSITY = 2;
			public static final int KERATIN_OF_SCALP = 3;
			public static final int EXPOSURE_OF_SCALP = 4;
			public static final int HAIR_THICKNESS = 5;
			public static final int HAIR_PORE_STATUS = 6;
			public static final int CUTICLE_STATUS = 7;
			
			public static int[] toArray(){
				int[] arr = {
						HAIR_LOSS_STATUS   ,
						SCALP_STATUS       ,
						HAIR_DENSITY       ,
						KERATIN_OF_SCALP   ,
						EXPOSURE_OF_SCALP  ,
						HAIR_THICKNESS     ,
						HAIR_PORE_STATUS   ,
						CUTICLE_STATUS     ,
				};
				return arr;
			}
			
			/**
			 * HAIR_DENSITY (2), for example, returns "hairdensity"; codes outside 0 to 7 return
			 * null.
			 */
			public static String toString(int mode){
				switch (mode) {
				case HAIR_LOSS_STATUS: return HAIR_LOSS_STATUS_STRING.toLowerCase();
				case SCALP_STATUS: return SCALP_STATUS_STRING.toLowerCase();
				case HAIR_DENSITY: return HAIR_DENSITY_STRING.toLowerCase();
				case KERATIN_OF_SCALP: return KERATIN_OF_SCALP_STRING.toLowerCase();
				case EXPOSURE_OF_SCALP: return EXPOSURE_OF_SCALP_STRING.toLowerCase();
				case HAIR_THICKNESS: return HAIR_THICKNESS_STRING.toLowerCase();
				case HAIR_PORE_STATUS: return HAIR_PORE_STATUS_STRING.toLowerCase();
				case CUTICLE_STATUS: return CUTICLE_STATUS_STRING.toLowerCase();
				default:
					return null;
				}
			}
			
			private static final String HAIR_LOSS_STATUS_STRING    = "hairlossstatus";
			private static final String SCALP_STATUS_STRING        = "ScalpStatus";
			private static final String HAIR_DENSITY_STRING        = "HairDensity";
			private static final String KERATIN_OF_SCALP_STRING    = "KeratinOfScalp";
			private static final String EXPOSURE_OF_SCALP_STRING   = "ExposureOfScalp";
			private static final String HAIR_THICKNESS_STRING      = "HairThickness";
			private static final String HAIR_PORE_STATUS_STRING    = "HairPoreStatus";
			private static final String CUTICLE_STATUS_STRING      = "cuticlestatus";
		}
		
		/**
		 * Shares names with Hair2 but not codes: HAIR_THICKNESS is 2 here and 5 in Hair2, so a
		 * mode code only has meaning together with its class.
		 */
		public static class Hair3 {
			public static final int HAIR_LOSS_STATUS   = 0;
			public static final int HAIR_PORE_STATUS   = 1;
			public static final int HAIR_THICKNESS     = 2;
			public static final int CUTICLE_STATUS     = 3;
			
			public static int[] toArray(){
				int[] arr = {
						HAIR_LOSS_STATUS   ,
						HAIR_PORE_STATUS   ,
						HAIR_THICKNESS     ,
						CUTICLE_STATUS     ,
				};
				return arr;
			}
			
			public static String toString(int mode){
				switch (mode) {
				case HAIR_LOSS_STATUS: return HAIR_LOSS_STATUS_STRING.toLowerCase();
				case HAIR_PORE_STATUS: return HAIR_PORE_STATUS_STRING.toLowerCase();
				case HAIR_THICKNESS: return HAIR_THICKNESS_STRING.toLowerCase();
				case CUTICLE_STATUS: return CUTICLE_STATUS_STRING.toLowerCase();
				default:
					return null;
				}
			}
			
			private static final String HAIR_LOSS_STATUS_STRING    = "hairlossstatus";
			private static final String HAIR_PORE_STATUS_STRING    = "HairPoreStatus";
			private static final String HAIR_THICKNESS_STRING      = "HairThickness";
			private static final String CUTICLE_STATUS_STRING      = "cuticlestatus";
		}
	}
	
	/**
	 * Both getters return HairType codes (0 here, 1 below) rather than SkinType codes, so their
	 * values pair with getSkinTypeString and SkinTypeResource.
	 */
	static public int getSkinTypeEuropean(){
		return HairType.CAUCASIAN;
	}
	
	static public int getSkinTypeAsian(){
		return HairType.ASIAN;
	}

	/**
	 * Set only by init; EX_ROOT_DIR dereferences it without a check, while DEVICE_HOST tests it
	 * for null first.
	 */
	private static Context mApplicationContext;
	
	public static final String IMAGE_MANAGEMENT_FOLDER_NAME="ImageManagement";
	/**
	 * Reads the app-specific external pictures directory from the stored Context on every call.
	 */
	public static String EX_ROOT_DIR(){
		return mApplicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
	}
	
	/**
	 * Resolves to <external pictures dir>/TalvaTia/Beautifulist and creates any missing level on
	 * each call.
	 */
	public static String ROOT_DIR(){
		final String base = "TalvaTia";
		return makeFolder(makeFolder(EX_ROOT_DIR(), base), APP_NAME);
	}
	
	/**
	 * Creates the parent path and then the child folder with mkdirs when missing, ignores the
	 * mkdirs result, and returns the child path either way.
	 */
	private static String makeFolder(String path, String folder) {
		File root = new File(path);
		if(!root.exists())
			root.mkdirs();
		
		File dir = new File(root, folder);
		if(!dir.exists())
			dir.mkdirs();
		return dir.getPath();
	}
	
	/**
	 * Each folder helper rebuilds the chain through ROOT_DIR, so every call checks and may create
	 * the pictures directory, TalvaTia, Beautifulist and then the named folder.
	 */
	public static String TEMP_DIR(){
		return makeFolder(ROOT_DIR(), "temp");
	}
	
	public static String ALGO_DIR(){
		return makeFolder(ROOT_DIR(), "algo");
	}

	public static String DOWNLOAD_DIR(){
		return makeFolder(ROOT_DIR(), "Download");
	}

	public static String USER_THUMBNAIL_DIR(){
		return makeFolder(ROOT_DIR(), "CustomerProfile");
	}

	public static String USER_IMAGE_DIR(){
		return makeFolder(ROOT_DIR(), "Customer");
	}

	public static String VIEW_TAKEN_FOLDER(){
		return makeFolder(ROOT_DIR(), "VIEW");
	}

	/**
	 * Unlike the other folder helpers, the result ends with a separator, so a file name can be
	 * appended directly.
	 */
	public static String EMAIL_FOLDER(){
		return makeFolder(ROOT_DIR(), "email") + File.separator;
	}

	/**
	 * The File constructor drops EMAIL_FOLDER's trailing separator, giving a path ending in
	 * email/thumb.
	 */
	public static final String EMAIL_THUMB_FOLDER(){
		return makeFolder(EMAIL_FOLDER(), "thumb");
	}

	public static String HTML_FOLDER(){
		return makeFolder(ROOT_DIR(), "html");
	}
	
	/**
	 * Stores the context that EX_ROOT_DIR and DEVICE_HOST read; a later call replaces it.
	 */
	public static void init(Context context){
		mApplicationContext = context;
	}

	/**
	 * The camera device's address: the "DEVICE_HOST" preference, DOMAIN when unset or before init.
	 */
	public static String DEVICE_HOST(){
		return mApplicationContext == null ? DOMAIN : LitePreference.getString(mApplicationContext, "DEVICE_HOST", DOMAIN);
	}

	/**
	 * Returns a fixed name in the temp folder, so every call gives the same path.
	 */
	public static final String RESULT_GRAPH_CAPTURE_FILE() {
		return new File(TEMP_DIR(), "ResultGraph.jpg").getPath();
	}

	public static final String HYDRATION_GRAPH_CAPTURE_FILE() {
		
		return new File(TEMP_DIR(), "HydrationGraph.jpg").getPath();
	}

	/**
	 * Builds temp-folder paths from a uuid: "<uuid>.png" here, "<uuid>_diag.jpg" and
	 * "<uuid>_3d.jpg" below; uuid "a1", for example, gives .../temp/a1_diag.jpg.
	 */
	public static final String getOrgFile(String uuid) {
		File f_temp = new File(TEMP_DIR(), uuid + ".png");
		return f_temp.getPath();
	}

	public static final String getDiagFile(String uuid) {
		File f_temp = new File(TEMP_DIR(), uuid + "_diag.jpg");
		return f_temp.getPath();
	}

	public static final String get3DFile(String uuid) {
		File f_temp = new File(TEMP_DIR(), uuid + "_3d.jpg");
		return f_temp.getPath();
	}
	
	/**
	 * Passes SkinType.EUROPEAN (1) as the default for the SKIN_TYPE preference read.
	 */
	public static int getDefaultSkinType(Context context){
		return LitePreference.getInt(context, "SKIN_TYPE", SkinType.EUROPEAN);
	}
	
	/**
	 * Switches on HairType codes, mapping 0, 1 and 2 to JPMHairType1 to 3; any other code, such as
	 * Fitzpatrick code 10, returns an empty string.
	 */
	public static String getSkinTypeString(Context context, int type){
		switch(type){
			case Define.HairType.CAUCASIAN:
				return context.getString(R.string.JPMHairType1);
			case Define.HairType.ASIAN:
				return context.getString(R.string.JPMHairType2);
			case Define.HairType.AFRO:
				return context.getString(R.string.JPMHairType3);
		}
		return "";
	}
	
	/**
	 * NONE equals the lens info CameraData holds before setLenseInfo is called.
	 */
	public static class LENSE_TYPE {
		public static final String NONE = "NONE";
		public static final String X1 = "1X";
		public static final String LENSE_100 = "100";
		public static final String LENSE_202 = "202";
		public static final String LENSE_203 = "203";
		public static final String X500 = "400";
	}
	
}
