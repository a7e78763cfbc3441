/*
 * Runs RARUtil.unrar on two RAR fixtures from the test classpath as a plain JUnit test, with no
 * Android runner, and checks the text of each unpacked file.
 */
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

	/**
	 * A nested entry is unpacked flat into the destination folder; entries two folders deep keep
	 * their own names, in a destination folder that does not exist yet.
	 */
	@Test
	public void unrarFlattensNestedEntry() throws Exception {
		// toURI gives a File only while resources lie on disk and not inside a jar.
		File rar = new File(getClass().getResource("/fixtures/nested.rar").toURI());
		File dest = tmp.newFolder("out");
		// Uses the String-path form of unrar; the second call below passes the archive as a File.
		RARUtil.unrar(rar.getPath(), dest.getPath());
		// The nested entry has to land as dest/a.txt, with no folders above it.
		assertEquals("listening text\n",
				new String(Files.readAllBytes(new File(dest, "a.txt").toPath()), StandardCharsets.UTF_8));
		// The "new" folder is never created, so unrar has to make it.
		File deep = new File(dest, "new");
		RARUtil.unrar(new File(getClass().getResource("/fixtures/deep.rar").toURI()), deep.getPath());
		assertEquals("first text\n", new String(Files.readAllBytes(new File(deep, "a.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals("second text\n", new String(Files.readAllBytes(new File(deep, "b.txt").toPath()), StandardCharsets.UTF_8));
	}
}
