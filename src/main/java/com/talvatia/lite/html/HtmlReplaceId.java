/*
 * Defines the string constants used when an HTML analysis document is built. Most are placeholder
 * tokens written as "<$name$>", some are bare snake_case keys, and one is a finished HTML
 * fragment. Every member is a static final String literal, so each use is inlined as a
 * compile-time constant. Changing a value means recompiling the classes that use it and updating
 * any template that holds the old text.
 */
package com.talvatia.lite.html;

/*
 * HTML 분석서 문서로 변환시 사용되는 분석서 리플레이스 아이디 정의
 */
public class HtmlReplaceId {
	/**
	 * Every token starts with "<$" and ends with "$>", and neither marker appears inside a name.
	 * So the text of one token can never occur inside another: "<$bar-progress$>" is not found
	 * within "<$bar-progress-style$>". New tokens must keep both markers to keep this true.
	 */
	public static final String AGE_LABEL = "<$age-label$>";
	public static final String PROFILE_IMAGE = "<$profile-image$>";
	public static final String PAGE_NUMBER = "<$page-number$>";
	public static final String DATE_LABEL = "<$date-label$>";
	public static final String CUSTOMER_NAME = "<$customer-name$>";
	public static final String GENDER_LABEL = "<$gender-label$>";
	public static final String NAME_LABEL = "<$name-label$>";
	public static final String CUSTOMER_AGE = "<$customer-age$>";
	public static final String CUSTOMER_GENDER = "<$customer-gender$>";
	public static final String SKIN_TYPE_RESULT_LABEL = "<$skin-type-result-label$>";
	public static final String TZONE_RESULT_VALUE = "<$tzone-result-value$>";
	public static final String UZONE_RESULT_VALUE = "<$uzone-result-value$>";
	public static final String UZONE_LABEL = "<$uzone-label$>";
	public static final String TZONE_LABEL = "<$tzone-label$>";
	public static final String SKIN_TYPE_LABEL = "<$skin-type-label$>";

