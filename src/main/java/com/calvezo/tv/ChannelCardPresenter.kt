/*
 * Builds focusable ImageCardViews and fills them from ChannelCard items: the name as title, a
 * status line only when the channel is not live, and the logo loaded asynchronously through Coil.
 * Unbinding cancels any pending image load and clears the drawable, so a recycled card never shows
 * another channel's logo.
 */
package com.calvezo.tv

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter
import coil.Coil
import coil.request.ImageRequest
import coil.util.CoilUtils

/**
 * Renders [ChannelCard]s for the browse rows as image cards: logo, channel name
 * and an off-air note.
 */
class ChannelCardPresenter : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        return CardViewHolder(
            ImageCardView(parent.context).apply {
                // The card must be able to take focus, or leanback cannot highlight or click it.
                isFocusable = true
                isFocusableInTouchMode = true
            },
        )
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        val holder = viewHolder as CardViewHolder
        val card = item as ChannelCard
        val channel = card.channel

        holder.card.titleText = channel.name
        // Off-air channels get a status line.
        val statusText = if (channel.isLive) null else holder.card.context.getString(R.string.tv_off_air)
        holder.card.contentText = statusText
        // The view lookup may return null, so the safe call skips it; live channels hide the line
        // instead of showing an empty one.
        holder.note?.visibility = if (statusText == null) View.GONE else View.VISIBLE

        holder.card.mainImageView.let { target ->
            val request = ImageRequest.Builder(target.context)
                .data(channel.logoUrl)
                .target(target)
                .crossfade(true)
                .placeholder(R.mipmap.ic_launcher_foreground)
                .error(R.mipmap.ic_launcher_foreground)
                .build()
            // The placeholder shows until this queued request finishes.
            Coil.imageLoader(target.context).enqueue(request)
        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        val holder = viewHolder as CardViewHolder
        // Cancels the in-flight request, so a late result can't land on a view rebound to another
        // channel.
        CoilUtils.dispose(holder.card.mainImageView)
        holder.card.mainImageView.setImageDrawable(null)
    }

    private class CardViewHolder(val card: ImageCardView) : Presenter.ViewHolder(card) {
        /**
         * findViewById returns null if the id is absent from the card's layout, hence the nullable
         * type.
         */
        val note: TextView? = card.findViewById(androidx.leanback.R.id.content_text)
    }
}
