/*
 * Drives CompassActivity under Robolectric by registering a shadow accelerometer and magnetometer,
 * pushing hand-built sensor events to the registered listeners, and checking the two text views,
 * the drawn card and the application's orientation field. Each test starts from a freshly set-up
 * activity built in startApp. Tests feed readings only through send and read the display only
 * through shown, where a degree number and a label are joined by a space, so a blank display reads
 * as one space.
 */
package jack.campbell.messive.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {

	// Device flat, magnetic north along +y (facing north) or +x (facing west), dipping downward.
	private static final float[] FLAT = { 0, 0, 10 };
	private static final float[] NORTH = { 0, 30, -40 };
	private static final float[] WEST = { 30, 0, -40 };
	/**
	 * Magnetic north lies along -x, so the device faces east; like the others it has a horizontal
	 * part of 30 and a downward part of 40.
	 */
	private static final float[] EAST = { -30, 0, -40 };

	private ShadowSensorManager sensors;
	private Sensor accelerometer, magnetometer;
	private ActivityController<CompassActivity> controller;

	@Before
	public void startApp() {
		Context app = RuntimeEnvironment.getApplication();
		// The shadow sensor manager both registers the fake sensors and delivers events to
		// whatever listeners the activity has registered.
		sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build();
		magnetometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_MAGNETIC_FIELD).build();
		// Both sensors are added before setup() runs create, start and resume, so they already
		// exist during those callbacks.
		sensors.addSensor(accelerometer);
		sensors.addSensor(magnetometer);
		controller = Robolectric.buildActivity(CompassActivity.class).setup();
	}

	private void send(Sensor sensor, float... values) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
	}

	private String shown() {
		CompassActivity activity = controller.get();
		return ((TextView) activity.findViewById(R.id.textView1)).getText() + " "
				+ ((TextView) activity.findViewById(R.id.textView2)).getText();
	}

	@Test
	public void launchInflatesLayoutInCompassApplication() {
		CompassActivity activity = controller.get();
		assertTrue(activity.getApplication() instanceof CompassApplication);
		assertTrue(activity.findViewById(R.id.compassView1) instanceof CompassView);
		assertTrue(activity.findViewById(R.id.textView1) instanceof TextView);
		assertTrue(activity.findViewById(R.id.textView2) instanceof TextView);
	}

	@Test
	public void headingIsShownOnceBothSensorsReport() {
		send(accelerometer, FLAT);
		// An accelerometer reading alone leaves both views empty.
		assertEquals(" ", shown());
		send(magnetometer, WEST);
		assertEquals("270 W", shown());
	}

	@Test
	public void headingOfMinus158IsSouth() {
		send(accelerometer, FLAT);
		// atan2(11.2, -27.8) is about 158 degrees, negated -158, and adding 360 gives the shown
		// 202; the same steps turn WEST into 270.
		send(magnetometer, 11.2f, -27.8f, -40);
		assertEquals("202 S", shown());
	}

	@Test
	public void smoothingMovesHeadingFivePercentTowardNewReading() {
		send(accelerometer, FLAT);
		send(magnetometer, NORTH);
		assertEquals("0 N", shown());
		send(magnetometer, WEST);
		// 357 matches the field vector moving 5% of the way from NORTH to WEST, to (1.5, 28.5,
		// -40), which points about 3 degrees west of north and still carries the N label.
		assertEquals("357 N", shown());
	}

	@Test
	public void zeroGravityLeavesLastDisplay() {
		send(accelerometer, 0, 0, 0);
		send(magnetometer, WEST);
		// With zero gravity there is no tilt to work from, so nothing is shown yet.
		assertEquals(" ", shown());
		// Smoothed from zero, this brings the accelerometer to FLAT, then back to zero.
		send(accelerometer, 0, 0, 200);
		assertEquals("270 W", shown());
		send(accelerometer, 0, 0, -190);
		assertEquals("270 W", shown());
	}

	/**
	 * Native graphics mode makes draw() render real pixels into the bitmap, which the colour
	 * counts depend on.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cardIsDrawnTurnedByHeading() {
		CompassView view = controller.get().findViewById(R.id.compassView1);
		// Cleared first, so the check below can only pass because of these two readings.
		shadowOf(view).clearWasInvalidated();
		send(accelerometer, FLAT);
		send(magnetometer, EAST);
		assertTrue(shadowOf(view).wasInvalidated());
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// r is half the shorter side, and each band checked below spans r/5 on either side of a
		// centre line.
		int r = Math.min(view.getWidth(), view.getHeight()) / 2;
		int cx = view.getWidth() / 2, cy = view.getHeight() / 2;
		// Facing east, N is at the left edge, S at the right and E at the top.
		assertTrue(count(bitmap, 0xffff7f00, cx - r, cy - r / 5, cx - r / 2, cy + r / 5) > 0);
		assertTrue(count(bitmap, 0xffffffff, cx + r / 2, cy - r / 5, cx + r, cy + r / 5) > 0);
		// The top band holds white marks but none of the other colour, so the card has turned away
		// from its north-up position.
		assertEquals(0, count(bitmap, 0xffff7f00, cx - r / 5, cy - r, cx + r / 5, cy - r * 4 / 5));
		assertTrue(count(bitmap, 0xffffffff, cx - r / 5, cy - r, cx + r / 5, cy - r * 4 / 5) > 0);
	}

	/**
	 * Counts exact colour matches in a half-open box. left and top are clamped at 0, but right and
	 * bottom are not, so callers must keep them inside the bitmap.
	 */
	private static int count(Bitmap bitmap, int color, int left, int top, int right, int bottom) {
		int n = 0;
		for (int x = Math.max(left, 0); x < right; x++)
			for (int y = Math.max(top, 0); y < bottom; y++)
				if (bitmap.getPixel(x, y) == color) n++;
		return n;
	}

	@Test
	public void readingsChangeDisplayOnlyWhileResumed() {
		controller.pause();
		send(accelerometer, FLAT);
		send(magnetometer, WEST);
		// Readings sent while paused leave the display blank.
		assertEquals(" ", shown());
		controller.resume();
		// Both readings are sent again because those sent while paused had no effect.
		send(accelerometer, FLAT);
		send(magnetometer, WEST);
		assertEquals("270 W", shown());
	}

	@Test
	public void orientationIsLandscapeUntilConfigurationChanges() {
		// Read straight from the static field before any configuration change.
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, CompassApplication.orientation);
		// Copying keeps the resources' own configuration unchanged when the orientation is edited.
		Configuration config = new Configuration(controller.get().getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.get().getApplication().onConfigurationChanged(config);
		assertEquals(Configuration.ORIENTATION_PORTRAIT, CompassApplication.orientation);
	}
}
