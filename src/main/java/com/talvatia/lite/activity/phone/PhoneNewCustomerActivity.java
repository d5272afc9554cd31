/*
 * Phone variant of the new-customer screen, adding no behaviour to NewCustomerActivity.
 */
package com.talvatia.lite.activity.phone;

import com.talvatia.lite.activity.NewCustomerActivity;

public class PhoneNewCustomerActivity extends NewCustomerActivity {

    private static final String TAG = "TEST";
}
