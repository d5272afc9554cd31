package com.talvatia.lite.ui.algorithm;

import static org.junit.Assert.assertTrue;

import com.talvatia.lite.AppRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AlgoUtilTest {

    /** The shipped algo_wrinkle.dat, copied by the home screen, holds every key AlgoUtil is asked for. */
    @Test
    public void shippedAlgoFileHoldsEveryKey() throws Exception {
        AppRunner.start();
        assertTrue(AlgoUtil.existAlgoFile());
        JSONObject algo = AlgoUtil.getAlgorithmAcc();
        for (Field f : AlgoUtil.class.getFields()) algo.getInt((String) f.get(null));
    }
}
