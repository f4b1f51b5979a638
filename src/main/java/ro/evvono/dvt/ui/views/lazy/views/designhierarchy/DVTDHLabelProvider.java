/*
 * Builds the text, icon and power-domain colors shown for each node of the design hierarchy tree.
 * Every entry point first turns its input (a TreePath, an element wrapper or a top-selection
 * dialog element) into a DVTTreeElementWrapper plus the underlying reflection element. For
 * instances, it then asks the elaboration memory for the binding, which decides the label and the
 * image. The label flags start from preferences and can be overridden through the setters, and a
 * decorator map keyed by tree path adds overlay icons. Power-domain lookups go through the
 * project's power format model, and the resulting name and colors are stored on the wrapper, where
 * the color queries read them.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.ErrorDesignElement.BlackBoxErrorDesignElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.ElementKind;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfDummyElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RootDesignElement;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.refactor.connect.DVTDesignHierarchyHook;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper.Attribute;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtils;
import ro.evvono.dvt.ui.views.designhierarchy.IDHLabelProvider;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Label provider for the design hierarchy viewer. Besides the base label provider
 * functionality, the provider does image and label decorations according to the additional
 * information of an element ( @see #getImage(Object) and @see #getText(Object)).
 */
public class DVTDHLabelProvider extends DVTBaseLabelProvider implements IDHLabelProvider {

    /**
     * Overlay icons keyed by the slash-separated tree path string, as produced by
     * treePath.toString("/"); getImage draws the matching one at the top-left corner of the node's
     * icon.
     */
    private Map<String, ImageDescriptor> fDecoratorsMap = new HashMap<>();

    /**
     * Gate for power-domain labels in computePfLabel; when false, no "[PD : ...]" prefix is
     * computed and the wrapper's power-domain attributes are left untouched. Nothing in this class
     * changes it from true.
     */
    private boolean isBuildConfigSelectedTop  = true;

    /**
     * These three flags take their values from the preferences when the provider is created; later
     * preference changes reach this instance only through the setters below.
     */
    private boolean prependLibrary = PrefConst.getDHViewPrependLibrary();
    private boolean showUPF = PrefConst.getDHViewShowUPF();
    private boolean hideGenerates = PrefConst.getDHViewHideGenerates();

    /**
     * Determines how the label shall be rendered.
     *
     * @param prependLibrary    if true, the library prefix of the element will be prepended in the label, if it has one
     */
    public void setPrependLibrary(boolean prependLibrary) {
        this.prependLibrary = prependLibrary;
    }

    /**
     * Determines how the label shall be rendered.
     *
     * @param showUPF if true, the UPF information (power domain name) will be prepended to the label, if available
     */
    public void setShowUPF(boolean showUPF) {
        this.showUPF = showUPF;
    }

    /**
     * Sets the hide generates flag.
     *
     * @param hideGenerates the new value of the flag
     */
    public void setHideGenerates(boolean hideGenerates) {
        this.hideGenerates = hideGenerates;
    }

    /**
     * The flag is only stored and returned here; the text and image code in this class does not
     * read it.
     */
    public boolean getHideGenerates() {
        return this.hideGenerates;
    }

    /**
     * Viewer entry point that uses the instance's current flags. RootDesignElement is checked
     * before delegating, so the configuration root always reads $root.
     */
    public String getText(Object element) {
        
        if (element instanceof RootDesignElement)// configurations support
            return "$root";

        return getText(element,prependLibrary,showUPF);
    }

    /**
     * Same as the one-argument form but with explicit flags. It passes isLabelInfo false, so
     * instance wrappers do not get an associated VHDL component. A null label becomes an empty
     * string, so viewers never receive null.
     */
    public String getText(Object element, boolean prependLibrary, boolean showUPF) {
        String result = internalGetText(element,prependLibrary,showUPF,false);
        // if the label string is null - set it as empty
        if (result == null) {
            result = "";
        }
        // Precondition: when the hook's test-info flag is set, element must be an
        // IDVTElementWrapper, otherwise the cast throws ClassCastException; the unique ID is then
        // appended after a space.
        if (DVTDesignHierarchyHook.gatherAndDisplayTestInfo) {
            IDVTElementWrapper dvtWrapper = (IDVTElementWrapper) element;
            result = DVTStringUtil.appendString(result, " ", dvtWrapper.getUniqueID());
        }
        return result;
    }

