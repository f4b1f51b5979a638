/*
 * Loads, merges, edits and saves lists of naming conventions held in a List<Convention> owned by
 * the caller; the class keeps no state of its own, and every method works on the list it is given.
 * load clears the list, then loadGlobal adds conventions from the shared files and loadLocal adds
 * those from the project file, from old preference data or from built-in defaults. All of these go
 * through add, which rejects invalid entries and flags older entries with the same name as
 * overridden. Deletion only sets a flag, so save, findConvention and getConventionData(false) are
 * where deleted entries get dropped.
 */
package ro.evvono.dvt.ui.namechecker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.settings.DVTSFiles;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Manage the name convention storage interacting with the underlying preference
 * store (or however saved)
 * 
 */
public class ConventionStoreUtil {
   
   /**
    * Serves as both the current and the legacy file name; getPathToPropertyFile adds the ".dvt_"
    * prefix to form the legacy name.
    */
   public static final String NAME_CHECK_FILE_NAME = "naming_conventions.xml";
   /**
    * Serves as the preference node id and also as the prefix of the two legacy preference keys
    * read in loadLocal.
    */
   public static final String EDT_PLUGIN_ID = "ro.evvono.edt";
   /**
    * Suffixes of the legacy preference keys; they are only read, in loadLocal, and never written.
    */
   public static final String OLD_GLOBAL_CONVENTIONS_ID = "namecheck.conventions"; //$NON-NLS-1$
   public static final String OLD_PROJECT_CONVENTIONS_ID = "prj_namecheck.conventions"; //$NON-NLS-1$
   /**
    * Language tags are compared with exact, case-sensitive equals against Convention.getLanguage,
    * so loadGlobal and loadLocal drop a convention whose language is spelled or cased differently.
    * The built-in defaults in addDefaults spell the same strings inline.
    */
   public static final String E_LANGUAGE_TAG = "e Language"; //$NON-NLS-1$
   public static final String SLN_LANGUAGE_TAG = "SLN"; //$NON-NLS-1$
   public static final String SDL_LANGUAGE_TAG = "SDL"; //$NON-NLS-1$
   public static final String MSDL_LANGUAGE_TAG = "MSDL"; //$NON-NLS-1$
   public static final String PSS_LANGUAGE_TAG = "PSS"; //$NON-NLS-1$
   public static final String VHDL_LANGUAGE_TAG = "VHDL"; //$NON-NLS-1$
   
   
   /**
    * Read name convention data and stores them.
    * 
    */
   public ConventionStoreUtil(List<Convention> conventionList){
      
      // Called with a null project. Any Exception from load is logged and swallowed, so the
      // constructor does not throw it, and the list keeps whatever load had added before the
      // failure (load clears it first).
      try {
         
         load(conventionList,null);
         
      } catch ( Exception e ){
         DVTLogger.INSTANCE.logError(e);
      }
   }
   
   /**
    * Saves each non-deleted convention of the list to the project's
    * property file.
    * 
    * @param conventionList
    * @param project Current Selected Project; nothing is saved if null
    */
   public static void save(List<Convention> conventionList,IProject project) throws IOException{      
      // Deleted conventions are filtered into a separate list, and the caller's list is not
      // modified, so deleted entries stay in memory until the next load.
      ArrayList<Convention> custom = new ArrayList<Convention>();
      
      Iterator< Convention> it = conventionList.iterator();
      
      while( it.hasNext() ) {         
         Convention data = it.next();         
         if (!data.getDeleted()) {            
            custom.add(data);
         }
      }
      
      // This is either the current file or, when only it exists, the legacy ".dvt_" file. A null
      // project or a failed path lookup means nothing is written.
      File file = getPropertyFile(project);
      if (file == null) return;
      
      ConventionReaderWriter writer = new ConventionReaderWriter();
      
      // The kept conventions are passed as an array in original list order; an empty array is
      // still passed to the writer when every entry was deleted.
      writer.save( custom.toArray( new Convention[custom.size()] ),file);
   }
   
