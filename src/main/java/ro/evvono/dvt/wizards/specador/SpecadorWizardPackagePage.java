/*
 * Builds a wizard page where the user ticks which kinds of API to export from SystemVerilog, VHDL
 * and e projects, shown as a check-box tree with one root per language the model reports.
 * ContentProvider builds the tree from fixed category wrappers and from package or library names
 * read from the model. LabelProvider picks text and icons by wrapper kind, and CheckStateProvider
 * derives each check from the model's selected natures and export flags. Data flows both ways:
 * projectChanged loads check states from the model into the tree, and updatePageProperties writes
 * the tree's check states back. updatePageProperties runs after selection changes and after the
 * Select All and Clear All buttons. The three nature id strings must match across isChecked,
 * updatePageProperties and projectChanged.
 */
package ro.evvono.dvt.wizards.specador;

import static ro.evvono.dvt.wizards.specador.SpecadorWizardPackagePage.CustomElementWrapperKind.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

import ro.evvono.dvt.specador.templates.ILibraryWrapper;
import ro.evvono.dvt.ui.DVTImages;

/* This is the page responsible for selecting the API to be exported.
 * */
public class SpecadorWizardPackagePage extends HDWAbstractWizardPage {

	/**
	 * Kind of a tree node; every provider branches on it by identity. Plural kinds are category
	 * nodes, singular LIBRARY and PACKAGE kinds are single named items, and the ROOT kinds are the
	 * per-language top nodes. A kind with no branch in isChecked falls through to checked there,
	 * and one with no map entry in LabelProvider gets no icon.
	 */
	public enum CustomElementWrapperKind {
		VLOG_MODULES,
		VLOG_INTERFACES,
		VLOG_PROGRAMS,
		VLOG_MACROS,
		VLOG_CONTROL_DEFINES,
		VLOG_IFNDEF_GUARDS,
		VLOG_LIBRARIES,
		VLOG_LIBRARY,
		VLOG_PACKAGES,
		VLOG_PACKAGE,
		VLOG_GLOBAL_SCOPE,
		VLOG_ALL_ASSERTIONS,
		VLOG_ALL_COVERGROUPS,

		VHDL_LIBRARIES,
		VHDL_LIBRARY,
		VHDL_ENTITIES,
		VHDL_PACKAGES,
		VHDL_PACKAGE,

		EDT_MACROS,
		EDT_COVERGROUPS,
		EDT_CHECKS,
		EDT_PACKAGES,
		EDT_PACKAGE,
		EDT_TESTS,

		VLOG_ROOT,
		VHDL_ROOT,
		EDT_ROOT
	}

	/**
	 * Set in createControl and nulled in dispose; updatePageProperties and projectChanged return
	 * at once while it is null, which also covers calls before the control exists.
	 */
	protected ContainerCheckedTreeViewer fTreeViewer;
	/**
	 * Created in createControl from the page's model and installed on fTreeViewer there.
	 */
	private SpecadorWizardPackagePage.ContentProvider fContentProvider;
	private SpecadorWizardPackagePage.LabelProvider fLabelProvider;
	private SpecadorWizardPackagePage.CheckStateProvider fCheckedStateProvider;

	// provides the checked state for the selectable tree elements
	public final static class CheckStateProvider implements ICheckStateProvider {
		private SpecadorModel model;

		public CheckStateProvider(SpecadorModel model) {
			this.model = model;
		}

		@Override
		public boolean isGrayed(Object element) {
			return false;
		}

