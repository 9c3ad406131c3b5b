/*
 * Callback with two Boolean flags, an id and a name for a remove-or-default choice.
 */
package com.mimevo.Interfaces;

public interface RemoveOrMakeDefaultListner {
    void removeOrDefault(Boolean isDefault, Boolean isPendingList, String closerId, String name);
}
