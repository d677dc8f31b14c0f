/*
 * Copies the license text carried by a LicenseResponse into a file under the shared license
 * directory, then treats that file as the license. The constructor creates the directory when
 * needed and writes the file before recording its absolute path, so a constructed object always
 * points at a file it wrote. getFeatures rereads the file on every call and turns matching lines
 * into Feature or Upgrade records. validateAll builds on getFeatures and fails when the file is
 * missing, unreadable, yields no records, or any record is expired, while validateSyntax only
 * inspects the path string.
 */
package com.belbelio.eclipse.licensemanager.remote;

import com.belbelio.eclipse.licensemanager.AbstractLicenseEntity;
import com.belbelio.eclipse.licensemanager.Activator;
import com.belbelio.eclipse.licensemanager.ILicenseFile;
import com.belbelio.eclipse.licensemanager.InvalidLicenseException;
import com.belbelio.eclipse.licensemanager.flex.Feature;
import com.belbelio.eclipse.licensemanager.flex.Upgrade;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebLicense extends AbstractLicenseEntity implements ILicenseFile
{
    /**
     * Resolved once, when the class loads, and shared by every instance.
     */
    private static final File LICENSE_DIR = Activator.getLicenseDirectory();

    private final String name;
    private final String location;

    public WebLicense(LicenseResponse ctx, String name, String licenseFileName) throws FileNotFoundException
    {
        super(null);
        this.name = name;
        // The second exists() call covers mkdirs() failing because the directory appeared between
        // the first check and the create, so only a directory that is still absent raises the
        // error.
        if (!LICENSE_DIR.exists() && !LICENSE_DIR.mkdirs() && !LICENSE_DIR.exists())
            throw new FileNotFoundException(MessageFormat.format(Messages.WebLicense_UnableCreateDir, LICENSE_DIR));
        File f = new File(LICENSE_DIR, licenseFileName);
        // The file is written before location is assigned; if writing fails the constructor throws
        // and no object is created.
        createFile(f, ctx.getLicense());
        this.location = f.getAbsolutePath();
    }

    private void createFile(File f, String licenseContent) throws FileNotFoundException
    {
        PrintStream ps = null;
        try
        {
            // Opening a PrintStream on a File creates it or truncates an existing one, so a file
            // of the same name is replaced.
            ps = new PrintStream(f);
            ps.print(licenseContent);
        }
        finally
        {
            if (ps != null)
            {
                ps.close();
            }
        }
    }

    @Override
    public String getLicenseAsString()
    {
        // Returns the absolute path of the written file, not the license text itself.
        return location;
    }

    /**
     * Returns every line of the file in order, or an empty list for an empty file; errors while
     * closing are ignored so they cannot hide the result or an earlier read error.
     */
    private List<String> readFile() throws IOException
    {
        File file = new File(location);
        List<String> ret = new LinkedList<>();
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try
        {
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            String line = bufferedReader.readLine();
            while (line != null)
            {
                ret.add(line);
                line = bufferedReader.readLine();
            }
        }
        finally
        {
            try { if (bufferedReader != null) bufferedReader.close(); } catch (IOException ioe) {}
            try { if (fileReader != null) fileReader.close(); } catch (IOException ioe) {}
        }
        return ret;
    }

    private static final String FEATURE = "FEATURE"; //$NON-NLS-1$
    private static final String INCREMENT = "INCREMENT"; //$NON-NLS-1$
    private static final String UPGRADE = "UPGRADE"; //$NON-NLS-1$

    /**
     * Needs at least six whitespace-separated tokens followed by more whitespace, so a line with
     * exactly six tokens and nothing after them does not match; for "FEATURE f v 1.0 e 5 x" groups
     * 1 to 6 are FEATURE, f, v, 1.0, e and 5.
     */
    private static final Pattern FEATURE_PATTERN = Pattern.compile("^(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+.*"); //$NON-NLS-1$
    /**
     * Same shape as FEATURE_PATTERN with one more captured token, for a total of seven before the
     * trailing part.
     */
    private static final Pattern UPGRADE_PATTERN = Pattern.compile("^(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+.*"); //$NON-NLS-1$

    public List<Feature> getFeatures() throws IOException
    {
        List<Feature> ret = new LinkedList<>();
        List<String> lines = readFile();
        for (String line : lines)
        {
            Matcher matcher = FEATURE_PATTERN.matcher(line);
            // Lines that do not match, such as short or continuation lines, are skipped without
            // error.
            if (matcher.matches())
            {
                String type = matcher.group(1);
                if (type.equals(FEATURE) || type.equals(INCREMENT))
                {
                    String feature = matcher.group(2);
                    String vendor = matcher.group(3);
                    String version = matcher.group(4);
                    String endDate = matcher.group(5);
                    String quantity = matcher.group(6);
                    ret.add(new Feature(feature, vendor, version, endDate, quantity, new HashMap<>()));
                }
                else
                {
                    // UPGRADE lines carry one more field than FEATURE lines
                    matcher = UPGRADE_PATTERN.matcher(line);
                    // An UPGRADE line also matches FEATURE_PATTERN because it has more tokens, so
                    // the first token alone picks the branch; matching again recovers the seventh
                    // field, and a first token other than the three keywords adds nothing.
                    if (matcher.matches())
                    {
                        type = matcher.group(1);
                        if (type.equals(UPGRADE))
                        {
                            String feature = matcher.group(2);
                            String vendor = matcher.group(3);
                            String fromVersion = matcher.group(4);
                            String toVersion = matcher.group(5);
                            String endDate = matcher.group(6);
                            String quantity = matcher.group(7);
                            // The fields shift by one against the FEATURE case: group 4 is the
                            // from-version, group 5 the to-version, and end date and quantity move
                            // to groups 6 and 7.
                            ret.add(new Upgrade(feature, vendor, fromVersion, toVersion, endDate, quantity, new HashMap<>()));
                        }
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public void validateSyntax() throws InvalidLicenseException
    {
        // Checks only the path text, without touching the file system; a path ending in the
        // platform separator names a directory rather than a file.
        if (location.endsWith(File.separator))
            throw new InvalidLicenseException(com.belbelio.eclipse.licensemanager.Messages.format(com.belbelio.eclipse.licensemanager.Messages.LicenseFile_Invalid, location));
    }

    @Override
    public void validateAll() throws InvalidLicenseException
    {
        File licenseFile = new File(location);
        // isFile() is false both for a missing path and for a directory.
        if (!licenseFile.isFile())
            throw new InvalidLicenseException(com.belbelio.eclipse.licensemanager.Messages.format(com.belbelio.eclipse.licensemanager.Messages.LicenseFile_DoesNotExist, location));
        List<Feature> features;
        try
        {
            features = getFeatures();
        }
        catch (IOException ioe)
        {
            throw new InvalidLicenseException(com.belbelio.eclipse.licensemanager.Messages.LicenseFile_IOError, ioe);
        }
        // A file with no FEATURE, INCREMENT or UPGRADE lines counts as invalid even when it exists
        // and is readable.
        if (features.size() <= 0)
            throw new InvalidLicenseException(com.belbelio.eclipse.licensemanager.Messages.LicenseFile_NoFeatures);
        for (Feature feature : features)
        {
            // Stops at the first expired record, so one expired line rejects the whole file.
            if (feature.isExpired())
                throw new InvalidLicenseException(com.belbelio.eclipse.licensemanager.Messages.LicenseFile_Expired);
        }
    }

    @Override
    public String getDescription()
    {
        // Returns the name given to the constructor, not anything read from the file.
        return name;
    }
}
