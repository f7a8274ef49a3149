/*
 * Lists stored LinkInfo codes and lets the user add, edit, delete or copy each one.
 * loadData(false) reads the database synchronously; it runs at start-up, after LinkAddActivity
 * returns RESULT_OK and after a delete. loadData(true) runs HttpTask, which calls queryLinkList
 * and then takes the DAO's getLinkList() as the new data. The static MgrUtilDao.useMyListView flag
 * chooses the progress UI: either a list footer with pull-to-refresh and scroll-to-end loading, or
 * a modal dialog. The adapter reads the data field on each call, so each reload replaces that list
 * and calls notifyDataSetChanged.
 */
package com.miralor.aslfmgr.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miralor.aslfmgr.dao.MgrUtilDao;
import com.miralor.aslfmgr.info.LinkInfo;

import java.util.List;
import java.util.Vector;

import net.miralor.aslfmgr.R;

public class LinkListActivity extends Activity {
	/**
	 * Replaced as a whole on each reload rather than edited in place; the adapter reads this field
	 * directly.
	 */
	List<LinkInfo> data=new Vector<LinkInfo>();
	ListViewAdapter mAdapter = null;
	MyListView list=null;
	
	/**
	 * Both request codes hold 0; onActivityResult checks REQ_CODE_ADDUPDATE.
	 */
	public static final int REQ_CODE_ADDUPDATE = 0x0000;
	public static final int REQ_ADD  = 0x0000;
	/**
	 * Reset to 1 at init and on pull refresh, and incremented after each successful network load.
	 */
	int page=1;  
	Button btnLoadMore;
    private TextView moreTextView;
    /**
     * Only addPageMore creates moreTextView and loadProgressBar, so both are null unless
     * useMyListView is set; every use checks that flag.
     */
    private LinearLayout loadProgressBar;
    private static final int MSG_PAGE_LOAD = 0x00;
    private int visibleLast = 0; //最后的可视项索引
    private int visibleCount = 0; //可视项数
    
    HttpTask task = null;
    
    private int pageSize=10;	//每页显示总数
	
	/** 加载窗口. */
    private static final int DIALOG_LOAD = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initialize
		super.onCreate(savedInstanceState);
		setContentView(R.layout.link_list);
		
