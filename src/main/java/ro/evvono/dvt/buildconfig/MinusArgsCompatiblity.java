/*
 * Answers questions about command-line minus options found in build configurations: how many
 * following tokens an option takes as its arguments, whether it is a known option, whether its
 * name must be matched case-sensitively, and whether its argument is itself a directive. All
 * answers come from two immutable tables built once when the class loads, so the static methods
 * share read-only state and can be called in any order. ARGS_MAP keys are option names without the
 * leading dash, while TAKES_DIRECTIVE_AS_ARG and isIusCaseSensitive work on directives that still
 * carry the dash. Callers must strip or keep the dash to match each method.
 */
package ro.evvono.dvt.buildconfig;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

/**
 * ARGS_MAP maps each option name to either an Integer argument count or an ImmutableMap from
 * ToolCompat to Integer, for options whose count differs between tools, such as "R" or "msglimit".
 * Lookups are case-sensitive, and several names exist in both cases with different entries, such
 * as "R" and "r" or "L" and "l". Every key must be unique, because ImmutableMap.Builder.build()
 * throws on a duplicate key and the class would then fail to initialize. Options with count 0 act
 * as flags; "gen_xml", "vcd2vpd" and "vpd2vcd" take two tokens.
 */
public class MinusArgsCompatiblity implements IBuildConfigParserConstants {

