/*
 * Static helpers for the simulator-specific views: Factory Overrides, Registers, Config DB and
 * Verification Hierarchy. The getters look up a VLOG contributor in XContributors by view id and
 * throw IllegalStateException when the result has the wrong type. The open...ForElementAtCursor
 * methods follow one path: take the element at the exact cursor, check its kind, build a GoToInfo
 * from the active editor's file, offset and line, open the view by id, and pass both to the view's
 * reveal method. The remaining members are launch configuration and job name constants, plus a
 * gate on simulator mode.
 */
package ro.evvono.dvt.interpreter;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.config.db.ConfigDBRevealType;
import ro.evvono.dvt.ui.views.config.db.ConfigDBView;
import ro.evvono.dvt.ui.views.config.db.IXConfigDBContributor;
import ro.evvono.dvt.ui.views.factory.overrides.FactoryOverridesView;
import ro.evvono.dvt.ui.views.factory.overrides.IXFactoryOverridesContributor;
import ro.evvono.dvt.ui.views.registers.IXRegistersContributor;
import ro.evvono.dvt.ui.views.registers.RegistersView;

/**
 * Utility functions for XSim specific views: Factory Overrides, Registers, etc.
 *
 */
public interface XViewsUtils {


    //////////////////////////////////////////////////////
    // /////////////   XVH VIEW   ///////////////////////
    //////////////////////////////////////////////////////

    static @NotNull IXVHContributor getXVHContributor() {
        // The instanceof check also rejects a null lookup result, because null is never an
        // instance. Callers therefore get either a usable contributor or an exception, never null,
        // which is what the @NotNull promises.
        final IXContributor xContributor =
                XContributors.getContributor(LanguageKind.VLOG,
                        "ro.evvono.dvt.ui.views.VerificationHierarchyView");
        if (!(xContributor instanceof IXVHContributor)) {
            throw new IllegalStateException("VLOG XVH contributor not found");
        }
        return (IXVHContributor) xContributor;
    }

    //////////////////////////////////////////////////////
    // /////////////   REGISTERS VIEW   /////////////////
    //////////////////////////////////////////////////////

    static @NotNull IXRegistersContributor getXRegistersViewContributor() {
        // Follows the same lookup-and-check pattern, keyed by the Registers view id.
        final IXContributor xContributor =
                XContributors.getContributor(LanguageKind.VLOG,
                        "ro.evvono.dvt.ui.views.RegistersView");
        if (!(xContributor instanceof IXRegistersContributor)) {
            throw new IllegalStateException("VLOG Registers contributor not found");
        }
        return (IXRegistersContributor) xContributor;
    }

    //////////////////////////////////////////////////////
    // /////////////   FACTORY OVERRIDES VIEW   ////////
    //////////////////////////////////////////////////////

    /**
     * Factory Overrides
     */
    static @NotNull IXFactoryOverridesContributor getXFactoryOverridesViewContributor() {
        final IXContributor xContributor = XContributors.getContributor(LanguageKind.VLOG, "ro.evvono.dvt.ui.views.FactoryOverridesView");
        if (!(xContributor instanceof IXFactoryOverridesContributor)) {
            throw new IllegalStateException("VLOG Factory Overrides contributor not found!");
        }
        return (IXFactoryOverridesContributor) xContributor;
    }

