package ro.evvono.dvt.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.DVTSemanticFoldingPosition;

public abstract class DVTFileUtilsBatchBase {

  public abstract void openEditor(IFile file, int line, String stuff);

  public abstract void openEditor(IFile file, int line, String stuff, boolean dontClearPrevious, String compilationRegion);

  public abstract void openEditor(File file, int line, String stuff, String editorID, boolean override);

  public abstract void openEditor(File file, int offset);

  public abstract void openEditor(IFile file, IRegion region);

  public abstract String getLastDirectory();

  public abstract void setLastDirectory(String lastDirectory);

  /**
   * Gets the content of a file in the local filesystem.
   * 
   * @param file
   */
  public String readFileContent(File file) {

    String content = "";
    try {
      if (file == null) {
        return content;
      }

      if (file.exists()) {
        // Reading goes through a URL stream and decodes the bytes with the platform default
        // charset.
        try (InputStream myInputStream = file.toURI().toURL().openStream(); ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream()) {
          byte[] bytes = new byte[1024];
          // read returns -1 at end of stream and may return 0 for an empty buffer; both end the
          // loop.
          for (int read = myInputStream.read(bytes); read > 0; read = myInputStream.read(bytes)) {
            byteArrayOS.write(bytes, 0, read);
          }
          content = new String(byteArrayOS.toByteArray());
        } catch (Exception e) {
          DVTLogger.INSTANCE.logError(e);
        }
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }

    return content;
  }

  /**
   * Every file from createTempFile is recorded here so cleanup can delete it. Files are never
   * removed from the list, so cleanup can run again over the same files.
   */
  private List<File> fTempFiles = new ArrayList<>();

  public void cleanup() {
    for (File file : fTempFiles) {
      file.delete();
    }
  }

  public File createTempFile(String prefix, String suffix) throws IOException {
    File tempFile = File.createTempFile(prefix, suffix);
    fTempFiles.add(tempFile);
    return tempFile;
  }

  /**
   * Paths are sorted first, so the hash does not depend on listing order. Files that cannot be
   * read are skipped, and "000" is returned if MD5 is unavailable.
   */
  public String md5Files(Stream<Path> list) {
    String md5 = "000";
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");

      list.sorted().forEach(path -> {
        try {
          md.update(Files.readAllBytes(path));
        } catch (Exception e) {
          // ignore
        }
      });

      md5 = DVTStringUtil.bytes2hex(md.digest());
    } catch (NoSuchAlgorithmException e1) {
      // ignore
    }
    return md5;
  }

  public void removeRecursive(Path path) throws IOException {
    removeRecursive(path, true);
  }

  public void removeRecursive(Path path, final boolean deleteRoot) throws IOException {
    Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
      @Override
      public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        Files.delete(file);
        return FileVisitResult.CONTINUE;
      }

      @Override
      public FileVisitResult visitFileFailed(Path file, IOException e) throws IOException {
        // An entry that cannot be visited is still deleted. The delete itself may throw and end
        // the walk.
        Files.delete(file);
        return FileVisitResult.CONTINUE;
      }