	/**
	 * From here down to HYDRATION_ONLY_DESC the values are bare snake_case words without markers,
	 * such as "temporal_image_text". Because they contain neither "<$" nor "$>", none of them
	 * equals or lies inside a marker token.
	 */
	public static final String TEMPORAL_IMAGE_TEXT = "temporal_image_text";
	public static final String TAKEN_IMAGE_TEXT = "taken_image_text";
	public static final String FRONT_IMAGE_TEXT = "front_image_text";
	public static final String FRONT_DIAG_IMAGE_TEXT = "front_diag_image_text";
	public static final String COMPARE_IMAGE_TEXT = "compare_image_text";
	/**
	 * The value is "diagnosis_image_text", not the shorter form the name suggests, so search for
	 * the value.
	 */
	public static final String DIAG_IMAGE_TEXT = "diagnosis_image_text";
	public static final String TEMPORAL_DIAG_IMAGE_TEXT = "temporal_diag_image_text";
	public static final String HYDRATION_ONLY_DESC = "hydration_only_desc";
	/**
	 * Marker tokens resume here, mixed further down with bare keys such as TZONE_TEXT and
	 * ELASTICITY_ONLY_DESC.
	 */
	public static final String RATING_TITLE = "<$rating-title$>";
	/**
	 * The MAIN_ bar-progress tokens have values of their own, separate from
	 * TSEBUM_BAR_PROGRESS_AVG_VALUE and its neighbours below. The two sets share the words
	 * "bar-progress-avg-value", but by the marker rule neither is contained in the other.
	 */
	public static final String MAIN_TSEBUM_BAR_PROGRESS_AVG_VALUE = "<$main-tsebum-bar-progress-avg-value$>";
	public static final String MAIN_TSEBUM_BAR_PROGRESS_DIAG_VALUE = "<$main-tsebum-bar-progress-diag-value$>";
	public static final String MAIN_USEBUM_BAR_PROGRESS_AVG_VALUE = "<$main-usebum-bar-progress-avg-value$>";
	public static final String MAIN_USEBUM_BAR_PROGRESS_DIAG_VALUE = "<$main-usebum-bar-progress-diag-value$>";
	public static final String DIAG_TITLE = "<$diag-title$>";
	public static final String DIAG_IMAGES = "<$diag-images$>";
	public static final String ELASTICITY_LABEL = "<$elasticity-label$>";
	public static final String TZONE_TEXT = "tzone_text";
	public static final String UZONE_TEXT = "uzone_text";
	public static final String ELASTICITY_TEXT = "elasticity_text";
	public static final String ELASTICITY_ONLY_DESC = "elasticity_only_desc";
	public static final String HYDRATION_TEXT = "hydration_text";
	public static final String SEBUM_TEXT = "sebum_text";
	public static final String HYDRATION_LABEL = "<$hydration-label$>";
	/**
	 * Measurements come in numbered pairs, degree1 and degree2, each its own token. The same
	 * pairing repeats for T sebum, U sebum, elasticity, hair loss and density.
	 */
	public static final String HYDRATION_PROGRESS_DEGREE1 = "<$hydration-progress-degree1$>";
	public static final String HYDRATION_PROGRESS_DEGREE2 = "<$hydration-progress-degree2$>";
	public static final String HYDRATION_RESULT_LABEL = "<$hydration-result-label$>";
	public static final String HYDRATION_DESC = "<$hydration-desc$>";
	public static final String HYDRATION_CIRCLE_LABEL = "<$hydration-circle-label$>";
	/**
	 * T sebum here, and U sebum below, each have six value and direction tokens: an average
	 * progress value and its direction, a diagnosis progress value and its direction, and average
	 * and diagnosis bar-progress values.
	 */
	public static final String TSEBUM_AVG_PROGRESS_VALUE = "<$tsebum-avg-progress-value$>";
	public static final String TSEBUM_AVG_PROGRESS_DIRECTION = "<$tsebum-avg-progress-direction$>";
	public static final String TSEBUM_BAR_PROGRESS_AVG_VALUE = "<$tsebum-bar-progress-avg-value$>";
	public static final String TSEBUM_BAR_PROGRESS_DIAG_VALUE = "<$tsebum-bar-progress-diag-value$>";
	public static final String TSEBUM_DIAG_PROGRESS_VALUE = "<$tsebum-diag-progress-value$>";
	public static final String TSEBUM_DIAG_PROGRESS_DIRECTION = "<$tsebum-diag-progress-direction$>";
	public static final String TSEBUM_PROGRESS_DEGREE1 = "<$tsebum-progress-degree1$>";
	public static final String TSEBUM_PROGRESS_DEGREE2 = "<$tsebum-progress-degree2$>";
	public static final String USEBUM_AVG_PROGRESS_VALUE = "<$usebum-avg-progress-value$>";
	public static final String USEBUM_AVG_PROGRESS_DIRECTION = "<$usebum-avg-progress-direction$>";
	public static final String USEBUM_BAR_PROGRESS_AVG_VALUE = "<$usebum-bar-progress-avg-value$>";
	public static final String USEBUM_BAR_PROGRESS_DIAG_VALUE = "<$usebum-bar-progress-diag-value$>";
	public static final String USEBUM_DIAG_PROGRESS_VALUE = "<$usebum-diag-progress-value$>";
	public static final String USEBUM_DIAG_PROGRESS_DIRECTION = "<$usebum-diag-progress-direction$>";
	public static final String USEBUM_PROGRESS_DEGREE1 = "<$usebum-progress-degree1$>";
	public static final String USEBUM_PROGRESS_DEGREE2 = "<$usebum-progress-degree2$>";
	public static final String ELASTICITY_RESULT_LABEL = "<$elasticity-result-label$>";
	public static final String ELASTICITY_PROGRESS_DEGREE1 = "<$elasticity-progress-degree1$>";
	public static final String ELASTICITY_PROGRESS_DEGREE2 = "<$elasticity-progress-degree2$>";
	/**
	 * The value is the bare word "none", not a marker token.
	 */
	public static final String NONE = "none";
	/**
	 * These three are bare keys again; the two diagnosis labels differ only in their trailing
	 * digit.
	 */
	public static final String BAR_PROGRESS_AVG_LABEL = "bar_progress_avg_label";
	public static final String BAR_PROGRESS_DIAG_LABEL_1 = "bar_progress_diag_label_1";
	public static final String BAR_PROGRESS_DIAG_LABEL_2 = "bar_progress_diag_label_2";
	/**
	 * Unlike the sebum tokens, these direction and bar-progress tokens carry no measurement
	 * prefix.
	 */
	public static final String AVG_PROGRESS_DIRECTION = "<$avg-progress-direction$>";
	public static final String DIAG_PROGRESS_DIRECTION = "<$diag-progress-direction$>";
	public static final String BAR_PROGRESS = "<$bar-progress$>";
	public static final String BAR_PROGRESS_STYLE = "<$bar-progress-style$>";
	public static final String SUMMARY_TITLE = "<$summary-title$>";
	public static final String SEBUM_DESC = "<$sebum-desc$>";
	public static final String SEBUM_CIRCLE_LABEL = "<$sebum-circle-label$>";
	public static final String DIAG_EXT_VALUE = "<$diag-ext-value$>";
	public static final String DIAG_RATING_LEVEL_LABEL = "<$diag-rating-level-label$>";
	public static final String DIAG_RESULT_LABEL = "<$diag-result-label$>";

