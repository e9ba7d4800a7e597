/*
 * Feeds a shake listener two accelerometer readings built with Robolectric's SensorEventBuilder
 * and counts its callbacks, expecting none after the first reading and exactly one after the
 * second.
 */
package com.ralrilix.framework.sensors;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class PzShakeEventListenerTest {

	/**
	 * Standard gravity in m/s², so each reading below is written as a multiple of it.
	 */
	private static final float G = SensorManager.GRAVITY_EARTH;

	@Test
	public void aShakeIsToldFromASmallMove() {
		AtomicInteger shakes = new AtomicInteger();
		PzShakeEventListener listener = new PzShakeEventListener();
		listener.setOnShakeListener(shakes::incrementAndGet);

		// Timestamps are in nanoseconds, so the readings are 200 ms apart; their magnitudes are
		// about sqrt(0.64 + 1.21) ≈ 1.36 G, then sqrt(6.25 + 2.25 + 1) ≈ 3.08 G.
		listener.onSensorChanged(reading(1000000000L, 0.8f * G, 0, 1.1f * G));
		assertEquals(0, shakes.get());
		listener.onSensorChanged(reading(1200000000L, 2.5f * G, 1.5f * G, G));
		assertEquals(1, shakes.get());
	}

	private static SensorEvent reading(long nanos, float... values) {
		return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(values).setTimestamp(nanos).build();
	}
}
