/*
 * Edits one LinkInfo entry: a "linkInfo" extra in the launching intent selects edit mode, and a
 * missing one selects add mode. The user types or scans a code, with the scan screen's result
 * filling the URL field. update() then validates, writes through MgrUtilDao, returns RESULT_OK to
 * the caller and finishes. The DAO's useCodeList flag decides whether the name field is shown and
 * required, and whether a new code also becomes the stored setting. updateData() starts HttpTask
 * under a loading dialog, and cancelling that dialog cancels the running task.
 */
package com.miralor.aslfmgr.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.miralor.aslfmgr.dao.MgrUtilDao;
import com.miralor.aslfmgr.info.LinkInfo;

import net.miralor.aslfmgr.R;

public class LinkAddActivity extends Activity{
	EditText etName;
	EditText etLinkUrl;
	
	/**
	 * Holds the entry being edited; in add mode it stays null until update() creates it.
	 */
	LinkInfo linkInfo = null;
	/**
	 * True when no linkInfo extra arrived; update() uses it to choose between insert and update.
	 */
	boolean isAdd=false;
	
	HttpTask task = null;
	
	/** 加载窗口. */
    private static final int DIALOG_LOAD = 1;
	
	/**
	 * Request code for the scan screen; onActivityResult matches it to copy the scanned code into
	 * the URL field.
	 */
	public static final int REQUEST_SETTING_SCAN = 0x0000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initialize
		super.onCreate(savedInstanceState);
		setContentView(R.layout.link_add);
		
