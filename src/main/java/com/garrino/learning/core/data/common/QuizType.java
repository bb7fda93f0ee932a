package com.garrino.learning.core.data.common;

/**
 * How a user's answers and scores are kept. STORED keeps them in the user's tables.
 */
public enum QuizType {
    STORED
}
