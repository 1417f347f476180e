package app.player2;

import android.graphics.Bitmap;
import android.view.PixelCopy;
import android.view.View;
import android.widget.ImageView;

import databinding.FragmentPlayerBinding;

import java.util.Set;

public final class PixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
   public final PlayerFragment owner;
   public final Bitmap $bmp;

   public PixelCopyListener(final PlayerFragment owner, final Bitmap bitmap) {
      this.owner = owner;
      this.$bmp = bitmap;
   }

   @Override
   public void onPixelCopyFinished(final int copyResult) {
      final PlayerFragment owner = this.owner;
      final Bitmap bmp = this.$bmp;
      // Zero is PixelCopy.SUCCESS; on any failure the bitmap is unused and the thumbnail stays as
      // it was.
      if (copyResult != 0) {
         final Set<Integer> SELECT_KEYS = PlayerFragment.SELECT_KEYS;
         return;
      }
      final FragmentPlayerBinding binding = owner.getBinding();
      // The binding can be gone by the time the copy finishes; the result is then dropped.
      if (binding != null) {
         final ImageView thumbnail = binding.thumbnail;
         thumbnail.setImageBitmap(bmp);
         thumbnail.setVisibility(View.VISIBLE);
      }
   }
}
