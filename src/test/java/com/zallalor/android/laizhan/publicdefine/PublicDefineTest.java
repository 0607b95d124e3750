/*
 * Checks that PublicDefine converts between "yyyy-MM-dd HH:mm:ss" strings and epoch-millisecond
 * strings in GMT+8, whatever the device's default zone is. It also checks that unreadable, empty
 * or null input gives null.
 */
package com.zallalor.android.laizhan.publicdefine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.TimeZone;

public class PublicDefineTest {

    @Test
    public void serverTimesAreReadAndWrittenInGmtPlus8WhateverTheDeviceZone() {
        TimeZone before = TimeZone.getDefault();
        // A default zone far from GMT+8 would expose any use of it. For example, 1970-01-01
        // 08:00:00 in GMT+8 is epoch 0.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals("0", PublicDefine.getMillisecondStr("1970-01-01 08:00:00"));
            assertEquals("1970-01-01 08:00:00", PublicDefine.getDateStr("0"));
            String millis = PublicDefine.getMillisecondStr("2026-12-17 23:30:05");
            assertEquals("2026-12-17 23:30:05", PublicDefine.getDateStr(millis));
        } finally {
            // The default zone is restored in finally so other tests in the same JVM do not run on
            // New York time.
            TimeZone.setDefault(before);
        }
        // A day-first date with slashes does not parse, and neither does an empty string.
        assertNull(PublicDefine.getMillisecondStr("17/12/2026"));
        assertNull(PublicDefine.getMillisecondStr(""));
        assertNull(PublicDefine.getDateStr(null));
    }
}
