/*
 * Shows the user's comments in a list, one comment_item row per CommentResponseDTO. Callers add
 * rows with addData or empty the list with clear, and getView renders them. Each row shows the
 * commenter, star rating, satisfaction text, comment date, comment text and the products joined by
 * commas. The product strip is hidden when a comment has no products.
 */
package cn.raldavel.fresh.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldavel.fresh.common.dto.CommentResponseDTO;
import cn.raldavel.fresh.user.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的-评论列表显示
 */
public class AllCommentAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<CommentResponseDTO> listData = null;
	/**
	 * Holds the ids of the five star ImageViews in display order, so getView can light the first N
	 * of them in a loop.
	 */
	private List<Integer> listStarId;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public AllCommentAdapter(Context context) {
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must run before any other method, because every method uses listData directly.
		initData();
	}

	/**
	 * 添加一挑数据
	 * 
	 * @param data
	 */
	public void addData(CommentResponseDTO data) {
		// Does not call notifyDataSetChanged, so the caller must notify after adding a batch for
		// the list to redraw.
		listData.add(data);
	}

	/**
	 * 清除
	 */
	public void clear() {
		listData.clear();
		notifyDataSetChanged();
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		listData = new ArrayList<CommentResponseDTO>();
		listStarId = new ArrayList<Integer>();
		listStarId.add(R.id.ivStar1);
		listStarId.add(R.id.ivStar2);
		listStarId.add(R.id.ivStar3);
		listStarId.add(R.id.ivStar4);
		listStarId.add(R.id.ivStar5);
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

	/**
	 * 将数据显示到视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and every field below is set again so no values are left
		// over from a previous comment.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_item, parent,
					false);
		}

		CommentResponseDTO comment = (CommentResponseDTO) getItem(position);

		// 评论用户
		TextView tvCommentUser = (TextView) convertView
				.findViewById(R.id.tvCommentUser);
		tvCommentUser.setText(comment.getCommentUser());

		// 设置星星
		for (int i = 0; i < listStarId.size(); i++) {
			// A star is full when its index is below the rating. For example, a rating of 3 fills
			// indices 0–2 and greys 3–4, a rating of 0 greys all five, and anything above 5 fills
			// all five.
			if (i <= (comment.getStar() - 1)) {
				((ImageView) convertView.findViewById(listStarId.get(i)))
						.setImageResource(R.drawable.star);
			} else {
				((ImageView) convertView.findViewById(listStarId.get(i)))
						.setImageResource(R.drawable.star_gray);
			}
		}

		// 评价
		TextView tvAppraise = (TextView) convertView
				.findViewById(R.id.tvAppraise);
		tvAppraise.setText(comment.getSatisfied());

		// 下单日期
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		TextView tvOrderdate = (TextView) convertView
				.findViewById(R.id.tvOrderdate);
		tvOrderdate.setText(df.format(comment.getCommentDate()));

		// 评论内容
		TextView tvCommentContent = (TextView) convertView
				.findViewById(R.id.tvCommentContent);
		tvCommentContent.setText(comment.getComment());

		if (comment.getProducts().size() > 0) {
			String strProduct = "";
			// The names are joined with a trailing comma, which is then cut off, so ["a","b"]
			// becomes "a,b," and then "a,b".
			for (String p : comment.getProducts()) {
				strProduct += (p + ",");
			}
			if (strProduct.length() > 0) {
				strProduct = strProduct.substring(0, strProduct.length() - 1);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tvProduts);
			tv.setText(strProduct);

			// The llZan strip is shown only when there are products, and hidden otherwise so a
			// recycled row cannot show an old product list.
			convertView.findViewById(R.id.llZan).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.llZan).setVisibility(View.GONE);
		}

		return convertView;
	}
}
