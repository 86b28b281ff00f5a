/*
 * Binds each idea item into a list row, putting its description in tv_content and an image in
 * iv_img loaded with Glide: the first photo path when the item has any, otherwise the launcher
 * icon.
 */
package app.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Bean.SelectIdeaRespons;

import java.util.List;

public class IdeaListAdapter extends BaseQuickAdapter<SelectIdeaRespons.DataBean, BaseViewHolder> {

    public IdeaListAdapter(int layoutResId, @Nullable List data) {
        super(layoutResId, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, SelectIdeaRespons.DataBean item) {

        // getPhotoPaths() must not be null. An empty list takes the else branch. When there are
        // several paths, only the first one is shown, and its toString() is used as the image
        // address.
        if (item.getPhotoPaths().size() != 0) {
            String imgUrl = item.getPhotoPaths().get(0).toString();
            // Any exception thrown while filling the row is printed and swallowed, so binding
            // carries on for the next items.
            try {
                helper.setText(R.id.tv_content, item.getDescription());
                ImageView ivImage = helper.itemView.findViewById(R.id.iv_img);
                Glide.with(mContext).load(imgUrl).into(ivImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
          helper.setText(R.id.tv_content, item.getDescription());
          ImageView ivImage = helper.itemView.findViewById(R.id.iv_img);
          Glide.with(mContext).load(R.mipmap.ic_launcher).into(ivImage);
        }

    }
}
