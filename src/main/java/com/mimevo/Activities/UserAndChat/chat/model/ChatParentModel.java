/*
 * Declares an empty public model class with no fields or methods.
 */
package com.mimevo.Activities.UserAndChat.chat.model;

public class ChatParentModel 
{
}
