/*
 * Supplies integer parameters looked up by the string keys declared below. getAlgo first picks a
 * built-in default for the key. If existAlgoFile finds algo_wrinkle.dat in the ALGO_DIR directory,
 * getAlgo then tries to read the value from that file, which getAlgorithmAcc parses as one JSON
 * object. A read or parse failure, or a key absent from the file, is logged and falls back to the
 * default. While the file exists, it is reopened and parsed on every getAlgo call.
 */
package com.talvatia.lite.ui.algorithm;

import com.talvatia.lite.ui.Define;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AlgoUtil
{
    public static final String PORE_H = "PORE_H";
    public static final String PORE_L = "PORE_L";
    public static final String PORE_S = "PORE_S";
    public static final String PORE_W = "PORE_W";
    public static final String SEBUM_R = "SEBUM_R";
    public static final String MELA_L = "MELA_L";
    public static final String MELA_A1 = "MELA_A1";
    public static final String MELA_B1 = "MELA_B1";
    public static final String MELA_B2 = "MELA_B2";
    public static final String MELA_R1 = "MELA_R1";
    public static final String MELA_R2 = "MELA_R2";
    public static final String MELA_W = "MELA_W";

    public static final String ACNE_W = "ACNE_W";
    public static final String ACNE_R = "ACNE_R";
    public static final String ACNE_S = "ACNE_S";

    public static final String WRINKLE_H = "WRINKLE_H";
    public static final String WRINKLE_L = "WRINKLE_L";

    public static final String WRINKLE_T0 = "WRINKLE_T0";
    public static final String WRINKLE_T1 = "WRINKLE_T1";
    public static final String WRINKLE_T2 = "WRINKLE_T2";

    public static final String WRINKLE_T3 = "WRINKLE_T3";
    public static final String WRINKLE_W1 = "WRINKLE_W1";
    public static final String WRINKLE_W2 = "WRINKLE_W2";

    public static final String WRINKLE_W3 = "WRINKLE_W3";

    public static final String WRINKLE_C0 = "WRINKLE_C0";
    public static final String WRINKLE_C1 = "WRINKLE_C1";
    public static final String WRINKLE_C2 = "WRINKLE_C2";

    public static final String HEMO_A0 = "HEMO_A0";
    public static final String HEMO_L0 = "HEMO_L0";
    public static final String HEMO_A20 = "HEMO_A20";
    public static final String HEMO_W0 = "HEMO_W0";

    public static final String KERATIN_TH1 = "KERATIN_TH1";
    public static final String KERATIN_TH2 = "KERATIN_TH2";
    public static final String KERATIN_TH3 = "KERATIN_TH3";

    public static final String KERATIN_G = "KERATIN_G";
    public static final String KERATIN_W = "KERATIN_W";
    public static final String KERATIN_HG = "KERATIN_HG";

    public static final String KERATIN_HL = "KERATIN_HL";

    /**
     * These hair keys have string values that differ from their field names (HEMO_L1 and so on),
     * and those string values are the names getAlgo looks up in the file.
     */
    public static final String HAIR_HEMO_L = "HEMO_L1";
    public static final String HAIR_HEMO_A = "HEMO_A1";
    public static final String HAIR_HEMO_A2 = "HEMO_A21";
    public static final String HAIR_HEMO_W = "HEMO_W1";
    public static final String HAIR_HEMO_HL = "HEMO_HL1";
    public static final String HAIR_HEMO_HG = "HEMO_HG1";

    /**
     * Returns true only when the ALGO_DIR directory exists and contains algo_wrinkle.dat; a
     * missing directory is reported as false without building the file path.
     */
    public static boolean existAlgoFile()
    {
        File dir = new File(Define.ALGO_DIR());
        File dataFile = null;

        if(!dir.exists()) {
            return false;
        }
        else {
            dataFile = new File(Define.ALGO_DIR(), "algo_wrinkle.dat");

            if(dataFile.exists()) {
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * Example: getAlgo(PORE_H) returns 91 when no file is present. With the file present, it
     * returns the file's PORE_H entry, or 91 again if that entry is missing or not an integer. A
     * key matching none of the branches keeps a default of 0.
     */
    public static int getAlgo(String key)
    {
        int value = 0;

        if(AlgoUtil.SEBUM_R == key) {
            value = 105;
        }
        else if(AlgoUtil.PORE_H == key) {
            value = 91;
        }
        else if(AlgoUtil.PORE_L == key) {
            value = 85;
        }
        else if(AlgoUtil.PORE_S == key) {
            value = 3;
        }
        else if(AlgoUtil.PORE_W == key) {
            value = 9;
        }
        else if(AlgoUtil.MELA_L == key) {
            value = 82;
        }
        else if(AlgoUtil.MELA_B1 == key) {
            value = 150;
        }
        else if(AlgoUtil.MELA_A1 == key) {
            value = 19;
        }
        else if(AlgoUtil.MELA_B2 == key) {
            value = 78;
        }
        else if(AlgoUtil.MELA_R1 == key) {
            value = 1;
        }
        else if(AlgoUtil.MELA_R2 == key) {
            value = 7;
        }
        else if(AlgoUtil.MELA_W == key) {
            value = 3;
        }
        else if(AlgoUtil.ACNE_W == key) {
            value = 100;
        }
        else if(AlgoUtil.ACNE_R == key) {
            value = 180;
        }
        else if(AlgoUtil.ACNE_S == key) {
            value = 30;
        }
        else if(AlgoUtil.WRINKLE_H == key) {
            value = 1;
        }
        else if(AlgoUtil.WRINKLE_L == key) {
            value = 1;
        }
        else if(AlgoUtil.WRINKLE_T0 == key) {
            value = 5;
        }
        else if(AlgoUtil.WRINKLE_T1 == key) {
            value = 20;
        }
        else if(AlgoUtil.WRINKLE_T2 == key) {
            value = 20;
        }
        else if(AlgoUtil.WRINKLE_T3 == key) {
            value = 20;
        }
        else if(AlgoUtil.WRINKLE_W1 == key) {
            value = 13;
        }
        else if(AlgoUtil.WRINKLE_W2 == key) {
            value = 90;
        }
        else if(AlgoUtil.WRINKLE_W3 == key) {
            value = 20;
        }
        else if(AlgoUtil.WRINKLE_C0 == key) {
            value = 90;
        }
        else if(AlgoUtil.WRINKLE_C1 == key) {
            value = 30;
        }
        else if(AlgoUtil.WRINKLE_C2 == key) {
            value = 300;
        }
        else if(AlgoUtil.HEMO_L0 == key) {
            value = 70;
        }
        else if(AlgoUtil.HEMO_A0 == key) {
            value = 14;
        }
        else if(AlgoUtil.HEMO_A20 == key) {
            value = 25;
        }
        else if(AlgoUtil.HEMO_W0 == key) {
            value = 15;
        }
        else if(AlgoUtil.KERATIN_TH1 == key) {
            value = 0;
        }
        else if(AlgoUtil.KERATIN_TH2 == key) {
            value = 20;
        }
        else if(AlgoUtil.KERATIN_TH3 == key) {
            value = 0;
        }
        else if(AlgoUtil.KERATIN_G == key) {
            value = 200;
        }
        else if(AlgoUtil.KERATIN_W == key) {
            value = 20;
        }
        else if(AlgoUtil.KERATIN_HL == key) {
            value = 60;
        }
        else if(AlgoUtil.KERATIN_HG == key) {
            value = 70;
        }
        else if(AlgoUtil.HAIR_HEMO_L == key) {
            value = 70;
        }
        else if(AlgoUtil.HAIR_HEMO_A == key) {
            value = 10;
        }
        else if(AlgoUtil.HAIR_HEMO_A2 == key) {
            value = 25;
        }
        else if(AlgoUtil.HAIR_HEMO_W == key) {
            value = 18;
        }
        else if(AlgoUtil.HAIR_HEMO_HL == key) {
            value = 60;
        }
        else if(AlgoUtil.HAIR_HEMO_HG == key) {
            value = 70;
        }

        // The default is settled before this check, so it serves as the fallback both when there
        // is no file and in the catch below.
        if(!existAlgoFile()) {
            return value;
        }
        else {
            try {
                // JSONObject.getInt throws when the key is absent or its value cannot be converted
                // to an int, which sends control to the default.
                return getAlgorithmAcc().getInt(key);
            }
            catch(Exception ex) {
                Logger.getLogger(AlgoUtil.class.getName()).log(Level.SEVERE, null, ex);
            }

            return value;
        }
    }

    /**
     * Reads the whole file into a String and parses it as a single JSON object; read and parse
     * errors reach the caller as exceptions. A FileNotFoundException on open is logged here rather
     * than thrown.
     */
    public static JSONObject getAlgorithmAcc() throws Exception
    {
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(new File(Define.ALGO_DIR(), "algo_wrinkle.dat"));
        }
        catch (FileNotFoundException e1) {
            Logger.getLogger(AlgoUtil.class.getName()).log(Level.SEVERE, null, e1);
        }

        return new JSONObject(new String(Utils.getBytesFromInputStream(fin)));
    }
}
