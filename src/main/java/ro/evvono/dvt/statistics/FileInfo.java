/*
 * Mutable per-file counters of total, comment, code and empty lines and code characters,
 * identified by the name given at construction.
 */
package ro.evvono.dvt.statistics;

public class FileInfo {
	
	public int totalNofLines;
	public int commentNofLines;
	public int codeNofLines;
	public int emptyNofLines;
	public int codeNofChars;
	
	private String name;
	
	public FileInfo(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
