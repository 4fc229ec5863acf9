/*
 * setup must run first: it finds the list and installs the adapter, and show relies on both. Each
 * show rebuilds items with fresh desk widget instances in DESK_WIDGETS order. It then adds the
 * system widget providers and the create-shortcut activities that pass the app filter, all sorted
 * together by label. The adapter binds each row by the item's type. A click hands the item to
 * onItemPicked, which passes it to the Launcher according to that same type and then returns to
 * the workspace.
 */
package com.zenrinor.launcher.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.themelauncher.pokemon.R;
import com.zenrinor.launcher.AbcAppFilter;
import com.zenrinor.launcher.AppFilter;
import com.zenrinor.launcher.CreateShortcutActivity;
import com.zenrinor.launcher.FolderItemInfo;
import com.zenrinor.launcher.InstallShortcutReceiver;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherAppWidgetProviderInfo;
import com.zenrinor.launcher.LauncherPage;
import com.zenrinor.launcher.ShortcutInfo;
import com.zenrinor.launcher.WidgetProvider;
import com.zenrinor.launcher.compat.WidgetManagerCompat;
import com.zenrinor.launcher.model.AppLabelComparator;
import com.zenrinor.launcher.swidget.AdWidget;
import com.zenrinor.launcher.swidget.CoolerWidget;
import com.zenrinor.launcher.swidget.DataTimeWidget;
import com.zenrinor.launcher.swidget.SearchWidget;
import com.zenrinor.launcher.swidget.SpeedupWidget;
import com.zenrinor.launcher.swidget.SwitcherWidget;
import com.zenrinor.launcher.swidget.datetime.DataTimeWidgetThree;
import com.zenrinor.launcher.swidget.datetime.DataTimeWidgetTwo;
import com.zenrinor.launcher.swidget.switchwallpaper.SwitchWallpaperWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The panel of widgets that the launcher menu opens over the workspace: the built-in desk widgets
 * with their previews, then the system widgets and the shortcuts (this app's built-in ones and
 * other apps' shortcut activities) by label. A tap on a row puts its widget or shortcut on the
 * workspace.
 */
public class WidgetsContainerView extends LauncherPage {
    /** The built-in desk widgets, in the order the list shows them. */
    private static final Class<?>[] DESK_WIDGETS = {DataTimeWidget.class, DataTimeWidgetTwo.class,
            DataTimeWidgetThree.class, SearchWidget.class, SpeedupWidget.class, CoolerWidget.class,
            AdWidget.class, SwitchWallpaperWidget.class, SwitcherWidget.class};

    /**
     * Set in setup and used by onItemPicked.
     */
    private Launcher launcher;
    private RecyclerView listView;
    /** WidgetProvider, LauncherAppWidgetProviderInfo or ResolveInfo (a shortcut activity). */
    private final List<Object> items = new ArrayList<Object>();

    public WidgetsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs the inflated layout, since it looks up R.id.widgets_list, and must run before show.
     */
    public void setup(Launcher launcher) {
        this.launcher = launcher;
        listView = (RecyclerView) findViewById(R.id.widgets_list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(new WidgetsAdapter());
    }

    /** Reads the widgets and shortcuts again; the list starts at the top when scrollToTop. */
    public void show(boolean scrollToTop) {
        items.clear();
        for (Class<?> widget : DESK_WIDGETS) {
            try {
                // Each class needs an accessible no-argument constructor. Any reflection failure
                // becomes an IllegalStateException, which aborts the whole show.
                items.add(widget.newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // One filter, keyed by component name, decides for both widget providers and shortcut
        // activities.
        AppFilter filter = new AbcAppFilter();
        List<Object> others = new ArrayList<Object>();
        for (AppWidgetProviderInfo info : AppWidgetManager.getInstance(getContext()).getInstalledProviders()) {
            if (filter.shouldShowWidgetsAndShortcut(info.provider)) {
                // Converted so that binding and addAppWidget can work with
                // LauncherAppWidgetProviderInfo.
                others.add(toLauncherInfo(info));
            }
        }
        PackageManager pm = getContext().getPackageManager();
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_CREATE_SHORTCUT), 0)) {
            if (filter.shouldShowWidgetsAndShortcut(componentOf(info))) {
                others.add(info);
            }
        }
        // Only the other items are sorted, so the desk widgets stay first and in their fixed
        // order, while system widgets and shortcuts mix by label.
        Collections.sort(others, new AppLabelComparator(getContext()));
        items.addAll(others);
        // The list is fully replaced, so a whole-data notify is used rather than item-level ones.
        listView.getAdapter().notifyDataSetChanged();
        if (scrollToTop) {
            listView.scrollToPosition(0);
        }
    }

    private static LauncherAppWidgetProviderInfo toLauncherInfo(AppWidgetProviderInfo info) {
        // Copies the provider by writing it to a Parcel and reading it back through
        // LauncherAppWidgetProviderInfo's Parcel constructor. The data position is rewound to 0 so
        // the read starts at the first field. finally returns the Parcel to the pool even if the
        // constructor throws.
        Parcel parcel = Parcel.obtain();
        try {
            info.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return new LauncherAppWidgetProviderInfo(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private static ComponentName componentOf(ResolveInfo info) {
        ActivityInfo activity = info.activityInfo;
        return new ComponentName(activity.packageName, activity.name);
    }

    /** The built-in shortcut's key (".AbcTheme"), or null for another app's shortcut. */
    private String builtInKey(ResolveInfo info) {
        // Only this app's own shortcut activities have a key. The package is compared to the app's
        // package name.
        if (!getContext().getPackageName().equals(info.activityInfo.packageName)) {
            return null;
        }
        // ComponentName.getShortClassName strips the package only when the class name starts with
        // it. So with this app's package, com.zenrinor.launcher.AbcTheme stays whole and the
        // replace leaves ".AbcTheme".
        return componentOf(info).getShortClassName().replace("com.zenrinor.launcher", "");
    }

    /** Puts the picked widget or shortcut on the workspace and closes the panel. */
    void onItemPicked(Object item) {
        if (item instanceof WidgetProvider) {
            // A desk widget is added by its class name, wrapped in a FolderItemInfo.
            launcher.addItemToWorkspace(new FolderItemInfo(item.getClass().getName()));
        } else if (item instanceof ResolveInfo) {
            ResolveInfo info = (ResolveInfo) item;
            if (builtInKey(info) != null) {
                // A built-in shortcut is built here instead of starting its activity. If the
                // intent or ShortcutInfo is null, nothing is added, but the panel still closes
                // below.
                Intent data = CreateShortcutActivity.createIntentForComponent(componentOf(info), getContext());
                ShortcutInfo shortcut = data == null ? null : InstallShortcutReceiver.createShortcutInfo(getContext(), data);
                if (shortcut != null) {
                    launcher.addItemToWorkspace(shortcut);
                }
            } else {
                // Another app's shortcut activity is started through the launcher to create the
                // shortcut.
                launcher.startCreateShortcut(componentOf(info));
            }
        } else {
            // The remaining type that show puts in items is the converted widget provider.
            launcher.addAppWidget((LauncherAppWidgetProviderInfo) item);
        }
        // Runs after every branch, including when nothing was added.
        launcher.showWorkspace(true);
    }

    class WidgetsAdapter extends RecyclerView.Adapter<RowHolder> {
        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.widgets_list_row, parent, false));
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            final Object item = items.get(position);
            Context context = getContext();
            PackageManager pm = context.getPackageManager();
            CharSequence label;
            // Only desk widgets show a size. The others get an empty string so that a recycled row
            // does not keep an old size.
            String size = "";
            Drawable preview;
            if (item instanceof WidgetProvider) {
                WidgetProvider provider = (WidgetProvider) item;
                label = provider.getLabel();
                size = context.getString(R.string.i5_widget_dims, provider.getSpanX(), provider.getSpanY());
                preview = context.getResources().getDrawable(provider.getPreviewImage());
            } else if (item instanceof LauncherAppWidgetProviderInfo) {
                LauncherAppWidgetProviderInfo info = (LauncherAppWidgetProviderInfo) item;
                label = WidgetManagerCompat.getInstance(context).loadLabel(info);
                // A provider with no preview image shows its icon instead.
                preview = info.loadPreviewImage(context, 0);
                if (preview == null) {
                    preview = info.loadIcon(context, 0);
                }
            } else {
                ResolveInfo info = (ResolveInfo) item;
                label = info.loadLabel(pm);
                String key = builtInKey(info);
                // Built-in shortcuts look up their own icon by key. If that yields null, as it
                // does for other apps, the activity's icon is used.
                preview = key == null ? null : CreateShortcutActivity.getShortcutIcon(key);
                if (preview == null) {
                    preview = info.loadIcon(pm);
                }
            }
            holder.label.setText(label);
            holder.size.setText(size);
            holder.preview.setImageDrawable(preview);
            // A new listener is made on each bind and captures this position's item, so a recycled
            // row acts on what it now shows.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemPicked(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Caches the row's three views, which are looked up once per inflated row.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView preview;
        final TextView label;
        final TextView size;

        RowHolder(View row) {
            super(row);
            preview = (ImageView) row.findViewById(R.id.widget_preview);
            label = (TextView) row.findViewById(R.id.widget_label);
            size = (TextView) row.findViewById(R.id.widget_dims);
        }
    }
}
