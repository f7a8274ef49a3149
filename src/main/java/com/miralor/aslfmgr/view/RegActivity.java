/*
 * A registration screen that loads province and city lists from the server in the background, then
 * takes account details and sends them. Both the load and the registration run through HttpTask,
 * with taskType choosing which one, while a cancellable progress dialog is shown. Picking a
 * province rebuilds the city list for that province. reg() checks the fields in order and stops at
 * the first failure with a toast. It then turns the spinner positions into province and city codes
 * by indexing the MgrUtilDao lists, so the spinner contents must keep the same order as those
 * lists.
 */
package com.miralor.aslfmgr.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.miralor.aslfmgr.dao.MgrUtilDao;
import com.miralor.aslfmgr.info.CityInfo;
import com.miralor.aslfmgr.info.RegInfo;

import java.util.List;
import java.util.Vector;

import net.miralor.aslfmgr.R;

public class RegActivity extends Activity {
	// 进度对话框
	private static final int DIALOG_LOAD = 1;

	MyImageButton btnCancel = null;
	MyImageButton btnReg = null;
	EditText etUsername = null;
	EditText etPasswd = null;
	EditText etPasswd1 = null;
	EditText etCompanyname = null;
	EditText etRealname = null;
	EditText etTel = null;

	Spinner spProv = null;
	ArrayAdapter<String> pAdapter;

	Spinner spCity = null;
	ArrayAdapter<String> cAdapter;

	/**
	 * Filled by reg() before the update task starts, then read by doInBackground on the worker
	 * thread.
	 */
	RegInfo regInfo = null;

	/**
	 * At most one task is meant to be in flight: loadData cancels an unfinished one before
	 * replacing it, and the progress dialog's cancel also cancels it.
	 */
	HttpTask task = null;

