/*
 * Robolectric tests that drive single parts through the emulated Android framework. They feed
 * Servicio shadow GNSS status, location fixes and accelerometer and magnetometer events, then read
 * the results back through Globales' shared statics. They also cover MeanFilter's sliding average,
 * GPSManager's start, stop and callback gating, and Speed1's needle and g-ball animations. The
 * rest check that those animation classes continue from where they stand, AutoScaleTextView's
 * shrinking and CreateUser's nick filter. Tests set the Globales statics the code reads at
 * creation before building it, and let time pass by idling the main looper.
 */
package com.Prisalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;

import com.Prisalin.util.AutoScaleTextView;
import com.Prisalin.util.MeanFilter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * GPSManager, the acceleration filters, Speed1's animations, the auto-scaling text and the nick
 * filter, as the services and screens use them.
 */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

	Application app;
	/**
	 * Shadow of the app's LocationManager, through which tests inject fixes and GNSS status and
	 * switch the GPS provider on or off.
	 */
	ShadowLocationManager gps;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// With the provider enabled, GPSManager.startListening returns false;
		// gpsManagerSaysWhenGpsIsOffAndHandsOnOnlyWhileAskedTo turns it off to get true.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/**
	 * The latitude and time vary per call, so a test can tell which fix reached a consumer; the
	 * other fields are fixed at 20 m/s and 4 m accuracy.
	 */
	static Location fix(double lat, long time) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(-3.0);
		l.setTime(time);
		l.setSpeed(20);
		l.setAccuracy(4);
		return l;
	}

	/**
	 * Moves the main looper's clock on by ms and runs whatever falls due, which is when simulated
	 * fixes reach their listeners.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void servicioGetsTheDevicesFixesWithTheSatellitesUsed() {
		// Reset to 0, so the later check for 2 shows that the fix set it.
		Globales.setActivo(0);
		ServiceController<Servicio> sc = Robolectric.buildService(Servicio.class).create();
		GnssStatus.Builder status = new GnssStatus.Builder();
		for (int i = 1; i <= 7; i++) // 6 satellites used in the fix, one only seen
			status.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30, 45, 90, true, true, i < 7, false, 0, false, 0);
		gps.simulateGnssStatus(status.build());
		gps.simulateLocation(fix(40.0, 1700000000000L));
		idle(10);
		assertEquals(2, Globales.getActivo());
		assertEquals(40.0, Servicio.Ti.getLatitude(), 0);
		// Six, the satellites flagged as used in the fix, not the seven in the status.
		assertEquals(6, Servicio.Ti.getExtras().getInt("satellites"));
		sc.destroy();
	}

	@Test
	public void servicioTakesGravityOutAndCalibrationKeepsTheVehiclesReference() {
		// Declares a compass and registers both sensors before Servicio is created.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		sensors.addSensor(acc);
		sensors.addSensor(mag);
		Globales.Orientacion = 1;
		ServiceController<Servicio> sc = Robolectric.buildService(Servicio.class).create();
		// landscape on the dashboard, at rest: gravity on x
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[] { 0, 20, -40 }).build(), mag);
		// 2.943 m/s² is 0.3 × 9.81, so the push should read as 0.3 on the y axis.
		float[] rest = { 9.7f, 0.5f, 1.2f }, push = { 9.7f, 0.5f + 2.943f, 1.2f }; // push: 0.3 g to the side
		double[] xyz = feed(sensors, acc, rest, 60);
		// After 60 resting samples the output settles at zero on all three axes: the resting
		// reading as a whole is removed.
		near(new double[] { 0, 0, 0 }, xyz);
		double[] before = Globales.getXYZ();
		assertEquals(0.29, feed(sensors, acc, push, 1)[1], 0.02); // a push shows at once
		// Each update must publish a new array object, not mutate the one a reader already holds.
		assertNotSame(before, Globales.getXYZ());
		near(new double[] { 0, 0, 0 }, feed(sensors, acc, push, 60)); // held, it is taken for a tilt
		feed(sensors, acc, rest, 60);

		Globales.getmCardanLinearAcceleration().setCalibration(true); // Speed1's calibro
		// One resting sample follows the switch, before the held push is checked.
		feed(sensors, acc, rest, 1);
		near(new double[] { 0, 0.3, 0 }, feed(sensors, acc, push, 60)); // held, it stays
		near(new double[] { 0, 0, 0 }, feed(sensors, acc, rest, 1));
		sc.destroy();
	}

	/**
	 * Sends the same reading n times, cloned per event so each event has its own array, then
	 * returns the latest published acceleration.
	 */
	static double[] feed(ShadowSensorManager sensors, Sensor acc, float[] values, int n) {
		for (int i = 0; i < n; i++)
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, values.clone()).build(), acc);
		return Globales.getXYZ();
	}

	/**
	 * Compares the three axes within 0.01, naming the failing axis.
	 */
	static void near(double[] expected, double[] actual) {
		for (int i = 0; i < 3; i++)
			assertEquals("axis " + i, expected[i], actual[i], 0.01);
	}

	@Test
	public void meanFilterAveragesEachAxisOverItsWindow() {
		MeanFilter f = new MeanFilter();
		f.setWindowSize(3);
		float[] in = { 3, -3, 1 };
		float[] out = f.addSamples(in);
		// The filter returns its own array, not the input.
		assertNotSame(in, out);
		assertEquals(3, out[0], 0);
		// Window of 3: after samples 3 and 6 the x mean is (3 + 6) / 2 = 4.5.
		assertEquals(4.5, f.addSamples(new float[] { 6, -6, 1 })[0], 1e-6);
		out = f.addSamples(new float[] { 9, -9, 1 });
		assertEquals(6, out[0], 1e-6);
		assertEquals(-6, out[1], 1e-6);
		out = f.addSamples(new float[] { 12, -12, 4 }); // the first sample leaves the window
		// Samples 6, 9, 12 remain: x is 27 / 3 = 9 and z is (1 + 1 + 4) / 3 = 2.
		assertEquals(9, out[0], 1e-6);
		assertEquals(2, out[2], 1e-6);
	}

	@Test
	public void gpsManagerSaysWhenGpsIsOffAndHandsOnOnlyWhileAskedTo() {
		List<Location> got = new ArrayList<>();
		GPSManager m = new GPSManager();
		assertFalse(m.startListening(app));
		gps.simulateLocation(fix(40.0, 1000)); // before setGPSCallback: dropped
		idle(10);
		m.setGPSCallback(got::add);
		Location own = fix(40.1, 2000); // a Bluetooth GPS's fix brings its own count
		Bundle b = new Bundle();
		b.putInt("satellites", 11);
		own.setExtras(b);
		gps.simulateLocation(own);
		idle(10);
		m.stopListening();
		gps.simulateLocation(fix(40.2, 3000));
		idle(10);
		// Only the 40.1 fix arrived: the one before setGPSCallback and the one after stopListening
		// were both dropped.
		assertEquals(1, got.size());
		// The fix's own satellite count passes through unchanged.
		assertEquals(11, got.get(0).getExtras().getInt("satellites"));

		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		GPSManager off = new GPSManager();
		assertTrue(off.startListening(app));
		off.stopListening();
	}

	@Test
	public void speed1NeedleAndGBallFollowSpeedAndAcceleration() {
		// These statics are reset so the screen starts at zero speed and zero acceleration.
		Globales.setO_Solo(0);
		Globales.setArranco(false);
		Globales.setVelocidad(0);
		Globales.setXYZ(new double[] { 0, 0, 0 });
		Speed1 s = Robolectric.buildActivity(Speed1.class).setup().get();
		idle(200);
		ImageView aguja = s.findViewById(R.id.imageView6), punto = s.findViewById(R.id.imageView7);
		Animation needle = aguja.getAnimation(), ball = punto.getAnimation();
		assertTrue(needle instanceof MyRotateAnimation);
		assertTrue(ball instanceof MyTranslateAnimation);
		Globales.setVelocidad(100);
		Globales.setXYZ(new double[] { 1, 0.5, 0.25 });
		// the display loop restarts the ball every 40 ms for good: run it task by task, once
		for (int i = 0; i < 100000 && s.velocidadTemporal != 100; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		// the first turn lasts since the screen's start, not since the epoch (where it would stand still)
		assertTrue(needle.getDuration() < 60000);
		Matrix m = end(needle);
		// atan2(skew Y, scale X) recovers the rotation angle of the needle's end matrix: -30° at
		// speed 100.
		assertEquals(-30, Math.toDegrees(Math.atan2(value(m, Matrix.MSKEW_Y), value(m, Matrix.MSCALE_X))), 0.01);
		// The ball moves in fifths of its view's width; for a 200-pixel view each fifth is 40.
		int division = punto.getWidth() / 5;
		assertTrue(division > 0);
		// x ends at the y acceleration times a fifth (0.5 × 40 = 20 for that view), and y at minus
		// the z acceleration (-0.25 × 40 = -10).
		assertEquals(0.5 * division, value(end(ball), Matrix.MTRANS_X), 0.01);
		assertEquals(-0.25 * division, value(end(ball), Matrix.MTRANS_Y), 0.01);
	}

	/**
	 * An animation not yet started still holds START_ON_FIRST_FRAME, so it is pinned to 0 before
	 * sampling its transform at start plus duration, its end.
	 */
	static Matrix end(Animation a) {
		Transformation t = new Transformation();
		if (a.getStartTime() == Animation.START_ON_FIRST_FRAME)
			a.setStartTime(0);
		a.getTransformation(a.getStartTime() + a.getDuration(), t);
		return t.getMatrix();
	}

	/**
	 * Reads one of the matrix's nine values by its Matrix index constant.
	 */
	static float value(Matrix m, int i) {
		float[] v = new float[9];
		m.getValues(v);
		return v[i];
	}

	@Test
	public void needleAndBallMoveOnFromWhereTheyStand() {
		MyRotateAnimation r = new MyRotateAnimation(0f, -100f);
		MyTranslateAnimation t = new MyTranslateAnimation();
		t.setToXY(40, -20);
		for (Animation a : new Animation[] { r, t }) {
			a.setDuration(100);
			a.setStartTime(0);
			a.getTransformation(50, new Transformation()); // half way when the next target comes
		}
		// At 50 of 100 ms the needle stands at -50° and the ball at (20, -10).
		r.setmToDegrees(50);
		t.setToXY(0, 0);
		Transformation tr = new Transformation(), tt = new Transformation();
		for (Animation a : new Animation[] { r, t }) {
			a.reset();
			a.setStartTime(1000);
		}
		// At the new start time, fraction 0, both must still stand at -50° and (20, -10), not jump
		// back to 0° and (0, 0).
		r.getTransformation(1000, tr);
		t.getTransformation(1000, tt);
		Matrix m = tr.getMatrix();
		assertEquals(-50, Math.toDegrees(Math.atan2(value(m, Matrix.MSKEW_Y), value(m, Matrix.MSCALE_X))), 0.01);
		assertEquals(20, value(tt.getMatrix(), Matrix.MTRANS_X), 0.01);
		assertEquals(-10, value(tt.getMatrix(), Matrix.MTRANS_Y), 0.01);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured by its real width
	public void autoScaleTextShrinksToFitItsWidthDownToItsMinimum() {
		AutoScaleTextView v = new AutoScaleTextView(app, null);
		v.setLayoutParams(new ViewGroup.LayoutParams(200, 100));
		v.setText("Circuito");
		v.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		// An exact 200 × 100 layout gives the text a known width to fit.
		v.layout(0, 0, 200, 100);
		float normal = v.getTextSize();
		v.setText("Circuito de velocidad de nombre largo");
		assertTrue(v.getTextSize() < normal);
		// The shrunken text measures within the 200-pixel width, with half a pixel of tolerance.
		assertTrue(v.getPaint().measureText(v.getText().toString()) <= 200.5f);
		v.setText("Circuito de velocidad de nombre largo, muy largo, larguisimo, que no cabe de ninguna manera");
		// Text too long to fit stops at the minimum, 8 sp converted to pixels for this display.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, app.getResources().getDisplayMetrics()),
				v.getTextSize(), 0.01);
		v.setText("Circuito");
		// Short text returns exactly to the starting size.
		assertEquals(normal, v.getTextSize(), 0);
	}

	@Test
	public void createUserNickKeepsOnlyWhatIsNickAccepts() {
		Globales.setIdioma(1);
		CreateUser c = Robolectric.buildActivity(CreateUser.class).setup().get();
		EditText nick = c.findViewById(R.id.editText1);
		nick.setText("Ana López-9_x");
		// The space, the accented letter and the hyphen are removed; ASCII letters, digits and the
		// underscore are kept.
		assertEquals("AnaLpez9_x", nick.getText().toString());
		nick.append(" ñ");
		nick.append("Z");
		// The appended space and ñ are dropped, and the later Z is kept.
		assertEquals("AnaLpez9_xZ", nick.getText().toString());
		assertTrue(c.isNick(nick.getText().toString()));
	}
}
