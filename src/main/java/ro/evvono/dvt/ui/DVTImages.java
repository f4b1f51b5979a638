/*
 * Holds the plug-in's icon set as public static final ImageDescriptor constants, each produced by
 * one Utils.createDescriptor call that pairs a folder key from the T_ strings with a file name.
 * All of these calls run once, in declaration order, when the class is first initialized, so no
 * descriptor is built lazily and later reads are plain field loads. The class has no methods:
 * callers read the fields directly, and the shared imageCache instance is created first so that it
 * exists before any descriptor line runs. The final blocks make no new calls; they give existing
 * descriptors further names, so each of those names refers to the very same object as the field it
 * copies.
 */
package ro.evvono.dvt.ui;

import org.eclipse.jface.resource.ImageDescriptor;

public class DVTImages {
	/**
	 * Created once during class initialization and, being final, never replaced, so every reader
	 * of DVTImages.imageCache shares this one instance. It sits ahead of the descriptor fields
	 * because static initializers run in textual order; if it were moved below them, any code
	 * reached from a createDescriptor call that read this field during initialization would see
	 * null instead of the cache.
	 */
	public static final DVTImageCache imageCache = new DVTImageCache();

	/**
	 * Folder keys passed as the first argument of every createDescriptor call. Each is a String
	 * literal or a concatenation of such, so they are compile-time constants: javac copies their
	 * values into any class that uses them. Reading DVTImages.T_OBJ from elsewhere therefore
	 * neither triggers this class's initialization nor runs the descriptor calls below, and a
	 * changed value reaches other classes only once they are recompiled.
	 */
	public static final String T_ACT = "act16";
	/**
	 * Used by exactly four descriptors, the three OVM_MARK_AS_* entries and OVM_RESTORE_DEFAULTS;
	 * every other action icon comes from T_ACT, so a new large action icon has to name this key
	 * explicitly to be read from the same folder as those four.
	 */
	public static final String T_ACT32 = "act32";
	/**
	 * Used in two ways: as the folder for files such as debugt_obj.png and thread_running.png that
	 * sit directly in it, and together with an "e/" or "d/" prefix written inside the file name,
	 * as the breakpoint and watchpoint icons do.
	 */
	public static final String T_DBG16 = "dbg16";
	/**
	 * Evaluated at compile time, so T_DBG16 + "/e" gives "dbg16/e" and the next key gives
	 * "dbg16/d". The run-control icons use these keys with a bare file name, while the breakpoint
	 * icons keep T_DBG16 and put the same "e/" or "d/" segment into the file name instead, so
	 * renaming either subfolder means editing both spellings.
	 */
	public static final String T_DBG16_E = T_DBG16 + "/e";
	public static final String T_DBG16_D = T_DBG16 + "/d";
	/**
	 * Folder key for the launch main tab icon and for the per-language _LANGUAGE and _PERSPECTIVE
	 * pairs (E, SLN, SDL, VHDL, PSS and VLOG); no other descriptor here reads from it.
	 */
	public static final String T_LAUNCH = "launch16";
	public static final String T_OBJ = "obj16";
	/**
	 * Overlay key; the DESC_OVR_* fields, the OVR_* fields and
	 * VARIABLES_VIEW_STATIC_MEMBERS_DECORATOR take their files from here, whereas obj16 holds the
	 * full-size counterparts of several of them.
	 */
	public static final String T_OVR = "ovr16";
	/**
	 * Besides the fields named as wizards, this key also serves the OVM report buttons
	 * (OVM_*_BUTTON), OVM_TO_UVM_WIZARD, REPORT_ISSUE_TITLE and WARNING_ICON, so a field's name
	 * alone does not tell which folder its file lives in.
	 */
	public static final String T_WIZ = "wizard";
	
	/**
	 * Every descriptor line follows one pattern: folder key first, then the file name with its
	 * extension. Each line is a separate call run during class initialization, so a call that
	 * throws aborts the whole initializer with ExceptionInInitializerError, and every later access
	 * to DVTImages then fails with NoClassDefFoundError; one failing entry disables all icons, not
	 * only its own.
	 */
	public static final ImageDescriptor ADD_TO_BUILD_CONFIG = Utils.createDescriptor(T_ACT, "set_top_file.png");
	public static final ImageDescriptor ALL_CO = Utils.createDescriptor(T_ACT, "all_co.png");
	/**
	 * Same folder and file as SORT_ALPHAB further down. The two fields come from separate calls,
	 * so nothing shown here makes them the same object; code that compares descriptors by identity
	 * should not assume they match, unlike the alias fields at the end of the class, which are
	 * copies of one reference.
	 */
	public static final ImageDescriptor ALPHAB_SORT = Utils.createDescriptor(T_ACT, "alphab_sort.png");
	/**
	 * synced_lr.png and synced_rl.png are also read by OVM_ARROW_LEFT_RIGHT_IMG and
	 * OVM_ARROW_RIGHT_LEFT_IMG, and the "2" variants by both DARROW_* and OVM_DARROW_*; replacing
	 * one of these four files changes the plain and the OVM-prefixed icons together, while giving
	 * one field its own image means editing only its line.
	 */
	public static final ImageDescriptor ARROW_LEFT_RIGHT_IMG = Utils.createDescriptor(T_ACT, "synced_lr.png");	
	public static final ImageDescriptor ARROW_RIGHT_LEFT_IMG = Utils.createDescriptor(T_ACT, "synced_rl.png");
	/**
	 * assert_obj.png here is also read by OUTLINE_ASSUME_IMMEDIATE, and VLOG_ASSERTION at the end
	 * is this very object, so a change to this file or line reaches all three uses.
	 */
	public static final ImageDescriptor ASSERT = Utils.createDescriptor(T_OBJ, "assert_obj.png");
	public static final ImageDescriptor ASSIGNMENT_PATTERN = Utils.createDescriptor(T_OBJ, "assignment_pattern.png");
	public static final ImageDescriptor ASSUME = Utils.createDescriptor(T_OBJ, "assume_obj.png");
	/**
	 * Each breakpoint kind is a pair of fields whose file names match apart from the "d/" or "e/"
	 * prefix, so callers pick between them by the breakpoint's enabled state; adding a kind means
	 * adding both fields and both files under the same base name.
	 */
	public static final ImageDescriptor BREAKPOINT_TRACE_LINE_DISABLED = Utils.createDescriptor(T_DBG16, "d/trace_br.png");
	public static final ImageDescriptor BREAKPOINT_TRACE_LINE_ENABLED = Utils.createDescriptor(T_DBG16, "e/trace_br.png");
	/**
	 * Access, modification and combined watchpoints each get an enabled entry here and a disabled
	 * entry in the next block; the three pairs are matched by the file name that follows the "e/"
	 * or "d/" prefix, for example e/access_watchpoint.png and d/access_watchpoint.png.
	 */
	public static final ImageDescriptor ACCESS_WATCHPOINT_ENABLED = Utils.createDescriptor(T_DBG16, "e/access_watchpoint.png");
	public static final ImageDescriptor MODIF_WATCHPOINT_ENABLED = Utils.createDescriptor(T_DBG16, "e/modification_watchpoint.png");
	public static final ImageDescriptor ACCESSMODIF_WATCHPOINT_ENABLED = Utils.createDescriptor(T_DBG16, "e/accessmodification_watchpoint.png");
	
	public static final ImageDescriptor ACCESS_WATCHPOINT_DISABLED = Utils.createDescriptor(T_DBG16, "d/access_watchpoint.png");
	public static final ImageDescriptor MODIF_WATCHPOINT_DISABLED = Utils.createDescriptor(T_DBG16, "d/modification_watchpoint.png");
	public static final ImageDescriptor ACCESSMODIF_WATCHPOINT_DISABLED = Utils.createDescriptor(T_DBG16, "d/accessmodification_watchpoint.png");
	
