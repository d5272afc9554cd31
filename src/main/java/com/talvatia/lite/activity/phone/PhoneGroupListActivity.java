/*
 * Shows the stored groups in a list and lets the user add, rename and delete them, reading and
 * writing through DBHelper. refreshList rebuilds the adapter from a fresh DBHelper.getGroupList on
 * each call, so every database change here is followed by a call to it. Selection is kept on the
 * row JSON objects as a CHECKED flag: row clicks toggle it, the rename and delete handlers read
 * it, and the enabled state of the three buttons is recomputed from how many rows carry it. New
 * names are typed into a hidden list footer, and renames go through a dialog built around
 * mGroupNameEditor. On non-phone layouts the rename and delete buttons read OK and Cancel while a
 * rename is open.
 */
package com.talvatia.lite.activity.phone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.JSONAdapter;
import com.talvatia.lite.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneGroupListActivity extends ConnectActivity {

    private static final String TAG = "TEST";

    /**
     * The layout's android.R.id.empty view. It is detached from the list while the footer input is
     * shown and reattached by clearInputModule.
     */
    private View mEmptyView = null;
    /**
     * Footer row holding the new-group name field. It stays GONE until btn_new_group is pressed.
     */
    private View mFooterView = null;
    private TextView mNewGroupName = null;
    /**
     * Replaced on every refreshList call. Its items are the JSONObjects that carry the CHECKED
     * flag read by the click handlers.
     */
    private JSONAdapter<JSONObject> mAdapter = null;
    private Handler mHandler = new Handler();
    /**
     * Row being renamed. The rename loop sets it, and a successful updateItem clears it.
     */
    private JSONObject mCurrentEditItem = null;
    /**
     * Single-line field inside the rename dialog. updateItem reads the new name from it.
     */
    private EditText mGroupNameEditor = null;
    /**
     * Open rename dialog, or null. Its dismiss listener resets it to null.
     */
    private AlertDialog mGroupNameDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_list_activity);

        mEmptyView = findViewById(android.R.id.empty);

        mFooterView = getLayoutInflater().inflate(R.layout.group_list_item_footer, null);
        mNewGroupName = (TextView) mFooterView.findViewById(R.id.group_name);
        // Enter handling for the new-group field. It compares the typed name with every stored
        // group name. An empty or duplicate name shows an alert and keeps the footer open. A new
        // name is added, the list is refreshed and the footer is cleared and hidden.
        mNewGroupName.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // onKey receives both the down and the up event of one Enter press. Acting only on
                // ACTION_UP handles each press once, so a group is not added twice.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    String groupName = mNewGroupName.getText().toString();
                    if (!TextUtils.isEmpty(groupName)) {
                        boolean isExist = false;
                        JSONArray groupList = DBHelper.getGroupList(PhoneGroupListActivity.this);
                        for (int i = 0; i < groupList.length(); i++) {
                            try {
                                // String.equals is exact and case-sensitive, so "Team" and "team"
                                // count as different names.
                                if (groupList.getJSONObject(i).getString("group_name").equals(groupName)) {
                                    isExist = true;
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (isExist) {
                            showAlert(R.string.ExistGroupName);
                            return true;
                        }
                        DBHelper.addGroup(PhoneGroupListActivity.this, groupName);
                        refreshList();
                        clearInputModule();
                    } else {
                        showAlert(R.string.EmptyGroupName);
                    }
                    // The Enter key is consumed whether the name was accepted or rejected.
                    return true;
                }
                return false;
            }
        });

        ListView listview = (ListView) findViewById(R.id.group_list_view);
        // The footer is added before refreshList sets the adapter, because older ListView versions
        // accept footers only before setAdapter.
        listview.addFooterView(mFooterView);
        mFooterView.setVisibility(View.GONE);

        refreshList();

        // Nothing is checked yet, so renaming starts disabled.
        findViewById(R.id.btn_rename_group).setEnabled(false);

        // 맨처음 접속했을때 고객관리에 선택되게..
        View crmView = findViewById(R.id.main_menu_crm);
        if (crmView != null) {
            crmView.setSelected(true);
        }
    }


    @SuppressWarnings("unchecked")
    private void refreshList() {
        ListView listview = (ListView) findViewById(R.id.group_list_view);

        JSONArray list = DBHelper.getGroupList(this);
        // 신규 그룹 id
        int newMaxGroupId = -1;
        for (int i = 0; i < list.length(); i++) {
            try {
                newMaxGroupId = Math.max(newMaxGroupId, list.getJSONObject(i).getInt("group_id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 선택정보 저장.
        int selection = 0;
        int top = 0;

        if (listview != null) {
            selection = listview.getFirstVisiblePosition();
            // Pixel offset of the first visible child. Restoring it keeps a partly scrolled row
            // where it was, not snapped to its top.
            top = (listview.getChildAt(0) != null) ? listview.getChildAt(0).getTop() : 0;
        }

        // Stays -1 on the first call from onCreate, so that call never treats a row as newly
        // added.
        int origCount = -1;
        if (mAdapter != null) {
            origCount = mAdapter.getCount();
        }
        mAdapter = new JSONAdapter<JSONObject>(this, list, listview, null, mEmptyView) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                Log.v("GG", "getView..");

                // Row views are recycled, so each bind resets the text, checkbox image, background
                // and click listener. This way a reused view never shows a previous item's state.
                View view = convertView;
                if (view == null) {
                    view = PhoneGroupListActivity.this.getLayoutInflater().inflate(R.layout.group_list_item, null);
                }

                try {
                    JSONObject obj = getItem(position);
                    String name = obj.getString("group_name");
                    String count = obj.getString("customer_count");

                    ((TextView) view.findViewById(R.id.group_name)).setText(name);
                    ((TextView) view.findViewById(R.id.group_count_member)).setText(count);

                    // 선택 상태 반영
                    // 선택정보가 없으면 false
                    boolean checked = false;
                    // An item without CHECKED is shown as unchecked.
                    if (obj.has("CHECKED")) {
                        checked = obj.getBoolean("CHECKED");
                    }
                    ImageView checkbox = (ImageView) view.findViewById(R.id.btn_checkbox);
                    if (checked) {
                        checkbox.setImageResource(R.drawable.check_on_normal_skin);
                        view.setBackgroundResource(R.drawable.table_cell_bg_selected_skin);
                    } else {
                        checkbox.setImageResource(R.drawable.check_off_normal);
                        view.setBackgroundResource(R.drawable.table_cell_bg_normal);
                    }


                    // The listener captures this bind's position and is reinstalled on every bind,
                    // so a recycled view toggles the right item.
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            TextView view2 = (TextView) PhoneGroupListActivity.this.findViewById(R.id.btn_rename_group);
                            String text = view2.getText().toString();
                            // While a rename is open the rename button reads OK, and row clicks
                            // are ignored so the selection cannot change during the edit.
                            if (getString(R.string.OK).equals(text))
                                return;

                            // 아이템 셀렉션 변경
                            boolean bActivate = false;
                            JSONObject obj = getItem(position);
                            try {
                                boolean checked = false;
                                if (obj.has("CHECKED")) {
                                    checked = obj.getBoolean("CHECKED");
                                }

                                // The flag is written back into the item object, so it survives
                                // scrolling and is seen by the rename and delete handlers.
                                obj.put("CHECKED", !checked);
                                checked = !checked;

                                ImageView checkbox = (ImageView) v.findViewById(R.id.btn_checkbox);
                                if (checked) {
                                    checkbox.setImageResource(R.drawable.check_on_normal_skin);
                                    v.setBackgroundResource(R.drawable.table_cell_bg_selected_skin);
                                } else {
                                    checkbox.setImageResource(R.drawable.check_off_normal);
                                    v.setBackgroundResource(R.drawable.table_cell_bg_normal);
                                }

                                // Recounts every checked row after each toggle. With two rows
                                // checked, new is disabled, rename is disabled because the count
                                // is not 1, and delete is enabled.
                                int count = 0;
                                for (int i = 0; i < PhoneGroupListActivity.this.mAdapter.getCount(); i++) {
                                    JSONObject item = PhoneGroupListActivity.this.mAdapter.getItem(i);
                                    try {
                                        if (item.has("CHECKED") && item.getBoolean("CHECKED")) {
                                            count++;
                                            bActivate = true;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // 버튼 상태 변경
                                PhoneGroupListActivity.this.findViewById(R.id.btn_new_group).setEnabled(!bActivate);
                                PhoneGroupListActivity.this.findViewById(R.id.btn_rename_group).setEnabled(bActivate && (count == 1));
                                PhoneGroupListActivity.this.findViewById(R.id.btn_delete_group).setEnabled(bActivate);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return view;
            }
        };
        listview.setAdapter(mAdapter);

        // 그룹 추가 후에 새로 고침이 이루어진 경우 추가된 그룹이 잘 보이도록 스크롤
        if ((newMaxGroupId >= 0) && (origCount >= 0) && ((origCount + 1) == mAdapter.getCount())) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                JSONObject item = mAdapter.getItem(i);
                try {
                    if (newMaxGroupId == item.getInt("group_id")) {
                        listview.setSelectionFromTop(i, 0);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning here keeps the old scroll position from overriding the jump to the new
            // row.
            return;
        }

        // 신규 그룹이 추가된 상태가 아니면 이전 스크롤 정보 복구.
        listview.setSelectionFromTop(selection, top);
    }

    /**
     * Shows a message with a single OK button. On dismissal the new-group field is refocused and
     * the keyboard reopened, so the user can correct the name.
     */
    private void showAlert(int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNeutralButton(R.string.OK, null);
        builder.setMessage(message);
        AlertDialog dlg = builder.create();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                showKeyboard();
            }
        });

        AramDialog.getInstance().showDialog(dlg);
    }

    /**
     * Handles button clicks by view id. Every id except ic_action_results_option ends with
     * hideActionMenu.
     */
    public void onClick(View view) {
        ListView listview = (ListView) findViewById(R.id.group_list_view);
        switch (view.getId()) {
            case R.id.btn_close:
                setResult(RESULT_OK);
                finish();
                break;

            case R.id.btn_new_group:
                mFooterView.setVisibility(View.VISIBLE);
                // While an empty view is set, ListView hides itself when it has no groups, and
                // that would hide the footer too. Clearing it keeps the input visible even with
                // zero groups.
                listview.setEmptyView(null);
                // Showing the keyboard is posted 50 ms later, so it runs after the footer
                // visibility change has been handled.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        showKeyboard();
                    }
                }, 50);

                break;

            case R.id.btn_new_group_name_cancel:
                clearInputModule();
                break;

            case R.id.btn_rename_group: {
                TextView tv = (TextView) view;
                String text = tv.getText().toString();
                // The button label selects the mode. "Rename" opens the edit for the first checked
                // row. Any other label, such as OK, commits through updateItem(true).
                if (getString(R.string.Rename).equals(text)) {
                    // 선택 아이템 얻기
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        mCurrentEditItem = mAdapter.getItem(i);
                        try {
                            if (mCurrentEditItem.has("CHECKED") && mCurrentEditItem.getBoolean("CHECKED")) {
                                // Only non-phone layouts switch the buttons into OK/Cancel mode.
                                // Phone layouts rely on the dialog alone.
                                if (!isPhone()) {
                                    // 버튼 상태 변경
                                    findViewById(R.id.btn_delete_group).setEnabled(true);
                                    findViewById(R.id.btn_new_group).setEnabled(false);
                                    ((TextView) view).setText(R.string.OK);

                                    // 취소 버튼 표시
                                    ((TextView) findViewById(R.id.btn_delete_group)).setText(R.string.Cancel);
                                }

                                mGroupNameEditor = new EditText(this);
                                mGroupNameEditor.setSingleLine(true);
                                String name = mCurrentEditItem.getString("group_name");
                                mGroupNameEditor.setText(name);
                                // The cursor is placed after the current name, so typing appends
                                // to it.
                                mGroupNameEditor.setSelection(name.length());

                                mGroupNameEditor.setOnKeyListener(new View.OnKeyListener() {
                                    @Override
                                    public boolean onKey(View view, int keyCode, KeyEvent event) {
                                        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                                            PhoneGroupListActivity.this.updateItem(true);
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                                // A rename dialog that is still open is dismissed first, so only
                                // one is shown at a time.
                                if (mGroupNameDialog != null) {
                                    mGroupNameDialog.dismiss();
                                    mGroupNameDialog = null;
                                }
                                mGroupNameDialog = (AlertDialog) AramDialog.getInstance().showDialog(new AlertDialog.Builder(this).setView(mGroupNameEditor).create());
                                // Clearing the field on dismissal keeps updateItem and the next
                                // rename from dismissing a dialog that is already gone.
                                mGroupNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        mGroupNameDialog = null;
                                        hideKeyboard();
                                    }
                                });

                                showKeyboard(mGroupNameEditor);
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

            }
            case R.id.btn_delete_group: {
                String text = ((TextView) view).getText().toString();
                // "Delete" asks for confirmation first. Any other label is the Cancel shown during
                // a non-phone rename, which abandons the edit through updateItem(false).
                if (getString(R.string.Delete).equals(text)) {
                    AramDialog.getInstance().showDialog(new AlertDialog.Builder(PhoneGroupListActivity.this)
                            .setMessage(R.string.DeleteProcess)
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes each checked row with its own DBHelper call. A row
                                    // whose flag or id cannot be read is skipped, and the
                                    // remaining rows are still processed.
                                    for (int i = 0; i < mAdapter.getCount(); i++) {
                                        JSONObject item = mAdapter.getItem(i);
                                        try {
                                            if (item.has("CHECKED") && item.getBoolean("CHECKED")) {
                                                DBHelper.deleteGroup(PhoneGroupListActivity.this, item.getInt("group_id"));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // 버튼 상태 변경
                                    PhoneGroupListActivity.this.findViewById(R.id.btn_new_group).setEnabled(true);
                                    PhoneGroupListActivity.this.findViewById(R.id.btn_rename_group).setEnabled(false);
                                    PhoneGroupListActivity.this.findViewById(R.id.btn_delete_group).setEnabled(false);

                                    refreshList();
                                }
                            }).setNegativeButton(R.string.Cancel, null).create());
                } else {    // 취소버튼
                    updateItem(false);
                }
            }
            break;

            case R.id.ic_action_results_option: {
                Log.v("TT", "toggle..");
                toggleActionMenu(this, view);
            }
            // Returns here so the action menu just toggled is not hidden again at the end of
            // onClick.
            return;
        }

        hideActionMenu();
    }

    /**
     * Ends a rename. With inputUpdate true it validates the name and saves it before resetting.
     * With false it only resets the list, dialog, button states and labels, and keyboard. A
     * rejected name shows a toast and returns early, leaving the dialog and button labels as they
     * were so the user can edit again.
     */
    private void updateItem(boolean inputUpdate) {
        EditText nameEdit = mGroupNameEditor;
        if (inputUpdate) {
            String groupName = nameEdit.getText().toString();
            JSONArray groupList = DBHelper.getGroupList(this);
            boolean isExist = false;
            for (int i = 0; i < groupList.length(); i++) {
                try {
                    if (groupList.getJSONObject(i).getString("group_name").equals(groupName)) {
                        isExist = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The duplicate check runs against the full stored list, including the group being
            // renamed.
            if (isExist || TextUtils.isEmpty(groupName)) {
                Toast.makeText(PhoneGroupListActivity.this, isExist ? R.string.ExistGroupName : R.string.EmptyGroupName, Toast.LENGTH_SHORT).show();

                return;
            }

            // With no current edit item, nothing is written, but the list and buttons are still
            // reset.
            if (mCurrentEditItem != null) {
                try {
                    // 변경
                    DBHelper.updateGroupInfo(this, mCurrentEditItem.getInt("group_id"), nameEdit.getText().toString());
                    mCurrentEditItem = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 새로 고침
        refreshList();

        // 다이얼로그 닫기
        if (mGroupNameDialog != null) {
            mGroupNameDialog.dismiss();
            mGroupNameDialog = null;
        }

        // 버튼 상태 변경
        findViewById(R.id.btn_new_group).setEnabled(true);
        findViewById(R.id.btn_rename_group).setEnabled(false);
        findViewById(R.id.btn_delete_group).setEnabled(false);

        // 버튼 텍스트 변경
        ((TextView) findViewById(R.id.btn_rename_group)).setText(R.string.Rename);
        ((TextView) findViewById(R.id.btn_delete_group)).setText(R.string.Delete);
        hideKeyboard();
    }

    /**
     * Reverses btn_new_group: reattaches the empty view, clears the field, hides the footer and
     * hides the keyboard.
     */
    private void clearInputModule() {
        ListView listview = (ListView) findViewById(R.id.group_list_view);
        listview.setEmptyView(mEmptyView);
        ((EditText) mFooterView.findViewById(R.id.group_name)).setText(null);
        mFooterView.setVisibility(View.GONE);
        hideKeyboard();
    }

    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
        overridePendingTransition(-1, R.anim.downtopout);
    }

    // 새 그룹 입력란에 포커스를 주고 키보드 표시
    private void showKeyboard() {
        ((EditText) mFooterView.findViewById(R.id.group_name)).requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus is the field just focused, and SHOW_FORCED opens the keyboard even
        // without a direct user touch.
        imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        ListView listview = (ListView) findViewById(R.id.group_list_view);
        // Footers follow the items, so position getCount() is the footer row. With 4 groups at
        // positions 0 to 3, the input is at 4.
        listview.setSelection(mAdapter.getCount());
    }

    // 지정한 입력란에 포커스를 주고 키보드 표시
    private void showKeyboard(EditText view) {
        // Same as showKeyboard() but for any field, and without scrolling the list. Used for the
        // rename dialog.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
    }
}
