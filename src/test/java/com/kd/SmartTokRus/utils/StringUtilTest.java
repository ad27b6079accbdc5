/*
 * compress then decompress must round-trip a repetitive string, and decompressing the same bytes
 * with the last four dropped must throw IOException. The 10 second timeout turns a decompress that
 * never ends on short input into a failure.
 */
package com.kd.SmartTokRus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Arrays;

public class StringUtilTest {

    @Test(timeout = 10000)
    public void decompressEndsOnTruncatedData() throws Exception {
        byte[] packed = StringUtil.compress("hello hello hello");
        assertEquals("hello hello hello", StringUtil.decompress(packed));
        try {
            StringUtil.decompress(Arrays.copyOf(packed, packed.length - 4));
            fail("truncated data decompressed");
        } catch (java.io.IOException expected) {
        }
    }
}
