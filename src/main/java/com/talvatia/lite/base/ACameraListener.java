/*
 * Callbacks through which ACamera forwards device events, some of them on its handler thread;
 * ACamera ignores every returned boolean.
 */
package com.talvatia.lite.base;

public interface ACameraListener
{
  boolean onKey(KEY_ID keyId, KEY_STATE state);
  boolean onPreview(byte[] data);
  boolean onShot(byte[] data);
  boolean onIdle(int idle);
  boolean onMoisture(int value);

  boolean onMessageReceived(String message);

  boolean onConnection(CONNECTION_STATE Token);
  boolean onDisconnection();

  boolean onLenseDetect(String lenseInfo);
  boolean onPreviewReady();
  boolean onPreviewFailed();
}
