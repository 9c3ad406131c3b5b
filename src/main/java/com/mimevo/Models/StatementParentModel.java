/*
 * Empty base class with no members; StatementHeaderModel extends it.
 */
package com.mimevo.Models;

public class StatementParentModel {
}