	/**
	 * Line breakpoints have a third state beyond enabled and disabled: BREAKPOINT_LINE_FAILED
	 * reads ln_fail_br.png from the enabled "e/" subfolder and has no disabled counterpart among
	 * these fields.
	 */
	public static final ImageDescriptor BREAKPOINT_LINE_DISABLED = Utils.createDescriptor(T_DBG16, "d/ln_br.png");
	public static final ImageDescriptor BREAKPOINT_LINE_ENABLED = Utils.createDescriptor(T_DBG16, "e/ln_br.png");
	public static final ImageDescriptor BREAKPOINT_LINE_FAILED = Utils.createDescriptor(T_DBG16, "e/ln_fail_br.png");
	/**
	 * GIF files are mixed in with PNG ones here and in a few later entries (the caller and callee
	 * hierarchy icons, the bitfield layout icons and some SPECADOR_* fields). The extension is
	 * part of the name passed in, so converting one of these images to another format also means
	 * editing the string on its line.
	 */
	public static final ImageDescriptor C_FILE = Utils.createDescriptor(T_OBJ, "c_file_obj.gif");
	public static final ImageDescriptor C_ROOT = Utils.createDescriptor(T_OBJ, "c_root_obj.gif");
	public static final ImageDescriptor CATEGORY_SORT = Utils.createDescriptor(T_ACT, "category_sort.png");
	/**
	 * Caller and callee hierarchy icons read .gif files from act16, unlike most action icons
	 * around them, which are .png.
	 */
	public static final ImageDescriptor CALLER_HIERARCHY = Utils.createDescriptor(T_ACT, "ch_callers.gif");
	public static final ImageDescriptor CALLEE_HIERARCHY = Utils.createDescriptor(T_ACT, "ch_callees.gif");
	public static final ImageDescriptor CHECK = Utils.createDescriptor(T_OBJ, "check_obj.png");
	public static final ImageDescriptor CLASS_HIERARCHY_COLLECT = Utils.createDescriptor(T_ACT, "class_hierarchy_collect.png");
	public static final ImageDescriptor CLASS_INSTANCE = Utils.createDescriptor(T_OBJ, "class_instance_obj.png");
	public static final ImageDescriptor CLEAR_QUICK_SEARCH = Utils.createDescriptor(T_ACT, "clear_quick_search.png");
	/**
	 * collapse_tree.png backs three fields: this one, COLLAPSE_TREE and SHOW_ACTIVE_PREPROCESSING
	 * further down. Each comes from its own call, so giving one of them a different image means
	 * changing only that line's file name, and the other two keep theirs.
	 */
	public static final ImageDescriptor COLLAPSE_ALL_ACTION = Utils.createDescriptor(T_ACT, "collapse_tree.png");
	public static final ImageDescriptor COLLAPSE_TREE = Utils.createDescriptor(T_ACT, "collapse_tree.png");
	public static final ImageDescriptor CONNECT_PORTS = Utils.createDescriptor(T_ACT, "connect_ports.png");
	/**
	 * The coverage icons for cross, bin, item and transition each have their own obj16 file,
	 * separate from coverage_obj.png, which OUTLINE_COVER and OUTLINE_COVERGROUP share further
	 * down.
	 */
	public static final ImageDescriptor COVER_CROSS = Utils.createDescriptor(T_OBJ, "coverage_cross_obj.png");
	public static final ImageDescriptor COVER_BIN = Utils.createDescriptor(T_OBJ, "coverage_bin.png");
	public static final ImageDescriptor COVER_ITEM = Utils.createDescriptor(T_OBJ, "coverage_item_obj.png");
	public static final ImageDescriptor COVER_TRANSITION = Utils.createDescriptor(T_OBJ, "coverage_transition_obj.png");
	public static final ImageDescriptor CREATE_LINKED_FOLDER_WIZ = Utils.createDescriptor(T_WIZ, "create_linked_folder_wiz.png");
	public static final ImageDescriptor CREATE_NEW_FOLDER_IMG = Utils.createDescriptor(T_OBJ, "create_new_folder.png");	
	public static final ImageDescriptor DARROW_LEFT_RIGHT_IMG = Utils.createDescriptor(T_ACT, "synced_lr2.png");
	public static final ImageDescriptor DARROW_RIGHT_LEFT_IMG = Utils.createDescriptor(T_ACT, "synced_rl2.png");
	public static final ImageDescriptor DEBUG_ARRAY_PARTITION = Utils.createDescriptor(T_OBJ, "arraypartition_obj.png");
	/**
	 * DEBUG_TARGET and the two thread-state icons sit directly in the debug folder, with no "e/"
	 * or "d/" segment, so they have no enabled/disabled pairs; running and suspended are told
	 * apart by separate file names instead.
	 */
	public static final ImageDescriptor DEBUG_TARGET = Utils.createDescriptor(T_DBG16, "debugt_obj.png");
	public static final ImageDescriptor THREAD_RUNNING = Utils.createDescriptor(T_DBG16, "thread_running.png");
	public static final ImageDescriptor THREAD_SUSPENDED = Utils.createDescriptor(T_DBG16, "thread_suspended.png");
	/**
	 * Seven run-control actions (resume, suspend, terminate, step into, step over, step return and
	 * drop to frame) are listed twice: this block uses T_DBG16_E and the next repeats the same
	 * seven file names with T_DBG16_D. A caller switching an action's state swaps between matching
	 * fields, for example STEP_OVER_ENABLED and STEP_OVER_DISABLED, which both name stepover.png
	 * in different folders.
	 */
	public static final ImageDescriptor RESUME_ENABLED = Utils.createDescriptor(T_DBG16_E, "resume.png");
	public static final ImageDescriptor SUSPEND_ENABLED = Utils.createDescriptor(T_DBG16_E, "suspend.png");
	public static final ImageDescriptor TERMINATE_ENABLED = Utils.createDescriptor(T_DBG16_E, "terminate.png");
	public static final ImageDescriptor STEP_INTO_ENABLED = Utils.createDescriptor(T_DBG16_E, "stepinto.png");
	public static final ImageDescriptor STEP_OVER_ENABLED = Utils.createDescriptor(T_DBG16_E, "stepover.png");
	public static final ImageDescriptor STEP_RETURN_ENABLED = Utils.createDescriptor(T_DBG16_E, "stepreturn.png");
	public static final ImageDescriptor DROP_TO_FRAME_ENABLED = Utils.createDescriptor(T_DBG16_E, "drop_to_frame.png");
	/**
	 * Disabled counterparts in the same order as the enabled block, resume through drop to frame,
	 * so each field pairs with the enabled field of the same prefix; a new run-control action
	 * needs an entry and a file in both blocks.
	 */
	public static final ImageDescriptor RESUME_DISABLED = Utils.createDescriptor(T_DBG16_D, "resume.png");
	public static final ImageDescriptor SUSPEND_DISABLED = Utils.createDescriptor(T_DBG16_D, "suspend.png");
	public static final ImageDescriptor TERMINATE_DISABLED = Utils.createDescriptor(T_DBG16_D, "terminate.png");
	public static final ImageDescriptor STEP_INTO_DISABLED = Utils.createDescriptor(T_DBG16_D, "stepinto.png");
	public static final ImageDescriptor STEP_OVER_DISABLED = Utils.createDescriptor(T_DBG16_D, "stepover.png");
	public static final ImageDescriptor STEP_RETURN_DISABLED = Utils.createDescriptor(T_DBG16_D, "stepreturn.png");
	public static final ImageDescriptor DROP_TO_FRAME_DISABLED = Utils.createDescriptor(T_DBG16_D, "drop_to_frame.png");
	public static final ImageDescriptor DECLARATIONS = Utils.createDescriptor(T_ACT, "search_decl_obj.png");
	/**
	 * The five define variants encode their kind in the file name with the parts "as", "computed"
	 * and "inst". The field names order these words differently from the files:
	 * DEFINE_INSTANCE_AS_COMPUTED reads preproc_define_as_computed_inst.png and DEFINE_AS_INSTANCE
	 * reads preproc_define_as_inst.png, so match fields to files by the line, not by the name.
	 */
	public static final ImageDescriptor DEFINE_AS = Utils.createDescriptor(T_OBJ, "preproc_define_as.png");
	public static final ImageDescriptor DEFINE_AS_COMPUTED = Utils.createDescriptor(T_OBJ, "preproc_define_as_computed.png");
	public static final ImageDescriptor DEFINE_INSTANCE = Utils.createDescriptor(T_OBJ, "preproc_define_inst.png");
	public static final ImageDescriptor DEFINE_AS_INSTANCE = Utils.createDescriptor(T_OBJ, "preproc_define_as_inst.png");
	public static final ImageDescriptor DEFINE_INSTANCE_AS_COMPUTED = Utils.createDescriptor(T_OBJ, "preproc_define_as_computed_inst.png");
	public static final ImageDescriptor DELETE_TEMPLATE = Utils.createDescriptor(T_ACT, "delete_template.png");
	public static final ImageDescriptor DESC_ADD_CORRECTION = Utils.createDescriptor(T_OBJ, "add_correction.png");
	public static final ImageDescriptor DESC_CORRECTION_RENAME = Utils.createDescriptor(T_OBJ, "correction_rename.png");
	public static final ImageDescriptor SHOW_BUILD_CONFIG = Utils.createDescriptor(T_OBJ, "build_config_tree_alt.png");
	public static final ImageDescriptor BC_INVOCATION = Utils.createDescriptor(T_OBJ, "instance_obj_alt_alt.png");
	/**
	 * Each module kind in this run comes in up to four variants, base, _GRAY, _BLACK_TRANSPARENT
	 * and _LINKED, and for the build-config module all four read distinct buildfile files in
	 * obj16.
	 */
	public static final ImageDescriptor DESC_BC_MODULE = Utils.createDescriptor(T_OBJ, "buildfile.png");
	public static final ImageDescriptor DESC_BC_MODULE_GRAY = Utils.createDescriptor(T_OBJ, "buildfile_gray.png");
	public static final ImageDescriptor DESC_BC_MODULE_BLACK_TRANSPARENT = Utils.createDescriptor(T_OBJ, "buildfile_black_transparent.png");
	public static final ImageDescriptor DESC_BC_MODULE_LINKED = Utils.createDescriptor(T_OBJ, "buildfile_linked.png");
	/**
	 * For the e module the variant word sits in different places: e_file_gray_obj.png and
	 * e_file_linked_obj.png put it before "_obj", while e_file_obj_black_transparent.png puts it
	 * after. The SLN and Verilog module files use the same placement, so a new variant file has to
	 * follow whichever spelling its line names.
	 */
	public static final ImageDescriptor DESC_E_MODULE = Utils.createDescriptor(T_OBJ, "e_file_obj.png");
	public static final ImageDescriptor DESC_E_MODULE_GRAY = Utils.createDescriptor(T_OBJ, "e_file_gray_obj.png");
	public static final ImageDescriptor DESC_E_MODULE_BLACK_TRANSPARENT = Utils.createDescriptor(T_OBJ, "e_file_obj_black_transparent.png");
	public static final ImageDescriptor DESC_E_MODULE_LINKED = Utils.createDescriptor(T_OBJ, "e_file_linked_obj.png");
	public static final ImageDescriptor DESC_ERROR_TASK = Utils.createDescriptor(T_OBJ, "error_tsk.png");
	public static final ImageDescriptor DESC_FOLDER = Utils.createDescriptor(T_OBJ, "folder.png");
	public static final ImageDescriptor DESC_INFO_TIP = Utils.createDescriptor(T_OBJ, "smartmode_co.png");
	public static final ImageDescriptor DESC_LAUNCH_MAIN_TAB = Utils.createDescriptor(T_LAUNCH, "launch_main_tab.png");
	public static final ImageDescriptor DESC_NEVER_TRANSLATE = Utils.createDescriptor(T_OBJ, "never_translate.png");
	/**
	 * Extends, implements, overrides and shadows each have a full obj16 icon (DESC_OBJ_*) and an
	 * ovr16 overlay (DESC_OVR_*); the factory-overrides relation has only the obj16 form among
	 * these fields.
	 */
	public static final ImageDescriptor DESC_OBJ_EXTENDS = Utils.createDescriptor(T_OBJ, "extend_co.png");
	public static final ImageDescriptor DESC_OVR_EXTENDS = Utils.createDescriptor(T_OVR, "extend_ovr.png");
	public static final ImageDescriptor DESC_OBJ_IMPLEMENTS = Utils.createDescriptor(T_OBJ, "implm_co.png");
	public static final ImageDescriptor DESC_OVR_IMPLEMENTS = Utils.createDescriptor(T_OVR, "impl_ovr.png");	
	public static final ImageDescriptor DESC_OBJ_OVERRIDES = Utils.createDescriptor(T_OBJ, "over_co.png");
	public static final ImageDescriptor DESC_OVR_OVERRIDES = Utils.createDescriptor(T_OVR, "over_ovr.png");
	public static final ImageDescriptor DESC_OBJ_SHADOWS = Utils.createDescriptor(T_OBJ, "shad_co.png");
	public static final ImageDescriptor DESC_OVR_SHADOWS = Utils.createDescriptor(T_OVR, "shad_ovr.png");
	public static final ImageDescriptor DESC_OBJ_FACTORY_OVERRIDES = Utils.createDescriptor(T_OBJ, "factory_over_co.png");
	/**
	 * Test-file overlays come in plain, active and ignored forms, and there are also imported-file
	 * overlays; the ignored forms (test, active test and imported) each read their own ignored_
	 * file rather than combining two overlays.
	 */
	public static final ImageDescriptor DESC_OVR_ACTIVE_TEST_FILE= Utils.createDescriptor(T_OVR, "active_test_file_ovr.png");
	public static final ImageDescriptor DESC_OVR_ENCRYPTED = Utils.createDescriptor(T_OVR, "deprecated.png");
	/**
	 * Same folder and file as OVR_ERROR further down, reached through a separate call; the two
	 * names can be changed independently, since neither field refers to the other.
	 */
	public static final ImageDescriptor DESC_OVR_ERROR = Utils.createDescriptor(T_OVR, "error_co.png");	
	public static final ImageDescriptor DESC_OVR_IGNORED_ACTIVE_TEST_FILE = Utils.createDescriptor(T_OVR, "ignored_active_test_file_ovr.png");
	public static final ImageDescriptor DESC_OVR_IGNORED_IMPORTED_FILE = Utils.createDescriptor(T_OVR, "ignored_imported_file_ovr.png");
	public static final ImageDescriptor DESC_OVR_IGNORED_TEST_FILE = Utils.createDescriptor(T_OVR, "ignored_test_file_ovr.png");
	public static final ImageDescriptor DESC_OVR_IMPORTED_FILE = Utils.createDescriptor(T_OVR, "imported_file_ovr.png");
	public static final ImageDescriptor DESC_OVR_LINK = Utils.createDescriptor(T_OVR, "link_ovr.png");	
	public static final ImageDescriptor DESC_OVR_TEST_FILE= Utils.createDescriptor(T_OVR, "test_file_ovr.png");
	public static final ImageDescriptor DESC_OVR_WARNING = Utils.createDescriptor(T_OVR, "warning_co.png");
	/**
	 * The SLN module block provides four sln_file variants that the SDL and PSS blocks below also
	 * load, so these files are shared by three languages.
	 */
	public static final ImageDescriptor DESC_SLN_MODULE = Utils.createDescriptor(T_OBJ, "sln_file_obj.png");
	public static final ImageDescriptor DESC_SLN_MODULE_BLACK_TRANSPARENT = Utils.createDescriptor(T_OBJ, "sln_file_obj_black_transparent.png");
	public static final ImageDescriptor DESC_SLN_MODULE_GRAY = Utils.createDescriptor(T_OBJ, "sln_file_gray_obj.png");
	public static final ImageDescriptor DESC_SLN_MODULE_LINKED = Utils.createDescriptor(T_OBJ, "sln_file_linked_obj.png");

	/**
	 * The SDL module descriptors read the same four sln_file files as the SLN ones above, and the
	 * PSS block below does too. Replacing one of these files changes the icons of all three
	 * languages, while giving SDL or PSS a distinct image means changing the file names on their
	 * own lines only.
	 */
	public static final ImageDescriptor DESC_SDL_MODULE = Utils.createDescriptor(T_OBJ, "sln_file_obj.png");
	public static final ImageDescriptor DESC_SDL_MODULE_BLACK_TRANSPARENT = Utils.createDescriptor(T_OBJ, "sln_file_obj_black_transparent.png");
	public static final ImageDescriptor DESC_SDL_MODULE_GRAY = Utils.createDescriptor(T_OBJ, "sln_file_gray_obj.png");
	public static final ImageDescriptor DESC_SDL_MODULE_LINKED = Utils.createDescriptor(T_OBJ, "sln_file_linked_obj.png");

