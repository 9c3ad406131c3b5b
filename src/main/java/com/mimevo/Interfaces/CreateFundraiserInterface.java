/*
 * Callback reporting a failed validation with its message and the ValidationItems value involved.
 */
package com.mimevo.Interfaces;

import com.mimevo.engine.ValidationItems;

public interface CreateFundraiserInterface {
    void onValidationFailed(String errorMesssage, ValidationItems value);
}
