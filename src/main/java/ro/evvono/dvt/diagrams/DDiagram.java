/*
 * Describes a diagram by its name, title, Eclipse project and the generator for its scene; the
 * full name defaults to the plain name.
 */
package ro.evvono.dvt.diagrams;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.draw.obj.base.DObject;

public interface DDiagram {
    DGenerator<? extends DDiagram, ? extends DObject> getSceneGenerator();
    
    String getName();
    
    default String getFullName() {
    	return getName();
    }
    
    String getTitle();
    
    IProject getProject();
}
