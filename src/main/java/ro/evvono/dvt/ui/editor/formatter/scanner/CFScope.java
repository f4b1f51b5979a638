package ro.evvono.dvt.ui.editor.formatter.scanner;

/**
 * @brief Stores a scope token, along with other data.
 */
public class CFScope {

	/**
	 * The token on which scope was created
	 */
	private CFToken fToken;

	/**
	 * The scope name
	 */
	private String fScopeName;

	/**
	 * The indent kind
	 */
	private int fIndentKind;

	/**
	 * Indent kind: no indent
	 */
	public static int NO_INDENT = 0;
	/**
	 * Indent kind: indent on next line. Use it to indent block statements.
	 */
	public static int INDENT = 1;
	/**
	 * Indent kind: glued indent.
	 */
	public static int GLUE_INDENT = 2;
	/**
	 * Indent kind: indent current line. Use it to indent expressions, for example.
	 */
	public static int INDENT_CURRENT_LINE = 3;

	/**
	 * Kind of scope: short scope or block.
	 *
	 * Short scope means that a single statement follows
	 */
	private boolean fIsShortScope;

	/**
	 * Values for {@link #fIsShortScope}
	 */
	public static boolean BLOCK_SCOPE = false;
	/**
	 * These values are what the isScope constructor argument expects. SHORT_SCOPE (true) means a
	 * single statement follows.
	 */
	public static boolean SHORT_SCOPE = true;

	/**
	 * Sets if a scope contains multiple constructs in-between scope delimiters
	 *
	 * For example begin/end
	 */
	private boolean fIsMultiConstructScope;

	/**
	 * Sets if this scope should be closed.
	 */
	private boolean fShouldClose;

	/**
	 * Records if this scope represents an implicit semi-param-macro.
	 */
	private boolean fIsImplicitSemiParamMacro;

	/**
	 * constructor
	 *
	 * @param token
	 *            - the token on which the scope is created
	 * @param name
	 *            - the entered scope name
	 * @param isScope
	 *            - if the scope is a short scope rather than a block
	 * @param indentKind
	 *            - if and what kind of indent does this scope do
	 */
	public CFScope(final CFToken token, final String name, final boolean isScope, final int indentKind) {
		this.fToken = token;
		this.fScopeName = name;
		this.fIndentKind = indentKind;
		this.fIsShortScope = isScope;

		// Short scopes start as single-construct scopes and block scopes as multi-construct ones.
		// setMultiConstructScope can later promote a short scope, but nothing here resets the flag
		// back.
		if (isScope) {
			this.fIsMultiConstructScope = false;
		} else {
			this.fIsMultiConstructScope = true;
		}
		this.fIsImplicitSemiParamMacro = false;
	}

	/**
	 * Returns the scope string representation
	 */
	@Override
	public String toString() {
		String retval = "name:" + this.fScopeName + ", line:" + this.getLineNo() + ", indent:" + this.fIndentKind;

		return retval;
	}

	/**
	 * @return the token on which the scope was created
	 */
	public CFToken getToken() {
		return this.fToken;
	}

	/**
	 * @return the scope name
	 */
	public String getScopeName() {
		return this.fScopeName;
	}

	/**
	 * Renames the scope while keeping its token and its indent kind.
	 */
	public void setScopeName(final String newName) {
		this.fScopeName = newName;
	}

	/**
	 * @return the kind of scope
	 */
	public boolean isShortScope() {
		return this.fIsShortScope;
	}

	/**
	 * @return the line number
	 */
	public int getLineNo() {
		// A scope built with a null token reports line 0 rather than throwing. toString relies on
		// this as well.
		if (this.fToken != null) {
			return this.fToken.getLineNo();
		}

		return 0;
	}

	/**
	 * Indicates if on a new line will be added indent spaces for the current
	 * token
	 *
	 * @return if indent spaces will be added before the indented code line
	 */
	public boolean addsIndent() {
		// Only INDENT and INDENT_CURRENT_LINE add indentation. NO_INDENT and GLUE_INDENT, or any
		// other value, return false.
		if (this.fIndentKind == INDENT) {
			return true;
		}

		if (this.fIndentKind == INDENT_CURRENT_LINE) {
			return true;
		}

		return false;
	}

	/**
	 * Indicates if the current scope contains multiple block constructs
	 *
	 * @return if scope contains multiple constructs
	 */
	public boolean isMultiConstructScope() {
		return this.fIsMultiConstructScope;
	}

	/**
	 * One-way switch: there is no setter that clears the flag once set.
	 */
	public void setMultiConstructScope() {
		this.fIsMultiConstructScope = true;
	}

	/**
	 * Indicates if the current scope should be closed at some point
	 *
	 * For example, begin-end are paired, but module-endmodule also
	 *
	 * @return if opening scope should be closed followed by closing scope
	 */
	public boolean shouldClose() {
		return this.fShouldClose;
	}

	/**
	 * One-way switch; the flag defaults to false and can only be set to true.
	 */
	public void setShouldClose() {
		this.fShouldClose = true;
	}

	/**
	 * @return if scope is implicit semi param macro scope.
	 */
	public boolean isImplicitSemiParamMacro() {
		return this.fIsImplicitSemiParamMacro;
	}

	/**
	 * Sets the flag for implicit param macro scopes.
	 */
	public void setIsImplicitSemiParamMacro() {
		this.fIsImplicitSemiParamMacro = true;
	}

	/**
	 * Returns the indent kind
	 */
	public int getIndentKind() {
		return this.fIndentKind;
	}
}
