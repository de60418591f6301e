/*
 * Binds candidate transfer routes to list rows. Each row shows the route name, the walking and
 * total distances with their unit labels, and two badges for "less walking" and "fewer transfers".
 * getView inflates a row only when no recycled view is given, and initViews looks up the seven
 * child views once and stores them in a ViewHolder tag. Every bind then reads that holder and
 * overwrites all text and badge visibility from the current item, so recycled rows never show
 * stale data.
 */
package com.bradenex.xbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvalix.lxy.widget.BaseArrayAdapter;

import com.bradenex.xbus.R;
import com.bradenex.xbus.bean.TransferListItem;

public class TransferListAdapter extends BaseArrayAdapter<TransferListItem> {

	public TransferListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.transfer_list_item,
					parent, false);
			// initViews must run before the getTag call below, because a freshly inflated view has
			// no holder until initViews sets it.
			initViews(convertView);
		}

		// For a recycled view the holder was attached when that view was first inflated, so no
		// lookups are needed here.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		TransferListItem item = getItem(position);
		holder.getTvTransferName().setText(item.getTransferName());
		holder.getTvWalkDistance().setText(item.getWalkDistance());
		holder.getTvTotalDistance().setText(item.getTotalDistance());
		holder.getTvTotalDistanceUnit().setText(item.getTotalDistanceUnit());
		holder.getTvWalkDistanceUnit().setText(item.getWalkDistanceUnit());

		// Both branches are needed because a recycled row may still show the badge from a previous
		// item. Setting GONE rather than INVISIBLE also frees the badge's space.
		if (item.isLessWalk()) {
			holder.getIvLessWalk().setVisibility(View.VISIBLE);
		} else {
			holder.getIvLessWalk().setVisibility(View.GONE);
		}

		// The same rule applies to the fewer-transfers badge: visibility is set explicitly in both
		// cases.
		if (item.isLessTransfer()) {
			holder.getIvLessTransfer().setVisibility(View.VISIBLE);
		} else {
			holder.getIvLessTransfer().setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Looks up each child view of a newly inflated row and packs all seven into a holder with
	 * chained setters. Any id missing from the layout yields null, and the first bind that uses it
	 * then throws.
	 */
	private void initViews(View convertView) {
		TextView tvTransferName = (TextView) convertView.findViewById(R.id.tvTransferName);
		ImageView ivLessWalk = (ImageView) convertView.findViewById(R.id.ivLessWalk);
		ImageView ivLessTransfer = (ImageView) convertView.findViewById(R.id.ivLessTransfer);
		TextView tvWalkDistance = (TextView) convertView.findViewById(R.id.tvWalkDistance);
		TextView tvTotalDistance = (TextView) convertView.findViewById(R.id.tvTotalDistance);
		TextView tvWalkDistanceUnit = (TextView) convertView.findViewById(R.id.tvWalkDistanceUnit);
		TextView tvTotalDistanceUnit = (TextView) convertView.findViewById(R.id.tvTotalDistanceUnit);

		ViewHolder holder = new ViewHolder();
		holder.setIvLessTransfer(ivLessTransfer)
				.setIvLessWalk(ivLessWalk)
				.setTvTotalDistance(tvTotalDistance)
				.setTvTransferName(tvTransferName)
				.setTvWalkDistance(tvWalkDistance)
				.setTvWalkDistanceUnit(tvWalkDistanceUnit)
				.setTvTotalDistanceUnit(tvTotalDistanceUnit);
		// The tag is how getView finds these views again on later binds of the same recycled row.
		convertView.setTag(holder);
	}

	/**
	 * Caches one row's child views. Each setter returns the holder so initViews can fill it in a
	 * single chain.
	 */
	private class ViewHolder {

		private TextView tvTransferName;
		private ImageView ivLessWalk;
		private ImageView ivLessTransfer;
		private TextView tvWalkDistance;
		private TextView tvTotalDistance;
		private TextView tvWalkDistanceUnit;
		private TextView tvTotalDistanceUnit;
		
		public TextView getTvWalkDistanceUnit() {
			return tvWalkDistanceUnit;
		}

		public ViewHolder setTvWalkDistanceUnit(TextView tvWalkDistanceUnit) {
			this.tvWalkDistanceUnit = tvWalkDistanceUnit;
			return this;
		}

		public TextView getTvTotalDistanceUnit() {
			return tvTotalDistanceUnit;
		}

		public ViewHolder setTvTotalDistanceUnit(TextView tvTotalDistanceUnit) {
			this.tvTotalDistanceUnit = tvTotalDistanceUnit;
			return this;
		}

		public TextView getTvTransferName() {
			return tvTransferName;
		}

		public ViewHolder setTvTransferName(TextView tvTransferName) {
			this.tvTransferName = tvTransferName;
			return this;
		}

		public ImageView getIvLessWalk() {
			return ivLessWalk;
		}

		public ViewHolder setIvLessWalk(ImageView ivLessWalk) {
			this.ivLessWalk = ivLessWalk;
			return this;
		}

		public ImageView getIvLessTransfer() {
			return ivLessTransfer;
		}

		public ViewHolder setIvLessTransfer(ImageView ivLessTransfer) {
			this.ivLessTransfer = ivLessTransfer;
			return this;
		}

		public TextView getTvWalkDistance() {
			return tvWalkDistance;
		}

		public ViewHolder setTvWalkDistance(TextView tvWalkDistance) {
			this.tvWalkDistance = tvWalkDistance;
			return this;
		}

		public TextView getTvTotalDistance() {
			return tvTotalDistance;
		}

		public ViewHolder setTvTotalDistance(TextView tvTotalDistance) {
			this.tvTotalDistance = tvTotalDistance;
			return this;
		}

	}
}
