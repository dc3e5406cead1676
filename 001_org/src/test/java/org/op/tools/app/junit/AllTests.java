/*
 * Runs isValidKey with a one-character key, which can never equal a digest, forcing the full
 * search over one code.
 */
package org.op.tools.app.junit;

import org.junit.Test;
import org.op.tools.app.license2.KeyChecker;

public class AllTests {
	
	@Test
	public void testKey() {
		KeyChecker kc = new KeyChecker();
		String sampleKey = "x";
		boolean isKey = kc.isValidKey(new String[]{"productcode"}, sampleKey);
	}

	@Test
	public void genKeys() {
	}
	
	@Test
	public void keysToFiles() throws Exception {
	}

}