	/*
	 * Number of arguments taken by each minus option; a map value holds per-tool counts.
	 */
	private static final Map<String, Object> ARGS_MAP = new ImmutableMap.Builder<String, Object>()
			.put("assert", ImmutableMap.of(ToolCompat.VCS_VHDLAN, 1, ToolCompat.VCS_VLOGAN, 1))
			.put(
					"R",
					new ImmutableMap.Builder<ToolCompat, Integer>().put(ToolCompat.IUS_IRUN, 0)
							.put(ToolCompat.XCELIUM_XRUN, 0).put(ToolCompat.DVT, 0).put(ToolCompat.QUESTA_VLOG, 1)
							.put(ToolCompat.QUESTA_VCOM, 1).put(ToolCompat.QUESTA_QRUN, 1).build())
			.put("override_timescale", 1)
			.put("msglimit", ImmutableMap.of(ToolCompat.IUS_IRUN, 0, ToolCompat.QUESTA_QRUN, 1))
			.put("l", 1).put("L", 1).put("D", 1).put("I", 1).put("vcs_assert", 1).put("w", 1).put("licwait", 1)
			.put("no_error", 1).put("setenv", 1).put("amscompilefile", 1).put("imacros", 1).put("include", 1)
			.put("ams", 0).put("sv_lib", 1).put("sv_root", 1).put("sv_liblist", 1).put("csv", 1).put("error", 1)
			.put("warning", 1).put("note", 1).put("suppress", 1).put("limit", 1).put("cuname", 1).put("coveropt", 1)
			.put("dpiheader", 1).put("DPIHEADER", 1).put("Epretty", 1).put("Edebug", 1).put("G", 1).put("Lf", 1)
			.put("line", 1).put("modelsimini", 1).put("pslfile", 1).put("scdpiheader", 1).put("writetoplevels", 1)
			.put("gen_xml", 2).put("mvchome", 1).put("pa_upf", 1).put("cover", 1)
			.put("autoorder", 0).put("cdebug", 0).put("uvmlibrary", 1).put("cleanlib", 0).put("outdir", 1)
			.put("allowduplicatefiles", 0)		
			.put("designfile", 1).put("elab", 0).put("elab_cont", 0).put("jcomp", 1).put("load_elab", 1)
			.put("optimize", 0).put("parallel", 0).put("qwavedb", 0)			
			.put("simulate", 0).put("uvmcontrol", 0).put("visualizer", 0)
			.put("fatal", 1).put("env", 1).put("history", 0).put("logfile", 1).put("script", 1)
			.put("precompile", 0).put("refreshlibs", 0).put("scgenmod", 0)
			.put("sclink", 1).put("dpilib", 1).put("dpioutoftheblue", 1)
			.put("usecmdlineorder", 0).put("sv_seed", 1)
			.put("msglimitcount", 1)
			.put("do", 1).put("wreal", 1).put("ams_discipline", 1).put("as", 1).put("ASFLAGS", 1).put("cc", 1)
			.put("CC", 1).put("CFLAGS", 1)			
			.put("cflags", 1).put("cm", 1).put("cm_assert_hier", 1).put("cm_cond", 1).put("cm_constfile", 1)
			.put("cm_fsmcfg", 1).put("cm_fsmopt", 1).put("cm_fsmresetfiltser", 1).put("cm_hier", 1).put("cm_libs", 1)
			.put("cm_line", 1).put("cm_tgl", 1).put("cm_dir", 1).put("cm_glitch", 1).put("cm_log", 1).put("cm_name", 1)
			.put("cm_tglfile", 1).put("cpp", 1).put("dve_opt", 1).put("e", 1).put("f", 1).put("F", 1).put("file", 1)
			.put("ignore", 1).put("ld", 1).put("LDFLAGS", 1).put("liblist", 1).put("lmc-swift-template", 1)
			.put("load", 1).put("ntb_define", 1).put("ntb_filext", 1).put("ntb_incdir", 1).put("ntb_opts", 1)
			.put("ntb_sfname", 1).put("ntb_sname", 1).put("ntb_vipext", 1).put("o", 1).put("ova_cov_hier", 1)
			.put("ova_file", 1)
			.put("P", 1).put("parameters", 1)
			.put("syslib", 1).put("v", 1).put("y", 1).put("a", 1).put("E", 1).put("grw", 1).put("i", 1)
			.put("ova_cov_name", 1).put("ova_cov_db", 1).put("ova_max_fail", 1).put("ova_max_success", 1)
			.put("ova_simend_max_fail", 1). put("vcd", 1).put("k", 1)
			.put("ova_name", 1).put("vcd2vpd", 2).put("vpd2vcd", 2).put("upf", 1)
			.put("a_ext", 1).put("access", 1).put("add_seq_delay", 1).put("afile", 1).put("amsconnrules", 1)
			.put("amsdir", 1).put("amspartinfo", 1).put("amsvhdl_ext", 1).put("amsvlog_ext", 1).put("analogcontrol", 1)
			.put("aps_args", 1).put("armfm", 1).put("as_ext", 1).put("asext", 1).put("bb_list", 1)
			.put("bb_sigsize", 1).put("bbcell", 1).put("bbinst", 1).put("bblist", 1).put("bind_top", 1)
			.put("binding", 1).put("c_ext", 1).put("catcxxsize", 1).put("ccext", 1).put("cdslib", 1).put("check", 1)
			.put("conffile", 1).put("confname", 1).put("conn_status_log", 1).put("connectivity", 1)
			.put("controlassert", 1).put("controlrelax", 1).put("vlogcontrolrelax", 1).put("covdesign", 1)
			.put("covdut", 1).put("coverage", 1).put("covfile", 1).put("covscope", 1).put("covtest", 1)
			.put("covworkdir", 1).put("cpp_ext", 1).put("cxxext", 1).put("debugscript", 1).put("debug_opts", 1)
			.put("default_ext", 1).put("define", 1).put("defineall", 1).put("defparam", 1).put("delay_mode", 1)
			.put("design_facts_file", 1).put("design_info", 1).put("design_top", 1).put("disable_option", 1)
			.put("discipline", 1).put("disres", 1).put("distcompjobs", 1).put("distplat", 1).put("dpiimpheader", 1)
			.put("DPIIMPHEADER", 1).put("dssdrivers", 1).put("dumpports_format", 1).put("dumptiming", 1)
			.put("dut_prof", 1).put("dynlib_ext", 1).put("e_ext", 1).put("e_uvmpkg", 1).put("errfile", 1)
			.put("errormax", 1).put("extbind", 0).put("extend_replay", 1).put("extend_tcheck_data_limit", 1)
			.put("extend_tcheck_reference_limit", 1).put("extendsnap", 1).put("formalbuildargs", 1)
			.put("formalverifierargs", 1).put("format", 1).put("gb_list", 1).put("gcc_vers", 1).put("gdbpath", 1)
			.put("genafile", 1).put("generic", 1).put("genhref", 1).put("gpg", 1).put("harvest_replay", 1)
			.put("hdlvar", 1).put("helpsubject", 1).put("helpwidth", 1).put("host", 1).put("href", 1)
			.put("ignore_pragma", 1).put("incdir", 1).put("incrtop", 1).put("input", 1).put("insert", 1)
			.put("inst_top", 1).put("ixcomargs", 1).put("layout", 1).put("level", 1).put("libext", 1)
			.put("libmap", 1).put("libname", 1).put("linksysc", 1).put("loadcfc", 1).put("loadfmi", 1)
			.put("loadpli1", 1).put("loadpli", 1).put("loadpli1sim", 1).put("loadsc", 1).put("loadvhpi", 1)
			.put("loadvpi", 1).put("log", 1).put("log_amsspice", 1).put("log_hal", 1).put("log_iev", 1)
			.put("log_ifv", 1).put("log_ixcom", 1).put("log_ncelab", 1).put("log_ncprotect", 1)
			.put("log_ncsc_run", 1).put("log_ncsim", 1).put("log_ncvhdl", 1).put("log_ncvlog", 1).put("log_svpp", 1)
			.put("log_vhan", 1).put("log_vlan", 1).put("log_xedebug", 1).put("loop_unroll_size", 1).put("loopsize", 1)
			.put("lps_cpf", 1).put("lps_log_verbose", 1).put("lps_logfile", 1).put("lps_sim_verbose", 1)
			.put("lps_stime", 1).put("lps_verbose", 1).put("lps_vplan", 1).put("makelib", 1).put("makelibpost", 1)
			.put("makeuvclib", 1).put("matchinst", 1).put("mcmaxcores", 1).put("memsize", 1)
			.put("mltypemap_input", 1).put("modelincdir", 1).put("modelpath", 1).put("name", 1)
			.put("ncb_environment", 1).put("ncb_file", 1).put("ncb_filter", 1).put("ncb_format", 1)
			.put("ncb_order", 1).put("ncb_report", 1).put("ncb_sortby", 1).put("ncelabargs", 1)
			.put("ncelabexe", 1).put("ncerror", 1).put("ncfatal", 1).put("ncinitialize", 1)
			.put("nclibdirname", 1).put("nclibdirpath", 1).put("ncprotect_file", 1).put("ncsc_msgs", 1)
			.put("ncsc_runargs", 1).put("ncsimargs", 1).put("ncsimexe", 1).put("ncuid", 1).put("ncvhdlargs", 1)
			.put("ncvlogargs", 1).put("nocheck", 1).put("notefile", 1)
			.put("nowarn", 1).put("ntc_level", 1).put("ntc_tolerance", 1).put("o_ext", 1)
			.put("objext", 1).put("omicheckinglevel", 1).put("ovmhome", 1).put("ovmtest", 1)
			.put("ovmtop", 1).put("pkgsearch", 1).put("plimapfile", 1).put("ppdb", 1).put("precompiled_headers", 1)
			.put("primlibdir", 1).put("primname", 1).put("primsnap", 1).put("primtop", 1).put("processor", 1)
			.put("profoutput", 1).put("propdir", 1).put("propfile", 1).put("propfile_sc", 1).put("propfile_vhdl", 1)
			.put("propfile_vlog", 1).put("propsc_ext", 1).put("propspath", 1).put("propvhdl_ext", 1)
			.put("propvlog_ext", 1).put("pulse_e", 1).put("pulse_int_e", 1).put("pulse_int_r", 1).put("pulse_r", 1)
			.put("r", 1).put("read_lib", 1).put("read_tlf", 1).put("reflib", 1).put("refuvclib", 1).put("rmkeyword", 1)
			.put("rulefile", 1).put("rulelib", 1)
			.put("sa_force_list", 1).put("savechoice", 1)
			.put("sc_main_stacksize", 1).put("sc_thread_stacksize", 1).put("scerror", 1).put("scfatal", 1)
			.put("scgafap", 1).put("scope_discipline", 1).put("scparameter", 1).put("scprocessorder", 1)
			.put("scregisterproberecordall", 1).put("scsynceverydelta", 1).put("sctlmdbname", 1).put("sctlmmmap", 1)
			.put("sctop", 1).put("scverbosity", 1).put("sdf_cmd_file", 1).put("sdf_file", 1).put("sdf_precision", 1)
			.put("sdfdir", 1).put("seed", 1).put("seq_udp_delay", 1).put("setdiscipline", 1).put("simcompatible_ams", 1)
			.put("simincfile", 1).put("simlogsize", 1).put("simvisargs", 1).put("smartscript", 1).put("snapshot", 1)
			.put("sncompargs", 1).put("sndefine", 1).put("sndynload", 1).put("sndynname", 1).put("snheader", 1)
			.put("snheaderargs", 1).put("snini", 1).put("snload", 1).put("snpath", 1).put("snprerun", 1)
			.put("snprofileargs", 1).put("snseed", 1).put("snset", 1).put("snshlib", 1).put("snstage", 1)
			.put("sntimescale", 1).put("solver", 1).put("sparsearray", 1).put("spec", 1)
			.put("spectre_argfile_spp", 1).put("spectre_args", 1).put("spice_ext", 1).put("stacksize", 1)
			.put("svperf", 1).put("svppargs", 1).put("svpptestcase", 1).put("svrnc", 1).put("svseed", 1)
			.put("systemc_args", 1).put("sysv_ext", 1).put("testcoverage", 1).put("tfile", 1)
			.put("timescale", 1).put("top", 1).put("topic", 1)
			.put("ultrasim_args", 1).put("usearch", 1).put("usechoice", 1).put("useconf", 1).put("uselicense", 1)
			.put("uselic", 1).put("useview", 1).put("uvc_patch", 1).put("uvmhome", 1).put("uvmexthome", 1)
			.put("uvmtest", 1).put("uvmtop", 1)
			.put("vhanargs", 1).put("vhcfg_ext", 1).put("vhdl_ext", 1).put("vhdl_time_precision", 1).put("vhdlext", 1)
			.put("vhdltop", 1).put("view", 1).put("vlanargs", 1).put("vlog95_ext", 1).put("vlog_ext", 1)
			.put("vlogext", 1).put("vpicompat", 1).put("vtimescale", 1).put("warnfile", 1).put("warnmax", 1)
			.put("work", 1).put("wreal_coerce", 1).put("wreal_resolution", 1).put("0", 0).put("2002", 0).put("2008", 0)
			.put("32", 0).put("64", 0).put("64bit", 0).put("87", 0).put("93", 0).put("abvevalnochange", 0)
			.put("abvfailurelimit", 0).put("abvfinishlimit", 0).put("abvglobalfailurelimit", 0)
			.put("abvnoassertamalg", 0).put("abvnorangeopt", 0).put("abvnostatechange", 0).put("abvoff", 0)
			.put("abvrecordcoverall", 0).put("abvrecorddebuginfo", 0).put("abvrecordvacuous", 0).put("abvsvasampopt", 0)
			.put("abvwaitvarchange", 0).put("accessreg", 0).put("accu_path_delay", 0).put("accu_path_verbose", 0)
			.put("acg", 0).put("addievlic", 0).put("alias_module", 0).put("allowredefinition", 0)
			.put("always_trigger", 0).put("ampscript", 0).put("amsfastspice", 0).put("ams_iereport", 0)
			.put("amsmatlab", 0).put("amssie", 0).put("amsstd", 0).put("amsvivalog", 0).put("anno_simtime", 0)
			.put("append_key", 0).put("append_log", 0).put("arr_access", 0).put("assert_count_traces", 0)
			.put("assert_logging_error_off", 0).put("assert_sc", 0).put("assert_vhdl", 0).put("assert_vlog", 0)
			.put("autoprotect", 0).put("batch", 0).put("bb_celldefine", 0).put("bb_gen", 0).put("bb_nonsynth", 0)
			.put("bb_unbound_comp", 0).put("bbverbose", 0).put("bb_vital", 0).put("bbox_create", 1)
			.put("bbox_link", 1)
			.put("bindAtCompile", 0).put("bindAtLoad", 0).put("C", 0).put("catcxx", 0)
			.put("categories", 0).put("cbprofile", 0).put("ccargs", 0).put("ccflags", 1).put("cd_lexpragma", 0)
			.put("cdn_vip_root", 1).put("cds_implicit_tmpdir", 1).put("cds_implicit_tmponly", 0).put("cds_vip_noauto", 0)
			.put("cedriversloads", 0).put("ceprobes", 0).put("cereport", 0).put("ceverbose", 0).put("checkargs", 0)
			.put("check_synthesis", 0).put("checktasks", 0).put("chkdigdisp", 0).put("clean", 0).put("cm_count", 0)
			.put("cm_ignorepragmas", 0).put("cm_noconst", 0).put("cm_pp", 0).put("cm_resetfilter", 0).put("comb_depth", 0)
			.put("comp64", 0).put("compat", 0).put("compcnfg", 0).put("compile", 0).put("compile_sw", 0)
			.put("compile_uselibs", 0).put("confflat", 0).put("confhier", 0).put("constimmedassert", 0)
			.put("convertallparams", 0).put("covbaserun", 0).put("covdb", 0).put("covercells", 0).put("coverdeglitch", 0)
			.put("coverenhanced", 0).put("coverexcludedefault", 0).put("coverfec", 0).put("coverreportcancelled", 0)
			.put("coverrespecthandl", 0).put("coversub", 0).put("coverudp", 0).put("covmodeldir", 0).put("covnomodeldump", 0)
			.put("covoverwrite", 0).put("cpost", 0).put("crshell", 0).put("ccwarn", 1)
			.put("date", 0).put("debug", 0).put("debug_all", 0).put("debugVA", 0).put("default_delay_mode", 0)
			.put("default_spice_oomr", 0).put("defercheck", 0).put("deferSubpgmCheck", 0).put("deglitchalways", 0)
			.put("delay_trigger", 0).put("delay_udp_ncinitialize", 0).put("delta_sequdp_delay", 0).put("denalipath", 1).put("disable_afa", 0)
			.put("disable_block", 0).put("disable_bus", 0).put("disable_conditional_block", 0)
			.put("disable_conditional_deadcode", 0).put("disable_deadcode", 0).put("disable_enht", 0)
			.put("disable_fsm", 0).put("disableoig", 0).put("disable_rangeoverflow", 0).put("disable_xcheck", 0)
			.put("discapf", 0).put("distcomp", 0).put("distcompargs", 0).put("dms_wreal_init", 1).put("doc", 0).put("dpi", 0)
			.put("dpicppinstall", 0).put("dpicpppath", 1).put("dpiforceheader", 0)
			.put("dpi_void_task", 0).put("dresolution", 0).put("dutinst", 0).put("dynamic", 0).put("dynvhpi", 0)
			.put("efence", 0).put("efenceelab", 0).put("efencepfree", 0).put("elab_compile", 0).put("elaborate", 0)
			.put("elabprofile", 0).put("enable_afa_clock", 0).put("enableoig", 0).put("enable_togglecheck", 0).put("end", 0)
			.put("endfilemap", 0).put("endlib", 0).put("endsnstage", 0).put("enterprise", 0).put("enumfirstinit", 0)
			.put("epulse_neg", 0).put("epulse_no_msg", 0).put("epulse_noneg", 0).put("epulse_ondetect", 0)
			.put("epulse_onevent", 0).put("errtcl_verbose", 0).put("escapedname", 0).put("exclude_file", 0).put("exit", 0)
			.put("expand", 0).put("explicit", 0).put("extassertmsg", 0).put("extendedtogglemode", 0)
			.put("fecudpeffort", 0).put("filemap", 0).put("forceelab", 0).put("force_refresh", 0).put("fsmimplicittrans", 0)
			.put("fsmmultitrans", 0).put("fsmresettrans", 0).put("fsmsingle", 0).put("fsmverbose", 0).put("fsmxassign", 0)
			.put("full64", 0).put("g", 0).put("gateloopwarn", 0).put("gdb", 0).put("gdbelab", 0).put("gdbsh", 0)
			.put("gen_asm", 0).put("genassert_synth_pragma", 0).put("gen_c", 0).put("gen_obj", 0).put("gnoforce", 0)
			.put("gnu", 0).put("gui", 0).put("gverbose", 0).put("h", 0).put("hal", 0).put("halargs", 0)
			.put("halsynth_detailcheck", 0).put("halsynth_nxg", 0).put("hazards", 0).put("help", 0).put("helpalias", 0)
			.put("helpall", 0).put("helpargs", 0).put("helpfileext", 0).put("helphelp", 0).put("helpncverilog", 0)
			.put("helpshowmin", 0).put("helpshowsubject", 0).put("helpusage", 0).put("helpverbose", 0).put("hw", 0)
			.put("ial", 0).put("ID", 0).put("iedebug_info", 0).put("ieee1364", 0).put("ieinfo", 0).put("iereport", 0)
			.put("iev", 0).put("ifv", 0).put("ignoredefaultbinding", 0).put("ignore_defexpr", 0).put("ignore_extrachar", 0)
			.put("ignore_spice_oomr", 0).put("ignoreStandardRealVector", 0).put("ignorevitalerrors", 0).put("import", 0)
			.put("incr", 0).put("incrhasvhdl", 0).put("initbiopz", 0).put("initbpx", 0).put("initmem0", 0).put("initmem1", 0)
			.put("initoutcompositeparam", 0).put("initreg0", 0).put("initreg1", 0).put("initzero", 0).put("intelligen", 0)
			.put("intermod_path", 0).put("iprof", 0).put("iusld", 0).put("iusldno", 0).put("j", 0).put("jrdrs", 0)
			.put("just", 0).put("lexpragma", 0).put("lib_binding", 0).put("libcell", 0).put("libmap_verbose", 0)
			.put("liborder", 0).put("librescan", 0).put("libverbose", 0).put("licqueue", 0).put("linedebug", 0).put("lint", 0)
			.put("lintpragma", 0).put("list", 0).put("lmcswift", 0).put("lmcswifttemplate", 0).put("location", 0).put("lower", 0)
			.put("lowercasepragma", 0).put("lowercasepslpragma", 0).put("lps_1801", 1)
			.put("lps_alt_srr", 0).put("lps_assign_ft_buf", 0).put("lps_blackboxmm", 0).put("lps_cellrtn_off", 0)
			.put("lps_dtrn_min", 0).put("lps_enum_rand_corrupt", 0).put("lps_enum_right", 0).put("lp_sim_cmd", 0)
			.put("lps_int_nocorrupt", 0).put("lps_isofilter_verbose", 0).put("lps_iso_off", 0).put("lps_isoruleopt_warn", 0)
			.put("lps_iso_verbose", 0).put("lps_modules_wildcard", 0).put("lps_mtrn_min", 0).put("lps_mvs", 0)
			.put("lps_notlp", 0).put("lps_no_xzshutoff", 0).put("lps_off", 0).put("lps_pmcheck_only", 0).put("lps_pmode", 0)
			.put("lps_psn_verbose", 0).put("lps_rtn_lock", 0).put("lps_rtn_off", 0).put("lps_simctrl_on", 0)
			.put("lps_srfilter_verbose", 0).put("lps_srruleopt_warn", 0).put("lps_stdby_nowarn", 0).put("lps_stl_off", 0)
			.put("lps_upcase", 0).put("lps_verify", 0).put("lrmclassinit", 0).put("lrmconfigvis", 0).put("Marchive", 0)
			.put("maxdelays", 0).put("maxlevels", 1)
			.put("maxfecrows", 0).put("max_tchk_errors", 0).put("max_always_prune", 1).put("maxudprows", 0)
			.put("mccodegen", 0).put("mcdump", 0).put("Mdelete", 0).put("memdetail", 0)
			.put("mfcu", 0).put("mhdl", 0).put("mindelays", 0).put("mixedansiports", 0).put("mixed_bus_opt", 0)
			.put("mixedsvvh", 0).put("mixesc", 0).put("mkprimsnap", 0).put("mlc", 0).put("Mlib", 0).put("ml_ovm", 0)
			.put("mltypemap_tcl", 0).put("ml_uvm", 0).put("Mmakeprogram", 0).put("multiclk", 0).put("multisource_int_delays", 0)
			.put("multview", 0).put("Mupdate", 0).put("namemap_mixgen", 0).put("native", 0).put("nbacount", 0)
			.put("ncb_nodefaultenv", 0).put("ncdebug", 0).put("ncelab_args", 0).put("ncelabfile", 0).put("ncls_all", 0)
			.put("ncls_dep", 0).put("ncls_so", 0).put("ncls_ss", 0).put("ncshare", 0).put("ncsim_args", 0).put("ncsimfile", 0)
			.put("ncvhdl_args", 0).put("ncvlog_args", 0).put("negdelay", 0).put("nettype_port_relax", 0).put("neverwarn", 0)
			.put("no1164", 0).put("noaccel", 0).put("noamsstd", 0).put("noassert", 0).put("noassert_synth_pragma", 0)
			.put("noautosdf", 0).put("nobinding", 0).put("nobuiltin", 0).put("nocasestaticerror", 0).put("nocifcheck", 0)
			.put("noconstimmedassert", 0).put("nocopyright", 0).put("nocovercells", 0).put("nocoverexcludedefault", 0)
			.put("nocoverfec", 0).put("nocoverrespecthandl", 0).put("nocovershort", 0).put("nocoversub", 0).put("nocoverudp", 0)
			.put("no_cross_def_bind", 0).put("nodbgsym", 0).put("nodeadcode", 0).put("nodebug", 0).put("nodefbopen", 0)
			.put("noDeferSubpgmCheck", 0).put("nodeglitchalways", 0).put("nodep", 0).put("no_design_facts", 0)
			.put("nodistcomp", 0).put("noedg", 0).put("noelab", 0).put("noesp", 0).put("nofsmimplicittrans", 0)
			.put("nofsmresettrans", 0).put("nofsmsingle", 0).put("nofsmxassign", 0).put("nohal", 0).put("nohalcheck", 0)
			.put("nohalstruct", 0).put("nohalsynth", 0).put("noievlic", 0).put("noincr", 0).put("noIncrComp", 0)
			.put("noindexcheck", 0).put("noinitoutcompositeparam", 0).put("noipd", 0).put("nokey", 0).put("nolibcell", 0)
			.put("nolicpromote", 0).put("nolicsuspend", 0).put("noline", 0).put("nolink", 0).put("nolog", 0).put("nologo", 0)
			.put("nomempack", 0).put("nomxindr", 0).put("noneg_tchk", 0).put("nonotifier", 0).put("nontcglitch", 0)
			.put("noothersstaticerror", 0).put("noparamerr", 0).put("nopragmas", 0).put("nopragmawarn", 0).put("nopsl", 0)
			.put("norangecheck", 0).put("norebuild", 0).put("noremovescratch", 0).put("nortis", 0).put("norundbg", 0)
			.put("noscsynceverydelta", 0).put("noscv", 0).put("no_sdfa_header", 0).put("nosdfstats_log", 0)
			.put("nosearch", 0).put("noshowsubprograms", 0).put("nosncomp", 0).put("nosource", 0).put("nospecify", 0)
			.put("nostdout", 0).put("no_tchk_msg", 0).put("no_tchk_xgen", 0).put("notice", 0).put("notimezeroasrtmsg", 0)
			.put("notimingchecks", 0).put("notlm", 0).put("noupdate", 0).put("nov93", 0).put("novic", 0).put("novital", 0)
			.put("novitalaccl", 0).put("novitalcheck", 0).put("novopt", 0).put("no_vpd_msg", 0).put("no_vpd_xgen", 0)
			.put("noxilinxaccl", 0)
			.put("ntb", 0).put("ntb_cmp", 0).put("ntb_noshell", 0).put("ntb_shell_only", 0)
			.put("ntb_spath", 0).put("ntb_vl", 0).put("ntc_neglim", 0).put("ntcnotchks", 0).put("ntc_path", 0)
			.put("ntc_poslim", 0).put("ntc_verbose", 0).put("O0", 0).put("O1", 0).put("O2", 0).put("O3", 0)
			.put("O4", 0).put("O5", 0).put("oldconfigvis", 0).put("olddeposit", 0).put("oldsv", 0).put("outf", 0)
			.put("ovac", 0).put("ova_cov", 0).put("ova_cov_events", 0).put("ova_debug", 0).put("ova_enable_diag", 0)
			.put("ova_filter", 0).put("ova_filter_last", 0).put("ova_filter_past", 0).put("ova_inline", 0)
			.put("ova_lint", 0).put("ova_lint_magellan", 0).put("ova_quiet", 0).put("ova_report", 0).put("ova_success", 0)
			.put("ova_verbose", 0).put("overridecflags", 0).put("override_precision", 0).put("overwrite", 0)
			.put("ovl", 1).put("ovm", 0).put("ovmlinedebug", 0).put("ovmnoautocompile", 0).put("ovp", 0).put("ovphome", 0)
			.put("parseinfo", 1).put("partialdesign", 0).put("password", 0).put("pathpulse", 0).put("pathtran", 0)
			.put("pedanticerrors", 0).put("performdefaultbinding", 0).put("permissive", 0).put("platform", 0)
			.put("pli_export", 0).put("plinooptwarn", 0).put("plinowarn", 0).put("pliverbose", 0).put("plusarg_save", 0)
			.put("PP", 0).put("ppe", 0).put("pragma", 0).put("prep", 0).put("prep_name", 0).put("preserve", 0).put("prffile", 0)
			.put("primparamsok", 0).put("primvhdlcompat", 0).put("print_hdl_precision", 0).put("printinfilenames", 0)
			.put("printspecs", 0).put("procsva", 0).put("profile", 0).put("profthread", 0).put("prompt", 0).put("pslext", 0)
			.put("purecov", 0).put("purecovelab", 0).put("purify", 0).put("purifyelab", 0).put("pvalue", 0).put("q", 0)
			.put("Q", 0).put("quantify", 0).put("quantifyelab", 0).put("quiet", 0).put("races", 0).put("randwarn", 0)
			.put("rangecheck", 0).put("rebuild", 0).put("redirect", 0).put("redmem", 0).put("refresh", 0)
			.put("regval", 0).put("relax", 0).put("replay", 0).put("rnm_coerce", 1).put("rnm_package", 0)
			.put("rnm_tech", 0)
			.put("rules_checked", 0).put("rules_list", 0)
			.put("run", 0).put("rv_check", 0).put("rv_nomirror", 0).put("s", 0).put("saveenv", 0)
			.put("scAllowSCFromPLI", 0).put("scautoshell", 0).put("scconfig", 0).put("scConvertWarn", 0)
			.put("sccreateviewables", 0).put("scDisableDynamicHierarchy", 0).put("scinitbidirtoz", 0).put("sc_main", 0)
			.put("scmemdebug", 0).put("scNoDestructorsInElab", 0).put("scprofcount", 0).put("screlaxparam", 0)
			.put("sctlmcheck", 0).put("sctlmnodata", 0).put("sctlmperf", 0).put("sctlmrecord", 0).put("scupdate", 0)
			.put("scv", 0).put("sdf_nocheck_celltype", 0).put("sdf_nopathedge", 0).put("sdf_nopulse", 0)
			.put("sdf_no_warnings", 0).put("sdf_orig_dir", 0).put("sdf_simtime", 0).put("sdf_specpp", 0)
			.put("sdfstats", 0).put("sdf_verbose", 0).put("sdf_worstcase_rounding", 0).put("separateConfigLibrary", 0)
			.put("sfcu", 0).put("show_forces", 0).put("showsubprograms", 0).put("showtoptype", 0).put("simprofile", 0)
			.put("sim_res", 0).put("skip", 0).put("skipprotected", 0).put("skipprotectedmodule", 0)
			.put("skipsynthoffregion", 0).put("smartdbgsym", 0).put("smartlib", 0).put("smartorder", 0)
			.put("snchecknames", 0).put("sndyn", 0).put("sndynnow", 0).put("snglobalcompargs", 0)
			.put("snlogappend", 0).put("snnoauto", 0).put("snpresv", 0).put("snprofilecpu", 0).put("snprofilemem", 0)
			.put("snquiet", 0).put("snrebuild", 0).put("snrecord", 0).put("snreplay", 0).put("snsc", 0)
			.put("snstubelab", 0).put("snsv", 0).put("snupdate", 0).put("snvhdl", 0).put("snvlog", 0)
			.put("source", 0).put("spectre_e", 0).put("spectre_spp", 0).put("specview", 0)
			.put("spicetop", 0).put("sprofile", 0).put("stats", 0).put("status", 0)
			.put("stop_on_build_error", 0).put("structural", 0).put("sv", 0)
			.put("sv05compat", 0).put("sv09compat", 0).put("sv12compat", 0).put("sverilog", 0)
			.put("svext", 0).put("svinputport", 0).put("svpkgcasesens", 0)
			.put("svpp", 0).put("sv_pragma", 0).put("syncall", 1).put("sysc", 0).put("sysv", 0)
			.put("time", 0).put("timeunit_case", 0).put("tlm2", 0).put("tlmcpu", 0).put("togglecountlimit", 0)
			.put("toggleportsonly", 0).put("togglewidthlimit", 0).put("transport_int_delays", 0).put("turbo", 0)
			.put("typdelays", 0).put("u", 0).put("ucli", 0).put("unbuffered", 0).put("uptodate_messages", 0)
			.put("use_last_ie", 0).put("usesctimeunit", 0).put("use_vpiobj", 0).put("useworklib", 0).put("uvm", 0)
			.put("uvmlinedebug", 0).put("uvmnoautocompile", 0).put("uvmnocdnsextra", 0).put("uvmnoloaddpi", 0)
			.put("V", 0).put("v1995", 0).put("v200x", 0).put("v93", 0).put("vcdextend", 0).put("vera", 0).put("vera_dbind", 0)
			.put("verbose", 0).put("version", 0).put("vhdlelab", 0).put("vhdl_nxg", 0).put("vhdlrun", 0)
			.put("vhdlsparsearray", 0).put("vhdlsync", 0).put("vic", 0).put("vipdmax", 0).put("vipdmin", 0)
			.put("vitalmemorycheck", 0).put("vlog01compat", 0).put("vlog95compat", 0).put("vmake", 0).put("vopt", 0)
			.put("vsof_dir", 0).put("vspdebug", 0).put("Vt", 0).put("waveform_coverage", 0).put("Wcc", 0).put("Wcxx", 0)
			.put("wireasinterconnect", 0).put("wireasinterconnectverbose", 0).put("Wld", 0).put("write_metrics", 0)
			.put("xedebug", 0).put("xlifnone", 0).put("xlstyle_units", 0).put("xzcheck", 0).put("zlib", 1)
			.put("zparse", 0)
			.put("xmdebug", 0).put("xmelabfile", 0).put("xmls_all", 0).put("xmls_dep", 0).put("xmls_so", 0)
			.put("xmls_ss", 0).put("xmshare", 0).put("xmsie_verbose", 0).put("xmsieperfstat", 0).put("xmsimfile", 0)
			.put("xprof", 0).put("xprop", 1).put("xray", 0).put("xverbose", 0)
			.put("xceligen", 1).put("xedebugargs", 1).put("xfile", 1).put("xlog", 1).put("xlog_elab", 1).put("xmb_environment", 1)
			.put("xmb_file", 1).put("xmb_filter", 1).put("xmb_format", 1).put("xmb_nodefaultenv", 1).put("xmb_order", 1)
			.put("xmb_report", 1).put("xmb_sortby", 1).put("xmelabargs", 1).put("xmelabexe", 1).put("xmerror", 1)
			.put("xmfatal", 1).put("xminfo", 1).put("xmwarn", 1).put("xmhierarchy", 1).put("xminitialize", 1).put("xmlfile", 1)
			.put("xmlibdirname", 1).put("xmlibdirpath", 1).put("xmnote", 1).put("xmprotect_file", 1).put("xmsc_msgs", 1)
			.put("xmsc_runargs", 1).put("xmsienumpartitions", 1).put("xmsiepartitiontop", 1).put("xmsimargs", 1)
			.put("xmsimexe", 1).put("xmuid", 1).put("xmvhdlargs", 1).put("xmvlogargs", 1)
			.put("lps_lib_verbose", 1)
			.put("mcl", 1).put("top_action", 1)
			.build();

