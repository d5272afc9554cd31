/*
 * Callbacks a diagnosis task calls before starting and with its result.
 */
package com.talvatia.apm.skin.diagnosis;

public interface OnDiagnosisListener {

    void onPrepare();

    void onCompleteDiagnosis(Object... result);
}
