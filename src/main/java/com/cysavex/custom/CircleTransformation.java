/*
 * Picasso transformation that scales the whole source bitmap into a square of fixed size, masks it
 * with a filled circle and recycles the source.
 */
package com.cysavex.custom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.squareup.picasso.Transformation;

public class CircleTransformation implements Transformation
{

  private final int diameter;
  private final int radius;

  /**
   * The argument is the output diameter, and the radius is half of it: 100 gives 50. The integer
   * division runs before Math.ceil, so 101 also gives 50.
   */
  public CircleTransformation(int radius)
  {
    this.diameter = radius;
    this.radius = (int) Math.ceil(radius / 2);
  }

  @Override
  public Bitmap transform(Bitmap source)
  {
    Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);

    Paint paint = new Paint();
    Rect srcRect = new Rect(0, 0, source.getWidth(), source.getHeight());
    Rect desRect = new Rect(0, 0, diameter, diameter);

    paint.setAntiAlias(true);
    canvas.drawARGB(0, 0, 0, 0);
    paint.setColor(0xff424242);
    canvas.drawCircle(radius, radius, radius, paint);
    // SRC_IN keeps source pixels only inside the drawn circle and leaves the corners transparent.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(source, srcRect, desRect, paint);

    // Picasso requires the input to be recycled when a new bitmap is returned.
    source.recycle();

    return output;
  }

  @Override
  public String key()
  {
    // The key includes the size, so circles of different sizes are cached separately.
    return "radius" + diameter;
  }
}
