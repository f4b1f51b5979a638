/*
 * Names the numeric exit codes of a Specador run, and fromId returns null for any id not listed
 * here.
 */
package ro.evvono.dvt.specador;

public enum SpecadorExitCode {
	SUCCESS(0), INTERNAL_ERROR(1), INVALID_ERROR(2), EXTERNAL_ERROR(3);

	private int id;

	SpecadorExitCode(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static SpecadorExitCode fromId(int id) {
		for (SpecadorExitCode type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		return null;
	}
}
