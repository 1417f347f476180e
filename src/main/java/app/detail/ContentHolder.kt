package app.detail

import androidx.recyclerview.widget.RecyclerView
import app.detail.databinding.EpisodeRowBinding

/** Episode row of [ContentAdapter]. */
internal class ContentHolder(val adapter: ContentAdapter, val binding: EpisodeRowBinding) : RecyclerView.ViewHolder(binding.root)
