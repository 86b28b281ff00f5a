/*
 * Shows saved analysis files in a RecyclerView, one row per AnalysisFile with its contract name,
 * its period, a check box and an icon for each kind of analysis line the file holds. setFiles
 * swaps in the list and refreshes the view. onCreateViewHolder inflates a row and hands it the
 * shared OnCheckListener, and onBindViewHolder passes the file at that position to the holder's
 * bind. Tapping a row flips the file's check flag in place, mirrors it in the check box and
 * reports the new state to the listener.
 */
package com.garrorix.smstar.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalhwkhw.moni.R;
import com.github.mikephil.charting.entity.AnalysisLine;
import com.github.mikephil.charting.entity.LineAnalysisEntity;
import com.garrorix.smstar.Bean.AnalysisFile;

import java.util.ArrayList;
import java.util.List;

public class AnalysisLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty, so getItemCount is 0 before setFiles is called. setFiles keeps the caller's
     * list itself, so that list must not be null.
     */
    private List<AnalysisFile> files = new ArrayList<>();
    private Context context;
    private OnCheckListener listener;

    public AnalysisLineAdapter(Context context,OnCheckListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setFiles(List<AnalysisFile> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        getItemViewType(position);
        AnalysisLineViewHolder.bind((AnalysisLineViewHolder) holder,files.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View childView = LayoutInflater.from(context).inflate(R.layout.recycler_item_analysis_line, viewGroup, false);
        return new AnalysisLineViewHolder(childView,listener);
    }

    public static class AnalysisLineViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_name)
        TextView tv_contract_name;
        @BindView(R.id.tv_period)
        TextView tv_period;
        @BindView(R.id.cb_analysis)
        CheckBox cb_analysis;
        @BindView(R.id.iv_horizontal)
        ImageView iv_horizontal;
        @BindView(R.id.iv_trendline)
        ImageView iv_trendline;
        @BindView(R.id.iv_channel)
        ImageView iv_channel;
        @BindView(R.id.iv_broken)
        ImageView iv_broken;
        @BindView(R.id.iv_golden)
        ImageView iv_golden;
        /**
         * The file last bound to this holder. The row click reads it at tap time, so a reused
         * holder acts on its current file.
         */
        private AnalysisFile file;
        private OnCheckListener listener;

        public AnalysisLineViewHolder(@NonNull View itemView,OnCheckListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.listener = listener;
        }

        static void bind(AnalysisLineViewHolder holder,AnalysisFile file) {
            holder.bindFile(file);
        }

        private void bindFile(AnalysisFile file) {
            this.file = file;
            tv_contract_name.setText(file.getContractName());
            tv_period.setText(file.getPeriod()) ;
            cb_analysis.setChecked(file.isCheck());

            List<AnalysisLine> lineList = file.getLineList();
            // All five icons are hidden first because a reused holder may still show icons from
            // the file it bound before. Only the types found below are made visible again.
            iv_horizontal.setVisibility(View.GONE);
            iv_trendline.setVisibility(View.GONE);
            iv_channel.setVisibility(View.GONE);
            iv_broken.setVisibility(View.GONE);
            iv_golden.setVisibility(View.GONE);
            if (lineList!=null&&lineList.size()>0){
                for (AnalysisLine line : lineList) {
                    LineAnalysisEntity lineAnalysisEntity = line.getLineAnalysisEntity();
                    if (lineAnalysisEntity!=null){
                        int analysisType = lineAnalysisEntity.getAnalysisType();
                        // Each line type turns on its own icon, and repeated types change nothing
                        // more. Lines of types 1, 1 and 4 show only the trendline and golden
                        // icons, while a type outside 0 to 4 or a line without an entity shows
                        // nothing.
                        switch (analysisType){
                            case 0:
                                iv_horizontal.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                iv_trendline.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                iv_channel.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                iv_broken.setVisibility(View.VISIBLE);
                                break;
                            case 4:
                                iv_golden.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                }
            }
            // Set on every bind, replacing the previous listener, so each row view holds one click
            // listener at a time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the flag stored on the file itself, so the choice survives
                    // rebinding. The listener receives 1 when the file became checked and 0 when
                    // it became unchecked.
                    boolean isCheck = AnalysisLineViewHolder.this.file.isCheck() ? false : true;
                    AnalysisLineViewHolder.this.file.setCheck(isCheck);
                    cb_analysis.setChecked(isCheck);
                    listener.onCheckChanged(isCheck ? 1 : 0);
                }
            });
        }
    }

    public interface OnCheckListener {
        void onCheckChanged(int checkedCount);
    }
}
