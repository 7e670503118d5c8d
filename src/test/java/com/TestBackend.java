package com;

import java.net.BindException;
import java.nio.file.Paths;

import backend.Backend;

/**
 * Starts the stand-in backend (stubs/server) once, on the port the app's URL_API names.
 */
public final class TestBackend {

    private static Backend backend;

    public static synchronized void start() throws Exception {
        if (backend != null) return;
        try {
            backend = Backend.start(8765, Paths.get("target/backend-data"));
        } catch (BindException alreadyRunning) {
            // another test sandbox of this run started it
        }
    }

    /** The running stand-in, for tests that check what it recorded (backend.Recorded). */
    public static Backend backend() {
        return backend;
    }
}
