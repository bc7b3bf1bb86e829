package pas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Core of unit androidmain: the application on Android, which draws the databases' own icons.
 */
public class androidmain_impl
{
  public static class AndroidApp extends pwdmgrapp_impl.App
  {
    /** Draws the icon's PNG data into the bitmap, scaled to fill it. */
    public void getIconBitmap(Object target, pwdbase.TImageInfo image) {
      byte[] png = image.get("Data", new byte[0]);
      Bitmap icon = BitmapFactory.decodeByteArray(png, 0, png.length);
      if (icon == null)
        return;
      Bitmap bitmap = (Bitmap) target;
      new Canvas(bitmap).drawBitmap(icon, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
    }
  }
}