    /**
     * Label-display variant of getText. It passes isLabelInfo true, so for instance nodes reached
     * through a tree path, the rebuilt wrapper also records the instance's pre-elaboration design
     * when that design is a VHDL component.
     */
    public String getTextForLabel(Object element){
        String result = internalGetText(element,prependLibrary,showUPF,true);
        // if the label string is null - set it as empty
        if (result == null) {
            result = "";
        }
        if (DVTDesignHierarchyHook.gatherAndDisplayTestInfo) {
            IDVTElementWrapper dvtWrapper = (IDVTElementWrapper) element;
            result = DVTStringUtil.appendString(result, " ", dvtWrapper.getUniqueID());
        }
        return result;
    }

    /**
     * Shared text builder. It resolves the input into a wrapper and an element, trying the tree
     * path first, then a plain wrapper, then a select-top dialog element. It then picks the label
     * by element kind: strings pass through, definitions use getInfo, and named elements get a
     * composed label. Any other kind returns null, which the public callers turn into an empty
     * string.
     */
    private final String internalGetText(Object wrapper, boolean prependLibrary, boolean showUPF, boolean isLabelInfo) {
        if (wrapper == null) {
            return "";
        }
        // configurations support
        if (wrapper instanceof RootDesignElement)
            return "$root";

        Object element = null;
        TreePath treePath = null;
        // A wrapper can carry its tree path as additional info; when it does, the tree path's
        // element wins over the wrapper's own reflection element.
        if (wrapper instanceof TreePath) {
            treePath = (TreePath) wrapper;
        } else if (wrapper instanceof IDVTElementWrapper) {
            treePath = (TreePath) ((IDVTElementWrapper) wrapper).getAdditionalInfo(Attribute.TREE_PATH);
        }

        if (treePath != null) {
            // create a wrapper for the tree path element to be handled later
            Object treePathElement = treePath.getElement();
            element = treePathElement;
            // Named, non-dummy elements get a fresh wrapper that keeps the tree path for the later
            // power-domain path lookup. Every other element gets a bare wrapper.
            if (treePathElement instanceof IRfNamedElement && !(treePathElement instanceof DummyElement)) {
                wrapper = new DVTTreeElementWrapper(treePathElement);
                ((DVTTreeElementWrapper)wrapper).setAdditionalInfo(Attribute.TREE_PATH, treePath);
                if(isLabelInfo && (treePathElement instanceof IRfInstanceElement)){
                    IRfDesignElement designElement = null;
                    // Only a pre-elaboration design of kind VHDL_COMPONENT is recorded as the
                    // associated element; any other kind stores null.
                    IRfDesignElement candidateComponent = ((IRfInstanceElement) treePathElement).getVHDLPreElaborationDesign();
                    ((DVTTreeElementWrapper)wrapper).setInstanceType(designElement);
                    ((DVTTreeElementWrapper)wrapper).setAssociatedElements((DesignUtils.getDesignKind(candidateComponent) == ElementKind.VHDL_COMPONENT) ? candidateComponent : null, null, null);
                }
            } else {
                wrapper = new DVTTreeElementWrapper(treePathElement);
            }
        } else if (wrapper instanceof IDVTElementWrapper) {
            element = ((IDVTElementWrapper) wrapper).getRfElement();
        } else if (wrapper instanceof LazyDesignHierarchyViewSelectTopDialogElement) {// configurations support
            RootDesignElement rootDesignElement = ((LazyDesignHierarchyViewSelectTopDialogElement) wrapper).getRootConfig();
            if (rootDesignElement != null)
                return "$root";
            element = ((LazyDesignHierarchyViewSelectTopDialogElement) wrapper).getElement();
            wrapper = new DVTTreeElementWrapper(element);
        }

        // The cast relies on the input being one of the handled types, each of which leaves
        // wrapper as an IDVTElementWrapper.
        IDVTElementWrapper dvtWrapper = (IDVTElementWrapper) wrapper;

        if (element instanceof IDVTElementWrapper) {
            return (String) ((IDVTElementWrapper) element).getRfElement();
        } else if (element instanceof String) {
            // just a label
            return (String) element;
        } else if (element instanceof IRfDefElement) {
            return ((IRfDefElement) element).getInfo();
        } else if (element instanceof IRfNamedElement) {
            String configName = "";
            String upfLabel = "";

            // The UPF prefix is computed before the label because computePfLabel also stores the
            // power-domain name and RGB values on the wrapper as a side effect.
            if (showUPF) {
                upfLabel = computePfLabel(element,dvtWrapper);
            }
            String labelText = null;

            IRfNamedElement instanceType = null;
            // For instances, the binding held in the ELManager memory, looked up by the element
            // path derived from the tree path, supplies the instance type. Error bindings count as
            // unresolved (null), except black-box errors, which are kept as the type.
            if (element instanceof IRfInstanceElement) {
                ELManager elManager = ((IRfInstanceElement) element).getRfProject().getELManager();
                ELInstance elInstance = elManager.getMemory().instanceFor(TreePathUtils.getElementPathFromTreePath(treePath));
                IRfNamedElement binding = elInstance.getBinding(false);
                instanceType = (binding instanceof ErrorDesignElement && !(binding instanceof BlackBoxErrorDesignElement)) ? null : binding;
            }

            if (treePath != null) {
                // block elements use the last path segment, array instances get the instance type as suffix
                if (element instanceof IRfBlockElement) {
                    // Block elements are labeled by the last tree path segment alone. Array
                    // instances show that segment, then " : ", then the instance type's label; for
                    // example, segment u_arr[0] gives "u_arr[0] : " followed by the type label.
                    labelText = treePath.getLastSegment();
                } else if ((element instanceof IRfInstanceElement) && ((IRfInstanceElement) element).isArray()) {
                    StringBuffer strBuf = new StringBuffer();
                    strBuf.append(treePath.getLastSegment());
                    strBuf.append(" : ");

                    labelText = strBuf.append(DHViewUtils.getLabelText(instanceType, null, null, prependLibrary, showUPF)).toString();
                }
            }

            // All other elements, and any call without a tree path, fall back to DHViewUtils with
            // the element, the wrapper's connect component and the resolved instance type.
            if (labelText == null) {
                labelText = DHViewUtils.getLabelText((IRfNamedElement) element, dvtWrapper.getConnectComponent(),
                        instanceType, prependLibrary, showUPF);
            }

            // add a prefix to the label when displaying an incremental shallow/shallow
            // compiled element or instance type (iS/S)
            String shallowLabel = "";
            // The compile-state marker follows the instance type when one is resolved, otherwise
            // the element itself; incremental shallow "[iS] " takes precedence over shallow "[S]
            // ".
            if (((instanceType != null && instanceType.isIncrementalShallowCompiled()) ||
                                (instanceType == null && element != null && ((IRfNamedElement)element).isIncrementalShallowCompiled()))) {
                shallowLabel = "[iS] ";
            } else if (((instanceType != null && instanceType.isShallowCompiled()) ||
                    (instanceType == null && element != null && ((IRfNamedElement)element).isShallowCompiled()))) {
                shallowLabel = "[S] ";
            }

            // Parts are joined in a fixed order: compile marker, power-domain prefix, main label,
            // config name. For example, "[S] " + "[PD : PD1] " + label gives "[S] [PD : PD1]
            // label".
            return shallowLabel + upfLabel + labelText + configName;

        }
        return null;
    }

