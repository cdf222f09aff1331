package com.garnero.dida.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** The start command's entry: runs AppStart in Robolectric and reports how it went. */
public final class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
