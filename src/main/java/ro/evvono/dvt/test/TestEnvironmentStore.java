package ro.evvono.dvt.test;

import java.util.EnumMap;
import java.util.Set;

@ProductSafe
public class TestEnvironmentStore {

  /**
   * Static default environment store, won't be flushed on each test
   */
  private static final TestEnvironmentStore defaultEnvironmentStore = new TestEnvironmentStore();
  private final EnumMap<TestEnvironmentVarNames, Object> testEnvMap;

  /**
   * Constructor loads the default values of the
   * {@link TestEnvironmentVarNames}
   */
  public TestEnvironmentStore() {
    // Every variable starts with its default, so the getters find a value for every key unless one
    // is later set to null.
    testEnvMap = new EnumMap<>(TestEnvironmentVarNames.class);
    for (TestEnvironmentVarNames testEnv : TestEnvironmentVarNames.values()) {
      testEnvMap.put(testEnv, testEnv.defaultValue);
    }
  }

  /**
   * Constructor loads values from the given environment store.
   * 
   * @param testEnvironmentStore
   */
  public TestEnvironmentStore(TestEnvironmentStore testEnvironmentStore) {
    this.testEnvMap = new EnumMap<>(TestEnvironmentVarNames.class);
    // Copies the map entries; the values themselves are shared with the source store.
    for (TestEnvironmentVarNames testEnv : testEnvironmentStore.getTestEnvMap().keySet()) {
      testEnvMap.put(testEnv, testEnvironmentStore.getTestEnvMap().get(testEnv));
    }
  }

  public static TestEnvironmentStore getDefaultTestEnvironmentStore() {
    return defaultEnvironmentStore;
  }

  /**
   * Returns the live map, so callers' writes bypass the check done in setValue.
   */
  public EnumMap<TestEnvironmentVarNames, Object> getTestEnvMap() {
    return testEnvMap;
  }

  /**
   * Checks if the given value is accepted by the {@link TestEnvironmentVarNames} and sets it to the
   * store
   * 
   * if the value not present in the set of accepted values of the enum value throw run time
   * exception
   * 
   * @param testRunPrefName
   * @param value
   */
  public void setValue(TestEnvironmentVarNames testRunPrefName, Object value) {
    // Throws before storing, so a rejected value leaves the previous value in place.
    testRunPrefName.checkIfValueIsAccepted(value);
    testEnvMap.put(testRunPrefName, value);
  }

  public boolean getBoolean(TestEnvironmentVarNames testRunPrefName) {
    // A null or differently typed value throws ClassCastException with the variable name instead
    // of failing on unboxing.
    if (testEnvMap.get(testRunPrefName) instanceof Boolean) {
      return (boolean) testEnvMap.get(testRunPrefName);
    } else {
      throw new ClassCastException("TestEnv " + testRunPrefName + " does not hold a boolean value.");
    }
  }

  public int getInteger(TestEnvironmentVarNames testRunPrefName) {
    if (testEnvMap.get(testRunPrefName) instanceof Integer) {
      return (int) testEnvMap.get(testRunPrefName);
    } else {
      throw new ClassCastException("TestEnv " + testRunPrefName + " does not hold an integer value.");
    }
  }

  public String getString(TestEnvironmentVarNames testRunPrefName) {
    if (testEnvMap.get(testRunPrefName) instanceof String) {
      return (String) testEnvMap.get(testRunPrefName);
    } else {
      throw new ClassCastException("TestEnv " + testRunPrefName + " does not hold an String value.");
    }
  }

  public Set<?> getSet(TestEnvironmentVarNames testRunPrefName) {
    // Set values are returned as they are stored, so changes made through the result change the
    // store.
    if (testEnvMap.get(testRunPrefName) instanceof Set) {
      return (Set<?>) testEnvMap.get(testRunPrefName);
    } else {
      throw new ClassCastException("TestEnv " + testRunPrefName + " does not hold a Set value.");
    }
  }

}
