/*
 * Shows a live compass heading built from the accelerometer and the magnetometer. onResume and
 * onPause register and unregister this activity for both sensors. onSensorChanged smooths each
 * reading into its own array. Once both arrays exist, it turns them into an azimuth in whole
 * degrees, sends it to the CompassView and shows it as a 0–359 number and a compass-point label.
 */
package jack.campbell.messive.compass;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TextView;

public class CompassActivity extends Activity  implements SensorEventListener  {

	private SensorManager sensorManager = null;
	private CompassView compassView = null;
	private TextView degView, hdgView;

	private Sensor magnetic;
	private Sensor accelerometer;

	// these objects are for working with sensor values.
	float[] valuesAccelerometer = null;
	/**
	 * Smoothed readings. Each stays null until its sensor's first event, and the rotation step
	 * waits until both are set.
	 */
	float[] valuesMagneticField = null;

	/**
	 * getRotationMatrix fills these as 3x3 rotation and inclination matrices of nine values each.
	 */
	float[] matrixR = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	float[] matrixI = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * getOrientation writes azimuth, pitch and roll here, in radians.
	 */
	float[] matrixValues = { 0, 0, 0 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compass);

		compassView = findViewById(R.id.compassView1);
		degView = findViewById(R.id.textView1);
		hdgView = findViewById(R.id.textView2);

		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops sensor updates while the activity is in the background; onResume registers both
		// sensors again.
		sensorManager.unregisterListener(this, magnetic);
		sensorManager.unregisterListener(this, accelerometer);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_FASTEST);
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
	}

	/**
	 * Exponential smoothing with weight 0.05. The first call copies the input so the event's own
	 * array is not kept. Later calls move each stored value 5% toward the new reading, e.g. stored
	 * 0 and input 10 give 0.5.
	 */
	private float[] lowPass(float[] input, float[] output) {
		if( output == null ) {
			return input.clone();
		}
		for(int i=0; i<input.length; i++ ) {
			output[i] = output[i] + 0.05f * (input[i] - output[i]);
		}
		return output;
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			valuesAccelerometer = lowPass(event.values, valuesAccelerometer );
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			valuesMagneticField = lowPass(event.values, valuesMagneticField);
			break;
		}

		if( valuesMagneticField != null && valuesAccelerometer != null )
		{
			boolean success = 
					SensorManager.getRotationMatrix(matrixR, matrixI, valuesAccelerometer, valuesMagneticField);

			// A false result leaves the views unchanged for this event.
			if (success) {
				SensorManager.getOrientation(matrixR, matrixValues);

				// Azimuth in degrees rounded to the nearest integer, in about -180..180, with 0
				// for north and 90 for east; -1.0 rad is -57.3°, and floor(-56.8) gives -57.
				int forward = (int)Math.floor(Math.toDegrees(matrixValues[0]) + 0.5);

				compassView.updateDirection(forward);	

				String hdg = "NA";
				// Eight sectors around the circle, with negative values on the west side.
				if (157 <= forward || forward < -157)         hdg = "S";
				else if (-158 <= forward && forward < -113) hdg = "SW";
				else if ( -113 <= forward && forward < -68) 	hdg = "W";
				else if ( -68 <= forward && forward <= -23) 	hdg = "NW";
				else if ( -23 <= forward && forward < 23) 	hdg = "N";
				else if ( 23 <= forward && forward < 67) 		hdg = "NE"; 
				else if ( 67 <= forward && forward < 112) 	hdg = "E";
				else if ( 112 <= forward && forward < 157) 	hdg = "SE";

				String deg;
				if( forward >= 0) {
					deg = "" + forward;
				}
				else {
					// Shifts negative values into 0–359, so -57 shows as 303.
					deg = "" + (forward + 360) % 360;
				}
				degView.setText(deg);
				hdgView.setText(hdg);
			}
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
