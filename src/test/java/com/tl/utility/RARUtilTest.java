package com.tl.utility;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RARUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A nested entry is unpacked flat into the destination folder. */
	@Test
	public void unrarFlattensNestedEntry() throws Exception {
		File rar = new File(getClass().getResource("/fixtures/nested.rar").toURI());
		File dest = tmp.newFolder("out");
		RARUtil.unrar(rar.getPath(), dest.getPath());
		assertEquals("listening text\n",
				new String(Files.readAllBytes(new File(dest, "a.txt").toPath()), StandardCharsets.UTF_8));
	}
}
