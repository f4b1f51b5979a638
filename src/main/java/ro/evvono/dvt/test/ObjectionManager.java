package ro.evvono.dvt.test;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import ro.evvono.dvt.model.problems.DVTProblemCategory;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.IUpdateJobImpl;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;

@ForTestingOrDebuggingOnly
public abstract class ObjectionManager {
  
  /**
   * Maps a view's fully qualified class name to the objection it clears; nested classes use the
   * '$' binary name. Several classes may map to the same objection.
   */
  protected final static Map<String, Objection> CLASS_NAME_TO_OBJECTIONS = new HashMap<String, Objection>();
  protected final static Map<String, Objection> CLASS_NAME_TO_OBJECTIONS_FOR_MEMBERS;
  protected static final Objection[] PROBLEMS_OBJECTIONS_POST_FULL_BUILD;

  // @formatter:off
  static {
    CLASS_NAME_TO_OBJECTIONS.put("ro.evvono.dvt.ui.views.checks.ChecksView", Objection.CHECKS);
    CLASS_NAME_TO_OBJECTIONS.put("ro.evvono.dvt.ui.views.compileorder.CompileOrderView", Objection.COMPILEORDER);
    CLASS_NAME_TO_OBJECTIONS.put("ro.evvono.dvt.ui.views.compileorder.QuickCompileOrderView", Objection.QUICK_COMPILEORDER);
    CLASS_NAME_TO_OBJECTIONS.put("ro.evvono.dvt.ui.views.coverage.CoverageView", Objection.COVERAGE);
    CLASS_NAME_TO_OBJECTIONS.put("ro.evvono.dvt.ui.views.designhierarchy.DesignHierarchyView", Objection.DESIGN_HIERARCHY);
    CLASS_NAME_TO_OBJECTIONS.put("ro.evvono.dvt.ui.views.lazydesignhierarchy.LazyDesignHierarchyView", Objection.DESIGN_HIERARCHY);
    CLASS_NAME_TO_OBJECTIONS.put("ro.evvono.vlogdt.model.reflection.views.VlogDesignHierarchyProvider", Objection.DESIGN_HIERARCHY);
    CLASS_NAME_TO_OBJECTIONS.put("ro.evvono.vhdldt.model.reflection.views.VhdlDesignHierarchyProvider", Objection.DESIGN_HIERARCHY);
    CLASS_NAME_TO_OBJECTIONS.put("ro.evvono.dvt.ui.views.layers.LayersView", Objection.LAYERS);
    CLASS_NAME_TO_OBJECTIONS.put("ro.evvono.dvt.ui.views.macros.MacrosView", Objection.MACROS);
    CLASS_NAME_TO_OBJECTIONS.put("ro.evvono.dvt.ui.views.typehierarchy.TypeHierarchyView", Objection.TYPE_HIERARCHY);
    CLASS_NAME_TO_OBJECTIONS.put("ro.evvono.dvt.ui.views.typehierarchy.QuickTypeHierarchyView", Objection.TYPE_HIERARCHY);
    CLASS_NAME_TO_OBJECTIONS.put("ro.evvono.dvt.ui.views.uvm.hierarchy.XVMBrowserView", Objection.UVM_BROWSER);
    CLASS_NAME_TO_OBJECTIONS.put("ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyView", Objection.VERIFICATION_HIERARCHY);
    CLASS_NAME_TO_OBJECTIONS.put("ro.evvono.dvt.ui.views.trace.connections.TraceConnectionsView", Objection.TRACE_VIEW);
    CLASS_NAME_TO_OBJECTIONS.put("ro.evvono.dvt.ui.views.trace.connections.TraceConnectionsView$WhyViewImpl", Objection.TRACE_WHY_VIEW);
    CLASS_NAME_TO_OBJECTIONS.put("ro.evvono.dvt.ui.views.types.QuickTypesView", Objection.QUICK_TYPES_VIEW);
    CLASS_NAME_TO_OBJECTIONS.put("ro.evvono.dvt.ui.views.semantic.HidHolderView", Objection.HIDHOLDER);
    CLASS_NAME_TO_OBJECTIONS.put("ro.evvono.dvt.ui.views.uvmsequencetree.UVMSequenceTreeView", Objection.UVM_SEQUENCE_TREE);
    CLASS_NAME_TO_OBJECTIONS.put("ro.evvono.dvt.ui.views.callhierarchy.CallHierarchyView", Objection.CALL_HIERARCHY);
    CLASS_NAME_TO_OBJECTIONS.put("ro.evvono.dvt.ui.views.inspect.InspectView", Objection.INSPECT);

    // views with ports
    CLASS_NAME_TO_OBJECTIONS_FOR_MEMBERS = new HashMap<String, Objection>();
    CLASS_NAME_TO_OBJECTIONS_FOR_MEMBERS.put("ro.evvono.dvt.ui.views.lazy.views.types.TypesMembersView", Objection.TYPES_MEMBERS_VIEW);
    CLASS_NAME_TO_OBJECTIONS_FOR_MEMBERS.put("ro.evvono.vlogdt.model.reflection.views.DesignHierarchyPortsView", Objection.DESIGN_HIERARCHY_PORTS_VIEW);
    CLASS_NAME_TO_OBJECTIONS_FOR_MEMBERS.put("ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyPortsView", Objection.DESIGN_HIERARCHY_PORTS_VIEW);
    CLASS_NAME_TO_OBJECTIONS_FOR_MEMBERS.put("ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyPortsView", Objection.VERIFICATION_HIERARCHY_PORTS_VIEW);
    CLASS_NAME_TO_OBJECTIONS_FOR_MEMBERS.put("ro.evvono.dvt.ui.views.trace.connections.TraceConnectionsPortsView", Objection.TRACE_PORTS_VIEW);

    // The VHDL and SV entries are listed three times each, so a wait on this array asks for those
    // objections several times over.
    PROBLEMS_OBJECTIONS_POST_FULL_BUILD = new Objection[] {
        //e
        Objection.PROBLEMS_E_ST,
        Objection.PROBLEMS_E_NC,
        Objection.PROBLEMS_E_SM,
        //sln
        Objection.PROBLEMS_SLN_ST,
        Objection.PROBLEMS_SLN_NC,
        Objection.PROBLEMS_SLN_SM,
        //vhdl
        Objection.PROBLEMS_VHDL_SM,
        Objection.PROBLEMS_VHDL_ST,

        Objection.PROBLEMS_VHDL_SM,
        Objection.PROBLEMS_VHDL_ST,

        Objection.PROBLEMS_VHDL_SM,
        Objection.PROBLEMS_VHDL_ST,
        //sv
        Objection.PROBLEMS_SV_SM,
        Objection.PROBLEMS_SV_ST,

        Objection.PROBLEMS_SV_SM,
        Objection.PROBLEMS_SV_ST,

        Objection.PROBLEMS_SV_SM,
        Objection.PROBLEMS_SV_ST,
        //pss
        Objection.PROBLEMS_PSS_SM,
        Objection.PROBLEMS_PSS_ST,
        //msdl
        Objection.PROBLEMS_MSDL_SM,
        Objection.PROBLEMS_MSDL_ST,
    };
  }
  // @formatter:on

