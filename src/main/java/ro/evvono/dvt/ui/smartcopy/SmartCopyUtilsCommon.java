/*
 * Helpers shared by the smart-copy code: they turn a paste operation and language into names,
 * descriptions, template file paths and JFace templates, check arguments for null, read text from
 * scope elements and turn null into empty values. getOperationTypeName feeds getTemplateName,
 * which feeds both getTemplatePath and createTemplateFromSCPattern, so a change to one operation
 * name changes the template name and file name together.
 */
package ro.evvono.dvt.ui.smartcopy;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.templates.Template;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.smartcopy.ISmartCopyConstants.SmartCopyOperation;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtilsCommon;
import ro.evvono.dvt.ui.views.templates.TemplatesViewUtilsCommon;

public class SmartCopyUtilsCommon {
  
	/**
	 * Token used inside template names and file names; a null or unlisted operation gives "", so
	 * the name ends in "paste_as_".
	 */
	public static String getOperationTypeName(SmartCopyOperation operation) {
		if (operation == null) {
			return "";
		}
		switch (operation) {
      case PASTE_AS_INSTANCE:
			return "instance";
      case PASTE_AS_SIGNALS:
			return "signals";
      case PASTE_AS_LOGIC_SIGNALS:
			return "logic_signals";
      case PASTE_AS_TESTBENCH:
			return "testbench";
      case PASTE_AS_COMPONENT:
			return "component";
      case PASTE_AS_WAVEDROM_DIAGRAM:
			return "wavedrom";
      case PASTE_FROM_TEMPLATE:
			return "content";
		default:
			return "";
		}
	}

	/**
	 * Readable text for template descriptions; it matches getOperationTypeName except that logic
	 * signals uses a space instead of an underscore.
	 */
	public static String getOperationTypeDescription(SmartCopyOperation operation) {
		if (operation == null) {
			return "";
		}
		switch (operation) {
      case PASTE_AS_INSTANCE:
			return "instance";
      case PASTE_AS_SIGNALS:
			return "signals";
      case PASTE_AS_LOGIC_SIGNALS:
			return "logic signals";
      case PASTE_AS_TESTBENCH:
			return "testbench";
      case PASTE_AS_COMPONENT:
			return "component";
      case PASTE_AS_WAVEDROM_DIAGRAM:
			return "wavedrom";
      case PASTE_FROM_TEMPLATE:
			return "content";
		default:
			return "";
		}
	}

	/**
	 * For example, PASTE_AS_LOGIC_SIGNALS gives "Create logic signals", and a null operation gives
	 * "Create ".
	 */
	public static String getTemplateDescription(SmartCopyOperation operation) {
		return "Create " + getOperationTypeDescription(operation);
	}

	/**
	 * Returns null for a null argument, for a language with no template nature, or when that
	 * nature has no "Any Context" id; otherwise it builds a template that is not auto-insertable.
	 */
	public static Template createTemplateFromSCPattern(SmartCopyIdentity id, String pattern) {
		if (id == null || pattern == null) {
			return null;
		}
		String nature = TemplatesViewUtilsCommon.getNatureFromLanguageKind(id.lang);
		if (nature.isEmpty()) {
			return null; // unknown language
		}
		final String context = "Any Context";
		String id_context = TemplatesViewUtilsCommon.getFullContextId(nature, context);
		if (id_context.isEmpty()) {
			return null; // unknown context
		}
		Template new_template = new Template(getTemplateName(id), getTemplateDescription(id.operation), id_context, pattern, false);
		return new_template;
	}

	/**
	 * For example, VHDL with PASTE_AS_INSTANCE gives "vhdl_paste_as_instance"; any language other
	 * than Verilog or VHDL gets no prefix. The id must not be null.
	 */
	public static String getTemplateName(SmartCopyIdentity id) {
		if (id.lang == LanguageKind.VLOG) {
			return "vlog_paste_as_" + getOperationTypeName(id.operation);
		}
		if (id.lang == LanguageKind.VHDL) {
			return "vhdl_paste_as_" + getOperationTypeName(id.operation);
		}
		return "paste_as_" + getOperationTypeName(id.operation);
	}

	/**
	 * Template-based pastes use the user's custom template path; every other operation maps to a
	 * file name such as "vlog_paste_as_testbench.ftl".
	 */
	public static String getTemplatePath(SmartCopyIdentity id) {
		if (id.operation == SmartCopyOperation.PASTE_FROM_TEMPLATE) {
			return SmartCopyPrincipal.INSTANCE.getCustomTemplatePath();
		}
		return getTemplateName(id) + ".ftl";
	}
	
   
   /**
    * Throws IllegalMorphException for a null array or for any null element; an empty argument list
    * passes.
    */
   public static void checkNonNullMorph(Object... args) {
      if (args == null) {
         throw new IllegalMorphException();
      }
      for (Object arg : args) {
         if (arg == null) {
            throw new IllegalMorphException();
         }
      }
   }
   
   /**
    * Throws IllegalTranslateException as soon as any element is null.
    */
   public static void checkNonNullTranslate(Object... args) {
      for (Object arg : args) {
         if (arg == null) {
            throw new IllegalTranslateException();
         }
      }
   }
   
   /**
    * Gives text only when the scope is a def element whose named element is a design element;
    * otherwise it returns "".
    */
   public static String getDesignKindText(IRfScopeElement scope) {
      if (!(scope instanceof IRfDefElement)) {
         return "";
      }
      IRfNamedElement elem = ((IRfDefElement)scope).getNamedElement();
      if (!(elem instanceof IRfDesignElement)) {
         return "";
      }
      return TCViewUtilsCommon.getDesignKindText(elem);
   }
   
   /**
    * Returns "" for a non-def scope or a null name, so callers can concatenate the result without
    * checking it.
    */
   public static String getScopeName(IRfScopeElement scope) {
      if (!(scope instanceof IRfDefElement)) {
         return "";
      }
      String result = ((IRfDefElement)scope).getName();
      return result != null ? result : "";
   }
   
   /**
    * The patterns are literal text, so every dollar sign is doubled to keep it from being read as
    * a template variable.
    */
   public static String escapeTemplateText(String str) {
      if (str == null) {
         return null;
      }
      try {
         // For example, "a$b" becomes "a$$b".
         String result = str.replace("$", "$$");
         result = result.replace("\\uFFF0", " ");
         return result;
      } catch (Exception ex) {
         DVTLogger.INSTANCE.logError(ex);
      }
      return str;
   }
   
   /**
    * Gives "" for null so the result can be concatenated or compared without a null check.
    */
   public static String nonNull(String field) {
      return field == null ? "" : field;
   }
   
   public static <T> List<T> nonNull(List<T> field) {
      // The empty list returned for null is immutable, so callers must not add to the result.
      return field == null ? Collections.emptyList() : field;
   }
   
   /**
    * False for both null and "", so callers can test presence in one call.
    */
   public static boolean hasField(String field) {
      if (field == null || field.isEmpty()) {
         return false;
      }
      return true;
   }
   
   /**
    * False for a null list and for an empty list alike.
    */
   public static boolean hasField(List<? extends Object> field) {
      if (field == null || field.isEmpty()) {
         return false;
      }
      return true;
   }
   
   /**
    * Lets smart-copy code log through the shared DVT logger without referring to it directly.
    */
   public static void logError(Throwable ex) {
      DVTLogger.INSTANCE.logError(ex);
   }
   
}
