package com.garrino.learning.core.data.common;

/**
 * Sort directions, written into ORDER BY clauses by name.
 */
public enum Ordering {
    ASC
}
