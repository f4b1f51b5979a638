/*
 * Builds the details area of a slim breadcrumb item: a one-column grid composite holding one label
 * with the element's text. The composite's background comes from the breadcrumb background theme
 * color at construction, and a theme listener reapplies it to composite and label when that color
 * changes. A left click on the label opens the drop-down of the preceding item; a menu-detect
 * event selects this item and is forwarded to the viewer. The setters do nothing while the label
 * is null, and dispose removes the label's listeners, disposes it and nulls the fields before the
 * superclass cleanup.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ui.utils.DVTColorUtil;

/**
 * The slim variant of the details block for breadcrumb item.
 */
public class SlimBreadcrumbItemDetails extends AbstractBreadcrumbItemDetails {
    
    /** The element label. */
    protected Label elementLabel;
    
    /**
     * Kept in fields so dispose can detach them from the label.
     */
    private MouseListener mouseListener;
    private MenuDetectListener menuListener;
    
    /**
     * Constructs a new details block for breadcrumb item.
     * 
     * @param item the parent item
     * @param parentContainer the parent container
     */
    public SlimBreadcrumbItemDetails(AbstractBreadcrumbItem item, Composite parentContainer) {
        super(item, parentContainer);
        
        GridData data = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
        detailsComposite.setLayoutData(data);
        
        // No margins or spacing, so the item's width is just the label's width, as getWidth
        // reports.
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 0;
        detailsComposite.setLayout(layout);
        
        // Reacts only to the breadcrumb background key and expects its new value to be an RGB.
        themeListener = new IPropertyChangeListener() {
            
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getProperty().equals("ro.evvono.dvt.ui.editor.breadcrumb.backgroundColor")) {
                    DVTColorUtil.INSTANCE.setBackground(detailsComposite, DVTColorUtil.INSTANCE.getColor((RGB) event.getNewValue()));
                    DVTColorUtil.INSTANCE.setBackground(elementLabel, DVTColorUtil.INSTANCE.getColor((RGB) event.getNewValue()));
                }
            }
        };
        PlatformUI.getWorkbench().getThemeManager().addPropertyChangeListener(themeListener);
        
        Color backgroundColor = JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.editor.breadcrumb.backgroundColor");
        DVTColorUtil.INSTANCE.setBackground(detailsComposite, backgroundColor);
        
        // Created after layout and background are set on the composite, which becomes the label's
        // parent.
        elementLabel = createElementLabel();
        
        detailsComposite.layout();
    }
    
    /**
     * Creates the element label.
     * 
     * @return the new label
     */
    protected Label createElementLabel() {
        final Label label = new Label(detailsComposite, SWT.NONE);
        GridData gridData = new GridData(SWT.LEFT, GridData.CENTER, false, false);
        label.setLayoutData(gridData);
        
        mouseListener = new MouseListener() {
            
            @Override
            public void mouseUp(MouseEvent e) {
            }
            
            @Override
            public void mouseDown(MouseEvent e) {
                // Index 0 (first item) or -1 (not found) has no preceding item, so nothing
                // happens. Example: clicking the label of item 2 opens the drop-down of item 1,
                // only if that item has no drop-down shell open, the button is 1 and no modifier
                // keys are held.
                AbstractBreadcrumbViewer viewer = item.getViewer();
                AbstractBreadcrumbItem grandParent = null;

                int index = viewer.getIndexOfItem(item);
                if (index <= 0) {
                  return;
                }

                grandParent = item.getViewer().getItem(index - 1);
                Shell shell = grandParent.getDropDownShell();
                
                if((shell == null) && (e.button == 1) && (e.stateMask == 0)) {
                    // left button pressed
                    if(shell == null) {
                        if(grandParent != null) {
                            grandParent.openDropDownMenu();
                        }
                    }
                } 
            }
            
            @Override
            public void mouseDoubleClick(MouseEvent e) {
            }
        };
        label.addMouseListener(mouseListener);
        
        // Selects this item in the viewer first, then lets the viewer handle the menu-detect
        // event.
        menuListener = (MenuDetectEvent e) -> {
                    AbstractBreadcrumbItem item = this.item;
                    if (item == null) {
                        return;
                    }

                    AbstractBreadcrumbViewer viewer = item.getViewer();
                    viewer.selectItem(this.item, false);
                    viewer.fireMenuDetect(e);
          
        };
        label.addMenuDetectListener(menuListener);
        
        return label;
    }

    @Override
    public void setForeground(Color color) {
        if (elementLabel == null) {
            return;
        }
        
        DVTColorUtil.INSTANCE.setForeground(elementLabel, color);
    }

    @Override
    public void setBackground(Color color) {
        if (elementLabel == null) {
            return;
        }
        
        DVTColorUtil.INSTANCE.setBackground(elementLabel, color);
    }

    @Override
    public void setFocus(boolean focus) {
        if (focus == hasFocus) {
            return;
        }
        
        hasFocus = focus;
        if (hasFocus) {
            detailsComposite.setFocus();
        }
    }

    @Override
    public void setTextVisible(boolean enabled) {
        if ((isTextVisible != enabled) && (elementLabel != null)) {
            isTextVisible = enabled;
            GridData data = ((GridData) elementLabel.getLayoutData());
            data.exclude = !enabled;
            elementLabel.setVisible(enabled);
            elementLabel.update();
        }
    }

    @Override
    public int getWidth() {
        int result = 0;
        if ((elementLabel != null) && elementLabel.isVisible()) {
            result += elementLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
        }
        return result;
    }

    @Override
    public void setText(String text) {
        if (elementLabel == null) {
            return;
        }
        // A null text is ignored, so the label keeps its previous text.
        if (text == null) {
            return;
        }
        
        elementLabel.setText(text);
    }

    @Override
    public void setToolTip(String text) {
        if (elementLabel == null) {
            return;
        }
        
        elementLabel.setToolTipText(text);
    }

    @Override
    public boolean hasFocus() {
        return hasFocus;
    }

    @Override
    public void dispose() {
        
        if (elementLabel != null) {
            if (!elementLabel.isDisposed()) {
                if (mouseListener != null) {
                    elementLabel.removeMouseListener(mouseListener);    
                } 
                if (menuListener != null) {
                    elementLabel.removeMenuDetectListener(menuListener);    
                }
            }
            
            elementLabel.dispose();
            elementLabel = null;
        }
        mouseListener = null;
        menuListener = null;
        
        super.dispose();
    }
}
