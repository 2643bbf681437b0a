/*
 * Gson adapter that writes a LocalDate as its ISO-8601 string and parses that text back; null
 * values are left to a nullSafe() wrapper, as the preference import registers it.
 */
package com.ixmemex.evlador.preferences;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.LocalDate;

public class LocalDateTypeAdapter extends TypeAdapter<LocalDate>
{
    public void write(JsonWriter out, LocalDate value) throws IOException
    {
        out.value(value.toString());
    }

    public LocalDate read(JsonReader in) throws IOException
    {
        return LocalDate.parse(in.nextString());
    }
}
