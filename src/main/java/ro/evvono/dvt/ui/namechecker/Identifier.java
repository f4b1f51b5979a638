package ro.evvono.dvt.ui.namechecker;

/**
 * Identifier has data reagrding an id found in the editor
 *
 */
public class Identifier {
   /** Identifier */
   private String id;
   /** Source element, could be anything: "<command_list>", "<unit>", "<function>", etc */
   private String element;
   /** File where the identifier was found */
   private String file;
   /** Line where the identifier was found */
   private int line;
   /** Start offset where the identifier was found */
   private int startOffset;
   
   /**
    * Creates an identifier with its location.
    *
    */
   public Identifier(String id, String element, String file, int line, int startOffset) {
      this.id = id;
      this.element = element;
      this.file = file;
      this.line = line;
      this.startOffset = startOffset;
   }

   /**
    * @return the id
    */
   public String getId() {
      return id;
   }

   /**
    * @return the element
    */
   public String getElement() {
      return element;
   }

   /**
    * @return the file
    */
   public String getFileName() {
      return file;
   }

   /**
    * @return the line
    */
   public int getLineNumber() {
      return line;
   }

   /**
    * @return the startOffset
    */
   public int getStartOffset() {
      return startOffset;
   }
}
