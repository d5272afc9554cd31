/*
 * Entry activity that checks runtime permissions, prepares storage folders, copies the bundled
 * Product assets to storage, preloads sounds, and then opens either a diagnosis or settings screen
 * or a phone or tablet home screen. Control runs from onCreate to checkPermission. While anything
 * is missing, it goes out to the system permission request and comes back through
 * onRequestPermissionsResult, which calls checkPermission again. Once all pass, launchActivity
 * starts the next screen for a result. When that screen returns, onActivityResult finishes this
 * activity, and onDestroy then disconnects the camera and removes the color filter.
 */
package com.talvatia.lite.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.talvatia.lite.activity.phone.PhoneHomeActivity;
import com.talvatia.lite.activity.tablet.TabletHomeActivity;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.SoundManager;
import com.talvatia.lite.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MainActivity extends ConnectActivity {

    private static final String TAG = "TEST";

    /**
     * Request code for the single runtime-permission request; onRequestPermissionsResult ignores
     * results carrying any other code.
     */
    private static final int REQUEST_CODE_PERMISSION = 0;
    private static final int REQUEST_CODE_OVERLAY_PERMISSION = 1;

    /**
     * Used twice: as the asset subfolder whose files are listed and opened, and as the folder name
     * appended to ROOT_DIR for the copies.
     */
    public static final String PRODUCT_ROOT_FOLDER = "Product";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("FMF", "onCreate");
        Utils.dummy(this);
        checkPermission();
    }

    /**
     * Runs on a new thread so asset copying and the database read stay off the main thread.
     * Nothing waits for it, because checkPermission calls launchActivity right after starting it,
     * so the next screen may open before the copy has finished.
     */
    private void createDataFolder() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mkdirs(new File(Define.USER_THUMBNAIL_DIR()), true);
                mkdirs(new File(Define.VIEW_TAKEN_FOLDER()), false);
                try {
                    // If list or any open throws, the outer catch ends the loop and the remaining
                    // assets are not copied. Failures inside assetsFileCopy are caught there, so
                    // the loop goes on after them.
                    String[] list = getAssets().list(PRODUCT_ROOT_FOLDER);
                    for (String file : list) {
                        InputStream inputStream = getAssets().open(PRODUCT_ROOT_FOLDER + "/" + file);
                        assetsFileCopy(inputStream, PRODUCT_ROOT_FOLDER, file);
                    }
                } catch (IOException e) {
                    Log.e("FOLDER", e.toString(), e);
                }

                // Kept in its own try so that an asset failure does not skip this step; the user
                // list is only read to log each entry's customer_dir_path.
                try {
                    JSONArray diag_folderList = DBHelper.getUserList(getActivity());
                    for (int i = 0; i < diag_folderList.length(); i++) {
                        Log.v("FOLDER", "diagFolder : " + diag_folderList.getJSONObject(i).getString("customer_dir_path"));
                    }
                } catch (Exception e) {
                    Log.e("DB", e.toString(), e);
                }
            }
        }).start();
    }

    /**
     * Goes on only when every required permission passes. Otherwise checkFunctionPermission has
     * already issued the request, and this method runs again from onRequestPermissionsResult.
     */
    private void checkPermission() {
        if (checkFunctionPermission()) {
            createDataFolder();
            // These folders are made on the main thread while the thread from createDataFolder may
            // already be running.
            mkdirs(new File(Define.ROOT_DIR()), true);
            mkdirs(new File(Define.TEMP_DIR()), true);

            //사운드 미리 로딩
            SoundManager.getInstance(this);
            launchActivity();
        }
    }

    /**
     * Skips the system check for permissions that are not needed on this OS level. For example, on
     * API 30 WRITE_EXTERNAL_STORAGE returns true without any check, while ACCESS_FINE_LOCATION
     * breaks out of the switch and is checked with checkSelfPermission.
     */
    private boolean _checkPermission(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_MEDIA_LOCATION:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    return true;
                } else {
                    break;
                }
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    return true;
                } else {
                    break;
                }
        }

        // Below M, permissions are granted at install time, so there is nothing to check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean result = (PackageManager.PERMISSION_DENIED != checkSelfPermission(permission) ? true : false);
            return result;
        } else {
            return true;
        }
    }

    /**
     * Collects every permission that _checkPermission reports as missing and asks for all of them
     * in one request. Returns true only when none are missing. Below M, _checkPermission returns
     * true on every path, so the list stays empty there.
     */
    private boolean checkFunctionPermission() {
        boolean result = true;
        List<String> permissionList = new ArrayList<>();

        if (_checkPermission(Manifest.permission.CAMERA) == false) permissionList.add(Manifest.permission.CAMERA);
        if (_checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) == false) permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (_checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == false) permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (_checkPermission(Manifest.permission.ACCESS_MEDIA_LOCATION) == false) permissionList.add(Manifest.permission.ACCESS_MEDIA_LOCATION);
        if (_checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == false) permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (_checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == false) permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionList.isEmpty() == false) {
            String[] permissionStrings = new String[permissionList.size()];
            permissionStrings = permissionList.toArray(permissionStrings);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissionStrings, REQUEST_CODE_PERMISSION);
            }

            result = false;
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_PERMISSION) {
            Log.i(TAG, "REQUEST_CODE_PERMISSION");
            for (int i = 0; i < grantResults.length; i++) {
                Log.i(TAG, "permissions[" + i + "]:" + permissions[i]);
                Log.i(TAG, "grantResults[" + i + "]:" + grantResults[i]);

                // Whichever rationale check matches, the result is the same dialog followed by a
                // return. The checks only decide which call to showPermissionInfoDlg is reached.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        android.util.Log.e(TAG,"shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)" + shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE));
                        android.util.Log.e(TAG,"shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)" + shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                        /* 권한 허용을 다시 묻지 않기 체크 */
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_MEDIA_LOCATION)) {
                                showPermissionInfoDlg();
                                return;
                            }
                            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                showPermissionInfoDlg();
                                return;
                            }
                            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                showPermissionInfoDlg();
                                return;
                            }
                        }
                        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            showPermissionInfoDlg();
                            return;
                        }
                    }
                    Log.i(TAG, "REQUEST_CODE_PERMISSION return");
                    showPermissionInfoDlg();
                    return;
                }
            }
            // Also reached when grantResults is empty, since the loop then does nothing.
            // checkPermission then either launches the next screen or requests the missing
            // permissions again.
            checkPermission();
        }
    }

    /**
     * The dialog cannot be cancelled, and both buttons finish the activity. Yes first opens this
     * app's system details page so the user can grant permissions there, and the app must then be
     * started again.
     */
    private void showPermissionInfoDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.NeedWritePermissionInfo)
                .setCancelable(false)
                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private boolean checkOverlayPermission() {
        return true;
    }

    private void makeShotcut() {
        SharedPreferences pref = getSharedPreferences("pref", Activity.MODE_PRIVATE);
        String appCode = pref.getString("check", "");

        if (pref.getString("check", "").isEmpty()) {
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcutIntent.setClassName(this, this.getClass().getName());
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);

            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.icon));
            intent.putExtra("duplicate", false);
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            sendBroadcast(intent);
        }

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("check", "exist");
        editor.commit();
    }

    private void showCannotUseAppDlg() {
        AramDialog.getInstance().showDialog(new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(R.string.UnableUseApp)
                .setCancelable(false)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .create());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v("FMF", "onConfigurationChanged, newConfig : " + newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Chooses the next screen and starts it with request code 0, so onActivityResult will finish
     * this activity once that screen returns.
     */
    private void launchActivity() {
        // Set on every path, before any branching on the intent's action.
        LitePreference.setBoolean(this, "FROM_LAUNCHER", true);
        Log.v("FMF", "onStart");

        /*
         * 외부에서 diagnosis / setting 액션으로 호출된 경우 해당 화면으로 바로 이동
         */
        Intent parent_intent = getIntent();
        Log.v("DINO", "intent : " + parent_intent);

        if (parent_intent != null) {
            String action = parent_intent.getAction();

            if (!TextUtils.isEmpty(action)) {
                // The match uses startsWith, so any action that begins with this prefix is routed
                // here.
                if (action.startsWith("com.talvatia.activity.diagnosis")) {
                    // The camera is connected only on the two external-action paths; the
                    // home-screen path does not connect it here.
                    connectCamera();
                    // FROM_DINO is put on the incoming intent before its extras are copied, so the
                    // forwarded intent carries it.
                    parent_intent.putExtra("FROM_DINO", true);
                    // All extras of the incoming intent are forwarded, together with FROM_DINO set
                    // to true and the caller as referrer, which the reply goes to.
                    Intent i = new Intent(this, getMyClass(getActivity(), "DiagnosisActivity")).putExtras(parent_intent)
                            .putExtra(Intent.EXTRA_REFERRER, ActivityCompat.getReferrer(this));
                    startActivityForResult(i, 0);
                    // Drops the incoming intent from the activity once it has been forwarded.
                    setIntent(null);
                    return;
                } else if (action.startsWith("com.talvatia.activity.setting")) {
                    connectCamera();
                    parent_intent.putExtra("FROM_DINO", true);
                    // Unlike the diagnosis path, this forward adds no referrer.
                    Intent i = new Intent(this, getMyClass(getActivity(), "SettingActivity")).putExtras(parent_intent);
                    startActivityForResult(i, 0);
                    setIntent(null);
                    return;
                }
            }
        }

        // Passed on to the home screen, with false when the launching intent did not set it.
        boolean bGeneral = getIntent().getBooleanExtra("GENERAL_SETTING", false);
        if (isPhone()) {
            Intent i = new Intent(MainActivity.this, PhoneHomeActivity.class).putExtra("GENERAL_SETTING", bGeneral);
            startActivityForResult(i, 0);
        } else {
            Intent i = new Intent(MainActivity.this, TabletHomeActivity.class).putExtra("GENERAL_SETTING", bGeneral);
            startActivityForResult(i, 0);
        }
    }

    /**
     * Copies one asset stream to ROOT_DIR + folder_name/file_name, replacing any existing file of
     * that name. Both streams are closed on every path.
     */
    public void assetsFileCopy(InputStream inputStream, String folder_name, String file_name) {
        FileOutputStream fos = null;
        try {
            // ROOT_DIR is joined to folder_name with no separator added between them.
            File folder = new File(Define.ROOT_DIR() + folder_name);
            mkdirs(folder, true);
            File outFile = new File(folder, file_name);
            // Copies in 1024-byte chunks. For example, a 2500-byte asset is written as 1024, 1024
            // and 452 bytes.
            byte[] buffer = new byte[1024];
            int read;
            fos = new FileOutputStream(outFile);

            // The loop stops when read returns -1 at the end of the stream.
            while ((read = inputStream.read(buffer, 0, buffer.length)) > 0) {
                fos.write(buffer, 0, read);
                fos.flush();
            }

            fos.close();
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes both streams even when a read or write throws. Streams already closed above
            // are closed again here, and any IOException is ignored.
            try {
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
        disconnectCamera();
        removeColorFilter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("FMF", "disonncet");
        finish();
    }
}
