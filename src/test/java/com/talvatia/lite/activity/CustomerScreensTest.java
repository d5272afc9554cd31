/*
 * Walks the customer screens as a user would. Each test starts the app through AppRunner, seeds
 * customers, groups or records through DBHelper, and then clicks views, picks dialog items and
 * taps Options entries. A result that a finished screen sets is delivered to its caller by hand
 * with returnTo. Most checks read both the database and a freshly built list row. Phone tests
 * reach many actions through the Options popup, which the tablet screens checked here do not have.
 */
package com.talvatia.lite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.talvatia.lite.AppRunner;
import com.talvatia.lite.QueryProvider;
import com.talvatia.lite.activity.phone.PhoneCompareActivity;
import com.talvatia.lite.activity.phone.PhoneCustomerListActivity;
import com.talvatia.lite.activity.phone.PhoneGroupListActivity;
import com.talvatia.lite.activity.phone.PhoneNewCustomerActivity;
import com.talvatia.lite.base.DeviceInfo;
import com.talvatia.lite.beautifulist.R;
import com.talvatia.lite.db.DBHelper;
import com.talvatia.lite.ui.CustomerLayout;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.PhoneHairCustomerLayout;
import com.talvatia.lite.ui.PhoneSkinCustomerLayout;
import com.talvatia.lite.ui.SkinCustomerLayout;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.widget.HListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** Customers, groups and the customer panel, from the app's start, on the tablet and phone screens. */
@RunWith(RobolectricTestRunner.class)
public class CustomerScreensTest {

