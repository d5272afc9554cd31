/*
 * Press phases that ACamera.onKey pairs with a KEY_ID and forwards unchanged to the listener.
 */
package com.talvatia.lite.base;

public enum KEY_STATE
{
  KEY_STATE_DOWN,
  KEY_STATE_HOLD,
  KEY_STATE_UP
}