		init();
	}
	
	private void init(){
		View view = findViewById(R.id.linkadd_tr_name);
		// With useCodeList on, the name row is visible and update() requires a name; otherwise the
		// row is hidden and the name may be empty.
		if(MgrUtilDao.getInstance(this).useCodeList){
			view.setVisibility(View.VISIBLE);
		}else{
			view.setVisibility(View.GONE);
		}
		
		etName = (EditText)findViewById(R.id.linkadd_et_name);
		etLinkUrl = (EditText)findViewById(R.id.linkadd_et_linkurl);
		ImageButton btn = (ImageButton)findViewById(R.id.linkadd_btn_ok);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				update();
			}
		});
		
		ImageButton btnScan = (ImageButton)findViewById(R.id.linkadd_btn_scan);
		btnScan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LinkAddActivity.this, CaptureSettingActivity.class);
				startActivityForResult(intent, REQUEST_SETTING_SCAN);
			}
		});
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle==null){
			isAdd=true;
		} else{
			// A missing bundle and a bundle whose linkInfo is null, as LinkListActivity's add
			// button sends, both lead to add mode.
			linkInfo = (LinkInfo)bundle.getSerializable("linkInfo");
			if(linkInfo==null){
				isAdd=true;
			} else{
				isAdd=false;
				etName.setText(linkInfo.getName());
				etLinkUrl.setText(linkInfo.getLinkUrl());
			}
		}
		
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_SETTING_SCAN:
			if (resultCode == RESULT_OK) {
				// Only a RESULT_OK return is read, and it is expected to carry a scanId extra;
				// cancelling the scan leaves the field unchanged.
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("scanId");
				Toast.makeText(this, "扫描商家身份识别码:" + scanResult, Toast.LENGTH_LONG)
						.show();
				etLinkUrl.setText(scanResult);
			}
			break;
		case 1:
		default:
			break;
		}
	}
	
	private void update(){
		//商家名称
		String name = etName.getText().toString().trim();
		//是否使用吗
		MgrUtilDao dao = MgrUtilDao.getInstance(this);
		// The name is checked only when code lists are used, while the code is always required;
		// both values are trimmed first, so whitespace-only input is rejected.
		if(dao.useCodeList && TextUtils.isEmpty(name)){
			Toast.makeText(this, "请输入商家名称", Toast.LENGTH_SHORT).show();
			return;
		}
		//代码
		String linkurl = etLinkUrl.getText().toString().trim();
		if(TextUtils.isEmpty(linkurl)){
			Toast.makeText(this, "请输入商家识别码", Toast.LENGTH_SHORT).show();
			return;
		}

		try{
			if(isAdd){
				linkInfo=new LinkInfo();
				linkInfo.setName(name);
				linkInfo.setLinkUrl(linkurl);
				dao.insertLinkInfo(linkInfo);
				
				Toast.makeText(this, "新增商家识别码成功", Toast.LENGTH_SHORT).show();
				
				// Without code lists, a newly added code is also stored as the current code and
				// the settings are saved.
				if(!dao.useCodeList){
					dao.setCode(linkurl);
					dao.saveSetting();
				}
				
			} else{
				// Edit mode changes the object read from the intent and writes it back through
				// updateLinkInfo.
				linkInfo.setName(name);
				linkInfo.setLinkUrl(linkurl);
				dao.updateLinkInfo(linkInfo);
				Toast.makeText(this, "更新商家识别码成功", Toast.LENGTH_SHORT).show();
			}
			// RESULT_OK makes LinkListActivity reload its list from the database.
			this.setResult(Activity.RESULT_OK, new Intent());
			this.finish();
		} catch(Exception e){
			Toast.makeText(this, "更新错误，"+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows the loading dialog first so that onPostExecute's dismissDialog has a dialog to close;
	 * an unfinished earlier task is cancelled so only one runs.
	 */
	private void updateData(int type){
		showDialog(DIALOG_LOAD);
		if(this.task != null && this.task.getStatus()!=AsyncTask.Status.FINISHED)
			this.task.cancel(true);
		this.task = new HttpTask(this);
		this.task.setTaskType(type);
		this.task.execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	
	class HttpTask extends AsyncTask<String, String, String> {
		private Context context;
		public static final int TASK_TYPE_UPDATE = 0;
		public static final int TASK_TYPE_LOAD   = 1;
		private int taskType=0;
		
		public HttpTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			// Returns an empty string, which is non-null, so an update-type task always takes the
			// success branch in onPostExecute.
			return "";
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismisses unconditionally; a cancelled AsyncTask calls onCancelled instead of
			// onPostExecute, so on a cancel the dialog closes through its own cancel handling.
			LinkAddActivity.this.dismissDialog(DIALOG_LOAD);
			// Success requires TASK_TYPE_UPDATE and a non-null result, after which the screen is
			// left through onBackPressed.
			if(taskType==TASK_TYPE_UPDATE && result!=null){
				Toast.makeText(LinkAddActivity.this, "申请V币成功", Toast.LENGTH_SHORT).show();
				LinkAddActivity.this.onBackPressed();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Shows the first published message as a toast on the UI thread.
			Toast.makeText(LinkAddActivity.this, values[0], Toast.LENGTH_SHORT).show();
			super.onProgressUpdate(values);
		}

		public int getTaskType() {
			return taskType;
		}

		public void setTaskType(int taskType) {
			this.taskType = taskType;
		}
	}
	
	/** 
     * 创建窗口事件. 
     *  
     * @param id 窗口ID 
     * @return 返回要创建的窗口对象 
     */  
    @Override
    protected Dialog onCreateDialog(int id) {
    	if(id==DIALOG_LOAD){
			// The dialog is shown on the parent activity's window, so this code depends on the
			// screen being embedded in one.
			ProgressDialog progress = ProgressDialog.show(LinkAddActivity.this.getParent(), "处理中..", "正在更新数据，请稍后....", 
		    		true, true);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					// A cancel before any task exists does nothing; otherwise the task is
					// interrupted with cancel(true).
					if(LinkAddActivity.this.task==null){
						return;
					}
					LinkAddActivity.this.task.cancel(true);
				}
			});
			return progress;
	    }
	    return super.onCreateDialog(id);
	} 
	
	class CompanyIdSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {			
		}

		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}
}
