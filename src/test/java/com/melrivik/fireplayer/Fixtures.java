/*
 * Builds servers over the sample data in stubs/sample. sample() reuses one server for the whole
 * run, while serverWith builds a fresh server over a modified temporary copy.
 */
package com.melrivik.fireplayer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** Test data folders for the stand-in server. */
public class Fixtures {

	/**
	 * Started on first use and kept for the rest of the test run.
	 */
	private static StandInServer sample;

	/** One server over the sample data, shared by the tests; the app is pointed at it again. */
	public static StandInServer sample() throws IOException {
		if (sample == null) {
			sample = StandInServer.start(new File("stubs/sample"));
		}
		// Called every time because tests point GetServerUrl at other addresses, such as an
		// unreachable port.
		sample.point();
		return sample;
	}

	/** A copy of the sample data with the named files replaced (null deletes one). */
	public static StandInServer serverWith(String... nameAndContent) throws IOException {
		Path dir = Files.createTempDirectory("data");
		// Files.walk visits a folder before its contents, so each folder exists before files are
		// copied into it. Paths are rebuilt relative to stubs/sample to keep the tree's layout.
		try (Stream<Path> files = Files.walk(new File("stubs/sample").toPath())) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = dir.resolve(new File("stubs/sample").toPath().relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target);
				}
			}
		}
		// Arguments come in name/content pairs. An odd count fails at i + 1; for example
		// ("a.json", "{}") writes one file.
		for (int i = 0; i < nameAndContent.length; i += 2) {
			File f = dir.resolve(nameAndContent[i]).toFile();
			if (nameAndContent[i + 1] == null) {
				f.delete();
			} else {
				Files.write(f.toPath(), nameAndContent[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return StandInServer.start(dir.toFile());
	}
}
