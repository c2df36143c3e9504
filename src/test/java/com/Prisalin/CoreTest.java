package com.Prisalin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The application, its database and Api's helpers, as the screens and services use them. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	private final MyDb db = ApplicationController.getInstance().getDatabase();

	@Test
	public void preInicioLoadsTheSeededDatabaseIntoGlobales() throws Exception {
		db.execSQL("UPDATE Opciones SET solo=2, unidades=1, bloqueo=1 WHERE id=1");
		Locale.setDefault(new Locale("es"));
		Globales.setIdioma(-1);
		try (StandInServer server = StandInServer.start()) {
			Robolectric.buildActivity(PreInicio.class).setup();
		}
		assertEquals(2, Globales.getO_Solo());
		assertEquals(1, Globales.getO_Unidad());
		assertEquals(1, Globales.getO_Bloqueo());
		assertEquals(1, Globales.getIdioma());
		Locale.setDefault(Locale.ENGLISH);
		ApplicationController.getInstance().setLeng();
		assertEquals("es", ApplicationController.getInstance().getResources().getConfiguration().getLocales().get(0).getLanguage());
	}

	@Test
	public void theBoxAroundAPointHasTheGivenRadius() {
		double[] box = Api.getDelimitadores(60.0, 10.0, 50000);
		// {minLat, minLon, maxLat, maxLon}: 50 km is 0.4497 degrees of latitude, twice that of longitude at 60 N
		assertArrayEquals(new double[] { 59.5503, 9.1007, 60.4497, 10.8993 }, box, 0.0001);
	}

	@Test
	public void aBrokenZipIsNotValid() throws Exception {
		File zip = File.createTempFile("lap", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("1.txt"));
			out.write("1;2;3".getBytes());
		}
		assertTrue(Api.isValidZIP(zip));
		File broken = File.createTempFile("lap", ".zip");
		new FileOutputStream(broken).write(new byte[] { 'P', 'K', 3, 4, 0 });
		assertFalse(Api.isValidZIP(broken));
	}
}
