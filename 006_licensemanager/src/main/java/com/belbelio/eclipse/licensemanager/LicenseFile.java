/*
 * Represents a license file at a location and parses its FEATURE, INCREMENT and UPGRADE lines into
 * Feature and Upgrade objects. readFile first joins continuation lines, then getFeatures matches
 * each joined line against the two patterns, and splitExtraArgs splits the trailing text into
 * key/value arguments. validateAll uses getFeatures to require a readable file that has at least
 * one feature and no expired ones.
 */
package com.belbelio.eclipse.licensemanager;

import com.belbelio.eclipse.licensemanager.flex.Feature;
import com.belbelio.eclipse.licensemanager.flex.Upgrade;
import com.belbelio.io.TextFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LicenseFile extends AbstractLicenseEntity implements ILicenseFile {

	private final String location;
	
	public LicenseFile(ILicenseProvider parent, String location) {
		super(parent);
		
		this.location = location;
	}

	@Override
	public String getLicenseAsString() {
		return location;
	}
	
	/**
	 * Joins a line ending in a backslash with the next line only when that line starts with a tab.
	 * The backslash and the tab are dropped, so "A \" followed by "\tB" becomes "A B", and chains
	 * of such lines keep joining.
	 */
	private List<String> readFile() throws IOException {
		List<String> lines = TextFileUtils.readContent(new File(location));
		
		List<String> result = new LinkedList<>();

		String previousLine = null;
		for (String line : lines) {
			if (previousLine != null && previousLine.endsWith("\\") && line.startsWith("\t")) {//$NON-NLS-1$//$NON-NLS-2$ must begin with a tab in the license file
				previousLine = previousLine.substring(0, previousLine.length()-1) + line.substring(1);
				continue;
			}

			if (previousLine != null) {
				result.add(previousLine);
			}
			
			previousLine = line;
		}
		
		// Flushes the last pending line, which the loop only adds when the next line arrives.
		if (previousLine != null) {
			result.add(previousLine);
		}
		
		return result;
	}

	/**
	 * Six whitespace-separated tokens, then whitespace and the rest of the line. A line with
	 * exactly six tokens and no trailing whitespace does not match. The UPGRADE pattern takes
	 * seven tokens.
	 */
	private final static Pattern FEATURE_PATTERN = Pattern.compile("^(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(.*)"); //$NON-NLS-1$
	private final static Pattern UPGRADE_PATTERN = Pattern.compile("^(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(.*)"); //$NON-NLS-1$

	private final static String FEATURE = "FEATURE"; //$NON-NLS-1$
	private final static String INCREMENT = "INCREMENT"; //$NON-NLS-1$
	private final static String UPGRADE = "UPGRADE"; //$NON-NLS-1$

	/**
	 * A character state machine. State 0 skips whitespace, 1 reads a key, 2 starts a value, 3
	 * reads a bare value, and 4 reads a quoted value. For example, A=1 B="x y" C gives A→1, B→x y
	 * and C→"". A bare word followed by whitespace is stored under the key "", replacing any
	 * earlier one, so C A=1 gives ""→C.
	 */
	private Map<String, String> splitExtraArgs(String args) {
		Map<String, String> results = new HashMap<>();
		
		String key = "";
		String value = "";
		int state = 0;
		for (int n=0; n<args.length(); n++) {
			char c = args.charAt(n);
			switch (state) {
				// looking for start of arg
				case 0:
				{
					if (!Character.isWhitespace(c)) {
						state = 1;
						key += c;
					}
					
					break;
				}

				// reading key
				case 1:
				{
					if (c == '=') {
						state = 2;
					} else if (Character.isWhitespace(c)) {
						state = 0;
						results.put("", key); //$NON-NLS-1$
						
						key = "";
						value = "";
					} else {
						key += c;
					}
					
					break;
				}
				
				// looking for start of arg value
				case 2:
				{
					if (c == '"') {
						state = 4;
					} else {
						state = 3;
						value += c;
					}
					
					break;
				}
				// reading value (no quotes)
				case 3:
				{
					if (Character.isWhitespace(c)) {
						state = 0;
						results.put(key, value);

						key = "";
						value = "";
					} else {
						value += c;
					}
					
					break;
				}
				// reading value (within quotes)
				case 4:
				{
					if (c == '"') {
						state = 0;
						results.put(key, value);
						
						key = "";
						value = "";
					} else {
						value += c;
					}
					
					break;
				}
			}
		}
		
		// Flushes an argument cut off by the end of the string, such as a trailing bare word or an
		// unclosed quote.
		if (!key.isEmpty() || !value.isEmpty()) {
			results.put(key, value);
		}
		
		return results;
	}
	
	/**
	 * An UPGRADE line also matches FEATURE_PATTERN, so the first token is checked before the line
	 * is reread with UPGRADE_PATTERN. Commands are compared case-sensitively, and lines matching
	 * neither pattern are skipped.
	 */
	public List<Feature> getFeatures() throws IOException {
		List<Feature> features = new LinkedList<Feature>();
		
		List<String> lines = readFile();
		for (String line : lines) {
			Matcher matcher = FEATURE_PATTERN.matcher(line);
			if (!matcher.matches()) continue;

			String command = matcher.group(1);
			if (command.equals(FEATURE) || command.equals(INCREMENT)) {
				
				String feature = matcher.group(2);
				String vendor = matcher.group(3);
				String version = matcher.group(4);
				String date = matcher.group(5);
				String count = matcher.group(6);
				Map<String, String> extraArgs = splitExtraArgs(matcher.group(7));
				
				features.add(new Feature(feature, vendor, version, date, count, extraArgs));
			} else {
				matcher = UPGRADE_PATTERN.matcher(line);
				if (!matcher.matches()) continue;
				
				command = matcher.group(1);
				if (command.equals(UPGRADE)) {
					
					String feature = matcher.group(2);
					String vendor = matcher.group(3);
					String fromVersion = matcher.group(4);
					String toVersion = matcher.group(5);
					String date = matcher.group(6);
					String count = matcher.group(7);
					Map<String, String> extraArgs = splitExtraArgs(matcher.group(8));
					
					features.add(new Upgrade(feature, vendor, fromVersion, toVersion, date, count, extraArgs));
				}
				
			}
		}
		
		return features;
	}
	
	@Override
	public void validateSyntax() throws InvalidLicenseException {
		// Syntax validation rejects only a location ending in the platform file separator, meaning
		// a directory-like path.
		if (location.endsWith(File.separator)) {
			throw new InvalidLicenseException(Messages.format(Messages.LicenseFile_Invalid, location));
		}
	}
	
	@Override
	public void validateAll() throws InvalidLicenseException {
		File licenseFile = new File(location);
		// The checks run in order: the path is a regular file, it reads without error, it has at
		// least one feature, and no feature is expired. The first expired feature stops the loop.
		if (!licenseFile.isFile()) {
			throw new InvalidLicenseException(Messages.format(Messages.LicenseFile_DoesNotExist, location));
		}
		
		List<Feature> features;
		try {
			features = getFeatures();
		} catch (IOException ioe) {
			throw new InvalidLicenseException(Messages.LicenseFile_IOError, ioe);
		}
		
		if (features.size() <= 0) {
			throw new InvalidLicenseException(Messages.LicenseFile_NoFeatures);
		}
		
		for (Feature feature : features) {
			if (feature.isExpired()) {
				throw new InvalidLicenseException(Messages.LicenseFile_Expired);
			}
		}
	}
	
	@Override
	public String getDescription() {
		// Only the file name is shown, not the full path.
		return new File(location).getName();
	}
}