	/*
	 * Directives whose argument is itself taken as a directive.
	 */
	private static final Set<String> TAKES_DIRECTIVE_AS_ARG = ImmutableSet.of("-ncelabargs", "-CFLAGS", "-ccflags", "-spectre_args");

	/**
	 * Returns the number of arguments for a minus argument (ex: for "cover" it returns 1)
	 */
	public static int getNofArgsFor(String minusArg, ToolCompat toolCompat) {
		// The lookup uses the exact name passed in, so the caller must drop the leading dash
		// first: "cover" finds an entry but "-cover" does not and yields 0. The value is typed as
		// Object because it may be either a plain count or a per-tool map, and the checks below
		// pick the branch by runtime type.
		Object mapValue = ARGS_MAP.get(minusArg);
		// An option missing from the table is counted as taking no arguments, so an unknown option
		// never consumes the tokens that follow it. For example, an unlisted "foo" returns 0.
		if (mapValue == null) {
			return 0;
		}
		// A plain Integer applies to every tool and ignores toolCompat. For example, "sv_seed"
		// returns 1 and "batch" returns 0 whatever tool is given.
		if (mapValue instanceof Integer) {
			return (Integer) mapValue;
		}
		// Values in the table are built only as Integer or ImmutableMap. Any other type falls back
		// to 0, the same as an unknown option.
		if (!(mapValue instanceof Map)) {
			return 0;
		}
		// Per-tool entries are keyed by ToolCompat, so the count depends on the tool the caller
		// passes. For example, "R" yields 1 for QUESTA_VLOG, QUESTA_VCOM and QUESTA_QRUN, but 0
		// for IUS_IRUN, XCELIUM_XRUN and DVT.
		Object result = ((Map<?, ?>) mapValue).get(toolCompat);
		// A tool absent from the option's inner map gets 0, so the option behaves as a flag for
		// that tool. For example, "assert" lists only VCS_VHDLAN and VCS_VLOGAN, so with
		// QUESTA_VLOG it returns 0. The same holds for "msglimit" with any tool other than
		// IUS_IRUN or QUESTA_QRUN.
		if (result == null) {
			return 0;
		}
		// Inner maps are built as ImmutableMap<ToolCompat, Integer>, so a found entry is expected
		// to be an Integer count here.
		if (result instanceof Integer) {
			return (Integer) result;
		}
		// Reached only when an inner map holds a non-Integer value. It returns 0 like every other
		// unresolved case.
		return 0;
	}

