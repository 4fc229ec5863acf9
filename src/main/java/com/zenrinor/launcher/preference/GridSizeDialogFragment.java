/*
 * Lets the user pick the desktop grid size in a dialog with a vertical picker for lines and a
 * horizontal one for rows, each limited to 4 to 8, while a preview view redraws on every change.
 * onCreateDialog loads the stored size first, then wires the pickers, which read it; nothing is
 * saved until Done. When Done finds a changed value, it writes the grid to LauncherPreference and
 * tells the app, launcher and app drawer to rebuild for the new size.
 */
package com.zenrinor.launcher.preference;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;

import com.zenrinor.launcher.LauncherApp;
import com.themelauncher.pokemon.R;

import java.lang.reflect.Field;

public class GridSizeDialogFragment extends DialogFragment {

    private NumberPicker linesPicker;
    private NumberPickerHorizontal rowsPicker;
    private GridView gridView;
    /**
     * x holds the row count, shown by the horizontal picker; y holds the line count, shown by the
     * vertical one.
     */
    private Point gridSize;
    private LauncherPreference gridPrefs;

    private void loadGridSize() {
        gridPrefs = LauncherPreference.getInstance();
        gridSize = gridPrefs.getGrid();
        // A missing grid or either side at -1 means no usable size is stored; both sides are then
        // reset, so a stored (-1, 6) becomes (4, 5).
        if (gridSize == null || (gridSize.x == -1 || gridSize.y == -1)) {
            if (gridSize == null) {
                gridSize = new Point();
            }
            gridSize.x = 4;
            gridSize.y = 5;
        }
    }

    /**
     * Replaces the picker's selection divider with the app's drawable via reflection.
     */
    private void applyDividerDrawable(final NumberPicker np) {
        Field[] desiredClass = NumberPicker.class.getDeclaredFields();
        for (Field field : desiredClass) {
            // Matched by the private field name; if no field matches, the loop ends without
            // change, and a failed set only logs, leaving the default divider.
            if (field.getName().equals("mSelectionDivider")) {
                field.setAccessible(true);
                try {
                    field.set(np, getResources()
                            .getDrawable(R.drawable.setting_desktop_grid_numberpicker_selection_divider));
                } catch (IllegalArgumentException
                        | Resources.NotFoundException
                        | IllegalAccessException e) {
                    e.printStackTrace();
                }

                break;
            }
        }
    }

    private void setupRowsPicker() {
        rowsPicker.setMinValue(4);
        rowsPicker.setMaxValue(8);
        rowsPicker.setValue(gridSize.x);
        gridView.setRows(gridSize.x);
        rowsPicker.setWrapSelectorWheel(false);
        rowsPicker.setOnValueChangedListener(new NumberPickerHorizontal.OnHorizontalValueChangedListener() {
            @Override
            public void onValueChange(NumberPickerHorizontal numberPickerHorizontal, int oldVal, int newVal) {
                // Only the preview changes here; the stored size is updated in the Done handler.
                gridView.setRows(newVal);

            }
        });
    }

    private void setupLinesPicker() {
        linesPicker.setMinValue(4);
        linesPicker.setMaxValue(8);
        linesPicker.setValue(gridSize.y);
        gridView.setLines(gridSize.y);
        // Disabled after the range is set, since NumberPicker reevaluates wrapping when its range
        // changes.
        linesPicker.setWrapSelectorWheel(false);
        linesPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                gridView.setLines(newVal);

            }
        });

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        // Must run first: the setup methods and the Done handler read gridSize and gridPrefs.
        loadGridSize();
        View v = View.inflate(getActivity(), R.layout.setting_desktop_grid_dialog_layout, null);
        linesPicker = (NumberPicker) v.findViewById(R.id.number_picker);
        // Looked up before setupLinesPicker, which pushes the initial value into the preview.
        gridView = (GridView) v.findViewById(R.id.myview);
        setupLinesPicker();
        applyDividerDrawable(linesPicker);
        rowsPicker = (NumberPickerHorizontal) v.findViewById(R.id.number_picker_horizontal);
        setupRowsPicker();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        builder.setPositiveButton(getResources().getString(R.string.pref_grid_dialog_done), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface_, int which) {

                        // Skips saving and the rebuild calls when neither picker moved; for a
                        // stored 4 by 5 grid, choosing 5 rows and 5 lines changes x and saves (5,
                        // 5).
                        if (rowsPicker.getValue() != gridSize.x || linesPicker.getValue() != gridSize.y) {

                            gridSize.x = rowsPicker.getValue();
                            gridSize.y = linesPicker.getValue();
                            gridPrefs.setGrid(gridSize, false);

                            // Notified only after the new size has been written to preferences.
                            LauncherApp.getInstance().onGridSizeChanged();
                            LauncherApp.getInstance().getLauncher().resetDeviceProfile();
                            LauncherApp.getInstance().getAppDrawer().onGridSizeChanged();
                            dialogInterface_.dismiss();
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();

        return alertDialog;
    }
}
