/*
 * Decodes a GIF stream into a Movie and draws the frame that matches the time since setGifImage,
 * wrapping at the movie's duration. With runType 1, every draw asks for the next one, so the
 * animation keeps running.
 */
package com.cyvenia.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays an animated GIF from a stream, looping.
 */
public class AnimationGifView extends View {
	/** COVER shows the first frame at once, then animates. */
	public enum GifImageType {
		COVER
	}

	Movie movie;
	long start;
	int runType = 1;

	public AnimationGifView(Context context) {
		super(context);
	}

	public AnimationGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImageType(GifImageType type) {
	}

	/** 1: loop. */
	public void setRunType(int runType) {
		this.runType = runType;
	}

	public void setGifImage(InputStream in) {
		movie = Movie.decodeStream(in);
		start = SystemClock.uptimeMillis();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null)
			return;
		// A movie that reports no duration is timed on a 1000 ms cycle, so the modulo never
		// divides by zero. For example, 2500 ms into a 1000 ms GIF shows the frame at 500 ms.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((SystemClock.uptimeMillis() - start) % duration));
		movie.draw(canvas, 0, 0);
		if (runType == 1)
			invalidate();
	}
}
