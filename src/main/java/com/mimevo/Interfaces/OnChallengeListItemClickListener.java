/*
 * Click callback for a challenge list, passing the position and a type string.
 */
package com.mimevo.Interfaces;

public interface OnChallengeListItemClickListener {
    void OnChallengeItemClick(int position,String type);
}
