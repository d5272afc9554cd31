/*
 * Static helpers for a camera-based analysis app. They decode, rotate, mirror and re-encode
 * bitmaps, map result names to product image paths, copy files and migrate stored media, show
 * dialogs, and fetch data over raw HTTP. The dialog and timer helpers share static state:
 * mWaitingDialog, mProgressDialog, mProgressTimer, mCancelTimer and one Handler. Every show*
 * method dismisses both tracked dialogs before it builds a new one. startProgressTimer and
 * stopProgressTimer are meant to be called as a pair around a wait.
 */
package com.talvatia.lite.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.ui.Define;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Every member is static and no instances are used, so the dialog and timer fields below are
 * shared by every caller in the process.
 */
public class Utils {

    public static boolean USE_HORIZONTAL = false;
    public static final boolean USER_WEBVIEW = false;
    public static final boolean DELETE_FILE = true;

    /**
     * Starts at 0, so the first setTime call reports milliseconds since the epoch rather than a
     * real gap.
     */
    private static long mTime;
    /**
     * Logs the milliseconds since the previous call, tagged with the caller's number; calls at
     * times 1000 and 1250 log "gab : 250".
     */
    public static void setTime( int line ) {
        long cur = Calendar.getInstance().getTimeInMillis();
        long gab = cur - mTime;
        Log.v("TIME", line + ", gab : " + gab);
        mTime = cur;
    }

