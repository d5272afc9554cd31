/*
 * Turns one raw skin or hair reading into a score, levels, a display value and short labels.
 * SetMedium stores the product line (OEMMODE), the measurement kind (PMODE), the label set
 * (DiagMODE), the series and the low and high band limits, and SetCurrentValue stores the reading.
 * Both must run before the getters, because the scoring switches read mnOEMMode and mnPMode.
 * GetStandardValue maps the reading onto a score of about 1..99, in one of two ways: by
 * piecewise-linear interpolation over an 11-point breakpoint table, or by three fixed 33-point
 * bands. GetStandardLevel, GetDisplayValue, GetResultString, GetAgeStandardValue and the
 * two-reading combiners all build on that score. The breakpoint, display and age tables are
 * instance arrays that each scoring call refills, so calls on one instance share and overwrite
 * them.
 */
package com.lib.image;

public class SkinLevel
{

    /**
     * Picks the label set in GetResultStringA; only dmSpot, dmMoisture, dmSebum, dmWrinkle and
     * dmPore have labels, and every other mode yields an empty string.
     */
    public enum DiagMODE {dmMoisture, dmSebum, dmWrinkle, dmPore, dmMelanin, dmTexture, dmHemoglobin, dmAcne, dmSpot, dmKeratin, dmHairdensity, dmRedness, dmHairThickness, dmHairSebum, dmHairCuticle}
    public enum NDIAGMODE {Sebum, Pore, PoreK, Melanin, Acne, Wrinkle, Sensitivity, Keratin, KeratinK, Redness}
    /**
     * Chooses the breakpoint table that GetStandardValueA10 loads and the age table that
     * GetAgeStandardValue loads; pBox has a case in neither switch, so scoring it uses whatever
     * tables the arrays already hold.
     */
    public enum PMODE {pMoisture, pSebum, pSebumT, pWrinkle, pPore, pMelanin, pTexture, pHemoglobin, pAcne, pRL2, pWPowder, pSpot, pSpot2, pBox, pKeratin, pHairdensity, pRedness, pHairThickness, pHairSebum, pHairCuticle}
    /**
     * Product line; it selects the level scheme in GetStandardLevel, the scoring path in
     * GetStandardValuebyOEMMode and the row of most tables.
     */
    public enum OEMMODE {SKINVIEW, INNISFREE, NIVEA, SMARTA, AMOS, KERASKIN, KIEL, KIEHLS10}
    /**
     * Device series; the wrinkle, pore, melanin, keratin, acne and redness tables split further on
     * it, and SMARTA with any series other than ASN switches GetAgeStandardValue to the fixed
     * ageavgNew tables.
     */
    public enum SERIESNAME {ASN, APM, ASG, ATS, ASN2}
    /**
     * Set only by SetMedium; if it is null, the switch in GetStandardValueA10 throws
     * NullPointerException, as any Java switch on a null enum does.
     */
    public PMODE mnPMode;
    /**
     * Package-visible and set only through SetMedium; every scoring switch reads it, so it must be
     * non-null before any getter runs.
     */
    OEMMODE mnOEMMode;
    SERIESNAME mnSeriesName;
    /**
     * mdMinReal and mdMaxReal clamp the reading before interpolation in GetStandardValueA3; a
     * reading outside them still chooses its band from the unclamped value.
     */
    public double mdMinReal = 0.0;
    public double mdMaxReal = 99;
    /**
     * mdMLow and mdMHigh are raw-value band limits for GetStandardValueA3 and GetStandardLevelD3:
     * below mdMLow is the low band, and at or above mdMHigh is the high band.
     */
    public double mdMLow = 30.0;
    public double mdMHigh = 70.0;
    /**
     * Direction flag; when it is false, GetStandardLevelD3 and both AssertSLevelValue methods swap
     * the meanings of levels 0 and 2.
     */
    public boolean mbAsend = true;
    /**
     * Raw reading that GetStandardValue scores; only SetCurrentValue writes it.
     */
    public double mCurValue = 0.0;
    /**
     * Becomes true on the first SetCurrentValue and is never cleared in this class.
     */
    public boolean mbEnable = false;
    /**
     * Label set for GetResultStringA; scoring does not read it.
     */
    public DiagMODE mnMode;
    /**
     * Margin in score points that keeps results off band edges. LinearValue10 clamps to [mnOffset,
     * 100 - mnOffset], GetStandardValueA3 keeps each 33-point band's ends free by this much, and
     * AssertSLevelValue uses it to step just inside a band.
     */
    public int mnOffset = 1;
    /**
     * Eleven ascending breakpoints that split raw readings into ten segments; segment k runs from
     * range10[k] to range10[k+1] and maps to scores 10k..10k+10. A mode or series with no matching
     * case leaves the previous contents, which start as all zeros.
     */
    private double[] range10 = new double[11];
    /**
     * Average raw reading per age decade, indexed by age/10 clamped to 0..10; each entry is scored
     * like a live reading.
     */
    private double[] ageavg = new double[11];
    /**
     * Display value at each score decade boundary. Even spacing 0,10..100 gives back the score
     * unchanged, while uneven spacing stretches or squeezes parts of the scale.
     */
    private int[] rangeDisp = new int[11];
    /**
     * Ready-made display values per age decade, which GetAgeStandardValue returns directly for
     * SMARTA with a non-ASN series.
     */
    private int[] ageavgNew = new int[11];

    public SkinLevel()
    {
    }

    /**
     * Stores the whole configuration in one call without checking it; blTrue becomes mbAsend, and
     * the getters need nOEMMode and nPMode to be non-null.
     */
    public void SetMedium(double dMin, double dMLow, double dMHigh, double dMax, boolean blTrue, DiagMODE nDiagMode, PMODE nPMode, OEMMODE nOEMMode, SERIESNAME nSERIESNAME) {
        this.mdMinReal = dMin;
        this.mdMaxReal = dMax;
        this.mdMLow = dMLow;
        this.mdMHigh = dMHigh;
        this.mbAsend = blTrue;
        this.mnMode = nDiagMode;
        this.mnPMode = nPMode;
        this.mnOEMMode = nOEMMode;
        this.mnSeriesName = nSERIESNAME;
    }

    /**
     * Stores the raw reading and sets mbEnable; the value is not checked against mdMinReal or
     * mdMaxReal.
     */
    public void SetCurrentValue(double dValue) {
        this.mCurValue = dValue;
        this.mbEnable = true;
    }

    public double GetCurrentValue() {
        return this.mCurValue;
    }

    /**
     * Chooses a level scheme by product line. NIVEA and SMARTA give levels 1..5, KERASKIN and KIEL
     * give 0..5, and KIEHLS10 gives 1..10, all from the GetStandardValue score. SKINVIEW, AMOS and
     * INNISFREE give 0..2 from the raw reading against mdMLow and mdMHigh. GetResultString and
     * GetSumLevel consume the result.
     */
    public int GetStandardLevel() {
        int nRet = -1;

        switch(this.mnOEMMode) {
            case NIVEA:
            case SMARTA:
                nRet = this.GetStandardLevelD5(this.mCurValue);
                break;
            case KERASKIN:
            case KIEL:
                nRet = this.GetStandardLevelD6(this.mCurValue);
                break;
            case KIEHLS10:
                nRet = this.GetStandardLevelD10();
                break;
            case SKINVIEW:
            case AMOS:
                nRet = this.GetStandardLevelD3(this.mCurValue);
                break;
            case INNISFREE:
                nRet = this.GetStandardLevelD3(this.mCurValue);
                break;
            default:
                nRet = this.GetStandardLevelD5(this.mCurValue);
        }

        return nRet;
    }

    /**
     * Ten-point bands with inclusive upper bounds: a score of 46 gives level 5, and 91 gives 10.
     */
    private int GetStandardLevelD10() {
        int nRet = 1;
        int nVal = GetStandardValue();
        if(nVal <= 10) nRet = 1;
        else if(nVal <= 20) nRet = 2;
        else if(nVal <= 30) nRet = 3;
        else if(nVal <= 40) nRet = 4;
        else if(nVal <= 50) nRet = 5;
        else if(nVal <= 60) nRet = 6;
        else if(nVal <= 70) nRet = 7;
        else if(nVal <= 80) nRet = 8;
        else if(nVal <= 90) nRet = 9;
        else nRet = 10;

        return nRet;
    }

    /**
     * Six levels 0..5 in 15-point bands with inclusive upper bounds, so a score of 46 gives 3; the
     * score comes from mCurValue through GetStandardValue, not from dValue.
     */
    private int GetStandardLevelD6(double dValue) {
        int nRet = -1;
        int nVal = this.GetStandardValue();
        if(nVal <= 15) nRet = 0;
        else if(nVal <= 30) nRet = 1;
        else if(nVal <= 45) nRet = 2;
        else if(nVal <= 60) nRet = 3;
        else if(nVal <= 75) nRet = 4;
        else nRet = 5;
        return nRet;
    }

    /**
     * Five levels 1..5 in 20-point bands, so a score of 46 gives 3 and 81 gives 5; like the
     * six-level scheme, it scores mCurValue rather than dValue.
     */
    private int GetStandardLevelD5(double dValue) {
        int nRet = 1;
        int nVal = this.GetStandardValue();
        if(nVal <= 20) nRet = 1;
        else if(nVal <= 40) nRet = 2;
        else if(nVal <= 60) nRet = 3;
        else if(nVal <= 80) nRet = 4;
        else nRet = 5;
        return nRet;
    }

    /**
     * Compares the raw value, not a score, with mdMLow and mdMHigh. With the defaults 30 and 70, a
     * reading of 75 gives 2 when ascending and 0 when descending, and a reading of exactly 70
     * already counts as high.
     */
    private int GetStandardLevelD3(double dValue) {
        int nRet = 1;
        if(this.mbAsend) {
            if(dValue < this.mdMLow) nRet = 0;
            else if(dValue >= this.mdMHigh) nRet = 2;
            else nRet = 1;
        } else {
            if(dValue < this.mdMLow) nRet =2;
            else if(dValue >= this.mdMHigh) nRet = 0;
            else nRet = 1;
        }
        return nRet;
    }

    /**
     * Scores mCurValue; on the interpolation paths each call reloads range10 and rangeDisp for the
     * current mode, and GetDisplayValue reads them right after.
     */
    public int GetStandardValue() {
        int nRet = 0;
        nRet = this.GetStandardValuebyOEMMode(this.mCurValue);

        return nRet;
    }

    /**
     * NIVEA, SKINVIEW, SMARTA, KERASKIN, KIEL and AMOS use breakpoint interpolation, and INNISFREE
     * uses the same interpolation snapped to steps of ten. KIEHLS10 falls to the three-band
     * default. GetAgeStandardValue also calls this with age averages instead of mCurValue.
     */
    private int GetStandardValuebyOEMMode(double dValue) {
        int nRet = -1;
        int nOff = this.mnOffset;

        switch(this.mnOEMMode) {
            case NIVEA:
            case SKINVIEW:
            case SMARTA:
            case KERASKIN:
            case KIEL:
            case AMOS:
                nRet = this.GetStandardValueA10(dValue);
                break;
            case INNISFREE:
                nRet = this.GetStandardValueD10(dValue);
                break;
            default:
                nRet = this.GetStandardValueA3(dValue);
        }

        return nRet;
    }

