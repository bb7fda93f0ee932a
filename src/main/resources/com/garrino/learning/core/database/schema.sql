-- Schema of the content database. The content tables come filled in the downloaded file, and the
-- user's tables are created when the file lacks them: LearningManager runs every statement on open,
-- and IF NOT EXISTS never touches a table that is already there. Statuses are Status ordinals.
-- Lists are read in id order, the category tree in lft order.

CREATE TABLE IF NOT EXISTS category (
    id INTEGER PRIMARY KEY,
    parent_id INTEGER,
    name TEXT NOT NULL,
    lft INTEGER NOT NULL,
    rgt INTEGER NOT NULL,
    nb_quiz_deep INTEGER NOT NULL DEFAULT 0,
    nb_lesson_deep INTEGER NOT NULL DEFAULT 0,
    nb_lesson_direct INTEGER NOT NULL DEFAULT 0,
    meta_is_excluded TEXT
);

CREATE TABLE IF NOT EXISTS quiz (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    meta_access_type TEXT
);

CREATE TABLE IF NOT EXISTS quiz_category (
    quiz_id INTEGER NOT NULL,
    category_id INTEGER NOT NULL
);

CREATE TABLE IF NOT EXISTS question (
    id INTEGER PRIMARY KEY,
    meta_toeic_numero_partie INTEGER
);

CREATE TABLE IF NOT EXISTS quiz_question (
    quiz_id INTEGER NOT NULL,
    question_id INTEGER NOT NULL
);

CREATE TABLE IF NOT EXISTS subquestion (
    id INTEGER PRIMARY KEY,
    question_id INTEGER NOT NULL,
    text TEXT NOT NULL DEFAULT '',
    type TEXT NOT NULL,
    subtype TEXT NOT NULL,
    score REAL NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS answer (
    id INTEGER PRIMARY KEY,
    subquestion_id INTEGER NOT NULL,
    text TEXT NOT NULL DEFAULT '',
    is_valid INTEGER NOT NULL DEFAULT 0,
    placeholder TEXT
);

CREATE TABLE IF NOT EXISTS explanation (
    id INTEGER PRIMARY KEY,
    subquestion_id INTEGER NOT NULL,
    text_html TEXT NOT NULL
);

CREATE TABLE IF NOT EXISTS media (
    id INTEGER PRIMARY KEY,
    okulus_id TEXT NOT NULL,
    mime_type TEXT NOT NULL
);

CREATE TABLE IF NOT EXISTS question_media (
    question_id INTEGER NOT NULL,
    media_id INTEGER NOT NULL
);

CREATE TABLE IF NOT EXISTS category_media (
    category_id INTEGER NOT NULL,
    media_id INTEGER NOT NULL
);

CREATE TABLE IF NOT EXISTS lesson (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    content TEXT NOT NULL DEFAULT '',
    meta_access_type TEXT
);

CREATE TABLE IF NOT EXISTS lesson_category (
    lesson_id INTEGER NOT NULL,
    category_id INTEGER NOT NULL
);

CREATE TABLE IF NOT EXISTS lesson_quiz (
    lesson_id INTEGER NOT NULL,
    quiz_id INTEGER NOT NULL
);

-- The user's tables

CREATE TABLE IF NOT EXISTS user (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT NOT NULL UNIQUE
);

CREATE TABLE IF NOT EXISTS quiz_user (
    user_id INTEGER NOT NULL,
    quiz_id INTEGER NOT NULL,
    status INTEGER NOT NULL DEFAULT 0,
    current_question_id INTEGER,
    PRIMARY KEY (user_id, quiz_id)
);

CREATE TABLE IF NOT EXISTS answer_user (
    user_id INTEGER NOT NULL,
    quiz_id INTEGER NOT NULL,
    subquestion_id INTEGER NOT NULL,
    answer_id INTEGER NOT NULL
);

CREATE TABLE IF NOT EXISTS score_question_user (
    user_id INTEGER NOT NULL,
    quiz_id INTEGER NOT NULL,
    question_id INTEGER NOT NULL,
    score REAL NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS score_quiz_user (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    user_id INTEGER NOT NULL,
    quiz_id INTEGER NOT NULL,
    value REAL NOT NULL,
    created_at INTEGER NOT NULL
);

CREATE TABLE IF NOT EXISTS lesson_user (
    user_id INTEGER NOT NULL,
    lesson_id INTEGER NOT NULL,
    status INTEGER NOT NULL DEFAULT 0,
    PRIMARY KEY (user_id, lesson_id)
);
