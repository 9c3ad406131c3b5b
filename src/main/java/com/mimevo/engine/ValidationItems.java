package com.mimevo.engine;

/**
 * The fields a fundraiser form can fail validation on; none are checked yet.
 */
public enum ValidationItems {
}