	public static final ImageDescriptor DESC_PSS_MODULE = Utils.createDescriptor(T_OBJ, "sln_file_obj.png");
	public static final ImageDescriptor DESC_PSS_MODULE_BLACK_TRANSPARENT = Utils.createDescriptor(T_OBJ, "sln_file_obj_black_transparent.png");
	public static final ImageDescriptor DESC_PSS_MODULE_GRAY = Utils.createDescriptor(T_OBJ, "sln_file_gray_obj.png");
	public static final ImageDescriptor DESC_PSS_MODULE_LINKED = Utils.createDescriptor(T_OBJ, "sln_file_linked_obj.png");
	/**
	 * VHDL module descriptors read the four vlog_file files also used by the VLOG block, so
	 * Verilog and VHDL modules share one set of images; the PVLOG entries have only
	 * black-transparent and linked variants, each from its own pvlog_ file.
	 */
	public static final ImageDescriptor DESC_VHDL_MODULE = Utils.createDescriptor(T_OBJ, "vlog_file_obj.png");
	public static final ImageDescriptor DESC_VHDL_MODULE_GRAY = Utils.createDescriptor(T_OBJ, "vlog_file_gray_obj.png");
	public static final ImageDescriptor DESC_VHDL_MODULE_BLACK_TRANSPARENT = Utils.createDescriptor(T_OBJ, "vlog_file_obj_black_transparent.png");
	public static final ImageDescriptor DESC_VHDL_MODULE_LINKED = Utils.createDescriptor(T_OBJ, "vlog_file_linked_obj.png");
	public static final ImageDescriptor DESC_VLOG_MODULE = Utils.createDescriptor(T_OBJ, "vlog_file_obj.png");
	public static final ImageDescriptor DESC_VLOG_MODULE_GRAY = Utils.createDescriptor(T_OBJ, "vlog_file_gray_obj.png");
	public static final ImageDescriptor DESC_VLOG_MODULE_BLACK_TRANSPARENT = Utils.createDescriptor(T_OBJ, "vlog_file_obj_black_transparent.png");
	public static final ImageDescriptor DESC_PVLOG_MODULE_BLACK_TRANSPARENT = Utils.createDescriptor(T_OBJ, "pvlog_file_obj_black_transparent.png");
	public static final ImageDescriptor DESC_PVLOG_MODULE_LINKED = Utils.createDescriptor(T_OBJ, "pvlog_file_linked_obj.png");
	public static final ImageDescriptor DESC_VLOG_MODULE_LINKED = Utils.createDescriptor(T_OBJ, "vlog_file_linked_obj.png");
	public static final ImageDescriptor DESIGN_HIERARCHY = Utils.createDescriptor(T_ACT, "design_hierarchy.png");
	public static final ImageDescriptor DESIGN_HIERARCHY_BETA = Utils.createDescriptor(T_ACT, "design_beta.png");
	public static final ImageDescriptor DESIGN_HIERARCHY_TOP = Utils.createDescriptor(T_ACT, "design_hierarchy_top.png");
	public static final ImageDescriptor DVT_SPLASH = Utils.createDescriptor("", "splash.png");	
	public static final ImageDescriptor DIAGRAMS =  Utils.createDescriptor(T_OBJ, "diagrams.png");
	/**
	 * Each language has a _LANGUAGE and a _PERSPECTIVE field built from the same launch16 file,
	 * here e_perspective.png. The SLN, SDL, VHDL, PSS and VLOG pairs further down follow this
	 * pattern, with SDL reusing sln_perspective.png; each field is still a separate call, so the
	 * two names in a pair are not guaranteed to be one object.
	 */
	public static final ImageDescriptor E_LANGUAGE = Utils.createDescriptor(T_LAUNCH, "e_perspective.png");
	public static final ImageDescriptor E_PERSPECTIVE = Utils.createDescriptor(T_LAUNCH, "e_perspective.png");
	public static final ImageDescriptor EDIT_TEMPLATE = Utils.createDescriptor(T_ACT, "edit_template.png");
	public static final ImageDescriptor EDITOR_EMULATION = Utils.createDescriptor(T_ACT, "editor_emulation.png");
	/**
	 * expand_tree.png is loaded twice, for this field and EXPAND_TREE, mirroring the
	 * collapse_tree.png entries above.
	 */
	public static final ImageDescriptor EXPAND_ALL_ACTION = Utils.createDescriptor(T_ACT, "expand_tree.png");
	public static final ImageDescriptor EXPAND_TREE = Utils.createDescriptor(T_ACT, "expand_tree.png");
	public static final ImageDescriptor EXPECT = Utils.createDescriptor(T_OBJ, "expect_obj.png");
	public static final ImageDescriptor EXT_TOOLS_WIZ = Utils.createDescriptor(T_WIZ, "ext_tools_wiz.png");
	public static final ImageDescriptor EXTENDED_CHECKS = Utils.createDescriptor(T_ACT, "rebuild_checks.png");	
	public static final ImageDescriptor FILE_WITH_ERROR = Utils.createDescriptor(T_ACT, "file_with_error.png");
	public static final ImageDescriptor FILTER = Utils.createDescriptor(T_ACT, "filter.png");
	public static final ImageDescriptor MODULE_SELECT = Utils.createDescriptor(T_OBJ, "module_select.png");
	public static final ImageDescriptor FORMAT_SOURCE_ACTION = Utils.createDescriptor(T_ACT, "source_format.png");
	public static final ImageDescriptor FORMAT_SPECIFIER = Utils.createDescriptor(T_OBJ, "format_specifier.png");
	/**
	 * The GUI filter icon has a full-size file and a mini form, and only the mini form has a
	 * separate disabled file among these fields.
	 */
	public static final ImageDescriptor GUI_FILTERS_ICON = Utils.createDescriptor(T_ACT, "gui_filters.png");
	public static final ImageDescriptor GUI_FILTERS_ICON_MINI = Utils.createDescriptor(T_ACT, "gui_filters_mini.png");
	public static final ImageDescriptor GUI_FILTERS_ICON_MINI_DISABLED = Utils.createDescriptor(T_ACT, "gui_filters_mini_disabled.png");
	public static final ImageDescriptor HIDE_GENERATES = Utils.createDescriptor(T_ACT, "hide_generates.png");
	public static final ImageDescriptor HIERARCHY_CO = Utils.createDescriptor(T_ACT, "hierarchy_co.png");
	public static final ImageDescriptor HISTORY_LIST = Utils.createDescriptor(T_ACT, "history_list.png");
	public static final ImageDescriptor HTML_EXPORT_WIZARD = Utils.createDescriptor(T_WIZ, "html_export_wizard.png");
	public static final ImageDescriptor IMG_PREVIEW = Utils.createDescriptor(T_OBJ, "preview.png");
	/**
	 * The graphviz viewer controls (help, fit, zoom in, zoom original, zoom out) read obj16 files
	 * with a graphviz_ prefix, separate from the IMG_TAB_GRAPHVIZ_* entries below, which use plain
	 * names such as saveAs.png and copy.png.
	 */
	public static final ImageDescriptor IMG_GRAPHVIZ_HELP = Utils.createDescriptor(T_OBJ, "graphviz_help.png");
	public static final ImageDescriptor IMG_GRAPHVIZ_ZOOM_FIT_CANVAS = Utils.createDescriptor(T_OBJ, "graphviz_zoom_fit_canvas.png");
	public static final ImageDescriptor IMG_GRAPHVIZ_ZOOM_IN = Utils.createDescriptor(T_OBJ, "graphviz_zoom_in.png");
	public static final ImageDescriptor IMG_GRAPHVIZ_ZOOM_ORIGINAL = Utils.createDescriptor(T_OBJ, "graphviz_zoom_original.png");
	public static final ImageDescriptor IMG_GRAPHVIZ_ZOOM_OUT = Utils.createDescriptor(T_OBJ, "graphviz_zoom_out.png");
	public static final ImageDescriptor IMG_LINTER = Utils.createDescriptor(T_OBJ, "linter.png");
	public static final ImageDescriptor IMG_OBJS_ENV_VAR = Utils.createDescriptor(T_OBJ, "envvar_obj.png");
	/**
	 * ovm.png backs IMG_OVM, OVM_FIELD_REGISTERED and OVM_LINTER_ICON, and uvm.png likewise backs
	 * IMG_UVM, UVM, UVM_FIELD_REGISTERED and UVM_LINTER_ICON, each through its own call; replacing
	 * either file changes every one of those fields.
	 */
	public static final ImageDescriptor IMG_OVM = Utils.createDescriptor(T_OBJ, "ovm.png");
	public static final ImageDescriptor IMG_TAB_CONNECTION = Utils.createDescriptor(T_OBJ, "connection_tab.png");
	public static final ImageDescriptor IMG_TAB_FILTER = Utils.createDescriptor(T_OBJ, "main_tab.png");
	public static final ImageDescriptor IMG_TAB_GRAPHVIZ_PREFERENCES = Utils.createDescriptor(T_OBJ, "graphviz_preferences.png");
	/**
	 * Unlike its IMG_TAB_GRAPHVIZ_* neighbours, which read from obj16, this one reads
	 * refresh_template.png from act16, the same folder and file as REFRESH further down.
	 */
	public static final ImageDescriptor IMG_TAB_GRAPHVIZ_REFRESH = Utils.createDescriptor(T_ACT, "refresh_template.png");
	public static final ImageDescriptor IMG_TAB_GRAPHVIZ_SAVEAS = Utils.createDescriptor(T_OBJ, "saveAs.png");
	public static final ImageDescriptor IMG_TAB_GRAPHVIZ_COPY = Utils.createDescriptor(T_OBJ, "copy.png");
	public static final ImageDescriptor IMG_TAB_GRAPHVIZ_SELECT = Utils.createDescriptor(T_OBJ, "graphviz_select.png");
	public static final ImageDescriptor IMG_TAB_GRAPHVIZ_SHOWLEGEND = Utils.createDescriptor(T_OBJ, "showLegend.png");
	/**
	 * The architecture, checks and statistics report tabs read their icons from obj16, while the
	 * matching OVM_*_BUTTON fields read separate files from the wizard folder, so the tab and the
	 * button of one report can differ.
	 */
	public static final ImageDescriptor IMG_TAB_OVM_ARCH = Utils.createDescriptor(T_OBJ, "ovm_report_architecture_tab.png");
	public static final ImageDescriptor IMG_TAB_OVM_CHECKS = Utils.createDescriptor(T_OBJ, "ovm_report_checks_tab.png");
	public static final ImageDescriptor IMG_TAB_OVM_STATS = Utils.createDescriptor(T_OBJ, "ovm_report_statistics_tab.png");
	/**
	 * The waiver icons are split by folder: WAIVERS and PREWAIVER read from obj16, WAIVE from
	 * act16, and the waivers wizard further down from the wizard folder.
	 */
	public static final ImageDescriptor WAIVERS = Utils.createDescriptor(T_OBJ, "waivers.png");
	public static final ImageDescriptor WAIVE = Utils.createDescriptor(T_ACT, "waive.png");
	public static final ImageDescriptor PREWAIVER = Utils.createDescriptor(T_OBJ, "pre_waiver.png");
	public static final ImageDescriptor IMG_UVM = Utils.createDescriptor(T_OBJ, "uvm.png");
	public static final ImageDescriptor INFORMATION = Utils.createDescriptor(T_OBJ, "information.png");
	public static final ImageDescriptor INHER_CO = Utils.createDescriptor(T_ACT, "inher_co.png");
	public static final ImageDescriptor INSERT_TEMPLATE = Utils.createDescriptor(T_ACT, "insert_template.png");
	public static final ImageDescriptor INSPECT_LAYOUT = Utils.createDescriptor(T_ACT, "inspect_layout.png");
	/**
	 * The two bitfield layout icons read .gif files named after alignment (alignbottom.gif for the
	 * vertical layout, alignleft.gif for the horizontal one), so the names of field and file do
	 * not match.
	 */
	public static final ImageDescriptor INSPECT_BITFIELD_V_LAYOUT = Utils.createDescriptor(T_OBJ, "alignbottom.gif");
	public static final ImageDescriptor INSPECT_BITFIELD_H_LAYOUT = Utils.createDescriptor(T_OBJ, "alignleft.gif");
	public static final ImageDescriptor INSTANCE_LOOP = Utils.createDescriptor(T_OBJ, "instance_loop_obj.png");
	public static final ImageDescriptor INSTANCE_TREE_COLLECT = Utils.createDescriptor(T_ACT, "instance_tree_collect.png");
	public static final ImageDescriptor KEYBOARD_SHORTCUTS = Utils.createDescriptor(T_ACT, "keyboard_shortcuts.png");
	public static final ImageDescriptor KEYWORD_OBJ = Utils.createDescriptor(T_OBJ, "keyword_obj.png");
	public static final ImageDescriptor LINT_WIZARD = Utils.createDescriptor(T_WIZ, "lint_wizard.png");

	public static final ImageDescriptor MACROS = Utils.createDescriptor(T_ACT, "macros.png");

