package com.zalroren.datamapper.extractor.socket;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SocketUtilsTest {

    @Test
    public void offsetsCountBytesNotCharacters() {
        // each of the two Chinese characters takes three bytes in UTF-8
        assertEquals("文ab", SocketUtils.subStr("中文ab", 3));
        // Bytes 0 to 3 cover exactly the first character.
        assertEquals("中", SocketUtils.subStr("中文ab", 0, 3));
        // null gives the empty string, not null.
        assertEquals("", SocketUtils.subStr(null, 1));
    }
}
