package ro.evvono.dvt.buildconfig;

import com.google.common.collect.ImmutableMap;
import java.util.Map;

/**
 * Shared constants for the build configuration parser. Fields declared in an interface are
 * implicitly public, static and final, so any class that implements or references this interface
 * sees the same single map instance. The map is built once, when the interface is initialized.
 */
public interface IBuildConfigParserConstants {

	 /**
	  * Maps each AlteraLibName key to the text of a build configuration for that library. The text
	  * is stored as a single string with an embedded newline, so each value is always two lines.
	  */
	 Map<AlteraLibName, String> ALTERA_LIBRARIES =
			  new ImmutableMap.Builder<AlteraLibName,String>()
				.put(IBuildConfigParserConstants.AlteraLibName.ALTERA, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work altera\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/altera_syn_attributes.vhd"
						+ "\t\t\teda/sim_lib/altera_standard_functions.vhd\teda/sim_lib/alt_dspbuilder_package.vhd\teda/sim_lib/altera_europa_support_lib.vhd\teda/sim_lib/altera_primitives_components.vhd\teda/sim_lib/altera_primitives.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.LPM, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work lpm\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/220pack.vhd \t\t\t\t\t\teda/sim_lib/220model.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.SGATE, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work sgate\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/sgate_pack.vhd\t\t\t\t\teda/sim_lib/sgate.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ALTERA_MF, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work altera_mf\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/altera_mf_components.vhd \t\t\teda/sim_lib/altera_mf.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ALTERA_LNSIM, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work altera_lnsim\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+SystemVerilog+.sv +dvt_compilation_root+${QUARTUS_ROOTDIR} \t\t\t\teda/sim_lib/*/altera_lnsim_for_vhdl.sv\teda/sim_lib/altera_lnsim_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAGX, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriagx\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriagx_atoms.vhd \t\t\t\teda/sim_lib/arriagx_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ALTGXB, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work altgxb\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixgx_mf.vhd\t\t\t\t\teda/sim_lib/stratixgx_mf_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAGX_HSSI, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriagx_hssi\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriagx_hssi_components.vhd\t\teda/sim_lib/arriagx_hssi_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAII_HSSI, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaii_hssi\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaii_hssi_components.vhd\t\teda/sim_lib/arriaii_hssi_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAII_PCIE_HIP, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaii_pcie_hip\n"
						+ " +dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaii_pcie_hip_components.vhd\teda/sim_lib/arriaii_pcie_hip_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAII, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaii\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaii_atoms.vhd\t\t\t\t\teda/sim_lib/arriaii_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAIIGZ_HSSI, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaiigz_hssi\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaiigz_hssi_components.vhd\t\teda/sim_lib/arriaiigz_hssi_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAIIGZ_PCIE_HIP, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaiigz_pcie_hip\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaiigz_pcie_hip_components.vhd\teda/sim_lib/arriaiigz_pcie_hip_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAIIGZ, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaiigz\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaiigz_atoms.vhd\t\t\t\teda/sim_lib/arriaiigz_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAV, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriav\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR}\t\t\t\t\teda/sim_lib/arriav_atoms.vhd\t\t\teda/sim_lib/arriav_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAVGZ, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriavgz\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR}\t\t\t\t\teda/sim_lib/arriavgz_atoms.vhd\t\t\teda/sim_lib/arriavgz_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAVGZ_HSSI, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriavgz_hssi\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR}\t\t\t\t\teda/sim_lib/arriavgz_hssi_components.vhd\teda/sim_lib/arriavgz_hssi_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAVGZ_PCIE_HIP, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriavgz_pcie_hip\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR}\t\t\t\t\teda/sim_lib/arriavgz_pcie_hip_components.vhd\teda/sim_lib/arriavgz_pcie_hip_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONE, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cyclone\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cyclone_atoms.vhd\t\t\t\t\teda/sim_lib/cyclone_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEII, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneii\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneii_atoms.vhd\t\t\t\teda/sim_lib/cycloneii_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEIII, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiii\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiii_atoms.vhd\t\t\t\teda/sim_lib/cycloneiii_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEIIILS, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiiils\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiiils_atoms.vhd\t\t\teda/sim_lib/cycloneiiils_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEIVE, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneive\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneive_atoms.vhd\t\t\t\teda/sim_lib/cycloneive_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEIV_HSSI, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiv_hssi\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiv_hssi_components.vhd\t\teda/sim_lib/cycloneiv_hssi_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEIV_PCIE_HIP, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiv_pcie_hip\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiv_pcie_hip_components.vhd\teda/sim_lib/cycloneiv_pcie_hip_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEIV, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiv\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiv_atoms.vhd\t\t\t\teda/sim_lib/cycloneiv_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEV, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cyclonev\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR}\t\t\t\t\teda/sim_lib/cyclonev_atoms.vhd\teda/sim_lib/cyclonev_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.HARDCOPYII, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyii\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyii_atoms.vhd\t\t\t\teda/sim_lib/hardcopyii_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.HARDCOPYIII, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyiii\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyiii_atoms.vhd\t\t\t\teda/sim_lib/hardcopyiii_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.HARDCOPYIV_HSSI, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyiv_hssi\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyiv_hssi_components.vhd\teda/sim_lib/hardcopyiv_hssi_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.HARDCOPYIV_PCIE_HIP, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyiv_pcie_hip\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyiv_pcie_hip_components.vhd\teda/sim_lib/hardcopyiv_pcie_hip_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.HARDCOPYIV, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyiv\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyiv_atoms.vhd\t\t\t\teda/sim_lib/hardcopyiv_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.MAX, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work max\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/max_atoms.vhd\t\t\t\t\t\teda/sim_lib/max_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.MAXII, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work maxii\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/maxii_atoms.vhd\t\t\t\t\teda/sim_lib/maxii_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.MAXV, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work maxv\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/maxv_atoms.vhd\t\t\t\t\teda/sim_lib/maxv_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIX, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratix\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratix_atoms.vhd\t\t\t\t\teda/sim_lib/stratix_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXGX, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixgx\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixgx_atoms.vhd\t\t\t\teda/sim_lib/stratixgx_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXGX_GXB, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixgx_gxb\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixgx_hssi_atoms.vhd\t\t\teda/sim_lib/stratixgx_hssi_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXII, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixii\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixii_atoms.vhd\t\t\t\teda/sim_lib/stratixii_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXIIGX_HSSI, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiigx_hssi\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiigx_hssi_components.vhd\teda/sim_lib/stratixiigx_hssi_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXIIGX, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiigx\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiigx_atoms.vhd\t\t\t\teda/sim_lib/stratixiigx_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXIII, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiii\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiii_atoms.vhd\t\t\t\teda/sim_lib/stratixiii_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXIV_HSSI, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiv_hssi\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiv_hssi_components.vhd\t\teda/sim_lib/stratixiv_hssi_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXIV_PCIE_HIP, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiv_pcie_hip\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiv_pcie_hip_components.vhd\teda/sim_lib/stratixiv_pcie_hip_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXIV, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiv\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiv_atoms.vhd\t\t\t\teda/sim_lib/stratixiv_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXV, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixv\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR}\t\t\t\t\teda/sim_lib/stratixv_atoms.vhd\teda/sim_lib/stratixv_components.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXV_HSSI, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixv_hssi\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR}\t\t\t\t\teda/sim_lib/stratixv_hssi_components.vhd\teda/sim_lib/stratixv_hssi_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXV_PCIE_HIP, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixv_pcie_hip\n"
						+ "+dvt_ext_map+VHDL_93+.vhd+.vhdl +dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} \t\t\t\t\teda/sim_lib/stratixv_pcie_hip_components.vhd\teda/sim_lib/stratixv_pcie_hip_atoms.vhd")
				.put(IBuildConfigParserConstants.AlteraLibName.ALTERA_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work altera_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/altera_primitives.v")
				.put(IBuildConfigParserConstants.AlteraLibName.LPM_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work lpm_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/220model.v")
				.put(IBuildConfigParserConstants.AlteraLibName.SGATE_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work sgate_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/sgate.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ALTERA_MF_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work altera_mf_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/altera_mf.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ALTERA_LNSIM_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work altera_lnsim_ver\n"
						+ "+dvt_ext_map+SystemVerilog+.sv +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/altera_lnsim.sv")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAGX_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriagx_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriagx_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ALTGXB_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work altgxb_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixgx_mf.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAGX_HSSI_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriagx_hssi_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriagx_hssi_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAII_HSSI_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaii_hssi_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaii_hssi_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAII_PCIE_HIP_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaii_pcie_hip_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaii_pcie_hip_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAII_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaii_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaii_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAIIGZ_HSSI_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaiigz_hssi_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaiigz_hssi_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAIIGZ_PCIE_HIP_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaiigz_pcie_hip_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaiigz_pcie_hip_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAIIGZ_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriaiigz_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriaiigz_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAV_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriav_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriav_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAV_HSSI_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriav_hssi_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriav_hssi_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAV_PCIE_HIP_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriav_pcie_hip_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriav_pcie_hip_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAVGZ_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriavgz_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriavgz_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAVGZ_HSSI_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriavgz_hssi_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriavgz_hssi_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.ARRIAVGZ_PCIE_HIP_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work arriavgz_pcie_hip_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/arriavgz_pcie_hip_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONE_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cyclone_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cyclone_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEII_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneii_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneii_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEIII_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiii_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiii_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEIIILS_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiiils_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiiils_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEIVE_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneive_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneive_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEIV_HSSI_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiv_hssi_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiv_hssi_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEIV_PCIE_HIP_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiv_pcie_hip_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiv_pcie_hip_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEIV_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cycloneiv_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cycloneiv_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEV_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cyclonev_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cyclonev_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEV_HSSI_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cyclonev_hssi_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cyclonev_hssi_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.CYCLONEV_PCIE_HIP_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work cyclonev_pcie_hip_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/cyclonev_pcie_hip_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.HARDCOPYII_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyii_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyii_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.HARDCOPYIII_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyiii_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyiii_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.HARDCOPYIV_HSSI_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyiv_hssi_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyiv_hssi_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.HARDCOPYIV_PCIE_HIP_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyiv_pcie_hip_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyiv_pcie_hip_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.HARDCOPYIV_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work hardcopyiv_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/hardcopyiv_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.MAX_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work max_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/max_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.MAXII_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work maxii_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/maxii_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.MAXV_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work maxv_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/maxv_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIX_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratix_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratix_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXGX_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixgx_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixgx_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXGX_GXB_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixgx_gxb_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixgx_hssi_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXII_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixii_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixii_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXIIGX_HSSI_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiigx_hssi_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiigx_hssi_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXIIGX_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiigx_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiigx_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXIII_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiii_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiii_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXIV_HSSI_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiv_hssi_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiv_hssi_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXIV_PCIE_HIP_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiv_pcie_hip_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiv_pcie_hip_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXIV_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixiv_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixiv_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXV_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixv_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixv_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXV_HSSI_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixv_hssi_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixv_hssi_atoms.v")
				.put(IBuildConfigParserConstants.AlteraLibName.STRATIXV_PCIE_HIP_VER, "+dvt_init+dvt +dvt_path_pattern_sorting_timeout+0 ${DVT_SETENV_QUARTUS_ROOTDIR} -work stratixv_pcie_hip_ver\n"
						+ "+dvt_ext_map+Verilog_2001+.v +dvt_compilation_root+${QUARTUS_ROOTDIR} eda/sim_lib/stratixv_pcie_hip_atoms.v")
				.build();
}
