/*
 * Plain JUnit checks of the phone and password patterns, of reading one segment from a ■-packed
 * field, and of the MD5 hex digests, including the 16-character push identity.
 */
package com.teldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teldanix.util.MD5;
import com.teldanix.util.StringUtils;
import com.teldanix.util.Util;

import org.junit.Test;

/** Plain rules: the input formats, the packed order fields, the digests. */
public class FormatRulesTest {
	@Test
	public void phoneIsElevenDigitsFromOne() {
		assertTrue(Util.verifPhone("13912345678"));
		// Too short, too long, wrong first digit, a letter, an inner space and a trailing space.
		for (String bad : new String[] { "", "1391234567", "139123456789", "23912345678", "1391234567a", "139 2345678", "13912345678 " }) {
			assertFalse(bad, Util.verifPhone(bad));
		}
	}

	@Test
	public void passwordIsSixToSixteenLettersOrDigits() {
		// the server's reset password (two letters, six digits) and the shortest and longest
		for (String ok : new String[] { "ab123456", "abc123", "Abcdef1234567890" }) {
			assertTrue(ok, Util.verifPsw(ok));
		}
		// Empty, five chars, seventeen chars, a space, a symbol and non-Latin letters.
		for (String bad : new String[] { "", "abc12", "Abcdef12345678901", "abc 123", "abc12!", "密码abc123" }) {
			assertFalse(bad, Util.verifPsw(bad));
		}
	}

	@Test
	public void splitStrReadsOneSegmentOfAPackedField() {
		String f = "普货■钢材■临沂港";
		assertEquals("普货", StringUtils.SplitStr(f, 0));
		assertEquals("临沂港", StringUtils.SplitStr(f, 2));
		assertEquals("", StringUtils.SplitStr(f, 3));
		// Splitting with limit -1 keeps empty segments, including a trailing one, so both cases
		// read as "".
		assertEquals("", StringUtils.SplitStr("2017-08-01■■x", 1));
		assertEquals("", StringUtils.SplitStr("2017-08-01■", 1));
		// With no separator, index 0 is the whole text and any higher index is "".
		assertEquals("无分隔", StringUtils.SplitStr("无分隔", 0));
		assertEquals("", StringUtils.SplitStr("无分隔", 1));
		assertEquals("", StringUtils.SplitStr(null, 0));
	}

	@Test
	public void digestsAreLowercaseHexOfUtf8WithLeadingZeros() {
		// The digest starts with a zero byte, and forDigit writes both zeros, so the text keeps
		// all 32 characters.
		assertEquals("006f52e9102a8d3be2fe5614f42ba989", MD5.get32MD5Str("168"));
		assertEquals("a7bac2239fcdcb3a067903d8077c4a07", MD5.get32MD5Str("中文"));
		// push identity: characters 8..24 of the phone's digest
		assertEquals("9d5ab7a390db0a30", Util.md5("13912345678"));
	}
}
