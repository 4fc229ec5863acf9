/*
 * Keeps one process-wide Typeface, chosen from a font file path or the DEFAULT_FONT name, and
 * persists that choice. The shared instance comes from the first getInstance call, restores the
 * font saved under current_font in the font preferences, and keeps the first context it was given.
 * setFont loads a font, forces the model to reload and reapplies the typeface to the launcher's
 * menus, search page and drop target bar. applyFontToViews walks a view tree recursively and sets
 * the typeface on every TextView.
 */
package com.zenrinor.launcher.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrinor.launcher.DropTargetBar;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.base.LauncherContextMenu;
import com.zenrinor.launcher.search.SearchPage;
import com.themelauncher.pokemon.R;

import java.io.File;
import java.util.HashMap;

public class FontManager {
	private Context context;
	private static FontManager instance;
	private Typeface typeface;
    private String currentFontName;

    public FontManager(Context appContext) {
        currentFontName = null;
        typeface = null;
        context = appContext;
        initFont();
    }

    /**
     * Later calls ignore their context argument and return the existing instance.
     */
    public static FontManager getInstance(Context appContext) {
        if (instance == null) {
            instance = new FontManager(appContext);
        }
        return instance;
    }

    /**
     * Reads a font file path from an intent extra and applies it; any exception from loading or
     * refreshing views is only logged.
     */
    public static void applyFontFromIntent(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent != null) {
            String fontPath = intent.getStringExtra("com.abc.launcher.extra.FONT_FILE");
            if (fontPath != null) {
                try {
                    FontManager.setFont(activity, fontPath);
                } catch (Exception e) {
                    Log.w("Font Model","Fail apply font");
                }
            }
        }
    }

    /**
     * Each recursive call has its own catch, so a failure inside a nested group ends only that
     * subtree, and a null group is logged and skipped.
     */
    public static void applyFontToViews(Context context, ViewGroup viewGroup) {
        try {
            Typeface typeface = FontManager.getInstance(context).getTypeface();
            if (typeface != null) {
                int childViewCount = viewGroup.getChildCount();
                for (int i = 0; i < childViewCount; i++) {
                    View childView = viewGroup.getChildAt(i);
                    if (childView instanceof TextView) {
                        TextView textView = (TextView) childView;
                        textView.setTypeface(typeface);
                    }
                    if (childView instanceof ViewGroup) {
                        applyFontToViews(context, (ViewGroup) childView);
                    }
                }
            }
        } catch (Exception e) {
            Log.w("updateChildViewFont", "fail set typeface");
        }
    }
	/**
	 * A null or empty path does nothing; otherwise views are refreshed even when loading failed
	 * and the previous typeface was kept.
	 */
	public static void setFont(Context context, String fontFile) {
        if (!TextUtils.isEmpty(fontFile)) {
            FontManager fontManager = FontManager.getInstance(context);
            fontManager.loadFont(fontFile);
            fontManager.refreshLauncherViews();
        }
	}


    private void initFont() {
        currentFontName = readSavedFontName();
        if (currentFontName != null) {
            loadFont(currentFontName);
        }
    }

    /**
     * Without a launcher, only the model reload happens.
     */
    private void refreshLauncherViews() {
        LauncherApp app = LauncherApp.getInstance();
        app.getModel().forceReload();
        Launcher appLauncher = app.getLauncher();
        if (appLauncher != null) {
            ViewGroup launcherMenu = (ViewGroup) appLauncher.getLauncherMenu().findViewById(R.id.menu_launcher);
            applyFontToViews(context, launcherMenu);
            LauncherContextMenu launcherContextMenu = appLauncher.getLauncherContextMenu();
            applyFontToViews(context, launcherContextMenu);

            SearchPage searchPage = appLauncher.getSearchPage();
            applyFontToViews(context, searchPage);

            DropTargetBar dropTargetBar = appLauncher.getDropTargetBar();
            applyFontToViews(context, dropTargetBar);
        }
    }

    private String readSavedFontName() {
        SharedPreferences fontSettings = context.getSharedPreferences("font", Context.MODE_PRIVATE);
        currentFontName = fontSettings.getString("current_font", null);
        return currentFontName;
    }
	
	/**
	 * With no font loaded, this falls back to the sans-serif system typeface and caches it until
	 * loadFont replaces it.
	 */
	public Typeface getTypeface() {
		if (typeface == null) {
			try {
				typeface = Typeface.SANS_SERIF;
			} catch(Exception e) {
			}
		}
		return typeface;
	}

    public void saveFontName(String name) {
        SharedPreferences fontSettings = context.getSharedPreferences("font", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = fontSettings.edit();
        editor.putString("current_font", name);
        // commit writes synchronously and returns only after the preference is stored.
        editor.commit();
    }

    /**
     * Loads the path in utm_content, with %2F turned back into slashes, only for one specific
     * utm_source value; a missing utm_content throws inside the try and is ignored.
     */
    public void handleUtmParams(HashMap<String,String> utmParams) {
        if (utmParams != null) {
            try {
                String utmSource = utmParams.get("utm_source");
                String utmContent = utmParams.get("utm_content");
                if (utmSource != null && "gp_kika_hifont".equals(utmSource)) {
                    loadFont(utmContent.replaceAll("%2F","/"));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * DEFAULT_FONT selects the system default typeface. Any other name is treated as a file path
     * and is saved only when the file exists and a typeface is created; otherwise the current
     * typeface is kept. The startup load re-saves the name already stored.
     */
    public void loadFont(String fontName) {
        if (fontName != null) {
            if (fontName.equals("DEFAULT_FONT")) {
                try {
                    typeface = Typeface.DEFAULT;
                } catch (Exception e) {
                    Log.d("FontManager", "createTypeface: default failed");
                }
                saveFontName(fontName);
            } else {
                File fontFile = new File(fontName);
                if (fontFile.exists()) {
                    try {
                        typeface = Typeface.createFromFile(fontFile.getPath());
                        if (typeface != null) {
                            saveFontName(fontName);
                        }
                    } catch (Exception e) {
                        Log.w("FontManager", "fail create typeface");
                    }
                }
            }
        }
    }
}
