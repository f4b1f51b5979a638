package ro.evvono.dvt.model.problems;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.utils.CompositeComparator;

/**
 * The class containing some useful comparators for problems, based on their category, severity, line, message, etc. are
 * keeped in an hierarchical order.
 * 
 * @see DVTProblemCategories
 * @see DVTProblemComparator#PROBLEM_COMPARATOR
 */
public class DVTProblemComparator {

  /**
   * @see DVTProblemCategories
   */
  public static final Map<DVTProblemCategory, Integer> PROBLEM_CATEGORIES_ORDER_MAP = initializeProblemCategoriesMap();

  /**
   * Initialize the order of the problem categories used for comparing {@link DVTProblem}s.
   * 
   * @return the map from each ordered category to its position
   */
  static Map<DVTProblemCategory, Integer> initializeProblemCategoriesMap() {
    // The list position is the rank, for example BUILDCONFIG 0, E_SYNTAX 1, and so on up to
    // MSDL_SEMANTIC 8, so every syntax category sorts before every semantic one.
    Map<DVTProblemCategory, Integer> result = new HashMap<DVTProblemCategory, Integer>();
    List<DVTProblemCategory> categoriesInOrder = Arrays.asList(DVTProblemCategories.BUILDCONFIG,
        EProblemCategories.E_SYNTAX, VlogProblemCategories.SVLOG_SYNTAX, VhdlProblemCategories.VHDL_SYNTAX,
        MSDLProblemCategories.MSDL_SYNTAX, EProblemCategories.E_SEMANTIC, VlogProblemCategories.SVLOG_SEMANTIC,
        VhdlProblemCategories.VHDL_SEMANTIC, MSDLProblemCategories.MSDL_SEMANTIC);
    for (int i = 0; i < categoriesInOrder.size(); i++) {
      result.put(categoriesInOrder.get(i), i);
    }
    return result;
  }

  /**
   * Categories missing from the order map sort after all ranked ones. The ranks are small, so
   * subtracting them cannot overflow.
   */
  public static final Comparator<DVTProblem> PROBLEM_CATEGORY_COMPARATOR = (p1, p2) -> {
    Integer o1 = PROBLEM_CATEGORIES_ORDER_MAP.get(p1.getCategory());
    Integer o2 = PROBLEM_CATEGORIES_ORDER_MAP.get(p2.getCategory());
    if (o1 == null && o2 == null) {
      return 0;
    } else if (o1 == null) {
      return 1;
    } else if (o2 == null) {
      return -1;
    } else if (o1.equals(o2)) {
      return 0;
    }
    return (o1 - o2);
  };

  public static final Comparator<DVTProblem> PROBLEM_COMPARATOR = initializeProblemcomparator();

  /**
   * Initialize the comparator used for compare {@link DVTProblem}.
   * 
   * @return the comparator used to compare problems
   */
  static Comparator<DVTProblem> initializeProblemcomparator() {
    // Ties are broken in order: severity ordinal first, then category rank, path, line and
    // message.
    CompositeComparator<DVTProblem> result = new CompositeComparator<DVTProblem>();
    result.add(DVTProblem.SEVERITY_COMPARATOR);
    result.add(PROBLEM_CATEGORY_COMPARATOR);
    result.add(DVTProblem.PATH_COMPARATOR);
    result.add(DVTProblem.LINE_COMPARATOR);
    result.add(DVTProblem.MESSAGE_COMPARATOR);

    return result;
  }

}
