/*
 * Empty class with no fields, methods or behavior of its own.
 */
package com.mimevo.Notifications;

public class MyFirebaseInstanceIDService {
}
