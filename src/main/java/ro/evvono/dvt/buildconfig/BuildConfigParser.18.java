package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.io.Serializable;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELBuildConfigOverriddenParameter;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;

public class BuildConfigParser implements IBuildConfigParserConstants,DVTUtilsCommon.IEnvironmentProvider, IBuildConfigLexerListener {
  private IProject fProject;
  /**
   * User-declared argument counts for directives, keyed by directive name.
   */
  private Map<String, Integer> fUserSpecifiedDirectiveNofArgs = new HashMap<String, Integer> ();
  /**
   * Invocation kinds
   */
  public enum InvocationKind {
    REGULAR,
    AUTO,
    AUTO_GLUE,
    QUESTA,
    QUESTA_GLUE,
    XILINX,
    XILINX_GLUE,
    ALTERA,
    ALTERA_GLUE,
    MAKELIB,
    MAKELIB_UVM,
    MAKELIBPOST,
    PREPEND,
    UVVM,
    UVVM_GLUE,
    UVVM_VVC,
    UVVM_VVC_GLUE,
    OSVVM,
    OSVVM_GLUE,
    FROM_SIMLOG,
    FROM_SIMLOG_GLUE,
    PRECOMPILED_DB_LOAD,
    PRECOMPILED_DB_LOAD_GLUE,
    REUSE_CONFIG
  }

  /**
   * How an invocation treats precompiled data
   */
  public enum InvocationPrecompiledState {
    AUTO_LOAD,
    MOCK,
    IGNORE;

    /**
     * @return true if instance is one of the given states
     */
    public static boolean isAny(InvocationPrecompiledState instance, InvocationPrecompiledState... states) {
      for (InvocationPrecompiledState state : states) {
        if (instance == state) {
          return true;
        }
      }
      return false;
    }
  }
 
  /**
   * The InvocationState is a structure that keeps parsing info
   */
  public static class InvocationState implements Serializable {
    /**
     * Two states are equal when their configuration fields match. The parent invocation, the start
     * and end file and line, fProject and projectLocation are left out, so invocations at
     * different places with the same settings compare equal.
     */
    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }

      // The instanceof check also makes a null argument return false before any field is read.
      if (!(obj instanceof InvocationState)) {
        return false;
      }

      InvocationState other = (InvocationState) obj;
      
      // Each reference field is compared null-safely: two nulls match, while one null and one
      // non-null do not.
      if (fACParameters == null) {
        if (other.fACParameters != null) {
          return false;
        }
      } else if (!fACParameters.equals(other.fACParameters)) {
        return false;
      }
      
