package com.talvatia.lite.html;

import android.util.Base64;

import com.talvatia.lite.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

public class HtmlUtil {
	private static final String TAG = "HtmlUtil";

	/**
	 * 이미지 스트림을 Base64 문자열로 인코드하여 리턴
	 *
	 * @param input 이미지 로딩용 Stream
	 * @return Base64 문자열
	 */
	public static String getImageToBase64(InputStream input) throws IOException {
		return getImageToBase64(Utils.getBytesFromInputStream(input));
	}

	/**
	 * NO_WRAP leaves out line breaks, so the text stays on one line inside an HTML attribute. An
	 * empty array gives an empty string.
	 */
	public static String getImageToBase64(byte[] byteArray) throws IOException {
		return new String(Base64.encode(byteArray, Base64.NO_WRAP));
	}
}