		@Override
		public boolean isChecked(Object element) {

			// Anything that is not a wrapper is shown unchecked.
			if (!(element instanceof CustomElementWrapper wrapper))
				return false;

			// Each language section gates on its nature id being in the model's selected natures,
			// not merely on the project having the nature. So a category stays unchecked when its
			// root was deselected, even if its export flag is true. Example: natures {VlogNature}
			// with isExportVlogMacros true gives VLOG_MACROS checked; with an empty nature set it
			// is unchecked.
			boolean hasVlogNature = model.getSelectedProjectNatures().contains("ro.evvono.vlogdt.VlogNature");
			if (wrapper.kind == VLOG_ROOT) {
				return hasVlogNature;
			}
			else if (wrapper.kind == VLOG_MODULES) {
				// Modules under a library carry the library name in enclosingLibrary and are
				// checked from the per-library set; the top-level Modules node uses the global
				// export flag instead.
				if (wrapper.enclosingLibrary != null) {
					if (hasVlogNature && model.getVlogLibrariesWithModules().contains(wrapper.enclosingLibrary)) {
						return true;
					}
				} else {
					if (hasVlogNature && model.isExportVlogModules())
						return true;
				}
				return false;
			} else if (wrapper.kind == VLOG_INTERFACES) {
				// Same split as for modules: per-library set when scoped to a library, global flag
				// otherwise.
				if (wrapper.enclosingLibrary != null) {
					if (hasVlogNature && model.getVlogLibrariesWithInterfaces().contains(wrapper.enclosingLibrary)) {
						return true;
					}
				} else {
					if (hasVlogNature && model.isExportVlogInterfaces())
						return true;
				}
				return false;
			} else if (wrapper.kind == VLOG_PROGRAMS) {
				// The remaining category kinds map one-to-one onto a model export flag, each gated
				// by the nature.
				if (hasVlogNature && model.isExportVlogPrograms())
					return true;
				return false;
			} else if (wrapper.kind == VLOG_MACROS) {
				if (hasVlogNature && model.isExportVlogMacros())
					return true;
				return false;
			} else if (wrapper.kind == VLOG_CONTROL_DEFINES) {
				if (hasVlogNature && model.isExportVlogControlDefines())
					return true;
				return false;
			} else if (wrapper.kind == VLOG_IFNDEF_GUARDS) {
				if (hasVlogNature && model.isExportVlogIfndefGuards())
					return true;
				return false;
			} else if (wrapper.kind == VLOG_GLOBAL_SCOPE) {
				if (hasVlogNature && model.isExportVlogGlobalScope())
					return true;
				return false;
			} else if (wrapper.kind == VLOG_ALL_ASSERTIONS) {
				if (hasVlogNature && model.isExportVlogAssertions())
					return true;
				return false;
			} else if (wrapper.kind == VLOG_ALL_COVERGROUPS) {
				if (hasVlogNature && model.isExportVlogCovergroups())
					return true;
				return false;
			} else if (wrapper.kind == VLOG_PACKAGES) {
				if (hasVlogNature && model.isExportVlogPackages())
					return true;
				return false;
			} else if (wrapper.kind == VLOG_PACKAGE) {
				// A library-scoped package is checked only if the library maps to a name
				// collection that holds this label; containsKey keeps the get from returning null.
				// Example: map {lib1 -> [p1]} checks p1 under lib1 but not p1 under lib2.
				if (wrapper.enclosingLibrary != null) { // package within a library
					if (hasVlogNature && model.getVlogLibrariesWithPackages().containsKey(wrapper.enclosingLibrary) && model.getVlogLibrariesWithPackages().get(wrapper.enclosingLibrary).contains(wrapper.label)) {
						return true;
					}
				} else { // no library
					// Outside a library the package is matched by label alone against the flat
					// selected-package list.
					if (hasVlogNature && model.getVlogSelectedPackageNames().contains(wrapper.label))
						return true;
				}
				return false;
			} else if (wrapper.kind == VLOG_LIBRARIES) {
				if (hasVlogNature && model.isExportVlogLibraries())
					return true;
				return false;
			} else if (wrapper.kind == VLOG_LIBRARY) {
			    // Libraries are matched by display label, which equals the library name for
			    // wrappers built from an ILibraryWrapper.
			    if (hasVlogNature && model.getVlogSelectedLibraryNames().contains(wrapper.label))
			        return true;
			    return false;
			}

			// Reached only when the kind matched no SystemVerilog branch; VHDL kinds are gated on
			// the VHDL nature the same way.
			boolean hasVhdlNature = model.getSelectedProjectNatures().contains("ro.evvono.vhdldt.VhdlNature");
            if (wrapper.kind == VHDL_ROOT) {
                return hasVhdlNature;
            } else if (wrapper.kind == VHDL_LIBRARIES) {
                if (hasVhdlNature && model.isExportVhdlLibraries())
                    return true;
                return false;
			} else if (wrapper.kind == VHDL_LIBRARY) {
            	if (hasVhdlNature && model.getVhdlSelectedLibraryNames().contains(wrapper.label))
            		return true;
            	return false;
            } else if (wrapper.kind == VHDL_ENTITIES) {
				// Library-scoped entities use the per-library set; the unscoped Entities node
				// follows the nature alone, with no export flag.
				if (wrapper.enclosingLibrary != null) {
					if (hasVhdlNature && model.getVhdlLibrariesWithEntities().contains(wrapper.enclosingLibrary)) {
						return true;
					}
					return false;
				} else {
					return hasVhdlNature;
				}
            } else if ( wrapper.kind == VHDL_PACKAGES) {
            	// VHDL package categories, and single packages outside a library, have no export
            	// flag of their own and follow the nature alone.
            	return hasVhdlNature;
            } else if ( wrapper.kind == VHDL_PACKAGE) {
            	if (wrapper.enclosingLibrary != null) { // package within a library
					if (hasVhdlNature && model.getVhdlLibrariesWithPackages().containsKey(wrapper.enclosingLibrary) && model.getVhdlLibrariesWithPackages().get(wrapper.enclosingLibrary).contains(wrapper.label)) {
						return true;
					}
					return false;
				} else { // no library
					return hasVhdlNature;
				}
            }
            
            // Reached only for kinds that matched no SystemVerilog or VHDL branch.
            boolean hasEdtNature = model.getSelectedProjectNatures().contains("ro.evvono.edt.enature");
			if (wrapper.kind == EDT_ROOT) {
				return hasEdtNature;
			}
			else if (wrapper.kind == EDT_MACROS) {
				if (hasEdtNature && model.isExportEdtMacros())
					return true;
				return false;
			} else if (wrapper.kind == EDT_COVERGROUPS) {
				if (hasEdtNature && model.isExportEdtCovergroups())
					return true;
				return false;
			} else if (wrapper.kind == EDT_CHECKS) {
				if (hasEdtNature && model.isExportEdtChecks())
					return true;
				return false;
			} else if (wrapper.kind == EDT_PACKAGES) {
				if (hasEdtNature && model.isExportEdtPackages())
					return true;
				return false;
			} else if (wrapper.kind == EDT_PACKAGE) {
				// e packages are never library-scoped and are matched by label against the
				// selected e package list.
				if (hasEdtNature && model.getEdtSelectedPackageNames().contains(wrapper.label))
					return true;
				return false;
			} else if (wrapper.kind == EDT_TESTS) {
				if (hasEdtNature && model.isExportEdtTests())
					return true;
				return false;
            }

            // Every current kind returns above, so only a wrapper whose kind matches no branch,
            // such as a null kind, reaches here and shows as checked.
            return true;
		}

	};

	/**
	 * Sentinel passed as viewer input in projectChanged; providers compare against it by identity
	 * to answer the top level and to act as parent of the root wrappers.
	 */
	private static Object fTreeRoot = new Object();

	/**
	 * Static category nodes shared by every page instance. ContentProvider hands out these same
	 * objects on each call, so a category keeps its identity across refreshes, and getParent
	 * returns them as parents of package and library items.
	 */
	private static CustomElementWrapper fVlogRoot = new CustomElementWrapper(VLOG_ROOT, "SystemVerilog");
	static CustomElementWrapper fVlogModulesWrapper = new CustomElementWrapper(VLOG_MODULES, "Modules");
	static CustomElementWrapper fVlogInterfacesWrapper = new CustomElementWrapper(VLOG_INTERFACES, "Interfaces");
	static CustomElementWrapper fVlogProgramsWrapper = new CustomElementWrapper(VLOG_PROGRAMS, "Programs");
	static CustomElementWrapper fVlogMacrosWrapper = new CustomElementWrapper(VLOG_MACROS, "Macros");
	static CustomElementWrapper fVlogDefinesControlWrapper = new CustomElementWrapper(VLOG_CONTROL_DEFINES, "Control Defines");
	static CustomElementWrapper fVlogIfndefGuardWrapper = new CustomElementWrapper(VLOG_IFNDEF_GUARDS, "Ifndef Guards");
	static CustomElementWrapper fVlogGlobalScopeWrapper = new CustomElementWrapper(VLOG_GLOBAL_SCOPE, "Global Scope");
	static CustomElementWrapper fVlogPackagesWrapper = new CustomElementWrapper(VLOG_PACKAGES, "Packages");
	static CustomElementWrapper fVlogLibrariesWrapper = new CustomElementWrapper(VLOG_LIBRARIES, "Libraries");
	static CustomElementWrapper fVlogAllAssertionsWrapper = new CustomElementWrapper(VLOG_ALL_ASSERTIONS, "Assertions");
	static CustomElementWrapper fVlogAllCovergroupsWrapper = new CustomElementWrapper(VLOG_ALL_COVERGROUPS, "Covergroups");

