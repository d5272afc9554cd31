/*
 * Robolectric tests of DBHelper's static database calls on the application context. One adds a
 * group and a customer in it, reads the customer back as a JSONObject whose numbers come back as
 * strings, updates it and then deletes it. The other turns the database into a version 4 file
 * without its image table and expects DBHelper to add an image row anyway.
 */
package com.talvatia.lite.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A customer's add, read, update and delete through DBHelper, and the upgrade of an older database. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void customerAddReadUpdateDelete() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DBHelper.addGroup(context, "Regulars");
        // Only one group exists, so the first entry is the one just added.
        int groupId = DBHelper.getGroupList(context).getJSONObject(0).getInt("group_id");

        int id = (int) DBHelper.addUser(context, "", "Ann", "Lee", "Ann Lee", 31, 1, "ann@example.org", "memo",
                groupId, "", 0, "2026-12-17 10:00:00");
        assertTrue(id > 0);
        JSONObject user = DBHelper.getUser(context, id);
        assertEquals("Ann Lee", user.getString("name"));
        assertEquals("31", user.getString("age"));
        assertEquals("1", user.getString("gender"));
        assertEquals(String.valueOf(groupId), user.getString("group_id"));
        assertEquals(1, DBHelper.getUserList(context).length());

        DBHelper.updateUserInfo(context, id, "", "Ann", "Park", "Ann Park", 32, 1, "ann@example.org", "new memo",
                groupId, "", 0);
        user = DBHelper.getUser(context, id);
        assertEquals("Ann Park", user.getString("name"));
        assertEquals("new memo", user.getString("memo"));

        assertTrue(DBHelper.deleteUser(context, id));
        // After deletion getUser returns an object without "name" rather than null.
        assertFalse(DBHelper.getUser(context, id).has("name"));
        assertEquals(0, DBHelper.getUserList(context).length());
    }

    @Test
    public void aVersion4DatabaseGetsTheImageTableWhenOpened() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new DataBaseHelper(context).getWritableDatabase();
        // The trigger is dropped before its table; the file is then marked version 4 and closed,
        // so DBHelper's next call reopens it.
        db.execSQL("DROP TRIGGER IF EXISTS imagemanagement_delete_trigger");
        db.execSQL("DROP TABLE imageManagement");
        db.setVersion(4);
        db.close();

        int id = (int) DBHelper.addUser(context, "", "Ann", "Lee", "Ann Lee", 31, 1, "", "", 0, "", 0,
                "2026-12-17 10:00:00");
        // Returns true only if the row was written, which needs the imageManagement table back.
        assertTrue(DBHelper.addImageManagement(context, id, "2026-12-17 10:00:00", "MODE_PORE",
                "ImageManagement/pore.png", 0));
    }
}
