package com.teldanix;

import static org.junit.Assert.fail;

import com.teldanix.util.Des3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Des3 throws on what is not a 3DES/Base64 text, so OnlineService shows the raw push text. */
@RunWith(RobolectricTestRunner.class)
public class CipherRulesTest {
	@Test
	public void rawPushTextsAndNonCipherBase64Throw() {
		// push text forms; Base64 of 3 bytes (no whole block); Base64 of one block that is not ours; no Base64 letter
		for (String raw : new String[] { "W20170801#push", "标题#内容#message", "abcd", "AAAAAAAAAAA=", "今晚港区限行" }) {
			try {
				String s = new Des3().des3DecodeCBC(raw);
				fail(raw + " decoded to " + s);
			} catch (Exception expected) {
			}
		}
	}
}