   /**
    * 
    * Returns the Prop file with name conventions for the project.
    * If the default file does not exist it will seach for the deprecated one.
    * 
    * @return File with conventions
    * @param project
    */
   public static File getPropertyFile( IProject project) {
      
      // A null project yields null, which save and loadLocal treat as nothing to save or load.
      if (project == null) return null;
    
      
      String path = getPathToPropertyFile(  project, NAME_CHECK_FILE_NAME,false);
      if (path == null) return null;
      
      File file = new File( path );
     

      // Falls back to the legacy name only when the current file is missing. If neither exists,
      // the File for the current name is returned, so a later save targets the current name and
      // not the legacy one.
      if(!file.exists()){
         
         String deprecatedPath = getPathToPropertyFile(  project, NAME_CHECK_FILE_NAME,true);
         if (deprecatedPath == null) return null;
         File deprecatedFile = new File( deprecatedPath );
         if (deprecatedFile.exists()) 
            return deprecatedFile;
      }
      
      return file;      
   }
   
   /**
    * 
    * Gets the path to the property file inside the project's .dvt directory
    * 
    * @param project
    * @param fileName
    * @param deprecated
    *           true to use the deprecated ".dvt_" file name prefix
    * @return the path, or null on error
    */
   public static String getPathToPropertyFile(IProject project, String fileName,boolean deprecated) {

      // Builds <location>/.dvt/<name> or <location>/.dvt/.dvt_<name>; for example, location /ws/p
      // with deprecated=true gives /ws/p/.dvt/.dvt_naming_conventions.xml. Any exception,
      // including one from a null location, is logged and turned into a null return.
      try {

         return project.getLocation().toOSString() 
               + '/' + ".dvt" 
               + '/' + ( (deprecated) ? ".dvt_" : "") 
               + fileName;
         
      } catch (Exception e) {
         DVTLogger.INSTANCE.logError(e);
      }
      return null;
   }
   

   /**
    * Add a new Convention data to store 
    * 
    */
   public static void add(List<Convention> conventionList, Convention convention) {      
      // If it's null don't do anything
      if (convention == null) return;
      
      // Conventions without a name are ignored without logging, because the name is the key for
      // override matching and for lookup.
      if (convention.getName() == null) return;

      // init runs before both the override scan and the validity check below, so it also runs for
      // conventions that are then rejected.
      convention.init();
      
      // if we're overriding some existing conventions, re-set their "overriden" flag      
      for (int i = 0; i < conventionList.size(); i++) {
         // Existing entries with the same name and language are flagged as overridden unless the
         // new convention reports location DEFAULT. The new one is still appended, so both coexist
         // in the list. For example, a global NO_SN_PREFIX for e Language from loadGlobal is
         // flagged when loadLocal later adds the project's NO_SN_PREFIX. This marking runs before
         // the match/kind check, so an entry rejected below has still flagged its namesakes.
         Convention existing = conventionList.get(i);
         
         //if it exists and overrides an existing one
         if (existing.getName().equals(convention.getName()) && 
                 existing.getLanguage().equals(convention.getLanguage()) && 
                 !convention.getLocation(true).equals("DEFAULT")) //$NON-NLS-1$
            
         {
            // mark as overriden in case the user removes overriding conventions
            // from UI
            existing.setOverriden();
         }
      }
      
      // Only conventions with non-empty match and kind strings are appended; the others are
      // dropped without logging.
      String match = convention.getMatch();
      String kind = convention.getKind();
      if ((match == null) || match.isEmpty() || (kind == null) || kind.isEmpty()) {
         // Don't save any invalid conventions
         return;
      }
      conventionList.add(convention);
   }
   

   /**
    * Each element goes through add, so null, unnamed or invalid elements are skipped, and
    * overriding is applied in the order of toAddConventionList.
    */
   public static void addAll(List<Convention> conventionList, List<Convention> toAddConventionList) {
       for(Convention convention: toAddConventionList){
           add(conventionList, convention);
       }
       
   }

   /**
    * Marks the convention as deleted - do not actually remove it but just
    * flag it. THis is because it's convinient that the editor contains all the
    * original content and then let user to select what he wants ot be saved.
    * @param data
    */
   public static void delete(Convention data) {
      // Only the flag changes; the entry stays in the list until the next load clears it.
      data.setDeleted(true);
   }
   
