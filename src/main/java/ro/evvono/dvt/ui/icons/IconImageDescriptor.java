/*
 * Loads an icon from a URL and recolors its pixels with an HSB transform that is looked up, by the
 * icon's toString value, in a static map shared by all instances. The map is filled lazily from a
 * preference string, and addColorPreferences merges changes into it and then writes the whole map
 * back. getImageData caches both the untouched and the transformed pixel data, and the create
 * methods build new SWT images from those copies. Equality and hashing go by the URL's external
 * form.
 */
package ro.evvono.dvt.ui.icons;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.ui.icons.IconColorUtils.HSBInput;
import ro.evvono.dvt.ui.icons.IconColorUtils.TransformType;
import ro.evvono.dvt.ui.preferences.PrefConst;

public class IconImageDescriptor extends ImageDescriptor {
    private URL fURL;
    private ImageData fOriginalImageData;

    /**
     * Copy of ImageData corresponding to the {@link #fOriginalImageData} but in which the pixels are changed according to the user preferences.
     */
    private ImageData fProcessedImageData;
    /**
     * Insertion-ordered, so flushed preference lines keep the order in which keys were first
     * added, and replacing a key keeps its place.
     */
    private static LinkedHashMap<String, IconColorUtils.HSBInput> iconColorPreferences = new LinkedHashMap<String, HSBInput>();
    private static Set<ImageDescriptor> allAffectedDescriptors = null;

    public IconImageDescriptor(URL url) {
        this.fURL = url;
        this.fOriginalImageData = null;
        this.fProcessedImageData = null;
    }

    @Override
    public ImageData getImageData() {
        // Loading fills the map only for descriptors in the affected set, so while the map stays
        // empty every call tries again.
        if (iconColorPreferences.isEmpty()) {
            loadIconPreferences(this);
        }
        // Pixel data is computed once per instance, so later preference changes do not alter a
        // result that is already cached.
        if (fProcessedImageData == null) {
            // Loading the URL twice gives the processed field its own ImageData object, separate
            // from the original.
            fOriginalImageData = createFromURL(fURL).getImageData();
            fProcessedImageData = createFromURL(fURL).getImageData();
            IconColorUtils.HSBInput input = iconColorPreferences.get(this.toString());
            if (input != null) {
                // The transform works on data read back from a temporary SWT image, which is
                // disposed right after.
                Image tmp = new Image(Display.getDefault(), fOriginalImageData);
                fProcessedImageData = IconColorUtils.applyPixelTransform(tmp.getImageData(), input);
                tmp.dispose();
            }
        }
        return fProcessedImageData;
    }

    public IconColorUtils.HSBInput getFilterInput() {
        if (iconColorPreferences.isEmpty()) {
            loadIconPreferences(this);
        }
        return iconColorPreferences.get(this.toString());
    }

    @Override
    public Image createImage() {
        // Each call returns a new Image built from the cached transformed data.
        if (fProcessedImageData == null) {
            getImageData();
        }
        return new Image(Display.getDefault(), fProcessedImageData);
    }

    public Image createOriginalImage() {
        if (fOriginalImageData == null) {
            getImageData();
        }
        return new Image(Display.getDefault(), fOriginalImageData);
    }

    /**
     * @param desc The icon to search the transform for.
     * @return The name of the color filter associated with the icon
     */
    public static String getFilterNameForIcon(ImageDescriptor desc) {
        if (iconColorPreferences == null) {
            return "";
        }
        // The key is the descriptor's toString, which for this class is the URL text after obj16/.
        // An icon with no entry yields an empty name.
        HSBInput input = iconColorPreferences.get(desc.toString());
        return input == null ? "" : input.name;
    }

    private static void flushIconPreferences() {
        // Writes one name=serialized line per entry, each ending in a newline, which is the format
        // loadIconPreferences reads back.
        StringBuilder serial = new StringBuilder();
        for (Entry<String, HSBInput> entry : iconColorPreferences.entrySet()) {
            serial.append(entry.getKey());
            serial.append('=');
            serial.append(entry.getValue().serialize());
            serial.append("\n");
        }
        PrefConst.setIconColorAppliedFilters(serial.toString());
    }