	public static final ImageDescriptor METHOD_LAYERS_COLLECT = Utils.createDescriptor(T_ACT, "method_layers_collect.png");
	public static final ImageDescriptor METHOD_TYPE = Utils.createDescriptor(T_OBJ, "method_type.png");
	public static final ImageDescriptor NEW_EMPTY_FILE_WIZ = Utils.createDescriptor(T_WIZ, "new_empty_file_wiz.png");
	public static final ImageDescriptor NEW_GRAPHVIZ_CLASS_DIAGRAM_WIZ = Utils.createDescriptor(T_WIZ, "new_diagram_wiz.png");
	public static final ImageDescriptor NEW_PROJECT_WIZ = Utils.createDescriptor(T_WIZ, "new_project_wiz.png");
	public static final ImageDescriptor NEW_TEMPLATE = Utils.createDescriptor(T_ACT, "new_template.png");
	public static final ImageDescriptor NEW_TEMPLATE_DVT_PROJECT_WIZ = Utils.createDescriptor(T_WIZ, "new_template_dvt_project_wiz.png");
	public static final ImageDescriptor NONE = Utils.createDescriptor(T_OBJ, "none.png");
	/**
	 * always_obj.png is also read by OUTLINE_PROCESS further down, so the two outline kinds show
	 * the same image unless one line's file name is changed.
	 */
	public static final ImageDescriptor OUTLINE_ALWAYS = Utils.createDescriptor(T_OBJ, "always_obj.png");
	public static final ImageDescriptor OUTLINE_ANY_DESIGN_INSTANCE = Utils.createDescriptor(T_OBJ, "any_design_instance_obj.png");
	public static final ImageDescriptor OUTLINE_ANY_DESIGN_INSTANCE_WARNING = Utils.createDescriptor(T_OBJ, "any_design_instance_warn_obj.png");
	/**
	 * Many outline kinds pair a normal icon with a _GRAY one (architecture, class, component,
	 * configuration, entity, interface, module, program, primitive and others), each read from its
	 * own file with "gray" in the name. OUTLINE_SLN_ACTION_GRAY and OUTLINE_SLN_COMPONENT_GRAY
	 * near the end differ: they reuse the normal descriptors.
	 */
	public static final ImageDescriptor OUTLINE_ARCHITECTURE = Utils.createDescriptor(T_OBJ, "architecture_obj.png");
	public static final ImageDescriptor OUTLINE_ARCHITECTURE_GRAY = Utils.createDescriptor(T_OBJ, "architecture_gray_obj.png");
	public static final ImageDescriptor OUTLINE_ARGUMENT = Utils.createDescriptor(T_OBJ, "argument_obj.png");
	/**
	 * Assertion items come as concurrent, immediate and immediate-deferred forms of assert, assume
	 * and cover. The cover forms, both deferred forms and the concurrent assert have dedicated
	 * files, while the immediate assert reads check_obj.png, the concurrent assume reads
	 * assume_obj.png and the immediate assume reads assert_obj.png, the files of CHECK, ASSUME and
	 * ASSERT, so editing those general files changes these outline icons too.
	 */
	public static final ImageDescriptor OUTLINE_ASSERT_CONCURRENT = Utils.createDescriptor(T_OBJ, "assert_concurrent.png");
	public static final ImageDescriptor OUTLINE_ASSERT_IMMEDIATE = Utils.createDescriptor(T_OBJ, "check_obj.png");
	public static final ImageDescriptor OUTLINE_ASSERT_IMMEDIATE_DEFERRED = Utils.createDescriptor(T_OBJ, "assert_immediate_deferred.png");
	public static final ImageDescriptor OUTLINE_ASSIGN = Utils.createDescriptor(T_OBJ, "assign_obj.png");
	public static final ImageDescriptor OUTLINE_ASSUME_CONCURRENT = Utils.createDescriptor(T_OBJ, "assume_obj.png");
	public static final ImageDescriptor OUTLINE_ASSUME_IMMEDIATE = Utils.createDescriptor(T_OBJ, "assert_obj.png");
	public static final ImageDescriptor OUTLINE_ASSUME_IMMEDIATE_DEFERRED = Utils.createDescriptor(T_OBJ, "assume_immediate_deferred.png");
	public static final ImageDescriptor OUTLINE_ATTRIBUTE = Utils.createDescriptor(T_OBJ, "attribute_obj.png");
	public static final ImageDescriptor OUTLINE_BLOCK = Utils.createDescriptor(T_OBJ, "block_obj.png");
	public static final ImageDescriptor OUTLINE_BUFFER_PORT = Utils.createDescriptor(T_OBJ, "buffer_port.png");
	public static final ImageDescriptor OUTLINE_CHECKER = Utils.createDescriptor(T_OBJ, "checker_obj.png");
	public static final ImageDescriptor OUTLINE_CHECKER_INSTANCE = Utils.createDescriptor(T_OBJ, "checker_instance_obj.png");
	public static final ImageDescriptor OUTLINE_CLASS = Utils.createDescriptor(T_OBJ, "class_obj.png");
	public static final ImageDescriptor OUTLINE_CLASS_GRAY = Utils.createDescriptor(T_OBJ, "class_gray_obj.png");
	public static final ImageDescriptor OUTLINE_INTERFACE_CLASS_GRAY = Utils.createDescriptor(T_OBJ, "interface_class_gray_obj.png");
	public static final ImageDescriptor OUTLINE_INTERFACE_CLASS = Utils.createDescriptor(T_OBJ, "interface_class_obj.png");
	public static final ImageDescriptor OUTLINE_CLOCKING = Utils.createDescriptor(T_OBJ, "clocking_obj.png");
	public static final ImageDescriptor OUTLINE_COMPONENT = Utils.createDescriptor(T_OBJ, "component_obj.png");
	public static final ImageDescriptor OUTLINE_COMPONENT_GRAY = Utils.createDescriptor(T_OBJ, "component_gray_obj.png");
	public static final ImageDescriptor OUTLINE_COMPONENT_INSTANCE = Utils.createDescriptor(T_OBJ, "component_instance_obj.png");
	/**
	 * The condition outline item and its gray form read generate_obj.png and
	 * generate_gray_obj.png; the conditional item on the next entry but one reads its own
	 * conditional.png.
	 */
	public static final ImageDescriptor OUTLINE_CONDITION = Utils.createDescriptor(T_OBJ, "generate_obj.png");
	public static final ImageDescriptor OUTLINE_CONDITION_GRAY = Utils.createDescriptor(T_OBJ, "generate_gray_obj.png");
	public static final ImageDescriptor OUTLINE_CONDITIONAL = Utils.createDescriptor(T_OBJ, "conditional.png");
	public static final ImageDescriptor OUTLINE_CONFIGURATION = Utils.createDescriptor(T_OBJ, "configuration_obj.png");
	public static final ImageDescriptor OUTLINE_CONFIGURATION_GRAY = Utils.createDescriptor(T_OBJ, "configuration_gray_obj.png");
	public static final ImageDescriptor OUTLINE_CONFIGURATION_INSTANCE = Utils.createDescriptor(T_OBJ, "configuration_instance_obj.png");
	public static final ImageDescriptor OUTLINE_CONSTANT = Utils.createDescriptor(T_OBJ, "constant_obj.png");
	public static final ImageDescriptor OUTLINE_CONSTRAINT = Utils.createDescriptor(T_OBJ, "constraint_obj.png");
	public static final ImageDescriptor OUTLINE_CONSTRUCTOR = Utils.createDescriptor(T_OBJ, "constructor_obj.png");
	public static final ImageDescriptor OUTLINE_COVER = Utils.createDescriptor(T_OBJ, "coverage_obj.png");
	public static final ImageDescriptor OUTLINE_COVER_CONCURRENT = Utils.createDescriptor(T_OBJ, "cover_concurrent.png");
	public static final ImageDescriptor OUTLINE_COVER_IMMEDIATE = Utils.createDescriptor(T_OBJ, "cover_immediate.png");
	public static final ImageDescriptor OUTLINE_COVER_IMMEDIATE_DEFERRED = Utils.createDescriptor(T_OBJ, "cover_immediate_deferred.png");
	/**
	 * Same file as OUTLINE_COVER. The VLOG_COVERGROUP and EDT_COVERGROUP aliases at the end copy
	 * this field, not OUTLINE_COVER, so they follow whatever file this line names.
	 */
	public static final ImageDescriptor OUTLINE_COVERGROUP = Utils.createDescriptor(T_OBJ, "coverage_obj.png");
	public static final ImageDescriptor OUTLINE_DEFAULT_FIELD = Utils.createDescriptor(T_OBJ, "field_default_obj.png");
	public static final ImageDescriptor OUTLINE_ENTITY = Utils.createDescriptor(T_OBJ, "entity_obj.png");
	public static final ImageDescriptor OUTLINE_ENTITY_GRAY = Utils.createDescriptor(T_OBJ, "entity_gray_obj.png");
	public static final ImageDescriptor OUTLINE_ENTITY_INSTANCE = Utils.createDescriptor(T_OBJ, "entity_instance_obj.png");
	public static final ImageDescriptor OUTLINE_EVENT = Utils.createDescriptor(T_OBJ, "event_obj.png");
	public static final ImageDescriptor OUTLINE_FIELD = Utils.createDescriptor(T_OBJ, "field_obj.png");
	public static final ImageDescriptor OUTLINE_FILE = Utils.createDescriptor(T_OBJ, "file_obj.png");
	public static final ImageDescriptor OUTLINE_FORK_JOIN = Utils.createDescriptor(T_OBJ, "fork_join_obj.png");
	public static final ImageDescriptor OUTLINE_FORK_JOIN_PROCESS = Utils.createDescriptor(T_OBJ, "fork_join_process_obj.png");
	public static final ImageDescriptor OUTLINE_FUNCTION = Utils.createDescriptor(T_OBJ, "function_obj.png");
	public static final ImageDescriptor OUTLINE_GENERIC = Utils.createDescriptor(T_OBJ, "generic_obj.png");
	/**
	 * Port directions each get their own obj16 file: in, out, inout, buffer, linkage, ref, no
	 * direction and, further down, multi-direction. OUTLINE_INTERFACE_PORT and OUTLINE_MODPORT
	 * read separate files again.
	 */
	public static final ImageDescriptor OUTLINE_INOUT_PORT = Utils.createDescriptor(T_OBJ, "inout_port.png");
	public static final ImageDescriptor OUTLINE_INPUT_PORT = Utils.createDescriptor(T_OBJ, "in_port.png");
	public static final ImageDescriptor OUTLINE_INTERFACE = Utils.createDescriptor(T_OBJ, "interface_obj.png");
	public static final ImageDescriptor OUTLINE_INTERFACE_GRAY = Utils.createDescriptor(T_OBJ, "interface_gray_obj.png");
	public static final ImageDescriptor OUTLINE_MODPORT = Utils.createDescriptor(T_OBJ, "mod_port.png");
	public static final ImageDescriptor OUTLINE_INTERFACE_INSTANCE = Utils.createDescriptor(T_OBJ, "interface_instance_obj.png");
	public static final ImageDescriptor OUTLINE_INTERFACE_INSTANCE_GRAY = Utils.createDescriptor(T_OBJ, "interface_instance_gray_obj.png");
	public static final ImageDescriptor OUTLINE_INTERFACE_PORT = Utils.createDescriptor(T_OBJ, "interface_port.png");
	/**
	 * Reads method_obj.png, the same file as OUTLINE_METHOD, through a separate call; changing
	 * this line alone gives the let item its own image.
	 */
	public static final ImageDescriptor OUTLINE_LET = Utils.createDescriptor(T_OBJ, "method_obj.png");
	public static final ImageDescriptor OUTLINE_LIBRARY = Utils.createDescriptor(T_OBJ, "library_obj.png");
	public static final ImageDescriptor OUTLINE_LINKAGE_PORT = Utils.createDescriptor(T_OBJ, "linkage_port.png");
	public static final ImageDescriptor OUTLINE_LIST = Utils.createDescriptor(T_OBJ, "list_obj.png");
	public static final ImageDescriptor OUTLINE_METHOD = Utils.createDescriptor(T_OBJ, "method_obj.png");
	public static final ImageDescriptor OUTLINE_MODULE = Utils.createDescriptor(T_OBJ, "module_obj.png");
	public static final ImageDescriptor OUTLINE_MODULE_GRAY = Utils.createDescriptor(T_OBJ, "module_gray_obj.png");
	/**
	 * Module instances come as normal, dummy and gray forms, each with its own file; the dummy
	 * form has no gray counterpart among these fields.
	 */
	public static final ImageDescriptor OUTLINE_MODULE_INSTANCE = Utils.createDescriptor(T_OBJ, "module_instance_obj.png");
	public static final ImageDescriptor OUTLINE_DUMMY_MODULE_INSTANCE = Utils.createDescriptor(T_OBJ, "dummy_module_instance_obj.png");
	public static final ImageDescriptor OUTLINE_MODULE_INSTANCE_GRAY = Utils.createDescriptor(T_OBJ, "module_instance_gray_obj.png");
	public static final ImageDescriptor OUTLINE_NODIR_PORT = Utils.createDescriptor(T_OBJ, "no_dir_port.png");
	public static final ImageDescriptor OUTLINE_ON_EVENT = Utils.createDescriptor(T_OBJ, "on_event_obj.png");
	public static final ImageDescriptor OUTLINE_OUTPUT_PORT = Utils.createDescriptor(T_OBJ, "out_port.png");
	/**
	 * The OUTLINE_P* entries read predefined_ files, and the action, component, struct, token and
	 * unit kinds also have a _HALF form read from a half_predefined_ file. These sit beside the
	 * plain OUTLINE_SLN_*, OUTLINE_STRUCT and OUTLINE_UNIT icons rather than replacing them.
	 */
	public static final ImageDescriptor OUTLINE_PACTION = Utils.createDescriptor(T_OBJ, "predefined_sln_action_obj.png");
	public static final ImageDescriptor OUTLINE_PACTION_HALF = Utils.createDescriptor(T_OBJ, "half_predefined_sln_action_obj.png");
	public static final ImageDescriptor OUTLINE_PCONSTRUCTOR = Utils.createDescriptor(T_OBJ, "predefined_constructor_obj.png");
	public static final ImageDescriptor OUTLINE_PCOMPONENT = Utils.createDescriptor(T_OBJ, "predefined_sln_component_obj.png");
	public static final ImageDescriptor OUTLINE_PCOMPONENT_HALF = Utils.createDescriptor(T_OBJ, "half_predefined_sln_component_obj.png");
	public static final ImageDescriptor OUTLINE_PEVENT = Utils.createDescriptor(T_OBJ, "predefined_event_obj.png");
	public static final ImageDescriptor OUTLINE_PFIELD = Utils.createDescriptor(T_OBJ, "predefined_field_obj.png");
	public static final ImageDescriptor OUTLINE_PMETHOD = Utils.createDescriptor(T_OBJ, "predefined_method_obj.png");
	public static final ImageDescriptor OUTLINE_PTASK = Utils.createDescriptor(T_OBJ, "predefined_task_obj.png");
	public static final ImageDescriptor OUTLINE_PRIMITIVE = Utils.createDescriptor(T_OBJ, "primitive_obj.png");
	public static final ImageDescriptor OUTLINE_PRIMITIVE_GRAY = Utils.createDescriptor(T_OBJ, "primitive_gray_obj.png");
	public static final ImageDescriptor OUTLINE_PRIMITIVE_INSTANCE = Utils.createDescriptor(T_OBJ, "primitive_instance_obj.png");
	public static final ImageDescriptor OUTLINE_PROCEDURE = Utils.createDescriptor(T_OBJ, "procedure_obj.png");
	public static final ImageDescriptor OUTLINE_PROCESS = Utils.createDescriptor(T_OBJ, "always_obj.png");
	public static final ImageDescriptor OUTLINE_PROGRAM = Utils.createDescriptor(T_OBJ, "program_obj.png");
	public static final ImageDescriptor OUTLINE_PROGRAM_GRAY = Utils.createDescriptor(T_OBJ, "program_gray_obj.png");
	public static final ImageDescriptor OUTLINE_PROGRAM_INSTANCE = Utils.createDescriptor(T_OBJ, "program_instance_obj.png");
	/**
	 * The black-box instance's gray file puts the word last (blackbox_obj_gray.png), unlike the
	 * *_gray_obj.png pattern the other gray outline files follow.
	 */
	public static final ImageDescriptor OUTLINE_BBOX_INSTANCE = Utils.createDescriptor(T_OBJ, "blackbox_obj.png");
	public static final ImageDescriptor OUTLINE_BBOX_INSTANCE_GRAY = Utils.createDescriptor(T_OBJ, "blackbox_obj_gray.png");
	public static final ImageDescriptor OUTLINE_PROPERTY = Utils.createDescriptor(T_OBJ, "property_obj.png");
	public static final ImageDescriptor OUTLINE_PSTRUCT = Utils.createDescriptor(T_OBJ, "predefined_struct_obj.png");
	public static final ImageDescriptor OUTLINE_PSTRUCT_GRAY = Utils.createDescriptor(T_OBJ, "predefined_struct_gray_obj.png");
	public static final ImageDescriptor OUTLINE_PSTRUCT_HALF = Utils.createDescriptor(T_OBJ, "half_predefined_struct_obj.png");
	public static final ImageDescriptor OUTLINE_PTOKEN = Utils.createDescriptor(T_OBJ, "predefined_sln_token_obj.png");
	public static final ImageDescriptor OUTLINE_PTOKEN_HALF = Utils.createDescriptor(T_OBJ, "half_predefined_sln_token_obj.png");
	public static final ImageDescriptor OUTLINE_PUNIT = Utils.createDescriptor(T_OBJ, "predefined_unit_obj.png");
	public static final ImageDescriptor OUTLINE_PUNIT_GRAY = Utils.createDescriptor(T_OBJ, "predefined_unit_gray_obj.png");
	public static final ImageDescriptor OUTLINE_PUNIT_HALF = Utils.createDescriptor(T_OBJ, "half_predefined_unit_obj.png");
	public static final ImageDescriptor OUTLINE_PUNIT_INSTANCE = Utils.createDescriptor(T_OBJ, "predefined_unit_instance_obj.png");
	public static final ImageDescriptor OUTLINE_REF = Utils.createDescriptor(T_OBJ, "ref_port.png");
	/**
	 * Reads property_obj.png, the same file as OUTLINE_PROPERTY, through its own call.
	 */
	public static final ImageDescriptor OUTLINE_RESTRICT = Utils.createDescriptor(T_OBJ, "property_obj.png");
	public static final ImageDescriptor OUTLINE_SEQUENCE = Utils.createDescriptor(T_OBJ, "sequence_obj.png");
	public static final ImageDescriptor OUTLINE_SEQUENCE_ITEM = Utils.createDescriptor(T_OBJ, "sequence_item_obj.png");
	/**
	 * wire_obj.png is also read by OUTLINE_WIRE further down, so signal and wire items share an
	 * image unless one of the two lines changes.
	 */
	public static final ImageDescriptor OUTLINE_SIGNAL = Utils.createDescriptor(T_OBJ, "wire_obj.png");
	/**
	 * The SLN action and component files are also read by PSS_ACTION, PSS_ACTION_EXTEND,
	 * PSS_COMPONENT and PSS_COMPONENT_EXTEND, so those pairs show identical images; a replaced
	 * file changes both languages.
	 */
	public static final ImageDescriptor OUTLINE_SLN_ACTION = Utils.createDescriptor(T_OBJ, "sln_action_obj.png");
	public static final ImageDescriptor OUTLINE_SLN_ACTION_EXTEND = Utils.createDescriptor(T_OBJ, "sln_action_extend.png");
	public static final ImageDescriptor OUTLINE_SLN_COMPONENT = Utils.createDescriptor(T_OBJ, "sln_component_obj.png");
	public static final ImageDescriptor OUTLINE_SLN_COMPONENT_EXTEND = Utils.createDescriptor(T_OBJ, "sln_component_extend.png");
	public static final ImageDescriptor OUTLINE_SLN_TOKEN = Utils.createDescriptor(T_OBJ, "sln_token_obj.png");
	public static final ImageDescriptor OUTLINE_SLN_TOKEN_EXTEND = Utils.createDescriptor(T_OBJ, "sln_token_extend.png");
	
	/**
	 * SDL agent, scenario and role icons have dedicated sdl_ files, unlike the SDL module and
	 * instance icons, which reuse SLN files; only the agent has an _EXTEND form.
	 */
	public static final ImageDescriptor OUTLINE_SDL_AGENT = Utils.createDescriptor(T_OBJ, "sdl_agent_obj.png");
	public static final ImageDescriptor OUTLINE_SDL_AGENT_EXTEND = Utils.createDescriptor(T_OBJ, "sdl_agent_extend.png");
	
