/*
 * Holds the string constants shared by the native bridge code: shell invocation pieces, C header
 * names, directory names, generated source and object file names, and command function names.
 * Fields declared in an interface are implicitly public, static and final, so each is a
 * compile-time constant even without the final keyword. The DPI-C header handler in this package
 * joins NATIVE_BRIDGE and HEADERS onto the project data path to report where headers were written.
 */
package ro.evvono.dvt.interpreter.dpi;

/**
 * Defines common constants for SystemC specific implementation
 *
 */
public interface SystemCConstants {

	/**
	 * "-c"
	 */
	public static String MINUS_C					=	"-c";
	
	/**
	 * "sh"
	 */
	public static String  SH						=	"sh";
	
	/**
	 * "sv_vpi_user.h"
	 */
	public static String SV_VPI_USER_H				=	"sv_vpi_user.h";
	
	/**
	 * "svdpi.h"
	 */
	public static String SV_DPI_H					=	"svdpi.h";
	
	/**
	 * "vpi_compatibility.h"
	 */
	public static String VPI_COMPATIBILITY_H		=	"vpi_compatibility.h";
	
	/**
	 * "vpi_user.h"
	 */
	public static String VPI_USER_H					=	"vpi_user.h";
	
	/**
	 * "veriuser.h"
	 */
	public static String VERIUSER_H					=	"veriuser.h";
	
	/**
	 * "acc_user.h"
	 */
	public static String ACC_USER_H					=	"acc_user.h";
	
	/**
	 * "native.bridge"
	 */
	public static String NATIVE_BRIDGE				=	"native.bridge";
	
	/**
	 * Plain directory names; HEADERS is resolved under NATIVE_BRIDGE by the generate handler to
	 * build the printed headers folder.
	 */
	public static String BIN						=	"bin";
	public static String OBJS						=	"objs";
	public static String BIN64						=	"bin64";
	public static String BIN32						=	"bin32";
	public static String HEADERS					=	"headers";
	public static String STUBS						=	"stubs";
	
	/**
	 * Names come in groups that share one stem with .h, .c or .o endings, so renaming a stem means
	 * updating every member of its group to keep them matched.
	 */
	public static String DVT_DPIC_EXPORTS_HEADER	=	"dvt_dpic_exports.h";
	public static String DVT_DPIC_EXPORTS_SOURCE	=	"dvt_dpic_exports.c";
	public static String DVT_DPIC_EXPORTS_OBJECT	=	"dvt_dpic_exports.o";
	public static String DVT_DPIC_IMPORTS_HEADER	=	"dvt_dpic_imports.h";
	public static String DVT_DPIC_IMPORTS_SOURCE	=	"dvt_dpic_imports.c";
	public static String DVT_DPIC_IMPORTS_OBJECT	=	"dvt_dpic_imports.o";
	
	public static String DVT_CALL_METHOD_HEADER		=	"dvt_call_method.h";
	public static String DVT_METHOD_CALL_HEADERS	=	"dvt_method_call_headers.h";
	
	/**
	 * Each .o value repeats the stem of the .c value above it, and these two units have no header
	 * constant here.
	 */
	public static String DVT_SV_DPI_SOURCE			=	"dvt_svdpi.c";
	public static String	DVT_SV_DPI_O			=	"dvt_svdpi.o";
	public static String DVT_VPI_USER_SOURCE		=	"dvt_vpi_user.c";
	public static String	DVT_VPI_USER_O			=	"dvt_vpi_user.o";
	
	public static String DVT_DPIC_TYPES_HEADER				=	"dvt_dpic_types.h";
	public static String	DVT_DPIC_TYPES_UTILS_SOURCE		=	"dvt_dpic_types_utils.c";
	public static String	DVT_DPIC_TYPES_UTILS_HEADER		=	"dvt_dpic_types_utils.h";
	