    /**
     * Test if the current project has power domain implemented and if the element has corresponding instance in the rules file.
     * Add the power domain name for the instances that have one
     *
     * @param obj
     * @param dvtWrapper
     * @return string with power domain name
     */
    private String computePfLabel(Object obj, IDVTElementWrapper dvtWrapper) {
        // Returns "" without touching the wrapper when the gate flag is off, the element is not
        // named or the wrapper is null; the checks below also return "" when the project has no
        // power format model or no power domains.
        if ((!isBuildConfigSelectedTop) || !(obj instanceof IRfNamedElement) || dvtWrapper==null) {
            return "";
        }

        DVTPFModel pfModel = getUpfModel(dvtWrapper.getProject());
        if (pfModel==null) {
            return "";
        }

        if (!pfModel.hasPowerDomains())
            return "";

        String path = "";
        //try to retrieve path from TreePath(if available) otherwise use the instancePath from wrapper
        TreePath treePath = (dvtWrapper.getRfElement() instanceof TreePath) ? (TreePath)dvtWrapper.getRfElement() : ((TreePath)dvtWrapper.getAdditionalInfo(Attribute.TREE_PATH)) ;
        if(treePath != null){
            path = TreePathUtils.getElementPathFromTreePath(treePath).toString("/");
        } else {
            path = dvtWrapper.getInstancePath().toString("/");
        }

        DVTPFInfo pfInfo = pfModel.getPDInfoForInstance(path);
        // On a match, the name and both RGB values are cached on the wrapper, where
        // getWrapperPDColor reads them. On a miss they are reset to "" and null, so colors from an
        // earlier lookup do not remain.
        if (pfInfo != null) {
            String powerDomainName = pfInfo.getPowerDomainName();
            dvtWrapper.setAdditionalInfo(Attribute.POWER_DOMAIN_NAME, powerDomainName);
            dvtWrapper.setAdditionalInfo(Attribute.POWER_DOMAIN_BG_RGB, pfInfo.getPowerDomainBgRGB());
            dvtWrapper.setAdditionalInfo(Attribute.POWER_DOMAIN_FG_RGB, pfInfo.getPowerDomainFgRGB());
            return "[PD : " + powerDomainName + "] ";
        }
        dvtWrapper.setAdditionalInfo(Attribute.POWER_DOMAIN_NAME, "");
        dvtWrapper.setAdditionalInfo(Attribute.POWER_DOMAIN_BG_RGB, null);
        dvtWrapper.setAdditionalInfo(Attribute.POWER_DOMAIN_FG_RGB, null);
        return "";
    }