	public static final ImageDescriptor OUTLINE_SDL_SCENARIO = Utils.createDescriptor(T_OBJ, "sdl_scenario_obj.png");
	
	public static final ImageDescriptor OUTLINE_SDL_ROLE = Utils.createDescriptor(T_OBJ, "sdl_role_obj.png");
	
	
	/**
	 * Struct has base, _EXTEND and _WHEN forms, each with a _GRAY companion, six files in all; the
	 * unit block further down repeats this scheme and adds OUTLINE_UNIT_INSTANCE, seven fields in
	 * total.
	 */
	public static final ImageDescriptor OUTLINE_STRUCT = Utils.createDescriptor(T_OBJ, "struct_obj.png");
	public static final ImageDescriptor OUTLINE_STRUCT_EXTEND = Utils.createDescriptor(T_OBJ, "struct_extend.png");
	public static final ImageDescriptor OUTLINE_STRUCT_EXTEND_GRAY = Utils.createDescriptor(T_OBJ, "struct_extend_gray_obj.png");
	public static final ImageDescriptor OUTLINE_STRUCT_GRAY = Utils.createDescriptor(T_OBJ, "struct_gray_obj.png");
	public static final ImageDescriptor OUTLINE_STRUCT_WHEN = Utils.createDescriptor(T_OBJ, "struct_when.png");
	public static final ImageDescriptor OUTLINE_STRUCT_WHEN_GRAY = Utils.createDescriptor(T_OBJ, "struct_when_gray_obj.png");
	public static final ImageDescriptor OUTLINE_TASK = Utils.createDescriptor(T_OBJ, "task_obj.png");

	public static final ImageDescriptor OUTLINE_RANDMOMIZE_WITH = Utils.createDescriptor(T_OBJ, "randomize_with.png");
	
