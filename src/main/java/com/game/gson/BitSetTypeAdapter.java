/*
 * Converts a BitSet to and from a JSON array of per-index flags, with the Object overloads casting
 * and delegating to the typed read and write methods.
 */
package com.game.gson;

import java.io.IOException;
import java.util.BitSet;

class BitSetTypeAdapter extends TypeAdapter {
    BitSetTypeAdapter() {
    }

    @Override
    public Object a(JsonReader reader) throws IOException {
        return b(reader);
    }

    @Override
    public void a(JsonWriter out, Object value) throws IOException {
        a(out, (BitSet) value);
    }

    /**
     * A NULL token yields null; otherwise each array element sets or skips the bit at its own
     * position, so [1, "0", true] gives bits 0 and 2.
     */
    public BitSet b(JsonReader reader) throws IOException {
        if (reader.g() == JsonToken.NULL) {
            reader.k();
            return null;
        }
        BitSet set = new BitSet();
        reader.b();
        JsonToken token = reader.g();
        int i = 0;
        while (token != JsonToken.END_ARRAY) {
            boolean isSet;
            switch (token) {
                case STRING:
                    String s = reader.i();
                    try {
                        // Any integer string counts, so "2" sets the bit and "0" leaves it clear;
                        // text such as "x" becomes a JsonSyntaxException that quotes it.
                        isSet = Integer.parseInt(s) != 0;
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException("Error: Expecting: bitset number value (1, 0), Found: " + s);
                    }
                    break;
                case NUMBER:
                    isSet = reader.n() != 0;
                    break;
                case BOOLEAN:
                    isSet = reader.j();
                    break;
                default:
                    throw new JsonSyntaxException("Invalid bitset value type: " + token);
            }
            if (isSet) {
                set.set(i);
            }
            // The index advances for false elements too, which keeps bit positions aligned with
            // array positions.
            i++;
            token = reader.g();
        }
        reader.c();
        return set;
    }

    public void a(JsonWriter out, BitSet src) throws IOException {
        if (src == null) {
            out.f();
            return;
        }
        out.b();
        // BitSet.length() is one past the highest set bit, so trailing clear bits are not written:
        // bits {0, 2} give [1, 0, 1] and an empty set gives [].
        for (int i = 0; i < src.length(); i++) {
            out.a(src.get(i) ? 1 : 0);
        }
        out.c();
    }
}
