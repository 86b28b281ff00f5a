/*
 * Shows the notices held by the NoticeManager singleton in a ListView, with two row layouts: one
 * for read notices and one for unread notices. getItemViewType decides each row's kind from its
 * read flag, and getViewTypeCount tells the ListView there are two kinds, so a recycled view is
 * only ever handed back to a row of the same kind. getView then fills the matching holder with
 * title, time, content and a status label, using theme colors.
 */
package app.adapter;

import ML.Models.Trade.RspNoticesOuterClass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.theme.ThemeUtils;
import util.NoticeManager;

import com.dalhwkhw.moni.R;

import java.util.ArrayList;

public class NoticeAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<RspNoticesOuterClass.RspNotices> notices;

    // 已读的
    private final int TYPE_READ = 0;
    // 未读的
    private final int TYPE_UNREAD = 1;
    public NoticeAdapter(Context context) {
        this.context = context;
        // The list is taken from the NoticeManager instance and kept by reference. refresh()
        // only redraws, so changes to that list show after refresh(), and getCount throws if the
        // list is null.
        notices = NoticeManager.getInstance().getNotices();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 重写 getItemViewType && getViewTypeCount
    // 这两个方法的作用概括起来就是告诉 ListView 在当前位置应该使用哪个 view。
    @Override
    public int getItemViewType(int position) {
        // Falls back to the unread kind when the list is null, empty or shorter than the position,
        // so the value stays within 0..1.
        boolean isRead = false;
        if(notices!=null&&!notices.isEmpty()&&position<notices.size())
            isRead = notices.get(position).getIsRead();
        return isRead ? TYPE_READ : TYPE_UNREAD;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns; the ListView keeps one
        // recycle pool per kind, which keeps the holder casts below correct.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Any exception while binding is printed and swallowed, and the view is returned as far as
        // it was filled.
        try {
            switch (type) {
                case TYPE_READ:
                    ReadNoticeViewHolder ReadholderT;
                    if (convertView == null) {
                        // Both kinds inflate without a parent and share the same view ids, so only
                        // the layout resource differs between them.
                        convertView = LayoutInflater.from(context).inflate(R.layout.messahe_item, null);
                        ReadholderT = new ReadNoticeViewHolder();
                        ReadholderT.title = (TextView) convertView.findViewById(R.id.title_item);
                        ReadholderT.time = (TextView) convertView.findViewById(R.id.time_item);
                        ReadholderT.content = (TextView) convertView.findViewById(R.id.content_item);
                        ReadholderT.statusView = (TextView) convertView.findViewById(R.id.content_status_tv);
                        convertView.setTag(ReadholderT);
                    } else {
                        ReadholderT = (NoticeAdapter.ReadNoticeViewHolder) convertView.getTag();
                    }
                    ReadholderT.title.setText(notices.get(position).getTitle());
                    // An empty or null creation time leaves the time text unchanged, so a recycled
                    // row can show a previous notice's time.
                    if (notices.get(position).getCreateTime() != null && notices.get(position).getCreateTime().length()>0)
                        ReadholderT.time.setText(notices.get(position).getCreateTime());
                    ReadholderT.content.setText(notices.get(position).getContent());
                    // Read rows take their time and content colors from the current theme; the
                    // title and status keep the layout's colors.
                    ReadholderT.statusView.setText("已读");
                    ReadholderT.time.setTextColor(ThemeUtils.getThemeAttrData(context,R.attr.color_text_white_or_black));
                    ReadholderT.content.setTextColor(ThemeUtils.getThemeAttrData(context,R.attr.color_text_white_or_black));
                    break;
                case TYPE_UNREAD:
                    UnreadNoticeViewHolder UnredholderT;
                    if(convertView == null){
                        convertView = LayoutInflater.from(context).inflate(R.layout.messahe_itemtwo, null);
                        UnredholderT = new UnreadNoticeViewHolder();
                        UnredholderT.title = (TextView) convertView.findViewById(R.id.title_item);
                        UnredholderT.time = (TextView) convertView.findViewById(R.id.time_item);
                        UnredholderT.content = (TextView) convertView.findViewById(R.id.content_item);
                        UnredholderT.statusView = (TextView) convertView.findViewById(R.id.content_status_tv);
                        convertView.setTag(UnredholderT);
                    }else{
                        UnredholderT = (NoticeAdapter.UnreadNoticeViewHolder) convertView.getTag();
                    }
                    UnredholderT.title.setText(notices.get(position).getTitle());
                    if (notices.get(position).getCreateTime() != null && notices.get(position).getCreateTime().length()>0)
                        UnredholderT.time.setText(notices.get(position).getCreateTime());
                    UnredholderT.time.setTextColor(ThemeUtils.getThemeAttrData(context,R.attr.color_text_white_or_black));
                    UnredholderT.statusView.setText("未读");
                    // The unread status gets a fixed color resource instead of a theme attribute,
                    // so it looks the same in every theme.
                    UnredholderT.statusView.setTextColor(context.getResources().getColor(R.color.color_text_pankou_codes_dark));
                    UnredholderT.content.setText(notices.get(position).getContent());
                    UnredholderT.content.setTextColor(ThemeUtils.getThemeAttrData(context,R.attr.color_text_white_or_black));
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return convertView;
    }
    /**
     * Has the same fields as the unread holder, but kept as a separate class so the tag of each
     * recycled view matches its layout kind.
     */
    public class ReadNoticeViewHolder{
        public TextView title;
        public TextView time;
        public TextView content;
        public TextView statusView;
    }

    public class UnreadNoticeViewHolder{
        public TextView title;
        public TextView time;
        public TextView content;
        public TextView statusView;
    }
}
