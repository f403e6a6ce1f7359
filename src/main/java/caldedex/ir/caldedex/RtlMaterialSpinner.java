/*
 * Wraps any adapter it is given in an inner adapter that puts a hint row ahead of the real rows,
 * so the widget's own positions run one higher than the caller's data. setAdapter builds that
 * wrapper. The wrapper forwards data-change notifications from the wrapped adapter and draws row 0
 * from a platform layout that shows the hint. getItemAtPosition and the selection listener shift
 * positions back by one, so callers keep their own indexes. The wrapper reads the hint field each
 * time it draws, so setHint only needs to ask for a redraw.
 */
package caldedex.ir.caldedex;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner with a hint row at position 0 (the hint comes from setHint or android:hint).
 * setSelection, getSelectedItemPosition, getSelectedItem, getCount and getAdapter count the hint
 * row; OnItemSelectedListener positions and getItemAtPosition do not (the hint row is -1).
 */
public class RtlMaterialSpinner extends AppCompatSpinner {
    private CharSequence hint;
    /**
     * Null until setAdapter runs; setHint checks it because the hint may be set before there is
     * any adapter.
     */
    private HintAdapter hintAdapter;

    public RtlMaterialSpinner(Context context) {
        super(context);
    }

    public RtlMaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads android:hint from the XML attributes; the one-argument constructor leaves the hint
        // null, so row 0 is blank until setHint is called.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        hint = a.getText(0);
        a.recycle();
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (hintAdapter != null) {
            hintAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the error on the text of the selected row; a new selection replaces that row.
     */
    public void setError(CharSequence error) {
        // The selected view may be the hint row; nothing is shown when no view is laid out yet or
        // the row is not a TextView.
        View view = getSelectedView();
        if (view instanceof TextView) {
            ((TextView) view).setError(error);
        }
    }

    public void setPaddingSafe(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // The platform only ever sees the wrapper, so getAdapter, which is not overridden, returns
        // the wrapper rather than the caller's adapter.
        hintAdapter = new HintAdapter(adapter);
        super.setAdapter(hintAdapter);
    }

    @Override
    public Object getItemAtPosition(int position) {
        // Example: caller position 0 maps to widget row 1, the first real item; -1, which the
        // listener reports for the hint row, returns null instead of the hint.
        return position < 0 ? null : super.getItemAtPosition(position + 1);
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Widget row 0, the hint, arrives as -1 and row 3 arrives as 2. The id is passed
                // through unshifted, so it is still the widget row.
                listener.onItemSelected(parent, view, position - 1, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    /**
     * The caller's adapter with the hint row put in front of it.
     */
    private class HintAdapter extends BaseAdapter {
        private final SpinnerAdapter adapter;

        HintAdapter(SpinnerAdapter adapter) {
            this.adapter = adapter;
            // The spinner watches only the wrapper, so without this observer, changes to the
            // caller's list would never reach the spinner.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            // Always one more than the data count, so an empty adapter still gives a spinner
            // holding just the hint row.
            return adapter.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? hint : adapter.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            // Ids are widget positions, not the wrapped adapter's ids.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // IGNORE_ITEM_VIEW_TYPE keeps the hint view out of recycling, so the wrapped adapter
            // is never handed the hint's TextView as convertView.
            return position == 0 ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - 1);
        }

        @Override
        public int getViewTypeCount() {
            // The ignored hint row needs no view type of its own, so the count stays that of the
            // wrapped adapter.
            return adapter.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return hintView(android.R.layout.simple_spinner_item, parent);
            }
            return adapter.getView(position - 1, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return hintView(android.R.layout.simple_spinner_dropdown_item, parent);
            }
            return adapter.getDropDownView(position - 1, convertView, parent);
        }

        private View hintView(int layout, ViewGroup parent) {
            // Inflates a new view on each call; setHint rather than setText leaves the text empty,
            // so the hint draws in the hint colour.
            TextView view = (TextView) LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            view.setHint(hint);
            return view;
        }
    }
}
