/*
 * Identifies an SWT image as one of a few known Eclipse images by hashing its pixel data and
 * looking the hash up in a table built from bundled PNG resources.
 */
package ro.evvono.dvt.test;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

import ro.evvono.dvt.startup.core.EclipseUtils;

class EclipseImageNameTestUtil
{

  /**
   * The resource folder is chosen by the running Eclipse version.
   */
  private static final String IMAGES_FOLDER =
      EclipseUtils.isAtLeastEclipse437() ? "known_eclipse_images_4_37/" : "known_eclipse_images/";

  /**
   * toMap throws at class initialization if two of these images have equal pixel hashes.
   */
  private static final String[] KNOWN_IMAGES_NAMES = { "COMPLETION_IMAGE", "PRIORITY_IMAGE", "LOW_PRIORITY_IMAGE",
      "HIGH_PRIORITY_IMAGE" };

  // Maps the hash of each known image's pixel data to its name
  private static final Map<Integer, String> KNOWN_IMAGES =
      Arrays.stream(KNOWN_IMAGES_NAMES)//
          .collect(Collectors.toMap(name -> Arrays.hashCode(
              new ImageData(EclipseImageNameTestUtil.class.getResourceAsStream(IMAGES_FOLDER + name + ".png")).data),
              name -> name));

  static String getEclipseImageName(Image image)
  {
    // Returns null when the pixel hash matches no known image.
    return KNOWN_IMAGES.get(Arrays.hashCode(image.getImageData().data));
  }
}
