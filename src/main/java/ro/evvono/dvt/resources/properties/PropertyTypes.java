package ro.evvono.dvt.resources.properties;

import org.eclipse.core.runtime.QualifiedName;

/**
 * Property names as QualifiedName strings under the "ro.evvono.dvt" qualifier; these strings are the
 * keys stored through PropertiesManager.
 */
public class PropertyTypes {
	
   //property IMPORTED_FILE 
	public static final String IMPORTED_FILE_PROPERTY = "ImportedFile";
	public static final String QN_IMPORTED_FILE = new QualifiedName(
			"ro.evvono.dvt", IMPORTED_FILE_PROPERTY).toString();
	
	//property TEST_FILE
	public static final String TEST_FILE_PROPERTY = "TestFile";
	public static final String QN_TEST_FILE = new QualifiedName(
			"ro.evvono.dvt", TEST_FILE_PROPERTY).toString();
	
	//property ACTIVE_TEST_FILE
	public static final String ACTIVE_TEST_FILE_PROPERTY = "ActiveTestFile";
	public static final String QN_ACTIVE_TEST_FILE = new QualifiedName(
			"ro.evvono.dvt", ACTIVE_TEST_FILE_PROPERTY).toString();
	
	//property ENCRYPTED_FILE
	public static final String ENCRYPTED_FILE_PROPERTY = "EncryptedFile";
	public static final String QN_ENCRYPTED_FILE = new QualifiedName(
			"ro.evvono.dvt", ENCRYPTED_FILE_PROPERTY).toString();
	/**
	 * Possible values of the encrypted-file property.
	 */
	public static final String ENCRYPTED_FILE_PROPERTY_SN = "SN";
	public static final String ENCRYPTED_FILE_PROPERTY_DVT = "DVT";

}
