/*
 * Writes a plain-text progress log to two writers and feeds timing entries into a BaseReporter.
 * Every log line goes to both writers. Only in per-token timing lines does the second writer get a
 * name built from the word's length instead of the word itself. createReporter must run before
 * afterFunctionalityLog, createReport or clear, since those use the reporter it creates.
 */
package ro.evvono.dvt.exploratory;

import antlr.Token;

import java.io.IOException;
import java.io.Writer;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

/**
 * Base File Logger
 */
public class BaseLogger extends XplLogger {

  /**
   * Null until createReporter is called.
   */
  private BaseReporter reporter;

  public BaseLogger(Writer fileWriter, Writer obfuscatedWriter) {
    super(fileWriter, obfuscatedWriter);
  }

  @Override
  public void createReporter(final Writer reportFileWriter, final Writer obfuscatedReportFileWriter) {
    reporter = new BaseReporter(reportFileWriter, obfuscatedReportFileWriter);
  }

  /**
   * Writes one line per triggered functionality: the time, " - ", the file-line-word text,
   * optional extra info and the duration. For example, with extraLogInfo null and a duration of 35
   * the line ends in " 35ms"; with extraLogInfo "ok" it ends in " ok 35ms". The duration, word,
   * position, file name and file location are then handed to the reporter.
   */
  @Override
  public void afterFunctionalityLog(Token token, IFile file, String timeToken,
      BaseExplorationCommandCommon.TriggeredFunctionalityResult extraInfo, long functionalityTime)
      throws IOException {
    String word = token.getText();
    int line = token.getLine(), column = token.getColumn();
    // A null extraLogInfo adds nothing; otherwise one space follows it to separate it from the
    // duration.
    String extraInfoLog = (extraInfo.extraLogInfo == null ? "" : extraInfo.extraLogInfo + " ");
    logFileWriter.append(timeToken).append(" - ").append(makeFileLineWord(line, column, word)).append(' ')
        .append(extraInfoLog).append(String.valueOf(functionalityTime)).append("ms\n");
    obfuscatedLogFileWriter.append(timeToken).append(" - ")
        .append(makeFileLineWord(line, column, obfuscatedIdentifierName(word.length()))).append(' ')
        .append(extraInfoLog).append(String.valueOf(functionalityTime)).append("ms\n");
    addReportEntry(
        new IdOperationTimePair(functionalityTime, word, file.getName(), line, column, file.getLocation().toOSString()));
  }

  private void addReportEntry(IdOperationTimePair entry) {
    reporter.addEntry(entry);
  }

  @Override
  public void openFileLog(IExploratoryCommandContributor contributor, EditorInfoWrapper editorInfoWrapper,
      int currentFileIndex, int totalNumberOfFiles, ExploreState state) throws IOException {
    String timeStamp = hourFormat.format(System.currentTimeMillis());

    String absoluteStringPath = editorInfoWrapper.getAbsolutePath();

    // The header line reads "STATE file path index/total"; for path-skipped files both numbers are
    // -1, giving "-1/-1". The path is written unchanged to both writers.
    logFileWriter.append(timeStamp).append(" - ").append(state.toString()).append(" file ").append(absoluteStringPath)
        .append(' ').append(Integer.toString(currentFileIndex)).append('/').append(Integer.toString(totalNumberOfFiles))
        .append('\n');

    obfuscatedLogFileWriter.append(timeStamp).append(" - ").append(state.toString()).append(" file ")
        .append(absoluteStringPath).append(' ').append(Integer.toString(currentFileIndex)).append('/')
        .append(Integer.toString(totalNumberOfFiles)).append('\n');

    // line and character counts are logged only for explored files that have a document
    IDocument document = editorInfoWrapper.getDocument();
    if (ExploreState.PATH_SKIPPED.equals(state) || ExploreState.CONTENT_FILTERED.equals(state)
        || ExploreState.READ_ONLY_SKIP.equals(state) || document == null) {
      return;
    }

    // Counts come from the editor's document, so they reflect its current content.
    String noLines = String.valueOf(document.getNumberOfLines());
    String fileLength = String.valueOf(document.getLength());

    logFileWriter.append(timeStamp).append(" - ").append(noLines).append(" lines; ").append(fileLength)
        .append(" characters\n");
    obfuscatedLogFileWriter.append(timeStamp).append(" - ").append(noLines).append(" lines; ").append(fileLength)
        .append(" characters\n");
    return;
  }

  @Override
  public void closeFileLog(EditorInfoWrapper editorInfoWrapper, IExploratoryCommandContributor contributor)
      throws IOException {
    String absoluteStringPath = editorInfoWrapper.getAbsolutePath();
    String timeStamp = hourFormat.format(System.currentTimeMillis());
    // Two newlines end the file's block, leaving a blank line between consecutive files.
    logFileWriter.append(timeStamp).append(" - Finished file: ").append(absoluteStringPath).append("\n\n");
    obfuscatedLogFileWriter.append(timeStamp).append(" - Finished file: ").append(absoluteStringPath).append("\n\n");
  }

  @Override
  public void memoryLog(long usedMem) throws IOException {
    String timeStamp = hourFormat.format(System.currentTimeMillis());
    // usedMem is written as given with an MB suffix, so callers must pass megabytes. A blank line
    // follows.
    String usedMemMB = usedMem + " MB";
    logFileWriter.append(timeStamp).append(" - total used memory ").append(usedMemMB).append('\n').append('\n');
    obfuscatedLogFileWriter.append(timeStamp).append(" - total used memory ").append(usedMemMB).append('\n')
        .append('\n');
  }

  @Override
  public void createReport() throws IOException {
    // Writes the collected entries; the reporter must already exist.
    reporter.report();
  }

  @Override
  public void newlineLog() throws IOException {
    logFileWriter.append('\n');
    obfuscatedLogFileWriter.append('\n');
  }

  @Override
  public void clear() {
    // Drops only the collected report entries; the log writers are left as they are.
    reporter.clear();
  }

}
