/*
 * Checks CommonUtil.md5 against the standard MD5 test vector for "abc" as lowercase hex, and
 * CommonUtil.base64 against a fixed expected string.
 */
package com.quaneno.three.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @Test
    public void md5AndBase64OfKnownValues() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtil.md5("abc"));
        assertEquals("5Lit5paH", CommonUtil.base64("中文"));
    }
}
