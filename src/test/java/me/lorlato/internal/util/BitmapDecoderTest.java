/*
 * Checks that BitmapDecoder.decodeSampled shrinks a blank 1000×800 PNG, built in memory, by a
 * power of two; Robolectric supplies the Android Bitmap on the JVM.
 */
package me.lorlato.internal.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapDecoderTest {

  @Test
  public void sampleIsTheLargestPowerOfTwoThatKeepsBothSidesAboveTheRequest() throws Exception {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB), "png", png);
    byte[] data = png.toByteArray();

    // Sample 4 gives 250×200, still at least 200×150; sample 8 would give 125×100, below the
    // request.
    Bitmap sampled = BitmapDecoder.decodeSampled(data, 200, 150);
    assertEquals(250, sampled.getWidth());
    assertEquals(200, sampled.getHeight());

    Bitmap full = BitmapDecoder.decodeSampled(data, 0, 0);
    assertEquals(1000, full.getWidth());
    assertEquals(800, full.getHeight());
  }
}
