/*
 * Single-method callback that receives an SmiResult when one is delivered.
 */
package com.lordatra.freezone.interfaces;

import com.lordatra.smi.SmiResult;

public interface SmiResultListener {
    void onSmiResult(SmiResult smiResult);
}
