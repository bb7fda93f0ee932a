package com.garrino.learning.core.data;

/**
 * An explanation of a subquestion; its text is the text_html column.
 */
public class ExplanationDataBase extends EntityDataBase {

    ExplanationDataBase(final int id) {
        super("explanation", id);
    }
}