		init();
	}

	private void init(){
		page=1;
		list = (MyListView)findViewById(R.id.linklist_lv_list);  
		mAdapter = new ListViewAdapter(this);
 		list.setAdapter(mAdapter);
 		// The footer, pull-to-refresh and scroll loading are wired only when the custom list view
 		// is enabled.
 		if(MgrUtilDao.useMyListView){
	 		addPageMore();
	 		list.setOnRefreshListener(new MyListView.OnRefreshListener(){
	 			@Override
	 			public void onRefresh() {
	 				page=1;
	 				loadData(true);
	 			}
	 		});
	 		list.setOnScrollListener(new AbsListView.OnScrollListener(){
	 			@Override
	 			public void onScrollStateChanged(AbsListView view, int scrollState) {
	 				// Example: with 10 rows, lastIndex is 10, the footer's position; if row 3 is
	 				// first and 8 items are visible, visibleLast is 10, so stopping there starts a
	 				// network reload, and only once scrolling goes idle.
	 				int itemsLastIndex = mAdapter.getCount() -1;
	                int lastIndex = itemsLastIndex + 1;
	                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLast >= lastIndex) {
	                	loadData(true);
	                }
	 			}
	 			@Override
	 			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	 				visibleCount = visibleItemCount;
	                // Cached here because onScrollStateChanged receives no positions of its own.
	                visibleLast = firstVisibleItem + visibleItemCount - 1;
	 			}
	 		});
 		}
 		
 		ImageView btnRefresh = (ImageView)findViewById(R.id.linklist_btn_refresh);
 		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onRefresh();
			}
		});
 		
		ImageView btnAdd = (ImageView)findViewById(R.id.linklist_btn_add);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onUpdate(null);
			}
		});
		
		// The first fill comes from the local database; the network is queried only on refresh.
		loadData(false);
	}
	
	private void onRefresh(){
		loadData(true);
	}
	
	/**
	 * Passing null still puts a linkInfo key, and LinkAddActivity reads that null value as add
	 * mode.
	 */
	private void onUpdate(LinkInfo linkInfo){
		Bundle bundle = new Bundle();
        bundle.putSerializable("linkInfo", linkInfo);
        Intent intent = new Intent(this, LinkAddActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_CODE_ADDUPDATE);
	}
	
	/**
	 * Only the code, not the name, is copied to the clipboard.
	 */
	private void onCopy(LinkInfo linkInfo){
		ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE); 
		cmb.setText(linkInfo.getLinkUrl()); 
		
		Toast.makeText(this, "商家识别码信息已复制到剪贴板", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// LinkAddActivity sets RESULT_OK only after a successful save, so only then is the list
		// reloaded from the database.
		if (requestCode == REQ_CODE_ADDUPDATE && resultCode == RESULT_OK) {
			//刷新
            loadData(false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if(id==DIALOG_LOAD){
			ProgressDialog progress = ProgressDialog.show(LinkListActivity.this, "处理中..", "正在处理中，请稍后....", 
		    		true, true);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					// A cancel before any network load has begun is ignored.
					if(LinkListActivity.this.task==null){
						return;
					}
					LinkListActivity.this.task.cancel(true);
				}
			});
			return progress;
	    }
	    return super.onCreateDialog(id);
	}
	
	/**
	 * 后台加载商家识别码列表.
	 */
	class HttpTask extends AsyncTask<String, String, String> {
		private Context context;
		public HttpTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			// An empty string marks success and null marks failure; onPostExecute replaces the
			// list only on a non-null result.
			String result = "";
			try{
				MgrUtilDao.getInstance(LinkListActivity.this).queryLinkList(true);
				result = "";
			} catch (Exception e) {
				// Errors go through publishProgress so that the toast runs on the UI thread.
				publishProgress("发生错误：" + e.getMessage());
				result = null;
			}
			return  result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// Mirrors loadData, which shows the dialog only when the custom list view is off.
			if(!MgrUtilDao.useMyListView){
				LinkListActivity.this.dismissDialog(DIALOG_LOAD);
			}
			
			if(result!=null){
				MgrUtilDao dao = MgrUtilDao.getInstance(LinkListActivity.this);
				LinkListActivity.this.data=dao.getLinkList();
				
				LinkListActivity.this.page++;
				
				// An empty result is still applied, so the list clears and a toast reports no
				// data.
				if(data.size()==0)
		 			Toast.makeText(LinkListActivity.this, "查询无数据", Toast.LENGTH_LONG).show();
	 		}
			
			// Runs on failure too, so the refresh header and footer are reset even when the list
			// is unchanged.
			mAdapter.notifyDataSetChanged();
			list.onRefreshComplete();
			if(MgrUtilDao.useMyListView){
				moreTextView.setVisibility(View.VISIBLE);
	            loadProgressBar.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			Toast.makeText(LinkListActivity.this, values[0], Toast.LENGTH_SHORT).show();
			super.onProgressUpdate(values);
		}
	}
	
	/**
	 * With isNew false, the database is read on the calling thread and the list refreshes at once.
	 * With isNew true, progress is shown and a fresh HttpTask starts, after any unfinished one is
	 * cancelled so only one load runs.
	 */
	private void loadData(boolean isNew){
		try {
		    if (!isNew) {
		    	MgrUtilDao dao = MgrUtilDao.getInstance(this);
				this.data=dao.queryLinkListFromDB();
				mAdapter.notifyDataSetChanged();
				list.onRefreshComplete();
		    } else{
		    	if(MgrUtilDao.useMyListView){
		    		moreTextView.setVisibility(View.GONE);
		            loadProgressBar.setVisibility(View.VISIBLE);
		    	} else{
		    		showDialog(DIALOG_LOAD);
		    	}
		    	
		    	if(this.task != null && this.task.getStatus()!=AsyncTask.Status.FINISHED)
					this.task.cancel(true);
				this.task = new HttpTask(this);
				this.task.execute();
		    }
		 
		} catch (Exception e) {
		    Toast.makeText(this, "数据加载错误," + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
     * 增加加载更多共用页面
     */
    private void addPageMore() {
    	LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.list_load, null);
        moreTextView = (TextView)view.findViewById(R.id.more_id);
        loadProgressBar = (LinearLayout)view.findViewById(R.id.load_id);
        moreTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	loadData(true);
            }
        });
        // The footer takes the list position right after the data rows, which the scroll check in
        // init relies on.
        list.addFooterView(view);
    }
    
    /**
     * After confirmation, deletes by the entry's database id and reloads from the database; on
     * failure the list is left as it was and the error is shown.
     */
    private void onDelete(LinkInfo linkInfo){
		new AlertDialog.Builder(this).setTitle("删除")
		.setMessage("是否确认删除？")
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {// 设置取消按钮
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).setPositiveButton("确认", new DialogInterface.OnClickListener() {// 设置确定按钮
			public void onClick(DialogInterface dialog, int whichButton) {
				try{
					MgrUtilDao.getInstance(LinkListActivity.this).deleteLinkInfoByDbId(linkInfo.getDbId());
					Toast.makeText(LinkListActivity.this, "删除商家识别码成功", Toast.LENGTH_SHORT).show();
					//刷新
					loadData(false);
				} catch(Exception e){
					Toast.makeText(LinkListActivity.this, "删除商家识别码错误，"+e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}).create().show();
	}
	
	
	public class ListViewAdapter extends BaseAdapter {   
		private Context context;
		private LayoutInflater layout_inflater;

		public ListViewAdapter(Context context) {
			this.context = context;
			layout_inflater=(LayoutInflater) LinkListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// New rows get their child views and click listeners once; recycled rows reuse them
			// through the holder stored in the tag.
			if (view == null) {
				view = layout_inflater.inflate(R.layout.link_list_item, null);
				TextView tvLinkName = (TextView)view.findViewById(R.id.linklist_tv_name);
				TextView tvLinkUrl = (TextView)view.findViewById(R.id.linklist_tv_linkurl);
				ImageView ivEdit = (ImageView)view.findViewById(R.id.linklist_btn_edit);
				ImageView ivDelete = (ImageView)view.findViewById(R.id.linklist_btn_delete);
				ImageView ivCopy = (ImageView)view.findViewById(R.id.linklist_btn_copy);
				
				holder =new ViewHolder();
				holder.tvLinkName = tvLinkName;
				holder.tvLinkUrl = tvLinkUrl;
				holder.ivEdit	 = ivEdit;
				holder.ivDelete	 = ivDelete;
				holder.ivCopy	 = ivCopy;
				// The listeners read the tag at click time, so a recycled row always acts on the
				// entry bound to it last.
				holder.ivEdit.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						LinkInfo linkInfo = (LinkInfo)view.getTag();
						onUpdate(linkInfo);
					}
				});
				holder.ivDelete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						LinkInfo linkInfo = (LinkInfo)view.getTag();
						onDelete(linkInfo);
					}
				});
				holder.ivCopy.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						LinkInfo linkInfo = (LinkInfo)view.getTag();
						onCopy(linkInfo);
					}
				});
				
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			LinkInfo linkInfo = data.get(position);
			// Only local entries can be edited, while delete and copy are shown for every entry;
			// INVISIBLE keeps the button's space so rows stay aligned.
			holder.ivEdit.setVisibility(linkInfo.isLocal()?View.VISIBLE:View.INVISIBLE);
			holder.tvLinkName.setText(linkInfo.getName());
			holder.tvLinkUrl.setText(linkInfo.getLinkUrl());
			holder.ivEdit.setTag(linkInfo);
			holder.ivDelete.setTag(linkInfo);
			holder.ivCopy.setTag(linkInfo);
	
			return view;
		}

		 /**
		  * A scratch field that getView reassigns on every call before using it.
		  */
		 private ViewHolder holder;
		 class ViewHolder {
			 TextView tvLinkName;
			 TextView tvLinkUrl;
			 ImageView ivEdit;
			 ImageView ivDelete;
			 ImageView ivCopy;
	    }
	}
}
