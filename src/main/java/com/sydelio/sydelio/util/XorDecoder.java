/*
 * Recovers text by XOR-ing each data byte with the key's bytes, reusing the key from its start
 * once data runs past its end, then builds a String with the platform default charset.
 */
package com.sydelio.sydelio.util;

/**
 * Decodes data XOR-ed with a fixed key
 */
public class XorDecoder {
    private String key = "lFuaQ16wVVF4eAFM9QYAkqqXUqf2c8NlyrsDfAqXn2s65Ga0vX6BxlbMezHmWFVX7mm7qwoY4Xijdgk5UfhHv0LruCl5xEnj4XEflmlE1QTTVWpas4mAwcv0z1SOK9aK";

    /**
     * Perform cypher
     */
    private byte[] xor(byte[] data, byte[] key) {
        byte[] res = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            res[i] = (byte)(data[i] ^ key[i % key.length]);
        }

        return res;
    }

    /**
     * Decode cypher
     */
    public String decode(byte[] data) {
        return new String(xor(data, key.getBytes()));
    }
}
