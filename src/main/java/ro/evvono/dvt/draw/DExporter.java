/*
 * Maps each export format to an implementation object and a bitmap flag. Both export methods
 * reject null content, replace null properties with DProperties.EMPTY and then delegate. The file
 * variant also rejects a null file and creates missing parent directories first.
 */
package ro.evvono.dvt.draw;

import java.io.File;
import java.io.IOException;

import ro.evvono.dvt.diagrams.DConstants;
import ro.evvono.dvt.draw.debug.DDebugExporter;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.render.svg.DSVGExporter;
import ro.evvono.dvt.draw.render.swt.DSWTExporter;

public enum DExporter {
	/**
	 * Only these three bitmap formats report isBitmap as true.
	 */
	BMP(DSWTExporter.INSTANCE_BMP, true),
	JPEG(DSWTExporter.INSTANCE_JPEG, true),
	PNG(DSWTExporter.INSTANCE_PNG, true),
	KGX(DDebugExporter.INSTANCE, false),
	SVG(DSVGExporter.INSTANCE, false);
	
	/**
	 * One method writes the output to a file; the other returns it as a String and never touches
	 * the disk.
	 */
	public static interface DExporterImplementation {
		public void export(final File file, final DObject content, final double expScale, final DProperties properties) throws IOException;
		public String export(final DObject content, final double expScale, final DProperties properties);
	}
	
	private final DExporterImplementation implementation;
	private final boolean isBitmap;
	
	private DExporter(final DExporterImplementation exporter, boolean isBitmap) {
		this.implementation = exporter;
		this.isBitmap = isBitmap;
	}
	
	public boolean isBitmap() {
		return isBitmap;
	}

	public String getFormat() {
		// The format is the lower-cased constant name, so JPEG gives "jpeg" and not "jpg".
		return name().toLowerCase();
	}
	
	public String getExtension() {
		// For example, PNG gives ".png".
		return new StringBuilder(".").append(getFormat()).toString();
	}
	
	public void export(final File file, final DObject content, final double expScale, final DProperties properties) throws IOException {
		// Both checks run before any directory is created.
		if(file == null || content == null) {
			throw new IllegalArgumentException();
		}
		
		final File directory = file.getParentFile();
		
		// The parent is null for a bare file name, so nothing is created then; an existing
		// directory skips mkdirs, and a failed mkdirs ends the export with the absolute path in
		// the message.
		if(directory != null && !directory.exists() && !directory.mkdirs()) {
			throw new IOException(new StringBuilder("Can't create directory ").append(directory.getAbsolutePath()).toString());
		}
		
		implementation.export(file, content, expScale, properties == null ? DProperties.EMPTY : properties);
	}
	
	public String export(final DObject content, final double expScale, final DProperties properties) {
		if(content == null) {
			throw new IllegalArgumentException();
		}
		
		return implementation.export(content, expScale, properties == null ? DProperties.EMPTY : properties);
	}
	
	/**
	 * KGX is offered only when DConstants.DEBUG is set; each call returns a new array.
	 */
	public static DExporter[] getAvailableExporters() {
		if(DConstants.DEBUG) {
			return new DExporter[] {
				BMP,
				JPEG,
				PNG,
				SVG,
				KGX,
			};
		}
		else {
			return new DExporter[] {
				BMP,
				JPEG,
				PNG,
				SVG,
			};
		}
	}
}