    /**
     * Color lookup for bare TreePath inputs, which have no wrapper to cache on. Returns null when
     * the path's element is not named, has no project, or matches no power domain. fg selects the
     * foreground RGB; otherwise the background RGB is returned.
     */
    private RGB computePfColorForTreePath(TreePath treePath,boolean fg) {
        if (treePath==null || !(treePath.getElement() instanceof IRfNamedElement))
            return null;

        IRfNamedElement element = (IRfNamedElement)treePath.getElement();

        if(element == null || element.getRfProject() == null){
            return null;
        }
        IRfSingleLangProject rfProject = element.getRfProject();
        if (rfProject == null)
            return null;
        DVTPFModel pfModel = getUpfModel(rfProject.getProject());
        if (pfModel==null)
            return null;

        if (!pfModel.hasPowerDomains())
            return null;

        String path = treePath.toString("/");
        DVTPFInfo pfInfo = pfModel.getPDInfoForInstance(path);
        if (pfInfo == null) {
            return null;
        }
        return fg ? pfInfo.getPowerDomainFgRGB() : pfInfo.getPowerDomainBgRGB();
    }
    /**
     * Returns the power format model of the given project, or null if there is none.
     */
    private DVTPFModel getUpfModel(IProject iproject) {

        if(iproject==null)
            return null;
        RfMixedLangProject rfMLP = RfMixedLangManager.getInstance().getRfMixedLangProject(iproject, false);
        if (rfMLP==null)
            return null;

        return rfMLP.getPFModel();
    }

