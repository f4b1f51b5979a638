// KIELER stand-in (de.cau.cs.kieler): the EMF package of the KGraph model.
package de.cau.cs.kieler.core.kgraph;

import org.eclipse.emf.ecore.EPackage;

import de.cau.cs.kieler.core.kgraph.impl.KGraphPackageImpl;

public interface KGraphPackage extends EPackage {

    String eNS_URI = "http://kieler.cs.cau.de/KGraph";

    KGraphPackage eINSTANCE = KGraphPackageImpl.init();
}
