/*
 * Extends the g++ scanner setup of the Eclipse C/C++ tooling with the C++TesK macro names, so the
 * parser sees them as keywords with set token kinds. The constructor registers each name through
 * addKeyword, mostly in pairs of a CPPTESK_ prefixed spelling and its short alias, with a few
 * names having extra short forms. Five pairs take the class token kind and all the rest take kind
 * 0. One shared instance is built when the class loads, and both static getters hand it out, typed
 * either as this class or as the g++ base.
 */
package garlavia.language;

import org.eclipse.cdt.core.dom.parser.cpp.GPPScannerExtensionConfiguration;
import org.eclipse.cdt.core.parser.IToken;

/**
 * Silences Eclipse access-restriction warnings, which covers this class's use of the CDT parser
 * types.
 */
@SuppressWarnings("restriction")
public class CppTesKScannerExtensionConfiguration extends
        GPPScannerExtensionConfiguration {

    /**
     * Built once during class initialization, so every call to getInstance or getGppInstance gets
     * this same object with its keyword table already filled.
     */
    private static CppTesKScannerExtensionConfiguration sInstance = new CppTesKScannerExtensionConfiguration();
    
    /**
     * Returns the shared instance rather than a new one; code that calls the public constructor
     * instead gets a separate object with an identical keyword set.
     */
    public static CppTesKScannerExtensionConfiguration getInstance() {
            return sInstance;
    }
    
	/**
	 * Fills the extra keyword table with one addKeyword call per spelling. Adding a macro means
	 * adding a line for each spelling it can be written with, because registering a prefixed name
	 * does not register its alias.
	 */
	public CppTesKScannerExtensionConfiguration() {
        // The explicit call matches Java's implicit one: the g++ configuration is fully built
        // before any keyword is added.
        super();
        // Each name becomes a char array from its literal, and wrapping the literal in new String
        // gives the same characters. Kind 0 is passed as a plain number, not an IToken constant.
        addKeyword(new String("CPPTESK_FIFO_ARBITER").toCharArray(), 0);
        addKeyword(new String("FIFO_ARBITER").toCharArray(), 0);
        addKeyword(new String("CPPTESK_PRIORITY_ARBITER").toCharArray(), 0);
        addKeyword(new String("PRIORITY_ARBITER").toCharArray(), 0);
        // A few names are scanned as the class keyword instead of kind 0. The kind is chosen per
        // spelling, not per pair, so changing it for a prefixed name leaves its alias as it was.
        addKeyword(new String("CPPTESK_MODEL").toCharArray(), IToken.t_class);
        addKeyword(new String("MODEL").toCharArray(), IToken.t_class);
        addKeyword(new String("CPPTESK_MESSAGE").toCharArray(), IToken.t_class);
        addKeyword(new String("MESSAGE").toCharArray(), IToken.t_class);
        // The adapter pairs stay at kind 0 even though the matching media pairs use the class
        // kind, because kinds are set name by name, not by family.
        addKeyword(new String("CPPTESK_ADAPTER").toCharArray(), 0);
        addKeyword(new String("ADAPTER").toCharArray(), 0);
        addKeyword(new String("CPPTESK_MEDIA").toCharArray(), IToken.t_class);
        addKeyword(new String("MEDIA").toCharArray(), IToken.t_class);
        addKeyword(new String("CPPTESK_VERITOOL_ADAPTER").toCharArray(), 0);
        addKeyword(new String("VERITOOL_ADAPTER").toCharArray(), 0);
        // The veritool media pair takes the class kind like the plain media pair, while the
        // veritool adapter pair above does not.
        addKeyword(new String("CPPTESK_VERITOOL_MEDIA").toCharArray(), IToken.t_class);
        addKeyword(new String("VERITOOL_MEDIA").toCharArray(), IToken.t_class);
        // SCENARIO is the last name given the class kind; every registration after this pair uses
        // kind 0.
        addKeyword(new String("CPPTESK_SCENARIO").toCharArray(), IToken.t_class);
        addKeyword(new String("SCENARIO").toCharArray(), IToken.t_class);
        // The declaration, definition, access and control macros for interfaces, processes,
        // stimuli, preconditions, reactions, messages and fields follow, each as a prefixed name
        // plus its alias at kind 0.
        addKeyword(new String("CPPTESK_DECLARE_IFACE").toCharArray(), 0);
        addKeyword(new String("DECLARE_IFACE").toCharArray(), 0);
        addKeyword(new String("CPPTESK_DECLARE_INPUT").toCharArray(), 0);
        addKeyword(new String("DECLARE_INPUT").toCharArray(), 0);
        addKeyword(new String("CPPTESK_DECLARE_OUTPUT").toCharArray(), 0);
        addKeyword(new String("DECLARE_OUTPUT").toCharArray(), 0);
        addKeyword(new String("CPPTESK_ADD_IFACE").toCharArray(), 0);
        addKeyword(new String("ADD_IFACE").toCharArray(), 0);
        addKeyword(new String("CPPTESK_ADD_INPUT").toCharArray(), 0);
        addKeyword(new String("ADD_INPUT").toCharArray(), 0);
        addKeyword(new String("CPPTESK_ADD_OUTPUT").toCharArray(), 0);
        addKeyword(new String("ADD_OUTPUT").toCharArray(), 0);
        addKeyword(new String("CPPTESK_CAPTURE_IFACE").toCharArray(), 0);
        addKeyword(new String("CAPTURE_IFACE").toCharArray(), 0);
        addKeyword(new String("CPPTESK_RELEASE_IFACE").toCharArray(), 0);
        addKeyword(new String("RELEASE_IFACE").toCharArray(), 0);
        addKeyword(new String("CPPTESK_DECLARE_PROCESS").toCharArray(), 0);
        addKeyword(new String("DECLARE_PROCESS").toCharArray(), 0);
        addKeyword(new String("CPPTESK_DEFINE_PROCESS").toCharArray(), 0);
        addKeyword(new String("DEFINE_PROCESS").toCharArray(), 0);
        addKeyword(new String("CPPTESK_DECLARE_STIMULUS").toCharArray(), 0);
        addKeyword(new String("DECLARE_STIMULUS").toCharArray(), 0);
        addKeyword(new String("CPPTESK_DEFINE_STIMULUS").toCharArray(), 0);
        addKeyword(new String("DEFINE_STIMULUS").toCharArray(), 0);
        addKeyword(new String("CPPTESK_DECLARE_PRECONDITION").toCharArray(), 0);
        addKeyword(new String("DECLARE_PRECONDITION").toCharArray(), 0);
        addKeyword(new String("CPPTESK_DEFINE_PRECONDITION").toCharArray(), 0);
        addKeyword(new String("DEFINE_PRECONDITION").toCharArray(), 0);
        addKeyword(new String("CPPTESK_DECLARE_STIMULUS_WITH_PRE").toCharArray(), 0);
        addKeyword(new String("DECLARE_STIMULUS_WITH_PRE").toCharArray(), 0);
        addKeyword(new String("CPPTESK_DECLARE_REACTION").toCharArray(), 0);
        addKeyword(new String("DECLARE_REACTION").toCharArray(), 0);
        addKeyword(new String("CPPTESK_DEFINE_REACTION").toCharArray(), 0);
        addKeyword(new String("DEFINE_REACTION").toCharArray(), 0);
        addKeyword(new String("CPPTESK_GET_PROCESS").toCharArray(), 0);
        addKeyword(new String("GET_PROCESS").toCharArray(), 0);
        addKeyword(new String("CPPTESK_GET_IFACE").toCharArray(), 0);
        addKeyword(new String("GET_IFACE").toCharArray(), 0);
        addKeyword(new String("CPPTESK_GET_MESSAGE").toCharArray(), 0);
        addKeyword(new String("GET_MESSAGE").toCharArray(), 0);
        addKeyword(new String("CPPTESK_CAST_MESSAGE").toCharArray(), 0);
        addKeyword(new String("CAST_MESSAGE").toCharArray(), 0);
        addKeyword(new String("CPPTESK_CONST_CAST_MESSAGE").toCharArray(), 0);
        addKeyword(new String("CONST_CAST_MESSAGE").toCharArray(), 0);
        addKeyword(new String("CPPTESK_DECLARE_FIELD").toCharArray(), 0);
        addKeyword(new String("DECLARE_FIELD").toCharArray(), 0);
        addKeyword(new String("CPPTESK_DECLARE_MASKED_FIELD").toCharArray(), 0);
        addKeyword(new String("DECLARE_MASKED_FIELD").toCharArray(), 0);
        addKeyword(new String("CPPTESK_DECLARE_BIT").toCharArray(), 0);
        addKeyword(new String("DECLARE_BIT").toCharArray(), 0);
        addKeyword(new String("CPPTESK_ADD_FIELD").toCharArray(), 0);
        addKeyword(new String("ADD_FIELD").toCharArray(), 0);
        // These two have no CPPTESK_ form anywhere in the list, so only the short spelling is
        // known to the scanner.
        addKeyword(new String("ADD_INCOMPARABLE_FIELD").toCharArray(), 0);
        addKeyword(new String("SUPPORT_CLONE").toCharArray(), 0);
        // Plain words such as CYCLE, WAIT, START and STOP are registered bare alongside their
        // prefixed forms, so the scanner gives these everyday spellings the keyword kind too,
        // wherever they appear in a scanned file.
        addKeyword(new String("CPPTESK_CYCLE").toCharArray(), 0);
        addKeyword(new String("CYCLE").toCharArray(), 0);
        addKeyword(new String("CPPTESK_DELAY").toCharArray(), 0);
        addKeyword(new String("DELAY").toCharArray(), 0);
        addKeyword(new String("CPPTESK_WAIT").toCharArray(), 0);
        addKeyword(new String("WAIT").toCharArray(), 0);
        addKeyword(new String("CPPTESK_WAIT_TIMEOUT").toCharArray(), 0);
        addKeyword(new String("WAIT_TIMEOUT").toCharArray(), 0);
        addKeyword(new String("CPPTESK_SET_REACTION_TIMEOUT").toCharArray(), 0);
        addKeyword(new String("SET_REACTION_TIMEOUT").toCharArray(), 0);
        addKeyword(new String("CPPTESK_GET_PRIORITY").toCharArray(), 0);
        addKeyword(new String("GET_PRIORITY").toCharArray(), 0);
        addKeyword(new String("CPPTESK_SET_PRIORITY").toCharArray(), 0);
        addKeyword(new String("SET_PRIORITY").toCharArray(), 0);
        addKeyword(new String("CPPTESK_START").toCharArray(), 0);
        addKeyword(new String("START").toCharArray(), 0);
        addKeyword(new String("CPPTESK_START_PROCESS").toCharArray(), 0);
        addKeyword(new String("START_PROCESS").toCharArray(), 0);
        addKeyword(new String("CPPTESK_START_STIMULUS").toCharArray(), 0);
        addKeyword(new String("START_STIMULUS").toCharArray(), 0);
        addKeyword(new String("CPPTESK_START_REACTION").toCharArray(), 0);
        addKeyword(new String("START_REACTION").toCharArray(), 0);
        addKeyword(new String("CPPTESK_STOP").toCharArray(), 0);
        addKeyword(new String("STOP").toCharArray(), 0);
        addKeyword(new String("CPPTESK_STOP_PROCESS").toCharArray(), 0);
        addKeyword(new String("STOP_PROCESS").toCharArray(), 0);
        addKeyword(new String("CPPTESK_STOP_STIMULUS").toCharArray(), 0);
        addKeyword(new String("STOP_STIMULUS").toCharArray(), 0);
        addKeyword(new String("CPPTESK_STOP_REACTION").toCharArray(), 0);
        addKeyword(new String("STOP_REACTION").toCharArray(), 0);
        addKeyword(new String("CPPTESK_SEND_REACTION").toCharArray(), 0);
        addKeyword(new String("SEND_REACTION").toCharArray(), 0);
        addKeyword(new String("CPPTESK_RECV_STIMULUS").toCharArray(), 0);
        addKeyword(new String("RECV_STIMULUS").toCharArray(), 0);
        addKeyword(new String("CPPTESK_CALL_PROCESS").toCharArray(), 0);
        addKeyword(new String("CALL_PROCESS").toCharArray(), 0);
        addKeyword(new String("CPPTESK_CALL_OUTPUT_LISTENER").toCharArray(), 0);
        addKeyword(new String("CALL_OUTPUT_LISTENER").toCharArray(), 0);
        addKeyword(new String("CPPTESK_SET_INPUT_ADAPTER").toCharArray(), 0);
        addKeyword(new String("SET_INPUT_ADAPTER").toCharArray(), 0);
        addKeyword(new String("CPPTESK_SET_OUTPUT_ADAPTER").toCharArray(), 0);
        addKeyword(new String("SET_OUTPUT_ADAPTER").toCharArray(), 0);
        addKeyword(new String("CPPTESK_DECLARE_ARBITER").toCharArray(), 0);
        addKeyword(new String("DECLARE_ARBITER").toCharArray(), 0);
        addKeyword(new String("CPPTESK_SET_ARBITER").toCharArray(), 0);
        addKeyword(new String("SET_ARBITER").toCharArray(), 0);
        addKeyword(new String("CPPTESK_DEFINE_BASIC_OUTPUT_LISTENER").toCharArray(), 0);
        addKeyword(new String("DEFINE_BASIC_OUTPUT_LISTENER").toCharArray(), 0);
        addKeyword(new String("CPPTESK_WAIT_REACTION").toCharArray(), 0);
        addKeyword(new String("WAIT_REACTION").toCharArray(), 0);
        addKeyword(new String("CPPTESK_NEXT_REACTION").toCharArray(), 0);
        addKeyword(new String("NEXT_REACTION").toCharArray(), 0);
        addKeyword(new String("CPPTESK_ADD_SCENARIO_METHOD").toCharArray(), 0);
        addKeyword(new String("ADD_SCENARIO_METHOD").toCharArray(), 0);
        // The iteration macros each register three spellings: the prefixed name, the long alias
        // and a short form such as IBEGIN or YIELD. Dropping one line still leaves the other two
        // registered.
        addKeyword(new String("CPPTESK_ITERATION_BEGIN").toCharArray(), 0);
        addKeyword(new String("ITERATION_BEGIN").toCharArray(), 0);
        addKeyword(new String("IBEGIN").toCharArray(), 0);
        addKeyword(new String("CPPTESK_ITERATION_END").toCharArray(), 0);
        addKeyword(new String("ITERATION_END").toCharArray(), 0);
        addKeyword(new String("IEND").toCharArray(), 0);
        addKeyword(new String("CPPTESK_ITERATION_VARIABLE").toCharArray(), 0);
        addKeyword(new String("ITERATION_VARIABLE").toCharArray(), 0);
        addKeyword(new String("IVAR").toCharArray(), 0);
        addKeyword(new String("CPPTESK_ITERATION_ACTION").toCharArray(), 0);
        addKeyword(new String("ITERATION_ACTION").toCharArray(), 0);
        addKeyword(new String("IACTION").toCharArray(), 0);
        addKeyword(new String("CPPTESK_ITERATION_YIELD").toCharArray(), 0);
        addKeyword(new String("ITERATION_YIELD").toCharArray(), 0);
        addKeyword(new String("YIELD").toCharArray(), 0);
        // The coverage macros follow the same three-spelling pattern, with ENUM_COV, ALIAS_COV,
        // COMP_COV and COMP_COV_EXCL as the short forms.
        addKeyword(new String("CPPTESK_DEFINE_ENUMERATED_COVERAGE").toCharArray(), 0);
        addKeyword(new String("DEFINE_ENUMERATED_COVERAGE").toCharArray(), 0);
        addKeyword(new String("ENUM_COV").toCharArray(), 0);
        addKeyword(new String("CPPTESK_DEFINE_ALIAS_COVERAGE").toCharArray(), 0);
        addKeyword(new String("DEFINE_ALIAS_COVERAGE").toCharArray(), 0);
        addKeyword(new String("ALIAS_COV").toCharArray(), 0);
        addKeyword(new String("CPPTESK_DEFINE_COMPOSED_COVERAGE").toCharArray(), 0);
        addKeyword(new String("DEFINE_COMPOSED_COVERAGE").toCharArray(), 0);
        addKeyword(new String("COMP_COV").toCharArray(), 0);
        addKeyword(new String("CPPTESK_DEFINE_COMPOSED_COVERAGE_EXCLUDING").toCharArray(), 0);
        addKeyword(new String("DEFINE_COMPOSED_COVERAGE_EXCLUDING").toCharArray(), 0);
        addKeyword(new String("COMP_COV_EXCL").toCharArray(), 0);
        // Here the three prefixed debug names come first and their aliases after, rather than
        // alternating. None of these six spellings appears elsewhere in the list, so the order of
        // the calls does not change what gets registered.
        addKeyword(new String("CPPTESK_DEBUG_PRINT").toCharArray(), 0);
        addKeyword(new String("CPPTESK_DEBUG_PRINT_FILE_LINE").toCharArray(), 0);
        addKeyword(new String("CPPTESK_DEBUG_PRINTF").toCharArray(), 0);
        addKeyword(new String("DEBUG_PRINT").toCharArray(), 0);
        addKeyword(new String("DEBUG_PRINT_FILE_LINE").toCharArray(), 0);
        addKeyword(new String("DEBUG_PRINTF").toCharArray(), 0);
        // From DEBUG_USER through DEBUG_INFO, the names have no CPPTESK_ form at all, so each is
        // registered once, with only its bare spelling.
        addKeyword(new String("DEBUG_USER").toCharArray(), 0);
        addKeyword(new String("DEBUG_ERROR").toCharArray(), 0);
        addKeyword(new String("PARALLEL").toCharArray(), 0);
        addKeyword(new String("SEQUENTIAL").toCharArray(), 0);
        addKeyword(new String("SET_DEBUG_LEVEL").toCharArray(), 0);
        addKeyword(new String("SET_DEBUG_STYLE").toCharArray(), 0);
        addKeyword(new String("DEBUG_INFO").toCharArray(), 0);
        // The remaining entries go back to the prefixed-plus-alias pattern at kind 0. They cover
        // components, the test registry, arbiters, inout declarations and assertions.
        addKeyword(new String("CPPTESK_ADD_COMPONENT").toCharArray(), 0);
        addKeyword(new String("ADD_COMPONENT").toCharArray(), 0);
        // Begin, register and end each get their own entry; this table holds only spellings and
        // kinds, so nothing here ties them into a block.
        addKeyword(new String("CPPTESK_TEST_REGISTRY_BEGIN").toCharArray(), 0);
        addKeyword(new String("TEST_REGISTRY_BEGIN").toCharArray(), 0);
        addKeyword(new String("CPPTESK_REGISTER_TEST").toCharArray(), 0);
        addKeyword(new String("REGISTER_TEST").toCharArray(), 0);
        addKeyword(new String("CPPTESK_TEST_REGISTRY_END").toCharArray(), 0);
        addKeyword(new String("TEST_REGISTRY_END").toCharArray(), 0);
        addKeyword(new String("CPPTESK_COMPARE_ARBITER").toCharArray(), 0);
        addKeyword(new String("COMPARE_ARBITER").toCharArray(), 0);
        addKeyword(new String("CPPTESK_DECLARE_TWO_LEVEL_ARBITER").toCharArray(), 0);
        addKeyword(new String("DECLARE_TWO_LEVEL_ARBITER").toCharArray(), 0);
        addKeyword(new String("CPPTESK_DECLARE_INOUT").toCharArray(), 0);
        addKeyword(new String("DECLARE_INOUT").toCharArray(), 0);
        // ASSERTION closes the list. New names can go anywhere in the constructor, since each call
        // only adds one spelling with its kind.
        addKeyword(new String("CPPTESK_ASSERTION").toCharArray(), 0);
        addKeyword(new String("ASSERTION").toCharArray(), 0);
	}

    /**
     * Hands out the same shared instance as getInstance, typed as the g++ base so callers that
     * expect that type need no cast.
     */
    public static GPPScannerExtensionConfiguration getGppInstance() {
            return getInstance();
    }

}
