/*
 * Makes presentation models equal, and hash alike, whenever their integer ids match, whatever
 * their subclass.
 */
package com.garrino.toeicworld.model

abstract class EntityLearningModel(val id: Int) {

    override fun equals(other: Any?): Boolean {
        return other != null && (other === this || other is EntityLearningModel && other.id == id)
    }

    override fun hashCode(): Int {
        return id
    }
}
