/*
 * Keeps a list of top-level license providers and expands each one's separator-joined path into
 * entities such as servers, triple servers, directories and license files. getAllProviders
 * re-reads every provider on each call and inserts nested providers into the list. readLicenses
 * numbers licenses in that same walk order. findLicenseProviderForLicense and deleteLicense rely
 * on that numbering, and addLicense sends a new license to the writer that supports the most
 * license types.
 */
package com.belbelio.eclipse.licensemanager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LicenseReader {
	
	private static final Pattern USE_SERVER = Pattern.compile("^\\s*USE_SERVER\\s*$", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
	/**
	 * Group 3 holds only the last of any trailing numbers, so "SERVER h id 27000" yields port
	 * 27000, and a line with no number yields an empty port.
	 */
	private static final Pattern SERVER = Pattern.compile("^\\s*SERVER\\s+(\\S+)\\s+(\\S+)(?:\\s(\\d+))*\\s*$", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
	
	private final List<ILicenseProvider> providers = new LinkedList<>();
	
	public LicenseReader() {
	}
	
	public void addProvider(ILicenseProvider provider) {
		providers.add(provider);
	}
	
	public List<ILicenseProvider> getProviders() {
		// Returns a copy, so callers such as getAllProviders can grow the list without touching
		// the registered providers.
		return new LinkedList<>(providers);
	}
	
	/**
	 * Each nested provider is inserted right after its parent and is visited next, so expansion is
	 * depth-first: [A] with A holding dir1 becomes [A, dir1], then dir1's children follow. A
	 * provider whose paths fail to read stays in the list but is not expanded.
	 */
	public List<ILicenseProvider> getAllProviders() {
		List<ILicenseProvider> providerList = getProviders();

		for (int providerNum=0; providerNum<providerList.size(); providerNum++) {
			ILicenseProvider provider = providerList.get(providerNum);
			
			List<ILicenseEntity> licenses;
			try {
				licenses = processFlexLicensePath(provider, provider.getLicensePaths());
			} catch (LicenseProviderException e) {
				continue;
			}
			
			int insertionIndex = providerNum+1;
			for (ILicenseEntity license : licenses) {
				if (!(license instanceof ILicenseProvider)) continue;
				ILicenseProvider subProvider = (ILicenseProvider)license;
				providerList.add(insertionIndex++, subProvider);
			}
		}
		
		return providerList; 
	}
	
	/**
	 * File.pathSeparator, which is ';' on Windows and ':' elsewhere.
	 */
	public static String getLicenseSeparator() {
		return File.pathSeparator;
	}
	
	/**
	 * Adds a separator only when both sides are non-empty: ("a", "", "b") gives "a:b" and ("",
	 * "b") gives "b". Every extra argument must be a String.
	 */
	public String concatenateLicensePaths(String firstPath, Object...morePaths) {
		StringBuilder result = new StringBuilder(firstPath);
		for (Object object : morePaths) {
			String path = (String)object;
			if (result.length() != 0 && path.length() != 0) {
				result.append(getLicenseSeparator());
			}
			result.append(path);
		}
		
		return result.toString();
	}
	
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
	private ILicenseEntity determineLicenseType(ILicenseProvider parent, String location) {
		if (location.indexOf('@') != -1) {
			// port@host is a SERVER
			
			if (location.indexOf(',') != -1) {
				// host1,host2,host3 is a TRIPLE
				return new LicenseTripleServer(parent, location);
			} else {
				return new LicenseServer(parent, location);
			}
		} else {
			// For example, a missing "licenses/foo" has no dot and becomes a directory, while a
			// missing "foo.dat" fails to read and becomes a LicenseFile.
			File file = new File(location);
			if (file.isDirectory()) {
				
				// path to a folder is a DIR location
				return new DirectoryProvider(parent, location);
			} else {
				
				// path is a LICENSE_FILE if actually exists or extension (e.g. flex_foo.dat)
				// path is a DIR if doesnt exist and no extension (licenses/a.b when a.b is directory)
				
				boolean hasExt = file.getName().indexOf('.') != -1;
				if (!file.exists() && !hasExt) {
					return new DirectoryProvider(parent, location);
				}
				
				List<ILicense> servers = null;
				try {
					// A read error leaves servers null, so an unreadable path is treated as a
					// plain license file.
					servers = readServersFromLicenseFile(parent, file);
				} catch (IOException e) {
					// IGNORE
				}
				if (servers != null && servers.size() != 0) {
					
					// license_file with a USE_SERVER line: use the first server it lists
					String server = servers.get(0).getLicenseAsString();
					return new LicenseServer(parent, server, location);
				} else {
					return new LicenseFile(parent, location);
				}
			}
		}
	}
	
	/**
	 * Empty segments are skipped, so "a::b" yields two entities.
	 */
	private List<ILicenseEntity> processFlexLicensePath(ILicenseProvider parent, String path) {
		String separator = getLicenseSeparator();
		String[] paths = path.split(separator);

		List<ILicenseEntity> licenses = new LinkedList<ILicenseEntity>();

		for (String location : paths) {
			if (location.length() == 0) continue;
			licenses.add(determineLicenseType(parent, location));
		}
		
		return licenses;
	}	
	
	/**
	 * The index of each license in this list is its license number for
	 * findLicenseProviderForLicense and deleteLicense. A provider whose paths fail to read
	 * contributes nothing.
	 */
	public List<ILicense> readLicenses() {
		List<ILicense> licenses = new LinkedList<>();
		
		List<ILicenseProvider> allProviders = getAllProviders();
		for (ILicenseProvider provider : allProviders) {
			String path = null;
			try {
				path = provider.getLicensePaths();
			} catch (LicenseProviderException e) {
				// DO NOTHING
			}
			if (path == null) continue;
			
			List<ILicenseEntity> licenseEntities = processFlexLicensePath(provider, path);
			for (ILicenseEntity licenseEntity : licenseEntities) {
				if (!(licenseEntity instanceof ILicense)) continue;
				licenses.add((ILicense)licenseEntity);
			}
		}
		
		return licenses;
	}
	
	// read the license file (if it is a license_file), and return the list of servers
	private List<ILicense> readServersFromLicenseFile(ILicenseProvider parent, File file) throws IOException {

		List<ILicense> servers = new LinkedList<>();

		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		try {
			fileReader = new FileReader(file);
			bufferedReader = new BufferedReader(fileReader);
			
			String line = bufferedReader.readLine();
			while (line != null) {
				Matcher matcher = USE_SERVER.matcher(line);
				// The finally block still closes both readers on this early return.
				if (matcher.matches()) return servers;
				
				matcher = SERVER.matcher(line);
				if (matcher.matches()) {
					String host = matcher.group(1);
					String port = matcher.group(3);
					if (port == null) {
						port = ""; //$NON-NLS-1$
					}
					
					String location = port+"@"+host; //$NON-NLS-1$
					servers.add(new LicenseServer(parent, location));
				}
				
				line = bufferedReader.readLine();
			}
			
			// failure to see use_server
			
			return null;
		} finally {
			try {
				if (bufferedReader != null) bufferedReader.close();
			} catch (IOException ioe) {
				// IGNORE
			}
			
			try {
				if (fileReader != null) fileReader.close();
			} catch (IOException ioe) {
				// IGNORE
			}
		}
	}

	/**
	 * licenseNum must not be negative; only an index too large returns null.
	 */
	public ILicenseProvider findLicenseProviderForLicense(int licenseNum) {
		List<ILicense> licenses = readLicenses();
		if (licenseNum >= licenses.size()) return null;
		return licenses.get(licenseNum).getParentProvider(); 
	}
	
	/**
	 * The comparison is strict, so among providers tied on type count the first in walk order
	 * wins, and a writer that supports no types is never chosen.
	 */
	private ILicenseProvider findMostCapableLicenseProvider() {
		ILicenseProvider mostCapable = null;
		int mostCapableSupportedTypes = 0;
		
		List<ILicenseProvider> allProviders = getAllProviders();
		for (ILicenseProvider provider : allProviders) {
			if (!(provider instanceof ILicenseWriter)) continue;
			
			int supportedTypes = ((ILicenseWriter)provider).getSupportedLicenseTypes().size();
			if (supportedTypes > mostCapableSupportedTypes) {
				mostCapable = provider;
				mostCapableSupportedTypes = supportedTypes;
			}
		}
		
		return mostCapable;
	}
	
	public void addLicense(ILicense license) throws LicenseProviderException {
		ILicenseProvider provider = findMostCapableLicenseProvider();
		// Thrown when no provider in the walk is an ILicenseWriter.
		if (provider == null) throw new IllegalStateException(Messages.LicenseReader_UnableToAddNoWriters); 
		
		ILicenseWriter licWriter = (ILicenseWriter)provider;
		licWriter.addLicense(license);
	}
	
	/**
	 * Walks providers in the same order as readLicenses. licCount counts only ILicense entities
	 * across all providers, while providerCount is the entity's position within its own provider.
	 * For example, entities [L, P, L] with licenseNum 1 match at providerCount 2.
	 */
	public void deleteLicense(int licenseNum) throws LicenseProviderException {
		List<ILicenseProvider> allProviders = getAllProviders();

		int licCount = -1;
		for (ILicenseProvider provider : allProviders) {
			// Unlike readLicenses, an unreadable provider here ends the delete with
			// LicenseProviderException.
			List<ILicenseEntity> licenseEntities = processFlexLicensePath(provider, provider.getLicensePaths());
			
			int providerCount = -1;
			for (ILicenseEntity licenseEntity : licenseEntities) {
				providerCount++;
				
				// keep track of the licence number as we walk through the license list, until we find 'licenseNum'
				if (licenseEntity instanceof ILicense) licCount++;
				if (licCount != licenseNum) continue;
				
				// The license exists, but the provider holding it cannot be written to.
				if (!(provider instanceof ILicenseWriter)) throw new IllegalArgumentException(Messages.format(Messages.LicenseReader_UnableToDeleteNoWriters, licenseNum));
				
				ILicenseWriter licWriter = (ILicenseWriter)provider;
				licWriter.deleteLicense(providerCount);
				return;
			}
		}
		
		// Reached when fewer than licenseNum+1 licenses were found.
		throw new IllegalArgumentException(Messages.format(Messages.LicenseReader_UnableToDeleteDoesNotExist, licenseNum));
	}
}