	public static final ImageDescriptor OUTLINE_TRACE_MULTIDIR_PORT = Utils.createDescriptor(T_OBJ, "multi_dir_port.png");
	public static final ImageDescriptor OUTLINE_TYPE = Utils.createDescriptor(T_OBJ, "type_obj.png");
	public static final ImageDescriptor OUTLINE_TYPE_PARAM = Utils.createDescriptor(T_OBJ, "type_param_obj.png");
	public static final ImageDescriptor OUTLINE_LOCAL_PARAM = Utils.createDescriptor(T_OBJ, "local_param_obj.png");
	public static final ImageDescriptor OUTLINE_PARAM = Utils.createDescriptor(T_OBJ, "param_obj.png");
	public static final ImageDescriptor OUTLINE_ENUM_ITEM = Utils.createDescriptor(T_OBJ, "enum_item_obj.png");
	public static final ImageDescriptor OUTLINE_TYPE_EXTEND = Utils.createDescriptor(T_OBJ, "type_extend_obj.png");
	public static final ImageDescriptor OUTLINE_UNIT = Utils.createDescriptor(T_OBJ, "unit_obj.png");
	public static final ImageDescriptor OUTLINE_UNIT_EXTEND = Utils.createDescriptor(T_OBJ, "unit_extend.png");
	public static final ImageDescriptor OUTLINE_UNIT_EXTEND_GRAY = Utils.createDescriptor(T_OBJ, "unit_extend_gray_obj.png");
	public static final ImageDescriptor OUTLINE_UNIT_GRAY = Utils.createDescriptor(T_OBJ, "unit_gray_obj.png");
	public static final ImageDescriptor OUTLINE_UNIT_INSTANCE = Utils.createDescriptor(T_OBJ, "unit_instance_obj.png");
	public static final ImageDescriptor OUTLINE_UNIT_WHEN = Utils.createDescriptor(T_OBJ, "unit_when.png");
	public static final ImageDescriptor OUTLINE_UNIT_WHEN_GRAY = Utils.createDescriptor(T_OBJ, "unit_when_gray_obj.png");
	public static final ImageDescriptor OUTLINE_VARIABLE = Utils.createDescriptor(T_OBJ, "variable_obj.png");
	/**
	 * Reads checker_obj.png, the same file as OUTLINE_CHECKER, so vunit and checker items look
	 * alike.
	 */
	public static final ImageDescriptor OUTLINE_VUNIT = Utils.createDescriptor(T_OBJ, "checker_obj.png");
	public static final ImageDescriptor OUTLINE_WIRE = Utils.createDescriptor(T_OBJ, "wire_obj.png");
	/**
	 * Two obj-level overlays read from ovr16 ahead of the OVM block; the rest of the OVR_*
	 * overlays follow after it, so overlay fields are not kept in one run.
	 */
	public static final ImageDescriptor OVR_OUTSIDE_PACKAGE = Utils.createDescriptor(T_OVR, "outside_package.png");
	public static final ImageDescriptor OVR_PHYSICAL_CLASS = Utils.createDescriptor(T_OVR, "physical_ovr.png");
	public static final ImageDescriptor OVM_ARCHITECTURE_BUTTON = Utils.createDescriptor(T_WIZ, "ovm_report_architecture_button.png");	
	public static final ImageDescriptor OVM_ARROW_LEFT_RIGHT_IMG = Utils.createDescriptor(T_ACT, "synced_lr.png");	
	public static final ImageDescriptor OVM_ARROW_RIGHT_LEFT_IMG = Utils.createDescriptor(T_ACT, "synced_rl.png");
	/**
	 * Automatic and manual statuses read separate _sts files from obj16, matching the naming of
	 * the OVM_STATUS_* icons further down.
	 */
	public static final ImageDescriptor OVM_AUTOFIX = Utils.createDescriptor(T_OBJ, "ovm_autofix.png");
	public static final ImageDescriptor OVM_AUTOMATIC = Utils.createDescriptor(T_OBJ, "ovm_automatic_sts.png");
	public static final ImageDescriptor OVM_CHECK_PROPERTIES = Utils.createDescriptor(T_ACT, "ovm_check_properties.png");
	public static final ImageDescriptor OVM_CHECKS_BUTTON = Utils.createDescriptor(T_WIZ, "ovm_report_checks_button.png");
	public static final ImageDescriptor OVM_COMPONENT = Utils.createDescriptor(T_OBJ, "ovm_component_obj.png");
	public static final ImageDescriptor OVM_DARROW_LEFT_RIGHT_IMG = Utils.createDescriptor(T_ACT, "synced_lr2.png");	
	public static final ImageDescriptor OVM_DARROW_RIGHT_LEFT_IMG = Utils.createDescriptor(T_ACT, "synced_rl2.png");	
	public static final ImageDescriptor OVM_EXPORT_HTML_BUTTON = Utils.createDescriptor(T_WIZ, "ovm_report_export_open_html_button.png");
	public static final ImageDescriptor OVM_FIELD_CORRUPTED = Utils.createDescriptor(T_OBJ, "ovm_field_corrupted.png");
	public static final ImageDescriptor OVM_FIELD_REGISTERED = Utils.createDescriptor(T_OBJ, "ovm.png");
	public static final ImageDescriptor OVM_FIELD_WARNING = Utils.createDescriptor(T_OBJ, "ovm_field_warning.png");	
	public static final ImageDescriptor OVM_LINTER_ICON = Utils.createDescriptor(T_OBJ, "ovm.png");
	public static final ImageDescriptor OVM_MANUAL = Utils.createDescriptor(T_OBJ, "ovm_manual_sts.png");
	/**
	 * The mark actions pair with status icons below by name, but not word for word:
	 * OVM_MARK_AS_NOT_APPLIED reads mark_as_unknown.png and OVM_STATUS_NOT_APPLIED reads
	 * unknown_sts.png, so search for "unknown" to find the files of the not-applied state.
	 */
	public static final ImageDescriptor OVM_MARK_AS_FAILED = Utils.createDescriptor(T_ACT32, "mark_as_failed.png");
	public static final ImageDescriptor OVM_MARK_AS_NOT_APPLIED = Utils.createDescriptor(T_ACT32, "mark_as_unknown.png");	
	public static final ImageDescriptor OVM_MARK_AS_PASSED = Utils.createDescriptor(T_ACT32, "mark_as_passed.png");	
	public static final ImageDescriptor OVM_OPEN_HTML_BUTTON = Utils.createDescriptor(T_WIZ, "ovm_report_open_html_button.png");
	/**
	 * Refresh, rerun and refresh-failed each have their own act16 file; the failed form is a
	 * separate image rather than an overlay on the refresh icon.
	 */
	public static final ImageDescriptor OVM_REPORT_REFRESH = Utils.createDescriptor(T_ACT, "ovm_report_refresh.png");	
	public static final ImageDescriptor OVM_REPORT_RERUN = Utils.createDescriptor(T_ACT, "ovm_report_rerun.png");
	public static final ImageDescriptor OVM_REPORT_REFRESH_FAILED = Utils.createDescriptor(T_ACT, "ovm_report_refresh_failed.png");	
	public static final ImageDescriptor OVM_RESTORE_DEFAULTS = Utils.createDescriptor(T_ACT32, "ovm_restore_defaults.png");	
	public static final ImageDescriptor OVM_STATISTICS = Utils.createDescriptor(T_OBJ, "ovm_stats.png");
	public static final ImageDescriptor OVM_STATISTICS_BUTTON = Utils.createDescriptor(T_WIZ, "ovm_report_statistics_button.png");
	public static final ImageDescriptor OVM_STATISTICS_CATEGORY = Utils.createDescriptor(T_OBJ, "ovm_stats_cat.png");
	public static final ImageDescriptor OVM_STATISTICS_DISABLED = Utils.createDescriptor(T_OBJ, "ovm_stats_disabled.png");
	/**
	 * Status icons read *_sts.png files from obj16, one per state (disabled, error, hit, info, not
	 * applied, passed, warning).
	 */
	public static final ImageDescriptor OVM_STATUS_DISABLED = Utils.createDescriptor(T_OBJ, "disabled_sts.png");
	public static final ImageDescriptor OVM_STATUS_ERROR = Utils.createDescriptor(T_OBJ, "error_sts.png");
	public static final ImageDescriptor OVM_STATUS_HIT = Utils.createDescriptor(T_OBJ, "hit_sts.png");
	public static final ImageDescriptor OVM_STATUS_INFO = Utils.createDescriptor(T_OBJ, "info_sts.png");
	public static final ImageDescriptor OVM_STATUS_NOT_APPLIED = Utils.createDescriptor(T_OBJ, "unknown_sts.png");
	public static final ImageDescriptor OVM_STATUS_PASSED = Utils.createDescriptor(T_OBJ, "passed_sts.png");
	public static final ImageDescriptor OVM_STATUS_WARNING = Utils.createDescriptor(T_OBJ, "warning_sts.png");	
	public static final ImageDescriptor OVM_SUMMARY = Utils.createDescriptor(T_OBJ, "ovm_summary.png");
	/**
	 * The same file name ovm2uvm.png is read from two folders, act16 for the action and the wizard
	 * folder for the wizard, so these are two separate image files despite the shared name.
	 */
	public static final ImageDescriptor OVM_TO_UVM = Utils.createDescriptor(T_ACT, "ovm2uvm.png");	
	public static final ImageDescriptor OVM_TO_UVM_WIZARD = Utils.createDescriptor(T_WIZ, "ovm2uvm.png");
	public static final ImageDescriptor OVM_WAIVERS_BUTTON = Utils.createDescriptor(T_WIZ, "ovm_report_waivers_button.png");
	public static final ImageDescriptor OVM_WAIVERS_WIZARD = Utils.createDescriptor(T_WIZ, "waivers_wizard.png");
	public static final ImageDescriptor OVR_ALSO = Utils.createDescriptor(T_OVR, "also_ovr.png");
	public static final ImageDescriptor OVR_ARRAY = Utils.createDescriptor(T_OVR, "array_ovr.png");
	public static final ImageDescriptor OVR_EMPTY = Utils.createDescriptor(T_OVR, "empty_ovr.png");
	public static final ImageDescriptor OVR_ERROR = Utils.createDescriptor(T_OVR, "error_co.png");
	public static final ImageDescriptor OVR_EVENT = Utils.createDescriptor(T_OVR, "event_ovr.png");
	public static final ImageDescriptor OVR_EXTERN = Utils.createDescriptor(T_OVR, "extern_ovr.png");
	public static final ImageDescriptor OVR_FIRST = Utils.createDescriptor(T_OVR, "first_ovr.png");
	/**
	 * The three target overlays differ only by the colour word in the file name (green, mixed,
	 * red) and are interleaved with other overlays rather than listed together.
	 */
	public static final ImageDescriptor OVR_TARGET_GREEN = Utils.createDescriptor(T_OVR, "target_overlay_green.png");
	public static final ImageDescriptor OVR_INLINE = Utils.createDescriptor(T_OVR, "inline_ovr.png");
	public static final ImageDescriptor OVR_INLINE_ONLY = Utils.createDescriptor(T_OVR, "inline_only_ovr.png");
	public static final ImageDescriptor OVR_TARGET_MIXED = Utils.createDescriptor(T_OVR, "target_overlay_mixed.png");
	public static final ImageDescriptor OVR_ONLY = Utils.createDescriptor(T_OVR, "only_ovr.png");
	public static final ImageDescriptor OVR_PACKAGE = Utils.createDescriptor(T_OVR, "package_ovr.png");
	public static final ImageDescriptor OVR_PRIVATE = Utils.createDescriptor(T_OVR, "private_ovr.png");
	public static final ImageDescriptor OVR_PROTECTED = Utils.createDescriptor(T_OVR, "protected_ovr.png");
	public static final ImageDescriptor OVR_PUBLIC = Utils.createDescriptor(T_OVR, "public_ovr.png");
	public static final ImageDescriptor OVR_PURE = Utils.createDescriptor(T_OVR, "pure_ovr.png");
	public static final ImageDescriptor OVR_SYMLINK = Utils.createDescriptor(T_OVR, "symlink_ovr.png");
	public static final ImageDescriptor OVR_STATIC = Utils.createDescriptor(T_OVR, "static_ovr.png");
	/**
	 * Conditional and trigger overlays each have a second state read from its own file,
	 * conditional_ovr_disabled.png and trigger_suppressed_ovr.png respectively.
	 */
	public static final ImageDescriptor OVR_CONDITIONAL = Utils.createDescriptor(T_OVR, "conditional_ovr.png");
	public static final ImageDescriptor OVR_CONDITIONAL_DISABLED = Utils.createDescriptor(T_OVR, "conditional_ovr_disabled.png");
	public static final ImageDescriptor OVR_TRIGGER = Utils.createDescriptor(T_OVR, "trigger_ovr.png");
	public static final ImageDescriptor OVR_SUPPRESSED_TRIGGER = Utils.createDescriptor(T_OVR, "trigger_suppressed_ovr.png");
	public static final ImageDescriptor OVR_TARGET_RED = Utils.createDescriptor(T_OVR, "target_overlay_red.png");
	public static final ImageDescriptor OVR_TLM_PORTS = Utils.createDescriptor(T_OVR, "tlm_ports_ovr.png");	
	public static final ImageDescriptor OVR_UNDEFINED = Utils.createDescriptor(T_OVR, "undefined_ovr.png");	
	/**
	 * OUTLINE_PACKAGE and OUTLINE_CONTEXT read the same package.png through separate calls.
	 * VLOG_PACKAGE, VHDL_PACKAGE and EDT_PACKAGE at the end copy OUTLINE_PACKAGE only, so
	 * OUTLINE_CONTEXT is not among the objects they share.
	 */
	public static final ImageDescriptor OUTLINE_PACKAGE = Utils.createDescriptor(T_OBJ, "package.png");
	public static final ImageDescriptor OUTLINE_CONTEXT = Utils.createDescriptor(T_OBJ, "package.png");
	public static final ImageDescriptor PACKAGE_BLUE = Utils.createDescriptor(T_OBJ, "package_blue.png");
	public static final ImageDescriptor PACKAGE_GRAY = Utils.createDescriptor(T_OBJ, "package_gray.png");
	public static final ImageDescriptor PIN_ACTION = Utils.createDescriptor(T_ACT, "pin.png");
	/**
	 * Port icons are named by kind and direction with _i, _o and _io suffixes; only event and
	 * simple ports have an inout form, while buffer, interface and method ports have in and out
	 * only.
	 */
	public static final ImageDescriptor PORT_BUFFER_IN = Utils.createDescriptor(T_OBJ, "port_buffer_i_obj.png");
	public static final ImageDescriptor PORT_BUFFER_OUT = Utils.createDescriptor(T_OBJ, "port_buffer_o_obj.png");
	public static final ImageDescriptor PORT_EVENT_IN = Utils.createDescriptor(T_OBJ, "port_event_i_obj.png");
	public static final ImageDescriptor PORT_EVENT_INOUT = Utils.createDescriptor(T_OBJ, "port_event_io_obj.png");
	public static final ImageDescriptor PORT_EVENT_OUT = Utils.createDescriptor(T_OBJ, "port_event_o_obj.png");
	public static final ImageDescriptor PORT_INTERFACE_IN = Utils.createDescriptor(T_OBJ, "port_interface_i_obj.png");
	public static final ImageDescriptor PORT_INTERFACE_OUT = Utils.createDescriptor(T_OBJ, "port_interface_o_obj.png");
	public static final ImageDescriptor PORT_METHOD_IN = Utils.createDescriptor(T_OBJ, "port_method_i_obj.png");
	public static final ImageDescriptor PORT_METHOD_OUT = Utils.createDescriptor(T_OBJ, "port_method_o_obj.png");
	public static final ImageDescriptor PORT_SIMPLE_IN = Utils.createDescriptor(T_OBJ, "port_simple_i_obj.png");
	public static final ImageDescriptor PORT_SIMPLE_INOUT = Utils.createDescriptor(T_OBJ, "port_simple_io_obj.png");
	public static final ImageDescriptor PORT_SIMPLE_OUT = Utils.createDescriptor(T_OBJ, "port_simple_o_obj.png");
	/**
	 * The power-domain icons read obj16 files except POWER_DOMAINS, which reads from act16;
	 * strategies and rules each come as a plural and a singular icon.
	 */
	public static final ImageDescriptor POWER_DOMAIN = Utils.createDescriptor(T_OBJ, "power_domain.png");
	public static final ImageDescriptor POWER_DOMAINS = Utils.createDescriptor(T_ACT, "power_domains.png");
	public static final ImageDescriptor POWER_DOMAIN_INSTANCES = Utils.createDescriptor(T_OBJ, "instances.png");
	public static final ImageDescriptor POWER_DOMAIN_IS_STRATEGIES = Utils.createDescriptor(T_OBJ, "isolation_strategies.png");
	public static final ImageDescriptor POWER_DOMAIN_R_RULES = Utils.createDescriptor(T_OBJ, "retention_rules.png");
	public static final ImageDescriptor POWER_DOMAIN_IS_STRATEGY = Utils.createDescriptor(T_OBJ, "isolation_strategy.png");
	public static final ImageDescriptor POWER_DOMAIN_R_RULE = Utils.createDescriptor(T_OBJ, "retention_rule.png");
	public static final ImageDescriptor PREDEFINED_DVT_PROJECT = Utils.createDescriptor(T_OBJ, "predefined_dvt_project.png");
	public static final ImageDescriptor PREDEFINED_DVT_PROJECT_WIZ = Utils.createDescriptor(T_WIZ, "predefined_dvt_project_wiz.png");
	public static final ImageDescriptor PREPEND_LIBRARY = Utils.createDescriptor(T_ACT, "prepend_library.png");
	public static final ImageDescriptor PREPEND_PACKAGE = Utils.createDescriptor(T_ACT, "prepend_package.png");
	public static final ImageDescriptor PREPROC_DEFINE = Utils.createDescriptor(T_OBJ, "preproc_define.png");
	public static final ImageDescriptor PREPROC_DIRECTVIE = Utils.createDescriptor(T_OBJ, "preproc_directive.png");	
	public static final ImageDescriptor PREPROC_IFDEF = Utils.createDescriptor(T_OBJ, "preproc_ifdef.png");
	/**
	 * Reads the same preproc_ifdef.png as PREPROC_IFDEF, so ifdef and ifndef look alike; the next
	 * field reads the gray form of that file for the undefined case.
	 */
	public static final ImageDescriptor PREPROC_IFNDEF = Utils.createDescriptor(T_OBJ, "preproc_ifdef.png");
	public static final ImageDescriptor PREPROC_IFNDEF_UNDEF = Utils.createDescriptor(T_OBJ, "preproc_ifdef_gray.png");
	public static final ImageDescriptor PREPROC_UNDEF = Utils.createDescriptor(T_OBJ, "preproc_undefine.png");
	public static final ImageDescriptor PRINT_STACK_TRACE = Utils.createDescriptor(T_ACT, "stack_trace.png");
	public static final ImageDescriptor PSS_ACTION = Utils.createDescriptor(T_OBJ, "sln_action_obj.png");
	public static final ImageDescriptor PSS_ACTION_EXTEND = Utils.createDescriptor(T_OBJ, "sln_action_extend.png");
	public static final ImageDescriptor PSS_COMPONENT = Utils.createDescriptor(T_OBJ, "sln_component_obj.png");
	public static final ImageDescriptor PSS_COMPONENT_EXTEND = Utils.createDescriptor(T_OBJ, "sln_component_extend.png");
	/**
	 * The four PSS struct kinds, buffer, resource, state and stream, each have a base and an
	 * _EXTEND file, and the PSS_POOL_OF_* fields below cover the same four kinds with files of
	 * their own.
	 */
	public static final ImageDescriptor PSS_STRUCT_BUFFER = Utils.createDescriptor(T_OBJ, "pss_struct_buffer.png");
	public static final ImageDescriptor PSS_STRUCT_BUFFER_EXTEND = Utils.createDescriptor(T_OBJ, "pss_struct_buffer_extend.png");
	public static final ImageDescriptor PSS_STRUCT_RESOURCE = Utils.createDescriptor(T_OBJ, "pss_struct_resource.png");
	public static final ImageDescriptor PSS_STRUCT_RESOURCE_EXTEND = Utils.createDescriptor(T_OBJ, "pss_struct_resource_extend.png");
	public static final ImageDescriptor PSS_STRUCT_STATE = Utils.createDescriptor(T_OBJ, "pss_struct_state.png");
	public static final ImageDescriptor PSS_STRUCT_STATE_EXTEND = Utils.createDescriptor(T_OBJ, "pss_struct_state_extend.png");
	public static final ImageDescriptor PSS_STRUCT_STREAM = Utils.createDescriptor(T_OBJ, "pss_struct_stream.png");
	public static final ImageDescriptor PSS_STRUCT_STREAM_EXTEND = Utils.createDescriptor(T_OBJ, "pss_struct_stream_extend.png");
	public static final ImageDescriptor PSS_COMPONENT_INSTANCE = Utils.createDescriptor(T_OBJ, "pss_component_instance.png");
	public static final ImageDescriptor PSS_ACTION_HANDLE_FIELD = Utils.createDescriptor(T_OBJ, "pss_action_handle_field.png");
	public static final ImageDescriptor PSS_SYMBOL = Utils.createDescriptor(T_OBJ, "pss_symbol.png");
	public static final ImageDescriptor PSS_POOL_OF_BUFFER = Utils.createDescriptor(T_OBJ, "pss_pool_of_buffer.png");
	public static final ImageDescriptor PSS_POOL_OF_RESOURCE = Utils.createDescriptor(T_OBJ, "pss_pool_of_resource.png");
	public static final ImageDescriptor PSS_POOL_OF_STATE = Utils.createDescriptor(T_OBJ, "pss_pool_of_state.png");
	public static final ImageDescriptor PSS_POOL_OF_STREAM = Utils.createDescriptor(T_OBJ, "pss_pool_of_stream.png");
	/**
	 * Lock and share resource claims read separate pss_ files, as do activity, exec block and
	 * activity data field.
	 */
	public static final ImageDescriptor PSS_LOCK_RESOURCE = Utils.createDescriptor(T_OBJ, "pss_lock_resource.png");
	public static final ImageDescriptor PSS_SHARE_RESOURCE = Utils.createDescriptor(T_OBJ, "pss_share_resource.png");
	public static final ImageDescriptor PSS_ACTIVITY = Utils.createDescriptor(T_OBJ, "pss_activity.png");
	public static final ImageDescriptor PSS_EXEC_BLOCK = Utils.createDescriptor(T_OBJ, "pss_exec_block.png");
	public static final ImageDescriptor PSS_ACTIVITY_DATA_FIELD = Utils.createDescriptor(T_OBJ, "pss_activity_data_field.png");
	/**
	 * MSDL actor, scenario and modifier each come with an _EXTEND form from its own msdl_ file;
	 * scenario invocation has a single file.
	 */
	public static final ImageDescriptor MSDL_ACTOR = Utils.createDescriptor(T_OBJ, "msdl_actor.png");
	public static final ImageDescriptor MSDL_ACTOR_EXTEND = Utils.createDescriptor(T_OBJ, "msdl_actor_extend.png");
	public static final ImageDescriptor MSDL_SCENARIO = Utils.createDescriptor(T_OBJ, "msdl_scenario.png");
	public static final ImageDescriptor MSDL_SCENARIO_EXTEND = Utils.createDescriptor(T_OBJ, "msdl_scenario_extend.png");
	public static final ImageDescriptor MSDL_MODIFIER = Utils.createDescriptor(T_OBJ, "msdl_modifier.png");
	public static final ImageDescriptor MSDL_MODIFIER_EXTEND = Utils.createDescriptor(T_OBJ, "msdl_modifier_extend.png");
	public static final ImageDescriptor MSDL_SCENARIO_INVOCATION = Utils.createDescriptor(T_OBJ, "msdl_scenario_invocation.png");
	public static final ImageDescriptor QUICK_RUN = Utils.createDescriptor(T_ACT, "quick_run.png");
	/**
	 * The four rebuild actions (external, full, tests, internal) read separate act16 files;
	 * EXTENDED_CHECKS above reads rebuild_checks.png from the same folder.
	 */
	public static final ImageDescriptor REBUILD_EXTERNAL = Utils.createDescriptor(T_ACT, "rebuild_ext.png");	
	public static final ImageDescriptor REBUILD_FULL = Utils.createDescriptor(T_ACT, "rebuild.png");	
	public static final ImageDescriptor REBUILD_TESTS = Utils.createDescriptor(T_ACT, "rebuild_tests.png");	
	public static final ImageDescriptor REBUILD_INTERNAL = Utils.createDescriptor(T_ACT, "rebuild_int.png");
	/**
	 * Floating notification icons come as _DARK and _LIGHT pairs, each a separate act16 file, so a
	 * caller picks the field that matches the theme; the lazy-resources pair near the end follows
	 * the same scheme, while F_LINTING_WAIVERS has a single file with no theme pair.
	 */
	public static final ImageDescriptor F_DB_OUT_OF_SYNC_NOTIFICATION_DARK = Utils.createDescriptor(T_ACT, "sync_db_dark.png");
	public static final ImageDescriptor F_DB_OUT_OF_SYNC_NOTIFICATION_LIGHT = Utils.createDescriptor(T_ACT, "sync_db_light.png");
	public static final ImageDescriptor F_RESOURCE_MONITOR_NOTIFICATION_DARK = Utils.createDescriptor(T_ACT, "resource_monitor_dark.png");
	public static final ImageDescriptor F_RESOURCE_MONITOR_NOTIFICATION_LIGHT = Utils.createDescriptor(T_ACT, "resource_monitor_light.png");
	public static final ImageDescriptor F_LINTING_WAIVERS = Utils.createDescriptor(T_ACT, "linting_waivers_floating.png");
	
	public static final ImageDescriptor REFRESH = Utils.createDescriptor(T_ACT, "refresh_template.png");
	/**
	 * The report-issue icon reads from act16 and its title image from the wizard folder; they are
	 * separate files under different names.
	 */
	public static final ImageDescriptor REPORT_ISSUE_IMAGE = Utils.createDescriptor(T_ACT, "report_issue.png");
	public static final ImageDescriptor REPORT_ISSUE_TITLE = Utils.createDescriptor(T_WIZ, "report_issue_title.png");
	
