/*
 * Draws one dot per position of a flow, filled for the current one and outlined for the rest. The
 * flow pushes the position and count through setPosition, which changes the measured width and
 * redraws. Each dot takes a cell four radii wide, and the row is centred in the view.
 */
package com.game.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dot for each position of a {@link ViewFlow}, the current one filled.
 */
public class CircleFlowIndicator extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private int position;
	private int count;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Four density-independent pixels. On a density of 2 this gives a radius of 8 px and a
		// stroke of 8/3 px.
		radius = 4 * context.getResources().getDisplayMetrics().density;
		paint.setColor(0xFFFFFFFF);
		paint.setStrokeWidth(radius / 3);
	}

	void setPosition(int position, int count) {
		this.position = position;
		this.count = count;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width asks for count × 4 radii. With 3 dots of radius 8 this is 96 px, and the
		// height is 32 px.
		setMeasuredDimension(resolveSize((int) (count * radius * 4), widthMeasureSpec),
				resolveSize((int) (radius * 4), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// This is the centre of the first dot, with the row centred. With a width of 200, 3 dots
		// and a radius of 8: (200 − 96) / 2 + 16 = 68, so the centres fall at 68, 100 and 132.
		float x = (getWidth() - count * radius * 4) / 2 + radius * 2;
		for (int i = 0; i < count; i++) {
			paint.setStyle(i == position ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(x + i * radius * 4, getHeight() / 2f, radius, paint);
		}
	}
}
