/*
 * Base class for a camera device. Subclasses implement the preview, shot and moisture commands and
 * report results through the protected on* hooks, which forward them to the single registered
 * ACameraListener. Key, message, lens and preview-ready or preview-failed events are posted to
 * mHandler, so the listener receives them on the thread that built the camera. Preview, shot,
 * idle, moisture and connection events are delivered synchronously on the caller's thread.
 * Connection state is static and shared by every instance, and onShot and onMoisture also
 * broadcast ACTION_DIAGNOSIS_COMPLETE through getContext.
 */
package com.talvatia.lite.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.talvatia.lite.utils.Log;

public abstract class ACamera
{
  /**
   * Static, so every ACamera instance reads and writes this one shared state; it starts as
   * disconnected.
   */
  private static CONNECTION_STATE mConnectionState = CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED;
  /**
   * Kept per instance but copied from the shared static value, so it can hold a state that another
   * instance set.
   */
  private CONNECTION_STATE        mPrevConnectionState;
  private ACameraListener         mListener = null;
  private boolean                 mKeyEnable = true;
  /**
   * Bound to the Looper of the constructing thread; posted callbacks run there, and constructing
   * on a thread without a Looper throws.
   */
  private Handler                 mHandler = new Handler();

  public abstract void startPreview();
  public abstract void stopPreview();
  public abstract void doMoisture();
  public abstract void takeShot(boolean checkConnection);

  protected abstract Context getContext();

  public static CONNECTION_STATE getConnectionState()
  {
    return mConnectionState;
  }

  public CONNECTION_STATE getPrevConnectionState()
  {
    return mPrevConnectionState;
  }

  /**
   * Updates the shared state, then notifies the listener synchronously on the calling thread; the
   * replaced value remains readable through getPrevConnectionState.
   */
  public void setConnectionState(CONNECTION_STATE token)
  {
    mPrevConnectionState = mConnectionState;
    mConnectionState = token;

    Log.v("AP", "change state to : " + mConnectionState + ", prev : " + mPrevConnectionState + ", mListener : " + mListener);

    if (mListener != null)
      mListener.onConnection(token);
  }

  public void setKeyEnable(boolean enable)
  {
    mKeyEnable = enable;
  }

  public void onKey(final KEY_ID keyId, final KEY_STATE state)
  {
    Log.v("PA", "mListener : " + mListener);

    if (mListener != null)
    {
      Log.v("PA", "mKeyEnable : " + mKeyEnable);

      // The camera key is ignored while keys are disabled
      if (mKeyEnable == false && keyId == KEY_ID.KEY_ID_MENU_CAMERA)
        return;

      mHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          // Checked again because removeCameraListener may clear the listener between posting and
          // running.
          if (mListener != null)
            mListener.onKey(keyId, state);
        }
      });
    }
  }

  protected void onPreview(byte[] data)
  {
    if (mListener != null)
      mListener.onPreview(data);
  }

	protected void onMessageReceived(final String message)
	{
	  Log.v("AP", "onMessageReceived, mListener : " + mListener);

	  if (mListener != null)
	  {
      mHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          Log.v("AP", "onMessageReceived, send to mListener : " + mListener);

          if (mListener != null)
            mListener.onMessageReceived(message);
        }
      });
	  }
	}

	protected void onPreviewReady()
  {
    if (mListener != null)
    {
      mHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          Log.v("WE", "call from ACamera");

          if (mListener != null)
            mListener.onPreviewReady();
        }
      });
    }
  }

  protected void onPreviewFailed()
  {
    if (mListener != null)
    {
      mHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          if (mListener != null)
            mListener.onPreviewFailed();
        }
      });
    }
  }

	protected void onLenseDetect(final String lenseInfo)
  {
    if (mListener != null)
    {
      mHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          if (mListener != null)
            mListener.onLenseDetect(lenseInfo);
        }
      });
    }
  }

	/**
	 * The listener runs first, on the caller's thread; the completion broadcast is sent even when
	 * no listener is set, so getContext must return a usable Context.
	 */
	protected void onShot(byte[] data)
  {
    if (mListener != null)
      mListener.onShot(data);

    getContext().sendBroadcast(new Intent("ACTION_DIAGNOSIS_COMPLETE"));
  }

	protected void onIdle(int idle)
  {
    if (mListener != null)
      mListener.onIdle(idle);
  }

	protected void onMoisture(int value)
  {
    if (mListener != null)
      mListener.onMoisture(value);

    getContext().sendBroadcast(new Intent("ACTION_DIAGNOSIS_COMPLETE"));
  }

  /**
   * Replaces any previous listener, since only one is held at a time.
   */
  public void setCameraListener(ACameraListener listener)
  {
    mListener = listener;
  }

  /**
   * Clears the listener only when it is the very same reference, so an outdated caller cannot
   * remove a newer listener; returns whether it cleared it.
   */
  public boolean removeCameraListener(ACameraListener listener)
  {
    if (mListener == listener)
    {
      mListener = null;
      return true;
    }
    return false;
  }

}