    /**
     * The score's tens digit picks a rangeDisp segment and its units digit the fraction across it.
     * With the APM wrinkle display steps, a score of 46 gives 25 + (31-25)*6/10 = 28.6, truncated
     * to 28; even steps give back 46. Only the interpolation paths load rangeDisp, so on the
     * KIEHLS10 three-band path the array keeps its earlier contents.
     */
    public int GetDisplayValue() {
        int nRet = 0;
        int nVal = GetStandardValue();
        int nLStep = 0;
        nLStep = (int) nVal/10;
        double dTemp = (double) nLStep*10;

        // interpolate between the display steps of the current decade
        if(nLStep >= 10) {
            // Only a score of 100 or more takes this branch, which also keeps rangeDisp[nLStep +
            // 1] from going past index 10.
            nRet = 100;
        } else {
            nRet = rangeDisp[nLStep] + (int)((((double)rangeDisp[nLStep + 1] - (double)rangeDisp[nLStep])*((double)nVal - dTemp))/10.0);
        }

        return nRet;
    }

    // Maps dVal linearly into [nLower, nUpper] within its range10 segment; -1 when dVal lies above the segment.
    private int LinearValue10(int nLower, int nUpper, double dVal) {
        int nOff = this.mnOffset;
        // Integer division turns the midpoint into the segment index, which equals nLower/10 for
        // every call GetLinearValue10 makes: (0,10) gives 0, and (90,99) gives 189/2 = 94, then 9.
        int nBase = (int) (nLower + nUpper)/2;
        nBase = (int) nBase / 10;

        double dLs = range10[nBase];
        double dUs = range10[nBase + 1];
        // There is no lower-bound test, so segments must be tried in ascending order; a reading
        // below range10[0] lands in the first segment and is clamped to nOff.
        if(dVal >= dUs) return -1;

        // With the SKINVIEW moisture table, a reading of 50 falls in segment 4 (46.25 to 52.50)
        // and gives 40 + 10*(50-46.25)/6.25 = 46.
        int nRet = (int)((double)nLower + ((double)nUpper - (double)nLower)*((double)dVal - dLs)/(dUs - dLs));

        // Clamping to [nOff, 100 - nOff] means a result from a matching segment is never -1 as
        // long as mnOffset is zero or more, so the caller's sentinel test stays unambiguous.
        if(nRet < nOff) nRet = nOff;
        if(nRet > 100 - nOff) nRet =100 - nOff;

        return nRet;
    }

