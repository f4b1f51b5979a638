/*
 * Renders a DObject to SVG text. It paints the object onto a DSVGGraphics through a DContext, then
 * reads the document back. Optionally it writes the font CSS to a separate file and trims the
 * output so it starts at the svg element. The file overload clears both option keys first, so file
 * exports always embed fonts and keep the full document.
 */
package ro.evvono.dvt.draw.render.svg;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLScene;
import ro.evvono.dvt.draw.DExporter;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.design.DDesignScene;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.draw.render.DRenderer;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Exporter used for obtaining the SVG representation of a {@link DObject}.
 */
public enum DSVGExporter implements DExporter.DExporterImplementation, DRenderer {
  /** Exporter instance */
  INSTANCE;

  /** Specifies the file where fonts should be placed */
  public static final DProperties.Key<File> FONTS_FILE = new DProperties.Key<>("DSVGExporter.FONTS_FILE");

  /** Specifies that output should be directly embedded inside a SVG tag */
  public static final DProperties.Key<Boolean> EMBEDDABLE = new DProperties.Key<>("DSVGExporter.EMBEDDABLE");

  @Override
  public void export(File file, DObject content, double expScale, DProperties properties) throws IOException {
    // Removes both keys from the caller's own properties object, so they remain absent after this
    // call returns.
    properties.remove(FONTS_FILE);
    properties.remove(EMBEDDABLE);

    Files.write(file.toPath(), export(content, expScale, properties).getBytes());
  }

  @Override
  public String export(DObject content, double expScale, DProperties properties) {
    DContext dc = null;
    DSVGGraphics graphics = null;
    try {
      File fontsFile = properties.get(FONTS_FILE);

      // Fonts are embedded in the SVG only when no fonts file is given; rectangles and text are
      // tagged with ids only for UML and design scenes.
      graphics = new DSVGGraphics(content.getBounds(), fontsFile == null,
          content instanceof DUMLScene || content instanceof DDesignScene);
      dc = new DContext(graphics, 1.0);
      paint(content, dc);

      
      // Index 0 holds the SVG; index 1 exists only when fonts are not embedded, which is exactly
      // when fontsFile is non-null.
      String[] result = graphics.getSVGDocument();
      
      if (fontsFile != null) {
        exportFonts(fontsFile, result[1]);
      }

      String svg = result[0];

      // Drops whatever precedes the first "<svg " so the text can sit inside another document; if
      // the tag is absent the output stays unchanged.
      if (Boolean.TRUE.equals(properties.get(DSVGExporter.EMBEDDABLE))) {
        int offset = svg.indexOf("<svg ");
        if (offset > -1) {
          svg = svg.substring(offset);
        }
      }
      return svg;
    } finally {
      if (dc != null)
        dc.dispose();
    }
  }

  private void exportFonts(File fontsFile, String content) {
    // Skips writing when the path is empty or the file already exists, so an existing fonts file
    // is never overwritten; a write failure is only logged and the export still returns its SVG.
    if (!fontsFile.getPath().isEmpty() && !fontsFile.exists()) {
      try {
        Files.write(fontsFile.toPath(), content.getBytes());
      } catch (IOException e) {
        DVTLogger.INSTANCE.logError(e);
      }
    }
  }

}
