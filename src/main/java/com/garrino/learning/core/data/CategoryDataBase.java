package com.garrino.learning.core.data;

import com.garrino.learning.core.data.common.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the category tree (a nested set: a category's subtree lies within its lft and rgt).
 */
public class CategoryDataBase extends EntityDataBase {

    public CategoryDataBase(final int id) {
        super("category", id);
    }

    public String getName() {
        return getText("name");
    }

    /**
     * Quizzes anywhere in the subtree.
     */
    public int getNbQuizDeep() {
        return getInt("nb_quiz_deep");
    }

    /**
     * Lessons placed directly in this category.
     */
    public int getNbLessonDirect() {
        return getInt("nb_lesson_direct");
    }

    public List<LessonDataBase> getLessons() {
        final List<LessonDataBase> lessons = new ArrayList<>();
        for (int lessonId : queryIds("SELECT lesson_id FROM lesson_category WHERE category_id = ? ORDER BY lesson_id", getId())) {
            lessons.add(new LessonDataBase(lessonId));
        }
        return lessons;
    }

    /**
     * Quizzes placed directly in this category.
     */
    public List<QuizDataBase> getQuizzes() {
        final List<QuizDataBase> quizzes = new ArrayList<>();
        for (int quizId : queryIds("SELECT quiz_id FROM quiz_category WHERE category_id = ? ORDER BY quiz_id", getId())) {
            quizzes.add(new QuizDataBase(quizId));
        }
        return quizzes;
    }

    public List<MediaDataBase> getImages() {
        final List<MediaDataBase> images = new ArrayList<>();
        for (int mediaId : queryIds("SELECT media.id FROM category_media JOIN media ON media.id = category_media.media_id"
                + " WHERE category_media.category_id = ? AND media.mime_type LIKE ? ORDER BY media.id",
                getId(), MediaDataBase.getStringFromMimeType(MediaDataBase.MimeType.IMAGE))) {
            images.add(new MediaDataBase(mediaId));
        }
        return images;
    }

    /**
     * Quizzes of the subtree in that status for the user; a quiz the user never opened is
     * NOT_DEFINED.
     */
    public int getNbQuizzesStatus(final int userId, final Status status) {
        final Double count = queryNumber("SELECT COUNT(DISTINCT quiz_category.quiz_id) FROM category parent"
                + " JOIN category ON category.lft >= parent.lft AND category.rgt <= parent.rgt"
                + " JOIN quiz_category ON quiz_category.category_id = category.id"
                + " LEFT JOIN quiz_user ON quiz_user.quiz_id = quiz_category.quiz_id AND quiz_user.user_id = ?"
                + " WHERE parent.id = ? AND IFNULL(quiz_user.status, 0) = CAST(? AS INTEGER)",
                userId, getId(), status.ordinal());
        return count == null ? 0 : count.intValue();
    }

    /**
     * Lessons placed directly in this category in that status for the user.
     */
    public int getNbLessonsStatus(final int userId, final Status status) {
        final Double count = queryNumber("SELECT COUNT(DISTINCT lesson_category.lesson_id) FROM lesson_category"
                + " LEFT JOIN lesson_user ON lesson_user.lesson_id = lesson_category.lesson_id AND lesson_user.user_id = ?"
                + " WHERE lesson_category.category_id = ? AND IFNULL(lesson_user.status, 0) = CAST(? AS INTEGER)",
                userId, getId(), status.ordinal());
        return count == null ? 0 : count.intValue();
    }
}