	private static CustomElementWrapper fVhdlRoot = new CustomElementWrapper(VHDL_ROOT, "VHDL");
	static CustomElementWrapper fVhdlLibrariesWrapper = new CustomElementWrapper(VHDL_LIBRARIES, "Libraries");
	
	private static CustomElementWrapper fEdtRoot = new CustomElementWrapper(EDT_ROOT, "e Language");
	static CustomElementWrapper fEdtMacrosWrapper = new CustomElementWrapper(EDT_MACROS, "Macros");
	static CustomElementWrapper fEdtCovergroupsWrapper = new CustomElementWrapper(EDT_COVERGROUPS, "Covergroups");
	static CustomElementWrapper fEdtChecksWrapper = new CustomElementWrapper(EDT_CHECKS, "Checks");
	static CustomElementWrapper fEdtPackagesWrapper = new CustomElementWrapper(EDT_PACKAGES, "Packages");
	static CustomElementWrapper fEdtTestsWrapper = new CustomElementWrapper(EDT_TESTS, "Tests");
	
	/**
	 * Builds the top level in fixed order e, SystemVerilog, VHDL, adding a root only if the model
	 * reports that nature; with none the array is empty and so is the tree. Example: VLOG and VHDL
	 * natures give [fVlogRoot, fVhdlRoot]. This tests the project's natures, while check states
	 * test the selected natures.
	 */
	public static CustomElementWrapper[] getRootWrappers(SpecadorModel model) {
		List<CustomElementWrapper> roots = new ArrayList<>();
		if (model.hasEdtNature()) {
			roots.add(fEdtRoot);
		}
		if (model.hasVlogNature()) {
			roots.add(fVlogRoot);
		}
		if (model.hasVhdlNature()) {
			roots.add(fVhdlRoot);
		}
		return roots.toArray(new CustomElementWrapper[0]);
	}

    /**
     * The SWT tree under fTreeViewer; getAllItems and the buttons walk its items directly,
     * bypassing the viewer.
     */
    private Tree fTree;

	/**
	 * Library-aware variant of the content provider. It builds fresh wrappers on every call and
	 * nests modules, interfaces, entities and packages under each library item, tagging them with
	 * enclosingLibrary so that CheckStateProvider uses per-library model state. createControl
	 * installs ContentProvider, not this one.
	 */
	public static class ContentProviderSphinx implements ITreeContentProvider {
	    SpecadorModel model;

	    public ContentProviderSphinx(SpecadorModel model) {
	        this.model = model;
	    }

		@Override
		public Object[] getElements(Object inputElement) {
			// The input is ignored; the top level always comes from the model's natures.
			return getRootWrappers(model);
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}