      if (fAmsMode != other.fAmsMode) {
        return false;
      }
      if (fBuildConfigOverriddenParameters == null) {
        if (other.fBuildConfigOverriddenParameters != null) {
          return false;
        }
      } else if (!fBuildConfigOverriddenParameters.equals(other.fBuildConfigOverriddenParameters)) {
        return false;
      }
      if (fCdtFileTypeMap == null) {
        if (other.fCdtFileTypeMap != null) {
          return false;
        }
      } else if (!fCdtFileTypeMap.equals(other.fCdtFileTypeMap)) {
        return false;
      }
      if (fCflags == null) {
        if (other.fCflags != null) {
          return false;
        }
      } else if (!fCflags.equals(other.fCflags)) {
        return false;
      }
      if (fCommandFiles == null) {
        if (other.fCommandFiles != null) {
          return false;
        }
      } else if (!fCommandFiles.equals(other.fCommandFiles)) {
        return false;
      }
      if (fCompilationRoot == null) {
        if (other.fCompilationRoot != null) {
          return false;
        }
      } else if (!fCompilationRoot.equals(other.fCompilationRoot)) {
        return false;
      }
      if (fCompilationRootConsideringMinusF == null) {
        if (other.fCompilationRootConsideringMinusF != null) {
          return false;
        }
      } else if (!fCompilationRootConsideringMinusF.equals(other.fCompilationRootConsideringMinusF)) {
        return false;
      }
      if (fCuname == null) {
        if (other.fCuname != null) {
          return false;
        }
      } else if (!fCuname.equals(other.fCuname)) {
        return false;
      }
      if (fDVTConfigsProperty == null) {
        if (other.fDVTConfigsProperty != null) {
          return false;
        }
      } else if (!fDVTConfigsProperty.equals(other.fDVTConfigsProperty)) {
        return false;
      }
      if (fDVTDefinedEnvVariablesMap == null) {
        if (other.fDVTDefinedEnvVariablesMap != null) {
          return false;
        }
      } else if (!fDVTDefinedEnvVariablesMap.equals(other.fDVTDefinedEnvVariablesMap)) {
        return false;
      }
      if (fDVTDefinedVarAutoLinkRootsMap == null) {
        if (other.fDVTDefinedVarAutoLinkRootsMap != null) {
          return false;
        }
      } else if (!fDVTDefinedVarAutoLinkRootsMap.equals(other.fDVTDefinedVarAutoLinkRootsMap)) {
        return false;
      }
      if (fDashfPaths == null) {
        if (other.fDashfPaths != null) {
          return false;
        }
      } else if (!fDashfPaths.equals(other.fDashfPaths)) {
        return false;
      }
      if (fDvtInit == null) {
        if (other.fDvtInit != null) {
          return false;
        }
      } else if (!fDvtInit.equals(other.fDvtInit)) {
        return false;
      }
      if (fElaborationBBoxInstanceFilter == null) {
        if (other.fElaborationBBoxInstanceFilter != null) {
          return false;
        }
      } else if (!fElaborationBBoxInstanceFilter.equals(other.fElaborationBBoxInstanceFilter)) {
        return false;
      }
      if (fElaborationBBoxModuleFilter == null) {
        if (other.fElaborationBBoxModuleFilter != null) {
          return false;
        }
      } else if (!fElaborationBBoxModuleFilter.equals(other.fElaborationBBoxModuleFilter)) {
        return false;
      }
      if (fElaborationBBoxPathFilter == null) {
        if (other.fElaborationBBoxPathFilter != null) {
          return false;
        }
      } else if (!fElaborationBBoxPathFilter.equals(other.fElaborationBBoxPathFilter)) {
        return false;
      }
      if (fElaborationSkipInstanceFilter == null) {
        if (other.fElaborationSkipInstanceFilter != null) {
          return false;
        }
      } else if (!fElaborationSkipInstanceFilter.equals(other.fElaborationSkipInstanceFilter)) {
        return false;
      }
      if (fElaborationSkipModuleFilter == null) {
        if (other.fElaborationSkipModuleFilter != null) {
          return false;
        }
      } else if (!fElaborationSkipModuleFilter.equals(other.fElaborationSkipModuleFilter)) {
        return false;
      }
      if (fElaborationSkipPathFilter == null) {
        if (other.fElaborationSkipPathFilter != null) {
          return false;
        }
      } else if (!fElaborationSkipPathFilter.equals(other.fElaborationSkipPathFilter)) {
        return false;
      }
      if (fEnableUnknownDirectiveWarnings != other.fEnableUnknownDirectiveWarnings) {
        return false;
      }
      if (fEncryptedCodeAutoCloseFilter == null) {
        if (other.fEncryptedCodeAutoCloseFilter != null) {
          return false;
        }
      } else if (!fEncryptedCodeAutoCloseFilter.equals(other.fEncryptedCodeAutoCloseFilter)) {
        return false;
      }
      if (fEncryptedCodeAutoDefineByNameFilter == null) {
        if (other.fEncryptedCodeAutoDefineByNameFilter != null) {
          return false;
        }
      } else if (!fEncryptedCodeAutoDefineByNameFilter.equals(other.fEncryptedCodeAutoDefineByNameFilter)) {
        return false;
      }
      if (fEncryptedCodeAutoDefineFilter == null) {
        if (other.fEncryptedCodeAutoDefineFilter != null) {
          return false;
        }
      } else if (!fEncryptedCodeAutoDefineFilter.equals(other.fEncryptedCodeAutoDefineFilter)) {
        return false;
      }
      if (fExtensionSyntax == null) {
        if (other.fExtensionSyntax != null) {
          return false;
        }
      } else if (!fExtensionSyntax.equals(other.fExtensionSyntax)) {
        return false;
      }
      if (fExtraWaivers == null) {
        if (other.fExtraWaivers != null) {
          return false;
        }
      } else if (!fExtraWaivers.equals(other.fExtraWaivers)) {
        return false;
      }
      if (fHasEFiles != other.fHasEFiles) {
        return false;
      }
      if (fIncludedObeysExtension != other.fIncludedObeysExtension) {
        return false;
      }
      if (fIncrementalProfileWrapper == null) {
        if (other.fIncrementalProfileWrapper != null) {
          return false;
        }
      } else if (!fIncrementalProfileWrapper.equals(other.fIncrementalProfileWrapper)) {
        return false;
      }
      if (fIrunRnmTech != other.fIrunRnmTech) {
        return false;
      }
      if (fIusExtensionOverrides == null) {
        if (other.fIusExtensionOverrides != null) {
          return false;
        }
      } else if (!fIusExtensionOverrides.equals(other.fIusExtensionOverrides)) {
        return false;
      }
      if (fIusForceSyntaxForLanguage == null) {
        if (other.fIusForceSyntaxForLanguage != null) {
          return false;
        }
      } else if (!fIusForceSyntaxForLanguage.equals(other.fIusForceSyntaxForLanguage)) {
        return false;
      }
      if (fKind != other.fKind) {
        return false;
      }

