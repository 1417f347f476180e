package app.detail

import androidx.recyclerview.widget.RecyclerView
import app.detail.databinding.HomeBinding

/** Episode row of [ContentAdapter]. */
internal class ContentHolder(val adapter: ContentAdapter, val binding: HomeBinding) : RecyclerView.ViewHolder(binding.root)
