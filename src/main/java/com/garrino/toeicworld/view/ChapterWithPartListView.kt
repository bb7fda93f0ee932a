/*
 * Renders an untyped List<Any> for chapters and parts, and a single part item.
 */
package com.garrino.toeicworld.view

import com.garrino.toeicworld.model.PartItemModel

interface ChapterWithPartListView : LoadDataView {

    fun renderChapterWithPartList(chapterWithPartList: List<Any>)
    fun renderPart(part: PartItemModel)
}
