/*
 * Immutable width and height pair with value equality: two boxes are equal when both dimensions
 * match. hashCode combines them as width * 31 + height, so 1920 by 1080 gives 59520 + 1080 =
 * 60600.
 */
package app.player2;

public final class BoxSize {
   public final int width;
   public final int height;

   public BoxSize(final int width, final int height) {
      this.width = width;
      this.height = height;
   }

   @Override
   public boolean equals(final Object object) {
      if (this == object) {
         return true;
      }
      if (!(object instanceof BoxSize)) {
         return false;
      }
      final BoxSize box = (BoxSize) object;
      if (this.width != box.width) {
         return false;
      }
      return this.height == box.height;
   }

   @Override
   public int hashCode() {
      return Integer.hashCode(this.width) * 31 + Integer.hashCode(this.height);
   }

   @Override
   public String toString() {
      return "Box(width=" + this.width + ", height=" + this.height + ")";
   }
}