    /**
     * Retrieve an image for the given element. The images displayed here
     * basically follow the ones in the IRcfModel, but additional information is also
     * shown:
     * <li> warning - for instances whose type is not resolved
     */
    public Image getImage(Object wrapper) {

        // Null and string inputs get the empty image; the configuration root gets the
        // hierarchy-top icon.
        if (wrapper == null || wrapper instanceof String) {
            return DVTImages.imageCache.getImage(DVTImages.NONE);
        }

        // configurations support
        if (wrapper instanceof RootDesignElement)
            return DVTImages.imageCache.getImage(DVTImages.DESIGN_HIERARCHY_TOP);

        Object element = null;

        TreePath treePath = null;
        if (wrapper instanceof TreePath) {
            treePath = (TreePath) wrapper;
        } else if (wrapper instanceof IDVTElementWrapper) {
            treePath = (TreePath) ((IDVTElementWrapper) wrapper).getAdditionalInfo(Attribute.TREE_PATH);
        }

        // Unlike internalGetText, every tree path element, named or not, gets a plain wrapper
        // without the tree path attached.
        if (treePath != null) {
            // create a wrapper for the tree path element to be handled later
            Object treePathElement = treePath.getElement();
            element = treePathElement;
            wrapper = new DVTTreeElementWrapper(treePathElement);
        } else if (wrapper instanceof IDVTElementWrapper) {
            element = ((IDVTElementWrapper) wrapper).getRfElement();
            // configurations support
            if (element instanceof RootDesignElement)
                return DVTImages.imageCache.getImage(DVTImages.DESIGN_HIERARCHY_TOP);
        } else if (wrapper instanceof LazyDesignHierarchyViewSelectTopDialogElement) {// configurations support
            RootDesignElement rootDesignElement = ((LazyDesignHierarchyViewSelectTopDialogElement) wrapper).getRootConfig();
            if (rootDesignElement != null)
                return DVTImages.imageCache.getImage(DVTImages.DESIGN_HIERARCHY_TOP);
            element = ((LazyDesignHierarchyViewSelectTopDialogElement) wrapper).getElement();
            wrapper = new DVTTreeElementWrapper(element);
        }

        // When no element was resolved, the method returns no image at all rather than the empty
        // image.
        if (element == null) {
            return null;
        }

        IDVTElementWrapper elementWrapper = (IDVTElementWrapper) wrapper;

        Image result = null;
        // The recurrence sentinel is compared by identity and shown with the instance-loop icon.
        // Nested wrappers, dummy elements and strings get the empty image.
        if (element == DummyElement.RECURRENCE_NODE) {
            result = DVTImages.imageCache.getImage(DVTImages.INSTANCE_LOOP);
        } else if (element instanceof IDVTElementWrapper) {
            result = DVTImages.imageCache.getImage(DVTImages.NONE);
        } else if (element instanceof RfDummyElement) {
            result = DVTImages.imageCache.getImage(DVTImages.NONE);
        } else if (element instanceof String) {
            result = DVTImages.imageCache.getImage(DVTImages.NONE);
        } else {
            IRfNamedElement namedElement = (IRfNamedElement) element;

            IRfNamedElement instanceType = null;
            // The instance type is resolved with the same binding rule as in internalGetText:
            // error bindings become null, black-box errors are kept.
            if (namedElement instanceof IRfInstanceElement) {
                ELManager elManager = namedElement.getRfProject().getELManager();
                ELInstance elInstance = elManager.getMemory().instanceFor(TreePathUtils.getElementPathFromTreePath(treePath));
                IRfNamedElement binding = elInstance.getBinding(false);
                instanceType = (binding instanceof ErrorDesignElement && !(binding instanceof BlackBoxErrorDesignElement)) ? null : binding;
            }

            // An instance without a resolved type shows the warning icon unless it is a predefined
            // gate. This returns early, so neither the external decorator nor the path overlay
            // applies to it.
            if ((element instanceof IRfInstanceElement) && instanceType == null && ((IRfInstanceElement) element).getPredefinedGate() == null){
                return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ANY_DESIGN_INSTANCE_WARNING);
            }
            
            // A VHDL entity is drawn with its architecture's image when it has an architecture.
            if (namedElement instanceof IRfDesignElement && 
                    ((IRfDesignElement) namedElement).getKind() == ElementKind.VHDL_ENTITY) {
                IRfNamedElement architecture = ((IRfDesignElement) namedElement).getArchitecture();
                if (architecture != null) {
                    namedElement = architecture;
                }
            }

            // We treat the case where we have instances of SV components and VHDL elements differently, as we
            // want to show the actual object they are referring, rather than a VHDL icon
            if ((element instanceof IRfInstanceElement) && instanceType != null && LanguageKind.VHDL != elementWrapper.getLanguageKind()) {
                result = DesignUtils.getDesignImage(instanceType);
            } else {
                // Covers wrappers whose language is VHDL, non-instances and gate instances without
                // a type. If the element has no image, the empty image is used below.
                result = namedElement.getImage();
            }

            if (result == null) {
                result = DVTImages.imageCache.getImage(DVTImages.NONE);
            }
        }

