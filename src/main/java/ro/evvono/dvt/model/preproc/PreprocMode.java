/*
 * Chooses whether preprocessed or generated files are compiled; toString returns the lowercase
 * argument, not the constant name.
 */
package ro.evvono.dvt.model.preproc;

public enum PreprocMode {
	COMPILE_PREPROC("preproc"), 
	
	COMPILE_GENERATED("generated");
	
	private String directiveArgument;

	private PreprocMode(String directiveArgument) {
		this.directiveArgument = directiveArgument;
	}
	
	@Override
	public String toString() {
		return directiveArgument;
	}
}
