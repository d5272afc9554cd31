/*
 * Plots elasticity on the GraphView axes. Both the standard curve and the customer point go
 * through HydrateUtil.getElasticy with an age. The standard curve starts from the hydration
 * standard values; the customer point starts from the seed value or the stored hydration result.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.talvatia.lite.base.HydrateUtil;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.ui.algorithm.SkinDefineData;

public class ElasticityGraphView extends GraphView {
	public ElasticityGraphView( Context context ) { 
		super( context ); 
	}

	public ElasticityGraphView( Context context, AttributeSet attrs ) {
		super( context, attrs );
    }
	
	public ElasticityGraphView( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
    }

	@Override
	protected int getStandardValue( int age, int skinType ) {
		String selectedAlgorithm = "MODE_HYDRATION";	// 탄력성 수치를 뽑아낼 때는 수분량 기준값을 쓴다
		return HydrateUtil.getElasticy( SkinDefineData.getStandardValue( selectedAlgorithm, age, skinType ), age);
	}

	@Override
	protected int getCustomerValue() {
		int seedValue = getSeedValue();
		// The seed defaults to -1 in GraphView, so a seed of 0 or below falls back to the stored
		// hydration result.
		if( seedValue <= 0 ) {
			// seed 값이 없으면 수분 측정 결과로 계산
			return HydrateUtil.getElasticy( SharedData.getInstance().getHydrationResultValue(), SharedData.getInstance().getAgeValue() );
		}

		return HydrateUtil.getElasticy( seedValue, SharedData.getInstance().getAgeValue() );
	}
}
