/*
 * Checks that each resource id aapt produced in target/aapt/R.txt equals the field of the same
 * name in the checked-in R classes.
 */
package com.tl.tianli100;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** Every id aapt gives res/ must be the one the committed R.java holds. */
public class ResourceIdsTest {
	@Test
	public void aaptIdsMatchCommittedR() throws Exception {
		int checked = 0;
		for (String line : Files.readAllLines(Paths.get("target/aapt/R.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.split(" ");
			// Lines read "int type name value". Styleable entries are skipped, and so are int[]
			// lines.
			if (!f[0].equals("int") || f[1].equals("styleable")) continue;
			Class<?> type = Class.forName("com.tl.tianli100.R$" + f[1]);
			// Long.decode reads the 0x-prefixed value. The value goes through long before being
			// cast to int so that ids with the top bit set still decode.
			assertEquals(f[1] + "/" + f[2], (int) Long.decode(f[3]).longValue(), type.getField(f[2]).getInt(null));
			checked++;
		}
		System.out.println("resource ids checked: " + checked);
	}
}
