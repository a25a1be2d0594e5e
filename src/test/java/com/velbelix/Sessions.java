/*
 * Test helper that deletes and recreates the config folder in the working directory, writes the
 * settings file, then starts the game. writeRules and read use that same folder. writeRules fails
 * if the folder does not exist, so start must run first in each test.
 */
package com.velbelix;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import standin.Game;

/** Starts the stand-in game in a clean config folder with the given settings lines. */
final class Sessions {
	static final Path CONFIG = Path.of("config");

	private Sessions() {
	}

	static Game start(String... settings) {
		try {
			if (Files.exists(CONFIG)) {
				try (Stream<Path> files = Files.walk(CONFIG)) {
					// Reverse order puts children before their parents, so each file is deleted
					// before its folder; a failed delete is ignored.
					files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
				}
			}
			// Also removes options.txt from the working directory, not only files under config.
			Files.deleteIfExists(Path.of("options.txt"));
			Files.createDirectories(CONFIG);
			// Each argument becomes one line, e.g. start("restack=true") writes "restack=true\n";
			// with no arguments the file holds just a newline.
			Files.writeString(CONFIG.resolve("inventorymanager_settings.properties"), String.join("\n", settings) + "\n");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return Game.start();
	}

	/** Writes the rules file with a new time, so the mod sees the change. */
	static void writeRules(String... lines) {
		Path file = CONFIG.resolve("inventorymanager_auto_deposit.txt");
		try {
			long before = Files.exists(file) ? file.toFile().lastModified() : 0L;
			Files.writeString(file, String.join("\n", lines) + "\n");
			// Moves the stamp at least a second past the old one: before=11000 and now=10400 gives
			// 12000, so two writes within one second still differ.
			file.toFile().setLastModified(Math.max(System.currentTimeMillis(), before + 1000L));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static String read(String name) {
		try {
			Path file = CONFIG.resolve(name);
			// A missing file reads as an empty string, not an error.
			return Files.exists(file) ? Files.readString(file) : "";
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