    public static void addColorPreferences(Map<String, HSBInput> imageDescNamesToInputs) {

        for (Entry<String, HSBInput> entry : imageDescNamesToInputs.entrySet()) {
            String imageDescriptorName = entry.getKey();
            HSBInput input = entry.getValue();

            // A null input deletes an existing entry and is ignored for an absent key, and any
            // other input adds or replaces the entry. The whole map is then flushed, even if
            // nothing changed.
            if (iconColorPreferences.containsKey(imageDescriptorName)) {
                if (input == null) {
                    iconColorPreferences.remove(imageDescriptorName);
                } else {
                    iconColorPreferences.put(imageDescriptorName, input);
                }
            } else {
                if (input == null)
                    continue;
                iconColorPreferences.put(imageDescriptorName, input);
            }
        }

        flushIconPreferences();
    }

    private static void loadIconPreferences(IconImageDescriptor source) {
        if (allAffectedDescriptors == null) {
            allAffectedDescriptors = IconsPreferencePage.getAllAffectedDescriptors();
        }
        // Membership uses equals and hashCode, so any descriptor with the same URL text counts.
        if (!allAffectedDescriptors.contains(source)) {
            return;
        }
        String prefs = PrefConst.getIconColorAppliedFilters();
        if (prefs == null || prefs.isEmpty()) {
            return;
        }

        // Each line is name=value, where value is a comma list. SHIFTCOLOR takes a color from item
        // 1, while HSB needs exactly 12 items: a string, four floats, then six flags where "1"
        // means true. Lines of any other shape are skipped.
        String[] lines = prefs.split("\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            String[] split = line.split("=");
            String imageDescriptorName = split[0];
            String[] colorPrefs = split[1].split(",");
            if (colorPrefs[0].equals("SHIFTCOLOR")) {
                HSBInput input = new HSBInput(IconColorUtils.stringToColor(colorPrefs[1]));
                iconColorPreferences.put(imageDescriptorName, input);
            } else if ((colorPrefs.length == 12) && colorPrefs[0].equals("HSB")) {
                HSBInput input = new HSBInput(TransformType.HSB, colorPrefs[1], Float.valueOf(Float.parseFloat(colorPrefs[2])), Float.valueOf(Float
                        .parseFloat(colorPrefs[3])), Float.valueOf(Float.parseFloat(colorPrefs[4])), Float.valueOf(Float.parseFloat(colorPrefs[5])),
                        colorPrefs[6].equals("1"), colorPrefs[7].equals("1"), colorPrefs[8].equals("1"), colorPrefs[9].equals("1"),
                        colorPrefs[10].equals("1"), colorPrefs[11].equals("1"));
                iconColorPreferences.put(imageDescriptorName, input);
            }
        }
    }

    @Override
    public int hashCode() {
        // Matches equals, since both go by the external form, and a null URL hashes to 0 so that
        // two null-URL descriptors stay consistent.
        return this.fURL == null ? 0 : this.fURL.toExternalForm().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        URL objUrl = ((IconImageDescriptor) obj).fURL;
        URL thisUrl = this.fURL;
        if (objUrl == null && thisUrl == null)
            return true;
        if (objUrl == null || thisUrl == null)
            return false;
        return objUrl.toExternalForm().equals(thisUrl.toExternalForm());
    }

    @Override
    public String toString() {
        if (fURL == null)
            return "null";
        String toReturn = fURL.toString();
        // Keeps the text after obj16/; for example, a URL ending in icons/obj16/file.png gives
        // file.png. This string is the preference key.
        toReturn = toReturn.substring((toReturn.indexOf("obj16/") + 6));
        return toReturn;
    }

    public URL getURL() {
        return fURL;
    }
}
