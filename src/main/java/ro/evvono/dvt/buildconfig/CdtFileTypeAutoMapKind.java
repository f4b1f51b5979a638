package ro.evvono.dvt.buildconfig;

/**
 * Values of +dvt_cdt_file_type_auto_map: ALL maps top files to C++ sources and included files to
 * C++ headers, SYSTEM_HEADERS maps only included system headers, DISABLE keeps the CDT file types.
 */
public enum CdtFileTypeAutoMapKind {
	ALL,
	SYSTEM_HEADERS,
	DISABLE;
}