        // apply the external decorator, if any
        if (result != null && (fDecorator != null) && elementWrapper.getOverlayStatus()) {
            result = fDecorator.decorateImage(result, wrapper);
        }

        if (result != null) {
            String slashPathToRootName = null;
            // Path overlays need a tree path, so inputs that carry none never get one. The
            // composed icon is fetched through the shared image cache.
            slashPathToRootName = treePath != null ? treePath.toString("/") : null;
            if (slashPathToRootName != null) {
                ImageDescriptor decorator = fDecoratorsMap.get(slashPathToRootName);
                if (decorator != null) {
                    result = DVTImages.imageCache.getImage(new DecorationOverlayIcon(result, decorator, IDecoration.TOP_LEFT));
                }
            }
        }
        return result;
    }
    /**
     * The given map replaces the current one and is read on each later getImage call. It must not
     * be null, because getImage calls get on it for every node that has a tree path.
     */
    public void setDecorators(Map<String, ImageDescriptor> decorators) {
        fDecoratorsMap = decorators;
    }

    @Override
    public Color getWrapperBackground(Object element) {
        // The power-domain background is used only when both the PD color and PD background
        // preferences are on, and only for wrappers and tree paths. Every other case, and a node
        // with no matching domain, falls back to the base background.
        if(PrefConst.getDHViewShowPDColor() && PrefConst.getDHViewShowPDColorBackground()) {
            
            if ((element instanceof IDVTElementWrapper) || (element instanceof TreePath)) {
                Color PDcolor = getWrapperPDColor(element,false);
                return PDcolor == null ? super.getBackground(element) : PDcolor;
            }
            
            return super.getBackground(element);
        }
        return super.getBackground(element);
    }
    @Override
    public Color getWrapperForeground(Object element) {
        // Same rule as the background, using the PD text-color preference and the foreground RGB.
        if(PrefConst.getDHViewShowPDColor() && PrefConst.getDHViewShowPDColorText()) {
            
            if ((element instanceof IDVTElementWrapper) || (element instanceof TreePath)) {
                Color color =  getWrapperPDColor(element,true);
                return color == null ? super.getForeground(element) : color;
            }
            
            return super.getForeground(element);
        }
        return super.getForeground(element);
    }
    /**
     * For wrapper inputs, the power-domain info is recomputed onto the wrapper and the cached RGB
     * is read back; tree path inputs are looked up directly. Any other input, or no matching
     * domain, yields null.
     */
    private Color getWrapperPDColor(Object obj,boolean fg){
        Object element = null;
        RGB powerDomainRGB = null;
        
        if (obj instanceof IDVTElementWrapper) {
            IDVTElementWrapper wrapper = (IDVTElementWrapper) obj;
            element = wrapper.getRfElement();
            
            if (!(element instanceof IRfNamedElement)) {
                return null;
            }
            
            // The returned label is discarded. The call is made for its side effect of refreshing
            // the wrapper's RGB attributes, so the colors are current even if getText has not run
            // for this wrapper.
            computePfLabel(element,wrapper);  // populates the additional info related to PF
            
            // getting the rgb color from the wrapper
            powerDomainRGB = (RGB)wrapper.getAdditionalInfo(fg ? Attribute.POWER_DOMAIN_FG_RGB :  Attribute.POWER_DOMAIN_BG_RGB);
            
        } else if (obj instanceof TreePath) {
            powerDomainRGB = computePfColorForTreePath((TreePath)obj,fg);
        }
        
        if (powerDomainRGB == null) {
            return null;
        }
        
        return DVTColorUtil.INSTANCE.getColor(powerDomainRGB);
        
    }
}
