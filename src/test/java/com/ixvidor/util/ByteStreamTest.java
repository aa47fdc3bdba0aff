package com.ixvidor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import org.junit.Test;

public class ByteStreamTest {

    /**
     * Wire and record encoding: strings are Java's modified UTF-8 (NUL as C0 80, 2- and 3-byte
     * chars, surrogate halves apart) with a u16 length, numbers big-endian; reads give back what
     * was written and what a Java DataOutputStream (the servers' side) wrote.
     */
    @Test
    public void writesAndReadsJavaDataFormat() throws IOException {
        String text = "Az\u0000é中\uD83D\uDE00";
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        DataOutputStream java = new DataOutputStream(expected);
        java.writeUTF(text);
        java.writeInt(-2);
        java.writeShort(0xFFFE);
        java.writeLong(0x0102030405060708L);
        java.writeUTF("");

        ByteStream out = new ByteStream((byte) 0);
        out.writeUTF(text);
        out.writeInt(-2);
        out.writeShort(0xFFFE);
        out.writeLong(0x0102030405060708L);
        out.writeUTF("");
        assertArrayEquals(expected.toByteArray(), out.toByteArray());

        ByteStream in = new ByteStream(expected.toByteArray());
        assertEquals(text, in.readUTF());
        assertEquals(-2, in.readInt());
        assertEquals(-2, in.readShort());
        assertEquals(0x0102030405060708L, in.readLong());
        assertEquals("", in.readUTF());
    }
}
