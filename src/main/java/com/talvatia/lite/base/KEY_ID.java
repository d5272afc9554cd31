/*
 * Hardware keys that ACamera reports; only the camera key is suppressed by setKeyEnable(false).
 */
package com.talvatia.lite.base;

public enum KEY_ID
{
  KEY_ID_MENU_UP,
  KEY_ID_MENU_DOWN,
  KEY_ID_MENU_CAMERA,
  KEY_ID_MENU_MODE
}
