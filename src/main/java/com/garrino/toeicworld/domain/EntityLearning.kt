/*
 * Abstract base storing a read-only integer id supplied by each subclass.
 */
package com.garrino.toeicworld.domain

abstract class EntityLearning(val id: Int)
