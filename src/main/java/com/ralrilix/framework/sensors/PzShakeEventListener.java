package com.ralrilix.framework.sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports a shake: a reading whose acceleration exceeds
 * SHAKE_THRESHOLD_GRAVITY times gravity. Readings within MIN_TIME_BETWEEN_SHAKES_NS of a reported
 * shake belong to the same shake and are not reported again.
 */
public class PzShakeEventListener implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	private static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;
	private static final long MIN_TIME_BETWEEN_SHAKES_NS = 1000000000L;

	private OnShakeListener mListener;
	private long mLastShakeTime = -MIN_TIME_BETWEEN_SHAKES_NS;

	public void setOnShakeListener(OnShakeListener listener) {
		mListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;

		if (gForce > SHAKE_THRESHOLD_GRAVITY && event.timestamp - mLastShakeTime >= MIN_TIME_BETWEEN_SHAKES_NS) {
			mLastShakeTime = event.timestamp;
			if (mListener != null) {
				mListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// The threshold does not depend on the accuracy.
	}
}
