/*
 * Home list entry wrapping one ContentItem; toString labels it Title.
 */
package app.home

import app.model.ContentItem

data class TitleItem(val item: ContentItem) : HomeItem {

    override fun toString(): String = "Title(item=" + item + ")"

}
