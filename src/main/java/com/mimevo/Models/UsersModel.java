package com.mimevo.Models;

/**
 * Declared for a user list that is never filled.
 */
public class UsersModel {
}