    /**
     * Rotates about the centre with filtering, and the output is sized to the rotated bounds, so a
     * 90-degree turn of a 480x640 bitmap gives 640x480. When a new bitmap is made the input is
     * recycled, so callers must use only the returned bitmap. On OutOfMemoryError the input is
     * returned unrotated and not recycled.
     */
    public static Bitmap rotate(Bitmap bitmap, int degree) {
        if ( degree == 0 || bitmap == null ) return bitmap;

        Matrix matrix = new Matrix();
        matrix.preRotate(degree, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);

        Bitmap  temp = null;
        try {
            temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap may hand back the source object itself, and recycling it then would
            // destroy the value this method returns.
            if (bitmap != temp) {
                bitmap.recycle();
                bitmap = temp;
            }
        } catch (OutOfMemoryError err ) {
            err.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Same as rotate, with an optional horizontal flip applied after the rotation, so the image is
     * mirrored in its output orientation. A degree of 0 returns early, so mirroring alone is never
     * done here.
     */
    public static Bitmap rotate(Bitmap bitmap, int degree, boolean bMirror ) {
        if ( degree == 0 || bitmap == null ) return bitmap;

        Matrix matrix = new Matrix();
        matrix.preRotate(degree, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
        if ( bMirror ) matrix.postScale(-1f,1f);

        Bitmap  temp = null;
        try {
            temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (bitmap != temp) {
                bitmap.recycle();
                bitmap = temp;
            }
        } catch (OutOfMemoryError err ) {
            err.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Always PNG, whatever the caller encodes.
     */
    public static Bitmap.CompressFormat getCompressFormat() {
        return Bitmap.CompressFormat.PNG ;
    }

    /**
     * Builds "which_compare_target" in lower case; which "Skin", compare "Acne", target "Good"
     * gives "skin_acne_good".
     */
    public static String getRecommendProductFilePath( String dname, String which, String target, String compare ) {
        String fname = String.format("%s_%s_%s", which, compare, target).toLowerCase();
        return getRecommendProductFilePath(dname, fname );
    }

    /**
     * Builds "which_target" in lower case; which "Hair" with target 3 gives "hair_3".
     */
    public static String getRecommendProductFilePath( String dname, String which, int target) {
        String fname = String.format("%s_%s", which, String.valueOf(target)).toLowerCase();
        return getRecommendProductFilePath(dname, fname );
    }

    /**
     * Filled on the first getProductRename call and never changed afterwards.
     */
    private static HashMap<String, String> mFileNames = new HashMap<>();
    /**
     * Maps a lower-case result name to a product image base name. The trailing digit follows each
     * table's own order: good, careneeded and intensivecare map to 0, 1 and 2, moisture uses
     * moisture, normal and dry, and sebum uses oily, combination and dry.
     */
    public static String getProductRename(String fname) {
        if ( mFileNames.size() == 0 ) {
            mFileNames.put("hair_exposureofscalp_careneeded","product_hair_exposure_of_scalp_1");
            mFileNames.put("hair_exposureofscalp_good","product_hair_exposure_of_scalp_0");
            mFileNames.put("hair_exposureofscalp_intensivecare","product_hair_exposure_of_scalp_2");
            mFileNames.put("hair_hairdensity_careneeded","product_hair_density_1");
            mFileNames.put("hair_hairdensity_good","product_hair_density_0");
            mFileNames.put("hair_hairdensity_intensivecare","product_hair_density_2");
            mFileNames.put("hair_hairlossstatus_careneeded","product_hair_loss_1");
            mFileNames.put("hair_hairlossstatus_good","product_hair_loss_0");
            mFileNames.put("hair_hairlossstatus_intensivecare","product_hair_loss_2");
            mFileNames.put("hair_hairporestatus_careneeded","product_hair_pore_status_1");
            mFileNames.put("hair_hairporestatus_good","product_hair_pore_status_0");
            mFileNames.put("hair_hairporestatus_intensivecare","product_hair_pore_status_2");
            mFileNames.put("hair_hairthickness_careneeded","product_hair_thickness_1");
            mFileNames.put("hair_hairthickness_good","product_hair_thickness_0");
            mFileNames.put("hair_hairthickness_intensivecare","product_hair_thickness_2");
            mFileNames.put("hair_keratinofscalp_careneeded","product_hair_keratin_of_scalp_1");
            mFileNames.put("hair_keratinofscalp_good","product_hair_keratin_of_scalp_0");
            mFileNames.put("hair_keratinofscalp_intensivecare","product_hair_keratin_of_scalp_2");
            mFileNames.put("hair_scalpstatus_careneeded","product_hair_scalp_status_1");
            mFileNames.put("hair_scalpstatus_good","product_hair_scalp_status_0");
            mFileNames.put("hair_scalpstatus_intensivecare","product_hair_scalp_status_2");
            mFileNames.put("hair_cuticlestatus_careneeded","product_hair_cuticle_1");
            mFileNames.put("hair_cuticlestatus_good","product_hair_cuticle_0");
            mFileNames.put("hair_cuticlestatus_intensivecare","product_hair_cuticle_2");
            mFileNames.put("skin_acne_careneeded","product_acne_1");
            mFileNames.put("skin_acne_good","product_acne_0");
            mFileNames.put("skin_acne_intensivecare","product_acne_2");
            mFileNames.put("skin_melanin_careneeded","product_melanin_1");
            mFileNames.put("skin_melanin_good","product_melanin_0");
            mFileNames.put("skin_melanin_intensivecare","product_melanin_2");
            mFileNames.put("skin_moisture_dry","product_moisture_elasticy_2");
            mFileNames.put("skin_moisture_moisture","product_moisture_elasticy_0");
            mFileNames.put("skin_moisture_normal","product_moisture_elasticy_1");
            mFileNames.put("skin_pore_careneeded","product_pore_1");
            mFileNames.put("skin_pore_good","product_pore_0");
            mFileNames.put("skin_pore_intensivecare","product_pore_2");
            mFileNames.put("skin_sebum_combination","product_sebum_1");
            mFileNames.put("skin_sebum_dry","product_sebum_2");
            mFileNames.put("skin_sebum_oily","product_sebum_0");
            mFileNames.put("skin_sensitivity_careneeded","product_sensitivity_1");
            mFileNames.put("skin_sensitivity_good","product_sensitivity_0");
            mFileNames.put("skin_sensitivity_intensivecare","product_sensitivity_2");
            mFileNames.put("skin_wrinkle_careneeded","product_wrinkle_1");
            mFileNames.put("skin_wrinkle_good","product_wrinkle_0");
            mFileNames.put("skin_wrinkle_intensivecare","product_wrinkle_2");
        }

        // Names absent from the table pass through unchanged, so callers can always use the result
        // as a file name.
        if ( mFileNames.get(fname) == null ) return fname;
        return mFileNames.get(fname);
    }

    /**
     * Checks whether the file exists under the original name plus each extension, but returns the
     * path built from the renamed base. For example, with dname "/d", fname "skin_acne_good" and
     * an existing "/d/skin_acne_good.png", it returns "/d/product_acne_0.png".
     */
    public static String getRecommendProductFilePath(String dname, String fname ) {
        String filePath = String.format("%s/", dname );

        String rename = getProductRename(fname);
        // Extensions are tried in this order, so a .jpg wins over a .png of the same name.
        String[]    EXTS = new String[] {".jpg", ".png", ".bmp"};
        for ( String ext : EXTS ) {
            File file = new File( filePath, fname + ext);
            if (file.exists()) {
                Log.v("HTML", "filePath:" + filePath + ", fileName : " + fname + ", res : " + rename + ", ext : " + ext);
                return filePath + rename + ext;
            }
        }

        Log.v("HTML", "filePath:" + filePath + ", fileName : " + fname + ", res : " + rename);
        // When no extension matches, the renamed path is returned without an extension.
        return filePath + rename;
    }
    /**
     * Returns JPEG bytes prepared for display. On a phone the frame is cropped to 480x640 at the
     * given offsets and rotated to 640x480. A front camera's image is then flipped horizontally.
     * For a back camera on a non-phone device, data is returned untouched.
     */
    public static byte[] getNativeCameraMirror(Context context, byte[] data, int camID, int offsetX, int offsetY ) {
        int width = 640;
        int height = 480;
        // Crop width on phones; the crop height is the literal 640 below, so the crop is portrait
        // before rotation.
        final int WH = 480;

        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(camID, camInfo);

        Bitmap  clip = null;
        if ( ConnectActivity.isPhone(context) ) {
            Bitmap bmp = Utils.decodeByteArray(data, 0, data.length);
            int degree = camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
            // The crop must fit inside the decoded frame: offsetX + 480 must not exceed its width
            // and offsetY + 640 must not exceed its height, or createBitmap throws.
            clip = Bitmap.createBitmap(bmp, offsetX, offsetY, WH, 640);
            // A front camera turns 270 degrees and a back camera 90, and either way the 480x640
            // crop becomes 640x480.
            clip = Utils.rotate(clip, degree);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encoding here means data holds the rotated crop even when the camera is not
            // front-facing and the mirror step below is skipped.
            clip.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            try {
                baos.flush();
                data = baos.toByteArray();
                baos.close();
            } catch ( Exception ex ) {
            }
        }

        Log.v("CAM", "info.facing : " + camInfo.facing);
        // Only front-camera frames are mirrored.
        if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            Matrix matrix = new Matrix();
            matrix.preScale(-1.0f, 1.0f);
            // On non-phone devices clip is still null here, so the original bytes are decoded;
            // that image must be at least 640x480 for the next step.
            if (clip == null) clip = Utils.decodeByteArray(data, 0, data.length);
            // A -1 x-scale with a full 640x480 region flips left and right without changing the
            // size.
            Bitmap rotatedBitmap = Bitmap.createBitmap(clip, 0, 0, width, height, matrix, false);

            // FOR TEST
            String srcFName = com.talvatia.lite.ui.Define.ROOT_DIR() + "/src.png";
            // Both encodes below write to this same path, the second replacing the first, and both
            // paths are deleted further down, so no file is left behind.
            String dstFName = com.talvatia.lite.ui.Define.ROOT_DIR() + "/dst.png";

            try {
                FileOutputStream fos = new FileOutputStream(dstFName);
                clip.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();

                fos = new FileOutputStream(dstFName);
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch ( Exception ex ) {
            }
            // clip is recycled only after both encodes that read it have finished.
            clip.recycle();

            // The mirrored bitmap becomes the returned JPEG at quality 100.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            try {
                baos.flush();
                data = baos.toByteArray();
                baos.close();
            } catch ( IOException ex ){
                Log.e("BITMAP", ex.toString(), ex );
            }

            rotatedBitmap.recycle();

            // Deletes the scratch paths; delete simply returns false for a path that was never
            // created.
            File srcF = new File(srcFName);
            File dstF = new File(dstFName);
            srcF.delete();
            dstF.delete();
        }

        // Holds either the re-encoded JPEG or, for a back camera on a non-phone device, the
        // caller's array.
        return data;
    }

    /**
     * Always animates from 0, so the bar restarts from empty even if it already showed a value.
     */
    public static void setProgress(ProgressBar progress, int to) {
        progress.startAnimation(new ProgressBarAnimation(progress, 0, to));
    }

    /**
     * Moves a ProgressBar's value linearly between two numbers over the animation's run.
     */
    static class ProgressBarAnimation extends Animation {
        private ProgressBar progressBar;
        private float from;
        private float  to;

        public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
            this.progressBar = progressBar;
            this.from = from;
            this.to = to;

            // Duration is 10 ms per progress unit, so 0 to 75 runs for 750 ms. A decreasing range
            // gives a negative value, which the clamp below turns into 0.
            int du = (int) (10f * (to - from));
            Log.v("DU", "to : " + to + ", from : " + from + "(int) (10 * (to - from)) : " + du);
            setDuration(Math.max(du, 0));
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // interpolatedTime has already passed through the animation's interpolator; halfway
            // through 0 to 80 with the default linear curve this sets 40.
            float value = from + (to - from) * interpolatedTime;
            progressBar.setProgress((int) value);
        }
    }


    private static final int BUFFER_SIZE = 2048;
    /**
     * 2048 * 256 = 524288 bytes, which is both the initial size and the growth step of the
     * accumulation array.
     */
    private static final int ONE_CLUSTER_SIZE = BUFFER_SIZE * 256;
    /**
     * Reads the stream to its end into a growing array and returns an exact-length copy. A read
     * error stops the loop and keeps the bytes gathered so far. The stream is always closed, so
     * callers must not use it afterwards.
     */
    public static byte[] getBytesFromInputStream( InputStream is ) {
        byte[] result = new byte[ONE_CLUSTER_SIZE];
        byte[] buffer = new byte[8 * 1024];
        int physicalSize = 0;
        try {
            int read, _read = 0;
            while( (read = is.read(buffer)) >= 0 ) {
                _read += read;
                // One growth step is always enough, because a single read returns at most 8192
                // bytes. Sixty-four full reads fill 524288 bytes exactly, and the sixty-fifth read
                // pushes the total to 532480, so the array grows to 1048576.
                if ( _read > result.length ) {
                    byte[] tmp = new byte[result.length + ONE_CLUSTER_SIZE];
                    System.arraycopy(result, 0, tmp, 0, physicalSize);
                    result = tmp;
                }

                // Copies before physicalSize advances, so the new chunk lands right after the
                // bytes already kept.
                System.arraycopy(buffer,0, result, physicalSize, read );
                physicalSize = _read;
            }
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }

        // Trims to the bytes actually read; an empty stream yields a zero-length array.
        byte[] tmp = new byte[physicalSize];
        System.arraycopy(result, 0, tmp,0, physicalSize);

        try {
            is.close();
        } catch (Exception ex ) {
            ex.printStackTrace();
        }

        return tmp;
    }


    /**
     * Despite its name, this converts a dip value to pixels using the display density; at density
     * 3.0, 16 dip returns 48.
     */
    public static float getDipFromPx(Context context, float fdipValue) {
        DisplayMetrics rDisplayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(rDisplayMetrics);

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fdipValue, rDisplayMetrics);
    }


    /**
     * Calls a no-argument method named GetDisplayValue through reflection. getDeclaredMethod sees
     * only methods declared on the object's own runtime class, not inherited ones.
     */
    public static int getDisplayValue(Object obj) {
        try {
            Method method = obj.getClass().getDeclaredMethod("GetDisplayValue");
            return (Integer) method.invoke(obj);
        } catch ( Exception ex ) {
            Log.e("ERR", ex.toString() );
            // Any failure returns 0: a missing method, an access error, a non-Integer result, or a
            // null obj.
            return 0;
        }
    }

    /**
     * Set only by showProgressDialog and cleared by dismissProgressDialog.
     */
    private static Dialog       mProgressDialog = null;
    /**
     * A Handler built without a Looper is bound to the thread that first loads this class, and
     * every Runnable posted below runs there.
     */
    private static Handler      mHandler = new Handler();
    /**
     * The single tracked dialog shared by the message, yes/no and select dialogs and by the
     * delayed waiting dialog from startProgressTimer.
     */
    private static Dialog       mWaitingDialog = null;
    /**
     * Non-null from startProgressTimer until stopProgressTimer; isNowWaitingCamResolution reads
     * it.
     */
    private static Timer        mProgressTimer = null;
    /**
     * Holds at most one pending 10-second cancel callback at a time.
     */
    private static Timer        mCancelTimer = null;


    public static void showDisconnectDialog( Context context ) {
        showMessageDialog( context, context.getString(R.string.ConnectionFail));
    }

    /**
     * The empty listener still closes the dialog, because AlertDialog buttons dismiss it by
     * default.
     */
    public static void showMessageDialog(final Context context, String message) {
        DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        showMessageDialog(context, message, context.getResources().getString(R.string.OK), lis);
    }

    /**
     * With an empty button label no button is added. Because the dialog is not cancelable, it then
     * stays until dismissDialog or another show* call closes it.
     */
    public static void showMessageDialog(Context context, String message, String button, DialogInterface.OnClickListener lis) {
        // Closing both tracked dialogs first keeps at most one of them on screen and in the
        // fields.
        dismissDialog();
        dismissProgressDialog();

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(message);
        if ( !TextUtils.isEmpty(button) ) dialog.setNeutralButton( button, lis );

        mWaitingDialog = dialog.create();
        mWaitingDialog.setCancelable(false);
        AramDialog.getInstance().showDialog(mWaitingDialog);
    }

    /**
     * Same as the 4-argument form, but it always uses a positive button and can attach a dismiss
     * listener.
     */
    public static void showMessageDialog( Context context, String message, String button, DialogInterface.OnClickListener lis, DialogInterface.OnDismissListener dismiss ) {
        dismissDialog();
        dismissProgressDialog();

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(message);
        dialog.setPositiveButton( button, lis );

        mWaitingDialog = dialog.create();
        if ( dismiss != null ) mWaitingDialog.setOnDismissListener(dismiss);
        mWaitingDialog.setCancelable(false);
        AramDialog.getInstance().showDialog(mWaitingDialog);
    }

    /**
     * If ProgressDialog.show throws, mProgressDialog stays null, because the dismiss call just
     * above cleared it.
     */
    public static void showProgressDialog( Context context, String message ) {
        dismissDialog();
        dismissProgressDialog();

        try {
            mProgressDialog = ProgressDialog.show(context, null, message);
            AramDialog.getInstance().showDialog(mProgressDialog);
        } catch (Exception ex) {
            Log.e("DIALOG", ex.toString(), ex);
        }
    }

    /**
     * Neither button text nor listener is checked. Both buttons close the dialog, and it cannot be
     * cancelled with back.
     */
    public static void showYesNoDialog( Context context, String message, String yes, String no, DialogInterface.OnClickListener yescall, DialogInterface.OnClickListener nocall ) {
        Log.v("READY","showYesNo, context : " + context + ", mWaitingDialog : " + mWaitingDialog );
        dismissDialog();
        dismissProgressDialog();

        mWaitingDialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(yes, yescall )
                .setNegativeButton(no, nocall)
                .create();
        mWaitingDialog.setCancelable(false);
        AramDialog.getInstance().showDialog( mWaitingDialog );
        Log.v("READY", "mWaitingDialog call... why?");
    }

    /**
     * Unlike the other dialogs this one keeps the default cancelable setting. A list tap or back
     * press closes it, but the field keeps the reference until the next dismissDialog.
     */
    public static void showSelectDialog( Context context, String[] array, DialogInterface.OnClickListener call ) {
        dismissDialog();
        dismissProgressDialog();
        mWaitingDialog = new AlertDialog.Builder(context)
                .setItems(array, call).create();
        AramDialog.getInstance().showDialog( mWaitingDialog );
    }

    /**
     * The field is cleared even when dismiss throws, so a failed dismiss is not retried.
     */
    public static void dismissProgressDialog() {
        if ( mProgressDialog != null ) {
            try {
                mProgressDialog.dismiss();
            } catch ( Exception ex ) {
                ex.printStackTrace();
            }
            mProgressDialog = null;
        }
    }

    /**
     * Same clearing rule as dismissProgressDialog, applied to the shared waiting dialog.
     */
    public static void dismissDialog() {
        if ( mWaitingDialog != null ) {
            try {
                mWaitingDialog.dismiss();
            } catch ( Exception ex ) {
                ex.printStackTrace();
            }
            mWaitingDialog = null;
        }
    }

    public static void fileCopy( String inputPath, String outputPath ) {
        fileCopy(new File(inputPath), new File(outputPath));
    }

    /**
     * Does nothing if the source is missing. Otherwise it creates or overwrites out and moves
     * src.size() bytes in one channel transfer. Exceptions are printed and not rethrown.
     */
    public static void fileCopy( File in, File out ) {
        try {
            Log.v("EXTRA", "fileCopy from source : " + in + ", to : " + out + ", source exist : " + in.exists());
            if ( in.exists() ) {
                FileInputStream fis = new FileInputStream(in);
                FileOutputStream fos = new FileOutputStream(out);

                FileChannel src = fis.getChannel();
                FileChannel dst = fos.getChannel();
                src.transferTo(0, src.size(), dst);

                src.close();
                dst.close();
                fis.close();
                fos.close();

                // New File objects are built only for the log line that reports whether both paths
                // exist.
                File  srcF = new File( in.toString() );
                File  dstF = new File( out.toString() );
                Log.v("EXTRA", "copy complete, source exist : " + srcF.exists() + ", dest exist : " + dstF.exists());
            }
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Buffers the whole input in memory before writing, then closes both streams.
     */
    public static void fileCopy( InputStream in, OutputStream out ) {
        try {
            out.write( getBytesFromInputStream( in ) );
            out.flush();
            out.close();
            in.close();
        } catch ( Exception ex ) {
            Log.e("EXTRA", ex.toString(), ex );
        }
    }
    
    /**
     * Copies a file or directory tree recursively. Unlike the fileCopy methods, it lets
     * IOException reach the caller.
     */
    public static void copyFolder(File src, File dest) throws IOException{
        if(src.isDirectory()){

            //if directory not exists, create it
            if(!dest.exists()){
                // mkdir creates only one level; that is enough because each directory's parent was
                // created one recursion level earlier, but the top-level dest's parent must
                // already exist.
                dest.mkdir();
            }

            //list all the directory contents
            String files[] = src.list();

            // Entries come in whatever order File.list returns.
            for (String file : files) {
                //construct the src and dest file structure
                File srcFile = new File(src, file);
                File destFile = new File(dest, file);
                //recursive copy
                copyFolder(srcFile,destFile);
            }

        }else{
            //if file, then copy it
            //Use bytes stream to support all file types
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dest);

            byte[] buffer = new byte[1024];

            int length;
            //copy the file content in bytes
            while ((length = in.read(buffer)) > 0){
                out.write(buffer, 0, length);
            }

            in.close();
            out.close();
            Log.d("CPFILE","copy : " + src.getPath() + " -> " + dest.getPath());
        }
    }

    /**
     * Re-roots an existing file whose parent folder is named CustomerProfile or Customer (any
     * case). "/a/Customer/x.jpg" becomes a path to x.jpg under Define.USER_IMAGE_DIR().
     */
    public static String convertPath(String path) {
        File file = new File(path);
        // Directories and missing paths are returned unchanged.
        if ( file.isFile() == false ) return path;

        // Only existing files get this far, so parent is always the file's parent directory.
        File     parent = file.isFile() ? file.getParentFile() : file;
        String    fn = file.getName();
        String    pn = parent.getName();

        if ( pn.equalsIgnoreCase("CustomerProfile" ) ) {
            file = new File(Define.USER_THUMBNAIL_DIR(), fn );
            return file.getPath();
        } else if ( pn.equalsIgnoreCase( "Customer" ) ) {
            file = new File(Define.USER_IMAGE_DIR(), fn );
            return file.getPath();
        }

        return path;
    }


    // Android Q(10)버전 migration 관련
    public static boolean needMigration( Context context ) {
        // On Android 10 and later this checks whether MediaStore still lists files to migrate. On
        // earlier versions it checks whether the legacy external folder exists.
        boolean newVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if ( newVersion ) {
            Cursor  c =  getFileCursor( context );
            long    count = 0;
            if ( c != null ) {
                count = c.getCount();
                c.close();
            }
            // True only when the query returned at least one row; a null cursor counts as none.
            return count <= 0 ? false : true;
        }
        File    path = new File( Environment.getExternalStorageDirectory().getPath() + "/TalvaTia/Beautifulist");
        return  path.exists();
    }

    /**
     * Queries MediaStore's external Files table for non-media and image entries. The caller must
     * close the returned cursor, which can be null.
     */
    private static Cursor getFileCursor( Context context ) {
        ContentResolver     resolver = context.getContentResolver();
        Uri                 collection = MediaStore.Files.getContentUri("external");

        boolean  newVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

        // OWNER_PACKAGE_NAME and RELATIVE_PATH exist only from Android 10, so the older projection
        // leaves them out.
        String[] projection =  newVersion ? new String[]{
                                                    MediaStore.Files.FileColumns._ID,
                                                    MediaStore.Files.FileColumns.DATA,
                                                    MediaStore.Files.FileColumns.OWNER_PACKAGE_NAME,
                                                    MediaStore.Files.FileColumns.RELATIVE_PATH,
                                                    MediaStore.Files.FileColumns.MEDIA_TYPE,
                                                    MediaStore.Files.FileColumns.MIME_TYPE,
                                                    MediaStore.Files.FileColumns.DISPLAY_NAME } :
                                            new String[] { MediaStore.Files.FileColumns._ID,
                                                    MediaStore.Files.FileColumns.DATA,
                                                    MediaStore.Files.FileColumns.MEDIA_TYPE,
                                                    MediaStore.Files.FileColumns.MIME_TYPE,
                                                    MediaStore.Files.FileColumns.DISPLAY_NAME };

        // From Android 10, rows are matched by owning package; before that, by a DATA path
        // pattern. Both forms also require media type none or image.
        String selection =     newVersion ? MediaStore.Files.FileColumns.OWNER_PACKAGE_NAME + "=? AND (" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " +  MediaStore.Files.FileColumns.MEDIA_TYPE + "=? )" :
                                            MediaStore.Files.FileColumns.DATA + " LIKE ? AND (" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " +  MediaStore.Files.FileColumns.MEDIA_TYPE +"=?)";
        // The values match the placeholders in order: owner or path pattern first, then the two
        // media types.
        String[] selectionArgs =  newVersion ? new String[] { context.getPackageName(), String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_NONE), String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) } :
                            new String[] { "%TalvaTia%", String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_NONE), String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) };

        Cursor    c = resolver.query( collection, projection, selection, selectionArgs, null );

        return  c;
    }

    /**
     * Copies each listed row into Define.EX_ROOT_DIR() under its RELATIVE_PATH. Images are
     * re-encoded and other files are copied byte for byte. Before Android 10 it copies the legacy
     * folder into Define.ROOT_DIR() instead.
     */
    public static boolean doMigration( Context context ) {
        boolean newVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if ( newVersion ) {
            Cursor  c =  getFileCursor( context );

            ContentResolver     resolver = context.getContentResolver();
            if ( c != null ) {
                c.getCount();
                // An empty result skips the loop, and the method still returns true.
                if( c.moveToFirst() ) {
                    int ccount = 0;
                    File    dst = null;
                    do{
                        ++ccount;
                        int columID = c.getColumnIndex(MediaStore.Files.FileColumns._ID);
                        String strId = columID >= 0 ? c.getString(columID) : null;
                        // A non-numeric id becomes -1, and the row is logged and skipped.
                        long rowId = TextUtils.isDigitsOnly(strId) ? Long.parseLong(strId) : -1;

                        if (rowId > 0) {
                            // The content Uri is built from the id, so reading works without
                            // direct file access.
                            Uri contentUri = MediaStore.Files.getContentUri("external", rowId);

                            String    copyFrom = null;
                            int        columDATA = c.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                            if ( columDATA >= 0 ) copyFrom = c.getString(columDATA);

                            File       f = new File( copyFrom );
                            File       root = null;
                            String    fname = f.getName();

                            int        columRelativePath = c.getColumnIndex(MediaStore.Files.FileColumns.RELATIVE_PATH);
                            // RELATIVE_PATH, such as a folder path relative to the storage root,
                            // is kept so the copy lands in the same subfolder layout.
                            String  relativePath = columRelativePath >= 0 ? c.getString(columRelativePath) : "";
                            Log.d("doMigration","dataPath : " + copyFrom + " -> " + relativePath);


                            int        columMediaType = c.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
                            String    mediaType = columMediaType >= 0 ? c.getString(columMediaType)  : "";

                            int        columMimeType = c.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
                            String    mimeType = columMimeType >= 0 ? c.getString(columMimeType) : "";

                            if ( mimeType != null && mimeType.startsWith("image") ) {
                                // Turns the MIME subtype into a format name: "image/png" gives PNG
                                // and "image/jpeg" gives JPEG. The subtype must match a
                                // CompressFormat constant.
                                Bitmap.CompressFormat      format = Bitmap.CompressFormat.valueOf( mimeType.split("/")[1].toUpperCase() );
                                try {
                                    // The decoded bitmap is re-encoded at quality 100 instead of
                                    // having its bytes copied.
                                    Bitmap bmp = MediaStore.Images.Media.getBitmap( context.getContentResolver(), contentUri);
                                    if ( bmp != null ) {
                                        root = new File( Define.EX_ROOT_DIR(), relativePath);
                                        if ( !root.exists() ) root.mkdirs();

                                        dst = new File( root, fname);
                                        // An existing target is deleted first, so repeated
                                        // migrations replace earlier copies.
                                        if (dst.exists()) dst.delete();

                                        FileOutputStream fos = new FileOutputStream(dst);
                                        bmp.compress( format, 100, fos);
                                        fos.flush();
                                        fos.close();
                                        bmp.recycle();
                                    }
                                } catch (IOException err) {
                                    Log.e("doMigration", err.getMessage() );
                                }
                            } else {
                                try {
                                    // Non-image rows are streamed unchanged in 8 KB chunks.
                                    InputStream is = resolver.openInputStream(contentUri);
                                    root = new File( Define.EX_ROOT_DIR(), relativePath);
                                    if ( !root.exists() ) root.mkdirs();

                                    dst = new File( root, fname);
                                    if (dst.exists()) dst.delete();

                                    FileOutputStream    fos = new FileOutputStream( dst );
                                    byte[] buffer = new byte[8192];
                                    int read = 0;
                                    while((read = is.read(buffer)) != -1){
                                        fos.write(buffer, 0, read);
                                    }
                                    fos.flush();
                                    fos.close();
                                    is.close();
                                } catch ( Exception ex ) {
                                    Log.e("doMigration", ex.getMessage() );
                                }
                            }
                            // dst is declared outside the loop, so when this row failed before
                            // assigning it, the log shows the previous row's target.
                            Log.d("doMigration","COPY, cnt : " + ccount + ", _id:" + rowId  + ", data:" + copyFrom + " -> " + (dst != null ? dst.getPath() : "NULL") + ", " + mediaType + ", " + mimeType );
                        } else {
                            Log.d("doMigration","COPY,  cnt : " + ccount + ", _id:" + rowId + ", not valid data!!!!" );
                        }
                    } while( c.moveToNext() );
                }

                c.close();
                // Returns true whenever the query produced a cursor, even if some rows failed to
                // copy.
                return  true;
            }
            // A null cursor means the query could not run.
            return false;
        }

        // Before Android 10 the whole legacy folder is copied recursively.
        File    src = new File( Environment.getExternalStorageDirectory().getPath() + "/TalvaTia/Beautifulist");
        File    dst = new File( Define.ROOT_DIR());
        try {
            Utils.copyFolder( src, dst );
        } catch ( IOException ex ) {
            Log.e("doMigration", "Failed to copy file!!! -> " + ex.getMessage());
            // A failure may leave a partial copy in the destination.
            return false;
        }
        return  true;
    }

    /**
     * Broadcasts that the cover image should show, then after 300 ms replaces the waiting dialog
     * with a "Waiting" progress dialog on the handler's thread. If a canceler is given, it runs on
     * that thread 10 s after the dialog appears unless stopProgressTimer cancels it first.
     */
    public static void startProgressTimer(final Context context, final Runnable canceler) {

        // The actions are bare strings with no package scope; receivers must register for these
        // exact names.
        context.sendBroadcast(new Intent("ACTION_SHOW_COVER_IMAGE"));

        Log.v("WE", "start timer?");
        mProgressTimer = new Timer();
        // If stopProgressTimer runs within these 300 ms, the task never fires and no dialog
        // appears.
        mProgressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.v("WE", "in timter?");
                // TimerTask runs on the Timer's own thread, so the dialog work is posted to
                // mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if ( mWaitingDialog != null ) {
                            mWaitingDialog.dismiss();
                            mWaitingDialog = null;
                        }

                        // Cancelling the older timer keeps only one pending canceler.
                        if ( mCancelTimer != null ) {
							mCancelTimer.cancel();
                            mCancelTimer = null;
						}
						
                        if ( canceler != null ) {
                            mCancelTimer = new Timer();
                            mCancelTimer.schedule(new TimerTask() {
                                @Override public void run() {
                                    mHandler.post( canceler );
                                    // The field is cleared from the timer thread, not the handler
                                    // thread.
                                    mCancelTimer = null;
                                }

                            }, 10000 );
                        }

                        try {
                            // Kept in mWaitingDialog, so dismissDialog and any later show* call
                            // close it too.
                            mWaitingDialog = ProgressDialog.show(context, null, context.getString( R.string.Waiting ) );
                            // Clears the field when the dialog closes by any route, so a stale
                            // reference is not dismissed later.
                            mWaitingDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
                                @Override public void onDismiss(DialogInterface dialog) {
                                    mWaitingDialog = null;
                                }
                            });
                        } catch (Exception ex) {
                            try {
                                Log.e("DIALOG", ex.toString(), ex);
                            } catch (Exception ex2 ) {
                                ex2.printStackTrace();
                                mWaitingDialog = null;
                            }
                        }
                    }
                });
            }
        }, 300 );
    }

    /**
     * Stops the delayed dialog, hides the cover image, closes the waiting dialog and cancels any
     * pending canceler.
     */
    public static void stopProgressTimer(Context context ) {
        Log.v("WE", "stop timer?");
        if ( mProgressTimer != null ) {
            mProgressTimer.cancel();
            mProgressTimer = null;
        }

        context.sendBroadcast(new Intent("ACTION_HIDE_COVER_IMAGE"));

        // Posted instead of run directly, so it runs after any dialog-showing Runnable the timer
        // already queued, and that dialog is closed too.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if ( mWaitingDialog != null ) {
                    mWaitingDialog.dismiss();
                    mWaitingDialog = null;
                }
            }
        });

        if ( mCancelTimer != null ) {
            mCancelTimer.cancel();
            mCancelTimer = null;
        }
    }

    /**
     * Stays true after the dialog appears, because the timer field is cleared only by
     * stopProgressTimer.
     */
    public static boolean isNowWaitingCamResolution() {
        return mProgressTimer != null;
    }

    public static void dummy(Context context ) {

    }

    /**
     * Creates the file if needed, then appends or overwrites according to append. IO errors are
     * printed and not rethrown.
     */
    public static void writeFileString( String fname, String msg, boolean append ) {
        try {
            File    f = new File( fname );
            if ( !f.exists() ) f.createNewFile();
            FileWriter fw = new FileWriter(f, append );
            fw.write(msg);
            fw.close();
        } catch( IOException ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the whole file as one string, or null if it cannot be opened or read.
     */
    public static String readFileAsString( String fname ) {
        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader bufferedReader = null;

        String result = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(fname));
            char[] buffer = new char[1024];
            int length;
            while ((length=bufferedReader.read(buffer))!=-1) {
                stringBuffer.append(String.valueOf(buffer, 0, length));
            }
            bufferedReader.close();
            result = stringBuffer.toString();
        } catch (FileNotFoundException ex) {
            Logger.getLogger(Utils.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex ) {
            Logger.getLogger(Utils.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally {
            if ( bufferedReader != null ) {
                try {
                    bufferedReader.close();
                } catch (IOException ex) {
                    Logger.getLogger(Utils.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

        return result;
    }

    /**
     * Encodes as JPEG at quality 100, so transparency is not kept.
     */
    public static InputStream getStreamFromBitmap( Bitmap bmp ) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bitmapdata = baos.toByteArray();

        ByteArrayInputStream bais = new ByteArrayInputStream(bitmapdata);
        return bais;
    }

    /**
     * Recycling is possible here because the stream already holds its own copy of the encoded
     * bytes.
     */
    public static InputStream getStreamFromResource( Context context, int resID ) {
        Bitmap  bmp = Utils.decodeResource(context.getResources(), resID );
        InputStream is = getStreamFromBitmap( bmp );
        bmp.recycle();
        return  is;
    }

    public static InputStream getStreamFromResourceName( Context context, String resName ) {
        // Looks the name up among this package's drawables; an unknown name yields id 0.
        int resID = context.getResources().getIdentifier(resName, "drawable", context.getPackageName() );
        InputStream  is = getStreamFromResource( context, resID );
        return is;
    }

    /**
     * Matches names exactly and case-sensitively, giving Pore 0 through CuticleStatus 12 in the
     * order listed. Any other name gives -1.
     */
    public static int getModeNameIndex(String modeName) {
        int modeIndex = -1;

        if( modeName.equals("Pore") ) {
            modeIndex = (0);
        } else if( modeName.equals("Melanin")) {
            modeIndex = (1);
        } else if( modeName.equals("Acne")) {
            modeIndex = (2);
        } else if( modeName.equals("Wrinkle")){
            modeIndex = (3);
        } else if( modeName.equals("Sensitivity")){
            modeIndex = (4);
        } else if( modeName.equals("HairLoss")){
            modeIndex = (5);
        } else if( modeName.equals("ScalpStatus")){
            modeIndex = (6);
        } else if( modeName.equals("HairDensity")){
            modeIndex = (7);
        } else if( modeName.equals("KeratinOfScalp")){
            modeIndex = (8);
        } else if( modeName.equals("ExposureOfScalp")){
            modeIndex = (9);
        } else if( modeName.equals("HairThickness")){
            modeIndex = (10);
        } else if( modeName.equals("HairPoreStatus")){
            modeIndex = (11);
        } else if( modeName.equals("CuticleStatus")){
            modeIndex = (12);
        }

        return modeIndex;
    }

    /**
     * Running type 0 uses the skin colour and 1 the hair colour; any other type falls back to
     * black.
     */
    public static int getDefaultColor(Context context) {
        int type = ConnectActivity.getRunningType(context);
        switch(type) {
            case 0: {
                return context.getResources().getColor( R.color.color_skin );
            }

            case 1:
                return  context.getResources().getColor(R.color.color_hair );
        }
        return Color.BLACK;
    }

    /**
     * On a phone, picks the first size from the end of the supported picture list that is taller
     * than 640 and also a supported preview size, and applies it to both. Otherwise, or when
     * nothing qualifies, it uses 640x480. The parameters are applied to the camera before being
     * returned.
     */
    public static Camera.Parameters setCameraParams(final Context context, Camera camera, int camID) {
        Camera.Parameters parameters = camera.getParameters();
        boolean demanded = false;

        if ( ConnectActivity.isPhone(context) ) {
            List<Camera.Size> msize = parameters.getSupportedPictureSizes();
            int msizeSize = msize.size();
            List<Camera.Size> psize = parameters.getSupportedPreviewSizes();
            for (int i = 0; i < msizeSize; ++i) {
                // Scans from the last entry to the first; list order is up to the device.
                Camera.Size size = msize.get(msizeSize - i - 1);
                if (size.height > 640) {
                    for (Camera.Size s : psize) {
                        if (size.width == s.width && size.height == s.height) {
                            Log.v("SIZE", "shot, size, x : " + size.width + ", y : " + size.height);
                            parameters.setPreviewSize(size.width, size.height);
                            parameters.setPictureSize(size.width, size.height);
                            demanded = true;
                            break;
                        }
                    }
                    // Leaves the outer loop as soon as the inner loop finds a match.
                    if (demanded) break;
                }
            }
        }

        if ( demanded == false ) {
            parameters.setPictureSize(640, 480);
            parameters.setPreviewSize(640, 480);
        }
        camera.setParameters(parameters);

        return parameters;
    }

    /**
     * Modifies and returns the caller's Options object when one is given, so its settings are
     * overwritten.
     */
    private static BitmapFactory.Options getOptions( BitmapFactory.Options options ) {
        if ( options == null ) options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPreferQualityOverSpeed = true;
        // With no density scaling, decoded bitmaps keep their pixel size.
        options.inScaled = false;
        options.inDither = false;

        return options;
    }

    public static Bitmap decodeFile( String fname ) {
        return BitmapFactory.decodeFile( fname, getOptions(null) );
    }

    public static Bitmap  decodeFile( String fname, BitmapFactory.Options options ) {
        return BitmapFactory.decodeFile( fname, getOptions(options) );
    }

    public static Bitmap decodeStream(InputStream stream, Rect padding) {
        return BitmapFactory.decodeStream(stream, padding, getOptions(null) );
    }

    public static Bitmap decodeStream(InputStream stream) {
        return BitmapFactory.decodeStream(stream, null, getOptions(null) );
    }

    public static Bitmap decodeStream(InputStream stream, Rect outPadding, BitmapFactory.Options options) {
        return BitmapFactory.decodeStream(stream, outPadding, getOptions(options) );
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
        return BitmapFactory.decodeByteArray(data, offset, length, getOptions(null) );
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options options) {
        return BitmapFactory.decodeByteArray(data, offset, length, getOptions(options) );
    }

    /**
     * Unlike the other decode helpers, the resource variants skip getOptions, so density scaling
     * and the default config apply.
     */
    public static Bitmap decodeResource( Resources res, int resId ) {
        return BitmapFactory.decodeResource( res, resId );
    }

    public static Bitmap decodeResource( Resources res, int resId, BitmapFactory.Options options ) {
        return BitmapFactory.decodeResource( res, resId, options );
    }

    /**
     * Non-numeric input is returned unchanged after printing the parse error.
     */
    public static String getAgeUnit( Context context, String str_age ) {
        try {
            int age = Integer.parseInt( str_age );
            return getAgeUnit(context, age );
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
        return str_age;
    }

    /**
     * Buckets ages by decade: 35 gives Age30 and 85 gives Age80. Anything under 20, negatives
     * included, gives Age10.
     */
    public static String getAgeUnit( Context context, int age ) {
        if ( age < 20 ) return  context.getString( R.string.Age10 );
        if ( age < 30 ) return  context.getString( R.string.Age20 );
        if ( age < 40 ) return  context.getString( R.string.Age30 );
        if ( age < 50 ) return  context.getString( R.string.Age40 );
        if ( age < 60 ) return  context.getString( R.string.Age50 );
        if ( age < 70 ) return  context.getString( R.string.Age60 );
        if ( age < 80 ) return  context.getString( R.string.Age70 );
        return  context.getString( R.string.Age80 ) ;
    }

    /**
     * Code "100" accepts modes 1, 2, 4, 5, 6 and 7, "202" accepts 10, 11, 12 and 14, and "203"
     * accepts 15 and 17. Any other code returns false.
     */
    public static boolean isCompatibleLense(int mode, String manufactCode) {
        if( manufactCode.equals("100")) {
            if(mode == 2 || mode == 4 || mode == 7 || mode == 6 || mode == 5 || mode == 1) {
                return true;
            }
        } else if ( manufactCode.equals("202")) {
            if(mode == 10 || mode == 11 || mode == 12 || mode == 14) {
                return true;
            }
        } else if ( manufactCode.equals("203")) {
            if(mode == 15 || mode == 17) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a plain-socket HTTP/1.0 GET and returns exactly Content-Length body bytes. It returns
     * null if no Content-Length header is found or any step throws.
     */
    public static byte[] readHttpBySocket( String url ) {
        byte[]  bytes = null;
        Socket s = null;
        try {
            Log.v("CCC", "start try" );
            URL url2 = new URL( url );
            String server = url2.getHost();
            String f = url2.getFile();
            // With no port in the URL, the scheme's default port is used.
            int    port = url2.getPort() == -1 ? url2.getDefaultPort() : url2.getPort();

            Log.v("CCC", "websiteAddress : " + server + ", file : " + f );
            s = new Socket( server, port );
            Log.v("CCC", "clientSocket : " + s );
            s.setTcpNoDelay(true);
            s.setSoLinger(true, 5 * 1000);
            // Each blocking read waits at most 5 s before throwing, which ends the fetch with
            // null.
            s.setSoTimeout(5 * 1000);

            InputStream is = s.getInputStream();
            OutputStream os = s.getOutputStream();

            // HTTP/1.0 with Connection: Close makes the server send the body in one piece and then
            // close.
            String send = "GET "
                            + f + " HTTP/1.0\r\n"
                            + "Accept: */*\r\n"
                            + "Host: " + server + "\r\n"
                            + "Connection: Close\r\n"
                            + "\r\n";
            os.write( send.getBytes() );

            os.flush();

            Log.v("CCC", "is.available() : " + is.available() );

            byte    c;
            int     count = 0;
            int     size = 0;
            byte    buf[] = new byte[4096];

            // read's -1 becomes byte -1 and ends the loop. A 0 byte or any byte of 0x80 or above
            // also ends it, because the cast makes those values non-positive.
            while( (c = (byte)is.read()) > 0 ) {
                Log.v("CCC", "c : " + String.format("0x%x", c ) );
                // buf gathers one header line at a time, including its trailing CR. A line over
                // 4096 bytes overflows buf, and the catch then returns null.
                if ( c == 0xa ) {
                    String str = new String( buf, 0, count);
                    Log.v("CCC", "str : " + str );
                    // The prefix match is exact and case-sensitive, with a single space after the
                    // colon.
                    if (str.startsWith("Content-Length: ") ) {
                        str = str.replaceAll("Content-Length: ", "").replace("\r","").replace("\n","");
                        Log.v("CCC", "con str : " + str );

                        int tmp;
                        for (int i = 0 ; i < str.length(); ++i ) {
                            tmp = str.charAt(i);
                            String pos = String.format("%d", tmp);
                            Log.v("CCC", pos );
                        }

                        // Consuming exactly two bytes assumes Content-Length is the last header,
                        // followed directly by the blank CRLF line.
                        is.read(); // end
                        is.read(); // end

                        // A non-numeric length throws NumberFormatException, which the catch turns
                        // into a null result.
                        size = Integer.parseInt( str );
                        if ( size < 0 ) throw new IOException( "Content-Length : " + size );
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] chunk = new byte[8 * 1024];
                        int read = 0;
                        int n;
                        // Stops once size bytes are read, or earlier if the stream ends; a short
                        // body is returned as it is.
                        while( read < size && (n = is.read(chunk, 0, Math.min(chunk.length, size - read))) >= 0 ) {
                            body.write(chunk, 0, n);
                            read += n;
                            Log.v("CCC", "read : " + read + ", length : " + size );
                        }
                        bytes = body.toByteArray();
                        Log.v("CCC", "final read : " + read + ", length : " + size );
                        // Only the first Content-Length header is used.
                        break;
                    } else count = 0;
                } else buf[count++] = c;
            }
        } catch ( Exception ex ) {
            Log.e("CCC", ex.toString(), ex );
        } finally {
            if ( s != null ) {
                try {
                    s.close();
                } catch ( Exception ex ) {
                    Log.e("CCC", ex.toString(), ex );
                }
            }
        }

        // Null unless a Content-Length line was found and parsed.
        return  bytes;

    }

}
