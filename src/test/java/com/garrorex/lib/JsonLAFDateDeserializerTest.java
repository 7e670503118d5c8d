/*
 * Checks that JsonLAFDateDeserializer, registered for Date with Gson, reads each text form the
 * server sends as the same Date. parse wraps the text in quotes so that Gson hands it a JSON
 * string.
 */
package com.garrorex.lib;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JsonLAFDateDeserializerTest {

    private final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonLAFDateDeserializer()).create();

    private Date parse(String text) {
        return gson.fromJson("\"" + text + "\"", Date.class);
    }

    @Test
    public void serverFormatsParse() throws Exception {
        // Expected values are parsed in the default time zone, and the form with a trailing Z must
        // match that same local reading.
        Date expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse("2026-12-15 18:30:05.250");
        assertEquals(expected, parse("2026-12-15 18:30:05.250"));
        assertEquals(expected, parse("2026-12-15T18:30:05.250Z"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-15 18:30:05"), parse("Dec 15, 2026 06:30:05 PM"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-15 18:30:05"), parse("Dec 15, 2026 18:30:05"));
    }

    @Test
    public void ticksDropTheOffset() {
        // The offset after the ticks is ignored: +0000, -0500 or no offset all give 1325376000000
        // ms.
        assertEquals(new Date(1325376000000L), parse("/Date(1325376000000+0000)/"));
        assertEquals(new Date(1325376000000L), parse("/Date(1325376000000-0500)/"));
        assertEquals(new Date(1325376000000L), parse("/Date(1325376000000)/"));
    }
}