    /**
     * Unlike ConnectActivityTest's helper, this one idles the main looper after the click, so work
     * the click posts there has run before the started screens are followed.
     */
    private static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return AppRunner.follow(from);
    }

    /**
     * The cast holds on both form factors, because the phone list is also a CustomerListActivity.
     */
    private static CustomerListActivity customers(Activity home) {
        return (CustomerListActivity) open(home, R.id.main_menu_crm);
    }

    /** Hands the finished screen's result back to the screen that opened it. */
    private static void returnTo(Activity caller, Activity done) {
        // The finished screen's own intent is passed as the request, which lets the shadow match
        // it to the call that started it; the caller then receives the result code and data that
        // the screen set.
        assertTrue(done.isFinishing());
        Shadows.shadowOf(caller).receiveResult(done.getIntent(), Shadows.shadowOf(done).getResultCode(),
                Shadows.shadowOf(done).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog dialog() {
        // Always the most recently shown AlertDialog, so each helper below acts on whichever
        // dialog the last action opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void choose(int item) {
        // Clicks the dialog's list entry at the given index, counted from 0, then lets posted work
        // run.
        Shadows.shadowOf(dialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    private static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds a new row from the adapter instead of reading an on-screen child, so it works before
     * layout; a click on it reaches only the listeners the adapter set on the row or its children.
     */
    private static View row(Activity screen, int listId, int position) {
        ListView list = (ListView) screen.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Sets the text without idling the looper; the search box still filters at once, as the
     * sort-and-filter test shows.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Types the text and releases Enter, which these fields act on. */
    private static void enter(EditText field, String text) {
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Idling lets whatever the Enter handler posts run before the caller checks the result.
        ShadowLooper.idleMainLooper();
    }

    /** Shows the new-group field, below the group list, and adds the named group through it. */
    private static ListView newGroup(Activity groups, String name) {
        ListView list = (ListView) groups.findViewById(R.id.group_list_view);
        // The new-group button is pressed first; the field is then taken from the adapter's last
        // position, where the footer row sits.
        groups.findViewById(R.id.btn_new_group).performClick();
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        enter((EditText) footer.findViewById(R.id.group_name), name);
        return list;
    }

    private static View groupRow(ListView list) {
        // Each test here keeps a single group, so position 0 is the group just added.
        return list.getAdapter().getView(0, null, list);
    }

    private static int count(Activity screen, int listId) {
        // Counts every adapter position, including footers when the list has them; the phone group
        // test subtracts those.
        return ((ListView) screen.findViewById(listId)).getAdapter().getCount();
    }

    private static int addUser(Activity context, String first, String last, int gender, int groupId) {
        // Age is always 30 and most other fields are empty; gender and groupId are stored as
        // given, and the returned row id is narrowed to int. The tests show gender 1 listed as
        // Female and gender 0 as Male.
        return (int) DBHelper.addUser(context, "", first, last, first + " " + last, 30, gender, "", "", groupId, "", 0,
                "2026-01-01 10:00:00");
    }

    /** Presses the Options button within the given view: a phone screen's or its customer panel's. */
    private static Menu options(View screen) {
        // Tablet screens have no such button, so this helper serves phone tests only.
        return AppRunner.options(screen.findViewById(R.id.ic_action_results_option));
    }

    /** Adds Ann Lee with two saved skin diagnoses of the given result; returns her id. */
    private static int annWithTwoDiagnoses(Activity home, JSONArray result) {
        // Both records carry the same result array, so their rows differ only in position.
        int ann = addUser(home, "Ann", "Lee", 1, 0);
        DBHelper.addSkinDiagnosis(home, ann, result);
        DBHelper.addSkinDiagnosis(home, ann, result);
        return ann;
    }

    /** Opens the panel of the list's first customer. */
    private static CustomerLayout panel(CustomerListActivity list) {
        // Clicking the first row opens that customer's panel, which getCustomerLayout then
        // returns.
        row(list, R.id.customer_list, 0).performClick();
        ShadowLooper.idleMainLooper();
        return list.getCustomerLayout();
    }

    @Test
    @Config(qualifiers = AppRunner.TABLET)
    public void newCustomerWithEveryFieldIsStoredAndListed() throws Exception {
        Activity home = AppRunner.start();
        // The group exists before the list opens, so the form's group selector offers it as entry
        // 0.
        DBHelper.addGroup(home, "VIP");
        CustomerListActivity list = customers(home);
        Activity form = open(list, R.id.btn_crm_new_customer);
        assertEquals(NewCustomerActivity.class, form.getClass());

        type(form, R.id.first_name_view, "Ann");
        // The first attempt has only a first name: the form must stay open, show PleaseInputInfo
        // and store nothing.
        form.findViewById(R.id.btn_ok).performClick();
        assertFalse("a customer without a last name is refused", form.isFinishing());
        assertEquals(form.getString(R.string.PleaseInputInfo), Shadows.shadowOf(dialog()).getMessage());
        assertEquals(0, DBHelper.getUserList(form).length());

        type(form, R.id.last_name_view, "Lee");
        // Age entry 2 is stored as 30, as the assertions below check.
        form.findViewById(R.id.age_selector).performClick();
        choose(2);
        // One press of the gender button gives gender 0, listed as Male.
        form.findViewById(R.id.select_gender).performClick();
        form.findViewById(R.id.group_selector).performClick();
        choose(0);
        form.findViewById(R.id.skintype_selector).performClick();
        choose(3);
        type(form, R.id.email, "ann@example.org");
        type(form, R.id.memo, "likes tea");

        // The photo from the camera: the camera app writes the file the form asked for.
        ResolveInfo camera = new ResolveInfo();
        // Registering an activity for ACTION_IMAGE_CAPTURE lets the capture intent resolve, and
        // the form then starts it once the picture dialog's entry 0 is chosen.
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        Shadows.shadowOf(form.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        form.findViewById(R.id.user_info_picture).performClick();
        choose(0);
        Intent shot = Shadows.shadowOf(form).getNextStartedActivity();
        // EXTRA_OUTPUT names where the form expects the photo; the test writes a 64 by 64 JPEG
        // into TEMP_DIR under that URI's last path segment, doing the camera's part.
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(Define.TEMP_DIR(), output.getLastPathSegment()))) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result is RESULT_OK with an empty intent; the later check on profile_image_path
        // shows that the form picked up the written file.
        Shadows.shadowOf(form).receiveResult(shot, Activity.RESULT_OK, new Intent());

        form.findViewById(R.id.btn_ok).performClick();
        // OK finishes the form, and returnTo hands its result to the list, which then shows the
        // new row.
        returnTo(list, form);

        JSONObject user = DBHelper.getUserList(list).getJSONObject(0);
        assertEquals("Ann Lee", user.getString("name"));
        assertEquals("30", user.getString("age"));
        assertEquals("0", user.getString("gender"));
        assertEquals(DBHelper.getGroupList(list).getJSONObject(0).getString("group_id"), user.getString("group_id"));
        assertEquals("3", user.getString("skin_type"));
        assertEquals("ann@example.org", user.getString("email"));
        assertEquals("likes tea", user.getString("memo"));
        assertTrue(new File(user.getString("profile_image_path")).isFile());

        View shown = row(list, R.id.customer_list, 0);
        assertEquals("Ann Lee", text(shown, R.id.customer_name));
        // The row joins gender, age bracket and group name with slashes.
        assertEquals("Male / 30s / VIP", text(shown, R.id.customer_gender_age_group));
        assertNotNull(((ImageView) shown.findViewById(R.id.customer_user_thumbnail)).getDrawable());
    }

    @Test
    @Config(qualifiers = AppRunner.PHONE)
    public void customerIsEditedFromThePhonePanel() throws Exception {
        Activity home = AppRunner.start();
        addUser(home, "Ann", "Lee", 1, 0);
        CustomerListActivity list = customers(home);
        assertEquals(PhoneCustomerListActivity.class, list.getClass());
        CustomerLayout panel = panel(list);
        assertEquals(PhoneSkinCustomerLayout.class, panel.getClass());

        // The user info button reveals the info section that the following asserts read.
        panel.findViewById(R.id.btn_user_info).performClick();
        assertTrue(panel.findViewById(R.id.customer_info).isShown());
        assertEquals("Ann Lee", text(panel, R.id.registcustomer));
        assertEquals("Lee", text(panel, R.id.last_name_view));

        Menu menu = options(panel);
        // Bracketed entries are greyed: with no record checked, only Edit is live.
        assertEquals("Edit, [Delete], [Compare]", AppRunner.entries(menu));
        AppRunner.tap(menu, "Edit");
        // Edit is started from the list activity that hosts the panel, so that activity is the one
        // followed.
        Activity form = AppRunner.follow(list);
        assertEquals(PhoneNewCustomerActivity.class, form.getClass());
        assertEquals("Ann", text(form, R.id.first_name_view));
        type(form, R.id.memo, "coffee now");
        form.findViewById(R.id.btn_ok).performClick();
        returnTo(list, form);

        // The edit must reach both the database and the panel that is still open on the list.
        assertEquals("coffee now", DBHelper.getUserList(list).getJSONObject(0).getString("memo"));
        assertEquals("coffee now", text(list.getCustomerLayout(), R.id.customer_info_memo));
    }

    @Test
    @Config(qualifiers = AppRunner.PHONE)
    public void checkedCustomersAreDeletedAndAnEditedOneFromItsForm() throws Exception {
        Activity home = AppRunner.start();
        addUser(home, "Ann", "Lee", 1, 0);
        addUser(home, "Bob", "Kim", 0, 0);
        addUser(home, "Cat", "Ray", 1, 0);
        CustomerListActivity list = customers(home);
        // Before any row is checked, assigning and deleting are greyed.
        assertEquals("New, Groups, [Assign to group], [Delete]", AppRunner.entries(options(list.getWindow().getDecorView())));
        // Row 0 is the first customer added, because the list shows customers in insertion order
        // here, as the tablet sort test also assumes.
        row(list, R.id.customer_list, 0).findViewById(R.id.btn_checkbox).performClick();
        Menu menu = options(list.getWindow().getDecorView());
        assertEquals("New, Groups, Assign to group, Delete", AppRunner.entries(menu));
        AppRunner.tap(menu, "Delete");
        // Confirming the delete dialog removes only the checked customer.
        confirm();
        assertEquals(2, DBHelper.getUserList(list).length());
        assertEquals(2, count(list, R.id.customer_list));
        assertEquals("Bob Kim", text(row(list, R.id.customer_list, 0), R.id.customer_name));

        // Opens the panel of what is now the first row, the second customer added.
        panel(list);
        // The edit icon sits on the list screen; the form's own delete button removes the panel's
        // customer once confirmed.
        Activity form = open(list, R.id.ic_action_customer_edit);
        form.findViewById(R.id.btn_delete_user).performClick();
        confirm();
        returnTo(list, form);
        assertEquals("Cat Ray", DBHelper.getUserList(list).getJSONObject(0).getString("name"));
        assertEquals(1, DBHelper.getUserList(list).length());
    }

    @Test
    @Config(qualifiers = AppRunner.TABLET)
    public void listIsSearchedSortedAndFilteredByGenderAndGroup() throws Exception {
        Activity home = AppRunner.start();
        DBHelper.addGroup(home, "VIP");
        addUser(home, "Ann", "Lee", 1, 1);
        addUser(home, "Bob", "Kim", 0, 1);
        addUser(home, "Cat", "Ray", 1, 0);
        CustomerListActivity list = customers(home);
        assertEquals(3, count(list, R.id.customer_list));

        // Typing alone filters the list; no search button is pressed.
        type(list, R.id.btn_crm_search, "Bob");
        assertEquals(1, count(list, R.id.customer_list));
        assertEquals("Bob Kim", text(row(list, R.id.customer_list, 0), R.id.customer_name));
        // Cancelling the search restores all three rows.
        list.findViewById(R.id.btn_cancel_search).performClick();
        assertEquals(3, count(list, R.id.customer_list));

        assertEquals("Ann Lee", text(row(list, R.id.customer_list, 0), R.id.customer_name));
        // One press of the name sort puts the third customer added at the top.
        list.findViewById(R.id.sortname).performClick();
        assertEquals("Cat Ray", text(row(list, R.id.customer_list, 0), R.id.customer_name));

        list.findViewById(R.id.btn_all_gender).performClick();
        // Gender entry 2 keeps the two customers added with gender 1.
        choose(2);
        assertEquals(2, count(list, R.id.customer_list));
        list.findViewById(R.id.btn_all_group).performClick();
        // Group entry 1 is the only group, and the filters combine, leaving the single customer
        // with gender 1 in that group.
        choose(1);
        assertEquals("VIP", text(list, R.id.btn_all_group));
        assertEquals(1, count(list, R.id.customer_list));
        assertEquals("Ann Lee", text(row(list, R.id.customer_list, 0), R.id.customer_name));
        list.findViewById(R.id.btn_all_gender).performClick();
        // Gender entry 0 lifts the gender filter while the group filter stays, leaving both
        // customers of the group.
        choose(0);
        assertEquals(2, count(list, R.id.customer_list));
    }

    @Test
    @Config(qualifiers = AppRunner.PHONE)
    public void checkedCustomerIsAssignedAGroup() throws Exception {
        Activity home = AppRunner.start();
        DBHelper.addGroup(home, "VIP");
        DBHelper.addGroup(home, "Old");
        int ann = addUser(home, "Ann", "Lee", 1, 0);
        CustomerListActivity list = customers(home);
        // Assigning stays disabled until a row is checked.
        assertFalse(list.findViewById(R.id.btn_crm_assign_group).isEnabled());
        row(list, R.id.customer_list, 0).findViewById(R.id.btn_checkbox).performClick();
        list.findViewById(R.id.btn_crm_assign_group).performClick();
        // With two groups, entry 2 assigns group id 1, the first group added.
        choose(2);
        assertEquals("1", DBHelper.getUser(list, ann).getString("group_id"));
        // A freshly built row shows the new group name, so the adapter's data was refreshed as
        // well.
        assertEquals("Female / 30s / VIP", text(row(list, R.id.customer_list, 0), R.id.customer_gender_age_group));
    }

    @Test
    @Config(qualifiers = AppRunner.TABLET)
    public void diagnosisChoosesACustomerFromTheList() throws Exception {
        Activity home = AppRunner.start();
        addUser(home, "Ann", "Lee", 1, 0);
        Activity diagnosis = open(home, R.id.main_menu_diagnosis);
        View picture = diagnosis.findViewById(R.id.user_info_picture);
        // The picture gets its click listener only some time after the screen opens, so the test
        // waits up to ten seconds for it.
        assertTrue(AppRunner.waitFor(picture::hasOnClickListeners));
        CustomerListActivity chooser = (CustomerListActivity) open(diagnosis, R.id.user_info_picture);
        // The diagnosis screen opens the list in choosing mode, flagged by CHOOSE_CUSTOMER.
        assertTrue(chooser.getIntent().getBooleanExtra("CHOOSE_CUSTOMER", false));
        assertEquals(1, count(chooser, R.id.customer_list));

        row(chooser, R.id.customer_list, 0).performClick();
        // Choosing a row sets a result carrying the customer's id, 1 for the first customer added,
        // and finishes the list.
        assertEquals(1, Shadows.shadowOf(chooser).getResultIntent().getIntExtra("user_id", -1));
        returnTo(diagnosis, chooser);
        assertEquals("Ann Lee", text(diagnosis, R.id.user_info_name));
    }

    @Test
    @Config(qualifiers = AppRunner.TABLET)
    public void groupsAreCreatedRenamedAndDeleted() throws Exception {
        CustomerListActivity list = customers(AppRunner.start());
        Activity groups = open(list, R.id.btn_crm_edit_group);
        assertEquals(GroupListActivity.class, groups.getClass());
        // The tablet group screen keeps its actions as buttons and has no Options button.
        assertNull(groups.findViewById(R.id.ic_action_results_option));
        ListView view = newGroup(groups, "VIP");
        // A second group with an existing name is refused with ExistGroupName, leaving one group.
        newGroup(groups, "VIP");
        assertEquals(groups.getString(R.string.ExistGroupName), Shadows.shadowOf(dialog()).getMessage());
        assertEquals(1, DBHelper.getGroupList(groups).length());

        groupRow(view).performClick();
        // Rename is pressed once after selecting the row; the name is then typed into group_editor
        // and the button is pressed again to save.
        groups.findViewById(R.id.btn_rename_group).performClick();
        type(groups, R.id.group_editor, "");
        groups.findViewById(R.id.btn_rename_group).performClick();
        // An empty name is refused with EmptyGroupName, and the stored name is kept.
        assertEquals(groups.getString(R.string.EmptyGroupName), Shadows.shadowOf(dialog()).getMessage());
        assertEquals("VIP", DBHelper.getGroupList(groups).getJSONObject(0).getString("group_name"));
        type(groups, R.id.group_editor, "Gold");
        groups.findViewById(R.id.btn_rename_group).performClick();
        assertEquals("Gold", DBHelper.getGroupList(groups).getJSONObject(0).getString("group_name"));
        assertEquals("Gold", text(groupRow(view), R.id.group_name));

        groups.findViewById(R.id.btn_close).performClick();
        // After the result returns, the list's group filter lists the renamed group at entry 1.
        returnTo(list, groups);
        list.findViewById(R.id.btn_all_group).performClick();
        choose(1);
        assertEquals("Gold", text(list, R.id.btn_all_group));

        groups = open(list, R.id.btn_crm_edit_group);
        groupRow((ListView) groups.findViewById(R.id.group_list_view)).performClick();
        groups.findViewById(R.id.btn_delete_group).performClick();
        confirm();
        assertEquals(0, DBHelper.getGroupList(groups).length());
        groups.findViewById(R.id.btn_close).performClick();
        returnTo(list, groups);
        // Once the selected group is deleted, the filter button falls back to the AllGroup label.
        assertEquals(list.getString(R.string.AllGroup), text(list, R.id.btn_all_group));
    }

    @Test
    @Config(qualifiers = AppRunner.PHONE)
    public void phoneGroupsAreCreatedRenamedAndDeleted() throws Exception {
        CustomerListActivity list = customers(AppRunner.start());
        // On a phone, the groups screen is reached through the Options entry Groups.
        AppRunner.tap(options(list.getWindow().getDecorView()), "Groups");
        Activity groups = AppRunner.follow(list);
        assertEquals(PhoneGroupListActivity.class, groups.getClass());
        ListView view = newGroup(groups, "VIP");
        assertEquals("VIP", text(groupRow(view), R.id.group_name));

        groupRow(view).performClick();
        Menu menu = options(groups.getWindow().getDecorView());
        // With a group selected, New is greyed while Rename and Delete are live.
        assertEquals("[New], Rename, Delete", AppRunner.entries(menu));
        AppRunner.tap(menu, "Rename");
        // Rename opens a dialog whose view is the EditText itself, and Enter on it saves the name.
        enter((EditText) Shadows.shadowOf(dialog()).getView(), "Gold");
        assertEquals("Gold", DBHelper.getGroupList(groups).getJSONObject(0).getString("group_name"));

        groupRow(view).performClick();
        groups.findViewById(R.id.btn_delete_group).performClick();
        confirm();
        assertEquals(0, DBHelper.getGroupList(groups).length());
        // The adapter still holds the new-group footer, so the number of group rows is the count
        // minus the footer rows.
        assertEquals(0, view.getAdapter().getCount() - view.getFooterViewsCount());
    }

    @Test
    @Config(qualifiers = AppRunner.TABLET)
    public void historyListsComparesDeletesAndOpensRecords() throws Exception {
        Activity home = AppRunner.start();
        // Two named results: the rows show Hydration as text and mark Pore with a visible bullet.
        JSONArray result = new JSONArray("[{\"Name\":\"Hydration\",\"Result\":40},{\"Name\":\"Pore\",\"Result\":30}]");
        int ann = annWithTwoDiagnoses(home, result);
        CustomerListActivity list = customers(home);
        CustomerLayout panel = panel(list);
        assertEquals(SkinCustomerLayout.class, panel.getClass());
        assertNull(list.findViewById(R.id.ic_action_results_option)); // tablets keep their buttons inline
        assertEquals(2, count(list, R.id.diagnosis_list));
        View first = row(list, R.id.diagnosis_list, 0);
        assertEquals("40", text(first, R.id.hydration));
        assertEquals(View.VISIBLE, first.findViewById(R.id.pore).findViewById(R.id.bullet).getVisibility());

        // Checking two records lets compare start the compare screen from the list.
        first.findViewById(R.id.diagnosis_check).performClick();
        row(list, R.id.diagnosis_list, 1).findViewById(R.id.diagnosis_check).performClick();
        panel.findViewById(R.id.btn_customer_compare_diagnosis).performClick();
        Intent compare = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(CompareHighVersionActivity.class.getName(), compare.getComponent().getClassName());
        // Leaving the compare screen before its posted build has run closes it cleanly.
        Robolectric.buildActivity(CompareHighVersionActivity.class, compare).setup().pause().stop().destroy();

        // Unchecking the second record leaves the first one checked, so the delete removes exactly
        // one record.
        row(list, R.id.diagnosis_list, 1).findViewById(R.id.diagnosis_check).performClick();
        panel.findViewById(R.id.btn_customer_delete_diagnosis).performClick();
        confirm();
        assertEquals(1, DBHelper.getSkinDiagList(list, ann).length());
        assertEquals(1, count(list, R.id.diagnosis_list));

        // A plain row click opens the saved record and passes it as JSON in the DIAGNOSIS extra.
        row(list, R.id.diagnosis_list, 0).performClick();
        Intent record = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(DiagnosisHighVersionActivity.class.getName(), record.getComponent().getClassName());
        // The record's diagnosis_data must equal the array saved earlier, compared as strings.
        assertEquals(result.toString(), new JSONObject(record.getStringExtra("DIAGNOSIS")).getString("diagnosis_data"));

        // After a delete, the all-check still selects every record for the next one.
        View all = panel.findViewById(R.id.diagnosis_all_check);
        assertTrue(all.isEnabled());
        all.performClick();
        panel.findViewById(R.id.btn_customer_delete_diagnosis).performClick();
        confirm();
        assertEquals(0, DBHelper.getSkinDiagList(list, ann).length());
    }

    @Test
    @Config(qualifiers = AppRunner.PHONE)
    public void phoneComparesTwoRecordsThroughTheOptionsMenus() throws Exception {
        Activity home = AppRunner.start();
        annWithTwoDiagnoses(home, new JSONArray("[{\"Name\":\"Hydration\",\"Result\":40}]"));
        CustomerListActivity list = customers(home);
        CustomerLayout panel = panel(list);
        row(list, R.id.diagnosis_list, 0).findViewById(R.id.diagnosis_check).performClick();
        row(list, R.id.diagnosis_list, 1).findViewById(R.id.diagnosis_check).performClick();
        // With both records checked, every panel entry is live.
        Menu menu = options(panel);
        assertEquals("Edit, Delete, Compare", AppRunner.entries(menu));
        AppRunner.tap(menu, "Compare");

        // The compare screen is started from the list, so the list is the activity followed.
        CompareActivity compare = (CompareActivity) AppRunner.follow(list);
        assertEquals(PhoneCompareActivity.class, compare.getClass());
        // mItems is filled only after the screen starts, so the test waits for it before opening
        // Options.
        assertTrue(AppRunner.waitFor(() -> compare.mItems != null));
        // The compare screen's only action; send_email stays out, as nothing there makes a report.
        assertEquals("Results", AppRunner.entries(options(compare.getWindow().getDecorView())));
    }

    @Test
    @Config(qualifiers = AppRunner.PHONE)
    public void phoneHairHistoryShowsEachResult() throws Exception {
        // With a device known, home starts in the hair mode.
        LitePreference.setCurrentDevice(RuntimeEnvironment.getApplication(), new DeviceInfo("ASL202A1234567890"));
        Activity home = AppRunner.start();
        int ann = addUser(home, "Ann", "Lee", 1, 0);
        DBHelper.addHair2Diagnosis(home, ann, new JSONArray("[{\"Name\":\"HairDensity\",\"Result\":40},"
                + "{\"Name\":\"HairThickness\",\"Result\":30},{\"Name\":\"ScalpStatus\",\"Result\":20}]"));
        CustomerListActivity list = customers(home);
        assertEquals(PhoneHairCustomerLayout.class, panel(list).getClass());
        View record = row(list, R.id.diagnosis_list, 0);
        // Each result present in the hair record shows its bullet, while keratin, which the record
        // lacks, stays GONE.
        for (int id : new int[] { R.id.density, R.id.thickness, R.id.scalpstatus }) {
            assertEquals(View.VISIBLE, record.findViewById(id).findViewById(R.id.bullet).getVisibility());
        }
        assertEquals(View.GONE, record.findViewById(R.id.keratin).findViewById(R.id.bullet).getVisibility());
    }

    /** The gallery's MediaStore: answers the picked image's file path. */
    public static class Gallery extends QueryProvider {
        /**
         * Static, so the test can set the path before each import while Robolectric creates the
         * provider instance itself.
         */
        static String sPath;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
            cursor.addRow(new Object[] { sPath });
            return cursor;
        }
    }

    @Test
    @Config(qualifiers = AppRunner.PHONE)
    public void imagesAreImportedComparedAndDeleted() throws Exception {
        Activity home = AppRunner.start();
        int ann = addUser(home, "Ann", "Lee", 1, 0);
        CustomerListActivity list = customers(home);
        CustomerLayout panel = panel(list);
        // The image management section opens, and with nothing imported or checked, all three
        // Options entries start greyed.
        panel.findViewById(R.id.img_crm_img_management).performClick();
        assertTrue(panel.findViewById(R.id.layout_img_management).isShown());
        assertEquals("[Take picture], [Import], [Compare]", AppRunner.entries(options(panel)));
        panel.findViewById(R.id.btn_viewer_led).performClick();
        // LED entry 1 switches the filter mode to Pore, the mode under which the imports below are
        // stored.
        choose(1);
        assertEquals("Pore", panel.getFilterModeName());

        Robolectric.setupContentProvider(Gallery.class, "media");
        for (int i = 0; i < 2; i++) {
            File picked = new File("target", "picked" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(picked)) {
                // A real 64 by 48 JPEG is written, because the import copies this file into the
                // customer's folder.
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Gallery.sPath = picked.getAbsolutePath();
            AppRunner.tap(options(panel), "Import");
            Intent pick = Shadows.shadowOf(list).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // Only the URI's last segment changes between rounds; Gallery answers sPath for either
            // one.
            Shadows.shadowOf(list).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/" + i)));
            // Idling lets the import finish before the next round overwrites sPath.
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, DBHelper.getImageList(list, ann, "Pore").size());
        // Imported files keep their own names inside the customer's ImageManagement folder.
        assertTrue(new File(panel.getCustomerDirPath(), "ImageManagement/picked1.jpg").isFile());

        HListView images = (HListView) panel.findViewById(R.id.img_list);
        assertEquals(2, images.getChildCount());
        images.getChildAt(0).findViewById(R.id.check).performClick();
        // Compare needs two checked images, and one is not enough.
        assertFalse(panel.findViewById(R.id.btn_compare).isEnabled());
        images.getChildAt(1).findViewById(R.id.check).performClick();
        AppRunner.tap(options(panel), "Compare");
        View compare = panel.findViewById(R.id.compare_layout);
        assertTrue(compare.isShown());
        // After comparing, the second compare slot holds an image.
        assertNotNull(((ImageView) compare.findViewById(R.id.compare_image_customer_second)).getDrawable());
        compare.findViewById(R.id.btn_close).performClick();
        assertFalse(compare.isShown());

        // The long-click listener is called directly with item 0, and confirming deletes that
        // image from both the database and the list.
        images.getOnItemLongClickListener().onItemLongClick(images, images.getChildAt(0), 0, 0);
        confirm();
        assertEquals(1, DBHelper.getImageList(list, ann, "Pore").size());
        assertEquals(1, images.getCount());
    }
}
