/*
 * Writes a JsonElement tree to a writer and rebuilds one from a reader by recursive descent, with
 * the Object overloads casting and delegating to the typed methods.
 */
package com.game.gson;

import java.io.IOException;
import java.util.Map;

class JsonElementTypeAdapter extends TypeAdapter {
    JsonElementTypeAdapter() {
    }

    @Override
    public Object a(JsonReader reader) throws IOException {
        return b(reader);
    }

    @Override
    public void a(JsonWriter out, Object value) throws IOException {
        a(out, (JsonElement) value);
    }

    public void a(JsonWriter out, JsonElement value) throws IOException {
        // A Java null is written the same way as an element for which s() holds.
        if (value == null || value.s()) {
            out.f();
        } else if (value.r()) {
            JsonPrimitive primitive = value.v();
            // Primitives are split three ways by the y() and b() checks, and whatever fails both
            // goes through the writer's string-taking b().
            if (primitive.y()) {
                out.a(primitive.c());
            } else if (primitive.b()) {
                out.a(primitive.n());
            } else {
                out.b(primitive.d());
            }
        } else if (value.p()) {
            out.b();
            // Arrays and objects recurse into each child, so the output nests exactly as deep as
            // the tree.
            for (JsonElement child : value.u()) {
                a(out, child);
            }
            out.c();
        } else if (value.q()) {
            out.d();
            for (Map.Entry<String, JsonElement> entry : value.t().b()) {
                out.a(entry.getKey());
                a(out, entry.getValue());
            }
            out.e();
        } else {
            // Reached only when none of the four kind checks on the element match.
            throw new IllegalArgumentException("Couldn't write " + value.getClass());
        }
    }

    /**
     * Reads one complete value; containers call b again for each member while reader.f() holds, so
     * [1, [2]] builds an array holding a primitive and a nested array.
     */
    public JsonElement b(JsonReader reader) throws IOException {
        JsonElement element;
        JsonToken nextToken = reader.g();
        switch (nextToken) {
            case BEGIN_ARRAY:
                JsonArray array2 = new JsonArray();
                reader.b();
                while (reader.f()) {
                    array2.a(b(reader));
                }
                reader.c();
                element = array2;
                break;
            case BEGIN_OBJECT:
                JsonObject object = new JsonObject();
                reader.d();
                while (reader.f()) {
                    // Each member's name is taken from the reader before its value is read, and
                    // the pair is handed to the object together.
                    object.a(reader.h(), b(reader));
                }
                reader.e();
                element = object;
                break;
            case STRING:
                element = new JsonPrimitive(reader.i());
                break;
            case NUMBER:
                // The numeral's string is kept inside a LazilyParsedNumber rather than converted
                // to int or double here.
                element = new JsonPrimitive(new LazilyParsedNumber(reader.i()));
                break;
            case BOOLEAN:
                element = new JsonPrimitive(Boolean.valueOf(reader.j()));
                break;
            case NULL:
                reader.k();
                element = JsonNull.a;
                break;
            default:
                // Any other token, such as an array end where a value should start, is rejected
                // with no message.
                throw new IllegalArgumentException();
        }
        return element;
    }
}
