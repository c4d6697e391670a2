/*
 * Checks how getRelatedPath rewrites a source path against a context path. With no context the
 * path stays absolute; under the context it is shortened, outside it climbs with .., and quoted
 * literals are kept unchanged.
 */
package com.zalroren.datamapper.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MapperUtilsTest {

    @Test
    public void sourcePathsAreMadeRelativeToTheEnclosingForEach() {
        assertEquals("/s:a/s:b", MapperUtils.getRelatedPath("", "/s:a/s:b"));
        assertEquals("s:c/s:d", MapperUtils.getRelatedPath("/s:a/s:b", "/s:a/s:b/s:c/s:d"));
        assertEquals("../../s:c", MapperUtils.getRelatedPath("/s:a/s:b/s:e", "/s:a/s:c"));
        assertEquals("'-'", MapperUtils.getRelatedPath("/s:a/s:b", "'-'"));
    }
}
