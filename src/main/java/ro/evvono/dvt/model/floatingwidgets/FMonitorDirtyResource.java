package ro.evvono.dvt.model.floatingwidgets;

import java.nio.file.Path;

import ro.evvono.dvt.model.reflection.NotNull;

/**
 * Keeps data about the overloaded directory
 */
public class FMonitorDirtyResource extends FNotificationDirtyResource {

	private String relativePathString;
	private Path path;
	/**
	 * Files in the directory or seconds spent walking it, depending on the reason.
	 */
	private float reasonValue;

	public FMonitorDirtyResource(@NotNull Path path, @NotNull String pathString,
			@NotNull FNotificationDirtyReason dirtyReason, float value) {
		super(dirtyReason);
		this.path = path;
		this.relativePathString = pathString;
		reasonValue = value;
	}

	public String getPathString() {
		return relativePathString;
	}

	@Override
	public String toString() {
		return relativePathString;
	}

	public Path getPath() {
		return path;
	}

	/**
	 * Depending on the reason it can be the number of files in directory or the
	 * number of seconds it took for walking
	 * 
	 * @return the saved value
	 */
	public float getValue() {
		return reasonValue;
	}
}