   /**
    * Add default naming conventions for each language
    *
    * @param project
    */
   public static void addDefaults(List<Convention> conventionList,IProject project) throws IOException, CoreException {
      
      // The reader parses the inline XML strings. Each nature block below is independent, so a
      // project with several natures receives the defaults of each of those languages, in the
      // order e Language, SLN, MSDL, PSS, VHDL.
      ConventionReaderWriter reader = new ConventionReaderWriter();
      Convention[] datas = null;
      
      // hasNature propagates CoreException, for example for a closed or missing project. That
      // aborts the remaining blocks and keeps the conventions already added.
      if (project.hasNature("ro.evvono.edt.enature")) { //$NON-NLS-1$
         // Every default convention is created with enabled="false", so findConvention does not
         // return it until it is enabled.
         datas = reader.read("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>" + //$NON-NLS-1$
               "<!DOCTYPE conventions PUBLIC \"-//DVT//name_convention\" \"name_convention.dtd\">" + //$NON-NLS-1$
               "<conventions version=\"1\">" + //$NON-NLS-1$
               "<convention description=\"Matches any identifier starting with an underscore followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"e Language\"  match=\"NEGATIVE\" name=\"NO_UNDERSCORE_PREFIX\">^_.*$</convention>" + //$NON-NLS-1$
               "<convention description=\"Matches any identifier starting with &quot;sn_&quot; followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"e Language\"  match=\"NEGATIVE\" name=\"NO_SN_PREFIX\">^sn_.*$</convention>" + //$NON-NLS-1$
               "<convention description=\"Matches any identifier starting with &quot;vr_&quot; followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"e Language\"  match=\"NEGATIVE\" name=\"NO_VR_PREFIX\">^vr_.*$</convention>" + //$NON-NLS-1$
               "<convention description=\"Matches any identifier ending in &quot;_t&quot;.\" enabled=\"false\" kind=\"TYPE\" language=\"e Language\"  match=\"POSITIVE\" name=\"TYPE_POSTFIX\">^.*_t$</convention>" + //$NON-NLS-1$
               "<convention description=\"Matches any identifier ending in &quot;_u&quot;.\" enabled=\"false\" kind=\"UNIT\" language=\"e Language\" match=\"POSITIVE\" name=\"UNIT_POSTFIX\">^.*_u$</convention>" + //$NON-NLS-1$
               "</conventions>"); //$NON-NLS-1$
         
         // Because defaults go through add, they also flag entries with the same name and language
         // already in the list, unless their getLocation(true) is DEFAULT.
         for (int i = 0; i < datas.length; i++) {
            Convention data = datas[ i ];
            add(conventionList, data );
         }
      }
      if (project.hasNature("ro.evvono.slndt.slnnature")) { //$NON-NLS-1$
         datas = reader.read("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>" + //$NON-NLS-1$
               "<!DOCTYPE conventions PUBLIC \"-//DVT//name_convention\" \"name_convention.dtd\">" + //$NON-NLS-1$
               "<conventions version=\"1\">" + //$NON-NLS-1$
               "<convention description=\"Matches any identifier starting with an underscore followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"SLN\"  match=\"NEGATIVE\" name=\"NO_UNDERSCORE_PREFIX\">^_.*$</convention>" + //$NON-NLS-1$
               "<convention description=\"Matches any identifier starting with &quot;sn_&quot; followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"SLN\"  match=\"NEGATIVE\" name=\"NO_SN_PREFIX\">^sn_.*$</convention>" + //$NON-NLS-1$
               "<convention description=\"Matches any identifier starting with &quot;vr_&quot; followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"SLN\"  match=\"NEGATIVE\" name=\"NO_VR_PREFIX\">^vr_.*$</convention>" + //$NON-NLS-1$
               "<convention description=\"Matches any identifier ending in &quot;_t&quot;.\" enabled=\"false\" kind=\"TYPE\" language=\"SLN\"  match=\"POSITIVE\" name=\"TYPE_POSTFIX\">^.*_t$</convention>" + //$NON-NLS-1$
               "<convention description=\"Matches any identifier ending in &quot;_u&quot;.\" enabled=\"false\" kind=\"UNIT\" language=\"SLN\" match=\"POSITIVE\" name=\"UNIT_POSTFIX\">^.*_u$</convention>" + //$NON-NLS-1$
               "</conventions>"); //$NON-NLS-1$
         
         for (int i = 0; i < datas.length; i++) {
            Convention data = datas[ i ];
            add(conventionList, data );
         }
      }
      if (project.hasNature("ro.evvono.msdldt.msdlnature")) { //$NON-NLS-1$
         datas = reader.read("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>" + //$NON-NLS-1$
               "<!DOCTYPE conventions PUBLIC \"-//DVT//name_convention\" \"name_convention.dtd\">" + //$NON-NLS-1$
               "<conventions version=\"1\">" + //$NON-NLS-1$
               "<convention description=\"Matches any identifier starting with an underscore followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"MSDL\"  match=\"NEGATIVE\" name=\"NO_UNDERSCORE_PREFIX\">^_.*$</convention>" + //$NON-NLS-1$
               "<convention description=\"Matches any identifier starting with &quot;sn_&quot; followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"MSDL\"  match=\"NEGATIVE\" name=\"NO_SN_PREFIX\">^sn_.*$</convention>" + //$NON-NLS-1$
               "<convention description=\"Matches any identifier starting with &quot;vr_&quot; followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"MSDL\"  match=\"NEGATIVE\" name=\"NO_VR_PREFIX\">^vr_.*$</convention>" + //$NON-NLS-1$
               "<convention description=\"Matches any identifier ending in &quot;_t&quot;.\" enabled=\"false\" kind=\"TYPE\" language=\"MSDL\"  match=\"POSITIVE\" name=\"TYPE_POSTFIX\">^.*_t$</convention>" + //$NON-NLS-1$
               "<convention description=\"Matches any identifier ending in &quot;_u&quot;.\" enabled=\"false\" kind=\"UNIT\" language=\"MSDL\" match=\"POSITIVE\" name=\"UNIT_POSTFIX\">^.*_u$</convention>" + //$NON-NLS-1$
               "</conventions>"); //$NON-NLS-1$
         
         for (int i = 0; i < datas.length; i++) {
            Convention data = datas[ i ];
            add(conventionList, data );
         }
      }
      if (project.hasNature("ro.evvono.pssdt.pssnature")) { //$NON-NLS-1$
         // POOL_OF_FLOW_SUFFIX and POOL_OF_RESOURCE_SUFFIX share the pattern .*_pool$ and differ
         // only in name and kind. ENUM_ITEM and CONSTANT share an uppercase pattern in the same
         // way.
         datas = reader.read("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>" + //$NON-NLS-1$
                 "<!DOCTYPE conventions PUBLIC \"-//DVT//name_convention\" \"name_convention.dtd\">" + //$NON-NLS-1$
                 "<conventions version=\"1\">" + //$NON-NLS-1$
                 //ACTION
                 "<convention description=\"Matches any identifier ending in &quot;_a&quot;.\" enabled=\"false\" kind=\"ACTION\" language=\"PSS\"  match=\"POSITIVE\" name=\"ACTION_SUFFIX\">.*_a$</convention>" + //$NON-NLS-1$
                 //ACTION INPUT
                 "<convention description=\"Matches any identifier ending in &quot;_i&quot;.\" enabled=\"false\" kind=\"ACTION_INPUT\" language=\"PSS\" match=\"POSITIVE\" name=\"ACTION_INPUT_SUFFIX\">.*_i$</convention>" + //$NON-NLS-1$
                 //ACTION OUTPUT
                 "<convention description=\"Matches any identifier ending in &quot;_o&quot;.\" enabled=\"false\" kind=\"ACTION_OUTPUT\" language=\"PSS\" match=\"POSITIVE\" name=\"ACTION_OUTPUT_SUFFIX\">.*_o$</convention>" + //$NON-NLS-1$
                 //BUFFER
                 "<convention description=\"Matches any identifier ending in &quot;_buff&quot;.\" enabled=\"false\" kind=\"BUFFER\" language=\"PSS\" match=\"POSITIVE\" name=\"BUFFER_SUFFIX\">.*_buff$</convention>" + //$NON-NLS-1$
                 //COMPONENT
                 "<convention description=\"Matches any identifier ending in &quot;_c&quot;.\" enabled=\"false\" kind=\"COMPONENT\" language=\"PSS\" match=\"POSITIVE\" name=\"COMPONENT_SUFFIX\">.*_c$</convention>" + //$NON-NLS-1$
                 //CONSTRAINT
                 "<convention description=\"Matches any identifier ending in &quot;_ct&quot;.\" enabled=\"false\" kind=\"CONSTRAINT\" language=\"PSS\" match=\"POSITIVE\" name=\"CONSTRAINT_SUFFIX\">.*_ct$</convention>" + //$NON-NLS-1$
                 //ENUM TYPE
                 "<convention description=\"Matches any identifier ending in &quot;_e&quot;.\" enabled=\"false\" kind=\"ENUM_TYPE\" language=\"PSS\" match=\"POSITIVE\" name=\"ENUM_TYPE_SUFFIX\">.*_e$</convention>" + //$NON-NLS-1$
                 //LOCK
                 "<convention description=\"Matches any identifier ending in &quot;_lk&quot;.\" enabled=\"false\" kind=\"LOCK\" language=\"PSS\" match=\"POSITIVE\" name=\"LOCK_SUFFIX\">.*_lk$</convention>" + //$NON-NLS-1$
                 //SHARE
                 "<convention description=\"Matches any identifier ending in &quot;_sh&quot;.\" enabled=\"false\" kind=\"SHARE\" language=\"PSS\" match=\"POSITIVE\" name=\"SHARE_SUFFIX\">.*_sh$</convention>" + //$NON-NLS-1$
                 //STATE
                 "<convention description=\"Matches any identifier ending in &quot;_st&quot;.\" enabled=\"false\" kind=\"STATE\" language=\"PSS\" match=\"POSITIVE\" name=\"STATE_SUFFIX\">.*_st$</convention>" + //$NON-NLS-1$
                 //STREAM
                 "<convention description=\"Matches any identifier ending in &quot;_str&quot;.\" enabled=\"false\" kind=\"STREAM\" language=\"PSS\" match=\"POSITIVE\" name=\"STREAM_SUFFIX\">.*_str$</convention>" + //$NON-NLS-1$
                 //POOL FLOW
                 "<convention description=\"Matches any identifier ending in &quot;_pool&quot;.\" enabled=\"false\" kind=\"POOL_OF_FLOW\" language=\"PSS\" match=\"POSITIVE\" name=\"POOL_OF_FLOW_SUFFIX\">.*_pool$</convention>" + //$NON-NLS-1$
                 //POOL RESOURCE
                 "<convention description=\"Matches any identifier ending in &quot;_pool&quot;.\" enabled=\"false\" kind=\"POOL_OF_RESOURCE\" language=\"PSS\" match=\"POSITIVE\" name=\"POOL_OF_RESOURCE_SUFFIX\">.*_pool$</convention>" + //$NON-NLS-1$
                 //SYMBOL
                 "<convention description=\"Matches any identifier ending in &quot;_sym&quot;.\" enabled=\"false\" kind=\"SYMBOL\" language=\"PSS\" match=\"POSITIVE\" name=\"SYMBOL_SUFFIX\">.*_sym$</convention>" + //$NON-NLS-1$
                 //RESOURCE
                 "<convention description=\"Matches any identifier ending in &quot;_r&quot;.\" enabled=\"false\" kind=\"RESOURCE\" language=\"PSS\" match=\"POSITIVE\" name=\"RESOURCE_SUFFIX\">.*_r$</convention>" + //$NON-NLS-1$
                 //STRUCT
                 "<convention description=\"Matches any identifier ending in &quot;_s&quot;.\" enabled=\"false\" kind=\"STRUCT\" language=\"PSS\" match=\"POSITIVE\" name=\"STRUCT_SUFFIX\">.*_s$</convention>" + //$NON-NLS-1$
                 //TYPEDEF
                 "<convention description=\"Matches any identifier ending in &quot;_t&quot;.\" enabled=\"false\" kind=\"TYPEDEF\" language=\"PSS\" match=\"POSITIVE\" name=\"TYPEDEF_SUFFIX\">.*_t$</convention>" + //$NON-NLS-1$
                 //ENUM_ITEM
                 "<convention description=\"Matches any identifier that contains only uppercase characters.\" enabled=\"false\" kind=\"ENUM_ITEM\" language=\"PSS\" match=\"POSITIVE\" name=\"ENUM_ITEM_UPPERCASE\">[A-Z][A-Z0-9_]*</convention>" + //$NON-NLS-1$
                 //CONSTANT
                 "<convention description=\"Matches any identifier that contains only uppercase characters.\" enabled=\"false\" kind=\"CONSTANT\" language=\"PSS\" match=\"POSITIVE\" name=\"CONSTANT_UPPERCASE\">[A-Z][A-Z0-9_]*</convention>" + //$NON-NLS-1$
                 "</conventions>"); //$NON-NLS-1$
         
         for (int i = 0; i < datas.length; i++) {
            Convention data = datas[ i ];
            add(conventionList, data );
         }
      }
      if (project.hasNature("ro.evvono.vhdldt.VhdlNature")) { //$NON-NLS-1$
         // The port patterns start with (?i), the Java regex flag for case-insensitive matching,
         // so DATA_PI fits the _pi suffix as well as data_pi. IDENTIFIER_LENGTH has kind ANY, so
         // it covers every kind.
         datas = reader.read("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>" + //$NON-NLS-1$
              "<!DOCTYPE conventions PUBLIC \"-//DVT//name_convention\" \"name_convention.dtd\">" + //$NON-NLS-1$
              "<conventions version=\"1\">" + //$NON-NLS-1$
              "<convention description=\"Matches any identifier starting with an uppercase letter followed by any character.\" enabled=\"false\" kind=\"SIGNAL\" language=\"VHDL\" match=\"POSITIVE\" name=\"SIGNAL_UPPERCASE_START\">^[A-Z].*</convention>" + //$NON-NLS-1$
              "<convention description=\"Matches any identifier starting with a lowercase letter followed by any character.\" enabled=\"false\" kind=\"VARIABLE\" language=\"VHDL\" match=\"POSITIVE\" name=\"VARIABLE_LOWERCASE_START\">^[a-z].*</convention>" + //$NON-NLS-1$
              "<convention description=\"Matches any identifier starting with a lowercase letter followed by any character.\" enabled=\"false\" kind=\"TYPE\" language=\"VHDL\" match=\"POSITIVE\" name=\"TYPE_LOWERCASE_START\">^[a-z].*</convention>" + //$NON-NLS-1$
              "<convention description=\"Matches any identifier containing from 1 to 24 characters.\" enabled=\"false\" kind=\"ANY\" language=\"VHDL\" match=\"POSITIVE\" name=\"IDENTIFIER_LENGTH\">.{1,24}</convention>" + //$NON-NLS-1$
              "<convention description=\"Matches any identifier starting with an uppercase letter followed by any character.\" enabled=\"false\" kind=\"ARCHITECTURE\" language=\"VHDL\" match=\"POSITIVE\" name=\"ARCHITECTURE_UPPERCASE_START\">^[A-Z].*</convention>" + //$NON-NLS-1$
              "<convention description=\"Matches any identifier starting with an uppercase letter followed by any character.\" enabled=\"false\" kind=\"ENTITY\" language=\"VHDL\" match=\"POSITIVE\" name=\"ENTITY_UPPERCASE_START\">^[A-Z].*</convention>" + //$NON-NLS-1$
              "<convention description=\"Matches any identifier starting with an uppercase letter followed by any character.\" enabled=\"false\" kind=\"COMPONENT\" language=\"VHDL\" match=\"POSITIVE\" name=\"COMPONENT_UPPERCASE_START\">^[A-Z].*</convention>" + //$NON-NLS-1$
              "<convention description=\"Matches any identifier starting with an uppercase letter followed by uppercase letters, digits or '_'.\" enabled=\"false\" kind=\"CONSTANT\" language=\"VHDL\" match=\"POSITIVE\" name=\"CONSTANT_ALL_UPPERCASE\">[A-Z][A-Z0-9_]*</convention>" + //$NON-NLS-1$
              "<convention description=\"Matches any identifier ending in &quot;_pi&quot;.\" enabled=\"false\" kind=\"PORT_INPUT\" language=\"VHDL\" match=\"POSITIVE\" name=\"INPUT_PORT_PI_SUFFIX\">(?i).*_pi$</convention>" + //$NON-NLS-1$
              "<convention description=\"Matches any identifier ending in &quot;_pio&quot;.\" enabled=\"false\" kind=\"PORT_INOUT\" language=\"VHDL\" match=\"POSITIVE\" name=\"INOUT_PORT_PIO_SUFFIX\">(?i).*_pio$</convention>" + //$NON-NLS-1$
              "<convention description=\"Matches any identifier ending in &quot;_po&quot;.\" enabled=\"false\" kind=\"PORT_OUTPUT\" language=\"VHDL\" match=\"POSITIVE\" name=\"OUTPUT_PORT_PO_SUFFIX\">(?i).*_po$</convention>" + //$NON-NLS-1$
              "<convention description=\"Matches any identifier containing any character, except for &quot;_&quot;.\" enabled=\"false\" kind=\"GENERIC\" language=\"VHDL\" match=\"POSITIVE\" name=\"NO_UNDERLINE_IN_GENERIC\">[^_]*</convention>" + //$NON-NLS-1$
              "</conventions>"); //$NON-NLS-1$
         
         for (int i = 0; i < datas.length; i++) {
            Convention data = datas[ i ];
            add(conventionList, data );
         }
      }
   }
   
