/*
 * Stand-in, not a map: the map behind the location screen is a host that is not rebuilt here
 * (no tiles can be fetched). It draws a plain picture of the spot: a grid, a marker in the middle
 * and the coordinates, which the app sends as the location's snapshot.
 */
package map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class MapSnapshot {
	public static Bitmap render(double latitude, double longitude, int width, int height) {
		Bitmap map = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(map);
		canvas.drawColor(Color.rgb(232, 240, 226));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(200, 210, 196));
		for (int x = 0; x < width; x += 40)
			canvas.drawLine(x, 0, x, height, paint);
		for (int y = 0; y < height; y += 40)
			canvas.drawLine(0, y, width, y, paint);
		paint.setColor(Color.RED);
		canvas.drawCircle(width / 2f, height / 2f, 10, paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(16);
		canvas.drawText(String.format("%.5f, %.5f", latitude, longitude), 8, height - 10, paint);
		return map;
	}
}
