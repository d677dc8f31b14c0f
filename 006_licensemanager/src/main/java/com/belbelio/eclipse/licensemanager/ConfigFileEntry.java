package com.belbelio.eclipse.licensemanager;

import com.belbelio.io.TextFileUtils;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * File based configuration storage. A configuration entry is a line in a text
 * file.
 */
public class ConfigFileEntry {

    /** The file containing the entry. */
    private final File file;

    /** The entry matcher. */
    private final EntryMatcher matcher;

    /** Decides which line of the file holds the entry. */
    public interface EntryMatcher {

        /**
         * Tests if the specified line matches the entry.
         *
         * @param line
         *            A file line.
         * @return {@code true} if the line matches the entry, {@code false}
         *         otherwise.
         */
        boolean matches(String line);
    }

    /**
     * Constructor.
     *
     * @param file
     *            The file where the entry is stored.
     * @param matcher
     *            The entry matcher.
     */
    public ConfigFileEntry(final File file, final EntryMatcher matcher) {
        this.file = file;
        this.matcher = matcher;
    }

    /**
     * Returns the line of text containing the entry.
     * 
     * @return The line of text that contains the entry or {@code null} if there
     *         is no matching entry.
     * @throws IOException
     */
    public String getLine() throws IOException {
        // A missing file yields no lines, so the result is null.
        List<String> lines = readFileContent();

        // The first matching line wins; later matches are ignored.
        for (String line : lines) {
            if (matcher.matches(line)) {
                return line;
            }
        }

        return null;
    }

    /**
     * Sets the line of text containing the entry. If a line in the file matches
     * the entry matcher it will be replaced with the specified text. If the
     * text is {@code null} it is structured to converge to a state where no
     * configuration data exists. If {@code line} is {@code null} and no other
     * configuration data exists, the file is removed, otherwise the existing
     * entry is removed from the file. If {@code line} is not {@code null} and
     * it is the first entry in the configuration file, the file is created and
     * the entry inserted.
     *
     * @param line
     *            A new line for the file or {@code null}.
     * @throws IOException
     */
    public void setLine(final String line) throws IOException {
        List<String> lines = new LinkedList<String>();
        boolean matched = false;

        // A missing file starts from an empty list, so a non-null line creates the file.
        if (file.isFile()) {
            lines = readFileContent();
        }

        for (int lineNum = 0; lineNum < lines.size(); lineNum++) {
            String currentLine = lines.get(lineNum);

            if (matcher.matches(currentLine)) {
                if (line == null) {
                    // Only the first match is removed or replaced. The loop breaks at once, so the
                    // index shift after remove() does no harm, and later duplicates stay in the
                    // file.
                    lines.remove(lineNum); // Clear Line
                } else {
                    lines.set(lineNum, line); // Updated line
                }

                matched = true;
                break;
            }
        }

        // A null line with no match still rewrites the file with its existing content.
        if (!matched && line != null) {
            lines.add(line); // No match, add to end.
        }

        writeFileContent(lines);
    }

    /**
     * Reads the entire file into a list of {@link String}s representing the
     * lines of the file.
     * 
     * @return A list of {@link String}s representing the lines of the file.
     * @throws IOException
     *             Indicates that an I/O exception has occurred.
     */
    private List<String> readFileContent() throws IOException {
        if (!file.exists()) {
            return new LinkedList<String>();
        }

        return TextFileUtils.readContent(file);
    }

    /**
     * Writes the file content from a list of {@link String}s.
     *
     * @param content
     *            The content to write to the file.
     * @throws IOException
     *             Indicates that an I/O exception has occurred.
     */
    private void writeFileContent(final List<String> content) throws IOException {
        // An empty list removes the file. Only when the delete fails on an existing file does it
        // fall through and write the empty content.
        if (content.size() == 0) {
            if (file.delete() || !file.exists()) { // Clear file if possible
                return;
            }
        }

        // Parent directories are created on first write.
        File parent = file.getParentFile();

        if (!parent.exists() && !parent.mkdirs()) {
            throw new IOException(MessageFormat.format(
                            Messages.ConfigFileEntry_CannotCreateDirectory,
                    file.getParent()));
        }

        // The whole file is rewritten on every change.
        TextFileUtils.writeContent(file, content);
    }
}