      @Override
      public FileVisitResult postVisitDirectory(Path dir, IOException e) throws IOException {
        if (e == null) {
          // When deleteRoot is false, every directory except the starting path is removed. The
          // check compares references, so it relies on the walker passing that same Path instance.
          if (deleteRoot || dir != path) {
            Files.delete(dir);
          }
        }
        return FileVisitResult.CONTINUE;
      }
    });
  }

  public static String computeIndent(IDocument document, int offset) {
    try {
      // Returns the leading whitespace of the offset's line, or "" on any error.
      final IRegion lineInfo = document.getLineInformationOfOffset(offset);
      final String lineString = document.get(lineInfo.getOffset(), lineInfo.getLength());
      StringBuilder indent = new StringBuilder();
      for (int i = 0; i < lineString.length(); i++) {
        final char ch = lineString.charAt(i);
        if (!Character.isWhitespace(ch)) {
          break;
        }
        indent.append(ch);
      }
      return indent.toString();
    } catch (Exception e) {
      return "";
    }
  }

  public boolean shouldIncrementalBuild(IDocument document, FileCompileInfo fileInfo, IProject project) {
    try {
      // Without a project, or with neither a document nor a file, incremental build is allowed by
      // default.
      if (project == null || (document == null && (fileInfo == null || fileInfo.getFile() == null))) {
        if (fileInfo != null)
          fileInfo.setIncrCompiled(true);

        return true;
      }

      int disableIncrBuildNumberOfLines = BuildConfigManager.getDisableIncrementalBuildNumberOfLines(project);

      if (disableIncrBuildNumberOfLines <= 0) {
        // No number of lines was set for disabling incremental builds.
        if (fileInfo != null)
          fileInfo.setIncrCompiled(true);

        return true;
      }

      int nofLines = -1;
      BufferedReader lineNofReader = null;
      try {
        if (document != null) {
          nofLines = document.getNumberOfLines();
          // An open document is counted in memory. Note that the under-limit path returns true
          // without calling setIncrCompiled.
          if (nofLines > disableIncrBuildNumberOfLines) {
            if (fileInfo != null)
              fileInfo.setIncrCompiled(false);

            return false;
          } else
            return true;
        }
        // Else, count the number of lines in the file:
        if (fileInfo == null || fileInfo.getFile() == null)
          return true;

        IPath location = fileInfo.getFile().getLocation();
        if (location == null) {
          fileInfo.setIncrCompiled(true);
          return true;
        }
        File file = location.toFile();
        if (file == null) {
          fileInfo.setIncrCompiled(true);
          return true;
        }
        lineNofReader = new BufferedReader(new FileReader(file));

        // At most limit plus 1 lines are read. For a limit of 1000, finding line 1001 means the
        // file is over the limit, and the whole file is not read.
        for (int i = 0; i <= disableIncrBuildNumberOfLines; i++) {
          if (lineNofReader.readLine() == null) {
            return true;
          }
        }
        fileInfo.setIncrCompiled(false);
        return false;
      } catch (Exception e) {
        DVTLogger.INSTANCE.logError(e);
      } finally {
        if (lineNofReader != null)
          lineNofReader.close();
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return true;
  }

  /**
   * Gets the offset of the given identifier that is found on a line.
   * 
   * @param line
   * @param selectIdentifier
   * @return it gets the lines information from document and returns int[0] as offset and int[1] as length; if the
   *         identifier is not found, the search start offset with a length of 0; an empty array if there is no document
   *         or the line is invalid
   */
  public int[] getIdentifierOffsetInLine(int line, String selectIdentifier, IDocument document, int startingOffsetOnLine) throws BadPartitioningException {
    try {
      if (document == null)
        return new int[0];

      // Line numbers here are 1-based; 0 and negative values map to the first document line.
      IRegion info = document.getLineInformation(line < 1 ? 0 : line - 1);
      int offset = startingOffsetOnLine < 0 ? info.getOffset() : startingOffsetOnLine;
      int endLineOffset = info.getOffset() + info.getLength();
      String lineText = document.get(offset, endLineOffset - offset);
      if (lineText != null && selectIdentifier != null && selectIdentifier.length() != 0) {
        int length = selectIdentifier.length();
        // The cast assumes the document implements IDocumentExtension3; otherwise a
        // ClassCastException escapes the method.
        String partitioning = getPartitioning((IDocumentExtension3) document);
        if (partitioning == null) {
          // put cursor at start of line
          return new int[] { offset, 0 };
        }
        int index = 0;
        // try to target the identifiers correctly
        while ((index = lineText.indexOf(selectIdentifier, index)) > -1) {

          // The content type is looked up at the absolute document offset, which is the
          // line-relative index plus offset.
          String currentContentType = ((IDocumentExtension3) document).getContentType(partitioning, index + offset, false);
          if (currentContentType == null)
            return new int[] { offset, 0 };

          else if (!(currentContentType.equals("__dftl_partition_content_type") || currentContentType.equals("__vlog_escaped_id"))) {
            index += length;
            continue;
          }

          boolean beforeCh = index > 0 ? !Character.isJavaIdentifierPart(lineText.charAt(index - 1)) : true;
          // Both neighbours must be non-identifier characters, so "ab" inside "xaby" is rejected
          // and only whole words match.
          boolean afterCh = (index + length) <= lineText.length() - 1 ? !Character.isJavaIdentifierPart(lineText.charAt(index + length)) : true;
          if (beforeCh && afterCh)
            return new int[] { index + offset, selectIdentifier.length() };
          index += length;
        }
        return new int[] { offset, 0 };
      }
      return new int[] { offset, 0 };
    } catch (BadLocationException e) {
      // Invalid line or offset.
      return new int[0];
    }
  }

  /**
   * Gets the partitioning that is present on the given document.
   * 
   * @param document
   * @return it returns the partitioning of the document or null if none is found
   */
  public final String getPartitioning(IDocumentExtension3 document) {
    if (document == null)
      return null;

    // The checks run in a fixed order, and the first registered partitioner wins.
    if (document.getDocumentPartitioner("__vlog_partitioning") != null)
      return "__vlog_partitioning";
    else if (document.getDocumentPartitioner("__vhdl_partitioning") != null)
      return "__vhdl_partitioning";
    else if (document.getDocumentPartitioner("__e_partitioning") != null)
      return "__e_partitioning";
    else if (document.getDocumentPartitioner("__pss_partitioning") != null)
      return "__pss_partitioning";
    else if (document.getDocumentPartitioner("__msdl_partitioning") != null)
      return "__msdl_partitioning";

    return null;
  }

  /**
   * Get the offset of a specified char in a document, regardless of current Line. Uses a DVTCharacterScanner instance
   * to traverse the document.
   * 
   * @param c - char to search
   * @param startOffset - start scanning document at this offset
   * @param forward - if true, we scan the document in the direction of the end of the document
   * @param bufferSize - size of the scanned buffer
   * @param document
   * @return the offset of the char, or -1 if not found
   * @throws BadPartitioningException
   * @throws BadLocationException
   */

  public int getCharOffset(char c, int startOffset, boolean forward, int bufferSize, IDocument document) throws BadLocationException, BadPartitioningException {
    int nextChar;

    DVTCharacterScanner scanner = new DVTCharacterScanner(bufferSize, document, startOffset, forward);
    while ((nextChar = scanner.read()) != -1) {
      // The scanner has already moved past the character, so the position just read is getOffset()
      // - 1. Only the Verilog partitioning is consulted.
      String contentType = ((IDocumentExtension3) document).getContentType("__vlog_partitioning", scanner.getOffset() - 1, false);
      /*
       * we make sure the char found is not in a comment/string/etc.
       */
      if ("__dftl_partition_content_type".equals(contentType)) {
        if (!Character.isWhitespace(nextChar) && nextChar == c) {
          /*
           * found!
           */
          scanner.unread();
          return scanner.getOffset();
        }
      }
    }
    return -1;
  }

  /**
   * Gets a map of annotations and positions from a ProjectionAnnotationModel.
   * 
   * @param model
   * @return map of foldingPositions (Position) and annotations (ProjectionAnnotation)
   */
  public Map<DVTSemanticFoldingPosition, Annotation> getAnnotationsByPositions(ProjectionAnnotationModel model) {
    Map<DVTSemanticFoldingPosition, Annotation> annotations = new HashMap<>();

    for (Iterator<?> e = model.getAnnotationIterator(); e.hasNext();) {
      Object annotation = e.next();
      if (!(annotation instanceof ProjectionAnnotation))
        continue;

      Position position = model.getPosition((ProjectionAnnotation) annotation);
      // Only projection annotations whose positions are semantic folding positions are kept; all
      // others are skipped.
      if (position instanceof DVTSemanticFoldingPosition)
        annotations.put((DVTSemanticFoldingPosition) position, (Annotation) annotation);
    }
    return annotations;
  }
}
