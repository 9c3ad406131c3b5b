/*
 * Single callback that hands one message string to its implementer.
 */
package com.mimevo.Interfaces;

public interface CheckBankInterface {
    void checkBankOrEmail(String message);
}
