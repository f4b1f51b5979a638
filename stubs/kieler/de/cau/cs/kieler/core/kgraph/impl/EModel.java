// KIELER stand-in (de.cau.cs.kieler): builds the EMF classes of the KGraph, KLayoutData and KRendering models at run time.
package de.cau.cs.kieler.core.kgraph.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Small builder for the model packages of the stand-in.
 */
public final class EModel {

    private static final EcoreFactory F = EcoreFactory.eINSTANCE;

    private EModel() {
    }

    public static void name(EPackageImpl pkg, String name, String nsURI) {
        pkg.setName(name);
        pkg.setNsPrefix(name);
        pkg.setNsURI(nsURI);
        pkg.setEFactoryInstance(F.createEFactory());
    }

    public static EClass cls(EPackage pkg, String name, EClass... supers) {
        EClass c = F.createEClass();
        c.setName(name);
        for (EClass s : supers) {
            c.getESuperTypes().add(s);
        }
        pkg.getEClassifiers().add(c);
        return c;
    }

    public static EDataType type(EPackage pkg, String name, Class<?> instanceClass) {
        EDataType t = F.createEDataType();
        t.setName(name);
        t.setInstanceClass(instanceClass);
        pkg.getEClassifiers().add(t);
        return t;
    }

    public static EAttribute attr(EClass owner, String name, EClassifier type) {
        EAttribute a = F.createEAttribute();
        a.setName(name);
        a.setEType(type);
        owner.getEStructuralFeatures().add(a);
        return a;
    }

    public static EReference ref(EClass owner, String name, EClass type, boolean many, boolean containment) {
        EReference r = F.createEReference();
        r.setName(name);
        r.setEType(type);
        r.setUpperBound(many ? EStructuralFeature.UNBOUNDED_MULTIPLICITY : 1);
        r.setContainment(containment);
        owner.getEStructuralFeatures().add(r);
        return r;
    }

    public static void opposite(EReference a, EReference b) {
        a.setEOpposite(b);
        b.setEOpposite(a);
    }
}
