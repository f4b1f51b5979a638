/*
 * Holds the settings for one scope-breadcrumb update: the breadcrumb element, the file, an
 * optional offset, and a flag telling the consumer whether to bypass its cache. The values are set
 * only in the constructors and read through getters.
 */
package ro.evvono.dvt.ui.editor.scopebreadcrumb;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;

public class ScopeBreadcrumbConfiguration extends
        AbstractBreadcrumbConfiguration {

    private IRfBreadcrumbElement element;
    /**
     * Stays 0 when the three-argument constructor is used.
     */
    private int configOffset;
    private IFile file;
    private boolean overrideCache;

    public ScopeBreadcrumbConfiguration(IRfBreadcrumbElement config,
            IFile file, boolean overrideCache) {

        this.element = config;
        this.file = file;
        this.overrideCache = overrideCache;

    }

    /**
     * Delegates to the three-argument constructor and then sets only the offset.
     */
    public ScopeBreadcrumbConfiguration(IRfBreadcrumbElement config,
            int offset, IFile file, boolean overrideCache) {

        this(config, file, overrideCache);
        this.configOffset = offset;

    }

    public boolean shouldOverrideCache() {
        return overrideCache;
    }

    public IRfBreadcrumbElement getElement() {
        return element;
    }

    public int getConfigOffset() {
        return configOffset;
    }

    public IFile getFile() {
        return file;
    }

}