		@Override
		public Object[] getChildren(Object parentElement) {

			// The sentinel yields the same roots as getElements.
			if (parentElement == fTreeRoot) {
				return getRootWrappers(model);
			}

			if (!(parentElement instanceof CustomElementWrapper cew))
				return null;
			
			// Root children are new objects on each call; CustomElementWrapper does not override
			// equals, so they match earlier nodes only by identity.
			if (cew.kind == VLOG_ROOT) {
			    return new ArrayList<CustomElementWrapper>() {{
			    	add(new CustomElementWrapper(VLOG_MODULES, "Modules"));
			    	add(new CustomElementWrapper(VLOG_INTERFACES, "Interfaces"));}}.toArray(new CustomElementWrapper[0]);
			} else if (cew.kind == VHDL_ROOT) {
			    return new ArrayList<CustomElementWrapper>() {{
                    add(new CustomElementWrapper(VHDL_ENTITIES, "Entities"));}}.toArray(new CustomElementWrapper[0]);
            } else if (cew.kind == EDT_ROOT) {
			    return new ArrayList<CustomElementWrapper>() {{
			        	add(new CustomElementWrapper(EDT_MACROS, "Macros"));
			        	add(new CustomElementWrapper(EDT_COVERGROUPS, "Covergroups"));
			        	add(new CustomElementWrapper(EDT_CHECKS, "Checks"));
			        	add(new CustomElementWrapper(EDT_TESTS, "Tests"));}}.toArray(new CustomElementWrapper[0]);
			} else if (cew.kind == VLOG_LIBRARIES) {
			    // Each library becomes a VLOG_LIBRARY wrapper that holds the ILibraryWrapper,
			    // whose name becomes its label.
			    List<ILibraryWrapper> libs = model.getAllVlogLibraries();
			    List<CustomElementWrapper> libraries = new ArrayList<>();
			    for (ILibraryWrapper lib : libs) {
			        libraries.add(new CustomElementWrapper(CustomElementWrapperKind.VLOG_LIBRARY, lib));
			    }
			    return libraries.toArray(new CustomElementWrapper[0]);
			} else if (cew.kind == VLOG_LIBRARY) {
			    List<CustomElementWrapper> apiElems = new ArrayList<>();
                // A category is added only when the library reports content for the project's
                // nature. Each category carries the library name as enclosingLibrary, and the
                // Packages node also carries this library's package names so its children stay
                // scoped to it.
                if (cew.library.hasModules(model.hasVlogNature()))
                    apiElems.add(new CustomElementWrapper(VLOG_MODULES, "Modules", cew.library.getName()));
                if (cew.library.hasInterfaces(model.hasVlogNature()))
                    apiElems.add(new CustomElementWrapper(VLOG_INTERFACES, "Interfaces", cew.library.getName()));
                List<String> packages = cew.library.getPackageNames(model.hasVlogNature());
                if (!packages.isEmpty())
                    apiElems.add(new CustomElementWrapper(VLOG_PACKAGES, "Packages", cew.library.getName(), packages));
                return apiElems.toArray(new CustomElementWrapper[0]);
            } else if (cew.kind == VLOG_PACKAGES) {
				// An empty packageNames marks the top-level Packages node, which lists every model
				// package; a library's node always has a non-empty list and lists only those.
				// Example: packageNames [a, b] under lib1 gives two VLOG_PACKAGE wrappers with
				// enclosingLibrary lib1.
				List<String> pkgs = cew.packageNames.isEmpty() ? model.getAllVlogPackageNames() : cew.packageNames;
				List<CustomElementWrapper> pkgElems = new ArrayList<>();
				for (String packageName : pkgs) {
					pkgElems.add(new CustomElementWrapper(CustomElementWrapperKind.VLOG_PACKAGE, packageName, cew.enclosingLibrary));
				}
				return pkgElems.toArray(new CustomElementWrapper[0]);
			} else if (cew.kind == VHDL_LIBRARIES) {
			    // Same pattern as SystemVerilog libraries, with VHDL_LIBRARY wrappers around each
			    // ILibraryWrapper.
			    List<ILibraryWrapper> libs = model.getAllVhdlLibraries();
                List<CustomElementWrapper> libraries = new ArrayList<>();
                for (ILibraryWrapper lib : libs) {
                    libraries.add(new CustomElementWrapper(VHDL_LIBRARY, lib));
                }
                return libraries.toArray(new CustomElementWrapper[0]);
			} else if (cew.kind == VHDL_LIBRARY) {
                List<CustomElementWrapper> apiElems = new ArrayList<>();
                // Entities and Packages nodes appear only when the library reports them, scoped by
                // the library name.
                if (cew.library.hasEntities(model.hasVhdlNature()))
                    apiElems.add(new CustomElementWrapper(VHDL_ENTITIES, "Entities", cew.library.getName()));
                List<String> packages = cew.library.getPackageNames(model.hasVhdlNature());
                if (!packages.isEmpty())
                    apiElems.add(new CustomElementWrapper(VHDL_PACKAGES, "Packages", cew.library.getName(), packages));
                return apiElems.toArray(new CustomElementWrapper[0]);
            } else if (cew.kind == VHDL_PACKAGES) {
				// VHDL package nodes are only created under a library with a non-empty list, so
				// packageNames is used as is.
				List<String> pkgs = cew.packageNames;
				List<CustomElementWrapper> pkgElems = new ArrayList<>();
				for (String packageName : pkgs) {
					pkgElems.add(new CustomElementWrapper(VHDL_PACKAGE, packageName, cew.enclosingLibrary));
				}
				return pkgElems.toArray(new CustomElementWrapper[0]);
			} else if (cew.kind == EDT_PACKAGES) {
				// e packages form one flat list from the model, with no library.
				List<String> pkgs = model.getAllEdtPackageNames();
				List<CustomElementWrapper> pkgElems = new ArrayList<>();
				for (String packageName : pkgs) {
					pkgElems.add(new CustomElementWrapper(CustomElementWrapperKind.EDT_PACKAGE, packageName));
				}
				return pkgElems.toArray(new CustomElementWrapper[0]);
            }

			// Leaf kinds and unknown kinds get null.
			return null;
		}

		@Override
		public Object getParent(Object element) {
			if (!(element instanceof CustomElementWrapper cew))
				return null;

			// Roots report the sentinel. Package and library items report the static category
			// wrapper of their kind, which for a library-scoped package is the top-level Packages
			// node, not its library. Other kinds answer null.
			if (cew.kind == VLOG_ROOT || cew.kind == VHDL_ROOT || cew.kind == EDT_ROOT) {
				return fTreeRoot;
			} else if (cew.kind == VLOG_PACKAGE) {
				return SpecadorWizardPackagePage.fVlogPackagesWrapper;
			} else if (cew.kind == VLOG_LIBRARY) {
			    return SpecadorWizardPackagePage.fVlogLibrariesWrapper;
			} else if (cew.kind == VHDL_LIBRARY) {
                return SpecadorWizardPackagePage.fVhdlLibrariesWrapper;
			} else if (cew.kind == EDT_PACKAGE) {
				return SpecadorWizardPackagePage.fEdtPackagesWrapper;
			}
            
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {

			if (element == fTreeRoot) {
				return true;
			}

			if (!(element instanceof CustomElementWrapper cew))
				return false;

			// Roots always expand. Model-backed lists expand only when non-empty; library and VHDL
			// package nodes answer true without querying, so their children may come back empty.
			if (cew.kind == EDT_ROOT || cew.kind == VHDL_ROOT || cew.kind == VLOG_ROOT) {
				return true;
			} else if ((cew.kind == VLOG_PACKAGES && !model.getAllVlogPackageNames().isEmpty())
			        || (cew.kind == VLOG_LIBRARIES && !model.getAllVlogLibraries().isEmpty())
			        || (cew.kind == VLOG_LIBRARY)
			        || (cew.kind == VHDL_LIBRARIES && !model.getAllVhdlLibraryNames().isEmpty())
			        || (cew.kind == VHDL_LIBRARY)
			        || (cew.kind == VHDL_PACKAGES)
			        || (cew.kind == EDT_PACKAGES && !model.getAllEdtPackageNames().isEmpty())) {
				return true;
			}
			
			return false;
		}

	}

	/**
	 * The content provider the page installs. It shows a fixed set of static category nodes under
	 * each language root, plus flat package and library-name lists from the model. No node here
	 * has an enclosingLibrary, so CheckStateProvider always takes its global-flag branches for
	 * them.
	 */
	public static class ContentProvider implements ITreeContentProvider {
	    SpecadorModel model;

	    public ContentProvider(SpecadorModel model) {
	        this.model = model;
	    }
	    
		@Override
		public Object[] getElements(Object inputElement) {
			// The input is ignored; the roots depend only on the model's natures.
			return getRootWrappers(model);
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}

