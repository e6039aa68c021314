/*
 * Builds today's list of 30-minute delivery slots and shows each slot as a row, styled by whether
 * it is selected. The slots are computed once, in the constructor, from the current clock and the
 * hour and minute of openTime and closeTime, and the list never changes after that. Selection
 * state is kept on each Bucket. restData clears it and getView draws it, so callers set a bucket's
 * flag and then refresh the list. Each row's tag is its Bucket.
 */
package cn.raldavel.fresh.user.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldavel.fresh.user.R;
import cn.raldavel.fresh.user.entity.Bucket;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 配送时间段适配器
 */
public class TimeBucketsAdapter extends BaseAdapter {

	private List<Bucket> listData = new ArrayList<Bucket>();

	private LayoutInflater mInflater;

	private Date openTime;

	private Date closeTime;

	public TimeBucketsAdapter(Context context, Date openTime, Date closeTime) {

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.openTime = openTime;
		this.closeTime = closeTime;
		initData();
	}

	//计算两个时间的时间差，根据规则显示可配送的时间
	@SuppressLint("SimpleDateFormat")
	private void initData() {
		//对当前时间进行计算，得到最接近且大于当前时间的半点或整点
		Calendar cal = Calendar.getInstance();
		// Starts from now. Only the hour is compared with the opening time, so a time inside the
		// opening hour but before its minute is left unchanged.
		Date sysDate = new Date();
		cal.setTime(new Date());
		// Before opening, the time jumps to the opening time, e.g. 07:40 with open 09:00 gives
		// 09:00, then 09:30.
		if (sysDate.getHours() < openTime.getHours()) {
			// 正常配送的时间
			cal.set(Calendar.HOUR_OF_DAY, openTime.getHours());
			cal.set(Calendar.MINUTE, openTime.getMinutes());
		}
		// Reads the time back so the rounding below works on either the real time or the opening
		// time.
		sysDate = cal.getTime();
		// Rounds up to the next half-hour mark: 10:12 gives 10:30, 10:45 gives 11:00, and an exact
		// 09:00 gives 09:30 because minute 0 falls in this branch.
		if (sysDate.getMinutes() <= 30) {
			cal.set(Calendar.HOUR_OF_DAY, sysDate.getHours());
			cal.set(Calendar.MINUTE, 30);
			cal.set(Calendar.SECOND, 0);
		} else {
			// At 23:31 or later the hour becomes 24, which a lenient Calendar rolls into tomorrow
			// at 00:00, so no slot is made against today's close time.
			cal.set(Calendar.HOUR_OF_DAY, sysDate.getHours() + 1);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
		}
		
		// The close moment is today at the close hour and minute, with seconds and milliseconds
		// zeroed.
		Date closeDate = new Date();
		Calendar closeCal = Calendar.getInstance();
		closeCal.setTime(closeDate);
		closeCal.set(Calendar.MILLISECOND, 0);
		closeCal.set(Calendar.HOUR_OF_DAY, closeTime.getHours());
		closeCal.set(Calendar.MINUTE, closeTime.getMinutes());
		closeCal.set(Calendar.SECOND, 0);
		closeDate = closeCal.getTime();

		DateFormat df = new SimpleDateFormat("HH:mm");
		// 每30分钟一个时间段
		while (cal.getTime().getTime() + 1800000L < closeDate.getTime()) {
			Bucket bucket = new Bucket();
			bucket.setsTime(cal.getTime());
			bucket.setStartTime(df.format(cal.getTime()));
			// The same calendar is advanced between start and end, so each slot's end is the next
			// slot's start.
			cal.add(Calendar.MINUTE, 30);
			bucket.seteTime(cal.getTime());
			bucket.setEndTime(df.format(cal.getTime()));
			listData.add(bucket);
		}
	}
	
	/**
	 * Only resets the flags. The caller must refresh the list for the change to show.
	 */
	public void restData(){
		for (Bucket bucket : listData) {
			bucket.setSelectd(false);
		}
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.time_buckets_item, parent, false);
		}
		Bucket bucket = (Bucket) this.getItem(position);
		TextView tvStartTime = (TextView) convertView.findViewById(R.id.startime);
		TextView tvDivideLine = (TextView) convertView.findViewById(R.id.tvDivideLine);
		tvStartTime.setText(bucket.getStartTime());
		TextView tvEndTime = (TextView) convertView.findViewById(R.id.endtime);
		tvEndTime.setText(bucket.getEndTime());
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_selected);
		convertView.findViewById(R.id.ll_time_buckets);
		// Selected rows show the check image and dark text. Other rows hide the image with
		// INVISIBLE, which keeps its space so the rows stay aligned, and use grey text.
		if(bucket.isSelectd()){
			iv.setVisibility(View.VISIBLE);
			tvStartTime.setTextColor(Color.parseColor("#111111"));
			tvDivideLine.setTextColor(Color.parseColor("#111111"));
			tvEndTime.setTextColor(Color.parseColor("#111111"));
		}else{
			iv.setVisibility(View.INVISIBLE);
			tvStartTime.setTextColor(Color.parseColor("#999999"));
			tvDivideLine.setTextColor(Color.parseColor("#999999"));
			tvEndTime.setTextColor(Color.parseColor("#999999"));
		}
		// A click handler can get the slot back from the row through this tag.
		convertView.setTag(bucket);
		return convertView;
	}
}
