package com.zenrinor.launcher;

import org.robolectric.android.controller.ActivityController;

/** Test support: the home screen with the weather of the stand-in servers shown, for tests of other packages. */
public final class WeatherTestAccess {
    private WeatherTestAccess() {
    }

    public static ActivityController<ZenriNor> home() throws Exception {
        return WeatherTest.home();
    }

    public static java.util.List<String> texts(android.view.View root, int id) {
        return WeatherTest.texts(root, id);
    }
}
