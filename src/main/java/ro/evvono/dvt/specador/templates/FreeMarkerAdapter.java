package ro.evvono.dvt.specador.templates;

import freemarker.ext.beans.BeanModel;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.Version;

/**
 * Object wrapper that keeps templates from reaching internal DVT types; anything under the
 * forbidden package prefix must reach templates through an IFreeMarkerWrapper.
 */
public class FreeMarkerAdapter extends DefaultObjectWrapper {
	
	/**
	 * Cuts the name at its last dot, so "ro.evvono.dvt" gives the prefix "ro.evvono", which covers
	 * every package below it.
	 */
	private static final String FORBIDDEN_DVT_API_PATH = "ro.evvono.dvt".substring(0, "ro.evvono.dvt".lastIndexOf('.'));
	
	public FreeMarkerAdapter(Version incompatibleImprovements) {
		super(incompatibleImprovements);
	}
	
	@Override
	public TemplateModel wrap(Object obj) throws TemplateModelException {
		// Null goes straight to the default wrapping, before getClass() would be called on it.
		if (obj == null)
			return super.wrap(obj);

		Package p = obj.getClass().getPackage();
		if (p == null) {
			// Without a package the internal API check cannot be done, wrap as usual
			return super.wrap(obj);
		}
		
		// Must come before the prefix check, because the wrappers themselves live under the
		// forbidden prefix and would otherwise be rejected.
		if (obj instanceof IFreeMarkerWrapper) {			
			return new BeanModel(obj, this);
		}
		
		String packageName = p.getName();

		// We have to forbid internal api usage of DVT to be used from templates!
		if (packageName.startsWith( FORBIDDEN_DVT_API_PATH ) ) {
			// Fails the whole template run instead of exposing the object.
			throw new TemplateModelException("FORBIDEN template usage of DVT Internal API, use wrappers instead! (HINT: check the types loaded into the template)");
		}
				
		return super.wrap(obj);
	}
	
}
