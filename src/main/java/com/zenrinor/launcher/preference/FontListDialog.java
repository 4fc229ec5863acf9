/*
 * Shows a single-choice list in a dialog and reports the tapped row to a caller-supplied listener.
 * The caller passes the title, the row labels and a parallel array of values through setItems,
 * then may mark the current value with setSelectedValue before the dialog is created.
 * onCreateDialog inflates the layout, and initViews fills the title and list. ChoiceAdapter reads
 * the fragment's selectedIndex to decide which radio button is checked. Tapping any row forwards
 * the click and dismisses the dialog.
 */
package com.zenrinor.launcher.preference;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.themelauncher.pokemon.R;

public class FontListDialog extends DialogFragment {
    private ListView listView;
    private CharSequence[] items;
    private TextView titleView;
    private CharSequence[] values;
    /**
     * Defaults to 0, so the first row is checked when setSelectedValue is never called or finds no
     * match.
     */
    private int selectedIndex;
    private String title;
    private AdapterView.OnItemClickListener itemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * Scans values in order and stops at the first match, so with values {"3","2"} and "2" the
     * index becomes 1. A null or empty argument, or no match, leaves selectedIndex unchanged.
     * setItems must run first because values is read here. String.equals only matches String
     * instances, so the values must be Strings.
     */
    public void setSelectedValue(String selectedValue) {
        if (!TextUtils.isEmpty(selectedValue)) {
            for (int i = 0; i < values.length; i++) {
                CharSequence value = values[i];
                if (selectedValue.equals(value)) {
                    selectedIndex = i;
                    return;
                }
            }
        }
    }

    /**
     * items holds the labels shown in the rows, and values holds the parallel keys that
     * setSelectedValue matches against. Both arrays are kept by reference.
     */
    public void setItems(String title, CharSequence[] items, CharSequence[] values) {
        this.title = title;
        this.items = items;
        this.values = values;
    }

    private void initViews(View rootView) {

        titleView = (TextView) rootView.findViewById(R.id.dialog_title);
        listView = (ListView) rootView.findViewById(R.id.dialog_lv);
        // An empty or null title hides the header entirely rather than showing a blank line.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }


        ChoiceAdapter adapter = new ChoiceAdapter(getActivity(), items);
        listView.setAdapter(adapter);

        // The dialog closes after every row tap, whether or not a listener was set. The listener
        // receives the row position, which indexes into both items and values.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
                dismiss();
            }
        });
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        // Uses the support AlertDialog with the custom list view and only a cancel button, since a
        // row tap itself makes the choice.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        final View rootView = View.inflate(getActivity(), R.layout.dialog_pref_single_choice, null);

        initViews(rootView);
        builder.setView(rootView);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        android.support.v7.app.AlertDialog alertDialog = builder.create();
        // A touch outside the dialog cancels it without calling the item listener.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.getWindow().setWindowAnimations(R.style.DialogWindowAnim);


        return alertDialog;
    }

    /**
     * Inner (non-static) class so getView can read the enclosing fragment's selectedIndex.
     */
    class ChoiceAdapter extends BaseAdapter {

        private CharSequence[] items;
        private Context context;

        public ChoiceAdapter(Context context, CharSequence[] items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so callers must rely on position rather than id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row and caches its two views in the tag once, then reuses them when the
            // list recycles convertView.
            ItemViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ItemViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_pref_single_choice, null);
                viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.dialog_rb);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.dialog_item_name_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }
            viewHolder.nameView.setText(items[position]);
            // The radio button is neither focusable nor clickable, so taps fall through to the row
            // and the ListView's item click listener fires.
            viewHolder.radioButton.setFocusable(false);
            viewHolder.radioButton.setClickable(false);
            // Both branches set the checked state explicitly because a recycled row still carries
            // the state from its previous position.
            if (selectedIndex == position) {

                viewHolder.radioButton.setChecked(true);
            } else {
                viewHolder.radioButton.setChecked(false);
            }
            return convertView;
        }


    }


    private class ItemViewHolder {
        public TextView nameView;
        public RadioButton radioButton;
    }


}
