/*
 * Callbacks a block list raises, each keyed by the item's list position.
 */
package com.mimevo.Interfaces;

public interface BlockListListeners
{
    void unBlockUser(int position);
    void onItemClick(int position);
}