	/**
	 * Tokens for hair loss and density start here.
	 */
	public static final String HAIR_LOSS_LABEL = "<$hair-loss-label$>";
	public static final String HAIR_LOSS_CIRCLE_LABEL = "<$hair-loss-circle-label$>";
	public static final String HAIR_LOSS_PROGRESS_VALUE = "<$hair-loss-progress-value$>";
	public static final String HAIR_LOSS_PROGRESS_DEGREE1 = "<$hair-loss-progress-degree1$>";
	public static final String HAIR_LOSS_PROGRESS_DEGREE2 = "<$hair-loss-progress-degree2$>";
	public static final String HAIR_LOSS_TYPE = "<$hair-loss-type$>";
	public static final String HAIR_LOSS_TYPE_IMAGE = "<$hair-loss-type-image$>";
	/**
	 * The value reads "hair-loss-pointing-label", which is longer than the constant's name.
	 */
	public static final String HAIR_LOSS_POINT_LABEL = "<$hair-loss-pointing-label$>";
	/**
	 * The value is the bare key "hair_loss_class", without the "_text" ending that the name has.
	 */
	public static final String HAIR_LOSS_CLASS_TEXT = "hair_loss_class";
	/**
	 * These two values end in "-value" though the constant names do not; the same holds for the
	 * density bar-progress pair.
	 */
	public static final String HAIR_LOSS_BAR_PROGRESS_AVG = "<$hair-loss-bar-progress-avg-value$>";
	public static final String HAIR_LOSS_BAR_PROGRESS_DIAG = "<$hair-loss-bar-progress-diag-value$>";
	public static final String DENSITY_LABEL = "<$density-label$>";
	public static final String DENSITY_PROGRESS_DEGREE1 = "<$density-progress-degree1$>";
	public static final String DENSITY_PROGRESS_DEGREE2 = "<$density-progress-degree2$>";
	public static final String DENSITY_UNIT = "<$density-unit$>";
	public static final String DENSITY_EXT_VALUE = "<$density-ext-value$>";
	public static final String DENSITY_BAR_PROGRESS_AVG = "<$density-bar-progress-avg-value$>";
	public static final String DENSITY_BAR_PROGRESS_DIAG = "<$density-bar-progress-diag-value$>";
	public static final String GRAPH_IMG = "<$graph-img$>";
	public static final String GRAPH_LEGEND_GOOD = "<$graph-legend-good$>";
	public static final String GRAPH_LEGEND_CARENEEDED = "<$graph-legend-care-needed$>";
	public static final String GRAPH_LEGEND_INTENSIVE = "<$graph-legend-intensive$>";
	public static final String DENSITY_DESC = "<$density-desc$>";
	public static final String RECOMMENDED_IMAGE_AREA = "<$recommended-image-area$>";
	public static final String VERTICAL_RECOMMENDED_IMAGE_AREA = "<$vertical-recommended-image-area$>";
	public static final String HAIR_LOSS_DESC = "<$hair-loss-desc$>";
	public static final String DENSITY_AVG_PROGRESS_VALUE = "<$density-avg-progress-value$>";
	public static final String DENSITY_DIAG_PROGRESS_VALUE = "<$density-diag-progress-value$>";
	/**
	 * The value is "<$diagnosis-date$>", spelled out, unlike the DIAG_ prefix of the name.
	 */
	public static final String DIAG_DATE = "<$diagnosis-date$>";
	public static final String HAIR_SOLUTIONIST = "<$hair-solutionist$>";
	public static final String SKIN_SOLUTIONIST = "<$skin-solutionist$>";
	public static final String IMAGE_LIST = "<$image-list$>";
	/**
	 * Not a placeholder but finished markup: an outer span of class "star-off" wrapped around an
	 * empty inner span of class "star-on". The quotes are escaped for the Java literal.
	 */
	public static final String STAR_TAG = "<span class=\"star-off\"><span class=\"star-on\" ></span></span>";
	/**
	 * The value is singular, "diag-rating-id", though the name is plural.
	 */
	public static final String DIAG_RATING_IDS = "<$diag-rating-id$>";
	public static final String HTML_TITLE = "<$html-title$>";
	public static final String DIAG_RATING_STYLE = "<$diag-rating-style$>";
	public static final String DIAG_RATING_DESC = "<$diag-rating-desc$>";
}
