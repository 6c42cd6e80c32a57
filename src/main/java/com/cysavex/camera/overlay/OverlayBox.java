/*
 * Draws a green viewfinder outline made of four L-shaped corner brackets around the view's center.
 * The box spans one third of the view's width and one third of its height. All geometry is
 * recomputed from the current size on each draw.
 */
package com.cysavex.camera.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class OverlayBox extends View
{
  private Paint paint = new Paint();

  public OverlayBox(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    // The shared paint is set up again on every draw; the round cap softens the bracket ends.
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(Color.GREEN);
    paint.setStrokeWidth(10);
    paint.setStrokeCap(Paint.Cap.ROUND);
    int centerX = getWidth() / 2;
    int centerY = getHeight() / 2;
    int margin = getWidth() / 6;
    int marginY = getHeight() / 6;

    // Each arm is one fourteenth of the longer side. For a 1080x1920 view, the arms are 1920/14 =
    // 137 px, and the corners sit 180 px left and right of center and 320 px above and below it.
    int length = getWidth() > getHeight() ? getWidth() / 14 : getHeight() / 14;
    // Each corner draws two lines from the same point, one horizontal and one vertical, both
    // pointing toward the center.
    canvas.drawLine(centerX - margin, centerY - marginY, centerX - margin + length, centerY - marginY, paint);
    canvas.drawLine(centerX - margin, centerY - marginY, centerX - margin, centerY - marginY + length, paint);
    canvas.drawLine(centerX + margin, centerY - marginY, centerX + margin - length, centerY - marginY, paint);
    canvas.drawLine(centerX + margin, centerY - marginY, centerX + margin, centerY - marginY + length, paint);
    canvas.drawLine(centerX - margin, centerY + marginY, centerX - margin + length, centerY + marginY, paint);
    canvas.drawLine(centerX - margin, centerY + marginY, centerX - margin, centerY + marginY - length, paint);
    canvas.drawLine(centerX + margin, centerY + marginY, centerX + margin - length, centerY + marginY, paint);
    canvas.drawLine(centerX + margin, centerY + marginY, centerX + margin, centerY + marginY - length, paint);
  }
}
