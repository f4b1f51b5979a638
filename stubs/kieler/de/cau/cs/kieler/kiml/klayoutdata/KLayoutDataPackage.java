// KIELER stand-in (de.cau.cs.kieler): the EMF package of the layout data model.
package de.cau.cs.kieler.kiml.klayoutdata;

import org.eclipse.emf.ecore.EPackage;

import de.cau.cs.kieler.kiml.klayoutdata.impl.KLayoutDataPackageImpl;

public interface KLayoutDataPackage extends EPackage {

    String eNS_URI = "http://kieler.cs.cau.de/KLayoutData";

    KLayoutDataPackage eINSTANCE = KLayoutDataPackageImpl.init();
}