  private static ObjectionManager fInstance;

  /**
   * Default wait timeout in milliseconds, 60 seconds; setTimeout changes it for all waits and this
   * value allows it to be restored.
   */
  public static final long ORIGINAL_TIMEOUT = 60_000;

  private static long timeout = ORIGINAL_TIMEOUT;

  /** Clears the objection with the specified name. - Product safe?<b>YES</b> */
  @ProductSafe
  public abstract void clear(Objection objection);

  /**
   * Clears all the objections related to build "E" project that are listed
   * in the Objection class.
   * 
   * @see
   * ro.evvono.dvt.test.Objection
   */
  @ProductSafe
  public abstract void clearForOnlyBuildConfig();

  /**
   * Clears the objection with the specified name when the condition parameter
   * is true.
   * 
   * @param condition - - Product safe?<b>YES</b>
   */
  @ProductSafe
  public abstract void conditionalClear(boolean condition, Objection objection);

  /**
   * Clears the objection with the specified name.
   * 
   * @param category - Product safe?<b>YES</b>
   */
  @ProductSafe
  public abstract void clear(DVTProblemCategory category);


  /**
   * Waits for the objections with the given name to be cleared. The
   * current thread is blocked on a condition which is updated whenever
   * the objection state is updated and it is no longer in the set of
   * objections - Product safe?<b>YES</b>
   * <p>
   * Note: it waits for objections to be given AFTER the method was
   * called.
   * </p>
   */
  public abstract void waitFor(Collection<Objection> objection);
  