	/**
	 * Decides whether a dash-prefixed directive must be compared with its exact letter case. It
	 * returns true for a fixed set of one-letter file and library options and for -L, -I and -D
	 * prefixed forms that are not known option names. It returns false for everything else. The
	 * directive must be non-null, because directive.length() below is called on any input that is
	 * not one of the four listed names.
	 */
	public static boolean isIusCaseSensitive(String directive) {
		// These four names are case-sensitive because the table holds different entries for their
		// lower- and upper-case forms: "f" and "F" both take 1, while "r" always takes 1 and "R"
		// takes 0 or 1 depending on the tool. This check runs first, so these names never reach
		// the length test below.
		if (Arrays.asList("-f", "-F", "-r", "-R").contains(directive)) {
			return true;
		}
		// Two-character directives such as "-L", "-I" or "-D" skip both checks and end as false.
		// Only longer directives can carry a value glued after a prefix letter.
		if (directive.length() > 2) {
			// The directive is lowercased and its first character, expected to be the dash, is
			// dropped before the lookup. A name that matches a lower-case table key in any
			// spelling is therefore treated as case-insensitive. For example, "-SV_SEED" becomes
			// "sv_seed", which is a key, so the result is false. Keys that exist only in mixed or
			// upper case, such as "Lf" or "DPIHEADER", cannot match here unless a lower-case twin
			// exists; "-DPIHEADER" still returns false through "dpiheader".
			if (ARGS_MAP.containsKey(directive.toLowerCase().substring(1))) {
				return false;
			}
			// A directive that starts with one of these prefixes but is not a known option is read
			// as the option with its value attached, so the value's case matters. For example,
			// "-Dfoo" becomes "dfoo", which is not a key, so the result is true. "-Lf" also gives
			// true here, because its lowercased form "lf" is not a key.
			if (directive.startsWith("-L") || directive.startsWith("-I") || directive.startsWith("-D")) {
				return true; // non-lower case arguments available
			}
		}
		// Everything that is neither one of the four listed names nor a glued -L, -I or -D form is
		// case-insensitive. That includes any unknown directive and any directive of length two or
		// less.
		return false;
	}