		@Override
		public Object[] getChildren(Object parentElement) {

			if (parentElement == fTreeRoot) {
				return getRootWrappers(model);
			}

			if (!(parentElement instanceof CustomElementWrapper cew))
				return null;
			
			// List order is the display order under the SystemVerilog root.
			if (cew.kind == VLOG_ROOT) {
			    return new ArrayList<CustomElementWrapper>() {{
			    	add(fVlogModulesWrapper);
			    	add(fVlogInterfacesWrapper);
			    	add(fVlogProgramsWrapper);
			    	add(fVlogMacrosWrapper);
			    	add(fVlogDefinesControlWrapper);
			    	add(fVlogIfndefGuardWrapper);
			    	add(fVlogGlobalScopeWrapper);
			    	add(fVlogAllAssertionsWrapper);
			    	add(fVlogAllCovergroupsWrapper);
			    	add(fVlogPackagesWrapper);}}.toArray(new CustomElementWrapper[0]);
			} else if (cew.kind == VHDL_ROOT) {
			    return new ArrayList<CustomElementWrapper>() {{
			    	add(fVhdlLibrariesWrapper);}}.toArray(new CustomElementWrapper[0]);
            } else if (cew.kind == EDT_ROOT) {
			    return new ArrayList<CustomElementWrapper>() {{
			    	add(fEdtMacrosWrapper);
			    	add(fEdtCovergroupsWrapper);
			    	add(fEdtChecksWrapper);
			    	add(fEdtPackagesWrapper);
			    	add(fEdtTestsWrapper);}}.toArray(new CustomElementWrapper[0]);
			} else if (cew.kind == VLOG_PACKAGES) {
				// Package items carry no enclosingLibrary, so their checks follow the flat
				// selected-package list.
				List<String> pkgs = model.getAllVlogPackageNames();
				List<CustomElementWrapper> pkgElems = new ArrayList<>();
				for (String packageName : pkgs) {
					pkgElems.add(new CustomElementWrapper(CustomElementWrapperKind.VLOG_PACKAGE, packageName));
				}
				return pkgElems.toArray(new CustomElementWrapper[0]);
			} else if (cew.kind == VHDL_LIBRARIES) {
				// VHDL libraries become name-only VHDL_LIBRARY leaves without an ILibraryWrapper;
				// their labels are what updatePageProperties collects as selected library names.
				List<String> pkgs = model.getAllVhdlLibraryNames();
				List<CustomElementWrapper> pkgElems = new ArrayList<>();
				for (String packageName : pkgs) {
					pkgElems.add(new CustomElementWrapper(VHDL_LIBRARY, packageName));
				}
				return pkgElems.toArray(new CustomElementWrapper[0]);
			} else if (cew.kind == EDT_PACKAGES) {
				List<String> pkgs = model.getAllEdtPackageNames();
				List<CustomElementWrapper> pkgElems = new ArrayList<>();
				for (String packageName : pkgs) {
					pkgElems.add(new CustomElementWrapper(CustomElementWrapperKind.EDT_PACKAGE, packageName));
				}
				return pkgElems.toArray(new CustomElementWrapper[0]);
            }

			return null;
		}

		@Override
		public Object getParent(Object element) {
			if (!(element instanceof CustomElementWrapper cew))
				return null;

			// Same mapping as in ContentProviderSphinx; category nodes directly under a root
			// answer null.
			if (cew.kind == VLOG_ROOT || cew.kind == VHDL_ROOT || cew.kind == EDT_ROOT) {
				return fTreeRoot;
			} else if (cew.kind == VLOG_PACKAGE) {
				return SpecadorWizardPackagePage.fVlogPackagesWrapper;
			} else if (cew.kind == VHDL_LIBRARY) {
                return SpecadorWizardPackagePage.fVhdlLibrariesWrapper;
			} else if (cew.kind == EDT_PACKAGE) {
				return SpecadorWizardPackagePage.fEdtPackagesWrapper;
			}
            
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {

			if (element == fTreeRoot) {
				return true;
			}

			if (!(element instanceof CustomElementWrapper cew))
				return false;

			// Must agree with getChildren. Roots and the three model-backed lists expand, the
			// lists only when non-empty; every other node is a leaf with no expand arrow.
			if (cew.kind == EDT_ROOT || cew.kind == VHDL_ROOT || cew.kind == VLOG_ROOT) {
				return true;
			} else if ((cew.kind == VLOG_PACKAGES && !model.getAllVlogPackageNames().isEmpty())
			        || (cew.kind == VHDL_LIBRARIES && !model.getAllVhdlLibraryNames().isEmpty())
			        || (cew.kind == EDT_PACKAGES && !model.getAllEdtPackageNames().isEmpty())) {
				return true;
			}
			
			return false;
		}

	}

	/**
	 * Text is the wrapper label. Images come from the shared DVTImages cache: root kinds first,
	 * then three per-language maps keyed by kind.
	 */
	public static class LabelProvider extends ColumnLabelProvider {
		/**
		 * Filled through an anonymous-subclass initializer. Control defines and ifndef guards
		 * share the define icon, and global scope reuses the module icon.
		 */
		Map<CustomElementWrapperKind, Image> fVlogIcons = new EnumMap<CustomElementWrapperKind, Image>(CustomElementWrapperKind.class){{
			put(VLOG_MODULES, DVTImages.imageCache.getImage(DVTImages.VLOG_MODULE));
			put(VLOG_INTERFACES, DVTImages.imageCache.getImage(DVTImages.VLOG_INTERFACE));
			put(VLOG_PROGRAMS, DVTImages.imageCache.getImage(DVTImages.VLOG_PROGRAM));
			put(VLOG_MACROS, DVTImages.imageCache.getImage(DVTImages.VLOG_MACRO));
			put(VLOG_CONTROL_DEFINES, DVTImages.imageCache.getImage(DVTImages.VLOG_DEFINE));
			put(VLOG_IFNDEF_GUARDS, DVTImages.imageCache.getImage(DVTImages.VLOG_DEFINE));
			put(VLOG_LIBRARIES, DVTImages.imageCache.getImage(DVTImages.VLOG_LIBRARY));
			put(VLOG_LIBRARY, DVTImages.imageCache.getImage(DVTImages.VLOG_LIBRARY));
			put(VLOG_GLOBAL_SCOPE, DVTImages.imageCache.getImage(DVTImages.VLOG_MODULE));
			put(VLOG_PACKAGES, DVTImages.imageCache.getImage(DVTImages.VLOG_PACKAGE));
			put(VLOG_PACKAGE, DVTImages.imageCache.getImage(DVTImages.VLOG_PACKAGE));
			put(VLOG_ALL_ASSERTIONS, DVTImages.imageCache.getImage(DVTImages.VLOG_ASSERTION));
			put(VLOG_ALL_COVERGROUPS, DVTImages.imageCache.getImage(DVTImages.VLOG_COVERGROUP));
		}};

