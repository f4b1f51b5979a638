package ro.evvono.dvt.buildconfig;

import antlr.Token;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.lang.text.StrSubstitutor;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import ro.evvono.dvt.precompiled.PrecompiledDBManager;
import ro.evvono.dvt.precompiled.PrecompiledDBSaveConfig;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.Utils;

public class BuildConfigParser implements IBuildConfigParserConstants, DVTUtilsCommon.IEnvironmentProvider,
IBuildConfigLexerListener
{

  public static class ReparseArgs
  {
    String filename;
    Token parentToken;
    String reparseMessage;
    boolean reportProblemsToLog;

    public ReparseArgs(String filename, Token parentToken, String reparseMessage, boolean reportProblemsToLog)
    {
      this.filename = filename;
      this.parentToken = parentToken;
      this.reparseMessage = reparseMessage;
      this.reportProblemsToLog = reportProblemsToLog;
    }
  }

  public enum InvocationPrecompiledState
  {
    AUTO_LOAD,
    /** mock invocation standing for an invocation from a precompiled database */
    MOCK,
    /** invocation that was ignored */
    IGNORE;

    public static boolean isAny(InvocationPrecompiledState instance, InvocationPrecompiledState... states)
    {
      for (InvocationPrecompiledState state : states)
        if (instance == state)
          return true;
      return false;
    }
  }

  public enum InvocationKind
  {
    /** Regular invocation */
    REGULAR,
    /** Auto invocation */
    AUTO,
    /** Glue part of an auto invocation */
    AUTO_GLUE,
    /** Questa invocation */
    QUESTA,
    /** Glue part of a Questa invocation */
    QUESTA_GLUE,
    /** Xilinx libraries invocation */
    XILINX,
    /** Glue part of a Xilinx libraries invocation */
    XILINX_GLUE,
    /** Altera libraries invocation */
    ALTERA,
    /** Glue part of an Altera libraries invocation */
    ALTERA_GLUE,
    /** Makelib invocation */
    MAKELIB,
    /** Makelib invocation for UVM related libs */
    MAKELIB_UVM,
    /** Makelibpost invocation */
    MAKELIBPOST,
    /** Prepend invocation */
    PREPEND,
    /** UVVM invocation */
    UVVM,
    /** Glue part of a UVVM invocation */
    UVVM_GLUE,
    /** UVVM VVC invocation */
    UVVM_VVC,
    /** Glue part of a UVVM VVC invocation */
    UVVM_VVC_GLUE,
    /** OSVVM invocation */
    OSVVM,
    /** Glue part of an OSVVM invocation */
    OSVVM_GLUE,
    /** Invocation found inside a simlog file */
    FROM_SIMLOG,
    /** Simlog invocation - continuation of an invocation from a simlog file */
    FROM_SIMLOG_GLUE,
    /** Precompiled db load invocation */
    PRECOMPILED_DB_LOAD,
    /** Glue part of a precompiled db load invocation */
    PRECOMPILED_DB_LOAD_GLUE,
    /** Reuse config invocation */
    REUSE_CONFIG
  }

  /**
   * Equality uses value and file only, but hashCode also includes line. Two Definitions that
   * differ only in line are therefore equal but can have different hashes.
   */
  public static class Definition implements Serializable
  {
    private static final long serialVersionUID = 1L;
    public String value;
    public String file;
    public int line;

    public Definition(String value, String file, int line)
    {
      this.value = value;
      this.file = file;
      this.line = line;
    }

    @Override
    public int hashCode()
    {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((file == null) ? 0 : file.hashCode());
      result = prime * result + line;
      result = prime * result + ((value == null) ? 0 : value.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
        return true;
      if (!(obj instanceof Definition))
        return false;
      final Definition other = (Definition) obj;
      if (file == null)
      {
        if (other.file != null)
          return false;
      }
      else if (!file.equals(other.file))
        return false;
      if (value == null)
      {
        if (other.value != null)
          return false;
      }
      else if (!value.equals(other.value))
        return false;

      return true;
    }
  }

  private DirTok fDirTok;
  private BuildConfigFile fPropertyFile;
  private List<Invocation> fInvocations = new ArrayList<Invocation>();
  private InvocationState fInvocationState;
  private Deque<Invocation> fParentInvocationStack = new ArrayDeque<Invocation>();
  public IncludeConfigHandler fIncludeConfigHandler = new IncludeConfigHandler();
  public String fXrunLocation;
  private IProject fProject;
  private boolean hasParsedXilinxLibsInvocation;
  private Map<String, Integer> fUserSpecifiedDirectiveNofArgs = new HashMap<>();
  private int fInvocationIndex;
  private Map<String, String> fXilinxAlteraLibrariesToBePrecompiled = new HashMap<>();

  /**
   * <p>
   * Internal function used to handle the Xilinx lib initialization.
   * </p>
   *
   * @param invocation
   *          - Invocation to be processed.
   */
  private void doXilinx(Invocation invocation)
  {
    try
    {
      // The flag is set before any check, so it is true even when the directive lists no libraries
      // or the home directory is invalid.
      hasParsedXilinxLibsInvocation = true;

      DvtInit dvtInit = invocation.getState().fDvtInit;

      if ((dvtInit == null) || (dvtInit.xilinxLibs == null) || dvtInit.xilinxLibs.isEmpty())
        return;

      String xilinxHome = BuildConfigManager.getenv(invocation, "DVT_XILINX_HOME");

      if (xilinxHome == null)
      {
        reportProblem(1, "DVT_XILINX_HOME must point to a Xilinx Vivado or Xilinx ISE installation.", dvtInit.token);

        return;
      }

      XilinxHomeType xilinxHomeType = XilinxHomeType.ISE;

      // look for Xilinx ISE 'verilog' and 'vhdl' directories otherwise check for Xilinx Vivado 'data/verilog' and
      // 'data/vhdl' paths
      if (!new File(xilinxHome, "verilog").exists() || !new File(xilinxHome, "vhdl").exists())
      {
        xilinxHomeType = XilinxHomeType.VIVADO;
        xilinxHome += "/data";
      }

      if ((new File(xilinxHome, "verilog").exists() == false) || (new File(xilinxHome, "vhdl").exists() == false))
      {
        reportProblem(1, "Unknown Xilinx home layout - unable to find '" + "verilog" + "' and '" + "vhdl"
            + "' or '" + "data/verilog" + "' and '" + "data/vhdl" + "' sub-directories.", dvtInit.token);

        return;
      }

      Map<String, String> valueMap = new HashMap<>();
      // The path is made canonical before it is put into valueMap, so the substituted library text
      // and the precompiled library home both see the same path.
      xilinxHome = Utils.canonicPath(org.eclipse.core.runtime.Path.fromOSString(xilinxHome));
      valueMap.put("XILINX_HOME", xilinxHome);
      valueMap.put("DVT_SETENV_XILINX_HOME", "+dvt_setenv+DVT_XILINX_HOME=" + xilinxHome);

      boolean isXilinxPrecompilationDisabled = BuildConfigManager.getDisableLibraryPrecompilation(fProject, fInvocations.get(0).getProperties()).contains(DisableXilinxAlteraPrecompilation.XILINX);

      String xilinxToolName = xilinxHomeType == XilinxHomeType.ISE ? "XILINX_ISE_HOME" : "XILINX_VIVADO_HOME";

      // The set is ordered and ignores duplicates, so a line shared by several library templates
      // is reparsed only once, at its first position.
      Set<String> reparseText = new LinkedHashSet<>();

      for (XilinxLibName xilinxLib : dvtInit.xilinxLibs)
      {
        // A library with no template for this home type gives null here, and it is reported and
        // skipped.
        String replacement = StrSubstitutor.replace(XILINX_LIBRARIES.get(new XilinxLib(xilinxLib, xilinxHomeType)), valueMap);

        if (replacement == null)
        {
          reportProblem(1, "Unsupported library: " + xilinxLib.name() + " for the declared type of Xilinx Home: " + xilinxHomeType.name(),
              dvtInit.token);

          continue;
        }

        reparseText.addAll(Arrays.asList(replacement.split("\n")));

        if (isXilinxPrecompilationDisabled)
          continue;

        // Only libraries whose names end in "_ver" are queued for precompilation, under their
        // lowercased name and the tool name of the home type.
        if (xilinxLib.name().toLowerCase().endsWith("_ver"))
          fXilinxAlteraLibrariesToBePrecompiled.put(xilinxLib.name().toLowerCase(), xilinxToolName);
      }

      try
      {
        // The home is registered only for a project with the Verilog nature, and only when at
        // least one library for this tool is queued.
        if (!isXilinxPrecompilationDisabled && fXilinxAlteraLibrariesToBePrecompiled.containsValue(xilinxToolName) && fProject.hasNature("ro.evvono.vlogdt.VlogNature"))
          PrecompiledDBManager.getInstance().addLibraryHome(xilinxToolName, xilinxHome);
      }
      catch (CoreException e)
      {
        DVTLogger.INSTANCE.logError(e);
      }

      String reparseMessage = new StringBuilder().append("Inside directive +dvt_init_xilinx @").append(dvtInit.token.getLine()).append(" in ")
          .append(dvtInit.token.getFilename()).append("\n").toString();

      String reparseTextString = DVTStringUtil.join(reparseText, "\n");

      ReparseArgs reparseArgs = new ReparseArgs(dvtInit.token.getFilename(), dvtInit.token, reparseMessage, true);

      getPropertiesRecursively(reparseTextString, reparseArgs);

      DVTLogger.INSTANCE.logDebug(reparseMessage + "\n\n" + reparseTextString);
    }
    finally
    {
      // end the previous invocation
      Invocation lastInvocation = createInvocation(fDirTok);
      addInvocation(lastInvocation);
    }
  }

  /**
   * <p>
   * Internal function used to handle the dvt init precompiled database load.
   * </p>
   *
   * @param invocation
   *          - Invocation to be processed.
   */
  private void doPrecompiledDbLoad(Invocation invocation)
  {
    try
    {

      DvtInit dvtInit = invocation.getState().fDvtInit;

      if (dvtInit == null)
        return;

      boolean onlyPrecompiledLoadInvocationsBefore = true;

      // Invocations 0 and 1 and any mock invocations are not counted. If any later invocation is
      // not a precompiled init, this load is out of place and is ignored.
      for (Invocation inv : fInvocations)
        if (!inv.getState().isPrecompiledDBInit() && inv.getState().fPrecompiledState != InvocationPrecompiledState.MOCK && inv.getIndex() > 1)
        {
          onlyPrecompiledLoadInvocationsBefore = false;

          break;
        }

      // While an include config is being generated, the ordering rule is not enforced.
      if (fIncludeConfigHandler.isGenerating())
        onlyPrecompiledLoadInvocationsBefore = true;

      if (!onlyPrecompiledLoadInvocationsBefore)
      {
        reportProblem(1, "+dvt_init_precompiled_load invocations should be grouped at the beginning of the build config file," + " this invocation will be ignored",
            dvtInit.token);

        dvtInit.isPrecompiledDbLoad = false;
        invocation.getState().fPrecompiledState = InvocationPrecompiledState.IGNORE;
        return;
      }
    }
    finally
    {
      // end the previous invocation
      Invocation lastInvocation = createInvocation(fDirTok);
      addInvocation(lastInvocation);
    }

    // This step is reached only when the checks above did not return, because a return inside the
    // try also skips it. The finally block has already closed the previous invocation, so any
    // mocks added below follow it in fInvocations.
    String precompiledDbLocation = BuildConfigManager.getPrecompiledDbLoadLocation(fProject, invocation);

    if (precompiledDbLocation == null)
      return;

    boolean uvmInvocationAdded = false;

    // check if the precompiled library contains *uvm* library
    if (PrecompiledDBUtils.precompiledLibraryContainsUvmLibrary(precompiledDbLocation, "dvt_uvm_library") && fPropertyFile.getUVMReuse().isEmpty())
    {
      fPropertyFile.getUVMReuse().add(UvmReuseEnum.UVM);

      addMockInvocation(invocation, 0, true, false);

      fInvocationIndex++;

      uvmInvocationAdded = true;
    }

    PrecompiledDBSaveConfig precompiledLibraryConfig = PrecompiledDBManager.getInstance().getPrecompiledDBSaveConfig(precompiledDbLocation);

    if (precompiledLibraryConfig == null)
      return;

    fPropertyFile.addUVMReuse(precompiledLibraryConfig.getUvmReuse());

    for (String top : precompiledLibraryConfig.getDHTops())
    {
      BuildConfigProperty directive = new BuildConfigProperty(15, null, top);
      directive.setAttribute("ATTRIBUTE_LINE", invocation.getLine());
      directive.setAttribute("ATTRIBUTE_FILE", invocation.getFilename());

      invocation.getState().fProperties.add(directive);
    }

    for (int invocNum = 0; invocNum < precompiledLibraryConfig.getPrecompiledInvocationsCount(); invocNum++)
    {
      addMockInvocation(invocation, uvmInvocationAdded ? invocNum + 1 : invocNum, false, uvmInvocationAdded);
    }

    // a mock invocation is produced for each invocation in the precompiled database, incrementing the index of these
    // invocations with the number of these invocations in the precompiled db will lead to correct indices for the
    // invocations from the current build config file
    fInvocationIndex += precompiledLibraryConfig.getPrecompiledInvocationsCount() - 1;
  }

  /**
   * Builds one placeholder invocation for an entry of the loaded precompiled database. Its number
   * is the load invocation's number plus invocNum plus one, so with load number 2, entries 0, 1
   * and 2 get numbers 3, 4 and 5. The label gets "[implicit]" on the first non-UVM entry, which is
   * entry 0, or entry 1 when a UVM entry took slot 0.
   */
  private void addMockInvocation(Invocation precompiledLoadInvocation, int invocNum, boolean uvmLib, boolean uvmInvocationAdded)
  {
    // build mock invocation
    InvocationState invocState = new InvocationState(this, fPropertyFile.getToolCompat(), null, null, fParentInvocationStack, fInvocations, fProject,
        fPropertyFile, fXrunLocation, fUserSpecifiedDirectiveNofArgs);
    invocState.invocationString = "[P]";

    if (uvmLib)
      invocState.invocationString += "[UVM] ";

    invocState.invocationString += "+dvt_init";

    if ((invocNum == 0 && uvmLib == false) || (invocNum == 1 && uvmInvocationAdded))
      invocState.invocationString += " [implicit]";

    invocState.fStartFile = precompiledLoadInvocation.getState().fStartFile;
    invocState.fStartLine = precompiledLoadInvocation.getState().fStartLine;
    invocState.fStartOffset = precompiledLoadInvocation.getState().fStartOffset;

    invocState.fPrecompiledState = InvocationPrecompiledState.MOCK;

    addInvocation(new Invocation(invocState, precompiledLoadInvocation.getState().invocationNumber + invocNum + 1));
  }

  /**
   * Collects the names of kind-1 properties of the invocation and skips unnamed ones. A duplicate
   * name is kept once.
   */
  private Set<String> getDefines(Invocation invocation)
  {
    Set<String> defines = new HashSet<String>();

    List<BuildConfigProperty> properties = invocation.getProperties();

    for (int i = 0; i < properties.size(); i++)
    {
      BuildConfigProperty property = properties.get(i);

      if (property.getKind() == 1 && property.getName() != null)
        defines.add(property.getName());
    }

    return defines;
  }

  /**
   * Merges glue and auxiliary invocations into an existing invocation instead of listing them.
   * Auto, Xilinx, Questa, Altera, UVVM, OSVVM and prepend kinds only give their problems to
   * invocation 0, so fInvocations must not be empty when they arrive. Only an auto glue also
   * passes on its properties. A precompiled load glue joins the last invocation. Every other kind
   * is numbered by its position in the list and then appended. A null invocation is ignored.
   */
  private void addInvocation(Invocation invocation)
  {
    if (invocation == null)
      return;

    if (invocation.getState().fKind == InvocationKind.AUTO)
    {
      // glue with the first invocation
      Invocation firstInvocation = fInvocations.get(0);
      firstInvocation.getProblems().addAll(invocation.getProblems());
      return;
    }

    if (invocation.getState().fKind == InvocationKind.AUTO_GLUE)
    {
      // glue with the first invocation
      Invocation firstInvocation = fInvocations.get(0);
      firstInvocation.getProblems().addAll(invocation.getProblems());
      // glue the properties with the last invocation instead when it is a reuse config
      // invocation of a config being generated
      if (fIncludeConfigHandler.isGenerating()
          && fInvocations.get(fInvocations.size() - 1).getState().fKind == InvocationKind.REUSE_CONFIG)
        firstInvocation = fInvocations.get(fInvocations.size() - 1);

      firstInvocation.getProperties().addAll(invocation.getProperties());

      return;
    }

    if (invocation.getState().fKind == InvocationKind.XILINX_GLUE || invocation.getState().fKind == InvocationKind.XILINX)
    {
      // glue with the first invocation
      Invocation firstInvocation = fInvocations.get(0);
      firstInvocation.getProblems().addAll(invocation.getProblems());
      return;
    }

    if (invocation.getState().fKind == InvocationKind.QUESTA_GLUE || invocation.getState().fKind == InvocationKind.QUESTA)
    {
      // glue with the first invocation
      Invocation firstInvocation = fInvocations.get(0);
      firstInvocation.getProblems().addAll(invocation.getProblems());
      return;
    }

    if (invocation.getState().fKind == InvocationKind.ALTERA_GLUE || invocation.getState().fKind == InvocationKind.ALTERA)
    {
      // glue with the first invocation
      Invocation firstInvocation = fInvocations.get(0);
      firstInvocation.getProblems().addAll(invocation.getProblems());
      return;
    }

    if (invocation.getState().fKind == InvocationKind.UVVM_GLUE || invocation.getState().fKind == InvocationKind.UVVM)
    {
      // glue with the first invocation
      Invocation firstInvocation = fInvocations.get(0);
      firstInvocation.getProblems().addAll(invocation.getProblems());
      return;
    }

    if (invocation.getState().fKind == InvocationKind.UVVM_VVC_GLUE || invocation.getState().fKind == InvocationKind.UVVM_VVC)
    {
      // glue with the first invocation
      Invocation firstInvocation = fInvocations.get(0);
      firstInvocation.getProblems().addAll(invocation.getProblems());
      return;
    }

    if (invocation.getState().fKind == InvocationKind.OSVVM_GLUE || invocation.getState().fKind == InvocationKind.OSVVM)
    {
      // glue with the first invocation
      Invocation firstInvocation = fInvocations.get(0);
      firstInvocation.getProblems().addAll(invocation.getProblems());
      return;
    }

    if (invocation.getState().fKind == InvocationKind.PREPEND)
    {
      // glue with the first invocation
      Invocation firstInvocation = fInvocations.get(0);
      firstInvocation.getProblems().addAll(invocation.getProblems());
      return;
    }

    if (invocation.getState().fKind == InvocationKind.PRECOMPILED_DB_LOAD_GLUE)
    {
      // glue with the last invocation
      Invocation associatedPrecompiledInvocation = fInvocations.get(fInvocations.size() - 1);
      associatedPrecompiledInvocation.getProblems().addAll(invocation.getProblems());
      associatedPrecompiledInvocation.getProperties().addAll(invocation.getProperties());
      return;
    }

    invocation.getState().invocationNumber = fInvocations.size();
    fInvocations.add(invocation);
  }

  private void warnEnvvarRedefinition(String envvarName, String envvarValue)
  {
    Definition prevDef = fInvocationState.fDVTDefinedEnvVariablesMap.get(envvarName);

    // A previous DVT definition with a different value takes precedence. If no such definition
    // exists, or the value is the same, a variable that is already set in the process environment
    // is reported instead.
    if (prevDef != null && !envvarValue.equals(prevDef.value))
    {
      reportProblem(2,
          "Environment variable '" + envvarName + "' already defined as '" + prevDef.value + "' at line " + prevDef.line + " in file '" + prevDef.file + "'");
    }
    else if (System.getenv().containsKey(envvarName))
        reportProblem(2,
            "Environment variable '" + envvarName + "' already defined as '" + System.getenv().get(envvarName) + "' in the underlying shell.");
  }

  /**
   * This applies the same test as warnEnvvarRedefinition but reports nothing. A variable that is
   * already in the shell counts as redefined even when the value is the same.
   */
  private boolean isEnvvarRedefined(String envvarName, String envvarValue)
  {
    Definition prevDef = fInvocationState.fDVTDefinedEnvVariablesMap.get(envvarName);

    if (prevDef != null && !envvarValue.equals(prevDef.value))
      return true;
    else if (System.getenv().containsKey(envvarName))
        return true;
    return false;
  }
}