    /**
     * Walks the ten segments from lowest to highest and keeps the first one that contains the
     * reading. The top segment maps onto 90..99, not 90..100.
     */
    private int GetLinearValue10(double dVal) {
        int nOff = this.mnOffset;
        int nRet = 0;
        nRet = LinearValue10(0, 10, dVal);

        if(nRet <= -1) {
            nRet = LinearValue10(10, 20, dVal);
            if(nRet <= -1) {
                nRet = LinearValue10(20, 30, dVal);
                if(nRet <= -1) {
                    nRet = LinearValue10(30, 40, dVal);
                    if(nRet <= -1) {
                        nRet = LinearValue10(40, 50, dVal);
                        if(nRet <= -1) {
                            nRet = LinearValue10(50, 60, dVal);
                            if(nRet <= -1) {
                                nRet = LinearValue10(60, 70, dVal);
                                if(nRet <= -1) {
                                    nRet = LinearValue10(70, 80, dVal);
                                    if(nRet <= -1) {
                                        nRet = LinearValue10(80, 90, dVal);
                                        if(nRet <= -1) {
                                            nRet = LinearValue10(90, 99, dVal);
                                            // Reached only when the reading is at or above
                                            // range10[10], so every value past the last breakpoint
                                            // scores 99.
                                            if(nRet < 0) {
                                                nRet = 99;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return nRet;
    }

    /**
     * Moisture breakpoints by product line; AMOS and KIEHLS10 have no case and keep the previous
     * breakpoints, while the display steps are reset to even spacing every time.
     */
    private void SetMoistureRangeA10() {
        switch (this.mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
                range10[0] = 0.0;range10[1] = 13.33;range10[2] = 26.67;range10[3] = 40.0;range10[4] = 46.25;range10[5] = 52.50;range10[6] = 58.75;range10[7] = 65.00;range10[8] = 76.30;range10[9] = 87.60;range10[10] = 99.0;
                break;
            case NIVEA:
            case SMARTA:
            case KIEL:
                range10[0] = 0.0;range10[1] = 21.0;range10[2] = 28.0;range10[3] = 30.0;range10[4] = 32.0;range10[5] = 33.0;range10[6] = 35.0;range10[7] = 36.0;range10[8] = 37.0;range10[9] = 40.0;range10[10] = 73.0;
                break;
            case KERASKIN:
                range10[0] = 0.0;range10[1] = 10.0;range10[2] = 20.0;range10[3] = 30.0;range10[4] = 36.0;range10[5] = 44.0;range10[6] = 50.0;range10[7] = 56.0;range10[8] = 64.0;range10[9] = 80.0;range10[10] = 99.0;
                break;
            default: break;
        }

        rangeDisp[0] = 0;rangeDisp[1] = 10;rangeDisp[2] = 20;rangeDisp[3] = 30;rangeDisp[4] = 40;rangeDisp[5] = 50;rangeDisp[6] = 60;rangeDisp[7] = 70;rangeDisp[8] = 80;rangeDisp[9] = 90;rangeDisp[10] = 100;
    }
    /**
     * Sebum breakpoints. In the row shared by NIVEA, SMARTA, KIEL and KIEHLS10, each breakpoint
     * doubles the one before up to 33.6, so each low score decade covers twice the raw span of the
     * one below it.
     */
    private void SetSebumRangeA10() {
        switch (this.mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
                range10[0] = 0.0;range10[1] = 1.41; range10[2] = 2.02; range10[3] = 2.89; range10[4] = 4.15; range10[5] = 6.04; range10[6] = 8.78; range10[7] = 12.48; range10[8] = 18.5; range10[9] = 29.9; range10[10] = 91.58;
                break;
            case NIVEA:
            case SMARTA:
            case KIEL:
            case KIEHLS10:
                range10[0] = 0.0;range10[1] = 1.05;range10[2] = 2.1;range10[3] = 4.2;range10[4] = 8.4;range10[5] = 16.8;range10[6] = 33.6;range10[7] = 48.4;range10[8] = 63.9;range10[9] = 79.4;range10[10] = 100.0;
                break;
            case KERASKIN:
                range10[0] = 0.0;range10[1] = 0.41; range10[2] = 1.02; range10[3] = 2.89; range10[4] = 3.15; range10[5] = 4.04; range10[6] = 5.78; range10[7] = 10.48; range10[8] = 18.5; range10[9] = 29.9; range10[10] = 91.58;
                break;
            default: break;
        }
        rangeDisp[0] = 0;rangeDisp[1] = 10;rangeDisp[2] = 20;rangeDisp[3] = 30;rangeDisp[4] = 40;rangeDisp[5] = 50;rangeDisp[6] = 60;rangeDisp[7] = 70;rangeDisp[8] = 80;rangeDisp[9] = 90;rangeDisp[10] = 100;
    }
    /**
     * Breakpoints for pSebumT. The KERASKIN row repeats the SKINVIEW row except for the top
     * breakpoint 91.58, and NIVEA, SMARTA, KIEL and KIEHLS10 share the sebum values.
     */
    private void SetSebumTRangeA10() {
        switch (this.mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
                range10[0] = 0.0;range10[1] = 1.2; range10[2] = 1.72; range10[3] = 2.46; range10[4] = 3.53; range10[5] = 5.13; range10[6] = 7.46; range10[7] = 10.61; range10[8] = 15.73; range10[9] = 25.42; range10[10] = 77.84;
                break;
            case NIVEA:
            case SMARTA:
            case KIEL:
            case KIEHLS10:
                range10[0] = 0.0;range10[1] = 1.05;range10[2] = 2.1;range10[3] = 4.2;range10[4] = 8.4;range10[5] = 16.8;range10[6] = 33.6;range10[7] = 48.4;range10[8] = 63.9;range10[9] = 79.4;range10[10] = 100.0;
                break;
            case KERASKIN:
                range10[0] = 0.0;range10[1] = 1.2; range10[2] = 1.72; range10[3] = 2.46; range10[4] = 3.53; range10[5] = 5.13; range10[6] = 7.46; range10[7] = 10.61; range10[8] = 15.73; range10[9] = 25.42; range10[10] = 91.58;
                break;
            default: break;
        }
        rangeDisp[0] = 0;rangeDisp[1] = 10;rangeDisp[2] = 20;rangeDisp[3] = 30;rangeDisp[4] = 40;rangeDisp[5] = 50;rangeDisp[6] = 60;rangeDisp[7] = 70;rangeDisp[8] = 80;rangeDisp[9] = 90;rangeDisp[10] = 100;
    }
    /**
     * The even display steps are written before the switch so that the APM branch can replace them
     * with uneven ones; moving the reset below the switch would undo that override. For SMARTA,
     * KIEL and KIEHLS10, a series other than APM, ASN2 or ASN leaves range10 unchanged.
     */
    private void SetWrinkleRangeA10() {
        rangeDisp[0] = 0;rangeDisp[1] = 10;rangeDisp[2] = 20;rangeDisp[3] = 30;rangeDisp[4] = 40;rangeDisp[5] = 50;rangeDisp[6] = 60;rangeDisp[7] = 70;rangeDisp[8] = 80;rangeDisp[9] = 90;rangeDisp[10] = 100;
        switch (this.mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
                range10[0] = 0.0;range10[1] = 11.73;range10[2] = 12.44;range10[3] = 12.87;range10[4] = 13.38;range10[5] = 13.99;range10[6] = 14.72;range10[7] = 15.63;range10[8] = 16.63;range10[9] = 18.51;range10[10] = 25.0;
                break;
            case NIVEA:
                range10[0] = 0.0;range10[1] = 8.11;range10[2] = 10.44;range10[3] = 11.74;range10[4] = 13.07;range10[5] = 15.10;range10[6] = 16.66;range10[7] = 17.57;range10[8] = 18.58;range10[9] = 20.0;range10[10] = 22.00;
                break;
            case SMARTA:
            case KIEL:
            case KIEHLS10:
                if(mnSeriesName == SERIESNAME.APM) {
                    range10[0] = 0.0;range10[1] = 20.0;range10[2] = 40.0;range10[3] = 80.0;range10[4] = 120.0;range10[5] = 160.0;range10[6] = 340.0;range10[7] = 400.0;range10[8] = 800.0;range10[9] = 3000.0;range10[10] = 10000.0;
                    // APM squeezes the low scores into small display values: a score of 35
                    // displays as 17 + (25-17)*5/10 = 21.
                    rangeDisp[0] = 0;rangeDisp[1] = 5;rangeDisp[2] = 10;rangeDisp[3] = 17;rangeDisp[4] = 25;rangeDisp[5] = 31;rangeDisp[6] = 38;rangeDisp[7] = 49;rangeDisp[8] = 60;rangeDisp[9] = 80;rangeDisp[10] = 100;
                }
                else if(mnSeriesName == SERIESNAME.ASN2) {
                    range10[0] = 0.0;range10[1] = 50.0;range10[2] = 100.0;range10[3] = 200.0;range10[4] = 300.0;range10[5] = 450.0;range10[6] = 600.0;range10[7] = 1000.0;range10[8] = 1400.0;range10[9] = 2000.0;range10[10] = 4000.0;
                }
                else if(mnSeriesName == SERIESNAME.ASN) {
                    range10[0] = 0.0;range10[1] = 10.0;range10[2] = 18.0;range10[3] = 20.0;range10[4] = 22.0;range10[5] = 23.7;range10[6] = 25.5;range10[7] = 27.8;range10[8] = 29.0;range10[9] = 33.0;range10[10] = 40.00;
                }
                break;
            case KERASKIN:
                range10[0] = 0.0;range10[1] = 11.51;range10[2] = 13.34;range10[3] = 15.05;range10[4] = 16.64;range10[5] = 17.71;range10[6] = 18.37;range10[7] = 19.01;range10[8] = 19.70;range10[9] = 21.67;range10[10] = 25.0;
                break;
            default: break;
        }
    }
    /**
     * The display steps are reset to even spacing. pRL2 and pTexture share these tables.
     */
    private void SetRoughnessRangeA10() {
        rangeDisp[0] = 0;rangeDisp[1] = 10;rangeDisp[2] = 20;rangeDisp[3] = 30;rangeDisp[4] = 40;rangeDisp[5] = 50;rangeDisp[6] = 60;rangeDisp[7] = 70;rangeDisp[8] = 80;rangeDisp[9] = 90;rangeDisp[10] = 100;
        // Only SKINVIEW, INNISFREE, NIVEA, SMARTA and KERASKIN have roughness breakpoints; KIEL
        // and AMOS keep the previous ones.
        switch (this.mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
            case NIVEA:
                range10[0] = 0.0;range10[1] = 75.00;range10[2] = 98.42;range10[3] = 141.76;range10[4] = 168.33;range10[5] = 196.39;range10[6] = 223.49;range10[7] = 236.70;range10[8] = 264.18;range10[9] = 281.80;range10[10] = 350.0;
                break;
            case SMARTA:
            case KERASKIN:
                range10[0] = 0.0;range10[1] = 3.00;range10[2] = 7.00;range10[3] = 8.60;range10[4] = 10.00;range10[5] = 11.50;range10[6] = 12.00;range10[7] = 13.00;range10[8] = 15.00;range10[9] = 16.00;range10[10] = 25.0;
                break;
            default: break;
        }
    }

    private void SetPoreRangeA10() {
        rangeDisp[0] = 0;rangeDisp[1] = 10;rangeDisp[2] = 20;rangeDisp[3] = 30;rangeDisp[4] = 40;rangeDisp[5] = 50;rangeDisp[6] = 60;rangeDisp[7] = 70;rangeDisp[8] = 80;rangeDisp[9] = 90;rangeDisp[10] = 100;
        // NIVEA, SMARTA, KIEL and KIEHLS10 use the wide table ending at 500 for APM and ASN2, and
        // the KERASKIN table for every other series.
        switch (this.mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
                range10[0] = 0.0;range10[1] = 9.0;range10[2] = 25.0;range10[3] = 47.8;range10[4] = 60.11;range10[5] = 75.29;range10[6] = 93.07;range10[7] = 112.89;range10[8] = 140.97;range10[9] = 171.07;range10[10] = 300.0;
                break;
            case NIVEA:
            case SMARTA:
            case KIEL:
            case KIEHLS10:
                if(mnSeriesName == SERIESNAME.APM) {
                    range10[0] = 0.0;range10[1] = 18.00;range10[2] = 22.00;range10[3] = 27.00;range10[4] = 32.00;range10[5] = 41.00;range10[6] = 50.00;range10[7] = 58.00;range10[8] = 65.00;range10[9] = 100.00;range10[10] = 500.0;
                }
                else if(mnSeriesName == SERIESNAME.ASN2) {
                    range10[0] = 0.0;range10[1] = 18.00;range10[2] = 22.00;range10[3] = 27.00;range10[4] = 32.00;range10[5] = 41.00;range10[6] = 50.00;range10[7] = 58.00;range10[8] = 65.00;range10[9] = 100.00;range10[10] = 500.0;
                }
                else {
                    range10[0] = 0.0;range10[1] = 1.40; range10[2] = 3.73; range10[3] = 4.60; range10[4] = 6.80; range10[5] = 7.77; range10[6] = 9.01; range10[7] = 11.25; range10[8] = 13.27; range10[9] = 15.75; range10[10] = 50.0;
                }
                break;
            case KERASKIN:
                range10[0] = 0.0;range10[1] = 1.40; range10[2] = 3.73; range10[3] = 4.60; range10[4] = 6.80; range10[5] = 7.77; range10[6] = 9.01; range10[7] = 11.25; range10[8] = 13.27; range10[9] = 15.75; range10[10] = 50.0;
                break;
            default: break;
        }
    }
    /**
     * The display steps are reset to even spacing. pSpot and pSpot2 share these tables.
     */
    private void SetSpotRangeA10() {
        rangeDisp[0] = 0;rangeDisp[1] = 10;rangeDisp[2] = 20;rangeDisp[3] = 30;rangeDisp[4] = 40;rangeDisp[5] = 50;rangeDisp[6] = 60;rangeDisp[7] = 70;rangeDisp[8] = 80;rangeDisp[9] = 90;rangeDisp[10] = 100;
        // The KERASKIN row ends at 105.65, far below the other rows, so the same reading scores
        // higher there. A reading of 100 scores 90 + 9*14.35/20 = 96 for KERASKIN but 60 +
        // 10*18.94/42.18 = 64 for NIVEA.
        switch (this.mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
                range10[0] = 0.0;range10[1] = 18.82;range10[2] = 47.24;range10[3] = 73.65;range10[4] = 94.88;range10[5] = 112.88;range10[6] = 133.65;range10[7] = 159.24;range10[8] = 182.76;range10[9] = 201.24;range10[10] = 419.0;
                break;
            case NIVEA:
            case SMARTA:
            case KIEL:
            case KIEHLS10:
                range10[0] = 0.0;range10[1] = 7.65; range10[2] = 9.24; range10[3] = 11.76; range10[4] = 18.76; range10[5] = 38.35; range10[6] = 81.06; range10[7] = 123.24; range10[8] = 168.53; range10[9] = 215.65; range10[10] = 356.24;
                break;
            case KERASKIN:
                range10[0] = 0.0;range10[1] = 11.76; range10[2] = 14.59; range10[3] = 19.41; range10[4] = 22.53; range10[5] = 29.65; range10[6] = 36.53; range10[7] = 45.34; range10[8] = 68.53; range10[9] = 85.65; range10[10] = 105.65;
                break;
            default: break;
        }
    }
    private void SetMelaninRangeA10() {
        rangeDisp[0] = 0;rangeDisp[1] = 10;rangeDisp[2] = 20;rangeDisp[3] = 30;rangeDisp[4] = 40;rangeDisp[5] = 50;rangeDisp[6] = 60;rangeDisp[7] = 70;rangeDisp[8] = 80;rangeDisp[9] = 90;rangeDisp[10] = 100;
        // Only KERASKIN, SMARTA, KIEL and KIEHLS10 load melanin breakpoints; SKINVIEW, INNISFREE,
        // NIVEA and AMOS keep the previous table. For SMARTA, KIEL and KIEHLS10, the series picks
        // one of three rows.
        switch (this.mnOEMMode) {
            case KERASKIN:
                range10[0] = 0.0;range10[1] = 11.76; range10[2] = 14.59; range10[3] = 19.41; range10[4] = 22.53; range10[5] = 29.65; range10[6] = 36.53; range10[7] = 45.34; range10[8] = 68.53; range10[9] = 85.65; range10[10] = 105.65;
                break;
            case SMARTA:
            case KIEL:
            case KIEHLS10:
                if(mnSeriesName == SERIESNAME.APM) {
                    range10[0] = 0.0;range10[1] = 0.2;range10[2] = 0.5;range10[3] = 1.5;range10[4] = 3.0;range10[5] = 6.0;range10[6] = 10.0;range10[7] = 15.0;range10[8] = 20.0;range10[9] = 30.0;range10[10] = 2000.0;
                }
                else if(mnSeriesName == SERIESNAME.ASN2) {
                    range10[0] = 0.0;range10[1] = 15.0;range10[2] = 30.0;range10[3] = 45.0;range10[4] = 60.0;range10[5] = 75.0;range10[6] = 90.0;range10[7] = 150.0;range10[8] = 250.0;range10[9] = 400.0;range10[10] = 2000.0;
                }
                else {
                    range10[0] = 0.0;range10[1] = 20.0;range10[2] = 40.0;range10[3] = 60.0;range10[4] = 90.0;range10[5] = 120.0;range10[6] = 160.0;range10[7] = 200.0;range10[8] = 250.0;range10[9] = 350.0;range10[10] = 600.0;
                }
                break;
            default: break;
        }
    }
    private void SetHemoglobinRangeA10() {
        rangeDisp[0] = 0;rangeDisp[1] = 10;rangeDisp[2] = 20;rangeDisp[3] = 30;rangeDisp[4] = 40;rangeDisp[5] = 50;rangeDisp[6] = 60;rangeDisp[7] = 70;rangeDisp[8] = 80;rangeDisp[9] = 90;rangeDisp[10] = 100;
        // The SMARTA, KIEL and KIEHLS10 branch overwrites the even display steps written above,
        // while KERASKIN keeps them.
        switch (this.mnOEMMode) {
            case KERASKIN:
                range10[0] = 0.0;range10[1] = 190.0;range10[2] = 300.0;range10[3] = 380.0;range10[4] = 460.0;range10[5] = 515.0;range10[6] = 570.0;range10[7] = 670.0;range10[8] = 780.0;range10[9] = 900.0;range10[10] = 2000.0;
                break;
            case SMARTA:
            case KIEL:
            case KIEHLS10:
                range10[0] = 0.0;range10[1] = 3.0;range10[2] = 5.0;range10[3] = 40.0;range10[4] = 80.0;range10[5] = 110.0;range10[6] = 150.0;range10[7] = 220.0;range10[8] = 300.0;range10[9] = 450.0;range10[10] = 2000.0;
                // With these steps, a score of 25 displays as 10 + (17-10)*5/10 = 13.5, truncated
                // to 13.
                rangeDisp[0] = 0;rangeDisp[1] = 5;rangeDisp[2] = 10;rangeDisp[3] = 17;rangeDisp[4] = 25;rangeDisp[5] = 33;rangeDisp[6] = 40;rangeDisp[7] = 50;rangeDisp[8] = 60;rangeDisp[9] = 80;rangeDisp[10] = 100;
                break;
            default: break;
        }
    }
    /**
     * Chooses by series alone, whatever the product line. APM and ASN2 share both the breakpoints
     * and the uneven display steps, and ASG or ATS leave range10 unchanged.
     */
    private void SetKeratinRangeA10() {
        rangeDisp[0] = 0;rangeDisp[1] = 10;rangeDisp[2] = 20;rangeDisp[3] = 30;rangeDisp[4] = 40;rangeDisp[5] = 50;rangeDisp[6] = 60;rangeDisp[7] = 70;rangeDisp[8] = 80;rangeDisp[9] = 90;rangeDisp[10] = 100;
        if(this.mnSeriesName == SERIESNAME.ASN) {
            range10[0] = 0.0;range10[1] = 15.45;range10[2] = 20.61;range10[3] = 25.59;range10[4] = 26.72;range10[5] = 28.26;range10[6] = 31.0;range10[7] = 34.13;range10[8] = 35.75;range10[9] = 36.63;range10[10] = 38.0;
        } else if(this.mnSeriesName == SERIESNAME.APM) {
            range10[0] = 0.0;range10[1] = 0.15;range10[2] = 0.55;range10[3] = 1.01;range10[4] = 1.20;range10[5] = 1.37;range10[6] = 1.80;range10[7] = 2.21;range10[8] = 2.60;range10[9] = 3.0;range10[10] = 20.0;
            rangeDisp[0] = 0;rangeDisp[1] = 7;rangeDisp[2] = 14;rangeDisp[3] = 22;rangeDisp[4] = 30;rangeDisp[5] = 40;rangeDisp[6] = 50;rangeDisp[7] = 60;rangeDisp[8] = 70;rangeDisp[9] = 85;rangeDisp[10] = 100;
        } else if(this.mnSeriesName == SERIESNAME.ASN2) {
            range10[0] = 0.0;range10[1] = 0.15;range10[2] = 0.55;range10[3] = 1.01;range10[4] = 1.20;range10[5] = 1.37;range10[6] = 1.80;range10[7] = 2.21;range10[8] = 2.60;range10[9] = 3.0;range10[10] = 20.0;
            rangeDisp[0] = 0;rangeDisp[1] = 7;rangeDisp[2] = 14;rangeDisp[3] = 22;rangeDisp[4] = 30;rangeDisp[5] = 40;rangeDisp[6] = 50;rangeDisp[7] = 60;rangeDisp[8] = 70;rangeDisp[9] = 85;rangeDisp[10] = 100;

        }
    }
    /**
     * Only ASN2 and APM load breakpoints, and they share them. APM also swaps in uneven display
     * steps, so a score of 35 displays as 12 + (20-12)*5/10 = 16 under APM but as 35 under ASN2.
     */
    private void SetAcneRangeA10() {
        rangeDisp[0] = 0;rangeDisp[1] = 10;rangeDisp[2] = 20;rangeDisp[3] = 30;rangeDisp[4] = 40;rangeDisp[5] = 50;rangeDisp[6] = 60;rangeDisp[7] = 70;rangeDisp[8] = 80;rangeDisp[9] = 90;rangeDisp[10] = 100;
        if(this.mnSeriesName == SERIESNAME.ASN2) {
            range10[0] = 0.0; range10[1] = 0.2; range10[2] = 0.33; range10[3] = 1.0; range10[4] = 2.0; range10[5] = 3.5; range10[6] = 5.0; range10[7] = 6.5; range10[8] = 8.0; range10[9] = 10.0; range10[10] = 30.0;
        }
        else if(this.mnSeriesName == SERIESNAME.APM) {
            range10[0] = 0.0; range10[1] = 0.2; range10[2] = 0.33; range10[3] = 1.0; range10[4] = 2.0; range10[5] = 3.5; range10[6] = 5.0; range10[7] = 6.5; range10[8] = 8.0; range10[9] = 10.0; range10[10] = 30.0;
            rangeDisp[0] = 0;rangeDisp[1] = 3;rangeDisp[2] = 5;rangeDisp[3] = 12;rangeDisp[4] = 20;rangeDisp[5] = 35;rangeDisp[6] = 50;rangeDisp[7] = 58;rangeDisp[8] = 65;rangeDisp[9] = 83;rangeDisp[10] = 100;
        }
    }
    /**
     * SMARTA and AMOS share evenly spaced 30-unit breakpoints above 70. A reading of 115 lies
     * between 100 and 130 and scores 20 + 10*(115-100)/30 = 25.
     */
    private void SetHairdensityRangeA10() {
        rangeDisp[0] = 0;rangeDisp[1] = 10;rangeDisp[2] = 20;rangeDisp[3] = 30;rangeDisp[4] = 40;rangeDisp[5] = 50;rangeDisp[6] = 60;rangeDisp[7] = 70;rangeDisp[8] = 80;rangeDisp[9] = 90;rangeDisp[10] = 100;
        switch (this.mnOEMMode) {
            case SMARTA:
            case AMOS:
                range10[0] = 0.0;range10[1] = 70.0;range10[2] = 100.0;range10[3] = 130.0;range10[4] = 160.0;range10[5] = 190.0;range10[6] = 220.0;range10[7] = 250.0;range10[8] = 280.0;range10[9] = 310.0;range10[10] = 350.0;
                break;
            default: break;
        }
    }

    /**
     * Series-based like keratin: ASN has its own breakpoints with even display steps, APM and ASN2
     * share breakpoints and uneven display steps, and other series keep the previous breakpoints.
     */
    private void SetRednessRangeA10() {
        rangeDisp[0] = 0;rangeDisp[1] = 10;rangeDisp[2] = 20;rangeDisp[3] = 30;rangeDisp[4] = 40;rangeDisp[5] = 50;rangeDisp[6] = 60;rangeDisp[7] = 70;rangeDisp[8] = 80;rangeDisp[9] = 90;rangeDisp[10] = 100;
        if(this.mnSeriesName == SERIESNAME.ASN) {
            range10[0] = 0.0; range10[1] = 2.26; range10[2] = 10.54; range10[3] = 20.64; range10[4] = 22.74; range10[5] = 46.1; range10[6] = 94.96; range10[7] = 104.77; range10[8] = 121.28; range10[9] = 158.55; range10[10] = 240;
        } else if(this.mnSeriesName == SERIESNAME.APM) {
            range10[0] = 0.0; range10[1] = 1.50; range10[2] = 3.7; range10[3] = 4.50; range10[4] = 11.5; range10[5] = 18.6; range10[6] = 29.5; range10[7] = 40.4; range10[8] = 48.0; range10[9] = 60.0; range10[10] = 100;
            rangeDisp[0] = 0;rangeDisp[1] = 7;rangeDisp[2] = 14;rangeDisp[3] = 22;rangeDisp[4] = 30;rangeDisp[5] = 40;rangeDisp[6] = 50;rangeDisp[7] = 60;rangeDisp[8] = 70;rangeDisp[9] = 85;rangeDisp[10] = 100;
        } else if(this.mnSeriesName == SERIESNAME.ASN2) {
            range10[0] = 0.0; range10[1] = 1.50; range10[2] = 3.7; range10[3] = 4.50; range10[4] = 11.5; range10[5] = 18.6; range10[6] = 29.5; range10[7] = 40.4; range10[8] = 48.0; range10[9] = 60.0; range10[10] = 100;
            rangeDisp[0] = 0;rangeDisp[1] = 7;rangeDisp[2] = 14;rangeDisp[3] = 22;rangeDisp[4] = 30;rangeDisp[5] = 40;rangeDisp[6] = 50;rangeDisp[7] = 60;rangeDisp[8] = 70;rangeDisp[9] = 85;rangeDisp[10] = 100;
        }
    }
    /**
     * SMARTA and AMOS only. A reading of 90 lies between 84.3 and 92.6 and scores 50 +
     * 10*(90-84.3)/8.3 = 56.9, truncated to 56.
     */
    private void SetHairThicknessRangeA10() {
        rangeDisp[0] = 0;rangeDisp[1] = 10;rangeDisp[2] = 20;rangeDisp[3] = 30;rangeDisp[4] = 40;rangeDisp[5] = 50;rangeDisp[6] = 60;rangeDisp[7] = 70;rangeDisp[8] = 80;rangeDisp[9] = 90;rangeDisp[10] = 100;
        switch (this.mnOEMMode) {
            case SMARTA:
            case AMOS:
                range10[0] = 0.0;range10[1] = 46.3;range10[2] = 69.7;range10[3] = 76.5;range10[4] = 79.9;range10[5] = 84.3;range10[6] = 92.6;range10[7] = 97.5;range10[8] = 101.8;range10[9] = 108.2;range10[10] = 120.0;
                break;
            default: break;
        }
    }
    /**
     * Only SMARTA has breakpoints. The last segment stretches from 20 to 100, so any reading above
     * 20 scores between 90 and 99.
     */
    private void SetHairCuticleRangeA10() {
        rangeDisp[0] = 0;rangeDisp[1] = 10;rangeDisp[2] = 20;rangeDisp[3] = 30;rangeDisp[4] = 40;rangeDisp[5] = 50;rangeDisp[6] = 60;rangeDisp[7] = 70;rangeDisp[8] = 80;rangeDisp[9] = 90;rangeDisp[10] = 100;
        switch (this.mnOEMMode) {
            case SMARTA:
                range10[0] = 0.0;range10[1] = 3.0;range10[2] = 6.0;range10[3] = 9.0;range10[4] = 12.0;range10[5] = 14.0;range10[6] = 16.0;range10[7] = 18.0;range10[8] = 19.0;range10[9] = 20.0;range10[10] = 100.0;
                break;
            default: break;
        }
    }
    /**
     * SMARTA and AMOS share 5-unit breakpoints, so below 45 the score is twice the reading,
     * truncated: 17.5 gives 35. The last segment maps 45..50 onto 90..99, and 50 or more gives 99.
     */
    private void SetHairSebumRangeA10() {
        rangeDisp[0] = 0;rangeDisp[1] = 10;rangeDisp[2] = 20;rangeDisp[3] = 30;rangeDisp[4] = 40;rangeDisp[5] = 50;rangeDisp[6] = 60;rangeDisp[7] = 70;rangeDisp[8] = 80;rangeDisp[9] = 90;rangeDisp[10] = 100;
        switch (this.mnOEMMode) {
            case SMARTA:
            case AMOS:
                range10[0] = 0.0;range10[1] = 5.0;range10[2] = 10.0;range10[3] = 15.0;range10[4] = 20.0;range10[5] = 25.0;range10[6] = 30.0;range10[7] = 35.0;range10[8] = 40.0;range10[9] = 45.0;range10[10] = 50.0;
                break;
            default: break;
        }
    }


    /**
     * Loads the tables for mnPMode, then interpolates. The tables stay in the fields after return,
     * and both GetDisplayValue and GetAgeStandardValue read rangeDisp after calling this. pWrinkle
     * and pWPowder share the wrinkle tables.
     */
    private int GetStandardValueA10(double dValue) {
        int nRet = 0;

        switch (mnPMode)
        {
            case pMoisture:
                this.SetMoistureRangeA10();
                break;
            case pSebum:
                this.SetSebumRangeA10();
                break;
            case pSebumT:
                this.SetSebumTRangeA10();
                break;
            case pWrinkle:
                this.SetWrinkleRangeA10();
                break;
            case pWPowder:
                this.SetWrinkleRangeA10();
                break;
            case pRL2:
                this.SetRoughnessRangeA10();
                break;
            case pPore:
                this.SetPoreRangeA10();
                break;
            case pMelanin:
                this.SetMelaninRangeA10();
                break;
            case pHemoglobin:
                this.SetHemoglobinRangeA10();
                break;
            case pTexture:
                this.SetRoughnessRangeA10();
                break;
            case pAcne:
                this.SetAcneRangeA10();
                break;
            case pSpot:
                this.SetSpotRangeA10();
                break;
            case pSpot2:
                this.SetSpotRangeA10();
                break;
            case pKeratin:
                this.SetKeratinRangeA10();
                break;
            case pHairdensity:
                this.SetHairdensityRangeA10();
                break;
            case pRedness:
                this.SetRednessRangeA10();
                break;
            case pHairThickness:
                this.SetHairThicknessRangeA10();
                break;
            case pHairSebum:
                this.SetHairSebumRangeA10();
                break;
            case pHairCuticle:
                this.SetHairCuticleRangeA10();
                break;
            default:
                break;
        }

        nRet = this.GetLinearValue10(dValue);
        return nRet;
    }

    /**
     * Returns the display value expected for an age group. SMARTA with a non-ASN series returns
     * the ageavgNew entry as it is. Every other case loads an ageavg table, scores that average
     * through GetStandardValuebyOEMMode, which also reloads range10 and rangeDisp, and
     * interpolates it onto the display scale. Example: SKINVIEW moisture at age 35 reads ageavg[3]
     * = 55.1, which scores 50 + 10*2.6/6.25 = 54 and displays as 54.
     */
    public int GetAgeStandardValue(int nAge) {
        int nRet = 0;
        switch (mnPMode) {
            case pMoisture:
                // Each SMARTA non-ASN branch loads ageavgNew, the array that the result test
                // further down reads for that same condition.
                if(mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN) this.SetMoistureAgeAvgNew(); else this.SetMoistureAgeAvg();
                break;
            case pSebum:
                if(mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN) this.SetSebumAgeAvgNew(); else this.SetSebumAgeAvg();
                break;
            case pAcne:
                if(mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN) this.SetAcneAgeAvgNew(); else this.SetAcneAgeAvg();
                break;
            case pSebumT:
                if(mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN) this.SetSebumAgeAvgNew(); else this.SetSebumTAgeAvg();
                break;
            case pWrinkle:
                if(mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN) this.SetWrinkleAgeAvgNew(); else this.SetWrinkleAgeAvg();
                break;
            case pWPowder:
                if(mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN) this.SetWrinkleAgeAvgNew(); else this.SetWrinkleAgeAvg();
                break;
            case pRL2:
                // pRL2 takes the wrinkle age averages, although it is scored against the roughness
                // breakpoints; pTexture shares those breakpoints but has its own age table.
                this.SetWrinkleAgeAvg();
                break;
            case pPore:
                if(mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN) this.SetPoreAgeAvgNew(); else this.SetPoreAgeAvg();
                break;
            case pMelanin:
                if(mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN) this.SetMelaninAgeAvgNew(); else this.SetMelaninAgeAvg();
                break;
            case pHemoglobin:
                if(mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN) this.SetHemoglobinAgeAvgNew(); else this.SetHemoglobinAgeAvg();
                break;
            case pTexture:
                this.SetTextureAgeAvg();
                break;
            case pSpot:
                this.SetSpotAgeAvg();
                break;
            case pSpot2:
                this.SetSpotAgeAvg();
                break;
            case pKeratin:
                this.SetKeratinAgeAvg();
                break;
            case pHairdensity:
                this.SetHairdensityAgeAvg();
                break;
            case pRedness:
                this.SetRednessAgeAvg();
                break;
            case pHairThickness:
                this.SetHairThicknessAgeAvg();
                break;
            case pHairSebum:
                this.SetHairSebumAgeAvg();
                break;
            // pBox and pHairCuticle load no age table, so the arrays keep their earlier contents.
            default:
                break;
        }

        // Integer division truncates toward zero, so ages -9..9 give decade 0, and anything from
        // 100 up uses index 10.
        int nSep = (int)(nAge/10);
        if(nSep < 0) nSep = 0;
        else if(nSep> 10) nSep = 10;

        // For SMARTA with a non-ASN series, the result always comes from ageavgNew, whichever
        // table the switch filled.
        if(this.mnOEMMode == OEMMODE.SMARTA && mnSeriesName != SERIESNAME.ASN) {
            nRet = ageavgNew[nSep];
        } else {
            int nVal = this.GetStandardValuebyOEMMode((double)ageavg[nSep]);
            int nLStep = nVal/10;
            // same display interpolation as GetDisplayValue, applied to the age average
            if(nLStep >= 10) {
                nRet = 100;
            } else {
                // The product is taken before dividing by 10, so a score of 54 over even steps
                // gives 50 + 10*4/10 = 54.
                nRet = rangeDisp[nLStep] + (rangeDisp[nLStep + 1] - rangeDisp[nLStep])*(nVal - nLStep*10)/10;
            }
        }
        return nRet;
    }

    /**
     * Splits raw readings into three bands at mdMLow and mdMHigh, and spreads each band linearly
     * over dRange = 33 - 2*mnOffset points, shifted in by the offset. The band comes from the
     * unclamped dValue, but interpolation uses dTemp, clamped to [mdMinReal, mdMaxReal]. With the
     * defaults (0, 30, 70, 99, offset 1), a reading of 50 gives (50-30)*31/40 + 34 = 49.5,
     * truncated to 49; a reading of 10 gives 11, and 80 gives 77.
     */
    private int GetStandardValueA3(double dValue) {
        int nRet = 0;
        double dTemp = 0.0;
        double dMin = this.mdMinReal;
        double dMax = this.mdMaxReal;
        int nOff = this.mnOffset;
        double dRange = 33.0 - (double)nOff*2.0;

        dTemp = dValue < dMin ? dMin : dValue;
        dTemp = dTemp > dMax ? dMax : dTemp;

        // three bands of 33 points each: below mdMLow, between mdMLow and mdMHigh, above mdMHigh
        if(dValue < this.mdMLow) {
            nRet = (int)((dTemp - dMin)*dRange/(this.mdMLow - dMin) + (double)nOff);

            // The clamps keep each band inside its own range, for example 1..32 for the low band
            // with offset 1.
            if(nRet < nOff) nRet = nOff;
            else if(nRet > 33 - nOff) nRet = 33 - nOff;
        } else if(dValue < this.mdMHigh) {
            nRet = (int)((dTemp - this.mdMLow)*dRange/(this.mdMHigh - this.mdMLow) + 33.0 + (double)nOff);

            if(nRet < 33 + nOff) nRet = 33 + nOff;
            else if(nRet > 66 - nOff) nRet = 66 - nOff;
        } else {
            nRet = (int)((dTemp - this.mdMHigh)*dRange/(dMax - this.mdMHigh) + 66.0 + (double)nOff);

            // The high band ends at 99 - nOff, so with offset 1 no reading scores above 98 on this
            // path.
            if(nRet < 66 + nOff) nRet = 66 + nOff;
            else if(nRet > 99 - nOff) nRet = 99 - nOff;
        }

        return nRet;
    }

    /**
     * Snaps the interpolated score to one of ten steps. The thresholds follow the tens, except
     * that 33 and 66 mark the 30 and 70 steps: 32 gives 30, 35 gives 40, 46 gives 50, 64 gives 70,
     * and 90 or more gives 99.
     */
    private int GetStandardValueD10(double dValue) {
        int nRet = 90;
        int nTemp = 0;
        nTemp = GetStandardValueA10(dValue);
        if(nTemp < 10) nRet = 10;
        else if(nTemp < 20) nRet = 20;
        else if(nTemp < 33) nRet = 30;
        else if(nTemp < 40) nRet = 40;
        else if(nTemp < 50) nRet = 50;
        else if(nTemp < 60) nRet = 60;
        else if(nTemp < 66) nRet = 70;
        else if(nTemp < 80) nRet = 80;
        else if(nTemp < 90) nRet = 90;
        else nRet = 99;
        return nRet;
    }



    /**
     * Maps a level 0..2 to a label for the current mnMode. Levels outside 0..2, such as the 3..5
     * that the five- and six-level schemes produce, and modes other than the five handled here,
     * return an empty string. mnMode must be set, since the inner switch on a null enum throws
     * NullPointerException.
     */
    public String GetResultStringA(int nLevel) {
        String szRet = "";
        // dmSpot is handled before the switch; its labels follow the same 0..2 order as the
        // others.
        if( mnMode == DiagMODE.dmSpot) {
            switch (nLevel) {
                case 0:
                    szRet = "기미,잡티개선";
                    break;
                case 1:
                    szRet = "기미,잡티보통";
                    break;
                case 2:
                    szRet = "기미,잡티적음";
                    break;
            }
        }  else {
            switch (mnMode) {
                case dmMoisture:
                    switch (nLevel) {
                        case 0:    szRet = "수분부족"; break;
                        case 1:    szRet = "수분보통"; break;
                        case 2:    szRet = "수분적당"; break;
                    }
                    break;
                case dmSebum:
                    switch (nLevel) {
                        case 0:    szRet = "유분부족"; break;
                        case 1:    szRet = "유분보통"; break;
                        case 2:    szRet = "유분과다"; break;
                    }
                    break;
                case dmWrinkle:
                    switch (nLevel) {
                        case 0:    szRet = "주름개선"; break;
                        case 1:    szRet = "주름보통"; break;
                        case 2:    szRet = "주름적음"; break;
                    }
                    break;
                case dmPore:
                    switch (nLevel) {
                        case 0:    szRet = "피부결모공개선"; break;
                        case 1:    szRet = "피부결모공보통"; break;
                        case 2:    szRet = "피부결모공좋음"; break;
                    }
                    break;
            }
        }

        return szRet;
    }


    /**
     * The label depends on the product line's level scheme, so it is non-empty only when that
     * scheme yields 0, 1 or 2.
     */
    public String GetResultString() {
        int nLevel = GetStandardLevel();
        return GetResultStringA(nLevel);
    }

    /**
     * Looks up a skin-type label in a 3x3 grid indexed [nX][nY]. The grid is not symmetric, so
     * swapping the arguments can change the answer: [2][0] and [0][2] hold different labels. An nY
     * below 0 and any index of 3 or more return an empty string.
     */
    public String GetSkinType(int nX, int nY) {
        String szRet = "";
        String[][] sArray = new String[3][3];

        sArray[2][2] = "지성";sArray[1][2] = "중성";sArray[0][2] = "중건성";
        sArray[2][1] = "중지성";sArray[1][1] = "중성";sArray[0][1] = "중건성";
        sArray[2][0] = "중지성";sArray[1][0] = "건성";sArray[0][0] = "건성";

        if(nY < 0) {
            szRet = "";
        } else {
            if(nX < 3 && nY < 3 && nY >= 0) {
                szRet = sArray[nX][nY];
            }
        }

        return szRet;
    }

    /**
     * Same indexing and range handling as GetSkinType; it returns the care label for the same
     * cell, so both can be called with one pair of levels.
     */
    public String GetSkinCare(int nX, int nY) {
        String szRet = "";
        String[][] sArray = new String[3][3];

        sArray[2][2] = "피지모공관리";sArray[1][2] = "유지관리";sArray[0][2] = "유분보충관리";
        sArray[2][1] = "유수분관리";sArray[1][1] = "유지관리";sArray[0][1] = "수분관리";
        sArray[2][0] = "유수분관리";sArray[1][0] = "보습관리";sArray[0][0] = "보습관리";

        if(nY < 0) {
            szRet = "";
        } else {
            if(nX < 3 && nY < 3 && nY >= 0) {
                szRet = sArray[nX][nY];
            }
        }

        return szRet;
    }

    /**
     * Moves an averaged score into the band that matches the combined level, then drops it to its
     * ten. When ascending, level 0 allows up to 33, level 1 allows 34..66, and level 2 allows
     * above 66; out-of-band values become 30, 40, 70 or 80. For example, level 1 with 25 gives 40,
     * level 1 with 57 rounds to 50, and 99 is left whole.
     */
    private int AssertSLevelValueD10(int nSLevel, int nValue) {
        int nRet = 80;
        if(this.mbAsend) {
            if(nSLevel == 0 && nValue > 33) nRet = 30; //건성
            else if(nSLevel == 1 && nValue <= 33) nRet = 40;
            else if(nSLevel == 1 && nValue > 66) nRet = 70;
            else if(nSLevel == 2 && nValue <= 66) nRet = 80; //지성
            else nRet = nValue;
        } else {
            // Descending swaps the roles of levels 0 and 2, so level 2 must be at most 33 and
            // level 0 above 66.
            if(nSLevel == 2 && nValue > 33) nRet = 30; //건성
            else if(nSLevel == 1 && nValue <= 33) nRet = 40;
            else if(nSLevel == 1 && nValue > 66) nRet = 70;
            else if(nSLevel == 0 && nValue <= 66) nRet = 80; //지성
            else nRet = nValue;
        }
        if(nRet < 99) nRet = nRet - nRet%10;
        return nRet;
    }

    /**
     * Same band check as the rounding variant, but an out-of-band value moves just inside the band
     * edge by mnOffset, with no rounding. With offset 1, level 2 and an average of 60 give 67, and
     * level 0 and an average of 50 give 32.
     */
    private int AssertSLevelValue(int nSLevel, int nValue) {
        int nRet = 33;
        int nOff = this.mnOffset;
        if(this.mbAsend) {
            if(nSLevel == 0 && nValue > 33) nRet = 33 - nOff; //건성
            else if(nSLevel == 1 && nValue <= 33) nRet = 33 + nOff;
            else if(nSLevel == 1 && nValue > 66) nRet = 66 - nOff;
            else if(nSLevel == 2 && nValue <= 66) nRet = 66 + nOff; //지성
            else nRet = nValue;
        } else {
            if(nSLevel == 2 && nValue > 33) nRet = 33 - nOff; //건성
            else if(nSLevel == 1 && nValue <= 33) nRet = 33 + nOff;
            else if(nSLevel == 1 && nValue > 66) nRet = 66 - nOff;
            else if(nSLevel == 0 && nValue <= 66) nRet = 66 + nOff; //지성
            else nRet = nValue;
        }
        return nRet;
    }


    /**
     * Numbers the nine cells of the 3x3 level grid as 3*i + j, so (2,1) gives 7; i and j must be
     * 0..2.
     */
    public int GetStandardSumLevelMode(int i, int j) {
        int[][] nArray = new int[3][3];
        nArray[0][0] = 0; nArray[0][1] = 1; nArray[0][2] = 2;
        nArray[1][0] = 3; nArray[1][1] = 4; nArray[1][2] = 5;
        nArray[2][0] = 6; nArray[2][1] = 7; nArray[2][2] = 8;
        return nArray[i][j];
    }

    /**
     * Combines two three-level results by their sum: a sum of 0 or 1 gives 0, 2 gives 1, and 3 or
     * 4 gives 2. Both indexes must be 0..2.
     */
    private int GetStandardSumLevel(int i, int j) {
        int[][] nArray = new int[3][3];
        nArray[0][0] = 0; nArray[0][1] = 0; nArray[0][2] = 1;
        nArray[1][0] = 0; nArray[1][1] = 1; nArray[1][2] = 2;
        nArray[2][0] = 1; nArray[2][1] = 2; nArray[2][2] = 2;
        return nArray[i][j];
    }

    /**
     * Half the sum, rounded up by integer division: (2,3) gives 3, (0,1) gives 1 and (0,0) gives
     * 0. No table is indexed, so any level range works.
     */
    private int GetStandardSumLevelK(int i, int j) {
        int nRet = 1;
        nRet = (int) ((i + j + 1)/2);
        return nRet;
    }

    /**
     * Scores a and b with their own settings, then combines the two levels under this instance's
     * product line. KERASKIN, KIEL and KIEHLS10 round the average, and the rest use the 3x3 table.
     */
    public int GetSumLevel(SkinLevel a, SkinLevel b) {
        int nRet = 1;
        int itemp = a.GetStandardLevel();
        int jtemp = b.GetStandardLevel();
        switch (this.mnOEMMode) {
            case KERASKIN:
            case KIEL:
            case KIEHLS10:
                nRet = this.GetStandardSumLevelK(itemp, jtemp);
                break;
            default:
                nRet = this.GetStandardSumLevel(itemp, jtemp);
        }
        return nRet;
    }

    /**
     * Combines the scores of two readings. A pSebum and pSebumT pair, in that order, gets a banded
     * rescale. Any other pair is averaged and pushed into the band of the combined level from
     * GetSumLevel; a's product line chooses the adjusting method, while this instance supplies the
     * direction and offset.
     */
    public int GetSumStandardValue(SkinLevel a, SkinLevel b) {
        int nRet = 1;

        if(a.mnPMode == PMODE.pSebum && b.mnPMode == PMODE.pSebumT) {
            int atemp = a.GetStandardValue();
            int btemp = b.GetStandardValue();
            int nAvg = (int) (atemp + btemp)/2;
            // Both under 50: the average is scaled by 39/49 into 0..39, so scores of 30 and 40
            // average 35 and give 35*39/49 = 27.
            if(atemp < 50 && btemp < 50) {
                nAvg = nAvg*39;
                nAvg = (int) (nAvg/49);
                nRet = nAvg;
            } else if(atemp >= 50 && btemp >= 50) {
                nAvg = nAvg - 50;
                nAvg = nAvg*39;
                nAvg = (int) (nAvg/49);
                nAvg = nAvg + 60;
                nRet = nAvg;
            } else {
                nAvg = nAvg - 25;
                nAvg = nAvg * 19;
                nAvg = (int) (nAvg/49);
                nAvg = nAvg + 40;
                nRet = nAvg;
            }
        } else {
            int nSlevel = this.GetSumLevel(a, b);
            int atemp = a.GetStandardValue();
            int btemp = b.GetStandardValue();
            int nAvg = (int) ((atemp + btemp)/2);
            // INNISFREE, whose scores come in steps of ten, gets the rounding variant; every other
            // line, AMOS included through default, keeps exact values.
            switch (a.mnOEMMode) {
                case KERASKIN:
                case KIEL:
                case KIEHLS10:
                case SMARTA:
                case NIVEA:
                case SKINVIEW:
                    nAvg = this.AssertSLevelValue(nSlevel, nAvg);
                    break;
                case INNISFREE:
                    nAvg = this.AssertSLevelValueD10(nSlevel, nAvg);
                    break;
                default:
                    nAvg = this.AssertSLevelValue(nSlevel, nAvg);
            }
            nRet = nAvg;
        }
        return nRet;
    }

    /**
     * Moisture averages per age decade, with decades 0..2 sharing one value and 6..10 another.
     * AMOS and KIEHLS10 have no case and keep the previous averages.
     */
    private void SetMoistureAgeAvg() {

        switch (this.mnOEMMode) {
            case SKINVIEW:
                ageavg[2] = 53.2; ageavg[1] = 53.2; ageavg[0] = 53.2;
                ageavg[3] = 55.1; ageavg[4] = 55.1; ageavg[5] = 57.2; ageavg[10] = 58.6; ageavg[9] = 58.6; ageavg[8] = 58.6; ageavg[7] = 58.6; ageavg[6] = 58.6;
                break;
            case INNISFREE:
            case KERASKIN:
                ageavg[2] = 53.2; ageavg[1] = 53.2; ageavg[0] = 53.2;
                ageavg[3] = 55.1; ageavg[4] = 55.1; ageavg[5] = 57.2; ageavg[10] = 58.6; ageavg[9] = 58.6; ageavg[8] = 58.6; ageavg[7] = 58.6; ageavg[6] = 58.6;
                break;
            case NIVEA:
                ageavg[2] = 33.0; ageavg[1] = 33.0; ageavg[0] = 33.0;
                ageavg[3] = 33.0; ageavg[4] = 33.0; ageavg[5] = 34.0; ageavg[10] = 35.0; ageavg[9] = 35.0; ageavg[8] = 35.0; ageavg[7] = 35.0; ageavg[6] = 35.0;
                break;
            case KIEL:
            case SMARTA:
                ageavg[1] = 34.0; ageavg[0] = 34.0; ageavg[2] = 34.0; ageavg[3] = 34.0; ageavg[4] = 33.0; ageavg[5] = 33.0; ageavg[10] = 33.0; ageavg[9] = 33.0; ageavg[8] = 33.0; ageavg[7] = 33.0; ageavg[6] = 33.0;
                break;
            default:
                break;
        }
    }

    /**
     * Ready-made display values, not raw averages. They are returned as they are, with no scoring
     * step, for SMARTA on a non-ASN series.
     */
    private void SetMoistureAgeAvgNew() {
        ageavgNew[1] = 55; ageavgNew[0] = 55; ageavgNew[2] = 55; ageavgNew[3] = 50; ageavgNew[4] = 50; ageavgNew[5] = 50;
        ageavgNew[10] = 50; ageavgNew[9] = 50; ageavgNew[8] = 50; ageavgNew[7] = 50; ageavgNew[6] = 50;
    }
    /**
     * Shared by pSebum and pSebumT for SMARTA on a non-ASN series.
     */
    private void SetSebumAgeAvgNew() {
        ageavgNew[1] = 61; ageavgNew[0] = 61; ageavgNew[2] = 61; ageavgNew[3] = 59; ageavgNew[4] = 59; ageavgNew[5] = 59;
        ageavgNew[10] = 58; ageavgNew[9] = 58; ageavgNew[8] = 58; ageavgNew[7] = 58; ageavgNew[6] = 58;
    }

    /**
     * NIVEA carries the same averages as KIEL, SMARTA and KIEHLS10; AMOS keeps the previous
     * values.
     */
    private void SetSebumAgeAvg() {
        switch (this.mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
            case KERASKIN:
                ageavg[2] = 9.3;ageavg[1] = 9.3;ageavg[0] = 9.3;
                ageavg[3] = 8.3; ageavg[4] = 8.3;ageavg[5] = 8.4;ageavg[10] = 8.0; ageavg[9] = 8.0;ageavg[8] = 8.0;ageavg[7] = 8.0;ageavg[6] = 8.0;
                break;
            case NIVEA:
                ageavg[2] = 35.9; ageavg[1] = 35.9; ageavg[0] = 35.9;
                ageavg[3] = 32.4; ageavg[4] = 32.1; ageavg[5] = 32.0; ageavg[10] = 30.2; ageavg[9] = 30.2; ageavg[8] = 30.2; ageavg[7] = 30.2; ageavg[6] = 30.2;
                break;
            case KIEL:
            case SMARTA:
            case KIEHLS10:
                ageavg[2] = 35.9; ageavg[1] = 35.9; ageavg[0] = 35.9;
                ageavg[3] = 32.4; ageavg[4] = 32.1; ageavg[5] = 32.0; ageavg[10] = 30.2; ageavg[9] = 30.2; ageavg[8] = 30.2; ageavg[7] = 30.2; ageavg[6] = 30.2;
                break;
            default:
                break;
        }
    }

    /**
     * Holds the same values as SetSebumAgeAvg row for row; the score differs only because pSebumT
     * loads its own breakpoints.
     */
    private void SetSebumTAgeAvg() {
        switch (this.mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
            case KERASKIN:
                ageavg[2] = 9.3;ageavg[1] = 9.3;ageavg[0] = 9.3;
                ageavg[3] = 8.3; ageavg[4] = 8.3;ageavg[5] = 8.4;ageavg[10] = 8.0; ageavg[9] = 8.0;ageavg[8] = 8.0;ageavg[7] = 8.0;ageavg[6] = 8.0;
                break;
            case NIVEA:
                ageavg[2] = 35.9; ageavg[1] = 35.9; ageavg[0] = 35.9;
                ageavg[3] = 32.4; ageavg[4] = 32.1; ageavg[5] = 32.0; ageavg[10] = 30.2; ageavg[9] = 30.2; ageavg[8] = 30.2; ageavg[7] = 30.2; ageavg[6] = 30.2;
                break;
            case KIEL:
            case SMARTA:
            case KIEHLS10:
                ageavg[2] = 35.9; ageavg[1] = 35.9; ageavg[0] = 35.9;
                ageavg[3] = 32.4; ageavg[4] = 32.1; ageavg[5] = 32.0; ageavg[10] = 30.2; ageavg[9] = 30.2; ageavg[8] = 30.2; ageavg[7] = 30.2; ageavg[6] = 30.2;
                break;
            default:
                break;
        }
    }

    /**
     * Rises with age from 5 to 42, with decades 6..10 sharing the top value.
     */
    private void SetWrinkleAgeAvgNew() {
        ageavgNew[1] = 5; ageavgNew[0] = 5; ageavgNew[2] = 8; ageavgNew[3] = 15; ageavgNew[4] = 32; ageavgNew[5] = 38;
        ageavgNew[10] = 42; ageavgNew[9] = 42; ageavgNew[8] = 42; ageavgNew[7] = 42; ageavgNew[6] = 42;
    }

    /**
     * SMARTA, KIEL and KIEHLS10 pick a row by series, as the wrinkle breakpoints do; ASG and ATS
     * keep the previous averages.
     */
    private void SetWrinkleAgeAvg() {
        switch (this.mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
                ageavg[2] = 13.3; ageavg[1] = 13.3; ageavg[0] = 13.3;
                ageavg[3] = 13.9; ageavg[4] = 14.1; ageavg[5] = 14.3; ageavg[10] = 15.0; ageavg[9] = 15.0; ageavg[8] = 15.0; ageavg[7] = 15.0; ageavg[6] = 15.0;
                break;
            case NIVEA:
                ageavg[2] = 12.86; ageavg[1] = 12.86; ageavg[0] = 12.86;
                ageavg[3] = 14.80; ageavg[4] = 15.34; ageavg[5] = 15.76; ageavg[10] = 16.94; ageavg[9] = 16.94; ageavg[8] = 16.94; ageavg[7] = 16.94; ageavg[6] = 16.94;
                break;
            case KIEL:
            case SMARTA:
            case KIEHLS10:
                if(this.mnSeriesName == SERIESNAME.APM) {
                    ageavg[2] = 5.86;ageavg[1] = 5.86;ageavg[0] = 5.86;
                    ageavg[3] = 9.10;ageavg[4] = 9.3; ageavg[5] = 9.6; ageavg[10] = 10.6; ageavg[9] = 10.6; ageavg[8] = 10.6; ageavg[7] = 10.6; ageavg[6] = 10.6;
                }
                else if(this.mnSeriesName == SERIESNAME.ASN2) {
                    ageavg[2] = 42.02; ageavg[1] = 42.02; ageavg[0] = 42.02;
                    ageavg[3] = 59.49; ageavg[4] = 63.96; ageavg[5] = 67.52; ageavg[10] = 78.08; ageavg[9] = 78.08; ageavg[8] = 78.08; ageavg[7] = 78.08; ageavg[6] = 78.08;
                }
                else if(this.mnSeriesName == SERIESNAME.ASN) {
                    ageavg[2] = 21.69; ageavg[1] = 21.69; ageavg[0] = 21.69;
                    ageavg[3] = 23.45; ageavg[4] = 23.97; ageavg[5] = 24.46; ageavg[10] = 26.21; ageavg[9] = 26.21; ageavg[8] = 26.21; ageavg[7] = 26.21; ageavg[6] = 26.21;
                }
                break;
            case KERASKIN:
                ageavg[2] = 46.86; ageavg[1] = 46.86; ageavg[0] = 46.86;
                ageavg[3] = 63.64; ageavg[4] = 68.41; ageavg[5] = 72.79; ageavg[10] = 86.31; ageavg[9] = 86.31; ageavg[8] = 86.31; ageavg[7] = 86.31; ageavg[6] = 86.31;
                break;
            default:
                break;
        }
    }

    /**
     * SKINVIEW, INNISFREE and NIVEA share one row, matching their shared roughness breakpoints;
     * SMARTA has its own row, and other lines keep the previous averages.
     */
    private void SetTextureAgeAvg() {
        switch (this.mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
            case NIVEA:
                ageavg[2] = 156.22; ageavg[1] = 156.22; ageavg[0] = 156.22;
                ageavg[3] = 187.22; ageavg[4] = 207.25; ageavg[5] = 219.9; ageavg[10] = 224.29; ageavg[9] = 224.29; ageavg[8] = 224.29; ageavg[7] = 224.29; ageavg[6] = 224.29;
                break;
            case SMARTA:
                ageavg[2] = 9.36; ageavg[1] = 9.36; ageavg[0] = 9.36;
                ageavg[3] = 11.01; ageavg[4] = 11.7; ageavg[5] = 11.93; ageavg[10] = 12.06; ageavg[9] = 12.06; ageavg[8] = 12.06; ageavg[7] = 12.06; ageavg[6] = 12.06;
                break;
            default:
                break;
        }
    }

    /**
     * Fixed pore display values for SMARTA on a non-ASN series, rising from 10 to 32 with age.
     */
    private void SetPoreAgeAvgNew() {
        ageavgNew[1] = 10; ageavgNew[0] = 10; ageavgNew[2] = 20; ageavgNew[3] = 25; ageavgNew[4] = 30; ageavgNew[5] = 32;
        ageavgNew[10] = 32; ageavgNew[9] = 32; ageavgNew[8] = 32; ageavgNew[7] = 32; ageavgNew[6] = 32;
    }

    /**
     * KIEL, SMARTA and KIEHLS10 use a higher APM row (31 to 56), alongside the wider APM pore
     * breakpoints; every other series uses the row shared with NIVEA and KERASKIN.
     */
    private void SetPoreAgeAvg() {
        switch (this.mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
                ageavg[2] = 84.5; ageavg[1] = 84.5; ageavg[0] = 84.5;
                ageavg[3] = 88.5; ageavg[4] = 87.2; ageavg[5] = 94.0; ageavg[10] = 99.9; ageavg[9] = 99.9; ageavg[8] = 99.9; ageavg[7] = 99.9; ageavg[6] = 99.9;
                break;
            case NIVEA:
            case KERASKIN:
                ageavg[2] = 8.41; ageavg[1] = 8.41; ageavg[0] = 8.41;
                ageavg[3] = 8.69; ageavg[4] = 8.76; ageavg[5] = 9.12; ageavg[10] = 9.78; ageavg[9] = 9.78; ageavg[8] = 9.78; ageavg[7] = 9.78; ageavg[6] = 9.78;
                break;
            case KIEL:
            case SMARTA:
            case KIEHLS10:
                if(this.mnSeriesName == SERIESNAME.APM) {
                    ageavg[2] = 31.41; ageavg[1] = 31.41; ageavg[0] = 31.41;
                    ageavg[3] = 35.69; ageavg[4] = 40.76; ageavg[5] = 46.12; ageavg[10] = 55.78; ageavg[9] = 55.78; ageavg[8] = 55.78; ageavg[7] = 55.78; ageavg[6] = 55.78;
                } else {
                    ageavg[2] = 8.41; ageavg[1] = 8.41; ageavg[0] = 8.41;
                    ageavg[3] = 8.69; ageavg[4] = 8.76; ageavg[5] = 9.12; ageavg[10] = 9.78; ageavg[9] = 9.78; ageavg[8] = 9.78; ageavg[7] = 9.78; ageavg[6] = 9.78;
                }
                break;
            default:
                break;
        }
    }

    /**
     * NIVEA and KIEL, SMARTA and KIEHLS10 share averages, as they share spot breakpoints. For
     * NIVEA at age 45, the average 55.46 lies between 38.35 and 81.06 and scores 50 +
     * 10*(55.46-38.35)/42.71 = 54, which displays as 54.
     */
    private void SetSpotAgeAvg() {
        switch (this.mnOEMMode) {
            case SKINVIEW:
            case INNISFREE:
                ageavg[2] = 85.2; ageavg[1] = 85.2; ageavg[0] = 85.2;
                ageavg[3] = 107.0; ageavg[4] = 121.2; ageavg[5] = 130.9; ageavg[10] = 135.2; ageavg[9] = 135.2; ageavg[8] = 135.2; ageavg[7] = 135.2; ageavg[6] = 135.2;
                break;
            case NIVEA:
                ageavg[2] = 15.57; ageavg[1] = 15.57; ageavg[0] = 15.57;
                ageavg[3] = 31.95; ageavg[4] = 55.46; ageavg[5] = 75.41; ageavg[10] = 83.61; ageavg[9] = 83.61; ageavg[8] = 83.61; ageavg[7] = 83.61; ageavg[6] = 83.61;
                break;
            case KERASKIN:
                ageavg[2] = 21.11; ageavg[1] = 21.11; ageavg[0] = 21.11;
                ageavg[3] = 27.32; ageavg[4] = 32.41; ageavg[5] = 35.62; ageavg[10] = 37.06; ageavg[9] = 37.06; ageavg[8] = 37.06; ageavg[7] = 37.06; ageavg[6] = 37.06;
                break;
            case KIEL:
            case SMARTA:
            case KIEHLS10:
                ageavg[2] = 15.57; ageavg[1] = 15.57; ageavg[0] = 15.57;
                ageavg[3] = 31.95; ageavg[4] = 55.46; ageavg[5] = 75.41; ageavg[10] = 83.61; ageavg[9] = 83.61; ageavg[8] = 83.61; ageavg[7] = 83.61; ageavg[6] = 83.61;
                break;
            default:
                break;
        }
    }

    /**
     * Fixed acne display values for SMARTA on a non-ASN series, jumping from 5 to 25 between
     * decades 1 and 2.
     */
    private void SetAcneAgeAvgNew() {
        ageavgNew[1] = 5; ageavgNew[0] = 5; ageavgNew[2] = 25; ageavgNew[3] = 33; ageavgNew[4] = 40; ageavgNew[5] = 45;
        ageavgNew[10] = 45; ageavgNew[9] = 45; ageavgNew[8] = 45; ageavgNew[7] = 45; ageavgNew[6] = 45;
    }
    /**
     * Only KIEL, SMARTA and KIEHLS10 have acne averages; other lines keep the previous values.
     */
    private void SetAcneAgeAvg() {
        switch (this.mnOEMMode) {
            case KIEL:
            case SMARTA:
            case KIEHLS10:
                ageavg[2] = 1.35; ageavg[1] = 1.35; ageavg[0] = 1.35;
                ageavg[3] = 2.39; ageavg[4] = 3.31; ageavg[5] = 4.31; ageavg[10] = 6.25; ageavg[9] = 6.25; ageavg[8] = 6.25; ageavg[7] = 6.25; ageavg[6] = 6.25;
                break;
            default:
                break;
        }
    }

    /**
     * Fixed melanin display values for SMARTA on a non-ASN series, rising from 10 to 48.
     */
    private void SetMelaninAgeAvgNew() {
        ageavgNew[1] = 10; ageavgNew[0] = 10; ageavgNew[2] = 18; ageavgNew[3] = 25; ageavgNew[4] = 40; ageavgNew[5] = 45;
        ageavgNew[10] = 48; ageavgNew[9] = 48; ageavgNew[8] = 48; ageavgNew[7] = 48; ageavgNew[6] = 48;
    }
    /**
     * Only KIEL, SMARTA and KIEHLS10 have melanin averages. APM and ASN each have a row, and every
     * other series shares the last one.
     */
    private void SetMelaninAgeAvg() {
        switch (this.mnOEMMode) {
            case KIEL:
            case SMARTA:
            case KIEHLS10:
                if(this.mnSeriesName == SERIESNAME.APM) {
                    ageavg[2] = 75.35; ageavg[1] = 75.35; ageavg[0] = 75.35;
                    ageavg[3] = 82.39; ageavg[4] = 96.61; ageavg[5] = 106.81; ageavg[10] = 115.61; ageavg[9] = 115.61; ageavg[8] = 115.61; ageavg[7] = 115.61; ageavg[6] = 115.61;
                }
                else if(this.mnSeriesName == SERIESNAME.ASN) {
                    ageavg[2] = 22.35; ageavg[1] = 22.35; ageavg[0] = 22.35;
                    ageavg[3] = 42.39; ageavg[4] = 52.61; ageavg[5] = 59.81; ageavg[10] = 61.61; ageavg[9] = 61.61; ageavg[8] = 61.61; ageavg[7] = 61.61; ageavg[6] = 61.61;
                }
                else {
                    ageavg[2] = 19.35; ageavg[1] = 19.35; ageavg[0] = 19.35;
                    ageavg[3] = 28.39; ageavg[4] = 34.61; ageavg[5] = 38.81; ageavg[10] = 40.61; ageavg[9] = 40.61; ageavg[8] = 40.61; ageavg[7] = 40.61; ageavg[6] = 40.61;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fixed hemoglobin display values for SMARTA on a non-ASN series, levelling off at 20 from
     * decade 5.
     */
    private void SetHemoglobinAgeAvgNew() {
        ageavgNew[1] = 5; ageavgNew[0] = 5; ageavgNew[2] = 10; ageavgNew[3] = 15; ageavgNew[4] = 17; ageavgNew[5] = 20;
        ageavgNew[10] = 20; ageavgNew[9] = 20; ageavgNew[8] = 20; ageavgNew[7] = 20; ageavgNew[6] = 20;
    }
    /**
     * KERASKIN averages run from about 409 to 1018 against its breakpoints, which end at 2000;
     * KIEL, SMARTA and KIEHLS10 share a lower row.
     */
    private void SetHemoglobinAgeAvg() {
        switch (this.mnOEMMode) {
            case KERASKIN:
                ageavg[2] = 408.81; ageavg[1] = 408.81; ageavg[0] = 408.81;
                ageavg[3] = 668.33; ageavg[4] = 850.14; ageavg[5] = 966.9; ageavg[10] = 1018.17; ageavg[9] = 1018.17; ageavg[8] = 1018.17; ageavg[7] = 1018.17; ageavg[6] = 1018.17;
                break;
            case KIEL:
            case SMARTA:
            case KIEHLS10:
                ageavg[2] = 51.81; ageavg[1] = 51.81; ageavg[0] = 51.81;
                ageavg[3] = 83.33; ageavg[4] = 123.14; ageavg[5] = 160.9; ageavg[10] = 211.17; ageavg[9] = 211.17; ageavg[8] = 211.17; ageavg[7] = 211.17; ageavg[6] = 211.17;
                break;
            default:
                break;
        }
    }

    /**
     * Only AMOS has keratin averages, falling from 21.54 to 15.18 with age. Decade 6 has its own
     * value and decades 7..10 share one, unlike the tables where 6..10 share.
     */
    private void SetKeratinAgeAvg() {
        switch (this.mnOEMMode) {
            case AMOS:
                ageavg[2] = 21.54; ageavg[1] = 21.54; ageavg[0] = 21.54;
                ageavg[3] = 21.36; ageavg[4] = 21.81; ageavg[5] = 19.58; ageavg[6] = 17.36; ageavg[10] = 15.18; ageavg[9] = 15.18; ageavg[8] = 15.18; ageavg[7] = 15.18;
                break;
            default:
                break;
        }
    }

    /**
     * AMOS only; the averages fall from 260 to 130. Age 50 reads 220, which is exactly a
     * breakpoint: the 190..220 segment rejects it, and 220..250 scores it as 60, which displays as
     * 60.
     */
    private void SetHairdensityAgeAvg() {
        switch (this.mnOEMMode) {
            case AMOS:
                ageavg[2] = 260.0; ageavg[1] = 260.0; ageavg[0] = 260.0;
                ageavg[3] = 250.0; ageavg[4] = 235.0; ageavg[5] = 220.0; ageavg[6] = 200.0; ageavg[10] = 130.0; ageavg[9] = 130.0; ageavg[8] = 130.0; ageavg[7] = 130.0;
                break;
            default:
                break;
        }
    }

    /**
     * AMOS only; the averages peak in decade 4. The redness breakpoints depend on the series, not
     * the product line, so the score uses whichever series is set.
     */
    private void SetRednessAgeAvg() {
        switch (this.mnOEMMode) {
            case AMOS:
                ageavg[2] = 66.3; ageavg[1] = 66.3; ageavg[0] = 66.3;
                ageavg[3] = 78.03; ageavg[4] = 85.16; ageavg[5] = 75.48; ageavg[6] = 61.21; ageavg[10] = 57.30; ageavg[9] = 57.30; ageavg[8] = 57.30; ageavg[7] = 57.30;
                break;
            default:
                break;
        }
    }
    /**
     * AMOS only; thickness falls from 99.7 to 76.3, with decades 7..10 sharing the last value.
     */
    private void SetHairThicknessAgeAvg() {
        switch (this.mnOEMMode) {
            case AMOS:
                ageavg[2] = 99.7; ageavg[1] = 99.7; ageavg[0] = 99.7;
                ageavg[3] = 94.6; ageavg[4] = 95.5; ageavg[5] = 87.6; ageavg[6] = 81.8; ageavg[10] = 76.3; ageavg[9] = 76.3; ageavg[8] = 76.3; ageavg[7] = 76.3;
                break;
            default:
                break;
        }
    }
    /**
     * AMOS only. Against the 5-unit hair-sebum breakpoints, decade 3 (29.81) scores 50 + 10*4.81/5
     * = 59, about twice its value.
     */
    private void SetHairSebumAgeAvg() {
        switch (this.mnOEMMode) {
            case AMOS:
                ageavg[2] = 26.15; ageavg[1] = 26.15; ageavg[0] = 26.15;
                ageavg[3] = 29.81; ageavg[4] = 26.73;ageavg[5] = 23.14; ageavg[6] = 8.46; ageavg[10] = 8.46; ageavg[9] = 8.46; ageavg[8] = 8.46; ageavg[7] = 8.46;
                break;
            default:
                break;
        }
    }
}