		Map<CustomElementWrapperKind, Image> fVhdlIcons = new EnumMap<CustomElementWrapperKind, Image>(CustomElementWrapperKind.class){{
			put(VHDL_LIBRARIES, DVTImages.imageCache.getImage(DVTImages.VHDL_LIBRARY));
			put(VHDL_LIBRARY, DVTImages.imageCache.getImage(DVTImages.VHDL_LIBRARY));
			put(VHDL_ENTITIES, DVTImages.imageCache.getImage(DVTImages.VHDL_ENTITY));
			put(VHDL_PACKAGES, DVTImages.imageCache.getImage(DVTImages.VHDL_PACKAGE));
			put(VHDL_PACKAGE, DVTImages.imageCache.getImage(DVTImages.VHDL_PACKAGE));
		}};

		Map<CustomElementWrapperKind, Image> fEdtIcons = new EnumMap<CustomElementWrapperKind, Image>(CustomElementWrapperKind.class){{
			put(EDT_MACROS, DVTImages.imageCache.getImage(DVTImages.EDT_MACRO));
			put(EDT_COVERGROUPS, DVTImages.imageCache.getImage(DVTImages.EDT_COVERGROUP));
			put(EDT_CHECKS, DVTImages.imageCache.getImage(DVTImages.EDT_CHECK));
			put(EDT_PACKAGES, DVTImages.imageCache.getImage(DVTImages.EDT_PACKAGE));
			put(EDT_PACKAGE, DVTImages.imageCache.getImage(DVTImages.EDT_PACKAGE));
			put(EDT_TESTS, DVTImages.imageCache.getImage(DVTImages.EDT_TEST));
		}};
		
		@Override
		public Image getImage(Object element) {

			if (!(element instanceof CustomElementWrapper cew))
				return null;

			// Roots are handled before the maps, none of which holds a ROOT entry.
			if (cew.kind == EDT_ROOT) {
				return DVTImages.imageCache.getImage(DVTImages.E_PERSPECTIVE);
			} else if (cew.kind == VLOG_ROOT) {
				return DVTImages.imageCache.getImage(DVTImages.VLOG_PERSPECTIVE);
			} else if (cew.kind == VHDL_ROOT) {
                return DVTImages.imageCache.getImage(DVTImages.VHDL_PERSPECTIVE);
            }

			// The maps are probed in order; a kind in none of them, or a null kind, gets no image.
			if (fVlogIcons.containsKey(cew.kind)) {
				return fVlogIcons.get(cew.kind);
			} else if (fVhdlIcons.containsKey(cew.kind)) {
				return fVhdlIcons.get(cew.kind);
			} else if (fEdtIcons.containsKey(cew.kind)) {
				return fEdtIcons.get(cew.kind);
			}
  
			return null;
		}

		@Override
		public String getText(Object element) {
			// Anything that is not a wrapper gets no text.
			if (element instanceof CustomElementWrapper ) {
				return ((CustomElementWrapper) element).label;
			}

			return null;
		}

	}

	/**
	 * Tree node value: a kind plus display label, and optionally the enclosing library name, the
	 * ILibraryWrapper it stands for and a library-scoped package list. Fields are public and
	 * mutable, and equals is not overridden, so two wrappers with equal fields are still distinct
	 * nodes.
	 */
	public static class CustomElementWrapper {

		public CustomElementWrapperKind kind;
		public String label;
		public String enclosingLibrary;
		public ILibraryWrapper library;
        /**
         * Defaults to an empty list so callers can test isEmpty without a null check;
         * ContentProviderSphinx reads an empty list as the top-level Packages node.
         */
        public List<String> packageNames = Collections.emptyList();

		public CustomElementWrapper(CustomElementWrapperKind kind, String label) {
			this.label = label;
			this.kind = kind;
		}

		public CustomElementWrapper(CustomElementWrapperKind kind, String label, String enclosingLibrary) {
			this.label = label;
			this.kind = kind;
			this.enclosingLibrary = enclosingLibrary;
		}

        public CustomElementWrapper(CustomElementWrapperKind kind, String label, String enclosingLibrary, List<String> packageNames) {
            this(kind, label, enclosingLibrary);
            this.packageNames = packageNames;
        }
        
        /**
         * The label is taken from the library's name, so library must be non-null.
         */
        public CustomElementWrapper(CustomElementWrapperKind kind, ILibraryWrapper library) {
            this.library = library;
            this.kind = kind;
            this.label = library.getName();
        }
	}

	/**
	 * With the viewer nulled, later updatePageProperties and projectChanged calls return at once
	 * instead of touching the page's widgets.
	 */
	@Override
	public void dispose() {
		fTreeViewer = null;
		super.dispose();
	}

	protected SpecadorWizardPackagePage(String pageName) {
		super(pageName);

		setTitle("API Selection");
		setDescription("Select the API you want to export.");
		setImageDescriptor(DVTImages.HTML_EXPORT_WIZARD);

	}

	@Override
	public void createControl(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);

		GridLayout layout = new GridLayout();
		// Two columns: the tree fills and grows on the left, and the button column on the right
		// keeps its natural size.
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);

		// CHECK gives every item a check box; the viewer below manages checks on top of these
		// items.
		fTree = new Tree(composite, SWT.BORDER | SWT.CHECK | SWT.SINGLE | SWT.MULTI);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		fTree.setLayoutData(data);
		fTree.setHeaderVisible(false);
		fTree.setLinesVisible(true);

		// The providers capture getModel() now, so the model must be available before the control
		// is created.
		fContentProvider = new SpecadorWizardPackagePage.ContentProvider(getModel());
		fLabelProvider = new SpecadorWizardPackagePage.LabelProvider();
		fCheckedStateProvider = new SpecadorWizardPackagePage.CheckStateProvider(getModel());

