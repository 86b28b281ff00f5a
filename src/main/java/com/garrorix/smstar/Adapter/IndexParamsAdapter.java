/*
 * Shows one editable row per parameter of an index, followed by one extra row holding save and
 * default actions. setIndexBean copies the parameters and refreshes the list; getItemCount adds
 * one for the button row, and getItemViewType gives type 1 to the last position only. Parameter
 * rows fill a custom edit field with a length limit, name, value and range hint, and share
 * focusedEditText so that only one field keeps its keyboard. Button clicks hand the current index
 * to the listener when one is set.
 */
package com.garrorix.smstar.Adapter;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.IndexBean;
import com.garrorix.smstar.Bean.IndexParamBean;
import com.garrorix.smstar.Units.KeyboardEditTextshoushu_new;

import java.util.ArrayList;
import java.util.List;

/**
 * 指标参数适配器
 */
public class IndexParamsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private IndexBean indexBean;
    /**
     * Positions 0 to size-1 map directly to entries of this list; the position after them is the
     * button row.
     */
    private List<IndexParamBean> params = new ArrayList<>();
    private OnParamsActionListener paramsListener;
    //记录当前获得焦点的et
    protected KeyboardEditTextshoushu_new focusedEditText = null;

    public IndexParamsAdapter(Context context) {
        this.context = context;
    }

    public void setIndexBean(IndexBean indexBean) {
        this.indexBean = indexBean;
        // Clearing before adding replaces the old parameters instead of appending to them;
        // indexBean must not be null here.
        params.clear();
        params.addAll(indexBean.getParams());
        notifyDataSetChanged();
    }

    public void setParamsListener(OnParamsActionListener paramsListener) {
        this.paramsListener = paramsListener;
    }

    @Override
    public int getItemCount() {
        // One more than the parameter count for the button row: 3 parameters give 4 items, and an
        // empty list still shows the button row.
        return params.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final position is the button row (type 1); every other position is a parameter
        // row (type 0).
        if (position==getItemCount()-1)
        {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Rows are kept out of RecyclerView's reuse pool, so a bound edit field and its focus
        // listener stay with the row they were set up for.
        holder.setIsRecyclable(false);
        // The button row needs no binding here; its click listeners are set in its constructor and
        // read indexBean when clicked.
        if (getItemViewType(position)==0)
        {
            ((IndexParamsViewHolder) holder).bindData(params.get(position));
        }
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 inflates the parameter row layout; any other type inflates the button row layout.
        if (viewType==0)
        {
            View inflater = LayoutInflater.from(context).inflate(R.layout.item_index_params, parent, false);
            return new IndexParamsViewHolder(inflater);
        }
        else {
           View inflater = LayoutInflater.from(context).inflate(R.layout.item_index_button, parent, false);
            return new SaveButtonViewHolder(inflater);
        }
    }
    public class IndexParamsViewHolder extends RecyclerView.ViewHolder {

        private IndexParamBean param;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.ll_param)
        LinearLayout llParam;
        @BindView(R.id.et_value)
        KeyboardEditTextshoushu_new et_value;

        public IndexParamsViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        private void bindData(IndexParamBean param) {
            this.param = param;
            // Caps typed text at the parameter's maximum length; this array replaces any filters
            // the field already had.
            InputFilter[] filters = {new InputFilter.LengthFilter(param.getMaxLength())};
            et_value.setFilters(filters);
            tvName.setText(param.getName());
            // The value is turned into text with String.valueOf before display.
            et_value.setText(String.valueOf(param.getValue()));
            et_value.setTv_top("有效范围："+param.getLimit());
            // A fresh listener is set on each bind and replaces any earlier one on this field.
            et_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The row container's selected state follows focus both when it is gained and
                    // when it is lost.
                    llParam.setSelected(hasFocus);
                    if (hasFocus){
                        // Only one field is tracked at a time. When another field gains focus, the
                        // previously tracked one gets hideKeyboard() before it is replaced.
                        KeyboardEditTextshoushu_new focused_edit = getAdapter().focusedEditText;
                        if (focused_edit != null && focused_edit != et_value)
                        {
                            focused_edit.hideKeyboard();
                        }
                        // Losing focus does not clear this reference; it changes only when another
                        // field gains focus.
                        getAdapter().focusedEditText = et_value;
                    }
                }
            });
        }

        /**
         * Gives the focus listener a reference to the outer adapter so all rows read and write the
         * same focusedEditText.
         */
        final IndexParamsAdapter getAdapter() {
            return IndexParamsAdapter.this;
        }
    }

    public class SaveButtonViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_save_params)
        TextView tvSave;
        @BindView(R.id.tv_default)
        TextView tvDefault;

        public SaveButtonViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            tvSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored with no listener; the index passed is whatever
                    // setIndexBean last stored, null if it was never called.
                    if (paramsListener!=null)
                    paramsListener.onSave(indexBean);
                }
            });
            tvDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (paramsListener!=null)
                        paramsListener.onDefault(indexBean);
                }
            });
        }
    }

    /**
     * Both callbacks receive the adapter's current index bean rather than single parameter values.
     */
    public interface OnParamsActionListener {
        void onSave(IndexBean index);
        void onDefault(IndexBean index);
    }
}
