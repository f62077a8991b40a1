/*
 * Checks two helpers. StringTokenizer numbers tokens from 1 and drops the empty tokens around
 * leading and trailing separators. NumberUtil.convertStringToInteger gives 0 for text that is not
 * a number and reads a number with spaces around it.
 */
package com.belsaro.android.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class UtilTest
{
	@Test
	public void tokenizerCountsFromOneAndSkipsEmptyTokens()
	{
		StringTokenizer kv = new StringTokenizer("enablewishlist|1", "|");
		assertEquals(2, kv.size());
		assertEquals("enablewishlist", kv.getString(1));
		assertEquals("1", kv.getString(2));

		// A |shoes|bags| string, the same form as the catalogue tag lists, gives just two tokens.
		StringTokenizer tags = new StringTokenizer("|shoes|bags|", "|");
		assertEquals(2, tags.size());
		assertEquals("shoes", tags.nextString());
		assertEquals("bags", tags.nextString());
		assertFalse(tags.hasMoreElements());
	}

	@Test
	public void nonNumberGivesZero()
	{
		assertEquals(0, NumberUtil.convertStringToInteger("two"));
		assertEquals(0, NumberUtil.convertStringToInteger(""));
		assertEquals(12, NumberUtil.convertStringToInteger(" 12 "));
	}
}
