package ro.evvono.dvt.buildconfig;

import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.startup.core.DVTLogger;

public interface IBuildConfigParserConstants{
		enum XilinxLibName{
			UNISIM, UNIMACRO, UNIFAST, XILINXCORELIB, CPLD, SIMPRIM,
			SECUREIP_VER, UNISIMS_VER, UNIFAST_VER, UNIMACRO_VER, SIMPRIMS_VER, XILINXCORELIB_VER, UNI9000_VER, CPLD_VER,
			RETARGET, XPM,
		}

		enum XilinxHomeType{
			VIVADO, ISE,
		}

		/**
		 * Identifies a Xilinx library by its name together with the install type it comes from.
		 */
		class XilinxLib{
			private XilinxLibName fName;
			private XilinxHomeType fHomeType;

			public XilinxLib(XilinxLibName name, XilinxHomeType homeType){
				fName = name;
				fHomeType = homeType;
			}
			@Override
			public boolean equals(Object obj){
				// Two libraries are equal only when both the name and the home type match.
				if(!(obj instanceof XilinxLib lib)){
					return false;
				}
				if(fHomeType != lib.fHomeType){
					return false;
				}
				if(fName != lib.fName){
					return false;
				}
				return true;
			}

			@Override
			public int hashCode(){
				// Consistent with equals: equal libraries share both enum constants and therefore
				// the same sum.
				return fHomeType.hashCode() + fName.hashCode();
			}
		}

		enum QuestaLibName{
			MODELSIM_LIB,
		}
		/**
		 * Per library, the directives that compile it into its own work library; the ${...}
		 * references are expanded from the environment when the directives are parsed.
		 */
		static final Map<QuestaLibName, String> QUESTA_LIBRARIES = ImmutableMap.of(QuestaLibName.MODELSIM_LIB,
		"+dvt_init+dvt -work modelsim_lib +dvt_ext_map+VHDL_93+.vhd "
				+ "${DVT_SETENV_MTI_HOME} "
				+ "${MTI_HOME}/vhdl_src/modelsim_lib/mti_util.vhd "
				+ "${MTI_HOME}/vhdl_src/modelsim_lib/recording.vhd "
				+ "${MTI_HOME}/vhdl_src/modelsim_lib/transactions.vhd");

