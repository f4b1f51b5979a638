package ro.evvono.dvt.model.reflection.semantic.extension2;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;

/**
 * Holds known names and also some static transformers tables. Transformers are registered here,
 * identified by language.
 **/
public class SDataAbstracts {


    /** Used as a cache for already known scalar types, usually built-ins. **/
    public final static Map<ISDataType, SDataTypeAndCategoryPair> ALL_KNOWN_SCALARS = new HashMap<ISDataType, SDataTypeAndCategoryPair>();

    /** Transformers based on language **/
    private final static Map<LanguageKind, ISTransformer> LANG_SPECIFIC_TRANSFORMERS =
            new EnumMap<LanguageKind, ISTransformer>(LanguageKind.class);

    //------------------------------------------------------------------------------------------------------------------
    /**
     * Undefined dummy element.
     **/
    public final static DummyElement UNDEFINED_ELEMENT = new DummyElement("undefined");
    /**
     * Undefined dummy element used for types.
     **/
    public final static DummyElement UNDEFINED_TYPE_ELEMENT = new DummyElement("type_undefined");

    /**
     * Illegal dummy element.
     **/
    public final static DummyElement ILLEGAL_ELEMENT = new DummyElement("illegal");
    /**
     * Non-standard dummy element.
     **/
    public final static DummyElement NON_STANDARD_ELEMENT = new DummyElement("non_standard");
    /**
     * Parameter untyped.
     **/
    public final static DummyElement PARAMETER_UNTYPED_ELEMENT = new DummyElement("parameter_untyped");

    /** Used for literally ILLEGAL data types. **/
    public final static ISDataType ILLEGAL = DummyDataType.of(ILLEGAL_ELEMENT);
    /** Used for not-usual-but-allowed data types. **/
    public final static ISDataType NON_STANDARD = DummyDataType.of(NON_STANDARD_ELEMENT);
    /** Dynamic non-analyzed UNDEFINED. **/
    public final static ISDataType UNDEFINED = DummyDataType.of(UNDEFINED_ELEMENT);
    /** Static non-analyzed TYPE-UNDEFINED. **/
    public final static ISDataType TYPE_UNDEFINED = DummyDataType.of(UNDEFINED_TYPE_ELEMENT);
    /** Untyped parameter **/
    public final static ISDataType PARAMETER_UNTYPED = DummyDataType.of(PARAMETER_UNTYPED_ELEMENT);

    /**
     * The 'null' from SV.
     */
    public final static DummyElement NULL_IMPLICIT = new DummyElement("null");
    /**
     * The 'new' used in object allocation SV.
     */
    public final static DummyElement NEW_IMPLICIT = new DummyElement("new");
    /**
     * Dummy aggregate.
     **/
    public final static DummyElement ANY_AGGREGATE = new DummyElement("any_aggregate");
    /**
     * The {@code IRfNamedElement}  for the keyword 'OTHERS' of an aggregate.
     **/
    public final static DummyElement OTHERS_DUMMY = new DummyElement("OTHERS");
    /**
     * The {@code IRfNamedElement}  for the keyword 'OPEN' of an aggregate.
     **/
    public final static DummyElement OPEN_DUMMY = new DummyElement("OPEN");

    /**
     * The 'null' from SV.
     */
    public final static ISDataType NULL = DummyDataType.of(NULL_IMPLICIT);
    /**
     * The 'new' used in object allocation SV.
     */
    public final static ISDataType NEW = DummyDataType.of(NEW_IMPLICIT);

    //------------------------------------------------------------------------------------------------------------------
    public final static String DVT_UNIVERSAL_TYPE_PREFIX = "UNIVERSAL_";
    /**
     * Type names built with these prefixes are told apart from user identifiers by the prefix
     * alone; the lowercase form serves case-insensitive lookups.
     */
    public final static String DVT_CUSTOM_TYPE_PREFIX = "DVT81b441bd_";
    public final static String DVT_CUSTOM_TYPE_PREFIX_LWCASE = "dvt81b441bd_";

    //------------------------------------------------------------------------------------------------------------------
    /**
     * Extract the data-type category, for the data-types that has it (scalars).
     */
    @NotNull
    public static SDataTypeCategory getDataTypeCategory(ISDataType element) {
        // Aliased types are copied without the alias so that lookup keys match the plain scalar
        // entries stored in the cache.
        if (element.isUnderAlias()) element = element.copy(false);
        SDataTypeAndCategoryPair cachedScalar = ALL_KNOWN_SCALARS.get(element);
            // Anything not registered as a known scalar, including aggregates and dummy types,
            // falls back to UNKNOWN rather than null.
            return cachedScalar != null
                    ? cachedScalar.getCategory()
                    : SDataTypeCategory.UNKNOWN;
    }

