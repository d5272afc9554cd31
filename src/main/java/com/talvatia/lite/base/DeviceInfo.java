/*
 * Decodes a fifteen-character device serial into company, product, model, model type, production
 * date and sequence number, and carries certification level, version and update details alongside
 * it. Both construction paths run parseSericalInfo once, which fills the decoded fields from fixed
 * character positions, and then apply the extra values. toJSONObject writes the raw serial and the
 * extra values under the Key names, and the JSONObject constructor reads those same names back. A
 * round trip therefore re-derives the decoded fields from the serial instead of storing them.
 */
package com.talvatia.lite.base;

import android.text.TextUtils;

import com.talvatia.lite.utils.Log;

import java.util.Date;

import org.json.JSONObject;

public class DeviceInfo
{
  private String mCompany = null;
  private String mProduct = null;
  private String mModel = null;
  private Date mProductDate = null;
  /**
   * Stays -1 when the sequence part is not five digits or when no serial was parsed.
   */
  private int mSerial = -1;
  private String mCheckStr = null;
  /**
   * Holds a CertificationState value and stays -1 (Unknown) until set.
   */
  private int mCertificationState = -1;
  /**
   * Fifteen zeros until a serial is parsed; parseSericalInfo then stores the serial it actually
   * decoded, including this placeholder for unknown devices.
   */
  private String mOrgSerialNumber = "000000000000000";
  private int mVersion = -1;
  private boolean mIsNeedUpdate = false;
  private String mDownloadURL = null;
  private boolean mIsUnknownDevice = false;
  /**
   * Stays FULL unless parseModel matches a letter that maps to another type.
   */
  private ModelType mModelType = ModelType.FULL;

  private boolean mIsUseSkin = false;
  private boolean mIsUseHair2 = false;
  private boolean mIsUseHair3 = false;

  /**
   * JSON field names shared by the JSONObject constructor and toJSONObject, so changing one
   * affects both reading and writing.
   */
  public class Key
  {
    public static final String SERAIL = "Serial";
    public static final String VERSION = "Ver";
    public static final String CERTIFICATION = "Cer";
    public static final String NEED_UPDATE = "Update";
    public static final String DOWNURL = "DownURL";
  }

  public class CertificationState
  {
    public static final int Unknown = -1;
    public static final int CertificationFailed = 0;
    public static final int CertificationComplete = 1;
  }


  public enum ModelType {SKIN, HAIR, HAIR2, FULL }

  /**
   * Defaults to certification -1 (Unknown) and version 0.
   */
  public DeviceInfo(String serialNumber)
  {
    this(serialNumber, -1, 0);
  }

  public DeviceInfo(String serialNumber, int certificationLevel, int version)
  {
    // A null, empty or short serial leaves every field at its default: no decoding runs,
    // mIsUnknownDevice stays false and the serial stays fifteen zeros.
    if (TextUtils.isEmpty(serialNumber) || serialNumber.length() < 15)
    {
      return;
    }

    parseSericalInfo(serialNumber);

    setCertificationState(certificationLevel);
    setVersion(version);
  }

