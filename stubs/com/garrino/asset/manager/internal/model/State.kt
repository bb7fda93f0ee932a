// Stands for com.garrino.asset.manager.internal.model.State (the asset library of its maker, not
// to be had): the state of the content database asked for; ACTIVE is the published content.
package com.garrino.asset.manager.internal.model

enum class State {
    ACTIVE
}
