package com.belbelio.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads and writes text files as lists of lines.
 */
public class TextFileUtils {

	private TextFileUtils() {
	}

	/**
	 * Returns the file's lines, without line terminators, in a list the caller may change.
	 */
	public static List<String> readContent(File file) throws IOException {
		List<String> lines = new LinkedList<String>();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			Files.closeIgnoringExceptions(reader);
		}
		return lines;
	}

	/**
	 * Replaces the file's content with the given lines, each ended by the platform's line
	 * separator.
	 */
	public static void writeContent(File file, List<String> content) throws IOException {
		BufferedWriter writer = new BufferedWriter(new FileWriter(file));
		try {
			for (String line : content) {
				writer.write(line);
				writer.newLine();
			}
			writer.close();
		} finally {
			Files.closeIgnoringExceptions(writer);
		}
	}
}
