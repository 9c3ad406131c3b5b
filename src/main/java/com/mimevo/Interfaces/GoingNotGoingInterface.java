/*
 * Callback passing an event id, a status string and the item position.
 */
package com.mimevo.Interfaces;

public interface GoingNotGoingInterface {
    void   goingNotGoing(String eventId,String status,int pos);
}
