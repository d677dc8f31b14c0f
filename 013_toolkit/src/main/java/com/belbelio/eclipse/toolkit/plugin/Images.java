package com.belbelio.eclipse.toolkit.plugin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Helpers for registering and saving plugin images.
 */
@SuppressWarnings("nls")
public class Images {

 public static final void registerImages (Class<?> cls, ImageRegistry registry, String pluginID) {
  for (Field field : cls.getFields()) {
   // 25 is the modifier mask public (1) + static (8) + final (16), so only public static final
   // String fields are registered. The value is both the registry key and the file name under
   // images/.
   if (field.getModifiers() == 25 && field.getType().equals(String.class)) {
    // field is public final static String
    try {
     String  name = (String)field.get(null);
     registry.put(name, AbstractUIPlugin.imageDescriptorFromPlugin(pluginID, "images/" + name));
    } catch (Exception e) {
     // One bad field is logged and skipped, and the remaining fields are still registered.
     ToolkitPlugin.log(e);
    }
   }
  }
 }

 /**
  * Save an image as a PNG.
  * @param image - the image to save
  * @param name - the output file name
  * @param plugin - the plugin
  * @param force - <code>false</code> to only write the file if there is no file
  */
 public static void writeImageAsPNG (Image image, String name, AbstractUIPlugin plugin, boolean force) {
  try {
   ImageLoader loader = new ImageLoader();
   loader.data = new ImageData[] {image.getImageData()};
   File bundleFolder = FileLocator.getBundleFile(plugin.getBundle());
   // When there is no bundle file, nothing is written.
   if (bundleFolder == null) return;
   File outputFile = new File(bundleFolder, "/images/" + name);
   if (force || !outputFile.exists()) {
    // Format 5 is SWT's PNG constant (SWT.IMAGE_PNG).
    loader.save(outputFile.getPath(),5);
    ToolkitPlugin.log("saved image to " + outputFile.getPath());
   }
  } catch (IOException exception) {
   ToolkitPlugin.log(exception);
  }
 }
}
