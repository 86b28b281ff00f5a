/*
 * Lists message titles, each with a checkbox that marks the message for deletion. The checkbox
 * state is kept in the `MessageDeleteBean` list rather than in the views. Each time a row is
 * bound, the checkbox shows the bean's `isDelete()` flag. A toggle writes the new state back
 * through `setDelete`, so the hosting activity can read which beans are marked.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalhwkhw.moni.R;
import com.garrorix.smstar.Activity.MessageDeleteActivity;
import com.garrorix.smstar.Bean.MessageDeleteBean;

import java.util.ArrayList;

public class MessageDeleteAdapter extends BaseAdapter {

	private MessageDeleteActivity activity;
	private ArrayList<MessageDeleteBean> beans;

	public MessageDeleteAdapter(MessageDeleteActivity activity, ArrayList<MessageDeleteBean> beans) {
		this.activity = activity;
		this.beans = beans;
	}

	/**
	 * A null list is ignored, so the adapter keeps showing its current beans.
	 */
	public void setBeans(ArrayList<MessageDeleteBean> beans) {
		if (beans != null) {
			this.beans = beans;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated only when no recycled view is supplied; recycled views reuse the
		// `ViewHolder` stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_message_delete_item_layout, null);

			holder.title = (TextView) convertView.findViewById(R.id.message_delete_item_tv);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.message_delete_item_ck);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener is replaced before `setChecked` runs. On a recycled row, the old listener
		// would otherwise fire for the previous position and copy this bean's state into that
		// other bean. In this order, `setChecked` only writes the bean's own value back to it.
		holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					beans.get(position).setDelete(true);
				} else {
					beans.get(position).setDelete(false);
				}
			}
		});
		holder.title.setText(beans.get(position).getTitle());
		if (beans.get(position).isDelete()) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
		CheckBox checkBox;
	}

}
