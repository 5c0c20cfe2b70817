/*
 * Reads and writes Number values, keeping JSON numerals as LazilyParsedNumber and mapping JSON
 * null to a Java null.
 */
package com.game.gson;

import java.io.IOException;

class NumberTypeAdapter extends TypeAdapter {
    NumberTypeAdapter() {
    }

    @Override
    public Object a(JsonReader reader) throws IOException {
        return b(reader);
    }

    @Override
    public void a(JsonWriter out, Object value) throws IOException {
        a(out, (Number) value);
    }

    public Number b(JsonReader reader) throws IOException {
        JsonToken token = reader.g();
        Number number;
        switch (token) {
            case NUMBER:
                number = new LazilyParsedNumber(reader.i());
                break;
            case NULL:
                reader.k();
                number = null;
                break;
            default:
                // Strings are not coerced, so a quoted "5" fails here with the found token in the
                // message.
                throw new JsonSyntaxException("Expecting number, got: " + token);
        }
        return number;
    }

    public void a(JsonWriter out, Number value) throws IOException {
        // The value goes straight to the writer, null included, with no check here.
        out.a(value);
    }
}