	/**
	 * Backing lists handed to the adapters. They are changed in place with clear and addAll and
	 * then notifyDataSetChanged is called, so they must never be reassigned.
	 */
	List<String> provStrList = new Vector<String>();
	List<String> cityStrList = new Vector<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 没有标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.reg);

		init();

	}

	private void init() {
		btnCancel = (MyImageButton) findViewById(R.id.reg_btn_cancel);
		btnReg = (MyImageButton) findViewById(R.id.reg_btn_reg);
		etUsername = (EditText) findViewById(R.id.reg_username);
		etPasswd = (EditText) findViewById(R.id.reg_passwd);
		etPasswd1 = (EditText) findViewById(R.id.reg_passwd1);
		etCompanyname = (EditText) findViewById(R.id.reg_companyname);
		etRealname = (EditText) findViewById(R.id.reg_realname);
		etTel = (EditText) findViewById(R.id.reg_tel);

		spProv = (Spinner) findViewById(R.id.reg_sp_prov);
		spCity = (Spinner) findViewById(R.id.reg_sp_city);

		provStrList.clear();
		pAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, provStrList);
		pAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spProv.setAdapter(pAdapter);
		spProv.setOnItemSelectedListener(new ProvSpinnerSelectedListener());
		spProv.setVisibility(View.VISIBLE);

		cityStrList.clear();
		cAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, cityStrList);
		cAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCity.setAdapter(cAdapter);
		spCity.setOnItemSelectedListener(new CitySpinnerSelectedListener());
		spCity.setVisibility(View.VISIBLE);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RegActivity.this.finish();
			}

		});

		btnReg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reg();
			}
		});

		// 如果点击软键盘以外的地方，软键盘消失
		findViewById(R.id.reg_bg).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
			}
		});
		
		// The first load fills the province and city spinners; until it finishes, both spinners
		// are empty.
		loadData(HttpTask.TASK_TYPE_LOAD);
	}

	/**
	 * Shows the progress dialog before starting; onPostExecute dismisses it whether the task
	 * succeeded or failed.
	 */
	private void loadData(int taskType) {
		showDialog(DIALOG_LOAD);
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}
		task = new HttpTask(this);
		task.setTaskType(taskType);
		task.execute();
	}

	private void reg() {
		String username = etUsername.getText().toString().trim();
		// Counts length after trimming, so "  abc " is 3 characters and is rejected.
		if (username.equals("") || username.length() < 4) {
			Toast.makeText(this, "请输入账号，长度不小于4位", Toast.LENGTH_SHORT).show();
			return;
		}

		String passwd = etPasswd.getText().toString().trim();
		// Trimmed as well, so leading and trailing spaces are never part of the password that is
		// sent.
		if (passwd.equals("") || passwd.length() < 6) {
			Toast.makeText(this, "请输入密碼，长度不小于6位", Toast.LENGTH_SHORT).show();
			return;
		}

		String passwd1 = etPasswd1.getText().toString().trim();
		if (passwd1.equals("")) {
			Toast.makeText(this, "请再次输入密碼", Toast.LENGTH_SHORT).show();
			return;
		}

		// Compares the trimmed forms, so "secret1" and "secret1 " count as equal.
		if (!passwd.equals(passwd1)) {
			Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
			return;
		}

		String companyname = etCompanyname.getText().toString().trim();
		if (companyname.equals("")) {
			Toast.makeText(this, "请输入影楼名称", Toast.LENGTH_SHORT).show();
			return;
		}

		String realname = etRealname.getText().toString().trim();
		if (realname.equals("")) {
			Toast.makeText(this, "请输入联系人", Toast.LENGTH_SHORT).show();
			return;
		}

		String tel = etTel.getText().toString().trim();
		if (tel.equals("")) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}

		// Built before the province and city checks; if those fail, no task starts and the object
		// is rebuilt on the next attempt.
		regInfo = new RegInfo();
		regInfo.setUsername(username);
		regInfo.setPasswd(passwd);
		regInfo.setCompanyname(companyname);
		regInfo.setRealname(realname);
		regInfo.setTel(tel);

		// 获得省代码
		int providx = spProv.getSelectedItemPosition();
		if (providx < 0) {
			Toast.makeText(this, "请选择省份", Toast.LENGTH_SHORT).show();
			return;
		}

		MgrUtilDao udao = MgrUtilDao.getInstance(RegActivity.this);
		// The spinner shows getProvStrList, so the same position in getProvList must point to the
		// same province.
		CityInfo pinfo = udao.getProvList().get(providx);
		regInfo.setProv(pinfo.getCode());

		int cityidx = spCity.getSelectedItemPosition();
		if (cityidx < 0) {
			Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();
			return;
		}
		// The city index is resolved against the list for the chosen province code, matching what
		// the province listener loaded into the spinner.
		CityInfo cinfo = udao.getCityListByPcode(pinfo.getCode()).get(cityidx);
		regInfo.setCity(cinfo.getCode());

		loadData(HttpTask.TASK_TYPE_UPDATE);
	}

	/**
	 * Only acts when the username or password field has focus; it hides that field's cursor as
	 * well as the keyboard.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		if (etUsername.isFocused()) {
			etUsername.setCursorVisible(false);
			imm.hideSoftInputFromWindow(etUsername.getWindowToken(), 0);
		}

		if (etPasswd.isFocused()) {
			etPasswd.setCursorVisible(false);
			imm.hideSoftInputFromWindow(etPasswd.getWindowToken(), 0);
		}
	}

	/*
	 * 监听键盘按下事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On confirm, any task is cancelled before the activity finishes, so no result arrives for a
	 * closed screen.
	 */
	private void showQuitAlert() {
		new AlertDialog.Builder(RegActivity.this).setTitle("退出")
				.setIcon(R.drawable.ic_launcher).setMessage("是否确认退出？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (task != null) {
							task.cancel(true);
						}
						RegActivity.this.finish();
					}

				}).create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 异步处理进度框
	 */
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_LOAD) {
			final ProgressDialog pd = ProgressDialog.show(this, "处理中..",
					"处理中，请稍后....", true, true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					if (task == null)
						return;
					task.cancel(true);
				}
			});
			return pd;
		}

		return super.onCreateDialog(id);
	}

	/**
	 * 异步处理类
	 * 
	 */
	class HttpTask extends AsyncTask<String, String, String> {
		private Context context = null;

		public static final int TASK_TYPE_UPDATE = 0;
		public static final int TASK_TYPE_LOAD = 1;

		/**
		 * Defaults to registration; loadData always sets the type explicitly.
		 */
		private int taskType = TASK_TYPE_UPDATE;

		public HttpTask(Context context) {
			this.context = context;
		}

		// 运行在UI线程中，在调用doInBackground()之前被调用
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		// 后台运行的方法，可以运行非UI线程，可以执行耗时的方法
		@Override
		protected String doInBackground(String... args) {
			try {
				// The DAO calls run off the UI thread, and any exception ends the task with a null
				// result.
				MgrUtilDao udao = MgrUtilDao.getInstance(RegActivity.this);
				if (taskType == TASK_TYPE_UPDATE) {
					udao.reg(regInfo);
				} else {
					udao.queryCityListFromServer();
				}
			} catch (Exception e) {
				// The error text goes through publishProgress because the toast must be shown on
				// the UI thread, in onProgressUpdate.
				this.publishProgress("发生错误：" + e.getMessage());
				return null;
			}
			return "";

		}

		// 显示错误信息
		protected void onProgressUpdate(String... values) {
			Toast.makeText(RegActivity.this, values[0], Toast.LENGTH_SHORT).show();
			super.onProgressUpdate(values);
		}

		// 当任务被取消时
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		// 当后台操作结束时，此方法将会被调用，计算结果将做为参数传递到此方法中，直接将结果显示到UI组件上。
		@Override
		protected void onPostExecute(String result) {
			// Dismissed for both outcomes, so a failed load or registration does not leave the
			// dialog on screen.
			dismissDialog(DIALOG_LOAD);

			if (result != null) {
				if (taskType == TASK_TYPE_UPDATE) {
					Toast.makeText(RegActivity.this, "注册成功", Toast.LENGTH_SHORT)
							.show();
					RegActivity.this.finish();
				} else {
					MgrUtilDao udao = MgrUtilDao.getInstance(RegActivity.this);

					provStrList.clear();
					provStrList.addAll(udao.getProvStrList());

					// The initial city list is that of the first province, matching the selection
					// of position 0 below.
					CityInfo info = udao.getProvList().get(0);

					cityStrList.clear();
					cityStrList.addAll(udao.getCityStrListByPcode(info
							.getCode()));


					if (provStrList.size() > 0) {
						// Selecting in code can also trigger ProvSpinnerSelectedListener, which
						// rebuilds the city list for that province.
						spProv.setSelection(0, true);
					}
					if (cityStrList.size() > 0) {
						spCity.setSelection(0, true);
					}
					// Needed because the backing lists were changed in place above.
					pAdapter.notifyDataSetChanged();
					cAdapter.notifyDataSetChanged();
					Toast.makeText(RegActivity.this, "获得省市信息成功",
							Toast.LENGTH_SHORT).show();
				}
			}

			super.onPostExecute(result);
		}

		public int getTaskType() {
			return taskType;
		}

		public void setTaskType(int taskType) {
			this.taskType = taskType;
		}

	}

	/**
	 * Replaces the city list with the cities of the selected province's code and moves the city
	 * spinner back to its first entry.
	 */
	class ProvSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			MgrUtilDao udao = MgrUtilDao.getInstance(RegActivity.this);
			CityInfo info = udao.getProvList().get(pos);
			cityStrList.clear();
			cityStrList.addAll(udao.getCityStrListByPcode(info.getCode()));
			if (cityStrList.size() > 0) {
				spCity.setSelection(0, true);
			}
			pAdapter.notifyDataSetChanged();
			cAdapter.notifyDataSetChanged();

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}
	
	/**
	 * City picks need no handling here: reg() reads the city spinner's position directly.
	 */
	class CitySpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

}