    /**
     * This method only tests for a non-null contributor under the Factory Overrides id and does
     * not check its type. So it can return true in a case where
     * getXFactoryOverridesViewContributor would still throw.
     */
    static boolean hasXFactoryOverridesViewContributor() {
        final IXContributor xContributor = XContributors.getContributor(LanguageKind.VLOG, "ro.evvono.dvt.ui.views.FactoryOverridesView");
        if (xContributor != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns every contributor registered for VLOG, with no filtering by view id.
     */
    static List<IXContributor> getXContributors() {
        return XContributors.getContributors(LanguageKind.VLOG);
    }

    /**
     * The element passes only if it is a method and its name satisfies isFactoryOverrideSetCall.
     * Either failure shows the same information dialog and returns before any view is opened.
     */
    static void openFactoryOverridesForElementAtCursor() {
        final IRfNamedElement rfFunction = RfMixedLangManager.getInstance().getElementAtExactCursor();
        if (!(rfFunction instanceof IRfMethodElement)) {
            ViewsUtils.popOKDialog(MessageDialog.INFORMATION, "Factory Overrides",
                    "The Factory Overrides view shows factory overrides functions calls.\n" +
                    "Please place the cursor on a valid element.");
            return;
        }

        final String methodName = rfFunction.getName();
        if (!IXFactoryOverridesConstants.isFactoryOverrideSetCall(methodName)) {
            ViewsUtils.popOKDialog(MessageDialog.INFORMATION, "Factory Overrides",
                    "The Factory Overrides view shows factory overrides functions calls.\n" +
                    "Please place the cursor on a valid element.");
            return;
        }

        final GoToInfo goToInfo = computeGoToInfoForElementAtExactCursor();
        // The view is requested with the flag true. If the returned part is not a
        // FactoryOverridesView, including a null result, the method returns silently.
        IViewPart view = ViewsUtils.getViewById("ro.evvono.dvt.ui.views.FactoryOverridesView", true);
        if (!(view instanceof FactoryOverridesView)) {
            return;
        }
        final FactoryOverridesView overridesView = (FactoryOverridesView) view;
        overridesView.revealInView(goToInfo, rfFunction);
    }

    /**
     * Expects an active editor that is a DVTEditor and whose input adapts to an IFile; otherwise
     * the casts or calls throw. The end offset is always -1. The text field carries the
     * breadcrumb's toString when a VHBreadcrumbViewer breadcrumb exists, and null otherwise.
     */
    public static GoToInfo computeGoToInfoForElementAtExactCursor() {
        // get cursor
        IEditorPart editor = DVTUiUtils.getActivePage().getActiveEditor();
        IEditorInput input = editor.getEditorInput();
        IFile file = input.getAdapter(IFile.class);
        int cursorPos = ((DVTEditor) editor).getCursor();
        int lineNumber = ((DVTEditor) editor).getCursorLineNumber();
        String filePath = file.getLocation().toOSString();

        final BreadcrumbInput breadcrumb = VHBreadcrumbUtils.getBreadcrumbInput((VHBreadcrumbViewer.class), (DVTEditor) editor);
        if (breadcrumb != null) {
            return GoToInfo.of(filePath, cursorPos, -1, lineNumber, breadcrumb.toString(), LanguageKind.VLOG);
        } else {
            return GoToInfo.of(filePath, cursorPos, -1, lineNumber, null, LanguageKind.VLOG);
        }
    }

    //////////////////////////////////////////////////////
    // /////////////   CONFIG DB VIEW   ////////////////
    //////////////////////////////////////////////////////

    /**
     * @see IXConfigDBContributor
     *
     * @return the contributor
     */
    static @NotNull IXConfigDBContributor getXConfigDBViewContributor() {
        // Uses the same lookup-and-check pattern, keyed by the Config DB view id.
        final IXContributor xContributor = XContributors.getContributor(LanguageKind.VLOG, "ro.evvono.dvt.ui.views.ConfigDBView");
        if (!(xContributor instanceof IXConfigDBContributor)) {
            throw new IllegalStateException("VLOG Config DB contributor not found!");
        }
        return (IXConfigDBContributor) xContributor;
    }


    /**
     * Unlike the other open methods, this one requires a field element rather than a method. It
     * builds its GoToInfo inline, always with null text, so no breadcrumb is attached.
     */
    static void openRegistersViewForElementAtCursor() {
        final IRfNamedElement rfField = RfMixedLangManager.getInstance().getElementAtExactCursor();
        if (!(rfField instanceof IRfFieldElement)) {
            ViewsUtils.popOKDialog(MessageDialog.INFORMATION, "Registers View",
                    "The Registers View shows registers/registers block create calls.\n" +
                    "Please place the cursor on a valid element.");
            return;
        }

        // get cursor
        IEditorPart editor = DVTUiUtils.getActivePage().getActiveEditor();
        IEditorInput input = editor.getEditorInput();
        IFile file = input.getAdapter(IFile.class);
        int cursorPos = ((DVTEditor) editor).getCursor();
        int lineNumber = ((DVTEditor) editor).getCursorLineNumber();
        String filePath = file.getLocation().toOSString();

        GoToInfo goToInfo = GoToInfo.of(filePath, cursorPos, -1, lineNumber, null, LanguageKind.VLOG);

        // The project serves only as a guard here: a field with no project stops before the
        // Registers view is opened.
        IRfSingleLangProject rfProject = rfField.getRfProject();
        if (rfProject == null) {
            return;
        }

        IViewPart view = ViewsUtils.getViewById("ro.evvono.dvt.ui.views.RegistersView", true);
        if (!(view instanceof RegistersView)) {
            return;
        }
        final RegistersView registersView = (RegistersView) view;
        registersView.revealInRegistersView(goToInfo, rfField);
    }

    /**
     * Carries a ConfigDBRevealType next to a full copy of an existing GoToInfo. The type can then
     * reach ConfigDBView.revealInView through the same GoToInfo parameter.
     */
    static class GoToInfoWithRevealType extends GoToInfo {

        private final ConfigDBRevealType type;

        public GoToInfoWithRevealType(final GoToInfo goToInfo, final ConfigDBRevealType type) {
            // Copies all seven fields of the source, including endLine, which GoToInfo.of in this
            // file never receives.
            super(goToInfo.filePath, goToInfo.offset, goToInfo.virtualOffset, goToInfo.line, goToInfo.endLine, goToInfo.text, goToInfo.languageKind);
            this.type = type;
        }

        public ConfigDBRevealType getType() {
            return type;
        }
    }

    /**
     * Accepts any method element, with no name check such as the one Factory Overrides uses. The
     * reveal type given by the caller travels inside a GoToInfoWithRevealType.
     */
    static void openConfigDBForElementAtCursor(final ConfigDBRevealType type) {
        final IRfNamedElement rfFunction = RfMixedLangManager.getInstance().getElementAtExactCursor();
        if (!(rfFunction instanceof IRfMethodElement)) {
            ViewsUtils.popOKDialog(MessageDialog.INFORMATION, "Config DB",
                    "The Config DB view shows setters and getters functions calls.\n" +
                            "Please place the cursor on a valid element.");
            return;
        }

        final GoToInfo goToInfo = computeGoToInfoForElementAtExactCursor();

        final IViewPart view = ViewsUtils.getViewById("ro.evvono.dvt.ui.views.ConfigDBView", true);
        if (!(view instanceof ConfigDBView)) {
            return;
        }
        final ConfigDBView configDBView = (ConfigDBView) view;
        configDBView.revealInView(new GoToInfoWithRevealType(goToInfo, type), rfFunction);
    }

    //////////////   UVM CONFIG DB DEBUG UTILS   ///////////////////////

    public static String UVM_RUNTIME_ELABORATION_LAUNCH_CONFIGURATION_ID = "ro.evvono.vlogdt.interp.UVMRuntimeElaborationLaunchConfiguration"; //$NON-NLS-N$

    /**
     * Fields declared in an interface are implicitly public, static and final, so these strings
     * are constants despite the missing modifier.
     */
    public static String XSIM_LAUNCH_CONFIGURATION_ID = "ro.evvono.vlogdt.interp.DVTRunAllLaunchConfiguration"; //$NON-NLS-N$

    public static String UVM_RUNTIME_ELABORATION_STRING = "UVM Runtime Elaboration"; //$NON-NLS-N$

    public static String XSIM_STRING = "DVT Run All"; //$NON-NLS-N$

    public static String UVM_RUNTIME_ELABORATION_JOB_NAME = "UVM Runtime Elaboration"; //$NON-NLS-N$

    public static String XSIM_JOB_NAME = "DVT Run All"; //$NON-NLS-N$


    //////////////   XSIM DEBUG UTILS   ///////////////////////

    static boolean isSimulatorModeAllowed(boolean isSimulatorMode) {
        // Returns the caller's flag only when XUtils.DVT_ENABLE_SV_INTERP_DEBUG is set. For
        // example, passing true with the switch off yields false.
        if (!XUtils.DVT_ENABLE_SV_INTERP_DEBUG) {
            return false;
        }
        return isSimulatorMode;
    }


}
