/*
 * Holds the settings package name, made by appending ".settings" to the app package.
 */
package com.zenrinor.launcher.settings;

public class SettingsConstants {

	public static final String SETTINGS_PACKAGE = "com.themelauncher.pokemon" + ".settings".intern() ;

}
