package ro.evvono.dvt.model.reflection;

import java.io.Serializable;
import java.util.Set;

/**
 * This class is used for the serialization of the files that are compiled.
 */
public class RfCompiledFiles implements Serializable {

	private static final long serialVersionUID = 3500L;
	/**
	 * Compiled files are held as ParserPath values, so set membership follows ParserPath path
	 * equality.
	 */
	public Set<ParserPath> fCompiledFiles;

}
