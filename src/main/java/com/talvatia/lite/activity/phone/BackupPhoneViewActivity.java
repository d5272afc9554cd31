/*
 * Phone-specific subclass of ViewActivity that adds no behavior of its own.
 */
package com.talvatia.lite.activity.phone;

import com.talvatia.lite.activity.ViewActivity;

public class BackupPhoneViewActivity extends ViewActivity {
}