	/**
	 * Seven execute/result pairs, one pair each for import function, export function, import task,
	 * export task, user-defined task, callback event and user-defined function.
	 */
	public static String	DVT_COMMAND_EXECUTE_IMPORT_FUNCTION		=	"dvt_command_execute_import_function";
	public static String	DVT_COMMAND_RESULT_IMPORT_FUNCTION		=	"dvt_command_result_import_function";
	public static String	DVT_COMMAND_EXECUTE_EXPORT_FUNCTION		=	"dvt_command_execute_export_function";
	public static String	DVT_COMMAND_RESULT_EXPORT_FUNCTION		=	"dvt_command_result_export_function";
	public static String	DVT_COMMAND_EXECUTE_IMPORT_TASK			=	"dvt_command_execute_import_task";
	public static String	DVT_COMMAND_RESULT_IMPORT_TASK			=	"dvt_command_result_import_task";
	public static String	DVT_COMMAND_EXECUTE_EXPORT_TASK			=	"dvt_command_execute_export_task";
	public static String	DVT_COMMAND_RESULT_EXPORT_TASK			=	"dvt_command_result_export_task";
	public static String	DVT_COMMAND_EXECUTE_USER_DEFINED_TASK	=	"dvt_command_execute_user_defined_task";
	public static String	DVT_COMMAND_RESULT_USER_DEFINED_TASK	=	"dvt_command_result_user_defined_task";
	public static String	DVT_COMMAND_EXECUTE_CALLBACK_EVENT		=	"dvt_command_execute_callback_event";
	public static String	DVT_COMMAND_RESULT_CALLBACK_EVENT		=	"dvt_command_result_callback_event";
	public static String	DVT_COMMAND_EXECUTE_USER_DEFINED_FUNCTION=	"dvt_command_execute_user_defined_function";
	public static String	DVT_COMMAND_RESULT_USER_DEFINED_FUNCTION=	"dvt_command_result_user_defined_function";
	
	public static String	DVT_ENABLE_NATIVE_TRACE					=	"dvt_enable_native_trace";
	
	/**
	 * Seven units (command, command center, caller, cmp, protocol, server, global), each with a
	 * header, source and object name.
	 */
	public static String	COMMAND_H								=	"command.h";
	public static String	COMMAND_C								=	"command.c";
	public static String	COMMAND_O								=	"command.o";
	public static String	COMMAND_CENTER_H						=	"command_center.h";	
	public static String	COMMAND_CENTER_C						=	"command_center.c";
	public static String	COMMAND_CENTER_O						=	"command_center.o";
	public static String	CALLER_H								=	"caller.h";	
	public static String	CALLER_C								=	"caller.c";
	public static String	CALLER_O								=	"caller.o";
	public static String	CMP_H									=	"cmp.h";	
	public static String	CMP_C									=	"cmp.c";
	public static String	CMP_O									=	"cmp.o";
	public static String	PROTOCOL_H								=	"protocol.h";	
	public static String	PROTOCOL_C								=	"protocol.c";
	public static String	PROTOCOL_O								=	"protocol.o";
	public static String	SERVER_H								=	"server.h";	
	public static String	SERVER_C								=	"server.c";
	public static String	SERVER_O								=	"server.o";
	public static String	GLOBAL_H								=	"global.h";	
	public static String	GLOBAL_C								=	"global.c";
	public static String	GLOBAL_O								=	"global.o";
		
	public static String  	DVT_SO_H								=	"dvt_so.h";	
	public static String	DVT_SO_C								=	"dvt_so.c";
	public static String	DVT_SO_O								=	"dvt_so.o";
	
	
	
	/**
	 * make does not pick up this name by default, so a make call must name the file explicitly.
	 */
	public static String	MAKEFILE								=	"Makefile.native";
	
	/**
	 * A prefix and a suffix for shared library names: for a stem x, LIB + x + SO gives libx.so.
	 */
	public static String	SO										=	".so";
	public static String	LIB										=	"lib";
	
	public static String	DOUBLE_COLON							=	"::";
	
	public static String	MAIN_C									=	"main.c";
	public static String	MAIN_O									=	"main.o";
}
