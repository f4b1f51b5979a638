/*
 * Turns a drawing into another form by painting it through a recording graphics back end and
 * collecting what that back end produced. Each export method follows the same sequence: build a
 * graphics object sized to the drawing, wrap it in a DContext at scale 1.0, paint into the
 * context, read the result from the graphics object, and dispose the context in a finally block.
 * Diagram objects become a JSON instruction array through DCanvasGraphics. Wave models become
 * either an instruction builder through DWaveGraphics or an SVG file through DSVGGraphics.
 */
package ro.evvono.dvt.draw.render.canvas;

import com.google.gson.JsonArray;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import ro.evvono.dvt.diagrams.wave.draw.obj.IWDModel;
import ro.evvono.dvt.draw.DExporter;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.draw.render.DRenderer;
import ro.evvono.dvt.draw.render.svg.DSVGGraphics;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * A single-constant enum, so INSTANCE is the one shared exporter; it holds no fields, and each
 * export call builds its own graphics object and context.
 */
public enum DCanvasExporter implements DExporter.DExporterImplementation, DRenderer {
    INSTANCE;

    @Override
    public void export(File file, DObject content, double expScale, DProperties exportProperties) throws IOException {

    }

    @Override
    public String export(DObject content, double expScale, DProperties exportProperties) {
        return null;
    }

    /**
     * Paints content onto a new DCanvasGraphics sized to the content's bounds and returns that
     * recorder's instruction array. The finally block disposes the context even when painting
     * throws, and skips disposal when a constructor failed before dc was assigned.
     */
    public JsonArray export(DObject content) {
        DContext dc = null;
        DCanvasGraphics canvasGraphics = null;
        try {
            canvasGraphics = new DCanvasGraphics(content.getBounds());
            dc = new DContext(canvasGraphics, 1.0);
            paint(content, dc);
            return canvasGraphics.getInstructions();
        } finally {
            if (dc != null) {
                dc.dispose();
            }
        }
    }

    /**
     * Paints the wave model and returns the recorded drawing instructions.
     *
     * @param drawModel viewable
     */
    public Instructions.Builder exportWaveViewer(IWDModel drawModel) {
        DContext dc = null;
        DWaveGraphics canvasGraphics = null;
        try {
            // Sized to the model's canvas background rather than to the model itself; the model
            // paints itself into the context instead of going through paint(content, dc).
            canvasGraphics = new DWaveGraphics(drawModel.getCanvasBackground().getBounds());
            dc = new DContext(canvasGraphics, 1.0);
            drawModel.paint(dc);
            return canvasGraphics.getInstructions();
        } finally {
            if (dc != null) {
                dc.dispose();
            }
        }
    }

    /**
     * Renders the wave model as SVG and writes it to path; an IOException from the write is logged
     * and not rethrown.
     */
    public void exportAsSVG(Path path, IWDModel drawModel) {
        DContext dc = null;
        DSVGGraphics canvasGraphics = null;
        try {
            canvasGraphics = new DSVGGraphics(drawModel.getCanvasBackground().getBounds(), true, false);
            dc = new DContext(canvasGraphics, 1.0);
            drawModel.paint(dc);
            String[] svgDocument = canvasGraphics.getSVGDocument();
            // Writes only the first string of the SVG document array, encoded with the platform
            // default charset because getBytes gets no argument; Files.write creates the file or
            // truncates an existing one.
            Files.write(path, svgDocument[0].getBytes());
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
        } finally {
            if (dc != null) {
                dc.dispose();
            }
        }
    }

}
