/*
 * Keeps the plug-in's single instance in a static field that the constructor sets and stop clears,
 * so the static image, preference and log helpers reach it through that field. Images come from
 * the plug-in's image registry, filled from the ToolkitImages names. The two hand cursors are
 * built lazily from those images and disposed in stop. Logging goes to the plug-in log while an
 * instance exists, and to standard error otherwise.
 */
package com.belbelio.eclipse.toolkit.plugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The toolkit's activator: its images, cursors, preferences and log.
 */
public class ToolkitPlugin extends AbstractUIPlugin {

 public static final String PLUGIN_ID = "com.belbelio.eclipse.toolkit"; //$NON-NLS-1$

 private static final String[] BUSY_IMAGES = {
  ToolkitImages.THROBBER_1, ToolkitImages.THROBBER_2, ToolkitImages.THROBBER_3, ToolkitImages.THROBBER_4,
  ToolkitImages.THROBBER_5, ToolkitImages.THROBBER_6, ToolkitImages.THROBBER_7, ToolkitImages.THROBBER_8 };

 private static ToolkitPlugin sInstance;

 private static Cursor sOpenHandCursor;
 private static Cursor sClosedHandCursor;

 public ToolkitPlugin () {
  sInstance = this;
 }

 public static ToolkitPlugin getInstance () {
  return sInstance;
 }

 @Override
 public void stop (BundleContext context) throws Exception {
  disposeCursors();
  sInstance = null;
  super.stop(context);
 }

 @Override
 protected void initializeImageRegistry (ImageRegistry registry) {
  Images.registerImages(ToolkitImages.class, registry, PLUGIN_ID);
 }

 public static IPreferenceStore getPreferences () {
  // Throws NullPointerException before the constructor runs or after stop, since sInstance is null
  // then; getImage behaves the same way.
  return sInstance.getPreferenceStore();
 }

 /**
  * @param name - one of the {@link ToolkitImages} names
  * @returns the shared image; callers must not dispose it
  */
 public static Image getImage (String name) {
  return sInstance.getImageRegistry().get(name);
 }

 /**
  * @param index - any step of an animation; it wraps around the frames
  * @returns the frame of the busy animation for the step
  */
 public static Image getBusyImage (int index) {
  // floorMod keeps the index within the eight frames even for negative steps: step 9 gives frame
  // 1, and step -1 gives frame 7.
  return getImage(BUSY_IMAGES[Math.floorMod(index, BUSY_IMAGES.length)]);
 }

 public static int getBusyImageCount () {
  return BUSY_IMAGES.length;
 }

 /**
  * Synchronized so that concurrent first calls create only one cursor; the getters and
  * disposeCursors share the class lock.
  */
 public static synchronized Cursor getOpenHandCursor () {
  if (sOpenHandCursor == null) {
   sOpenHandCursor = createCursor(ToolkitImages.OPEN_HAND);
  }
  return sOpenHandCursor;
 }

 public static synchronized Cursor getClosedHandCursor () {
  if (sClosedHandCursor == null) {
   sClosedHandCursor = createCursor(ToolkitImages.CLOSED_HAND);
  }
  return sClosedHandCursor;
 }

 private static Cursor createCursor (String imageName) {
  ImageData data = getImage(imageName).getImageData();
  // The hot spot is the middle of the hand.
  return new Cursor(Display.getDefault(), data, data.width / 2, data.height / 2);
 }

 /**
  * Called from stop before sInstance is cleared. The fields are set to null so that a later getter
  * builds a fresh cursor instead of returning a disposed one.
  */
 private static synchronized void disposeCursors () {
  if (sOpenHandCursor != null) {
   sOpenHandCursor.dispose();
   sOpenHandCursor = null;
  }
  if (sClosedHandCursor != null) {
   sClosedHandCursor.dispose();
   sClosedHandCursor = null;
  }
 }

 public static void log (Throwable exception) {
  // String.valueOf turns a null message into the text "null", so the status always has a message.
  log(new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(exception.getMessage()), exception));
 }

 public static void log (String message) {
  log(new Status(IStatus.INFO, PLUGIN_ID, message));
 }

 private static void log (IStatus status) {
  // The field is read into a local once, so a concurrent stop cannot clear it between the check
  // and the use.
  ToolkitPlugin plugin = sInstance;
  if (plugin != null) {
   plugin.getLog().log(status);
  } else {
   System.err.println(status.getMessage());
   if (status.getException() != null) {
    status.getException().printStackTrace();
   }
  }
 }
}
