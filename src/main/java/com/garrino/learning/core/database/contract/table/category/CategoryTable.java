/*
 * Static getters each return one fixed column name string of the category table; the private
 * constructor throws, so no instance can be made.
 */
package com.garrino.learning.core.database.contract.table.category;

/**
 * Column names of the category table.
 */
public final class CategoryTable {

    /**
     * Throwing here also stops an instance being made through reflection.
     */
    private CategoryTable() {
        throw new IllegalAccessError("Utility class");
    }

    public static String getId() {
        return "id";
    }

    public static String getParentId() {
        return "parent_id";
    }

    public static String getNbQuizDeep() {
        return "nb_quiz_deep";
    }

    public static String getNbLessonDeep() {
        return "nb_lesson_deep";
    }

    public static String getLFT() {
        return "lft";
    }
}
