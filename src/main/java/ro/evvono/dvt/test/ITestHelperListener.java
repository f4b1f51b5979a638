/*
 * Callbacks for test set-up, tear-down and queries; the test case is passed as a plain Object.
 */
package ro.evvono.dvt.test;

@ForTestingOrDebuggingOnly
public interface ITestHelperListener
{
	public void notifyTestSetUp(Object testCase);

	public void notifyTestTearDown(Object testCase);

	public void notifyQuery(String query);
}
