/*
 * Receives the result of a PixelCopy into the given bitmap. On success, shows that bitmap in the
 * player fragment's thumbnail view and makes the view visible.
 */
package app.player2;

import android.graphics.Bitmap;
import android.view.PixelCopy;
import android.view.View;
import android.widget.ImageView;

import databinding.FragmentPlayerBinding;

public final class PixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
   public final PlayerFragment owner;
   public final Bitmap bitmap;

   public PixelCopyListener(final PlayerFragment owner, final Bitmap bitmap) {
      this.owner = owner;
      this.bitmap = bitmap;
   }

   @Override
   public void onPixelCopyFinished(final int copyResult) {
      final PlayerFragment owner = this.owner;
      final Bitmap bmp = this.bitmap;
      // On any failure the bitmap is unused and the thumbnail stays as it was.
      if (copyResult != PixelCopy.SUCCESS) {
         return;
      }
      final FragmentPlayerBinding binding = owner.getBinding();
      // When the fragment has no binding, the copied bitmap is not shown anywhere.
      if (binding != null) {
         final ImageView thumbnail = binding.thumbnail;
         thumbnail.setImageBitmap(bmp);
         thumbnail.setVisibility(View.VISIBLE);
      }
   }
}
