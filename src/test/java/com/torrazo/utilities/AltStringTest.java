package com.torrazo.utilities;

import static org.junit.Assert.*;

import org.junit.Test;

public class AltStringTest
{
    @Test
    public void parsesHexAndDecimal()
    {
        assertEquals(4096L, AltString.stringToLong("0x1000"));
        assertEquals(4096L, AltString.stringToLong(" 4096 "));
        assertEquals(10L, AltString.stringToLong("010"));       // decimal, not octal
        assertEquals(-16L, AltString.stringToLong("-0x10"));
        assertEquals(4096L, AltString.stringToLong("1000", 16));
        assertEquals(255, AltString.stringToInt("0XfF"));
        assertEquals(12.5, AltString.stringToDouble(" 12.5"), 0.0);
        assertEquals("0x00001000", AltString.longTo0xHexString(4096, 8));
    }

    @Test
    public void rejectsBadNumbers()
    {
        assertThrows(NumberFormatException.class, () -> AltString.stringToLong("12z"));
        assertThrows(NumberFormatException.class, () -> AltString.stringToLong("0x"));
        assertThrows(NumberFormatException.class, () -> AltString.stringToLong(""));
        assertThrows(NumberFormatException.class, () -> AltString.stringToLong("0x1000", 16));
        assertThrows(NumberFormatException.class, () -> AltString.stringToDouble("fast"));
    }
}