    /**
     * A later put for an equal data type replaces the earlier pair, so the most recent category
     * wins.
     */
    public static void putKnownScalar(ISDataType pairElement, SDataTypeCategory pairCategory) {
        SDataTypeAndCategoryPair pair = new SDataTypeAndCategoryPair(pairElement, pairCategory);
        ALL_KNOWN_SCALARS.put(pairElement, pair);
    }

    /**
     * Get the pair that correspond with the scalar 'element'.
     * @param element The scalar. If the parameter is not a scalar method behavior is undefined.
     * @return Returns a pair that contains the data type - category correspondent. The pair is unique for the same data type representation.
     * Therefore do not alter it or it might alter the entire analyzing process.
     */
    public static SDataTypeAndCategoryPair getKnownScalar(ISDataType element) {
        // Returns null for types never registered; unlike getCachedScalarDataType there is no
        // UNDEFINED fallback here.
        return ALL_KNOWN_SCALARS.get(element);
    }

    //------------------------------------------------------------------------------------------------------------------
    public static ISDataAbstract get(IRfNamedElement element, IHidEvaluator evaluator, HashSet<IRfNamedElement> evaluatorVisited, LanguageKind evaluatorLanguage, boolean onlyStaticContext, boolean inSV, boolean isNetAlias, boolean isRNM, boolean useReducedChecks, boolean dimensionsWithMacros) {
        // A null element yields the shared UNDEFINED sentinel, so callers can compare by identity
        // instead of null-checking.
        if (element == null) {
            return UNDEFINED;
        }
        // Elements without a language are treated as Verilog.
        LanguageKind kind = element.getLanguageKind();
        if (kind == null) {
            kind = LanguageKind.VLOG; // safe fallback
        }
        // An element from another language than the evaluator's is not analyzed and reads as
        // UNDEFINED.
        if (kind != evaluatorLanguage) {
            return UNDEFINED;
        }

        ISTransformer lookedFor = LANG_SPECIFIC_TRANSFORMERS.get(kind);
        if (lookedFor == null) {
            return UNDEFINED;
        }
        ISDataAbstract transformed = lookedFor.transform(element, evaluator, evaluatorVisited, onlyStaticContext, inSV, dimensionsWithMacros, isNetAlias, isRNM, useReducedChecks);
        return transformed;
    }

    public static ISDataAbstract get(Collection<? extends IRfNamedElement> elements, boolean onlyStaticContext, boolean inSV) {
        if (elements == null || elements.isEmpty()) {
            return UNDEFINED;
        }
        // Only the first element decides the language and transformer for the whole collection;
        // mixed-language collections are not split.
        LanguageKind kind = elements.iterator().next().getLanguageKind();
        if (kind == null) {
            kind = LanguageKind.VLOG; // safe fallback
        }

        ISTransformer lookedFor = LANG_SPECIFIC_TRANSFORMERS.get(kind);
        if (lookedFor == null) {
            return UNDEFINED;
        }
        ISDataAbstract transformed = lookedFor.transform(elements, onlyStaticContext, inSV);
        return transformed;
    }

    /**
     * A missing transformer yields NULL here, not UNKNOWN as the null-input case does, so the two
     * results mean different things.
     */
    @NotNull
    public static SDataTypeCategory getOperandCategory(ISDataAbstract dataAbstract) {
        if (dataAbstract == null) {
            return SDataTypeCategory.UNKNOWN;
        }

        LanguageKind kind = dataAbstract.getLanguageKind();
        if (kind == null) {
            kind = LanguageKind.VLOG; // safe fallback
        }

        ISTransformer lookedFor = LANG_SPECIFIC_TRANSFORMERS.get(kind);
        if (lookedFor == null) {
            return SDataTypeCategory.NULL;
        }

        final SDataTypeCategory category = lookedFor.getCategory(dataAbstract);
        return category;
    }

    @NotNull
    public static ISDataType getCachedScalarDataType(ISDataType data) {
        // Maps an equal type to the single cached instance, letting identity comparisons work on
        // the result.
        final SDataTypeAndCategoryPair pair = ALL_KNOWN_SCALARS.get(data);
        return pair != null ? pair.getDataType() : UNDEFINED;
    }

    //------------------------------------------------------------------------------------------------------------------
    public static void registerTransformer(LanguageKind kind, ISTransformer transformer) {
        // The first registration for a language wins; later calls are silently ignored, so
        // replacing a transformer is not possible through this method.
        if (LANG_SPECIFIC_TRANSFORMERS.containsKey(kind)) {
            return;
        }
        LANG_SPECIFIC_TRANSFORMERS.put(kind, transformer);
    }
}
