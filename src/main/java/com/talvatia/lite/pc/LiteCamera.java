/*
 * Keeps a link to a camera device over Wi-Fi. A ping thread checks the phone's Wi-Fi network name
 * every second and, when it matches a device prefix, opens a TCP socket to the device host on port
 * 5000. A reader thread turns each line from that socket into connection-state changes, device
 * identification, calibration values, and key or moisture events reported through the ACamera
 * callbacks. Outgoing commands get an eight-digit sequence prefix and are queued so that only one
 * is in flight until an ACK line arrives or a 300 ms timer reopens the gate. Preview frames and
 * snapshots travel over HTTP on port 8080, apart from the command socket.
 */
package com.talvatia.lite.pc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.talvatia.lite.base.ACamera;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.DeviceInfo;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.base.MultipartJpegInputStream;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LiteCamera extends ACamera {
	/**
	 * Last reported key states, static so every instance shares them; a key callback fires only
	 * when a new report differs from the stored value.
	 */
	private static int mCB = 0, mAC = 0;
	private static int mMU = 0, mMD = 0;
	/**
	 * Moisture value from the last report; it is reset to 0 after each change is handled, so each
	 * nonzero report triggers again.
	 */
	private static int mMS = 0;
	/**
	 * Sequence counter shared by all outgoing queries; a key report also overwrites it with the
	 * device's own number just before the ACK is sent.
	 */
	private static int mQueryNumber = 0;

	/**
	 * Volatile because the ping loop compares this field with its own thread while other threads
	 * null or replace it.
	 */
	private volatile Thread mCameraPingThread = null;
	private Thread mSocketThread = null;
	private InputStream mSocketInput = null;
	private OutputStream mSocketOutput = null;
	private Context mContext = null;
	private Socket mSocket = null;
	private AsyncTask mSocketAsync = null;
	/**
	 * Static, so the last seen network name survives a new instance; it is used only to detect a
	 * switch to a different device network.
	 */
	private static String mPrevAPName = null;

	private Handler mHandler = new Handler();
	/**
	 * Pending queries in send order; checkQueries also uses its monitor as the gate, so only one
	 * thread at a time tests and sends.
	 */
	private final List<String> mQueryQue = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * True when the next queued query may go out; a send clears it, and an ACK line or the 300 ms
	 * cover timer sets it again.
	 */
	private volatile boolean mIsAckReceived = true;
	/**
	 * Value sent as the RS field. turnLED sets it and turnOffLED reuses it, so turning the LED off
	 * keeps the last mode's resolution.
	 */
	private int mCurrentResolution = 0;
	/**
	 * Set by doMoisture so that the next change in the reported moisture value goes to onIdle
	 * instead of onMoisture.
	 */
	private boolean mIsIdleMoisture = false;
	/**
	 * Loop condition for doIn; clearing it ends the frame loop at its next pass.
	 */
	private boolean mIsPreview = false;
	byte[] mPreviewImage = null;
	/**
	 * Most recent preview frame, which takeShot uses when the snapshot fetch or its decode fails.
	 */
	private byte[] mLastPreview = null;

	private HashMap<String, String> mSendQueryMaps = new HashMap<>();
	private BufferedReader mSocketReader = null;
	/**
	 * Timer that forces the send gate open if no ACK arrives.
	 */
	private Timer mAckRecievedCoverTimer = null;

	/**
	 * Starts the ping thread at once, so building an instance starts the automatic connect loop.
	 */
	public LiteCamera(Context context) {
		super();
		mContext = context;
		makeCameraPing();
	}


	@Override
	protected Context getContext() {
		return mContext;
	}

	/**
	 * The ping is stopped before the socket is closed, so the ping loop ends at its next check and
	 * does not reopen a socket after this cleanup.
	 */
	public void clear() {
		Log.v("READY", "1-1");
		clearPing();
		Log.v("READY", "1-2");
		clearSocket();
		Log.v("READY", "1-3");
		setConnectionState(CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED);
		Log.v("READY", "1-4");
	}

	/**
	 * Connects with a 100 ms timeout. On failure it logs, leaves mSocket null and keeps the
	 * connection state, so the ping loop retries on its next one-second pass while the state is
	 * still connecting.
	 */
	public void makeSocket() {
		clearSocket();
		try {
			mSocket = new Socket();
			mSocket.connect(new InetSocketAddress(Define.DEVICE_HOST(),5000), 100);
			branchSocket(mSocket);
		}
		catch (Exception e) {
			Log.e("TEST" ,e.toString(), e);
			mSocket = null;
		}
	}

	/**
	 * Reads the volatile field once into a local, so the null check and isAlive act on the same
	 * thread object.
	 */
	public boolean isPingRunning() {
		Thread pingThread = mCameraPingThread;
		if (pingThread == null) {
			return false;
		}
		return pingThread.isAlive();
	}

	/**
	 * With no ping thread this only offers to restart it. Otherwise streaming starts 750 ms later
	 * on a Timer thread, and doIn then blocks that thread until stopPreview clears the flag.
	 */
	@Override
	public void startPreview() {
		if (mCameraPingThread == null) { // 연결안됨 재연결하기
			AramDialog.getInstance().showDialog(new AlertDialog.Builder(mContext)
			.setMessage(R.string.ReconnectMessage)
			.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					makeCameraPing();
				}
			}).setNegativeButton(R.string.Cancel, null).create());
		}
		else {
			mIsPreview = true;
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					doIn("https://" + Define.DEVICE_HOST() + ":8080/?action=stream");
				}
			}, 750);
		}
	}
	
	@Override
	public void stopPreview() {
		// Clears the flag only; doIn sees it on its next frame pass and then closes the stream.
		mIsPreview = false;

	}

	/**
	 * Each call adds a numbered request to the queue. For example, a counter of 41 becomes 42 and
	 * the line "00000042,GET_VAR:SERIAL" is queued. The result is always true.
	 */
	public boolean doGetVar(String serial) {
		mQueryNumber ++;

		String qq = String.format("%08d", mQueryNumber) + ",GET_VAR:" + serial;
		Log.v("AP", "send getvar, qq : " + qq);
		mQueryQue.add(qq);
		checkQueries();
		return true;
	}

	/**
	 * Each call starts a new thread that sends at most one queued query and then restarts the
	 * cover timer. It is called after every enqueue and after every ACK, which is how the queue
	 * drains one entry at a time.
	 */
	private void checkQueries() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The queue's lock lets one thread at a time pass the gate and take the query.
				try {
					synchronized (mQueryQue) {
						if (mIsAckReceived) {
							if (mQueryQue.size() > 0) {
								mIsAckReceived = false;
								String qq = mQueryQue.remove(0);
								Log.v("QQQ", "qq : " + qq);
								// The write happens while holding the queue lock, so other senders
								// wait for it. With no socket open, mSocketOutput is null and the
								// write throws; the query has already been removed and the gate
								// stays closed until the cover timer runs.
								mSocketOutput.write(qq.getBytes());
								mSocketOutput.flush();
							}
							else {
								Log.v("QQQ", "pass by empty que..");
							}
						}
						else {
							Log.v("QQQ", "pass by mIsAckReceived..");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs on every pass, even when nothing was sent, so the gate is always reopened
				// within 300 ms of the last pass.
				doQueryAckCover();
			}
		}).start();
	}


	/**
	 * Cancels any pending cover timer and schedules a new one for 300 ms. The timer only sets the
	 * flag and does not call checkQueries, so a waiting query goes out on the next enqueue or ACK.
	 */
	private void doQueryAckCover() {
		if (mAckRecievedCoverTimer != null) {
			mAckRecievedCoverTimer.cancel();
			mAckRecievedCoverTimer = null;
		}

		mAckRecievedCoverTimer = new Timer();
		mAckRecievedCoverTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mAckRecievedCoverTimer != null) {
					mIsAckReceived = true;
				}
				mAckRecievedCoverTimer = null;
			}
		}, 300);
	}

	/**
	 * The fields go out as name, password, channel, and a null or empty channel becomes "1". For
	 * example, ("Home", "", "pw") queues "SET_APINFO:Home,pw,1".
	 */
	public void sendWiFiInfo(String name, String channel, String password) {
		mQueryNumber ++;

		String query = String.format("SET_APINFO:%s,%s,%s", name, password, TextUtils.isEmpty(channel) ? "1" : channel);
		doQuery(query, false);
	}


	/**
	 * With isReturn true the line is written at once on its own thread, bypassing the queue and
	 * the ACK gate; sendAck uses this path. With isReturn false the line is queued. The result is
	 * always true.
	 */
	public boolean doQuery(final String query, boolean isReturn) {
		boolean isResult = true;

		if (isReturn) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						mQueryNumber ++;
						String qq = String.format("%08d", mQueryNumber) + "," + query;
						mSocketOutput.write(qq.getBytes());
						mSocketOutput.flush();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		else {
			mQueryNumber ++;

			String qq = String.format("%08d", mQueryNumber) + "," + query;
			mQueryQue.add(qq);
			checkQueries();
		}
		return isResult;
	}
	
	/**
	 * Modes 13, 14 and 17 select RS 1, and every other mode selects RS 0. For example, mode 17
	 * queues "MD:17,PV:1,RS:1,MS:0", and mode 5 queues "MD:05,PV:1,RS:0,MS:0".
	 */
	public void turnLED(int mode) {
		switch (mode) {
		case 17:
			mCurrentResolution = 1;
			break;
		case 13:
		case 14:
			mCurrentResolution = 1;
			break;
		default:
			mCurrentResolution = 0;
			break;
		}

		doQuery("MD:" + String.format("%02d,PV:1,RS:%d,MS:0", mode, mCurrentResolution), false);
	}

	public void turnOffLED() {
		doQuery(String.format("MD:00,PV:0,RS:%d,MS:0", mCurrentResolution), false);
	}
	
	/**
	 * Runs on its own thread. It queues a reset command, waits 200 ms, marks the idle phase, then
	 * queues the MS:2 command. The reader thread handles the rest when the moisture value in a key
	 * report changes.
	 */
	@Override
	public void doMoisture() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (doQuery("MD:00,PV:0,RS:0,MS:0", false)) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// idle
					mIsIdleMoisture = true;
					if (!doQuery("MD:00,PV:0,RS:0,MS:2", false)) {
						onMoisture(-2);
					}
				}
				else {
					onMoisture(-2);
				}
			}
		}).start();
	}
	
	/**
	 * Fetches a snapshot in the background and falls back to the last preview frame when the fetch
	 * returns null or the bytes do not decode. The image is scaled to 640x480, compressed at
	 * quality 100, and passed to onShot on the UI thread, or null is passed when there is no
	 * image.
	 */
	@Override
	public void takeShot(boolean isStopPreview) {
		if (isStopPreview) {
			stopPreview();
		}

		new AsyncTask<String, Object, byte[]>() {

			@Override
			protected byte[] doInBackground(String... params) {
				byte[] bytes = Utils.readHttpBySocket("https://" + Define.DEVICE_HOST() + ":8080/?action=snapshot");
				Log.v("AADD", "bytes : " + bytes);
				if (bytes == null && mLastPreview != null) {
					bytes = mLastPreview;
				}

				if (bytes == null) return null;

				Bitmap bitmap = Utils.decodeByteArray(bytes, 0, bytes.length);
				if (bitmap == null && mLastPreview != null) {
					bitmap = Utils.decodeByteArray(mLastPreview, 0, mLastPreview.length);
				}
				if (bitmap == null) return null;

				// The fixed size ignores the source aspect ratio; false turns off filtering during
				// scaling.
				Bitmap resized = Bitmap.createScaledBitmap(bitmap, 640, 480, false);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				resized.compress(Utils.getCompressFormat(), 100, baos);
				byte[] imageBytes = baos.toByteArray();
				try {
					baos.flush();
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Both bitmaps can be recycled here because the compressed bytes are already
				// copied out of the stream.
				bitmap.recycle();
				resized.recycle();
				return imageBytes;
			}

			@Override
			protected void onPostExecute(byte[] result) {
				onShot(result);
			}
		}.execute("https://" + Define.DEVICE_HOST() + ":8080/?action=snapshot");
	}

	/**
	 * Reads multipart JPEG frames while mIsPreview is true. Each byte array becomes mLastPreview
	 * and goes to onPreview. A null frame causes a 1 ms sleep and a retry. The method always
	 * returns null, and the stream is closed in finally.
	 */
	private Object doIn(String urlString) {
		MultipartJpegInputStream in = null;
		try {
			in = MultipartJpegInputStream.read(urlString);
			
			if (in == null) {
				return null;
			}
			
			// read frames until the preview stops
			long start = Calendar.getInstance().getTimeInMillis();
			while (mIsPreview) {

				Object obj = in.readMultipartJpegFrame();
				if (obj == null) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					continue;
				}

				long end = Calendar.getInstance().getTimeInMillis();
				if (obj instanceof byte[]) {
					byte[] temp = (byte[])obj;
					mLastPreview = temp;
					onPreview(mLastPreview);

					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else if (obj instanceof File) {
					// file frames are ignored
				} else if (obj instanceof String) {
					// string frames are ignored
				}

			}
		} catch (MalformedURLException mue) {
			mue.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (in != null) {
				MultipartJpegInputStream.closeConnection();
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			MultipartJpegInputStream.closeConnection();
		}
		return null;
	}

	/**
	 * Each member is closed in its own try, so a null or already closed member does not stop the
	 * rest. Closing the socket ends the reader thread's readLine loop.
	 */
	private void clearSocket() {
		Log.i("READY", "clear SOCKET");
		try {
			mSocketInput.close();
		}catch (Exception e) {};
		mSocketInput = null;
		try {
			mSocketReader.close();
		}catch (Exception e) {};
		mSocketReader = null;
		try {
			mSocketAsync.cancel(true);
		}catch (Exception e) {};
		mSocketAsync = null;
		try {
			mSocket.close();
		}catch (Exception e) {};
		mSocket = null;
	}
	
	/**
	 * Uses the direct write path, so an ACK is never held behind the send gate or the queue.
	 */
	private void sendAck() {
		doQuery("ACK", true);
	}

	/**
	 * The old file is deleted before the fetch. If the fetch returns null, the write throws and is
	 * caught, which leaves no whitecal.jpg in the root directory.
	 */
	private void getWhiteCal() {
		try {
        	File cacheDir = new File(Define.ROOT_DIR());
    		cacheDir.mkdirs();
			// get the white calibration image
			File fileCacheItem = new File(cacheDir, "whitecal.jpg");
			if (fileCacheItem.exists()) {
				fileCacheItem.delete();
			}
			byte[] bytes = Utils.readHttpBySocket("https://" + Define.DEVICE_HOST() + ":80/white_cal.jpg");		
			FileOutputStream fos = new FileOutputStream(fileCacheItem);	
			fos.write(bytes);
			fos.flush();
			fos.close();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

    /**
     * Saves the socket streams for the sending methods, then reads lines on a new thread until
     * readLine returns null at the end of the stream or throws when clearSocket closes the socket.
     */
    private void branchSocket(final Socket socket) throws Exception {
    	
		mSocketInput = socket.getInputStream();
		mSocketOutput = socket.getOutputStream();
		
    	
		new Thread(new Runnable() {
			@Override
			public void run() {
		        try {
			        mSocketReader = new BufferedReader(
			                new InputStreamReader(mSocketInput));
			        String str = null;
		            while ((str = mSocketReader.readLine()) != null) {
		                Log.v("READY", "str : " + str);
		                	
		                Log.i("READY", "MSG, mSocketReader, SOCKET MSG : " + str);

						// ACK lines ("n,ACK": the comma keeps INVALID_PACKET out) are handled before
						// the NUL strip and before every other match, so an ACK never reaches
						// onMessageReceived.
						if (str.contains(",ACK")) {
							mIsAckReceived = true;
							Log.v("QQQ", "set ack received");
							checkQueries();
							continue;
						}

		                // strip a leading NUL character
		                if (str.length() > 0 && str.charAt(0) == 0) {
		                	str = str.substring(1);
		                }
		                
		                Log.v("READY", "call receiver, str : " + str);
		                // Every non-ACK line reaches onMessageReceived before the marker checks
		                // below, including lines those checks then handle.
		                onMessageReceived(str);

						// The markers are tested with contains in this order, and the first match
						// wins. Branches without continue, such as the lens and calibration lines,
						// also fall through to the key-report parse below.
						if (str.contains("FFFFFF")) {
							setConnectionState(CONNECTION_STATE.CONNECTION_STATE_WIFI);
							// Entering the Wi-Fi state queues VERSION_REQ. Its VER: reply fetches
							// the white calibration image and queues the SERIAL request, which
							// completes device identification.
							doQuery("VERSION_REQ", false);
							continue;
						}
						else if (str.contains("AAAAAA")) {
							setConnectionState(CONNECTION_STATE.CONNECTION_TRY_CONNECT_ALREADY_CONNECTED);
							continue;
						}
						else if (str.contains("BBBBBB")) {
							setConnectionState(CONNECTION_STATE.CONNECTION_STATE_CONNECTION_REQ_FROM_OTHER_DEVICE);
							continue;
						}
						else if (str.contains("CCCCCC")) {
							setConnectionState(CONNECTION_STATE.CONNECTION_STATE_CLEAN_BLOCK_MODE);
							continue;
						}
						else if (str.contains("CLOSE_BY_DISCONNECT_REQ")) {
							setConnectionState(CONNECTION_STATE.CONNECTION_STATE_CONNECT_FAILED);
							continue;
						}
						else if (str.contains("CLOSE_BY_CONNECT_REQ")) {
							setConnectionState(CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE);
							continue;
						}
						else if (str.contains("CAM_READY")) {
							Log.v("WE", "call cam ready");
							onPreviewReady();
							continue;
						}
						else if (str.contains("RSP_VAR:poweroff_timer")) {
							// do nothing
						}
						else if (str.contains("RSP_VAR:HAIR202_MAGCAL")) {
							// A line with at least three comma tokens uses the third as the ratio.
							// For example, "12,RSP_VAR:HAIR202_MAGCAL,1.25" sets 1.25.
							String[] token = str.split(",");
							if (token.length >= 3) {
								CameraData.getInstance().setHair202ThicknessRatio(Double.valueOf(token[2]));
							}
						}
						else if (str.contains("RSP_VAR:HAIR203_MAGCAL")) {
							String[] token = str.split(",");
							if (token.length >= 3) {
								CameraData.getInstance().setHair203ThicknessRatio(Double.valueOf(token[2]));
							}
						}
						else if (str.contains("ASL_LENSE")) {
							String[] token = str.split(",");
							// The lens data is the second comma token with its "ASL_LENSE:" prefix
							// removed.
							String lenseData = token[1].replaceAll("ASL_LENSE:", "");
							Log.v("WE", "onLenseDetect:" + lenseData);
							CameraData.getInstance().setLenseInfo(lenseData);
							onLenseDetect(lenseData);
						}
						else if (str.contains("VER:")) {
							// The version is the text after the last colon. For example,
							// "5,VER:1.2" gives "1.2".
							String[] tok = str.split(":");
							String version = tok[tok.length -1];

							Log.v("READY", "version : " + version);
							CameraData.getInstance().setCameraVersion(version);
							getWhiteCal();
							doGetVar("SERIAL");
							continue;
						}
						else if (str.contains("INVALID_PACKET")) {
							onPreviewFailed();
							continue;
						}
						else if (str.contains("MAGCAL")) {
							// The value is reset to 0 first, so a parse failure leaves 0 instead
							// of the previous value.
							SharedData.getInstance().setThicknessCal(0.0);
							try {
								String[] tokens = str.split(",");
								double thickness = Double.parseDouble(tokens[2]);
								SharedData.getInstance().setThicknessCal(thickness);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						else if (str.contains("RSP_ERR:SERIAL")) {
							Log.v("SERI", "rsp err -> find a WIFI_SERIAL");
							doGetVar("WIFI_SERIAL");
							continue;
						}
						else if (str.contains("RSP_VAR:SERIAL")) {
							Log.v("SERI", "str : " + str);
							ArrayList<DeviceInfo> list = LitePreference.getDeviceInfoList(mContext);

							// The line is uppercased and its last comma token is taken as the
							// serial. For example, "7,RSP_VAR:SERIAL,ab12" gives "AB12". A line
							// with fewer than three tokens falls back to the WIFI_SERIAL request.
							String[] serialTok = str.toUpperCase().split(",");
							if (serialTok == null || serialTok.length < 3) {
								doGetVar("WIFI_SERIAL");
								continue;
							}
							String serial = serialTok[serialTok.length-1];

							Log.v("SERI", "list.len : " + list.size() + ", serial : " + serial);

							DeviceInfo device = null;
							// The stored device list is searched by original serial number. When
							// nothing matches, a new entry is saved, so each serial is stored at
							// most once by this path.
							for (int i=0 ; i<list.size() ; i++) {
								DeviceInfo info = list.get(i);
								Log.v("SERI", "index : " + i + ", info : " + info);
                                if (info.getOrgSerialNumber().equals(serial)) {
                                    device = info;
                                    break;
                                }
							}
							Log.v("SERI", "device : " + device + ", serial : " + serial);
							if (device == null) {
								device = new DeviceInfo(serial);
								LitePreference.addDeviceInfo(mContext, device);
							}

							setCurrentDevice(device);
							continue;
						}
						else if (str.contains("RSP_VAR:WIFI_SERIAL")) {
							Log.v("SERI", "wifi str : " + str);
							ArrayList<DeviceInfo> list = LitePreference.getDeviceInfoList(mContext);

							String[] serialTok = str.toUpperCase().split(",");
							// A line with fewer than three tokens uses the literal fifteen-zero
							// serial, the same one the RSP_ERR:WIFI_SERIAL branch uses.
							String serial = "000000000000000";
							if (serialTok != null && serialTok.length >= 3) {
								serial = serialTok[serialTok.length - 1];
							}
							Log.v("SERI", "list.len : " + list.size() + ", wifi serial : " + serial);

							DeviceInfo device = null;
							for (int i=0 ; i<list.size() ; i++) {
								DeviceInfo info = list.get(i);
                                Log.v("SERI", "index : " + i + ", info : " + info);
                                if (info.getOrgSerialNumber().equals(serial)) {
                                    device = info;
                                    break;
                                }
							}
							Log.v("SERI", "device : " + device + ", wifi serial : " + serial);
							if (device == null) {
								device = new DeviceInfo(serial);
								LitePreference.addDeviceInfo(mContext, device);
							}

							setCurrentDevice(device);
							continue;
						}
						else if (str.contains("RSP_ERR:WIFI_SERIAL")) {
							Log.v("SERI", "rsp err wifi str : " + str);
							ArrayList<DeviceInfo> list = LitePreference.getDeviceInfoList(mContext);
							DeviceInfo device = null;
							for (int i=0 ; i<list.size() ; i++) {
								DeviceInfo info = list.get(i);
                                if (info.getOrgSerialNumber().equals("000000000000000")) {
                                    device = info;
                                    break;
                                }
							}
							if (device == null) {
								device = new DeviceInfo("000000000000000");
								LitePreference.addDeviceInfo(mContext, device);
							}

							setCurrentDevice(device);
							continue;
						}
						else if (str.contains("APINFO_RSP")) {
							continue;
						}
		                
		                // Any remaining line with exactly six comma tokens is a key report. For
		                // example, "00000015,a:1,b:0,c:0,d:0,e:0" sets the counter to 15, sends
		                // "00000016,ACK", and, if the first stored state was 0, fires the camera
		                // key down.
		                try {
		                	String[] tokens = str.split(",");
		                	if (tokens.length == 6) { // key state report
		                		mSendQueryMaps.remove(tokens[0]);
		                		{
		                			// Adopting the device's sequence number makes the ACK carry
		                			// the next number after it.
		                			mQueryNumber = Integer.parseInt(tokens[0]);
									sendAck();
		                		}
		                		int cb = Integer.parseInt(tokens[1].split(":")[1]);
		                		int ac = Integer.parseInt(tokens[2].split(":")[1]);
		                		int mu = Integer.parseInt(tokens[3].split(":")[1]);
		                		int md = Integer.parseInt(tokens[4].split(":")[1]);
		                		int ms = Integer.parseInt(tokens[5].split(":")[1]);
		                		
		                		// Only a transition fires a callback. A value other than 0 or 1
		                		// updates the stored state silently.
		                		if (cb != mCB) {
		                			mCB = cb;
		                			switch (mCB) {
		                			case 0:
			                			// The camera key-up is suppressed while Utils reports that
			                			// it is waiting for a camera resolution.
			                			if (!Utils.isNowWaitingCamResolution()) {
			                				onKey(KEY_ID.KEY_ID_MENU_CAMERA, KEY_STATE.KEY_STATE_UP);
			                			}
			                			setBright();
		                				break;
		                			case 1:
		                				onKey(KEY_ID.KEY_ID_MENU_CAMERA, KEY_STATE.KEY_STATE_DOWN);
		                				break;
		                			}
		                		}

		                		if (ac != mAC) {
		                			mAC = ac;
		                			switch (mAC) {
		                			case 0:
		                				onKey(KEY_ID.KEY_ID_MENU_MODE, KEY_STATE.KEY_STATE_UP);
			                			setBright();
		                				break;
		                			case 1:
		                				onKey(KEY_ID.KEY_ID_MENU_MODE, KEY_STATE.KEY_STATE_DOWN);
		                				break;
		                			}
		                		}
		                		
		                		if (mu != mMU) {
		                			mMU = mu;
		                			switch (mMU) {
		                			case 0:
		                				onKey(KEY_ID.KEY_ID_MENU_UP, KEY_STATE.KEY_STATE_UP);
			                			setBright();
		                				break;
		                			case 1:
		                				onKey(KEY_ID.KEY_ID_MENU_UP, KEY_STATE.KEY_STATE_DOWN);
		                				break;
		                			}
		                		}
		                		
		                		if (md != mMD) {
		                			mMD = md;
		                			switch (mMD) {
		                			case 0:
		                				onKey(KEY_ID.KEY_ID_MENU_DOWN, KEY_STATE.KEY_STATE_UP);
			                			setBright();
		                				break;
		                			case 1:
		                				onKey(KEY_ID.KEY_ID_MENU_DOWN, KEY_STATE.KEY_STATE_DOWN);
		                				break;
		                			}
		                		}
		                		
		                		if (ms != mMS) {
		                			mMS = ms;
		                			if (mIsIdleMoisture) {
		                				mIsIdleMoisture = false;
		                				onIdle(mMS);
										// The sleep runs on the reader thread, so no socket lines
										// are read during these 100 ms.
										Thread.sleep(100);
										doQuery("MD:00,PV:0,RS:0,MS:1", false);
									}
									else {
										onMoisture(mMS);
									}
                                    // After handling, the stored value returns to 0. Reports of 3
                                    // and then 3 again both reach onMoisture(3), while a following
                                    // 0 fires nothing.
                                    mMS = 0;
		                		}
		                	}
		                }
		                catch (Exception e) {
		                	e.printStackTrace();
		                }
		            }
		        } 
		        catch (Exception e) {
		            e.printStackTrace();
		        }
			}
		}).start();
	}

	/**
	 * A null device is ignored. Otherwise the device is stored as current, and when there was no
	 * current device or its serial differs, the device is marked not yet notified and
	 * ACTION_NEW_DEVICE_ATTACHED is broadcast. The same serial is stored with no broadcast.
	 */
	protected void setCurrentDevice(DeviceInfo device) {
		DeviceInfo currentDevice = LitePreference.getCurrentDevice(getContext());
		Log.v("DEV", "set, current : " + currentDevice + ", device : " + device);
		if (device != null) {
			Log.v("DEV", "input, device : " + device);
			LitePreference.setCurrentDevice(getContext(), device);

			if(currentDevice != null) {
				if (!currentDevice.getOrgSerialNumber().equals(device.getOrgSerialNumber())) {
					Log.v("DEV", "send broadcast..");
					LitePreference.setNotNoticationedDevice(mContext, device);
					mContext.sendBroadcast(new Intent("ACTION_NEW_DEVICE_ATTACHED"));
				}
			}
			else {
				Log.v("DEV", "send broadcast..");
				LitePreference.setNotNoticationedDevice(mContext, device);
				mContext.sendBroadcast(new Intent("ACTION_NEW_DEVICE_ATTACHED"));
			}
		}
	}

	/**
	 * Returns the network name only when Wi-Fi is on and the link speed is positive, otherwise
	 * null. Android usually returns the name in quotes, which the contains checks in the ping loop
	 * still match.
	 */
	private String getWifiName() {
		WifiManager manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		if (manager != null && manager.isWifiEnabled()) {
			WifiInfo wifiInfo = manager.getConnectionInfo();
			if (wifiInfo.getLinkSpeed() > 0) {
				return wifiInfo.getSSID();
			}
		}
		return null;
	}

	/**
	 * Only nulls the field; the running loop sees this within one second and exits.
	 */
	private void clearPing() {
		Log.v("CON", "clear ping..");
		mCameraPingThread = null;
	}

	/**
	 * Does nothing while the field holds a thread. Otherwise it starts a loop that, once a second,
	 * connects to a device network whose name holds one of the listed prefixes, or disconnects
	 * when none matches.
	 */
	public void makeCameraPing() {
		if (mCameraPingThread == null) {
			try {
				mCameraPingThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The loop ends once clearPing clears the field or a new ping thread
							// replaces this one, and it is checked once per second.
							while (mCameraPingThread == Thread.currentThread()) {
								String wifiName = getWifiName();
								if (!TextUtils.isEmpty(wifiName) && (wifiName.contains("ASL_") || wifiName.contains("ASI_") || wifiName.contains("ASW_")
										 || wifiName.contains("ACM_") || wifiName.contains("API_"))) {
									// The first matching name is only recorded. A change to a
									// different matching name marks the state as connecting and
									// opens a new socket.
									if (mPrevAPName == null) {
										mPrevAPName = wifiName;
									}
									else if (!wifiName.equals(mPrevAPName)) {
										mPrevAPName = wifiName;
										setConnectionState(CONNECTION_STATE.CONNECTION_STATE_WIFI_CONNECTING);
										makeSocket();
									}
									// The listed states mean that a device reply has already set
									// the state, so the loop leaves them alone. In the connecting
									// state a socket is reopened every pass, closing the previous
									// one, until a reply changes the state. Any other state
									// restarts the connection.
									switch (getConnectionState()) {
										case CONNECTION_TRY_CONNECT_ALREADY_CONNECTED:
										case CONNECTION_STATE_WIFI:
										case CONNECTION_STATE_CONNECTION_REQ_FROM_OTHER_DEVICE:
										case CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE:
										case CONNECTION_STATE_CONNECT_FAILED:
										case CONNECTION_STATE_CLEAN_BLOCK_MODE:
											// do nothing
											break;
										case CONNECTION_STATE_WIFI_CONNECTING:
											makeSocket();
											break;
										default:
											setConnectionState(CONNECTION_STATE.CONNECTION_STATE_WIFI_CONNECTING);
											makeSocket();
											break;
									}
								}
								// 연결이 끊기면 접속종료
								else {
									// With no device network, the state becomes disconnected and
									// the socket is closed once. Later passes see the disconnected
									// state and do nothing.
									switch (getConnectionState()) {
										case CONNECTION_STATE_DISCONNECTED:
											break;
										default:
											setConnectionState(CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED);
											clearSocket();
											break;
									}
								}
								Thread.sleep(1000);
							}

						} catch (Exception e) {
							Log.v("READY", "exception?");
							Log.e("READY", e.toString(), e);
							e.printStackTrace();
						}
					}
				});
				mCameraPingThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Queues CONNECT_REQ through the normal gated queue.
	 */
	public void disconnectPrevSocket() {
		mQueryNumber ++;

		doQuery("CONNECT_REQ", false);
	}

	/**
	 * Queues DISCONNECT_REQ through the normal gated queue.
	 */
	public void disconnectCurrentSocket() {
		mQueryNumber ++;

		doQuery("DISCONNECT_REQ", false);
	}

	/**
	 * clear nulls the ping field, so makeCameraPing starts a fresh thread, and the old loop stops
	 * because the field no longer holds it.
	 */
	public void disconnectTest() {
		clear();
		makeCameraPing();
	}

	/**
	 * Called after each key-up transition; its body is empty, so those calls have no effect.
	 */
	private void setBright() {
	}

}
