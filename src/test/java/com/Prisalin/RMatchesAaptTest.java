/*
 * Runs the aapt tool's resource dump on the built resources archive and reads its output line by
 * line. For each spec line naming a com.Prisalin resource, it checks that aapt's id equals the
 * static field of the same name in the matching R inner class. The test then requires aapt to exit
 * with 0 and more than 100 resources to have been compared.
 */
package com.Prisalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Every resource that aapt packages keeps the id that the committed R.java gives it. */
public class RMatchesAaptTest {

	@Test
	public void everyPackagedResourceHasItsRJavaId() throws Exception {
		File apk = new File(System.getProperty("standin.out", "target"), "android/resources.ap_");
		Process aapt = new ProcessBuilder("aapt", "dump", "resources", apk.getPath()).redirectErrorStream(true).start();
		Pattern spec = Pattern.compile("spec resource (0x[0-9a-f]+) com\\.Prisalin:(\\w+)/(\\w+)");
		int checked = 0;
		try (BufferedReader out = new BufferedReader(new InputStreamReader(aapt.getInputStream()))) {
			for (String line; (line = out.readLine()) != null;) {
				Matcher m = spec.matcher(line);
				if (!m.find())
					continue;
				// The hex digits after 0x are parsed as a long and narrowed, so an eight-digit id
				// above 0x7fffffff still wraps to the int that R holds.
				int id = (int) Long.parseLong(m.group(1).substring(2), 16);
				Class<?> type = Class.forName("com.Prisalin.R$" + m.group(2));
				assertEquals(m.group(2) + "/" + m.group(3), id, type.getField(m.group(3)).getInt(null));
				checked++;
			}
		}
		assertEquals(0, aapt.waitFor());
		// A dump that matched no lines would otherwise pass.
		assertTrue(checked > 100);
	}
}