   /**
    * Given the name of a naming convention for a given language find the
    * corresponding enabled, non-deleted convention in the list
    * 
    */
   public static Convention findConvention(List<Convention> conventionList, String name, String language) {
     // Delegates with a null kind, which turns off the kind filter.
     return findConvention(conventionList, name, language, null);
   }
   /**
    * Given the name of a naming convention for a given language find the
    * corresponding enabled, non-deleted convention in the list, optionally
    * restricted to the given kind
    * 
    */
  public static Convention findConvention(List<Convention> conventionList, String name, String language, String kind) {
      // Assert.isNotNull throws an AssertionFailedException for a null name or language;
      // conventionList must also be non-null.
      Assert.isNotNull(name);
      Assert.isNotNull(language);

      Iterator<Convention> it = conventionList.iterator();

      while (it.hasNext()) {
         Convention data = it.next();
         
         // Disabled and deleted entries are skipped before names are compared. The overridden flag
         // is not checked here. So when a global and a local entry share name and language and
         // both are enabled, the one earlier in the list is returned, and after load that is the
         // global one.
         if (!data.getEnabled()) continue;         
         if (data.getDeleted()) continue;   
         // A null kind accepts any kind; otherwise kind must equal getKind exactly.
         if(kind != null && !kind.equals(data.getKind())) continue;
         if (!name.equals(data.getName())) continue;  
         if (!language.equals(data.getLanguage())) continue;
         
         return data;
      }

      // Null when no entry passes every filter, including when the list is empty.
      return null;
   }
  
