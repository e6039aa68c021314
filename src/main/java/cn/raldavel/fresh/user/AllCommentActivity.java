/*
 * Lists a shop's comments in a ListView and loads them page by page as the user scrolls. loadData
 * asks CommentService for 20 rows, starting at the adapter's current count, for the shop id passed
 * in the launching intent. The canLoad flag is shared by the scroll listener and the request
 * callbacks, so only one request runs at a time. The back arrow closes the screen.
 */
package cn.raldavel.fresh.user;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.raldavel.fresh.common.dto.CommentRequest;
import cn.raldavel.fresh.common.dto.CommentResponseDTO;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.comment.CommentService;
import cn.raldavel.fresh.user.adapter.AllCommentAdapter;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.List;

public class AllCommentActivity extends BaseActivity {
	
	/**
	 * Holds every comment loaded so far, and its row count is the next page's start row.
	 */
	private AllCommentAdapter adapter; 
	/**
	 * Guards loadData so that repeated scroll callbacks cannot start overlapping requests.
	 */
	private boolean  canLoad = true;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_comment);
		adapter = new AllCommentAdapter(this);
	     ListView lvComment= (ListView)findViewById(R.id.lv_allcomment);
	     TextView txtTitle =  (TextView)findViewById(R.id.tvTitle);
			txtTitle.setText("全部评论");
	     lvComment.setAdapter(adapter);
	     // The first page is requested before the scroll listener is attached. The listener's
	     // first call, with 0 + 0 == 0 rows, finds canLoad already false.
	     loadData();
	     lvComment.setOnScrollListener(new OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// True when the last row is on screen; for example, rows 25 to 39 visible out
					// of 40 gives 25 + 15 == 40.
					if((firstVisibleItem + visibleItemCount == totalItemCount) && canLoad){
						loadData();
					}
					
				}
			});
	     
	     findViewById(R.id.ivBack).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AllCommentActivity.this.finish();
			}
		});
		
	}

	private void loadData(){
		if(canLoad){
			// This is set back to true when a non-empty page arrives or the request fails, so an
			// empty page stops further loading.
			canLoad = false;
			 CommentService  commentService = ServiceUtils.getService(AllCommentActivity.this, CommentService.class);
				CommentRequest request = new CommentRequest();
				// Start row equals rows held, so with 40 comments shown the next request asks for
				// rows from 40 on.
				request.setBeginRow(adapter.getCount());
				request.setPageSize(20);
				// The launching intent must carry extras with a "ShopId" long, or getExtras()
				// returns null here.
				request.setShopId(getIntent().getExtras().getLong("ShopId"));
				commentService.commentlist(request, new BussinessCallBack<List<CommentResponseDTO>>() {

					@Override
					public void onSuccess(ResponseInfo<List<CommentResponseDTO>> response) {
						if(response.result.size()>0){
							for(CommentResponseDTO data: response.result){
								adapter.addData(data);
							}
							adapter.notifyDataSetChanged();
							canLoad = true;
						}
					}

					@Override
					public void onBussinessException(int errorCode,
							String errorMessage) {
						canLoad = true; // a failed page can be asked for again
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure also re-enables loading, so the next scroll to the
						// bottom retries the same page.
						canLoad = true;
					}
				});
		}
	}

}
