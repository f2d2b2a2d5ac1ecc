/*
 * Keeps the current stroke in one Path drawn with the live paint. When the colour or width
 * changes, that path moves into the done list together with a copy of the paint, so earlier
 * strokes keep their look. onDraw and HandWriting both go through drawStrokes, which paints the
 * done list in order and then the current path, either on the view or on a copy of a bitmap.
 */
package com.cyvenia.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A photo to draw on with the finger: strokes in the chosen colour and width go onto a copy of
 * the photo (new1Bitmap); HandWriting gives a new bitmap of a base with the strokes on it.
 */
public class HandWrite extends View {
	public Bitmap new1Bitmap = null;
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Path strokes = new Path();
	final java.util.List<Object[]> done = new java.util.ArrayList<Object[]>();
	float lastX, lastY;

	public HandWrite(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(4);
	}

	/** The photo at path, scaled to fit maxW x maxH. */
	public void SetImage_src(String path, int maxW, int maxH) {
		Bitmap src = BitmapFactory.decodeFile(path);
		if (src == null)
			return;
		// The photo only shrinks, never grows. For example, a 2000x1000 photo fitted into 500x500
		// is scaled by min(0.25, 0.5) = 0.25 to 500x250. max(1, ...) keeps a very thin photo at
		// least one pixel wide.
		float scale = Math.min(1f, Math.min((float) maxW / src.getWidth(), (float) maxH / src.getHeight()));
		new1Bitmap = Bitmap.createScaledBitmap(src, Math.max(1, (int) (src.getWidth() * scale)),
				Math.max(1, (int) (src.getHeight() * scale)), true);
		invalidate();
	}

	public void SetRGB(int r, int g, int b) {
		keep();
		paint.setColor(Color.rgb(r, g, b));
	}

	public void strokeWidth(float width) {
		keep();
		paint.setStrokeWidth(width);
	}

	/** Removes every stroke. */
	public void clear() {
		strokes.reset();
		done.clear();
		invalidate();
	}

	/** A new bitmap: base with the strokes drawn on it; null without an image. */
	public Bitmap HandWriting(Bitmap base) {
		if (base == null)
			return null;
		Bitmap out = base.copy(Bitmap.Config.ARGB_8888, true);
		drawStrokes(new Canvas(out));
		return out;
	}

	/** The strokes so far keep the paint they were drawn with. */
	void keep() {
		if (!strokes.isEmpty()) {
			// Copies are stored because strokes and paint are reused and changed afterwards.
			done.add(new Object[] { new Path(strokes), new Paint(paint) });
			strokes.reset();
		}
	}

	void drawStrokes(Canvas canvas) {
		for (Object[] d : done)
			canvas.drawPath((Path) d[0], (Paint) d[1]);
		canvas.drawPath(strokes, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (new1Bitmap != null)
			canvas.drawBitmap(new1Bitmap, 0, 0, null);
		drawStrokes(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			strokes.moveTo(e.getX(), e.getY());
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			// Each move bends towards the previous point and ends halfway to the new one, which
			// smooths the line. For example, with the last point at (10,10) and the new one at
			// (20,30), the segment ends at (15,20).
			strokes.quadTo(lastX, lastY, (e.getX() + lastX) / 2, (e.getY() + lastY) / 2);
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			strokes.lineTo(e.getX(), e.getY());
			performClick();
		}
		// The position is recorded after every event so the next move has its control point.
		lastX = e.getX();
		lastY = e.getY();
		invalidate();
		return true;
	}
}
