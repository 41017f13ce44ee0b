/*
 * Android test case whose single method is empty, so it checks nothing.
 */
package torravik.test;

import android.test.AndroidTestCase;

public class HttpRequestTest extends AndroidTestCase
{
	public void doGetTest()
	{
	}
}
