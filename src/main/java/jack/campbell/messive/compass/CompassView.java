/*
 * Draws a compass card whose letters turn against the heading, so N keeps pointing north while a
 * fixed orange triangle near the top marks the direction faced. updateDirection stores the heading
 * in degrees and requests a redraw. onDraw then places each label on a circle at 90% of half the
 * smaller side, using drawHeading for its angle and drawText to center it on that point.
 */
package jack.campbell.messive.compass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CompassView extends View {

	/**
	 * Heading in degrees last passed to updateDirection; every label's angle is offset by it.
	 */
	private float forward;
	private float homepoint = 0;

	/* canvas programming */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CompassView(Context context) {
		super(context);
	}

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CompassView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes whatever size the parent offers, whatever the measure mode, so the card fills its
		// space.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// Half the smaller side, so the circle fits in both directions.
		int radius = Math.min(height, width) / 2;
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(0xffff7f00);
		paint.setStrokeWidth(1);
		paint.setTextSize(35);

		float arc_360 = (float) (Math.toRadians( 0 + forward));
		// With forward 90 (facing east), sin(-90°) is -1, so N lands at the left of the circle and
		// y stays at the center.
		float x = (float) (width / 2f + 0.90f * radius * Math.sin(-arc_360));
		float y = (float) (height / 2f - 0.90f * radius * Math.cos(-arc_360));
		drawText(canvas, paint, "N", x, y);

		paint.setColor(0xffffffff);
		drawHeading(canvas, paint, "E", 90, radius, width, height);
		drawHeading(canvas, paint, "S", 180, radius, width, height);
		drawHeading(canvas, paint, "W", 270, radius, width, height);

		paint.setTextSize(17.5f);
		drawHeading(canvas, paint, "NE", 45, radius, width, height);
		drawHeading(canvas, paint, "SE", 135, radius, width, height);
		drawHeading(canvas, paint, "SW", 225, radius, width, height);
		drawHeading(canvas, paint, "NW", 315, radius, width, height);

		paint.setStrokeWidth(2);
		paint.setColor(0xffff7f00);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// The marker's center sits at 65% of the radius straight above the middle, since sin(0)=0
		// and cos(0)=1; it never turns with the heading.
		float center_x = (float) (width / 2f + 0.65f * radius * Math.sin(0));
		float center_y = (float) (height / 2f - 0.65f * radius * Math.cos(0));
		float offset = 180f;
		// Three vertices 120° apart at a tenth of the radius. With the 180° offset and +cos, the
		// first one sits directly above the center, so the outline points up.
		float points_0x = (float) (center_x + 0.1f * radius * Math.sin(Math.PI * (0f + offset) / 180));
		float points_0y = (float) (center_y + 0.1f * radius * Math.cos(Math.PI * (0f + offset) / 180));
		float points_1x = (float) (center_x + 0.1f * radius * Math.sin(Math.PI * (120f + offset) / 180));
		float points_1y = (float) (center_y + 0.1f * radius * Math.cos(Math.PI * (120f + offset) / 180));
		float points_2x = (float) (center_x + 0.1f * radius * Math.sin(Math.PI * (240f + offset) / 180));
		float points_2y = (float) (center_y + 0.1f * radius * Math.cos(Math.PI * (240f + offset) / 180));
	    canvas.drawLine(points_0x, points_0y, points_1x, points_1y, paint);
	    canvas.drawLine(points_1x, points_1y, points_2x, points_2y, paint);
	    canvas.drawLine(points_2x, points_2y, points_0x, points_0y, paint);
	}

	public void drawHeading(Canvas canvas, Paint paint, String text, float arc,
			float radius, int width, int height) {
		// 角度から座標値を決める。
		float t = (float) (Math.toRadians(-arc  + forward));
		float x = (float) (width / 2f + 0.90f * radius * Math.sin(-t));
		float y = (float) (height / 2f - 0.90f * radius * Math.cos(-t));
		drawText(canvas, paint, text, x, y);
	}

	public static void drawText(Canvas canvas, Paint paint, String text,
			float x, float y) {
		Rect box = new Rect();
		// Measures the text so the label can be centered: it moves left by half the width and down
		// by half the height, because drawText takes a baseline y.
		paint.getTextBounds(text, 0, text.length(), box);
		int px = (int) (x - box.width() / 2);
		int py = (int) (box.height() / 2 + y);
		canvas.drawText(text, px, py, paint);
	}

	public void updateDirection(int direction) {
		forward = direction;
		// Requests a redraw so onDraw uses the new heading.
		invalidate();
	}

	public void updateHomepoint(float homepoint) {
		this.homepoint = homepoint;
	}

	public float getHomepoint() {
		return homepoint;
	}

	public float getDirection() {
		return forward;
	}
}
