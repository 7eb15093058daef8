/*
 * Feeds a list view one row per MergeQRCode, with each row showing that item's getUpdatedAt text.
 * The list is kept as passed in, and the count and rows read it on every call. getView inflates a
 * row only when no recycled view is offered, and caches its TextView in a ViewHolder stored as the
 * view's tag so reused rows skip findViewById.
 */
package xyz.zalnoza.mergeqrcode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import xyz.zalnoza.mergeqrcode.R;
import xyz.zalnoza.mergeqrcode.object.MergeQRCode;

public class QRCodeAdapter extends BaseAdapter {
	
	private List<MergeQRCode> mMergeQRCodes;
	private LayoutInflater mLayoutInflater;

	
	public QRCodeAdapter(Context context, List<MergeQRCode> mMergeQRCodes) {
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mMergeQRCodes = mMergeQRCodes;
	}

	@Override
	public int getCount() {
		return mMergeQRCodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mMergeQRCodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.qrcodelist_item, null);
			viewHolder.tv_mergeDate = (TextView) convertView.findViewById(R.id.tv_mergeDate);
			convertView.setTag(viewHolder);
		}else{
			// A recycled view always carries the holder set when it was first inflated.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.tv_mergeDate.setText(mMergeQRCodes.get(position).getUpdatedAt());
		return convertView;
	}
	
	public final class ViewHolder{
		public TextView tv_mergeDate;

	}
}
