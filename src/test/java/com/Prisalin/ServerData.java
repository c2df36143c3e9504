package com.Prisalin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.stream.Stream;

/** The server stand-in's data, copied to a folder of its own with rows added to one file. */
final class ServerData {
	private ServerData() {}

	static Path withRows(String file, String rows) throws IOException {
		Path data = Files.createTempDirectory("datos");
		try (Stream<Path> files = Files.list(Paths.get(System.getProperty("standin.data")))) {
			for (Path f : (Iterable<Path>) files::iterator)
				Files.copy(f, data.resolve(f.getFileName()));
		}
		Files.writeString(data.resolve(file), rows, StandardOpenOption.APPEND);
		return data;
	}
}