		/**
		 * Options beginning with "-l" that the tool accepts as full names, so they are not split
		 * into "-l" plus an argument.
		 */
		static final List<String> XRUN_L_ARGS = List.of(new String[]{"-largest_path_delay", "-layout", "-level",
				"-lexpragma", "-lib_binding", "-libcache", "-libcache_retention_time", "-libcell", "-libext", "-libmap",
				"-libname", "-liborder", "-librescan", "-libverbose", "-lic_used", "-license_order", "-licinfo",
				"-licqueue", "-limitinfo", "-linedebug", "-linksysc", "-lint_classify_file", "-lint_filter_file",
				"-lint_postprocess", "-lintpragma", "-list", "-load_refinement", "-loadcfc", "-loadfmi", "-loadpli1",
				"-loadpli1sim", "-loadsc", "-loadvhpi", "-loadvpi", "-location", "-log_amsspice", "-log_hal",
				"-log_ifv", "-log_ixcom", "-log_mcebuild", "-log_vhan", "-log_vlan", "-log_xedebug", "-log_xmelab",
				"-log_xmelab_ske", "-log_xmprotect", "-log_xmsc_run", "-log_xmsim", "-log_xmvhdl", "-log_xmvlog",
				"-log_xmvlog_ske", "-loop_unroll_size", "-lp_sim_cmd", "-lp_sim_info", "-lpf_off", "-lps_1801",
				"-lps_1801_msg", "-lps_ack_override", "-lps_alt_lp", "-lps_alt_srr", "-lps_ams_avref",
				"-lps_ams_connect_supply", "-lps_ams_lsr", "-lps_ams_relax_pdchk", "-lps_ams_sim", "-lps_ams_uca",
				"-lps_analyze", "-lps_assign_ft_buf", "-lps_atime", "-lps_auto_aon_module", "-lps_aux_floating_pgaon",
				"-lps_blackboxmm", "-lps_cellrtn_off", "-lps_common_options", "-lps_const_aon",
				"-lps_corrupt_time0", "-lps_cov", "-lps_cpf", "-lps_dbc", "-lps_delayvar_corrupt",
				"-lps_dtrn_min", "-lps_dut_top", "-lps_enable_assertion_ctrl", "-lps_enum_rand_corrupt",
				"-lps_enum_right", "-lps_expr_force_reapply", "-lps_find_in_cell", "-lps_force_reapply",
				"-lps_ft_graph", "-lps_gen_wildcard_style", "-lps_hier_cov", "-lps_icdb", "-lps_idss",
				"-lps_implicit_pso", "-lps_implicitpso_char", "-lps_implicitpso_nonchar", "-lps_int_index_nocorrupt",
				"-lps_int_nocorrupt", "-lps_iso_check_only", "-lps_iso_hybrid", "-lps_iso_nci", "-lps_iso_netsplit",
				"-lps_iso_off", "-lps_iso_supply_aon", "-lps_iso_verbose", "-lps_isofilter_verbose",
				"-lps_isoruleopt_warn", "-lps_isotgt_source", "-lps_lib_mfile", "-lps_lib_supply_detail",
				"-lps_lib_verbose", "-lps_libinlib_pgpin_check", "-lps_librtl_nocheck", "-lps_log_verbose",
				"-lps_logfile", "-lps_model_verbose", "-lps_module_load", "-lps_modules_wildcard", "-lps_mtrn_min",
				"-lps_mvs", "-lps_no_dbc", "-lps_no_xzshutoff", "-lps_nonstd_1801", "-lps_notlp", "-lps_off",
				"-lps_pa_model_on", "-lps_pacell_disable_ic", "-lps_pam_verbose", "-lps_pmcheck_only", "-lps_pmode",
				"-lps_power_tchecks", "-lps_psn_verbose", "-lps_pso_force_check", "-lps_pst_verbose",
				"-lps_query_cmd_alt", "-lps_query_cmd_file", "-lps_real_nocorrupt", "-lps_relax_1801",
				"-lps_relax_hierarchy", "-lps_resolution_no_message", "-lps_restore_level",
				"-lps_revert_errors2warnings", "-lps_rpr_off", "-lps_rtn_check_only", "-lps_rtn_full_lock",
				"-lps_rtn_hybrid", "-lps_rtn_lock", "-lps_rtn_off", "-lps_rtn_prec_rule", "-lps_rtn_save_lock",
				"-lps_sda_upf_dont_touch_on", "-lps_sim_verbose", "-lps_simctrl_on", "-lps_smartlog_db",
				"-lps_smartlog_enable", "-lps_snstate_hierfind", "-lps_spa_override", "-lps_srfilter_verbose",
				"-lps_srruleopt_warn", "-lps_srsn_override", "-lps_stdby_nowarn", "-lps_stime", "-lps_stl_off",
				"-lps_supply_full_on", "-lps_syntax_check", "-lps_termb_chkpst_off", "-lps_termb_chkscp_off",
				"-lps_termb_pmodel", "-lps_upcase", "-lps_v10_ack", "-lps_v10iso", "-lps_verbose", "-lps_verify",
				"-lps_vhdl_reg_opt", "-lps_vplan", "-lps_wreal_bport_corruption", "-lps_wreal_corrupt_value",
				"-lps_wreal_nocorrupt", "-lwbbox", "-lwd_complete", "-lwd_prepare", "-lwdgen"});
		static final List<String> VSC_L_ARGS = List.of("-ld", "-lmc-swift", "-lmc-swift-template", "-load");

		static final List<String> QUESTA_L_ARGS = List.of("-lint", "-load_elab", "-log", "-logfile");

		/**
		 * Map of arguments that start with '-l' for respective tool.
		 */
		static final Map<ToolCompat, List<String>> MINUS_L_TOOL_ARGS = new ImmutableMap.Builder<ToolCompat, List<String>>()
				.put(ToolCompat.XCELIUM_XRUN, XRUN_L_ARGS)
				.put(ToolCompat.VCS_VLOGAN, VSC_L_ARGS)
				.put(ToolCompat.VCS_VHDLAN, VSC_L_ARGS)
				.put(ToolCompat.QUESTA_QRUN, QUESTA_L_ARGS)
				.put(ToolCompat.QUESTA_VCOM, QUESTA_L_ARGS)
				.put(ToolCompat.QUESTA_VLOG, QUESTA_L_ARGS)
				.build();

		@SuppressWarnings("nls")
		class QuestaHome{
			private static String path = null;
			private static boolean computed = false;

