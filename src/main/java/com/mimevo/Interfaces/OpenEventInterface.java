/*
 * Callback to open an event, given its list position and its id.
 */
package com.mimevo.Interfaces;

public interface OpenEventInterface {
   void openEvent(int pos,String id);
}
