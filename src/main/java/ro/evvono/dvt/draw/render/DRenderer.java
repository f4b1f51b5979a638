/*
 * Paints a DObject tree recursively through a DContext. Each object is clipped against the current
 * bounds, and a visible one gets its own opened context. The object paints itself, then a DGroup's
 * children are painted when the group passes the quality size check, and the context is closed.
 * With SVG graphics it also manages a rectangle ID counter, so DModule, DUMLContainer and DPort
 * children get fresh IDs while other children draw under their parent's ID.
 */
package ro.evvono.dvt.draw.render;

import java.util.List;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLContainer;
import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.design.DModule;
import ro.evvono.dvt.draw.obj.design.DPort;
import ro.evvono.dvt.draw.render.svg.DSVGGraphics;

public interface DRenderer {
	
	public default void paint(DObject dobj, DContext dc) {
		DGraphics g = dc.getGraphics();
		// Marker IDs reset only on the first paint through this context, which is the root call.
		if (dc.debugPaintsTotal == 0 && g instanceof DSVGGraphics) ((DSVGGraphics)g).resetMarkerID();
		dc.debugPaintsTotal++;
		Rectangle visibleBounds = dobj.intersection(dc.getBounds());
		// This return comes before openContext, so objects outside the bounds need no
		// closeContext.
		if(visibleBounds == null || visibleBounds.isEmpty()) return;
		
		//leave some stats
		dc.debugPaintsVisible++;
		
		//prepare new context
		dc.openContext();
		
		//paint primitive
		dobj.paint(dc);
		
		//paint containing list
		if(dobj instanceof DGroup) {
			// The group itself is already painted; only its children are skipped when it is too
			// small at this scale, and the opened context must still be closed.
			if(!dc.getQuality().isShapeVisible(dc.getExpScale(), dobj.getBounds())) {
				dc.closeContext();
				return;
			}
			
			//leave some stats
			dc.debugPaintsGroup++;
			
			List<DObject> list = ((DGroup) dobj).getChildren();
			if(list != null) {
				if (g instanceof DSVGGraphics) {
					DSVGGraphics svgG = (DSVGGraphics) g;
					int curSvgID = svgG.getRectangleID();
					for(DObject item : list) {
						if(item instanceof DModule || item instanceof DUMLContainer || item instanceof DPort) {
							//containers get their own id
							svgG.incrementRectangleID();
							paint(item, dc);
						} else {
							//other children are painted under the parent's id
							int childSvgID = svgG.getRectangleID();
							svgG.setRectangleID(curSvgID);
							paint(item, dc);
							// Restores the counter to its prior value plus any IDs the child's
							// descendants took; for example, with parent ID 3 and counter 5,
							// descendants taking 2 leave the counter at 7.
							svgG.setRectangleID(childSvgID + (svgG.getRectangleID() - curSvgID));
						}
					}
				} else {
					for(DObject item : list)
						paint(item, dc);
				}
			}
		} else {
			//leave some stats
			dc.debugPaintsPrimitive++;
		}
		
		//close current context
		dc.closeContext();
	}
}
