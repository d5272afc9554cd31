package com.lib.image;

/**
 * Holds result values. All fields are public and start at zero or false.
 */
public class WrinkleResult {
	public double mStd;		// std계산을 위하여 필요한 변수로서 템프변수임.
	
	public int mMaxGap = 0;				// 각 픽셀폭(필터폭)에 대해 최대 트렌치 갭 값
	public boolean mbSkip = false;		// 분석 제외 유무
	public double mWaverage = 0.0;			// 각 픽셀폭(필터폭)에 대해 트렌치 전체 깊이를 모두 더한 평균
	public int mWcount = 0;				// 최대 트렌치 갯수
	public double mWFreq = 0.0;				// 피부 반사의 반사형태를 나타내는 특성임
	public int mWmax = 0;					// 최대 트렌치 깊이
	public double mWResult = 0.0;			// 결과 데이타 : 각 픽셀폭(필터폭) 에 대해 스캔한 트렌치들의 깊이 총합
	public double mWwidth = 0.0;			// 폭중복계산 계수
}