	/**
	 * Tests whether a name is a known option, using the same dash-less, case-sensitive keys as
	 * getNofArgsFor. So "cover" is contained but "-cover" is not, and "R" and "r" are separate
	 * entries. An option whose entry is a per-tool map counts as contained even when its count for
	 * a given tool is 0. This method does not take a ToolCompat.
	 */
	public static boolean contains(String directive) {
		// A present key is enough for true. The value, whether a count or a per-tool map, is not
		// inspected.
		if (ARGS_MAP.containsKey(directive)) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether a directive takes another directive as its argument.
	 * 
	 * @param arg the directive to check
	 * @return true if the directive takes a directive as its argument
	 */
	public static boolean takesDirectiveAsArgument(String arg) {
		// Unlike ARGS_MAP, the set holds names with their leading dash, so "-ncelabargs" matches
		// but "ncelabargs" does not. Matching is exact and case-sensitive: "-CFLAGS" and
		// "-ccflags" are members, but "-cflags" and "-CCFLAGS" are not. These four names are also
		// keys in ARGS_MAP with a count of 1, except "ccflags", which also has count 1. So a
		// caller can first use getNofArgsFor to take the single following token, then use this
		// check to treat that token as a directive rather than a file or value.
		return TAKES_DIRECTIVE_AS_ARG.contains(arg);
	}
}