      // The library name is compared through getLibName() on both sides rather than through a
      // field, and neither result is null-checked first.
      if (!getLibName().equals(other.getLibName())) {
        return false;
      }
      if (fMinTypMax != other.fMinTypMax) {
        return false;
      }
      if (fMinusWorkSpecifications == null) {
        if (other.fMinusWorkSpecifications != null) {
          return false;
        }
      } else if (!DVTUtilsCommon.compareDeques(fMinusWorkSpecifications, other.fMinusWorkSpecifications)) {
        return false;
      }
      if (fPowerFormatBCInfo == null) {
        if (other.fPowerFormatBCInfo != null) {
          return false;
        }
      } else if (!fPowerFormatBCInfo.equals(other.fPowerFormatBCInfo)) {
        return false;
      }
      if (fProperties == null) {
        if (other.fProperties != null) {
          return false;
        }
      } else if (!fProperties.equals(other.fProperties)) {
        return false;
      }
      if (fQuestaCompiledUvmLib == null) {
        if (other.fQuestaCompiledUvmLib != null) {
          return false;
        }
      } else if (!fQuestaCompiledUvmLib.equals(other.fQuestaCompiledUvmLib)) {
        return false;
      }
      if (fQuestaExtensionOverrides == null) {
        if (other.fQuestaExtensionOverrides != null) {
          return false;
        }
      } else if (!fQuestaExtensionOverrides.equals(other.fQuestaExtensionOverrides)) {
        return false;
      }
      if (fQuestaForceSyntaxForLanguage == null) {
        if (other.fQuestaForceSyntaxForLanguage != null) {
          return false;
        }
      } else if (!fQuestaForceSyntaxForLanguage.equals(other.fQuestaForceSyntaxForLanguage)) {
        return false;
      }
      if (fQuestaSvFlagSpecified != other.fQuestaSvFlagSpecified) {
        return false;
      }
      if (fShallowCompileFilter == null) {
        if (other.fShallowCompileFilter != null) {
          return false;
        }
      } else if (!fShallowCompileFilter.equals(other.fShallowCompileFilter)) {
        return false;
      }
      if (fSimLogParameters == null) {
        if (other.fSimLogParameters != null) {
          return false;
        }
      } else if (!fSimLogParameters.equals(other.fSimLogParameters)) {
        return false;
      }
      if (fSkipCompileFilter == null) {
        if (other.fSkipCompileFilter != null) {
          return false;
        }
      } else if (!fSkipCompileFilter.equals(other.fSkipCompileFilter)) {
        return false;
      }
      if (fSkippedDirectiveFilters == null) {
        if (other.fSkippedDirectiveFilters != null) {
          return false;
        }
      } else if (!fSkippedDirectiveFilters.equals(other.fSkippedDirectiveFilters)) {
        return false;
      }
      if (fSvRootForSo == null) {
        if (other.fSvRootForSo != null) {
          return false;
        }
      } else if (!fSvRootForSo.equals(other.fSvRootForSo)) {
        return false;
      }
      if (fSyntaxForUnmapped != other.fSyntaxForUnmapped) {
        return false;
      }
      if (fToolCompat != other.fToolCompat) {
        return false;
      }
      if (fUserSpecifiedDirectiveNofArgs == null) {
        if (other.fUserSpecifiedDirectiveNofArgs != null) {
          return false;
        }
      } else if (!fUserSpecifiedDirectiveNofArgs.equals(other.fUserSpecifiedDirectiveNofArgs)) {
        return false;
      }
      if (fUsesAms != other.fUsesAms) {
        return false;
      }
      if (fMinusXvmSpecifications == null) {
        if (other.fMinusXvmSpecifications != null) {
          return false;
        }
      } else if (!fMinusXvmSpecifications.equals(other.fMinusXvmSpecifications)) {
        return false;
      }
      if (fVlogIrunPkgSearches == null) {
        if (other.fVlogIrunPkgSearches != null) {
          return false;
        }
      } else if (!fVlogIrunPkgSearches.equals(other.fVlogIrunPkgSearches)) {
        return false;
      }
      if (fVlogLiblists == null) {
        if (other.fVlogLiblists != null) {
          return false;
        }
      } else if (!fVlogLiblists.equals(other.fVlogLiblists)) {
        return false;
      }
      return true;
    }

    // fields
    public MinTypMax fMinTypMax;
    public String fQuestaCompiledUvmLib;
    public Cflags fCflags = new Cflags();
    public Map<String, CommandFileCall> fCommandFiles = new HashMap<String, CommandFileCall>();
    public DvtInit fDvtInit;
    /**
     * Every invocation starts as REGULAR until parsing sets another kind.
     */
    public InvocationKind fKind = InvocationKind.REGULAR;
    public ToolCompat fToolCompat;
    public AutoConfigParameters fACParameters;
    public SimLogConfigParameters fSimLogParameters;
    public boolean fEnableUnknownDirectiveWarnings;

    public Invocation fParentInvocation;
    public int fStartLine;
    public String fStartFile;
    public int fEndLine;
    public String fEndFile;

    public LanguageSyntax fSyntaxForUnmapped;
    public Map<String, CdtFileType> fCdtFileTypeMap;
    public Map<String, LanguageSyntax> fExtensionSyntax;
    public boolean fIncludedObeysExtension;
    public AmsMode fAmsMode;
    public boolean fUsesAms;
    public String fCuname;
    
    public Map<String, Definition> fDVTDefinedEnvVariablesMap = new HashMap<String, Definition>();

    public Map<String, String> fDVTDefinedVarAutoLinkRootsMap = new HashMap<String, String>();

    public List<BuildConfigProperty> fProperties = new ArrayList<BuildConfigProperty>();

    public SkipCompileFilter fSkipCompileFilter;

    public java.util.HashMap<ElementPath, ELBuildConfigOverriddenParameter> fBuildConfigOverriddenParameters = new HashMap<ElementPath, ELBuildConfigOverriddenParameter>();

    public ShallowCompileFilter fShallowCompileFilter = new ShallowCompileFilter();
    public EncryptedCodeAutoFilter fEncryptedCodeAutoCloseFilter;
    public EncryptedCodeAutoFilter fEncryptedCodeAutoDefineFilter;
    public EncryptedCodeAutoDefineByNameFilter fEncryptedCodeAutoDefineByNameFilter;
    public ElaborationSkipModuleFilter fElaborationSkipModuleFilter = new ElaborationSkipModuleFilter();
    public ElaborationSkipPathFilter fElaborationSkipPathFilter = new ElaborationSkipPathFilter(); 
    public ElaborationSkipInstanceFilter fElaborationSkipInstanceFilter =
      new ElaborationSkipInstanceFilter(); 
    public ElaborationSkipModuleFilter fElaborationBBoxModuleFilter =
        new ElaborationSkipModuleFilter();
    public ElaborationSkipPathFilter fElaborationBBoxPathFilter =
        new ElaborationSkipPathFilter();
    public ElaborationSkipInstanceFilter fElaborationBBoxInstanceFilter =
        new ElaborationSkipInstanceFilter();
    public IncrementalProfilingWrapper fIncrementalProfileWrapper = new IncrementalProfilingWrapper();
    public HashSet<String> fIusExtensionOverrides = new HashSet<String>();
    public HashSet<String> fQuestaExtensionOverrides = new HashSet<String>();
    public HashMap<EnumSet<LanguageSyntax>, LanguageSyntax> fQuestaForceSyntaxForLanguage = new HashMap<EnumSet<LanguageSyntax>, LanguageSyntax>();
    public boolean fQuestaSvFlagSpecified;
    /**
     * Keyed by language kind; an EnumMap keeps its entries in the enum's declaration order.
     */
    public EnumMap<LanguageKind, String> fIusForceSyntaxForLanguage = new EnumMap<LanguageKind, String>(LanguageKind.class);

    /**
     * -xvm specifications are kept separately for each tool compat, and within one tool compat
     * they are keyed by string.
     */
    public EnumMap<ToolCompat, HashMap<String, MinusXVMSpecification>> fMinusXvmSpecifications = new EnumMap<ToolCompat, HashMap<String,MinusXVMSpecification>>(ToolCompat.class);
    
    /**
     * An ArrayDeque, which is why equals compares it element by element instead of calling equals.
     */
    public java.util.ArrayDeque<MinusWorkSpecification> fMinusWorkSpecifications = new ArrayDeque<>();

    /**
     * This property is created with every state and added to fProperties by init, so the list
     * holds the same object this field refers to.
     */
    public BuildConfigProperty fDVTConfigsProperty = new BuildConfigProperty(11, null, null);
    public String fCompilationRoot;
    public String fSvRootForSo;
    public String fCompilationRootConsideringMinusF;
    public List<String> fDashfPaths = new ArrayList<String>();
    public List<File> fExtraWaivers = new ArrayList<File>();
    public boolean fHasEFiles;
    public DVTPowerFormatBCInfo fPowerFormatBCInfo;
    public List<String> fVlogIrunPkgSearches = new ArrayList<String>();
    public List<String> fVlogLiblists = new ArrayList<String>();
    public boolean fIrunRnmTech;
    /**
     * Private, with no accessor in this class; equals still compares it.
     */
    private Set<StringMatcher> fSkippedDirectiveFilters = new HashSet<>();

    /**
     * Walks the chain of parent invocations and sets the project on each state and on its
     * skip-compile filter. Every state in the chain needs a non-null fSkipCompileFilter, or this
     * throws.
     */
    private void setInfoRecursively(InvocationState invocationState, IProject fProject2) {
      invocationState.fSkipCompileFilter.setProject(fProject2);
      invocationState.fProject = fProject2;
      if (invocationState.fParentInvocation != null) {
        setInfoRecursively(invocationState.fParentInvocation.getState(), fProject2);
      }
    }

    /**
     * Call this after deserializing a state. fProject is transient and comes back null, and parent
     * states need it restored as well.
     */
    public void setInfoAfterDeserialization(IProject fProject2) {
      this.setInfoRecursively(this, fProject2);
    }

    /**
     * True as soon as any property of kind 0 is present; an empty property list gives false.
     */
    public boolean hasTopFiles() {
      for (BuildConfigProperty p : fProperties) {
        if (p.getKind() == 0) {
          return true;
        }
      }
      return false;
    }

    /**
     * Transient, so it is not serialized; setInfoAfterDeserialization puts it back. It also takes
     * no part in equals.
     */
    public transient IProject fProject;
    /**
     * A separate map from the parser's own field of the same name. getNofArgs reads this one, and
     * equals compares it.
     */
    private Map<String, Integer> fUserSpecifiedDirectiveNofArgs;
    private String projectLocation;

    /**
     * The compilation root always starts at the project location. The root adjusted for -f is
     * inherited from the previous invocation only when that invocation's two roots differ. For
     * example, with previous roots /p and /p/sub, this state starts with
     * fCompilationRootConsideringMinusF = /p/sub. If they were both /p, or the previous root was
     * null, it stays at the project location.
     */
    private void init(Invocation prevInvocation) {
      fCompilationRoot = getProjectLocation();
      fCompilationRootConsideringMinusF = fCompilationRoot;
      if (prevInvocation != null) {
        String prevCRCMF = prevInvocation.getState().fCompilationRootConsideringMinusF;
        String prevCR = prevInvocation.getState().fCompilationRoot;
        if ((prevCR != null) && (!prevCR.equals(prevCRCMF))) {
          fCompilationRootConsideringMinusF = prevInvocation.getState().fCompilationRootConsideringMinusF;
        }
      }
      // Adds the shared configs property to the property list, so it is always the first entry
      // added by init.
      fProperties.add(fDVTConfigsProperty);
    }

    /**
     * @param minusArg minus argument to check nofargs for
     * for a user specified directive it returns the user specified value; 
     * otherwise it asks MinusArgsCompatiblity for the current tool compat.
     */
    public int getNofArgs(String minusArg) {
      // A directive whose argument count was given by the user takes precedence over the
      // tool-compat table. Only unknown keys fall through to MinusArgsCompatiblity for the current
      // fToolCompat.
      if(!fUserSpecifiedDirectiveNofArgs.containsKey(minusArg)) {
        return MinusArgsCompatiblity.getNofArgsFor(minusArg, fToolCompat);
      }
      return fUserSpecifiedDirectiveNofArgs.get(minusArg);
    }

    /**
     * @return if this invocation's init loads a precompiled-db
     */
    public boolean isPrecompiledDBInit() {
      // A state with no init always reports false.
      return ((fDvtInit != null) && (fDvtInit.isPrecompiledDbLoad));
    }
   
    @Override
    public String toString() {
      // Only the file names, not full paths, are printed. Both fStartFile and fEndFile must be
      // set, because new File(null) throws.
      return new StringBuilder("[").append(fKind).append("] Start @").append(fStartLine).append(" in ")
          .append(new File(fStartFile).getName()).append(" end @").append(fEndLine).append(" in ").append(new File(fEndFile).getName()).toString();
    }

    public String getProjectLocation() {
      return projectLocation;
    }

    /**
     * Returns null when the stored location is not a valid path or has no parent, for example a
     * filesystem root.
     */
    public String getProjectParentLocation() {
      Path projectPath = null;
      try {
        projectPath = Paths.get(this.projectLocation);
        Path parentPath = projectPath.getParent();
        return (parentPath != null) ? parentPath.toString() : null;
      } catch (InvalidPathException e) {
        return null;
      }
    }
  }

  private enum ExtensionOperation {
    ADD, REMOVE, OVERRIDE;
  }

}
