package com.ralrilix.framework.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ralrilix.framework.utils.PzLog;

import java.util.Arrays;

/**
 * Debug helper: listens to the accelerometer and the magnetic field (the sensors behind the
 * device orientation) and, while logging is on, logs each reading.
 */
public class PzSensorManager implements SensorEventListener {

	private final SensorManager mSensorManager;
	private boolean mLogging = false;

	public PzSensorManager(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * @param rate a SensorManager.SENSOR_DELAY_* value or a sampling period in microseconds
	 */
	public void startSensors(int rate) {
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), rate);
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), rate);
	}

	public void stopSensors() {
		mSensorManager.unregisterListener(this);
	}

	public void startLog() {
		mLogging = true;
	}

	public void stopLog() {
		mLogging = false;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (mLogging) {
			PzLog.d(event.sensor.getName() + " " + event.timestamp + " " + Arrays.toString(event.values));
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		if (mLogging) {
			PzLog.d(sensor.getName() + " accuracy " + accuracy);
		}
	}
}
