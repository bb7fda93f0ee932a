package com.garrino.learning.core.data.common;

/**
 * A user's progress in a quiz or a lesson. Stored as the ordinal, so the order is part of the
 * database format.
 */
public enum Status {
    NOT_DEFINED,
    READY,
    PROGRESS,
    END
}
