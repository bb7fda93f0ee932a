/*
 * Lists article ids as buttons, picking the label wording from how many articles there are, and
 * passes the tapped row's id to the listener given at construction.
 */
package com.garrino.toeicworld.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garrino.toeicworld.R
import com.garrino.toeicworld.ui.adapter.holder.ArticleViewHolder

class ArticleListAdapter(private val dataList: List<String>, private val onItemClickListener: OnItemClickListener) : RecyclerView.Adapter<ArticleViewHolder>() {

    interface OnItemClickListener {
        fun onArticleClicked(okulusId: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ArticleViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_article, parent, false)
    )

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: ArticleViewHolder, position: Int) {
        val okulusId = dataList[position]

        // With three items, the row at position 0 gets visu_article_more formatted with 1, so the
        // numbering starts at one, while a single item gets an unnumbered label.
        when(itemCount) {
            1 -> holder.button.text = holder.itemView.context.resources.getText(R.string.visu_article)
            2 -> holder.button.text = holder.itemView.context.resources.getString(R.string.visu_article_2, position + 1)
            else -> holder.button.text = holder.itemView.context.resources.getString(R.string.visu_article_more, position + 1)
        }

        holder.itemView.setOnClickListener {
            onItemClickListener.onArticleClicked(okulusId)
        }
    }
}
