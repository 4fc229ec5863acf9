/*
 * Keeps the launcher's active theme and turns its assets into icons and drawables for the rest of
 * the launcher. One lazily created instance picks the starting theme when it is built: first the
 * saved preference, then a recently written apply file on external storage, then the launcher's
 * own package. A static cache maps package names to loaded theme models so that repeated lookups
 * reuse one model. applyTheme switches currentTheme, saves its package name, starts a wallpaper
 * change on a background thread, picks a font, flushes icons and reloads the launcher, and may
 * show a result dialog five seconds later that offers revert, close and share. Icon methods draw
 * an app icon over the theme's back, mask and upon layers whenever the theme has a back layer.
 */
package com.zenrinor.launcher.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zenrinor.analytics.EventTracker;
import com.zenrinor.launcher.ActivityLauncher;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.base.LauncherAlertDialog;
import com.zenrinor.launcher.font.FontManager;
import com.zenrinor.launcher.preference.LauncherPreference;
import com.zenrinor.launcher.share.ShareDialog;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.theme.bean.ThemeBean;
import com.zenrinor.launcher.theme.nativead.IconPackUtil;
import com.zenrinor.launcher.theme.wallpaper.ThemeDao;
import com.zenrinor.launcher.util.FontUtils;
import com.zenrinor.launcher.util.LauncherUtils;
import com.themelauncher.pokemon.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ThemeManager implements LauncherAlertDialog.OnTouchClickListener {
  private static final String logTag = ThemeManager.class.getSimpleName();

  private static ThemeManager instance;

  /**
   * Static, so it outlives the instance. It is keyed by theme package name. Entries are removed
   * when applyTheme switches away from a theme and when resetToDefaultTheme drops a missing one.
   */
  private static final HashMap<String, BaseThemeModel> themeCache = new HashMap<String, BaseThemeModel>();
  /**
   * loadInstalledThemePackages clears this list and refills it with installed packages that start
   * with the prefix. loadCommonThemePackages then appends theme files whose package is not
   * installed, so the two sources do not overlap.
   */
  private ArrayList<String> commonThemePackages = new ArrayList<String>();
  private HashMap<String, OurThemeModel> commonThemeCache = new HashMap<String, OurThemeModel>();
  private String ownPackageName;
  private BaseThemeModel currentTheme;
  private String currentThemeName;
  /**
   * Holds the getThemeId value of the theme that was active when applyTheme was last entered. The
   * revert button re-applies it, and applyTheme compares against it to decide whether to show the
   * dialog.
   */
  private String previousThemePackage;
  private PackageManager packageManager;
  private static String themePackagePrefix = "com.zenrinor.theme";

  private Context context;

  private Launcher launcher;

  private LauncherAlertDialog themeAlertDialog;
  private View switchResultView;

  /**
   * Decides which model class loadTheme and loadThemeWithIconPackRefresh build for a package. It
   * only ever grows through addAll, so a package recorded once stays classed as an icon pack.
   */
  private Set<String> iconPackPackages = new HashSet<String>();

  /**
   * Set by suppressWallpaperChange to skip the wallpaper step of one applyTheme call. applyTheme
   * clears it again through resumeWallpaperChange.
   */
  private boolean wallpaperChangeSuppressed = false;
  /**
   * The revert button clears it so that re-applying the previous theme shows no second dialog.
   * Every applyTheme call that changes the theme sets it back to true.
   */
  boolean showApplyDialog = true;
  /**
   * True while the 800 ms fade-out runs, so a timeout and a button press arriving together start
   * only one fade.
   */
  private boolean dialogDismissing = false;

  private ThemeManager(Context context) {
    this.context = context;
    this.packageManager = context.getPackageManager();
    this.ownPackageName = context.getPackageName();
    // initTheme runs here, so currentTheme is set before any getter can be called on the instance.
    initTheme();
  }

  /**
   * Only the context from the first call is kept. Later calls return the same instance and ignore
   * their argument.
   */
  public static ThemeManager getInstance(Context context) {
    if (instance == null) {
      instance = new ThemeManager(context);
    }
    return instance;
  }

  /**
   * Acts only when the intent carries a "theme_apply" extra, and passes isAlarmBoot on as
   * applyTheme's killProcess flag. Any exception is logged, so a bad package name does not reach
   * the caller.
   */
  public static void applyThemeFromIntent(Intent intent, boolean isAlarmBoot) {
    if (intent == null) {
      return;
    }
    String theme_apply = intent.getStringExtra("theme_apply");
    if (theme_apply != null) {
      try {
        LauncherApp.getInstance().getThemeManager().applyTheme(theme_apply, isAlarmBoot);
      } catch (Exception e) {
        Log.w(logTag, "theme apply error:" + e.getMessage());
      }
    }
  }

  private BaseThemeModel getDefaultTheme() {
    return loadThemeWithIconPackRefresh(ownPackageName);
  }

  /**
   * Icon-pack package names are gathered first so that loadTheme builds the right model class. A
   * theme read from the apply file is saved to preferences, so the next start takes it from the
   * first branch instead.
   */
  private void initTheme() {
    Set<String> iconPackThemes = IconPackUtil.getAllThemePackageNames(context);
    iconPackPackages.addAll(iconPackThemes);
    String themeName;
    themeName = readSavedThemeName();
    if (themeName != null) {
      currentTheme = loadTheme(themeName);
      if (currentTheme != null) {
        return;
      }
    }
    themeName = readThemeApplyFile();
    Log.d(logTag, "appThemeApply:" + themeName);
    if (themeName != null) {
      currentTheme = loadTheme(themeName);
      if (currentTheme != null) {
        saveCurrentThemeName(themeName);
        return;
      }
    }
    currentTheme = loadTheme(ownPackageName);
  }

  /**
   * Besides returning the saved name, this also stores it in currentThemeName.
   */
  private String readSavedThemeName() {
    SharedPreferences preferences = context.getSharedPreferences("theme", Context.MODE_PRIVATE);
    currentThemeName = preferences.getString("current_theme", null);
    return currentThemeName;
  }

  private void loadCommonThemePackages() {
    String[] files = ThemeResourceHelper.listThemeFiles("theme_type_common");
    if (files != null) {
      for (String file : files) {
        // Strips the extension at the last dot, so "a.b.apk" yields the package name "a.b".
        String packageName = file.substring(0, file.lastIndexOf("."));
        if (!ActivityLauncher.isPackageInstalled(context, packageName)) {
          commonThemePackages.add(packageName);
        }
      }
    }
  }

  /**
   * Inflates the result view into the launcher's shared alert dialog and wires three buttons:
   * revert, close and share. It posts an automatic dismissal after 12 seconds.
   */
  private void showSwitchResultDialog() {
    themeAlertDialog = (LauncherAlertDialog) LauncherApp.getInstance().getLauncher()
        .findViewById(R.id.launcher_alert_dialog);
    switchResultView = LauncherApp.getInstance().getLauncher().getInflater()
        .inflate(R.layout.switch_theme_result, themeAlertDialog, false);
    switchResultView.findViewById(R.id.cancel_theme).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.d(logTag, "onClick: isAppTheme" + previousThemePackage);
        showApplyDialog = false;
        dismissSwitchResultDialog();
        applyTheme(previousThemePackage, true);
      }
    });
    switchResultView.findViewById(R.id.cancel_dialog).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dismissSwitchResultDialog();
          }
        });
    switchResultView.findViewById(R.id.dialog_share).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dismissSwitchResultDialog();
            // Chooses the share image in this order: the theme's cover, then its first thumbnail,
            // then its local thumbnail path. The path stays null when the theme has no stored
            // bean.
            ThemeBean bean = ThemeDao.getInstance(context).findTheme(
                currentTheme.themePackage);
            String imagePath = null;
            if (bean != null) {
              if (bean.themeCover != null) {
                imagePath = bean.themeCover;
              } else if (bean.thumbnails != null && bean.thumbnails.size() != 0) {
                imagePath = bean.thumbnails.get(0);
              } else {
                imagePath = bean.thumbnailLocalPath;
              }
            }
            Log.d(logTag, "dialog_share: image-->" + imagePath);
            ShareDialog shareDialog = new ShareDialog(imagePath, LauncherApp.getInstance().getLauncher(), ShareDialog.SOURCE_THEME,
                currentTheme.getThemeId(), currentTheme.getTitle());
            shareDialog.show();
            EventTracker.logEvent("abcshare", "share_theme_in_revoke_dialog");
          }
        });

    if (switchResultView != null) {
      themeAlertDialog.addDialogView(switchResultView);
      themeAlertDialog.setHandlerResId(R.id.switch_button_container);
      themeAlertDialog.setTouchClickListener(this);
      // The timeout is posted on the hotseat view, because dismissSwitchResultDialog removes it
      // through that same view.
      LauncherApp.getInstance().getLauncher().getHotseat().postDelayed(dismissDialogTask, 12000);
    }
  }

  @Override
  public boolean handleTouchEvent(MotionEvent event) {
    // do nothing here
    return false;
  }

  @Override
  public void dismissView() {
    // do nothing here
  }

  private Runnable dismissDialogTask = new Runnable() {
    @Override
    public void run() {
      dismissSwitchResultDialog();
    }
  };

  /**
   * Removes the pending 12-second task first, so a manual close is not followed by a second
   * dismissal. The view is detached from the dialog only when the 800 ms fade ends.
   */
  private void dismissSwitchResultDialog() {
    if (switchResultView == null) {
      return;
    }
    if (dialogDismissing) {
      return;
    }
    LauncherApp.getInstance().getLauncher().getHotseat().removeCallbacks(dismissDialogTask);
    dialogDismissing = true;
    ObjectAnimator animator = ObjectAnimator
        .ofFloat(switchResultView, "alpha", 1.0f, 0.0f);
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        themeAlertDialog.removeDialogView(switchResultView);
        dialogDismissing = false;
      }
    });
    animator.setDuration(800);
    animator.start();
  }

  /**
   * Uses the theme's own icon for the component when it has one, drawn without theme layers.
   * Otherwise it takes the activity icon, falls back to the application icon, and draws the result
   * over the theme layers. If the package is not installed, this is only logged and the drawable
   * stays null.
   */
  public Bitmap loadComponentIcon(ComponentName component) {

    Drawable drawable = currentTheme.getIconDrawable(component);
    if (drawable != null) {
      return ActivityLauncher.createIconBitmap(drawable, context);
    }

    try {
      drawable = packageManager.getActivityIcon(component);
      if (drawable == null) {
        String packageName = component.getPackageName();
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
        ApplicationInfo info = packageInfo.applicationInfo;
        if (info == null) {
          throw new PackageManager.NameNotFoundException("ApplicationInfo is null");
        }
        drawable = info.loadIcon(packageManager);
      }
    } catch (PackageManager.NameNotFoundException e) {
      Log.d(logTag, "Application not installed " + component);
      e.printStackTrace();
    }
    Bitmap bmp = drawableToIconBitmap(drawable);

    return bmp;
  }

  /**
   * The back layer decides the path. Without one the icon is drawn plain; with one it is combined
   * with the mask and upon layers at the theme's icon scale.
   */
  public Bitmap drawableToIconBitmap(Drawable drawable) {
    Drawable back = getIconBackDrawable();
    Drawable mask = getIconMaskDrawable();
    Drawable uponIcon = getIconUponDrawable();

    Bitmap bmp;
    if (back == null) {
      bmp = ActivityLauncher.createIconBitmap(drawable, context);
    } else {
      bmp = ActivityLauncher.createThemedIconBitmap(drawable, back, mask, uponIcon,
          currentTheme.getIconScale(), context);
    }
    return bmp;
  }

  /**
   * A drawable found by name in the theme is drawn as a plain icon bitmap. Otherwise the app
   * drawable is used, and it is drawn over the theme layers only when overrideInTheme is true.
   */
  public Drawable getThemeDrawable(String iconName, boolean overrideInTheme) {

    Drawable drawable = currentTheme.getDrawableByName(iconName, false);
    if (drawable == null) {
      drawable = currentTheme.getAppDrawable(iconName);
      if (overrideInTheme) {
        Bitmap bmp = drawableToIconBitmap(drawable);
        drawable = new BitmapDrawable(bmp);
      }
    } else {
      Bitmap bmp = ActivityLauncher.createIconBitmap(drawable, context);
      drawable = new BitmapDrawable(bmp);
    }
    return drawable;
  }

  /**
   * Returns the cached model when there is one, whichever loader created it. A model that fails to
   * build is logged, left out of the cache, and returned as null. Unlike
   * loadThemeWithIconPackRefresh, this passes false to the icon-pack constructor.
   */
  public BaseThemeModel loadTheme(String themePackage) {
    BaseThemeModel theme = null;
    if (themeCache.containsKey(themePackage)) {
      theme = themeCache.get(themePackage);
    } else {
      try {
        if (!iconPackPackages.contains(themePackage)) {
          theme = new OurThemeModel(context, themePackage, "our_theme");
        } else {
          theme = new IconPackThemeModel(context, themePackage, "icon_pack_theme", false);
        }
        themeCache.put(themePackage, theme);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return theme;
  }

  public String getCurrentThemePackage() {
    return currentTheme.getPackageName();
  }

  public void setLauncher(Launcher launcher) {
    this.launcher = launcher;
  }

  /**
   * Acts only on a package that is already cached. Thumbnails are set only when the pack has a
   * non-null, empty list, so existing thumbnails are never replaced.
   */
  public void setIconPackIcons(String iconPackPackage, ArrayList thumbnails) {
    if (themeCache.containsKey(iconPackPackage)) {
      IconPackThemeModel iconPack = (IconPackThemeModel) loadThemeWithIconPackRefresh(iconPackPackage);
      IconPackBean iconPackBean = iconPack.getIconPack();
      if (iconPackBean != null && iconPackBean.thumbnails != null &&
          iconPackBean.thumbnails.size() == 0) {
        iconPack.setThumbnails(thumbnails);
      }
    }

  }

  public void setShowApplyDialog(boolean value) {
    showApplyDialog = value;
  }

  public BaseThemeModel getCurrentTheme() {
    return currentTheme;
  }

  /**
   * Same as loadTheme, except that a newly built icon-pack model gets true as its last constructor
   * argument.
   */
  public BaseThemeModel loadThemeWithIconPackRefresh(String themePackage) {
    BaseThemeModel theme = null;
    if (themeCache.containsKey(themePackage)) {
      theme = themeCache.get(themePackage);
    } else {
      try {
        if (!iconPackPackages.contains(themePackage)) {
          theme = new OurThemeModel(context, themePackage, "our_theme");
        } else {
          theme = new IconPackThemeModel(context, themePackage, "icon_pack_theme", true);
        }
        themeCache.put(themePackage, theme);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return theme;
  }


  public void loadInstalledThemePackages(Context context) {
    commonThemePackages.clear();
    PackageManager pm = context.getPackageManager();
    List<ApplicationInfo> packages;
    packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
    for (ApplicationInfo applicationInfo : packages) {
      String packageName = applicationInfo.packageName;
      if (packageName.startsWith(themePackagePrefix)) {
        commonThemePackages.add(packageName);
      }
    }
  }

  /**
   * When the requested package is already current, the theme is only released, and only if it asks
   * for a reload; if the release fails, the launcher's default theme is used. Any other package is
   * accepted only if it is installed or a matching file exists in the common-theme or icon-pack
   * directory. All later steps run only when something changed.
   */
  public void applyTheme(String themePackage, boolean killProcess) {

    boolean updated = false;

    ArrayList<String> uninstalledIconPackages = IconPackUtil.getUninstalledIconPackNames(context);
    iconPackPackages.addAll(uninstalledIconPackages);
    iconPackPackages.addAll(uninstalledIconPackages);

    // Captured before currentTheme changes, so the revert button can return to this theme.
    String currentThemeId = currentTheme.getThemeId();
    previousThemePackage = currentThemeId;

    if (themePackage.equals(currentTheme.getPackageName())) {
      if (currentTheme.needsReload()) {
        try {
          currentTheme.release();
          updated = true;
        } catch (Exception e) {
          currentTheme = getDefaultTheme();
          updated = true;
        }
      }
    } else {
      BaseThemeModel theme = loadThemeWithIconPackRefresh(themePackage);
      if (theme != null) {
        if (ActivityLauncher.isPackageInstalled(context, themePackage) ||
            ThemeResourceHelper.isThemeInstalled(context, themePackage, "theme_type_common") ||
            ThemeResourceHelper.isThemeInstalled(context, themePackage, "theme_type_icon_pack")) {
          // Evicting the outgoing theme means that switching back to it later builds a fresh
          // model.
          if (themeCache.containsKey(currentTheme.themePackage)) {
            themeCache.remove(currentTheme.themePackage);
          }

          // An icon-pack model that is not ready yet loads its icon filter before it becomes
          // current.
          if ("icon_pack_theme".equals(theme.themeType) && !theme.isThemeReady()) {
            ((IconPackThemeModel) theme).loadIconFilter();
          }

          currentTheme = theme;
          updated = true;
        }


      }
    }
    Log.d(logTag, "applyTheme: changed:" + updated);
    if (updated) {
      // killProcess is stored as the theme-loading preference value.
      LauncherPreference.getInstance().setThemeLoading(killProcess);
      saveCurrentThemeName(currentTheme.getPackageName());

      if (!wallpaperChangeSuppressed) {
        changeWallpaper();
      }

      // The font is chosen in this order: the theme's font path, then the font the user picked,
      // then "DEFAULT_FONT".
      String fontName = currentTheme.getFontPath();

      if (TextUtils.isEmpty(fontName)) {
        fontName = LauncherPreference.getInstance().getFontChecked();
        if (TextUtils.isEmpty(fontName)) {
          fontName = "DEFAULT_FONT";
        }
      }
      FontUtils.setFont(context, fontName);
      FontManager.getInstance(context).selectFont(fontName);

      refreshViews();

      resumeWallpaperChange();
      // The dialog appears only when the requested package differs from the captured previous
      // value. Five seconds later the loading view is hidden and the dialog is shown. If posting
      // throws, the loading view is hidden at once.
      if (showApplyDialog && !previousThemePackage.equals(themePackage)) {
        try {
          LauncherApp.getInstance().getLauncher().getHotseat().postDelayed(new Runnable() {
            @Override
            public void run() {
              LauncherApp.getInstance().getLauncher().getThemeLoadingView().hide();
              showSwitchResultDialog();
            }
          }, 5000);
        } catch (Exception e) {
          // do nothing
          try {
            LauncherApp.getInstance().getLauncher().getThemeLoadingView().hide();
          } catch (Exception e1) {
            //do nothing
          }
        }
      }
      // Reset here, so clearing the flag suppresses the dialog for a single apply only.
      showApplyDialog = true;
    }
  }

  /**
   * An icon pack uses its first declared back image, and falls back to "base_app_icon" when it
   * declares none. Other themes always use "base_app_icon".
   */
  public Drawable getIconBackDrawable() {
    String iconBackName;
    if ("icon_pack_theme".equals(currentTheme.themeType)) {
      IconPackBean iconPackBean = ((IconPackThemeModel) currentTheme).getIconPack();
      if (iconPackBean.iconBacks.size() > 0) {
        iconBackName = iconPackBean.iconBacks.get(0);
      } else {
        iconBackName = "base_app_icon";
      }
    } else {
      iconBackName = "base_app_icon";
    }
    return currentTheme.getDrawableByName(iconBackName, false);
  }

  public Drawable getIconMaskDrawable() {
    String iconmaskName;
    if ("icon_pack_theme".equals(currentTheme.themeType)) {
      IconPackBean iconPackBean = ((IconPackThemeModel) currentTheme).getIconPack();
      if (!TextUtils.isEmpty(iconPackBean.iconMask)) {
        iconmaskName = iconPackBean.iconMask;
      } else {
        iconmaskName = "app_mask_icon";
      }
    } else {
      iconmaskName = "app_mask_icon";
    }

    return currentTheme.getDrawableByName(iconmaskName, false);
  }

  public Drawable getIconUponDrawable() {
    String iconUponName;
    if ("icon_pack_theme".equals(currentTheme.themeType)) {
      IconPackBean iconPackBean = ((IconPackThemeModel) currentTheme).getIconPack();
      if (!TextUtils.isEmpty(iconPackBean.iconUpon)) {
        iconUponName = iconPackBean.iconUpon;
      } else {
        iconUponName = "app_cover_icon";
      }
    } else {
      iconUponName = "app_cover_icon";
    }
    return currentTheme.getDrawableByName(iconUponName, false);
  }

  public Drawable getFolderIconDrawable() {
    return currentTheme.getDrawableByName("base_folder_icon", true);
  }

  public Drawable getOpenFolderIconDrawable() {
    return currentTheme.getDrawableByName("base_open_folder_icon", false);
  }

  public Drawable getPageIndicatorCurrentDrawable() {
    return currentTheme.getDrawableByName("ic_pageindicator_current", false);
  }

  public Drawable getPageIndicatorDefaultDrawable() {
    return currentTheme.getDrawableByName("ic_pageindicator_default", false);
  }

  public Drawable getClockWidgetBackground() {
    return currentTheme.getDrawableByName("bg_widget_clock", false);
  }

  public Drawable getSearchBarBackground() {
    return currentTheme.getDrawableByName("bg_widget_search_bar", false);
  }

  public ArrayList<OurThemeModel> getThemeList() {
    ArrayList<OurThemeModel> themeList = new ArrayList<OurThemeModel>();
    loadInstalledThemePackages(context);
    loadCommonThemePackages();
    for (String packageName : commonThemePackages) {
      if (!packageName.equals(ownPackageName) && !commonThemeCache.containsKey(packageName)) {
        OurThemeModel theme = (OurThemeModel) loadThemeWithIconPackRefresh(packageName);
        if (theme != null && theme.loadPreviewIds().size() != 0 ) {
          themeList.add(theme);
        }
      }
    }
    themeList.add(0, (OurThemeModel) loadThemeWithIconPackRefresh(ownPackageName));
    return themeList;
  }

  public List<IconPackThemeModel> getIconPackThemes () {
    List<IconPackThemeModel> themes = new ArrayList<IconPackThemeModel>();
    Set<String> iconPackThemes = IconPackUtil.getAllThemePackageNames(context);
    iconPackPackages.addAll(iconPackThemes);
    if (iconPackThemes != null && iconPackThemes.size() > 0) {
      for (String packageName : iconPackThemes) {
        try {
          IconPackThemeModel iconPackTheme = (IconPackThemeModel) loadThemeWithIconPackRefresh(packageName);
          if (iconPackTheme != null) {
            themes.add(iconPackTheme);
          }
        } catch (Exception e) {
          Log.w(logTag, "fail init icon pack theme model for pkg:"+ packageName+ " because" + e.getMessage());
        }
      }
    } else {
      themes = null;
    }

    return themes;
  }

  /**
   * commit writes synchronously, so initTheme on the next start sees the name even if the process
   * ends right after.
   */
  public void saveCurrentThemeName(String themeName) {
    SharedPreferences preferences = context.getSharedPreferences("theme", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("current_theme", themeName);
    editor.commit();
  }

  /**
   * Joins every line of the file with no separator and returns the result, or null when the file
   * is stale or cannot be read.
   */
  public String readThemeApplyFile() {
    FileReader fr = null;
    String themePackage = null;
    BufferedReader br = null;
    StringBuffer sb = null;
    try {
      File sd = Environment.getExternalStorageDirectory();
      File file = new File(sd, "/zenrinor/theme_apply.txt");
      // Only a recently written file is taken into account.
      int diff = (int) ((System.currentTimeMillis() - file.lastModified()) / 1000);
      // A file written 500 seconds ago is read, while one written 1200 seconds ago is ignored. A
      // missing file reports lastModified as 0, so the age is the time since the epoch and the
      // method returns before it opens anything.
      if (diff > 1000) {
        return themePackage;
      }
      fr = new FileReader(file);
      br = new BufferedReader(fr);
      sb = new StringBuffer();
      String theme = br.readLine();
      while (theme != null) {
        sb.append(theme);
        theme = br.readLine();
      }
      br.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    if (sb != null) {
      themePackage = sb.toString();
    }
    return themePackage;
  }

  /**
   * Acts only when the current theme is not a common theme and its package is missing. It evicts
   * that theme, falls back to the launcher's default theme and reloads the views.
   */
  public void resetToDefaultTheme() {
    if (!currentTheme.isCommonTheme() && currentTheme.isPackageMissing()) {
      if (themeCache.containsKey(currentTheme.themePackage)) {
        themeCache.remove(currentTheme.themePackage);
      }
      currentTheme = getDefaultTheme();
      refreshViews();
    }
  }

  public void refreshViews() {
    // The icon cache is flushed before the reload, so icons are rebuilt with the new theme rather
    // than served from the cache.
    LauncherApp.getInstance().getIconCache().flush();
    LauncherApp.getInstance().reloadLauncher();
  }

  /**
   * Reads currentTheme when the background thread runs, not when it is started. A wallpaper id of
   * 0 means the theme has no wallpaper, and then nothing is set. The launcher passed to
   * setLauncher is given to LauncherUtils.setWallpaper.
   */
  public void changeWallpaper() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        int id = currentTheme.getWallpaperId();
        if (id != 0) {
          if (id != 0) {
            try {
              LauncherUtils.setWallpaper(launcher, currentTheme.getThemeResources(), id);
            } catch (Exception e) {
              Log.w(logTag, "fail when change wallpaper");
            }
          }
        }
      }
    }).start();

    return;
  }

  public void suppressWallpaperChange() {
    wallpaperChangeSuppressed = true;
  }

  public void resumeWallpaperChange() {
    wallpaperChangeSuppressed = false;
  }

}
