package ro.evvono.dvt.externaltools.compilescript;

import freemarker.cache.TemplateLoader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * This {@link TemplateLoader} supports loading templates specified as absolute path. As for the relative path, this is
 * resolved according to the first root returned by {@link File#listRoots()}. In practice this should be the main file
 * system of the machine, so "/" on Linux/UNIX systems, or "C:\" on windows.
 */
public class FreemarkerFileTemplateLoader implements TemplateLoader {

	@Override
	public Object findTemplateSource(String name) throws IOException {
		File templateSource = new File(name);
		if (!templateSource.isAbsolute()) {
			// A relative name is resolved against the first filesystem root, not the working
			// directory; for example "a/b.ftl" becomes "/a/b.ftl" on Linux.
			templateSource = new File(File.listRoots()[0], templateSource.getPath());
		}
		// Returning null tells FreeMarker the template does not exist; directories and missing
		// paths both end up here.
		if (!templateSource.isFile()) {
			return null;
		}
		return templateSource;
	}

	@Override
	public long getLastModified(Object templateSource) {
		// A missing file reports 0 here, as File.lastModified does.
		return Long.valueOf(((File) templateSource).lastModified());
	}

	@Override
	public Reader getReader(Object templateSource, String encoding) throws IOException {
		// Only sources produced by findTemplateSource are accepted, so anything else is a caller
		// error.
		if (!(templateSource instanceof File)) {
			throw new IllegalArgumentException("templateSource wasn't a File, "
					+ "but a: " + templateSource.getClass().getName());
		}
		// The caller owns the returned reader and must close it; closeTemplateSource holds nothing
		// to release.
		return new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(
				(File) templateSource)), encoding));
	}

	@Override
	public void closeTemplateSource(Object templateSource) {
		// Nothing to do.
	}

}
