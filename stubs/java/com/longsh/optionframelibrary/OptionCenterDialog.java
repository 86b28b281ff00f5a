// Stand-in for OptionFrame by longsh (not served by any registry): only what this app calls.
package com.longsh.optionframelibrary;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A dialog in the middle of the screen: either a list of options (show(context, options), taps go
 * to the item click listener) or a view of the caller's (Builder.setContentView).
 */
public class OptionCenterDialog {

    private Dialog dialog;
    private AdapterView.OnItemClickListener itemClickListener;

    public OptionCenterDialog() {
    }

    /** Shows the options as a list; a tap reports the option's index in the list. */
    public void show(Context context, List<String> options) {
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, options));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        dialog = createDialog(context, listView);
        dialog.show();
    }

    /** The listener may be set before or after show. */
    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static Dialog createDialog(Context context, View content) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /** Builds a dialog around a view of the caller's. */
    public static class Builder {

        private final Context context;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public OptionCenterDialog create() {
            OptionCenterDialog centerDialog = new OptionCenterDialog();
            centerDialog.dialog = createDialog(context, contentView);
            return centerDialog;
        }
    }
}