  /** See {@link #waitFor(Collection)} */
  public final void waitFor(Objection... objections) {
    // Varargs form; passing no objections gives an empty collection.
    waitFor(Arrays.asList(objections));
  }

  /**
   * Waits up to <b>timeoutMillis</b> milliseconds for an Objection to
   * timeout.<br>
   * The Objection allowed to timeout are from the <b>objections</b>
   * parameter.
   * 
   * @throws UnexpectedObjectionException
   * <ul>
   *           <li> - when an objection expires that is not from the
   *           objection list</li>
   *           <li> - when no unexpected objection expired</li>
   *         </ul>
   */
  public abstract void watchForUnexpected(
      long timeoutMillis,
      Objection... objections)
      throws UnexpectedObjectionException;

  /**
   * Waits up to <b>timeoutMillis</b> milliseconds for some Objections
   * to expire.
   * 
   * @throws ObjectionNeverClearedException when the Objection that was
   * expected did not expire.
   */
  public abstract void watchForExpected(
      long timeoutMillis,
      Objection... objections)
      throws ObjectionNeverClearedException;

  public abstract void debugPrintQueue();

  public abstract void clearQueue();

  public abstract void setWaiting(boolean isWaiting);

  public abstract void ensureProblemsViewListenerRegistered();

  public abstract void ensureProblemsViewListenerRemoved();

  @ProductSafe
  public abstract void clear(IUpdateJobImpl view);

  /**
   * For clearing the issued objection for loading elements<br>
   * 
   * @param view - Product safe?<b>YES</b>
   */
  @ProductSafe
  public abstract void clear(IDVTLazyView view);

  /**
   * Clears the {@link Objection#TYPES_MEMBERS_VIEW} ,
   * {@link Objection#DESIGN_HIERARCHY_PORTS_VIEW} ,
   * {@link Objection#VERIFICATION_HIERARCHY_PORTS_VIEW} and
   * {@link Objection#TRACE_PORTS_VIEW} objections.
   * 
   * @param view - Product safe?<b>YES</b>
   */
  @ProductSafe
  public abstract void clearForMembers(AbstractFilteredView view);

  /**
   * Whether a wait for the objection is pending, i.e. a test waits for it and it was not cleared
   * yet. - Product safe?<b>YES</b>
   */
  @ProductSafe
  public abstract boolean isObjected(Objection objection);

  public abstract Map<String, Collection<RuntimeException>> getTimeoutExceptionMap();

  public abstract void suspendObjectionSyncAndRun(Runnable task);

  public abstract <T> T suspendObjectionSyncAndGet(Supplier<T> getter);

  public static long getTimeout() {
    return timeout;
  }

  public static void setTimeout(long timeout) {
    ObjectionManager.timeout = timeout;
  }

  @ProductSafe
  public synchronized static ObjectionManager getInstance() {
    if (fInstance == null) {
      if (TestHelper.isTestMode()) {
        fInstance = new TestObjectionManager();
      } else {
        fInstance = new DummyObjectionManager();
      }
    }
    return fInstance;
  }
  
  /**
   * Where debug output goes; log output by default.
   */
  protected DebugDestinations debugDestination = DebugDestinations.LOG;

  public void setDebugDestination(DebugDestinations dbgDest) {
    this.debugDestination = dbgDest;
  }

}