  public DeviceInfo(JSONObject jsonObject)
  {
    if (jsonObject == null)
    {
      return;
    }

    try
    {
      // getString throws when the key is missing, and the catch below then leaves all fields at
      // their defaults; a serial that is too short can instead throw from substring partway
      // through decoding, keeping only the fields set before that point.
      String serialNumber = jsonObject.getString(Key.SERAIL);
      if (serialNumber == null)
      {
        return;
      }

      parseSericalInfo(serialNumber);

      // Optional keys are applied only when present, so absent ones keep their defaults.
      if (jsonObject.has(Key.CERTIFICATION) == true)
        setCertificationState(jsonObject.getInt(Key.CERTIFICATION));
      if (jsonObject.has(Key.VERSION) == true)
        setVersion(jsonObject.getInt(Key.VERSION));
      if (jsonObject.has(Key.NEED_UPDATE) == true)
        setNeedUpdate(jsonObject.getBoolean(Key.NEED_UPDATE));
      if (jsonObject.has(Key.DOWNURL) == true)
        setDownloadURL(jsonObject.getString(Key.DOWNURL));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Serial layout by index: 0–1 company, 2 product, 3 model, 4–8 production date and 9–13 sequence
   * number; index 14 is not decoded, and substring throws unless at least fourteen characters
   * arrive.
   */
  private void parseSericalInfo(String serialNumber)
  {
    // The unknown flag is cleared before parseCompany runs, so a "00" company code can still set
    // it back to true.
    if (TextUtils.isEmpty(serialNumber) == false && serialNumber.equals("INVALID_INDEX") == false)
    {
      setUnknownDevice(false);
    }
    else
    {
      // Fifteen zeros keep the substrings below from failing and yield company code "00", which
      // parseCompany reports as UNKNOWN.
      serialNumber = "000000000000000";
      setUnknownDevice(true);
    }


    setOrgSerialNumber(serialNumber);

    mCompany = parseCompany(serialNumber.substring(0, 2));
    mProduct = parseProductName(serialNumber.substring(2, 3));
    mModel = parseModel(serialNumber.substring(3, 4));
    mProductDate = parseProductDate(serialNumber.substring(4, 9));
    mSerial = parseSerialNumber(serialNumber.substring(9, 14));

    Log.v("PARSE", "mCompany : " + mCompany + ", str : "      + serialNumber.substring(0, 2));
    Log.v("PARSE", "mProduct : " + mCompany + ", str : "      + serialNumber.substring(2, 3));
    Log.v("PARSE", "mModel : " + mCompany + ", str : "        + serialNumber.substring(3, 4));
    Log.v("PARSE", "mProductDate : " + mCompany + ", str : "  + serialNumber.substring(4, 9));
    Log.v("PARSE", "mSerial : " + mCompany + ", str : "       + serialNumber.substring(9, 14));
  }

  /**
   * Case-insensitive match of the two-character code against fixed company names; "00" also marks
   * the device unknown, and any unmatched code returns an empty string rather than null or
   * UNKNOWN.
   */
  private String parseCompany(String companyCode)
  {
    if (TextUtils.isEmpty(companyCode) || companyCode.length() < 2)
      return null;

    if ("a1".equalsIgnoreCase(companyCode))
      return "TALVATIA(International)";
    else if ("b1".equalsIgnoreCase(companyCode))
      return "KERASTASE";
    else if ("c1".equalsIgnoreCase(companyCode))
      return "VICHY";
    else if ("d1".equalsIgnoreCase(companyCode))
      return "HR";
    else if ("e1".equalsIgnoreCase(companyCode))
      return "BIOTHERM";
    else if ("f1".equalsIgnoreCase(companyCode))
      return "DRV SA";
    else if ("g1".equalsIgnoreCase(companyCode))
      return "SHISEIDO";
    else if ("h1".equalsIgnoreCase(companyCode))
      return "SKINOSCOPE";
    else if ("i1".equalsIgnoreCase(companyCode))
      return "Panttene[P&G]";
    else if ("a2".equalsIgnoreCase(companyCode))
      return "TALVATIA(Domestic)";
    else if ("b2".equalsIgnoreCase(companyCode))
      return "Innisfree";
    else if ("c2".equalsIgnoreCase(companyCode))
      return "Ayunche";
    else if ("d2".equalsIgnoreCase(companyCode))
      return "Hi-Tech Korea";
    else if ("e2".equalsIgnoreCase(companyCode))
      return "Create";
    else if ("f2".equalsIgnoreCase(companyCode))
      return "Enforet";
    else if ("g2".equalsIgnoreCase(companyCode))
      return "LG Household & HealthCare";
    else if ("00".equalsIgnoreCase(companyCode))
    {
      setUnknownDevice(true);
      return "UNKNOWN";
    }

    return "";
  }

  private String parseProductName(String productStr)
  {
    if (TextUtils.isEmpty(productStr))
      return null;

    if ("A".equals(productStr))
      return "APM";
    else if ("B".equals(productStr))
      return "ASNII";
    else if ("C".equals(productStr))
      return "APSII";
    else if ("D".equals(productStr))
      return "ASL";
    else if ("E".equals(productStr))
      return "ASI";
    else if ("F".equals(productStr))
      return "API";
    else if ("G".equals(productStr))
      return "ASW";
    else if ("H".equals(productStr))
      return "ASG";
    else if ("I".equals(productStr))
      return "AMC";

    return "UNKNOWN";
  }

  /**
   * Returns the model name and sets mModelType as a side effect; D, G, K, L and unmatched letters
   * leave FULL, and matching is case-sensitive.
   */
  private String parseModel(String modelStr)
  {
    if (TextUtils.isEmpty(modelStr))
      return null;

    mModelType = ModelType.FULL;

    if ("A".equals(modelStr))
    {
      mModelType = ModelType.SKIN;
      return "100";
    }
    else if ("B".equals(modelStr))
    {
      mModelType = ModelType.HAIR2;
      return "200";
    }
    else if ("C".equals(modelStr))
    {
      mModelType = ModelType.HAIR;
      return "200F";
    }
    else if ("D".equals(modelStr))
      return "201";
    else if ("E".equals(modelStr))
    {
      mModelType = ModelType.HAIR2;
      return "202";
    }
    else if ("G".equals(modelStr))
      return "204";
    else if ("H".equals(modelStr))
    {
      mModelType = ModelType.HAIR;
      return "223";
    }
    else if ("I".equals(modelStr))
    {
      mModelType = ModelType.HAIR2;
      return "224";
    }
    else if ("J".equals(modelStr))
    {
      mModelType = ModelType.HAIR;
      return "234";
    }
    else if ("K".equals(modelStr))
      return "300";
    else if ("L".equals(modelStr))
      return "300F";

    mModelType = ModelType.FULL;

    return "UNKNOWN";
  }

  public ModelType getModelType()
  {
    return mModelType;
  }

  /**
   * The five letters encode the decade, the year digit, the month, the tens of the day and the
   * units of the day. For example, "ABCBC" gives A for 2010, B adding 2 for 2012, C for month
   * index 2 (March), B for 20 and C adding 3, so day 23. The time of day comes from the current
   * clock.
   */
  private Date parseProductDate(String productDataStr)
  {
    if (TextUtils.isEmpty(productDataStr) || productDataStr.length() < 5)
      return null;

    Date date = new Date();
    // Start from day 1 so that setting the year and month cannot roll into the next month.
    date.setDate(1);

    int year = 0;

    {
      // An unmatched decade letter falls back to 2000, and an unmatched year letter adds nothing.
      String yearStr = productDataStr.substring(0, 1);

      if ("A".equals(yearStr))
        year = 2010;
      else if ("B".equals(yearStr))
        year = 2020;
      else if ("C".equals(yearStr))
        year = 2030;
      else if ("D".equals(yearStr))
        year = 2040;
      else if ("E".equals(yearStr))
        year = 2050;
      else if ("F".equals(yearStr))
        year = 2060;
      else if ("G".equals(yearStr))
        year = 2070;
      else if ("H".equals(yearStr))
        year = 2080;
      else if ("I".equals(yearStr))
        year = 2090;
      else
        year = 2000;
    }

    {
      String yearStr = productDataStr.substring(1, 2);

      if ("A".equals(yearStr))
        year += 1;
      else
      if ("B".equals(yearStr))
      {
        year += 2;
      }
      else if ("C".equals(yearStr))
      {
        year += 3;
      }
      else if ("D".equals(yearStr))
      {
        year += 4;
      }
      else if ("E".equals(yearStr))
      {
        year += 5;
      }
      else if ("F".equals(yearStr))
      {
        year += 6;
      }
      else if ("G".equals(yearStr))
      {
        year += 7;
      }
      else if ("H".equals(yearStr))
      {
        year += 8;
      }
      else if ("I".equals(yearStr))
      {
        year += 9;
      }
      else
      {
        year += 0;
      }
    }


    // Date.setYear expects the year minus 1900
    date.setYear(year - 1900);

    {
      String monthStr = productDataStr.substring(2, 3);

      // An unmatched month letter leaves the current month in place.
      if ("A".equals(monthStr))
        date.setMonth(1 - 1);
      else if ("B".equals(monthStr))
        date.setMonth(2 - 1);
      else if ("C".equals(monthStr))
        date.setMonth(3 - 1);
      else if ("D".equals(monthStr))
        date.setMonth(4 - 1);
      else if ("E".equals(monthStr))
        date.setMonth(5 - 1);
      else if ("F".equals(monthStr))
        date.setMonth(6 - 1);
      else if ("G".equals(monthStr))
        date.setMonth(7 - 1);
      else if ("H".equals(monthStr))
        date.setMonth(8 - 1);
      else if ("I".equals(monthStr))
        date.setMonth(9 - 1);
      else if ("J".equals(monthStr))
        date.setMonth(10 - 1);
      else if ("K".equals(monthStr))
        date.setMonth(11 - 1);
      else if ("L".equals(monthStr))
        date.setMonth(12 - 1);
    }

    int day = 0;

    {
      String yearStr = productDataStr.substring(3, 4);

      if ("A".equals(yearStr))
        day += 10;
      else if ("B".equals(yearStr))
        day += 20;
      else if ("C".equals(yearStr))
        day += 30;
    }

    {
      String yearStr = productDataStr.substring(4, 5);

      if ("A".equals(yearStr))
        day += 1;
      else if ("B".equals(yearStr))
      {
        day += 2;
      }
      else if ("C".equals(yearStr))
      {
        day += 3;
      }
      else if ("D".equals(yearStr))
      {
        day += 4;
      }
      else if ("E".equals(yearStr))
      {
        day += 5;
      }
      else if ("F".equals(yearStr))
      {
        day += 6;
      }
      else if ("G".equals(yearStr))
      {
        day += 7;
      }
      else if ("H".equals(yearStr))
      {
        day += 8;
      }
      else if ("I".equals(yearStr))
      {
        day += 9;
      }
      else
      {
        day += 0;
      }
    }


    date.setDate(day);

    return date;
  }

  /**
   * Accepts only an all-digit string of at least five characters, so "00042" gives 42 and anything
   * else gives -1.
   */
  private int parseSerialNumber(String serialStr)
  {
    if (TextUtils.isEmpty(serialStr) || TextUtils.isDigitsOnly(serialStr) == false || serialStr.length() < 5)
      return -1;

    return Integer.parseInt(serialStr);
  }

  /**
   * Returns true for any non-empty string and makes no format or length check.
   */
  public boolean checkValidSerialNumber(String serialStr)
  {
    if (TextUtils.isEmpty(serialStr))
    {
      return false;
    }

    return true;
  }

  /**
   * Uses the same JSON form as toJSONObject, so the text can be turned back into a DeviceInfo
   * through the JSONObject constructor.
   */
  @Override
  public String toString()
  {
    return toJSONObject().toString();
  }

  /**
   * Writes only the raw serial and the extra values, since decoded fields are rebuilt from the
   * serial when read back; a failed put is printed and the partly filled object is still returned.
   */
  public JSONObject toJSONObject()
  {
    JSONObject returnObject = new JSONObject();
    try
    {
      returnObject.put(Key.SERAIL, getOrgSerialNumber());
      returnObject.put(Key.CERTIFICATION, getCertificationState());
      returnObject.put(Key.VERSION, getVersion());
      returnObject.put(Key.NEED_UPDATE, isNeedUpdate());
      returnObject.put(Key.DOWNURL, getDownloadURL());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return returnObject;
  }

  public String getCompany()
  {
    return mCompany;
  }

  public String getProduct()
  {
    return mProduct;
  }

  public String getModel()
  {
    return mModel;
  }

  public Date getProductDate()
  {
    return mProductDate;
  }

  public int getSerial()
  {
    return mSerial;
  }

  public String getCheckStr()
  {
    return mCheckStr;
  }


  public int getCertificationState()
  {
    return mCertificationState;
  }


  public void setCertificationState(int certification)
  {
    mCertificationState = certification;
  }


  public String getOrgSerialNumber()
  {
    return mOrgSerialNumber;
  }

  public void setOrgSerialNumber(String orgSerialNumber)
  {
    mOrgSerialNumber = orgSerialNumber;
  }


  public int getVersion()
  {
    return mVersion;
  }

  public void setVersion(int version)
  {
    mVersion = version;
  }

  public boolean isUnknownDevice()
  {
    return mIsUnknownDevice;
  }

  public void setUnknownDevice(boolean unknownDevice)
  {
    mIsUnknownDevice = unknownDevice;
  }

  public boolean isNeedUpdate()
  {
    return mIsNeedUpdate;
  }

  public void setNeedUpdate(boolean needUpdate)
  {
    mIsNeedUpdate = needUpdate;
  }

  public String getDownloadURL()
  {
    return mDownloadURL;
  }

  public void setDownloadURL(String downloadURL)
  {
    mDownloadURL = downloadURL;
  }
}