	public static final ImageDescriptor RESUME_SIMULATION = Utils.createDescriptor(T_ACT, "resume_simulation.png");
	public static final ImageDescriptor REVERSE_ORDER = Utils.createDescriptor(T_ACT, "reverse_order.png");
	public static final ImageDescriptor SCRIPT_REFACTOR = Utils.createDescriptor(T_ACT, "script_refactoring.png");
	public static final ImageDescriptor SEARCH_NEXT_A = Utils.createDescriptor(T_ACT, "search_next_a.png");	
	public static final ImageDescriptor SEARCH_PREV_A = Utils.createDescriptor(T_ACT, "search_prev_a.png");
	public static final ImageDescriptor SET_ACTIVE_BUILD_CONFIG = Utils.createDescriptor(T_ACT, "set_active_build_config.png");
	public static final ImageDescriptor SHOW_ACTIVE_PREPROCESSING = Utils.createDescriptor(T_ACT, "collapse_tree.png");
	public static final ImageDescriptor SHOW_BUILD_LOG_FILE = Utils.createDescriptor(T_ACT, "show_log.png");
	public static final ImageDescriptor SHOW_BUILD_REPORT = Utils.createDescriptor(T_ACT, "show_report.png");	
	public static final ImageDescriptor SHOW_FIRST_LEVEL = Utils.createDescriptor(T_ACT, "show_1_level.png");	
	public static final ImageDescriptor SHOW_HIDE_PORTS = Utils.createDescriptor(T_ACT, "show_hide_ports.png");
	public static final ImageDescriptor SHOW_PREDEFINED = Utils.createDescriptor(T_ACT, "show_predefined.png");
	public static final ImageDescriptor SHOW_PUBLIC = Utils.createDescriptor(T_ACT, "show_public.png");
	/**
	 * SLN component, executable, place and thread instance icons each read their own sln_ file;
	 * the SDL instance fields below read these same four files.
	 */
	public static final ImageDescriptor SLN_COMPONENT_INSTANCE = Utils.createDescriptor(T_OBJ, "sln_component_instance_obj.png");
	public static final ImageDescriptor SLN_EXECUTABLE_INSTANCE = Utils.createDescriptor(T_OBJ, "sln_executable_instance_obj.png");
	public static final ImageDescriptor SLN_LANGUAGE = Utils.createDescriptor(T_LAUNCH, "sln_perspective.png");
	public static final ImageDescriptor SLN_PERSPECTIVE = Utils.createDescriptor(T_LAUNCH, "sln_perspective.png");
	public static final ImageDescriptor SLN_PLACE_INSTANCE = Utils.createDescriptor(T_OBJ, "sln_place_instance_obj.png");
	public static final ImageDescriptor SLN_THREAD_INSTANCE = Utils.createDescriptor(T_OBJ, "sln_thread_instance_obj.png");
	/**
	 * The SDL instance, language and perspective fields read the same sln_ files as the six SLN
	 * fields above, one for one, so the two languages look identical unless these lines are
	 * changed.
	 */
	public static final ImageDescriptor SDL_COMPONENT_INSTANCE = Utils.createDescriptor(T_OBJ, "sln_component_instance_obj.png");
	public static final ImageDescriptor SDL_EXECUTABLE_INSTANCE = Utils.createDescriptor(T_OBJ, "sln_executable_instance_obj.png");
	public static final ImageDescriptor SDL_LANGUAGE = Utils.createDescriptor(T_LAUNCH, "sln_perspective.png");
	public static final ImageDescriptor SDL_PERSPECTIVE = Utils.createDescriptor(T_LAUNCH, "sln_perspective.png");
	public static final ImageDescriptor SDL_PLACE_INSTANCE = Utils.createDescriptor(T_OBJ, "sln_place_instance_obj.png");
	public static final ImageDescriptor SDL_THREAD_INSTANCE = Utils.createDescriptor(T_OBJ, "sln_thread_instance_obj.png");

	/**
	 * Every SPECADOR_* field reads from obj16, and apart from specador_output.png their file names
	 * carry no specador prefix, so trace one of these images by its file name rather than by
	 * prefix.
	 */
	public static final ImageDescriptor SPECADOR_AUTHOR = 				Utils.createDescriptor(T_OBJ, "author.png");
	public static final ImageDescriptor SPECADOR_TITLE = 				Utils.createDescriptor(T_OBJ, "appinfo_category.gif");
	public static final ImageDescriptor SPECADOR_COPYRIGHT = 			Utils.createDescriptor(T_OBJ, "simpletype_obj.gif");
	public static final ImageDescriptor SPECADOR_REMOVE_ATTACH = 	    Utils.createDescriptor(T_OBJ, "remove_correction.png");
	public static final ImageDescriptor SPECADOR_BROWSE =  				Utils.createDescriptor(T_OBJ, "filenav_nav.png");
	public static final ImageDescriptor SPECADOR_WEB_BROWSER =  		Utils.createDescriptor(T_OBJ, "internal_browser.png");
	public static final ImageDescriptor SPECADOR_OUTPUT_PATH =  		Utils.createDescriptor(T_OBJ, "configure_output_folder.png");
	public static final ImageDescriptor SPECADOR_SOURCE_CODE =  		Utils.createDescriptor(T_OBJ, "source_editor.gif");
	public static final ImageDescriptor SPECADOR_ADVANCED =   			Utils.createDescriptor(T_OBJ, "presentation-categorized.png");
	public static final ImageDescriptor SPECADOR_FORMATTER = 		    Utils.createDescriptor(T_OBJ, "autoform_menu.png");	
	public static final ImageDescriptor SPECADOR_FILTERS = 	            Utils.createDescriptor(T_OBJ, "filter_resource_funnel.png");
	public static final ImageDescriptor SPECADOR_COMMENT_TAG = 	    Utils.createDescriptor(T_OBJ, "segment_edit.png");
	public static final ImageDescriptor SPECADOR_TABLE_OF_CONTENT = 	Utils.createDescriptor(T_OBJ, "hierarchicalLayout.png");
	public static final ImageDescriptor SPECADOR_ADD_OTHERS = 	        Utils.createDescriptor(T_OBJ, "add_to_buildpath.png");
	
	/**
	 * Three path and parameter filters read funnel and instance files (filter_folder_funnel.png,
	 * filter_project_funnel.png, all_instances.png), and the private filter reads
	 * filter_private.png.
	 */
	public static final ImageDescriptor SPECADOR_FILTER_PATHS = 	    Utils.createDescriptor(T_OBJ, "filter_folder_funnel.png");
	public static final ImageDescriptor SPECADOR_INCLUDE_PATHS = 	    Utils.createDescriptor(T_OBJ, "filter_project_funnel.png");
	public static final ImageDescriptor SPECADOR_INSTANCE_PARAMS = 	    Utils.createDescriptor(T_OBJ, "all_instances.png");
	public static final ImageDescriptor SPECADOR_FILTER_PRIVATE = 	    Utils.createDescriptor(T_OBJ, "filter_private.png");
	
	public static final ImageDescriptor SPECADOR_OUTPUT = 	Utils.createDescriptor(T_OBJ, "specador_output.png");
	/**
	 * Clean and do-not-clean output options read folder_clean.png and folder_fill.png.
	 */
	public static final ImageDescriptor SPECADOR_CLEAN_OUTPUT = 	Utils.createDescriptor(T_OBJ, "folder_clean.png");
	public static final ImageDescriptor SPECADOR_DO_NOT_CLEAN_OUTPUT = 	Utils.createDescriptor(T_OBJ, "folder_fill.png");
	
	public static final ImageDescriptor SPECADOR_PREFERENCE_FILE = 	Utils.createDescriptor(T_OBJ, "XMLFile.png");
	public static final ImageDescriptor SPECADOR_NEW_PREFERENCE_FILE = 	Utils.createDescriptor(T_OBJ, "new_xml.png");
	
	/**
	 * Read, write and read-write search hits each have their own file; the saved search query icon
	 * sits between them in the listing but reads an unrelated saved_search.png.
	 */
	public static final ImageDescriptor SEARCH_READ_HIT = Utils.createDescriptor(T_OBJ, "search_r_hit.png");
	public static final ImageDescriptor SEARCH_WRITE_HIT = Utils.createDescriptor(T_OBJ, "search_w_hit.png");
	public static final ImageDescriptor SAVED_SEARCH_QUERY = Utils.createDescriptor(T_OBJ, "saved_search.png");	
	public static final ImageDescriptor SEARCH_READ_WRITE_HIT = Utils.createDescriptor(T_OBJ, "search_rw_hit.png");
	/**
	 * Trace actions read act16 files with a trace_ prefix, while the TRACE_WHY_* entries below
	 * read obj16 files.
	 */
	public static final ImageDescriptor TRACE_DRIVE = Utils.createDescriptor(T_ACT, "trace_drive.png");
	public static final ImageDescriptor TRACE_DRIVE_AND_LOAD = Utils.createDescriptor(T_ACT, "trace_drive_and_load.png");
	public static final ImageDescriptor TRACE_IN_FULL_HIERARCHY = Utils.createDescriptor(T_ACT, "trace_in_full_hierarchy.png");	
	public static final ImageDescriptor TRACE_LOAD = Utils.createDescriptor(T_ACT, "trace_load.png");
	public static final ImageDescriptor TRACE_SHOW_CONTENT_AS_LIST = Utils.createDescriptor(T_ACT, "trace_content_as_list.png");
	public static final ImageDescriptor TRACE_SHOW_PATH = Utils.createDescriptor(T_ACT, "trace_show_path.png");
	public static final ImageDescriptor TRACE_SHOW_ROOT = Utils.createDescriptor(T_ACT, "trace_show_root.png");
	public static final ImageDescriptor TRACE_WHY_PORT_CONNECTION = Utils.createDescriptor(T_OBJ, "trace_why_port_connection.png");	
	public static final ImageDescriptor TRACE_WHY_READERS_HEADER = Utils.createDescriptor(T_OBJ, "trace_why_readers_header.png");
	public static final ImageDescriptor TRACE_WHY_WRITERS_HEADER = Utils.createDescriptor(T_OBJ, "trace_why_writers_header.png");
	public static final ImageDescriptor TRACE_WHY_WRITER_MATCH = Utils.createDescriptor(T_OBJ, "trace_why_writer_match.png");	
	public static final ImageDescriptor TRACE_WHY_READER_MATCH = Utils.createDescriptor(T_OBJ, "trace_why_reader_match.png");
	public static final ImageDescriptor SORT_ADDRESS = Utils.createDescriptor(T_ACT, "address_sort.png");	
	public static final ImageDescriptor SORT_ALPHAB = Utils.createDescriptor(T_ACT, "alphab_sort.png");
	public static final ImageDescriptor SORT_EXEC = Utils.createDescriptor(T_ACT, "exec_sort.png");
	/**
	 * Reads terminate_enable.png from act16, a different file from the terminate.png in the debug
	 * enabled folder that TERMINATE_ENABLED uses.
	 */
	public static final ImageDescriptor STOP_CURRENT_BUILD_PROCESS = Utils.createDescriptor(T_ACT, "terminate_enable.png");
	public static final ImageDescriptor SUB_CO = Utils.createDescriptor(T_ACT, "sub_co.png");
	public static final ImageDescriptor SUPER_CO = Utils.createDescriptor(T_ACT, "super_co.png");
	public static final ImageDescriptor SWAP = Utils.createDescriptor(T_OBJ, "swap.png");
	public static final ImageDescriptor SYNCED = Utils.createDescriptor(T_ACT, "synced.png");
	public static final ImageDescriptor TABLE = Utils.createDescriptor(T_OBJ, "table.png");
	public static final ImageDescriptor TEMPLATE = Utils.createDescriptor(T_ACT, "template.png");
	public static final ImageDescriptor TEMPLATE_CATEGORY = Utils.createDescriptor(T_ACT, "template_category.png");
	public static final ImageDescriptor TEMPLATE_OBJ = Utils.createDescriptor(T_OBJ, "template_obj.png");
	public static final ImageDescriptor TEMPLATES = Utils.createDescriptor(T_OBJ, "templates.png");
	public static final ImageDescriptor TOGGLE_MARK_OCCURRENCES = Utils.createDescriptor(T_ACT, "mark_occurrences.png");
	public static final ImageDescriptor TRANSPARENT = Utils.createDescriptor(T_OBJ, "transparent.png");
	public static final ImageDescriptor TYPES = Utils.createDescriptor(T_OBJ, "types.png");
	public static final ImageDescriptor UVM = Utils.createDescriptor(T_OBJ, "uvm.png");
	/**
	 * UVM field states mirror the OVM ones: each family has its own corrupted and warning files,
	 * and its registered state reuses the family's base file (uvm.png here, ovm.png for OVM).
	 */
	public static final ImageDescriptor UVM_FIELD_CORRUPTED = Utils.createDescriptor(T_OBJ, "uvm_field_corrupted.png");
	public static final ImageDescriptor UVM_FIELD_REGISTERED = Utils.createDescriptor(T_OBJ, "uvm.png");
	public static final ImageDescriptor UVM_FIELD_WARNING = Utils.createDescriptor(T_OBJ, "uvm_field_warning.png");	
	public static final ImageDescriptor UVM_LINTER_ICON = Utils.createDescriptor(T_OBJ, "uvm.png");
	public static final ImageDescriptor VARIABLES_VIEW_DESIGN_PARENT = Utils.createDescriptor(T_OBJ, "any_design_parent_obj.png");	
	/**
	 * The static-members decorator reads from ovr16, while the design-parent icon next to it reads
	 * from obj16.
	 */
	public static final ImageDescriptor VARIABLES_VIEW_STATIC_MEMBERS_DECORATOR = Utils.createDescriptor(T_OVR, "static_member_ovr.png");	
	public static final ImageDescriptor VERIFICATION_HIERARCHY_TOP = Utils.createDescriptor(T_ACT, "verification_hierarchy_top.png");
	public static final ImageDescriptor VHDL_LANGUAGE = Utils.createDescriptor(T_LAUNCH, "vhdl_perspective.png");
	public static final ImageDescriptor VHDL_PERSPECTIVE = Utils.createDescriptor(T_LAUNCH, "vhdl_perspective.png");
	
	public static final ImageDescriptor PSS_LANGUAGE = Utils.createDescriptor(T_LAUNCH, "pss_perspective.png");
	public static final ImageDescriptor PSS_PERSPECTIVE = Utils.createDescriptor(T_LAUNCH, "pss_perspective.png");
	