			public static String get(){
				if(computed){
					return path;
				}
				// The flag is set before the lookup, so a null result is cached too and the
				// environment and PATH are never searched again in this JVM.
				computed = true;
				// MTI_HOME, when set, takes precedence over any search of PATH.
				path = System.getenv("MTI_HOME");
				if(path != null){
					return path;
				}
				String pathVarValue = System.getenv("PATH");
				if(pathVarValue == null){
					return null;
				}
				String[] paths = pathVarValue.split(File.pathSeparator);
				// The loop does not stop at the first match, so when several PATH entries hold a
				// "vlog" file, the last one wins.
				for(String pathEntry : paths){
					File vlog = new File(pathEntry, "vlog");
					if(vlog.exists()){
						try{
							// Resolving the canonical path follows symlinks, so the directory that
							// really contains the executable is returned rather than the PATH
							// entry itself.
							File vlogCanonicalFile = new File(vlog.getCanonicalPath());
							path = vlogCanonicalFile.getParent();
						}
						catch(IOException e){
							// A failed canonicalization keeps any earlier result and continues
							// with the remaining PATH entries.
							DVTLogger.INSTANCE.logError("Unexpected error while trying to detect Questa install dir:", e);
						}
					}
				}

				return path;
			}
		}

		/**
		 * Each "+dvt_init" starts a separate invocation, so uvvm_util and uvvm_vvc_framework
		 * compile into their own work libraries.
		 */
		static String UVVM_LIBRARIES = "+dvt_init+dvt -work uvvm_util ${UVVM_HOME}/uvvm_util/src/* " +
				"+dvt_init+dvt -work uvvm_vvc_framework ${UVVM_HOME}/uvvm_vvc_framework/src/*";
		static String UVVM_VVC_LIBRARIES = "+dvt_init+dvt ${UVVM_HOME}/uvvm_vvc_framework/src_target_dependent/*";

		/**
		 * The Aldec coverage package is kept in the file set but excluded from compilation.
		 */
		static String OSVVM_LIBRARIES = "+dvt_init -work osvvm ${OSVVM_HOME}/*.vhd +dvt_skip_compile+${OSVVM_HOME}/VendorCovApiPkg_Aldec.vhd";

		/**
		 * Recognizes only the exact spellings -file, -f and -F; matching is case sensitive, so -F
		 * and -f are both listed.
		 */
		static boolean isFileIncludingDirective(String directive){
			if("-file".equals(directive)
					|| "-f".equals(directive)
					|| "-F".equals(directive)){
				return true;
			}
			else{
				return false;
			}
		}

		/*
		 * Returns the path to the directory where DVT will store its data for the given project.
		 */
		static Path getDVTDataPath(IProject project){
			// DVT_DATA is looked up in the active build config first.
			ActiveBuildConfig buildConfig = BuildConfigManager.getActiveBuildConfig(project);
			if(buildConfig != null){
				List<Invocation> cachedInfo = buildConfig.getCachedInfo();
				if(cachedInfo == null){
					cachedInfo = new ArrayList<>();
				}
				for(Invocation invocation : cachedInfo){
					BuildConfigParser.InvocationState state = invocation.getState();
					if(state == null){
						continue;
					}
					Map<String, BuildConfigParser.Definition> fDVTDefinedEnvVariablesMap = state.fDVTDefinedEnvVariablesMap;
					if(fDVTDefinedEnvVariablesMap != null && !fDVTDefinedEnvVariablesMap.isEmpty()){
						// Takes the first invocation, in cached order, whose state defines
						// DVT_DATA; invocations without state or definitions are skipped.
						BuildConfigParser.Definition definition = fDVTDefinedEnvVariablesMap.get("DVT_DATA");
						if(definition != null){
							return Paths.get(definition.value);
						}
					}
				}
			}
			else{
				// The process environment is consulted only when the project has no active build
				// config; with a config, only its DVT-defined variables count, even if none sets
				// DVT_DATA.
				String dvtDataEnvVar = System.getenv("DVT_DATA");
				if(dvtDataEnvVar != null && !dvtDataEnvVar.isEmpty()){
					return Paths.get(dvtDataEnvVar);
				}
			}
			// Fallback when no source yields a value: the project's own location plus "dvt.data",
			// e.g. /work/proj becomes /work/proj/dvt.data.
			return Paths.get(project.getLocation().toOSString()).resolve("dvt.data");
		}

	}
