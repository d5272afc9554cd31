/*
 * Shows the groups stored through DBHelper in a list and lets the user add, rename and delete
 * them, sizing its own window to 70% by 60% of the display. onCreate attaches a hidden footer row
 * with a name field for new groups; refreshList rebuilds the adapter from DBHelper.getGroupList
 * after every change. Row clicks toggle a "CHECKED" flag on each row's JSON object, and onClick
 * and the button states read those flags to decide what rename and delete act on. Rename is a
 * two-step mode: the rename button's label switches between Rename and OK, and the delete button's
 * label switches to Cancel. Both the footer field and the rename editor take Enter on key-up as
 * confirmation.
 */
package com.talvatia.lite.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.JSONAdapter;
import com.talvatia.lite.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupListActivity extends ConnectActivity {
    private static final String TAG = "TEST";
    /**
     * Placeholder view handed to the adapter and to the list; it is detached while the new-group
     * footer is open and restored by clearInputModule.
     */
    private View mEmptyView = null;
    /**
     * Footer row holding the new-group name field, created once in onCreate and toggled between
     * GONE and VISIBLE instead of being removed.
     */
    private View mFooterView = null;
    private TextView mNewGroupName = null;
    /**
     * Replaced by a new adapter on every refreshList, so code that reads items must go through
     * this field rather than keep an older adapter.
     */
    private JSONAdapter<JSONObject> mAdapter = null;
    private Handler mHandler = new Handler();
    /**
     * Row being renamed, set by the rename button and cleared after a successful update;
     * updateItem saves only when this is non-null.
     */
    private JSONObject mCurrentEditItem = null;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.group_list_activity);

        mEmptyView = findViewById(android.R.id.empty);
        mFooterView = getLayoutInflater().inflate(
                R.layout.group_list_item_footer, null);
        mNewGroupName = (TextView) mFooterView.findViewById(R.id.group_name);
        // Enter creates a group from the footer text, but only on ACTION_UP, so a single key press
        // is handled once and the ACTION_DOWN event is passed on.
        mNewGroupName.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        boolean flag = false;
                        String name = mNewGroupName.getText().toString();
                        // An empty name or one that exactly equals an existing group_name
                        // (case-sensitive String.equals) shows an alert instead of writing to the
                        // database.
                        if (TextUtils.isEmpty(name) == false) {
                            JSONArray array = DBHelper
                                    .getGroupList(GroupListActivity.this);
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    if (array.getJSONObject(i)
                                            .getString("group_name")
                                            .equals(name)) {
                                        flag = true;
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (flag) {
                                showAlert(R.string.ExistGroupName);
                            } else {
                                DBHelper.addGroup(GroupListActivity.this, name);
                                refreshList();
                                clearInputModule();
                            }
                        } else {
                            showAlert(R.string.EmptyGroupName);
                        }

                        // Consumes the key-up so Enter does not also reach the field as text
                        // input.
                        return true;
                    }
                }

                return false;
            }
        });

        ListView list = (ListView) findViewById(R.id.group_list_view);
        list.addFooterView(mFooterView);
        // The footer is attached while hidden and is shown only by the new-group button.
        mFooterView.setVisibility(View.GONE);
        refreshList();
    }

    /**
     * Rebuilds the list from the database, then either restores the old scroll spot or, if exactly
     * one row was added, scrolls to the group with the highest group_id, which is taken to be the
     * new one.
     */
    private void refreshList() {
        ListView list = (ListView) findViewById(R.id.group_list_view);

        JSONArray array = DBHelper.getGroupList(this);
        // Starts at -1 so an empty list, or one whose ids all fail to parse, leaves it negative
        // and disables the scroll-to-new branch below.
        int newGroupId = -1;
        for (int i = 0; i < array.length(); i++) {
            try {
                int id = array.getJSONObject(i).getInt("group_id");
                newGroupId = Math.max(newGroupId, id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // lastX is the first visible position and lastY that row's top offset in pixels; both stay
        // 0 when nothing is drawn yet.
        int lastX = 0;
        int lastY = 0;
        int oldCount = -1;
        if (list != null) {
            lastX = list.getFirstVisiblePosition();
            View childFirstView = list.getChildAt(0);
            if (childFirstView != null) {
                lastY = childFirstView.getTop();
            }
        }

        // oldCount stays -1 on the first call from onCreate, so the first build always takes the
        // restore branch.
        if (mAdapter != null) {
            oldCount = mAdapter.getCount();
        }
        mAdapter = new JSONAdapter<JSONObject>(this, array, list, null,
                mEmptyView) {
            // Inflates a row or reuses convertView, fills name and member count, and paints the
            // checkbox and background from the row's CHECKED flag.
            public View getView(final int position, View convertView,
                    ViewGroup parent) {
                Log.v("GG", "getView..");
                View v = null;

                if (convertView == null) {
                    v = getLayoutInflater().inflate(R.layout.group_list_item,
                            null);
                } else {
                    v = convertView;
                }

                try {
                    JSONObject json = getItem(position);
                    String group_name = json.getString("group_name");
                    String customer_count = json.getString("customer_count");
                    ((TextView) v.findViewById(R.id.group_name))
                            .setText(group_name);
                    ((TextView) v.findViewById(R.id.group_count_member))
                            .setText(customer_count);

                    // A row without a CHECKED key is treated as unchecked.
                    boolean checked = json.has("CHECKED") ? json
                            .getBoolean("CHECKED") : false;
                    ImageView chkBox = (ImageView) v
                            .findViewById(R.id.btn_checkbox);
                    if (checked) {
                        chkBox.setImageResource(R.drawable.check_on_normal_skin);
                        v
                                .setBackgroundResource(R.drawable.table_cell_bg_selected_skin);
                    } else {
                        chkBox.setImageResource(R.drawable.check_off_normal);
                        v
                                .setBackgroundResource(R.drawable.table_cell_bg_normal);
                    }

                    // The listener is attached again on each bind, so it always closes over the
                    // current position.
                    v.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            boolean isDisable = false;
                            String name = ((TextView) findViewById(R.id.btn_rename_group))
                                    .getText().toString();
                            // While renaming, the selection is locked
                            if (getString(R.string.OK).equals(name)) {
                                return;
                            }

                            JSONObject json = getItem(position);
                            try {
                                boolean checked = json.has("CHECKED") ? json
                                        .getBoolean("CHECKED") : false;
                                // The flag is stored in the adapter's JSON object so the state
                                // survives view recycling, and the clicked view is repainted at
                                // once.
                                checked = !checked;
                                json.put("CHECKED", checked);
                                isDisable = checked;
                                ImageView chkBox = (ImageView) v
                                        .findViewById(R.id.btn_checkbox);
                                if (checked) {
                                    chkBox
                                            .setImageResource(R.drawable.check_on_normal_skin);
                                    v
                                            .setBackgroundResource(R.drawable.table_cell_bg_selected_skin);
                                } else {
                                    chkBox
                                            .setImageResource(R.drawable.check_off_normal);
                                    v
                                            .setBackgroundResource(R.drawable.table_cell_bg_normal);
                                }

                                // Recounts all checked rows; for example, with two rows checked,
                                // new-group and rename are disabled and delete is enabled; with
                                // exactly one, rename is enabled too.
                                int selectedCount = 0;
                                for (int i = 0; i < mAdapter.getCount(); i++) {
                                    JSONObject json2 = mAdapter.getItem(i);
                                    try {
                                        checked = json2.has("CHECKED") ? json2
                                                .getBoolean("CHECKED") : false;
                                        if (checked) {
                                            isDisable = true;
                                            selectedCount++;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                findViewById(R.id.btn_new_group).setEnabled(
                                        !isDisable);
                                findViewById(R.id.btn_rename_group).setEnabled(
                                        isDisable && (selectedCount == 1));
                                findViewById(R.id.btn_delete_group).setEnabled(
                                        isDisable);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return v;
            }
        };

        // Bind to our new adapter.
        list.setAdapter(mAdapter);
        // The pre-increment compares oldCount + 1 with the new count: going from 3 to 4 rows falls
        // through to the scroll, while 4 to 3 (a delete), an unchanged count or the first build
        // restores the saved position.
        if(newGroupId < 0 || oldCount < 0 || ++oldCount != mAdapter.getCount()){
            list.setSelectionFromTop(lastX, lastY);
            return;
        }

        // A group was just added: scroll to it
        for (int i = 0; i < mAdapter.getCount(); i++) {
            JSONObject json = mAdapter.getItem(i);
            try {
                int id = json.getInt("group_id");
                if (newGroupId == id) {
                    list.setSelectionFromTop(i, 0);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a one-button message through AramDialog; dismissing it refocuses the footer field and
     * reopens the keyboard so the user can correct the name.
     */
    private void showAlert(int alertId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNeutralButton(R.string.OK, null);
        builder.setMessage(alertId);
        AlertDialog mydialog = builder.create();
        mydialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                showKeyboard();
            }
        });
        AramDialog.getInstance().showDialog(mydialog);
    }

    /**
     * Handles the toolbar buttons, switching on the clicked view's id; the rename and delete cases
     * also branch on the button's current label.
     */
    public void onClick(View v) {
        ListView list = (ListView) findViewById(R.id.group_list_view);
        switch (v.getId()) {
        case R.id.btn_close:
            setResult(RESULT_OK);
            finish();
            break;

        case R.id.btn_new_group:
            mFooterView.setVisibility(View.VISIBLE);
            // Clears the list's empty view so the list, with its now visible footer, is shown
            // instead of the placeholder even when there are no groups.
            list.setEmptyView(null);

            Handler handler = new Handler();
            // Raises the keyboard 50 ms later rather than at once, after the footer has just been
            // made visible.
            handler.postDelayed(new Runnable() {
                public void run() {
                    showKeyboard();
                }
            }, 50);
            break;

        case R.id.btn_rename_group:
            String name = ((TextView) v).getText().toString();
            // The label Rename means enter rename mode; any other label (OK) means confirm, which
            // saves through updateItem(true).
            if (getString(R.string.Rename).equals(name)) {
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    // Picks the first checked row as the edit target; the break below leaves the
                    // for loop, not the switch.
                    mCurrentEditItem = mAdapter.getItem(i);
                    try {
                        boolean isChecked = mCurrentEditItem.has("CHECKED") ? mCurrentEditItem
                                .getBoolean("CHECKED")
                                : false;
                        if (isChecked) {
                            // In rename mode, delete stays enabled but is relabeled Cancel, so
                            // pressing it runs updateItem(false) instead of deleting.
                            findViewById(R.id.btn_new_group).setEnabled(false);
                            findViewById(R.id.btn_delete_group)
                                    .setEnabled(true);
                            ((TextView) v).setText(R.string.OK);
                            ((TextView) findViewById(R.id.btn_delete_group))
                                    .setText(R.string.Cancel);
                            EditText editGroup = (EditText) findViewById(R.id.group_editor);

                            editGroup.setVisibility(View.VISIBLE);
                            // Starts the editor with the current name; if it is left unchanged,
                            // updateItem finds it among the existing names and shows the duplicate
                            // alert.
                            editGroup.setText(mCurrentEditItem
                                    .getString("group_name"));
                            editGroup.requestFocus();
                            showKeyboard(editGroup);
                            editGroup.setOnKeyListener(new View.OnKeyListener() {
                                public boolean onKey(View v, int keyCode,
                                        KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                        if (event.getAction() == KeyEvent.ACTION_UP) {
                                            updateItem(true);
                                            return true;
                                        }
                                    }
                                    return false;
                                }
                            });
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                updateItem(true);
            }
            break;
        case R.id.btn_delete_group:
            name = ((TextView) v).getText().toString();
            // With the label Delete, a confirmation dialog deletes every checked group by
            // group_id; with the label Cancel, it leaves rename mode without saving.
            if (getString(R.string.Delete).equals(name)) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.DeleteProcess)
                        .setPositiveButton(R.string.OK,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // Rows whose flag or id cannot be read are skipped, so the
                                        // other checked groups are still deleted.
                                        for (int i = 0; i < mAdapter.getCount(); i++) {
                                            JSONObject json = mAdapter
                                                    .getItem(i);
                                            try {
                                                boolean isChecked = json
                                                        .has("CHECKED") ? json
                                                        .getBoolean("CHECKED")
                                                        : false;
                                                if (isChecked) {
                                                    DBHelper
                                                            .deleteGroup(
                                                                    GroupListActivity.this,
                                                                    json
                                                                            .getInt("group_id"));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // After deletion no row is selected, so the buttons return
                                        // to the no-selection state before the list is rebuilt.
                                        findViewById(R.id.btn_new_group)
                                                .setEnabled(true);
                                        findViewById(R.id.btn_rename_group)
                                                .setEnabled(false);
                                        findViewById(R.id.btn_delete_group)
                                                .setEnabled(false);
                                        refreshList();
                                    }
                                }).setNegativeButton(R.string.Cancel, null)
                        .create().show();
            } else {
                updateItem(false);
            }
            break;
        case R.id.btn_new_group_name_cancel:
            clearInputModule();
            break;
        }
    }

    /**
     * Ends rename mode: with save true it first checks the editor's text and returns early,
     * staying in rename mode, if the check fails; otherwise it writes the name and resets the
     * editor, button labels and button states.
     */
    private void updateItem(boolean save) {
        EditText editGroup = (EditText) findViewById(R.id.group_editor);
        if (save) {
            boolean flag = false;
            String name = editGroup.getText().toString();
            boolean empty = TextUtils.isEmpty(name);
            JSONArray array = DBHelper.getGroupList(this);
            for (int i = 0; i < array.length(); i++) {
                try {
                    // The check covers all groups, including the one being renamed, so keeping its
                    // current name is rejected as a duplicate.
                    if (array.getJSONObject(i).getString("group_name").equals(
                            name)) {
                        flag = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (flag || empty) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setNeutralButton(R.string.OK, null);
                // An empty name takes precedence over the duplicate message when choosing the
                // alert text.
                builder.setMessage(empty ? R.string.EmptyGroupName : R.string.ExistGroupName);
                AlertDialog mydialog = builder.create();
                // Re-opens the keyboard on the rename editor so the user can correct the empty or
                // duplicate name.
                mydialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface d) {
                        EditText editGroup = (EditText) findViewById(R.id.group_editor);
                        showKeyboard(editGroup);
                    }
                });
                AramDialog.getInstance().showDialog(mydialog);
                return;
            } else if (null != mCurrentEditItem) {
                try {
                    // If the update throws, mCurrentEditItem is not cleared, but the code below
                    // still leaves rename mode.
                    DBHelper.updateGroupInfo(this, mCurrentEditItem
                            .getInt("group_id"), editGroup.getText()
                            .toString());
                    mCurrentEditItem = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Rebuilding the list and resetting the buttons together leaves every row unchecked
        // visually with only new-group enabled.
        refreshList();
        editGroup.setText(null);
        editGroup.setVisibility(View.GONE);
        findViewById(R.id.btn_new_group).setEnabled(true);
        findViewById(R.id.btn_rename_group).setEnabled(false);
        findViewById(R.id.btn_delete_group).setEnabled(false);
        ((TextView) findViewById(R.id.btn_rename_group)).setText(R.string.Rename);
        ((TextView) findViewById(R.id.btn_delete_group)).setText(R.string.Delete);
        hideKeyboard();
    }

    /**
     * Closes the new-group footer: restores the empty placeholder, clears the typed name, hides
     * the row and the keyboard.
     */
    private void clearInputModule() {
        ListView list = (ListView) findViewById(R.id.group_list_view);
        list.setEmptyView(mEmptyView);
        ((EditText) mFooterView.findViewById(R.id.group_name)).setText(null);
        mFooterView.setVisibility(View.GONE);
        hideKeyboard();
    }

    /**
     * Hides the keyboard before closing and plays R.anim.downtopout as the exit animation.
     */
    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
        overridePendingTransition(-1, R.anim.downtopout);
    }
    
    /**
     * Focuses the footer field, forces the soft keyboard for the focused view, and scrolls to
     * position getCount(), which is the footer row just after the groups; for example, with 5
     * groups it selects position 5.
     */
    private void showKeyboard() {
        EditText editGroup = (EditText) mFooterView
                .findViewById(R.id.group_name);
        editGroup.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus() is used, so the requestFocus above has to run first for the keyboard
        // to target the footer field.
        imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);

        ListView list = (ListView) findViewById(R.id.group_list_view);
        list.setSelection(mAdapter.getCount());
    }

    /**
     * Same as the footer version but for a given editor, such as the rename field, and without
     * scrolling the list.
     */
    private void showKeyboard(EditText editGroup) {
        editGroup.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
    }

    /**
     * Shrinks the window once it is attached, anchored at the top: a 1080×1920 display yields
     * 756×1152 (0.7 and 0.6 of each side, truncated by the int cast).
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            Display d = ((WindowManager) getSystemService(WINDOW_SERVICE))
                    .getDefaultDisplay();
            double w = (double) d.getWidth();
            int width = (int) (w * 0.7);
            
            double h = (double) d.getHeight();
            int height = (int) (h * 0.6);
            Window window = getWindow();
            View v = window.getDecorView();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) v
                    .getLayoutParams();
            params.gravity = Gravity.TOP;
            params.width = width;
            params.height = height;
            WindowManager windowManager = getWindowManager();
            windowManager.updateViewLayout(v, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
