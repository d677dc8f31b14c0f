package com.belbelio.eclipse.toolkit.plugin;

import java.text.MessageFormat;
import java.util.Dictionary;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Constants;

/**
 * A plugin version -- parsed from the bundle headers.
 */
public class PluginVersion {

 private String mPrimary, mBuild;
 private String mFormatted, mBanner;

 public PluginVersion (Plugin pluginInstance) {
  Dictionary<String,String> headers = pluginInstance.getBundle().getHeaders();
  String version = headers.get(Constants.BUNDLE_VERSION);
  String prerelease = "";
  if (version != null) {
   int dot = version.lastIndexOf('.');
   if (dot != -1) {

    // the primary version does not include the build -- a trailing ".0" is dropped if a dot remains

    mPrimary = version.substring(0, dot);
    if (mPrimary.endsWith(".0")) {
     String trimmed = mPrimary.substring(0, mPrimary.length() - 2);
     // The ".0" is trimmed only if a dot remains, so "2.0" stays "2.0" rather than becoming "2".
     if (trimmed.indexOf('.') != -1) {
      mPrimary = trimmed;
     }
    }

    // the build appears after the primary
    // a prerelease appears after an underscore

    int underscore = version.indexOf('_');
    if (underscore != -1) {
     mBuild = version.substring(dot+1, underscore);
     // Underscores become spaces, so the prerelease text keeps a leading space and can follow the
     // primary with no separator in the format.
     prerelease = version.substring(underscore).replace('_',' ');
    } else {
     mBuild = version.substring(dot+1);
    }

    // sometimes, instead of the build, we have “qualifier,” which marks a development build

    if (mBuild.equalsIgnoreCase("qualifier")) {
     mBuild = PluginVersion_LS.DEVELOPMENT;
    } else {
     mBuild = MessageFormat.format(PluginVersion_LS.BUILD_FORMAT, mBuild);
    }

   } else {

    // version with no “.” = no build

    mPrimary = version;
    // A version with no dot is used as the primary unchanged.
    mBuild = PluginVersion_LS.UNKNOWN;
   }
  } else {

   // no version = no primary and no build

   mPrimary = PluginVersion_LS.UNKNOWN;
   mBuild = PluginVersion_LS.UNKNOWN;
  }

  // format the primary, prerelease, and build

  mFormatted = MessageFormat.format(PluginVersion_LS.VERSION_FORMAT, mPrimary, prerelease, mBuild);

  // perform the banner substitutions

  mBanner = MessageFormat.format(
   PluginVersion_LS.BANNER_FORMAT,
   headers.get(Constants.BUNDLE_NAME),
   mFormatted,
   headers.get("Copyright-Years"),
   headers.get(Constants.BUNDLE_VENDOR)
  );
 }

 /**
  * @returns the primary version -- with prerelease in a separate section.
  */
 public String getPrimary () {
  return mPrimary;
 }

 /**
  * @returns the formatted build.
  */
 public String getBuild () {
  return mBuild;
 }

 /**
  * @returns the primary version, prerelease, and build.
  */
 public String getFormatted () {
  return mFormatted;
 }

 /**
  * @returns a banner incorporating branding data.
  */
 public String getBanner () {
  return mBanner;
 }
}
