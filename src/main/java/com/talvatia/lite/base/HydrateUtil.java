/*
 * Maps a measured frequency onto a 0–100 percentage by piecewise-linear interpolation between
 * scaled thresholds, and scales that percentage by age into a capped integer score.
 */
package com.talvatia.lite.base;

public class HydrateUtil
{
  private static final float UPPER = 150000;

  // Interpolates the percentage between the frequency thresholds scaled by dropCount
  public static double getPercent(int dropCount, int currentFreq)
  {
    int[] keyFreq;
    
    keyFreq = new int[mKeys.length];
    
    for(int i = 0; i < mKeys.length; i++)
    {
      int sum = 0;
      
      for(int j = 0; j <= i; j++)
      {
        sum += (int)(mFreqGab[j] * (dropCount / 150000f));
      }
      
      keyFreq[i] = dropCount - sum;
    }

    if(currentFreq < keyFreq[keyFreq.length - 1])
      return 100;
    
    if(currentFreq >= keyFreq[0])
      return 0;
    
    // Example with dropCount 150000 (scale 1): the thresholds are 149500, 142400, 127400, 100400
    // and 86900 for keys 0, 20, 50, 90 and 99, so currentFreq 135000 lands in the 142400–127400
    // span and gives 20 + 30 × 7400 / 15000 = 34.8.
    for(int i = 1; i < (keyFreq.length - 1); i++)
    {
      if(currentFreq >= keyFreq[i])
      {
        Double gap = (double)(keyFreq[i - 1] - keyFreq[i]);
        
        Double temp = ((mKeys[i] - mKeys[i - 1]) / gap);
        
        temp = temp * (keyFreq[i - 1] - currentFreq);
        
        temp = mKeys[i - 1] + temp;
        
        return temp;
      }
    }
    
    // The last span, from keyFreq[3] down to keyFreq[4], is handled here because the loop stops
    // before it.
    int iKey = keyFreq.length - 1;
    
    Double gap = (double)(keyFreq[(iKey - 1)] - keyFreq[iKey]);
    
    Double temp = ((mKeys[iKey] - mKeys[(iKey - 1)]) / gap);
    
    temp = temp * (keyFreq[(iKey - 1)] - currentFreq);
    
    temp = mKeys[(iKey - 1)] + temp;
    
    return temp;
  }
  
  private static Double[] mKeys = new Double[] { 0d, 20d, 50d, 90d, 99d };
  private static Integer[] mFreqGab = new Integer[] { 500, 7100, 15000, 27000, 13500 };
  
  
  /**
   * The rate is (170 − 2 × age) / 100, so age 30 with percent 50 gives 50 × 1.1 × 0.85 = 46.75,
   * truncated to 46; only values above 100 are capped.
   */
  public static int getElasticy(double percent, int age)
  {
    double rate = age * 2;
    
    rate = (170 - rate) / 100d;
    double result = (percent * rate) * 0.85d;
    int iResult = (int)result;
    if(iResult > 100) iResult = 100;
    return iResult;
  }
}
