/*
 * Names the SQLite tables and their columns, with one inner class per table, so queries and JSON
 * keys can share constants instead of repeating literal strings. The user_id column in userInfo,
 * diagnosisData and imageManagement ties those rows to one customer, group_id ties a customer to a
 * row of groupInfo, and diagnosis_type appears both in diagnosisData and in imageManagement.
 * DBHelper reads Group.COLUMN_NAME_GROUP_NAME as a JSON key when it sorts groups.
 */
package com.talvatia.lite.db;

public class DBNamespace {
    /**
     * Has the same simple name as the top-level com.talvatia.lite.db.CustomerInfo class in this
     * package, so code that needs both has to write DBNamespace.CustomerInfo for this one.
     */
    public class CustomerInfo {
        public static final String TABLE_NAME                       = "userInfo";
        public static final String COLUMN_NAME_ID                   = "user_id";
        public static final String COLUMN_NAME_PROFILE_IMAGE_PATH   = "profile_image_path";
        public static final String COLUMN_NAME_FIRST_NAME           = "first_name";
        public static final String COLUMN_NAME_LAST_NAME            = "last_name";
        public static final String COLUMN_NAME_NAME                 = "name";
        public static final String COLUMN_NAME_GENDER               = "gender";
        public static final String COLUMN_NAME_AGE                  = "age";
        public static final String COLUMN_NAME_EMAIL                = "email";
        public static final String COLUMN_NAME_MEMO                 = "memo";
        public static final String COLUMN_NAME_REG_DATE             = "registered_date";
        public static final String COLUMN_NAME_CUSTOMER_DIR_PATH    = "customer_dir_path";
        public static final String COLUMN_NAME_SKIN_TYPE            = "skin_type";
        public static final String COLUMN_NAME_GROUP_ID             = "group_id";
        public static final String COLUMN_NAME_LAST_DIAGNOSIS_DATE  = "last_diagnosis_date";
        public static final String COLUMN_NAME_LAST_HAIR_DIAGNOSIS_DATE   = "last_hair_diagnosis_date";
        public static final String COLUMN_NAME_LAST_HAIR3_DIAGNOSIS_DATE  = "last_hair3_diagnosis_date";
    }

    /**
     * Rows are keyed by diagnosis_id, tied to a customer through user_id and told apart by
     * diagnosis_type.
     */
    public class DiagnosisInfo {
        public static final String TABLE_NAME           = "diagnosisData";
        public static final String COLUMN_NAME_DIAG_ID  = "diagnosis_id";
        public static final String COLUMN_NAME_DIAG_TYPE= "diagnosis_type";
        public static final String COLUMN_NAME_USER_ID  = "user_id";
        public static final String COLUMN_NAME_DATETIME = "diagnosis_date";
        public static final String COLUMN_NAME_DIAG_DATA= "diagnosis_data";
    }

    public class Group {
        public static final String TABLE_NAME               = "groupInfo";
        public static final String COLUMN_NAME_GROUP_ID     = "group_id";
        /**
         * DBHelper.getGroupList sorts group objects on this key, so changing it also changes which
         * value the groups are ordered by.
         */
        public static final String COLUMN_NAME_GROUP_NAME   = "group_name";
        public static final String COLUMN_NAME_CUSTOMER_COUNT = "customer_count";
    }

    public class ImageManagement {
        public static final String TABLE_NAME                   = "imageManagement";
        public static final String COLUMN_NAME_IMAGE_MANAGEMENT_ID = "imagemanagement_id";
        public static final String COLUMN_NAME_USER_ID          = "user_id";
        public static final String COLUMN_NAME_IMAGE            = "image";
        public static final String COLUMN_NAME_IMAGE_PATH       = "image_path";
        public static final String COLUMN_NAME_MODE_NAME        = "mode_name";
        public static final String COLUMN_NAME_DATE             = "date";
        public static final String COLUMN_NAME_DIAGNOSIS_TYPE   = "diagnosis_type";
    }

    /**
     * Holds a single name, diag_id, which differs from the diagnosis_id column name in
     * DiagnosisInfo.
     */
    public class ExportDB {
        public static final String COLUMN_NAME_DIAG_ID  = "diag_id";
    }
}
