/*
 * Handles clicks on a slide carousel, with index choosing the action. The item is read from the
 * holder's list at the holder's current position when the click happens, not at construction.
 */
package app.home;

import android.view.View;

import kotlin.NoWhenBranchMatchedException;

import kotlin.collections.CollectionsKt;

import app.model.ContentItem;

import app.theme.ThemeColors;

import java.util.List;

public final class SlideClickListener implements View.OnClickListener {
    public final int index;
    public final SlideViewHolder holder;
    public final SlideCarouselAdapter callbacks;

    public SlideClickListener(SlideViewHolder holder, SlideCarouselAdapter callbacks, int index) {
        this.index = index;
        this.holder = holder;
        this.callbacks = callbacks;
    }

    @Override
    public final void onClick(View onClick) {
        // 0: open the current item; otherwise: act on the current title and refresh its favourite tint
        switch(index) {
        case 0: {
            // A TitleItem goes to openItem and a PictureItem to onSlide. A null item does nothing,
            // and any other non-null HomeItem throws NoWhenBranchMatchedException.
            HomeItem item = (HomeItem) CollectionsKt.getOrNull((List) holder.items, holder.currentIndex);
            if (item instanceof TitleItem) {
                callbacks.openItem.invoke(((TitleItem) item).getItem());
            } else if (item instanceof Picture) {
                callbacks.onSlide.invoke(((Picture) item).getSlide());
            } else if (item != null) {
                throw new NoWhenBranchMatchedException();
            }
            return;
        }
        default: {
            Object item = CollectionsKt.getOrNull((List) holder.items, holder.currentIndex);
            // Only a TitleItem yields a ContentItem. Any other item, or a TitleItem whose item is
            // null, leaves entry null and the click is ignored.
            ContentItem entry = (item instanceof TitleItem ? (TitleItem) item : null) != null ? ((TitleItem) item).getItem() : null;
            if (entry != null) {
                // The callback runs first, so isFavourite is queried afterwards and the tint
                // reflects any change the callback made.
                callbacks.toggleFavourite.invoke(entry);
                holder.binding.favourite.setColorFilter(((Boolean) holder.owner.isFavourite.invoke(entry)).booleanValue() ? ThemeColors.favouriteActive : ThemeColors.favouriteInactive);
            }
            return;
        }
        }
    }
}