		// ContainerCheckedTreeViewer keeps parents in step with children: checking a parent checks
		// its subtree, and a parent with only some children checked shows as checked and grayed.
		fTreeViewer = new ContainerCheckedTreeViewer(fTree);
		fTreeViewer.setLabelProvider(fLabelProvider);
		fTreeViewer.setContentProvider(fContentProvider);
		fTreeViewer.setCheckStateProvider(fCheckedStateProvider);
		// No input is set yet; projectChanged below sets it and expands again.
		fTreeViewer.expandAll();

		// Every selection change re-syncs the model from the current check states.
		fTreeViewer.addSelectionChangedListener((SelectionChangedEvent event) -> {
			updatePageProperties();
		});

		Composite buttons = new Composite(composite, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttons.setLayout(layout);

		// Select All checks every created item directly on the SWT tree and clears grayed, since
		// each parent's subtree is now fully checked, then pushes the new state into the model.
		Button selectAllButton = createPushButton(buttons, "Select All", SWT.PUSH);
		selectAllButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection behaves the same as a click.
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				for (TreeItem ti : getAllItems(fTree)) {
					ti.setChecked(true);
					ti.setGrayed(false);
				}
				updatePageProperties();
			}
		});

		// Mirror of Select All: unchecks every created item, clears grayed and updates the model.
		Button clearAllButton = createPushButton(buttons, "Clear All", SWT.PUSH);
		clearAllButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				for (TreeItem ti : getAllItems(fTree)) {
					ti.setChecked(false);
					ti.setGrayed(false);
				}
				updatePageProperties();
			}
		});

		setControl(composite);
		// The dialog font is applied to the whole parent once the page's widgets exist.
		Dialog.applyDialogFont(parent);

		// Loads the tree and its checks from the model, then writes them straight back, so the
		// model's flags match what the tree shows from the start.
		projectChanged(getModel().getProject());
		updatePageProperties();

	}

	/**
	 * Depth-first pre-order walk of the SWT items below a Tree or TreeItem; null or any other
	 * argument yields an empty list. Example: root A with children B (which has child D) and C
	 * gives [A, B, D, C]. Only items the tree has already created are returned, so it relies on
	 * the tree being expanded.
	 */
	private List<TreeItem> getAllItems(Object item) {
		List<TreeItem> result = new ArrayList<>();
		if (item == null)
			return result;

		TreeItem[] children;
		if (item instanceof Tree) {
			children = ((Tree) item).getItems();
		} else if (item instanceof TreeItem) {
			children = ((TreeItem) item).getItems();
		} else {
			children = new TreeItem[0];
		}

		for (TreeItem child : children) {
			result.add(child);
			result.addAll(getAllItems(child));
		}

		return result;
	}

	/**
	 * Copies the tree's checks into the model in one pass. Category kinds call their setter
	 * directly, package and library items add their label to collections built for this run, and
	 * checked roots add their nature id. A root with only some children checked is still checked
	 * under ContainerCheckedTreeViewer, so it adds its nature.
	 */
	private void updatePageProperties() {

		if (fTreeViewer == null)
			return;

		// Clearing both messages first leaves the page clean unless this run finds a problem.
		setErrorMessage(null);
		setMessage(null);

		List<String> selectedVlogPackagesNames = new ArrayList<>();
		// A LinkedHashSet drops duplicate library names while keeping tree order.
		Set<String> selectedVhdlLibrariesNames = new LinkedHashSet<>();
		List<String> selectedEdtPackagesNames = new ArrayList<>();

		Set<String> selectedNatures = new HashSet<>();

		List<TreeItem> items = getAllItems(fTree);
		for (TreeItem item : items) {

			// Items without a wrapper as data are skipped.
			if (!(item.getData() instanceof CustomElementWrapper))
				continue;

			CustomElementWrapper wrapper = (CustomElementWrapper) item.getData();
			boolean checked = item.getChecked();

			if (wrapper.kind == VLOG_ROOT && checked) {
			    selectedNatures.add("ro.evvono.vlogdt.VlogNature");
			}
			// For category kinds the last matching item sets the flag; ContentProvider shows each
			// of these once.
			if (wrapper.kind == VLOG_MODULES) {
				getModel().setExportVlogModules(checked);
			}
			if (wrapper.kind == VLOG_INTERFACES) {
				getModel().setExportVlogInterfaces(checked);
			}
			if (wrapper.kind == VLOG_PROGRAMS) {
				getModel().setExportVlogPrograms(checked);
			}
			if (wrapper.kind == VLOG_MACROS) {
				getModel().setExportVlogMacros(checked);
			}
			if (wrapper.kind == VLOG_CONTROL_DEFINES) {
				getModel().setExportVlogControlDefines(checked);
			}
			if (wrapper.kind == VLOG_IFNDEF_GUARDS) {
				getModel().setExportVlogIfndefGuards(checked);
			}
			if (wrapper.kind == VLOG_GLOBAL_SCOPE) {
				getModel().setExportVlogGlobalScope(checked);
			}
			if (wrapper.kind == VLOG_ALL_ASSERTIONS) {
				getModel().setExportVlogAssertions(checked);
			}
			if (wrapper.kind == VLOG_ALL_COVERGROUPS) {
				getModel().setExportVlogCovergroups(checked);
			}
			if (wrapper.kind == VLOG_PACKAGES) {
				getModel().setExportVlogPackages(checked);
			}
			// Only checked packages are collected, so an unchecked one drops out of the model list
			// on this pass.
			if (wrapper.kind == VLOG_PACKAGE && checked) {
				selectedVlogPackagesNames.add(wrapper.label);
			}

            if (wrapper.kind == VHDL_ROOT && checked) {
                selectedNatures.add("ro.evvono.vhdldt.VhdlNature");
            }
            if (wrapper.kind == VHDL_LIBRARIES) {
                getModel().setExportVhdlLibraries(checked);
            }
			if (wrapper.kind == VHDL_LIBRARY && checked) {
            	selectedVhdlLibrariesNames.add(wrapper.label);
            }

            if (wrapper.kind == EDT_ROOT && checked) {
                selectedNatures.add("ro.evvono.edt.enature");
            }
            if (wrapper.kind == EDT_MACROS) {
                getModel().setExportEdtMacros(checked);
            }
            if (wrapper.kind == EDT_COVERGROUPS) {
                getModel().setExportEdtCovergroups(checked);
            }
            if (wrapper.kind == EDT_CHECKS) {
                getModel().setExportEdtChecks(checked);
            }
            if (wrapper.kind == EDT_PACKAGES) {
                getModel().setExportEdtPackages(checked);
            }
            if (wrapper.kind == EDT_PACKAGE && checked) {
                selectedEdtPackagesNames.add(wrapper.label);
            }
            if (wrapper.kind == EDT_TESTS) {
                getModel().setExportEdtTests(checked);
            }

		}

		// selected packages
		getModel().setVlogSelectedPackageNames(selectedVlogPackagesNames);
		getModel().setEdtSelectedPackageNames(selectedEdtPackagesNames);
		getModel().setVhdlSelectedLibraryNames(selectedVhdlLibrariesNames);

		// With no root checked, the error stops the update here. The export flags and name lists
		// above are already stored, but the model keeps its previous selected natures.
		if (selectedNatures.isEmpty()) {
			setErrorMessage("You must select at least one nature!");
			return;
		}
		getModel().setSelectedProjectNatures(selectedNatures);

		IWizard wiz = getWizard();
		SpecadorWizard wizard = (SpecadorWizard) wiz;

	}

	/**
	 * Rebuilds the tree and sets each item's check from the model, using only the global flags and
	 * flat name lists, never per-library state.
	 */
	@Override
	public void projectChanged(IProject project) {

		if (fTreeViewer == null)
			return;

		// Setting the sentinel as input makes the viewer ask the content provider for the roots
		// afresh.
		fTreeViewer.setInput(fTreeRoot);

		List<TreeItem> items = getAllItems(fTree);
		for (TreeItem item : items) {

			if (!(item.getData() instanceof CustomElementWrapper))
				continue;

			CustomElementWrapper wrapper = (CustomElementWrapper) item.getData();

			// Same nature gating as CheckStateProvider.isChecked; both must use the ids that
			// updatePageProperties adds.
			boolean hasVlogNature = getModel().getSelectedProjectNatures().contains("ro.evvono.vlogdt.VlogNature");
			if (wrapper.kind == VLOG_ROOT) {
				item.setChecked(hasVlogNature);
			}
			if (wrapper.kind == VLOG_PACKAGE) {
				item.setChecked(hasVlogNature && getModel().getVlogSelectedPackageNames().contains(wrapper.label));
			}
			if (wrapper.kind == VLOG_MODULES) {
				item.setChecked(hasVlogNature && getModel().isExportVlogModules());
			}
			if (wrapper.kind == VLOG_INTERFACES) {
				item.setChecked(hasVlogNature && getModel().isExportVlogInterfaces());
			}
			if (wrapper.kind == VLOG_PROGRAMS) {
				item.setChecked(hasVlogNature && getModel().isExportVlogPrograms());
			}
			if (wrapper.kind == VLOG_MACROS) {
				item.setChecked(hasVlogNature && getModel().isExportVlogMacros());
			}
			if (wrapper.kind == VLOG_CONTROL_DEFINES) {
				item.setChecked(hasVlogNature && getModel().isExportVlogControlDefines());
			}
			if (wrapper.kind == VLOG_IFNDEF_GUARDS) {
				item.setChecked(hasVlogNature && getModel().isExportVlogIfndefGuards());
			}
			if (wrapper.kind == VLOG_GLOBAL_SCOPE) {
				item.setChecked(hasVlogNature && getModel().isExportVlogGlobalScope());
			}
			if (wrapper.kind == VLOG_ALL_ASSERTIONS) {
				item.setChecked(hasVlogNature && getModel().isExportVlogAssertions());
			}
			if (wrapper.kind == VLOG_ALL_COVERGROUPS) {
				item.setChecked(hasVlogNature && getModel().isExportVlogCovergroups());
			}
			if (wrapper.kind == VLOG_PACKAGES) {
				item.setChecked(hasVlogNature && getModel().isExportVlogPackages());
			}

			boolean hasVhdlNature = getModel().getSelectedProjectNatures().contains("ro.evvono.vhdldt.VhdlNature");
            if (wrapper.kind == VHDL_ROOT) {
                item.setChecked(hasVhdlNature);
            }
            // VHDL libraries are matched by label against the selected library names.
            if (wrapper.kind == VHDL_LIBRARY) {
                item.setChecked(hasVhdlNature && getModel().getVhdlSelectedLibraryNames().contains(wrapper.label));
            }
            if (wrapper.kind == VHDL_LIBRARIES) {
                item.setChecked(hasVhdlNature && getModel().isExportVhdlLibraries());
            }

            boolean hasEdtNature = getModel().getSelectedProjectNatures().contains("ro.evvono.edt.enature");
            if (wrapper.kind == EDT_ROOT) {
                item.setChecked(hasEdtNature);
            }
            if (wrapper.kind == EDT_PACKAGE) {
                item.setChecked(hasEdtNature && getModel().getEdtSelectedPackageNames().contains(wrapper.label));
            }                    
            if (wrapper.kind == EDT_PACKAGES) {
                item.setChecked(hasEdtNature && getModel().isExportEdtPackages());
            }
            if (wrapper.kind == EDT_MACROS) {
                item.setChecked(hasEdtNature && getModel().isExportEdtMacros());
            }
            if (wrapper.kind == EDT_COVERGROUPS) {
                item.setChecked(hasEdtNature && getModel().isExportEdtCovergroups());
            }
            if (wrapper.kind == EDT_CHECKS) {
                item.setChecked(hasEdtNature && getModel().isExportEdtChecks());
            }
            if (wrapper.kind == EDT_TESTS) {
                item.setChecked(hasEdtNature && getModel().isExportEdtTests());
            }

		}

		// Refresh re-queries the providers, and expandAll creates every level so that getAllItems
		// and the Select All and Clear All buttons reach every item.
		fTreeViewer.refresh();
		fTreeViewer.expandAll();

	}

}