  /**
   * With useDeleted true, the caller's own list is returned rather than a copy, so changes to the
   * result change the store. With false, a new list holding the non-deleted entries in original
   * order is returned.
   */
  public static List<Convention> getConventionData( List<Convention> conventionList, boolean useDeleted ){
     List<Convention> conventions = conventionList;
     
     if (!useDeleted) {
        conventions = new ArrayList<Convention>();         
        for( int i = 0; i < conventionList.size(); i++)
           if ( ! ( conventionList.get( i )).getDeleted())
              conventions.add( conventionList.get( i ));   
     }
     
     return conventions;
  }
  

  public static void load( List<Convention> conventionList, IProject project ) throws IOException, CoreException {
     // Clearing first makes load a full reload, discarding deleted flags and earlier edits.
     // Globals are added before locals so that add flags the globals a project convention
     // overrides, and so that findConvention meets globals first.
     conventionList.clear();     
     loadGlobal(conventionList,project);
     loadLocal(conventionList,project);     
  }
  
  /**
   * Loads global filters for the given project and adds them to the list.
   * 
   * @param conventionList
   * @param project
   * @throws IOException
   * @throws CoreException
   */
  public static void loadGlobal(List<Convention> conventionList,IProject project) throws IOException, CoreException{
     ConventionReaderWriter reader = new ConventionReaderWriter();
     Convention[] datas = null;
     
     // getAllFiles decides which shared files are listed. A null result means no global
     // conventions, while listed files that are missing are skipped one by one.
     List<File> files = DVTSFiles.NAME_CHECK.getAllFiles(true);
     if(files == null) return;
     
     for (File file : files){
        
        
        if(!file.exists()){
           continue;
        }
        
        // read propagates IOException, which aborts the loop and leaves the conventions added so
        // far in the list.
        datas = reader.read(file);
                
        for (int i = 0; i < datas.length; i++) {
           Convention data = datas[ i ];
           
           // The language tags are distinct, so a convention passes at most one of these five
           // checks and is added at most once. Conventions whose language has no matching nature
           // on the project are dropped, and only the kept ones are marked global.
           if (project.hasNature("ro.evvono.edt.enature") && data.getLanguage().equals(E_LANGUAGE_TAG)) { //$NON-NLS-1$
              data.setIsGlobal();
              add(conventionList, data );
           }
           if (project.hasNature("ro.evvono.slndt.slnnature") && data.getLanguage().equals(SLN_LANGUAGE_TAG)) { //$NON-NLS-1$
              data.setIsGlobal();
              add(conventionList, data );
           }
           if (project.hasNature("ro.evvono.msdldt.msdlnature") && data.getLanguage().equals(MSDL_LANGUAGE_TAG)) { //$NON-NLS-1$
              data.setIsGlobal();
              add(conventionList, data );
           }
           if (project.hasNature("ro.evvono.pssdt.pssnature") && data.getLanguage().equals(PSS_LANGUAGE_TAG)) { //$NON-NLS-1$
              data.setIsGlobal();
              add(conventionList, data );
           }
           if (project.hasNature("ro.evvono.vhdldt.VhdlNature") && data.getLanguage().equals(VHDL_LANGUAGE_TAG)) { //$NON-NLS-1$
              data.setIsGlobal();
              add(conventionList, data );
           }
        
     
        }
     }
  }
  /**
   * Local conventions come from the project file if it exists. Otherwise legacy preference data is
   * migrated into the list for e Language projects, and defaults are added only when no legacy
   * data was found. This method writes nothing.
   */
  public static void loadLocal(List<Convention> conventionList,IProject project) throws IOException, CoreException{
     ConventionReaderWriter reader = new ConventionReaderWriter();
     Convention[] datas = null;
     
     // Read the project's conventions file; without one, fall back to the old
     // EDT preferences or, failing that, to the defaults
     
     File xmlFile = getPropertyFile(project);
     // A null file means there is no project or the path lookup failed; in that case no defaults
     // are added either.
     if (xmlFile  == null) return ;
     
     // Uses the same language-by-nature filter as loadGlobal, but entries are not marked global,
     // so they stay distinguishable from shared ones.
     if (xmlFile.exists()){
        datas = reader.read( xmlFile );
        for (int i = 0; i < datas.length; i++) {
           Convention data = datas[ i ];
           
           
           if (project.hasNature("ro.evvono.edt.enature")  && data.getLanguage().equals(E_LANGUAGE_TAG) ) { //$NON-NLS-1$
              add(conventionList, data );
           }
           if (project.hasNature("ro.evvono.slndt.slnnature") && data.getLanguage().equals(SLN_LANGUAGE_TAG)) { //$NON-NLS-1$
              add(conventionList, data );
           }
           if (project.hasNature("ro.evvono.msdldt.msdlnature") && data.getLanguage().equals(MSDL_LANGUAGE_TAG)) { //$NON-NLS-1$
              add(conventionList, data );
           }
           if (project.hasNature("ro.evvono.pssdt.pssnature") && data.getLanguage().equals(PSS_LANGUAGE_TAG)) { //$NON-NLS-1$
              add(conventionList, data );
           }
           if (project.hasNature("ro.evvono.vhdldt.VhdlNature") && data.getLanguage().equals(VHDL_LANGUAGE_TAG)) { //$NON-NLS-1$
              add(conventionList, data );
           }
        }
     } else {
        
        boolean containsOldConventions = false;
        // Only e Language projects have legacy data to migrate; other projects go straight to the
        // defaults.
        if (project.hasNature("ro.evvono.edt.enature")) {//$NON-NLS-1$
           IEclipsePreferences EDTPreferenceStore = DVTPlugin.getDefault().getPreferences(EDT_PLUGIN_ID);
           if (EDTPreferenceStore != null) {
              // The preference key is the plugin id glued to the old id with no separator, giving
              // "ro.evvono.edtnamecheck.conventions".
              String pref = EDTPreferenceStore.get(EDT_PLUGIN_ID + OLD_GLOBAL_CONVENTIONS_ID, null);
              // Blank or whitespace-only values are treated as absent.
              if (pref != null && pref.trim().length() > 0) {
                 datas = reader.read( pref );
                 for (int i = 0; i < datas.length; i++) {
                    // The flag is set only inside the loop, so a value that parses to zero
                    // conventions still leads to the defaults; it is set even when add rejects the
                    // parsed convention. Legacy entries skip the language filter used for the
                    // project file.
                    containsOldConventions = true;
                    Convention data = datas[ i ];
                    add(conventionList, data );
                 }
              }
              
              // The legacy project key is read after the global key, so its entries are added
              // later and flag entries from the global key that share their name and language as
              // overridden.
              pref = EDTPreferenceStore.get(EDT_PLUGIN_ID + OLD_PROJECT_CONVENTIONS_ID, null);
              if (pref != null && pref.trim().length() > 0) {
                 datas = reader.read(pref);
                 for (int i = 0; i < datas.length; i++) {
                    containsOldConventions = true;
                    Convention data = datas[ i ];
                    add(conventionList, data );
                 }
              }
           }
        }
        // Defaults fill the list only when neither legacy key produced a convention. An existing
        // project file, even an empty one, never leads to defaults.
        if (!containsOldConventions) {
           addDefaults(conventionList,project);
        }
     }
  }
}
