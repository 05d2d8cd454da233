package me.lorlato.internal.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {

  /**
   * Decodes with a power-of-two sample size chosen so both sides stay at or above the required
   * size. A non-positive width or height decodes at full size.
   */
  public static Bitmap decodeSampled(byte[] data, int requiredWidth,
                                     int requiredHeight) {
    int sampleSize = 1;
    // don't sample if not told how large the data needs to be.
    if (requiredWidth > 0 && requiredHeight > 0) {
      // first decode with byte array only, don't allocate a Bitmap just yet
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeByteArray(data, 0, data.length, options);
      int width = options.outWidth;
      int height = options.outHeight;

      // halve the size while both halves stay larger than the required size.

      while (true) {
        // For 1000x800 with 200x150 required: 500x400 gives 2, 250x200 gives 4, then 125 is not
        // above 200, so 4 is used.
        if ((width / 2) > requiredWidth && (height / 2) > requiredHeight) {
          width /= 2;
          height /= 2;
          sampleSize *= 2;
        } else {
          break;
        }
      }
    }

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = sampleSize;
    return BitmapFactory.decodeByteArray(data, 0, data.length, options);
  }

}
