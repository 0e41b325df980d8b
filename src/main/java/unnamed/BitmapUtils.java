package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class BitmapUtils {

	public static Drawable loadDrawable(Resources resources, int id) {
		return new BitmapDrawable(resources, BitmapFactory.decodeResource(resources, id));
	}

	/**
	 * Null and already recycled bitmaps are left alone.
	 */
	public static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * The bitmap as PNG bytes.
	 */
	public static byte[] toBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Scales the bitmap to fit within width by height, keeping its proportions.
	 */
	public static BitmapDrawable scale(Resources resources, Bitmap bitmap, int width, int height) {
		float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
				Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
		return new BitmapDrawable(resources, scaled);
	}

	/**
	 * Writes the bitmap as JPEG of the given quality (0 to 100).
	 */
	public static void compress(Bitmap bitmap, double quality, OutputStream out) {
		bitmap.compress(Bitmap.CompressFormat.JPEG, (int) quality, out);
	}
}
