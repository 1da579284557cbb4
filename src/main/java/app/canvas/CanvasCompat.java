/*
 * Wraps Canvas.saveLayerAlpha behind one entry point for all SDK levels and returns the save count
 * the canvas reports.
 */
package app.canvas;

import android.graphics.Canvas;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class CanvasCompat {

  public static int saveLayerAlphaCompat(@NonNull Canvas canvas, float left, float top, float right, float bottom,
      int alpha) {
    int sdk = Build.VERSION.SDK_INT;
    // The check is strictly greater, so Lollipop itself still takes the flagged overload below.
    if (sdk > Build.VERSION_CODES.LOLLIPOP) {
      return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
    } else {
      // Older versions take the save flags explicitly
      int flag = Canvas.ALL_SAVE_FLAG;
      return canvas.saveLayerAlpha(left, top, right, bottom, alpha, flag);
    }
  }
}
