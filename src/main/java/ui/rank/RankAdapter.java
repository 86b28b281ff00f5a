/*
 * Lists rank entries in a RecyclerView, inflating the layout resource given at construction and
 * showing each item's name below a group title. Consecutive items with equal titles form one
 * group, and only the first item of the run shows the title. When a click listener is set, each
 * row reports the position it was bound at.
 */
package ui.rank;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalhwkhw.moni.R;

import java.util.ArrayList;

public class RankAdapter extends RecyclerView.Adapter<RankAdapter.RankViewHolder> {
    private ArrayList<RankItem> items;
    private int layoutRes;
    private OnItemClickListener clickListener;

    public RankAdapter(ArrayList<RankItem> entities, int layoutRes) {
        this.items = entities;
        this.layoutRes = layoutRes;
    }

    @Override
    public void onBindViewHolder(RankViewHolder holder, int position) {
        RankItem item = items.get(position);
        // 与上一项标题相同时隐藏标题
        if (position != 0 && items.get(position - 1).getTitle().equals(item.getTitle())) {
            holder.indexText.setVisibility(View.GONE);
        } else {
            // Visibility is set back explicitly because a recycled holder may have had its title
            // hidden.
            holder.indexText.setVisibility(View.VISIBLE);
            holder.indexText.setText(item.getTitle());
        }
        // Only rows bound after setClickListener get a click handler; rows already on screen get
        // one when they are next rebound.
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new PositionClickListener(position));
        }
        holder.nameText.setText(item.getName());
    }

    @Override
    public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout root's XML layout parameters are not
        // applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, null);
        RankViewHolder holder = new RankViewHolder(view);
        return holder;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Holds the position from the row's last bind, so it reports that value even if items have
     * since been inserted without a rebind.
     */
    private class PositionClickListener implements View.OnClickListener {
        private int position;

        public PositionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(position);
        }
    }

    class RankViewHolder extends RecyclerView.ViewHolder {
        public TextView indexText;
        public ImageView avatarImage;
        public TextView nameText;
        public RelativeLayout itemLayout;

        public RankViewHolder(View view) {
            super(view);
            indexText = (TextView) view.findViewById(R.id.tv_index);
            avatarImage = (ImageView) view.findViewById(R.id.iv_avatar);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rl_item);
        }
    }
}