	public static final ImageDescriptor VLOG_LANGUAGE = Utils.createDescriptor(T_LAUNCH, "vlog_perspective.png");
	public static final ImageDescriptor VLOG_PERSPECTIVE = Utils.createDescriptor(T_LAUNCH, "vlog_perspective.png");
	public static final ImageDescriptor WHATS_NEW_IMAGE = Utils.createDescriptor(T_ACT, "whats_new.png");	
	/**
	 * Reads warning_obj.png from the wizard folder rather than obj16 or ovr16, so it is a separate
	 * file from the warning overlays.
	 */
	public static final ImageDescriptor WARNING_ICON = Utils.createDescriptor(T_WIZ, "warning_obj.png");
	public static final ImageDescriptor XVM_CLASS_COMPONENT = Utils.createDescriptor(T_OBJ, "xvm_class_component_obj.png");
	public static final ImageDescriptor XVM_COMPONENT_INSTANCE = Utils.createDescriptor(T_OBJ, "xvm_component_instance_obj.png");
	/**
	 * Reads from act16 while the other XVM_* icons here read from obj16, so a replacement file for
	 * it belongs in act16.
	 */
	public static final ImageDescriptor XVM_OBJECT_INSTANCE = Utils.createDescriptor(T_ACT, "xvm_object_instancet_obj.png");
	public static final ImageDescriptor XVM_ROOT = Utils.createDescriptor(T_OBJ, "xvm_root_obj.png");
	public static final ImageDescriptor XVM_TEST = Utils.createDescriptor(T_OBJ, "xvm_test_obj.png");
	/**
	 * The XVM registered-field icon reads field_registered.png, separate from the ovm.png and
	 * uvm.png files the OVM and UVM registered states use.
	 */
	public static final ImageDescriptor XVM_FIELD_REGISTERED = Utils.createDescriptor(T_OBJ, "field_registered.png");	
	public static final ImageDescriptor XVM_VIRTUAL_INTERFACE = Utils.createDescriptor(T_OBJ, "virtual_interface.png");
	public static final ImageDescriptor DESC_OBJ_TSEARCH_DPDN = Utils.createDescriptor(T_OBJ, "tsearch_dpdn_obj.png");
	public static final ImageDescriptor DESC_SEARCH_LINE = Utils.createDescriptor(T_OBJ, "line_match.png");
	public static final ImageDescriptor REFACTORING_CONNECT_HIDE_SIDE_EFFECTS = Utils.createDescriptor(T_OBJ, "show_side_effects.png");
	public static final ImageDescriptor OUTLINE_VIEW = Utils.createDescriptor(T_OBJ, "outline_co.png");
	public static final ImageDescriptor LAYERS_VIEW = Utils.createDescriptor(T_ACT, "layers.png");
	public static final ImageDescriptor LINKED_RENAME = Utils.createDescriptor(T_ACT, "linked_rename.png");
	/**
	 * New, duplicate and delete configuration actions read separate act16 files.
	 */
	public static final ImageDescriptor NEW_CONFIG = Utils.createDescriptor(T_ACT, "new_config.png");
	public static final ImageDescriptor DUPLICATE_CONFIG = Utils.createDescriptor(T_ACT, "duplicate_config.png");
	public static final ImageDescriptor DELETE_CONFIG = Utils.createDescriptor(T_ACT, "delete_config.png");
	/**
	 * Block icons for else, loop, case item, initial, begin-end and case read separate obj16
	 * files, and a further icon toggles unnamed blocks.
	 */
	public static final ImageDescriptor SHOW_HIDE_UNNAMED_BLOCKS = Utils.createDescriptor(T_OBJ, "show-hide-unnamed_block.png");
	public static final ImageDescriptor ELSE = Utils.createDescriptor(T_OBJ, "else.png");
	public static final ImageDescriptor LOOP_BLOCK = Utils.createDescriptor(T_OBJ, "loop_block.png");
	public static final ImageDescriptor CASE_ITEM = Utils.createDescriptor(T_OBJ, "case_item.png");
	public static final ImageDescriptor INITIAL_BLOCK = Utils.createDescriptor(T_OBJ, "initial_block.png");
	public static final ImageDescriptor BEGIN_END_BLOCKS = Utils.createDescriptor(T_OBJ, "begin-end_block.png");
	public static final ImageDescriptor CASE = Utils.createDescriptor(T_OBJ, "case.png");
	
	/**
	 * These two _GRAY names hold the very same objects as OUTLINE_SLN_ACTION and
	 * OUTLINE_SLN_COMPONENT, so they compare == to them and code that picks the gray variant of
	 * these kinds gets the normal image. They read earlier fields by simple name, so declaring
	 * them above those fields would be an illegal forward reference and would not compile.
	 */
	public static final ImageDescriptor OUTLINE_SLN_ACTION_GRAY = OUTLINE_SLN_ACTION;
	public static final ImageDescriptor OUTLINE_SLN_COMPONENT_GRAY = OUTLINE_SLN_COMPONENT;
	
	/**
	 * The test debug and test run icons read obj16 files, and X_TREE reads from act16.
	 */
	public static final ImageDescriptor X_TEST_DEBUG_UVM = Utils.createDescriptor(T_OBJ, "testdebug_build_phase.png");
	public static final ImageDescriptor X_TEST_RUN_UVM = Utils.createDescriptor(T_OBJ, "testrun_build_phase.png");
	public static final ImageDescriptor X_TEST_RUN = Utils.createDescriptor(T_OBJ, "testrun.png");
	public static final ImageDescriptor X_TREE = Utils.createDescriptor(T_ACT, "verification_hierarchy.png");
	/**
	 * Register and register-block icons, factory override views and config_db set/get each read
	 * their own obj16 file.
	 */
	public static final ImageDescriptor XVM_REGISTER = Utils.createDescriptor(T_OBJ, "xvm_register.png");
	public static final ImageDescriptor XVM_REGISTER_BLOCK = Utils.createDescriptor(T_OBJ, "xvm_registers_block.png");
	public static final ImageDescriptor XVM_FACTORY_OVERRIDE = Utils.createDescriptor(T_OBJ, "factory_overrides_view.png");
	public static final ImageDescriptor XVM_FACTORY_OVERRIDE_CHAIN = Utils.createDescriptor(T_OBJ, "chaining.png");
	public static final ImageDescriptor XVM_CONFIG_DB = Utils.createDescriptor(T_OBJ, "config_db_view.png");
	public static final ImageDescriptor XVM_CONFIG_DB_SET = Utils.createDescriptor(T_OBJ, "config_db_set.png");
	public static final ImageDescriptor XVM_CONFIG_DB_GET = Utils.createDescriptor(T_OBJ, "config_db_get.png");
	/**
	 * The closed folder reads closed_folder.png, distinct from the folder.png DESC_FOLDER uses.
	 */
	public static final ImageDescriptor DESC_CLOSED_FOLDER = Utils.createDescriptor(T_OBJ, "closed_folder.png");
	
	public static final ImageDescriptor F_LAZY_RESOURCES_NOTIFICATION_LIGHT = Utils.createDescriptor(T_ACT, "lazy_resources_light.png");
	public static final ImageDescriptor F_LAZY_RESOURCES_NOTIFICATION_DARK = Utils.createDescriptor(T_ACT, "lazy_resources_dark.png");

	/**
	 * The factory-override component instance reads its own file, separate from
	 * XVM_COMPONENT_INSTANCE's xvm_component_instance_obj.png.
	 */
	public static final ImageDescriptor XVM_COMPONENT_FACTORY_OVERRIDE_INSTANCE = Utils.createDescriptor(T_OBJ, "xvm_component_instance_factory_override_obj.png");
	public static final ImageDescriptor WAVE_FILE = Utils.createDescriptor(T_OBJ, "wave_file.png");
	public static final ImageDescriptor WAVE_ADD = Utils.createDescriptor(T_OBJ, "wave_add.png");
	public static final ImageDescriptor WAVE_ADD_ALL = Utils.createDescriptor(T_OBJ, "wave_add_all.png");
	/**
	 * Wave export and import read export_config.png and import_config.png, file names that carry
	 * no wave prefix.
	 */
	public static final ImageDescriptor WAVE_EXPORT = Utils.createDescriptor(T_OBJ, "export_config.png");
	public static final ImageDescriptor WAVE_IMPORT = Utils.createDescriptor(T_OBJ, "import_config.png");
	/**
	 * Theme pairs appear twice in the wave group, WaveDrom export and colour mode, each with a
	 * _LIGHT_THEME and a _DARK_THEME field reading separate files.
	 */
	public static final ImageDescriptor WAVEFORM_EXPORT_AS_WAVEDROM_LIGHT_THEME = Utils.createDescriptor(T_OBJ, "export_as_wavedrom_light_theme.png");
	public static final ImageDescriptor WAVEFORM_EXPORT_AS_WAVEDROM_DARK_THEME = Utils.createDescriptor(T_OBJ, "export_as_wavedrom_dark_theme.png");
	public static final ImageDescriptor WAVE_COUNT_EDGES = Utils.createDescriptor(T_OBJ, "count_edges.png");
	public static final ImageDescriptor WAVE_JUMP_TO_TIME = Utils.createDescriptor(T_OBJ, "jump_to_time.png");
	public static final ImageDescriptor WAVE_SEPARATOR = Utils.createDescriptor(T_OBJ, "separator.png");
	public static final ImageDescriptor WAVE_SIGNAL_GROUPS = Utils.createDescriptor(T_OBJ, "signal_groups.png");
	public static final ImageDescriptor WAVE_FIT_CURSORS = Utils.createDescriptor(T_OBJ, "zoom_to_fit_cursors.png");
	/**
	 * The only wave entry read from act16; every other field in this wave and log viewer run reads
	 * from obj16.
	 */
	public static final ImageDescriptor WAVE_WIEW_DETACH_ATTACH = Utils.createDescriptor(T_ACT, "wave-view-signals-panel-detach.png");
	public static final ImageDescriptor WAVE_FILE_PIN = Utils.createDescriptor(T_OBJ, "wave_file_pin.png");
	public static final ImageDescriptor WAVE_NEW_GROUP = Utils.createDescriptor(T_OBJ, "wave_new_group.png");
	public static final ImageDescriptor WAVE_JUMP_TO_TIME_LOGVIEWER = Utils.createDescriptor(T_OBJ, "jump_to_time_logviewer.png");
	public static final ImageDescriptor WAVEFORM_COLOR_MODE_LIGHT_THEME = Utils.createDescriptor(T_OBJ, "color_mode_light.png");
	public static final ImageDescriptor WAVEFORM_COLOR_MODE_DARK_THEME = Utils.createDescriptor(T_OBJ, "color_mode_dark.png");
	/**
	 * The log viewer has normal, gray and pinned forms; the pin form parallels WAVE_FILE_PIN for
	 * wave files.
	 */
	public static final ImageDescriptor LOGVIEWER_FILE = Utils.createDescriptor(T_OBJ, "logviewer.png");
	public static final ImageDescriptor LOGVIEWER_FILE_GRAY = Utils.createDescriptor(T_OBJ, "logviewer_gray.png");
	public static final ImageDescriptor LOGVIEWER_FILE_PIN = Utils.createDescriptor(T_OBJ, "logviewer_pin.png");
	
	/**
	 * The AI icons read ai- prefixed obj16 files except AI_SHOW_MORE, which reads more.png.
	 */
	public static final ImageDescriptor AI_ASSISTANT = Utils.createDescriptor(T_OBJ, "ai-assistant.png");
	public static final ImageDescriptor AI_NEW_CHAT = Utils.createDescriptor(T_OBJ, "ai-new-chat.png");
	public static final ImageDescriptor AI_SAVE_BLUEPRINT = Utils.createDescriptor(T_OBJ, "ai-save-blueprint.png");
	public static final ImageDescriptor AI_BLUEPRINTS_LIBRARY = Utils.createDescriptor(T_OBJ, "ai-blueprints-library.png");
	public static final ImageDescriptor AI_SHOW_HISTORY = Utils.createDescriptor(T_OBJ, "ai-show-history.png");
	public static final ImageDescriptor AI_SHOW_LAST_CHAT = Utils.createDescriptor(T_OBJ, "ai-show-last-chat.png");
	public static final ImageDescriptor AI_SHOW_MORE = Utils.createDescriptor(T_OBJ, "more.png");
	/**
	 * Reads comment.png from obj16, a file whose name differs from the field's.
	 */
	public static final ImageDescriptor SHOW_NOTIFICATIONS = Utils.createDescriptor(T_OBJ, "comment.png");
	public static final ImageDescriptor AI_DEFAULT_MODEL = Utils.createDescriptor(T_OBJ, "ai-default-model.png");
	
	/**
	 * Per-language aliases of the outline icons, used where elements are grouped by language
	 * (Verilog, VHDL, e). They must stay below the descriptors they name.
	 */
	public static final ImageDescriptor VLOG_MODULE = OUTLINE_MODULE;
	public static final ImageDescriptor VLOG_INTERFACE = OUTLINE_INTERFACE;
	public static final ImageDescriptor VLOG_PROGRAM = OUTLINE_PROGRAM;
	/**
	 * VLOG_MACRO and EDT_MACRO both copy MACROS, so the two languages share one object for macros,
	 * read from act16.
	 */
	public static final ImageDescriptor VLOG_MACRO = MACROS;
	/**
	 * Copies PREPROC_DEFINE, not any of the DEFINE_AS* variants, so a change to preproc_define.png
	 * reaches this field too.
	 */
	public static final ImageDescriptor VLOG_DEFINE = PREPROC_DEFINE;
	public static final ImageDescriptor VLOG_LIBRARY = OUTLINE_LIBRARY;
	public static final ImageDescriptor VLOG_PACKAGE = OUTLINE_PACKAGE;
	/**
	 * Copies the general ASSERT descriptor rather than one of the OUTLINE_ASSERT_* kinds, so it
	 * follows assert_obj.png.
	 */
	public static final ImageDescriptor VLOG_ASSERTION = ASSERT;
	public static final ImageDescriptor VLOG_COVERGROUP = OUTLINE_COVERGROUP;
	/**
	 * VLOG_LIBRARY and this field copy the same OUTLINE_LIBRARY, so they are one object;
	 * VHDL_PACKAGE below, with VLOG_PACKAGE and EDT_PACKAGE, likewise all copy OUTLINE_PACKAGE.
	 */
	public static final ImageDescriptor VHDL_LIBRARY = OUTLINE_LIBRARY;
	public static final ImageDescriptor VHDL_ENTITY = OUTLINE_ENTITY;
	public static final ImageDescriptor VHDL_PACKAGE = OUTLINE_PACKAGE;
	public static final ImageDescriptor EDT_MACRO = MACROS;
	public static final ImageDescriptor EDT_COVERGROUP = OUTLINE_COVERGROUP;
	/**
	 * Copies CHECK, whose check_obj.png OUTLINE_ASSERT_IMMEDIATE also reads through its own call.
	 */
	public static final ImageDescriptor EDT_CHECK = CHECK;
	public static final ImageDescriptor EDT_PACKAGE = OUTLINE_PACKAGE;
	/**
	 * Copies XVM_TEST, so the e test icon is the same object as the XVM test icon.
	 */
	public static final ImageDescriptor EDT_TEST = XVM_TEST;
	
}
