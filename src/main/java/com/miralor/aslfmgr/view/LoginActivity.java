/*
 * Presents the login screen: it fills the credential fields from the stored settings held by the
 * MgrUtilDao singleton, lists the saved merchant links in a spinner, and opens the share,
 * registration and settings screens. Pressing login copies the trimmed field text into activity
 * fields, shows a progress dialog and starts HttpTask, which calls MgrUtilDao.login off the UI
 * thread. On success it checks for a newer app version and either asks the user to download it or
 * moves on to MessageActivity. onResume reloads the link list each time, and picking a link saves
 * its URL and database id as the current code before the label is refreshed.
 */
package com.miralor.aslfmgr.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.miralor.aslfmgr.dao.MgrUtilDao;
import com.miralor.aslfmgr.info.LinkInfo;
import com.miralor.aslfmgr.info.UserInfo;
import com.miralor.utils.Utils;

import java.util.List;
import java.util.Vector;

import net.miralor.aslfmgr.R;

public class LoginActivity extends Activity {
	/** 登录对话框 **/
	private static final int DIALOG_LOGIN = 1;
	/**
	 * Request codes that onActivityResult uses to tell a scan result from a link-add result.
	 */
	public static final int REQUEST_SETTING_SCAN = 0;
	public static final int REQUEST_SETTING_ADDLINK = 1;

	MyImageButton btnLogin;
	MyImageButton btnReg;
	EditText etUsername;
	EditText etPasswd;
	EditText etMerchantCode ;
	/**
	 * Snapshot of the trimmed field text written by login() before the task starts; HttpTask reads
	 * these on its background thread rather than touching the views.
	 */
	String username = "";
	String passwd = "";
	String code = "";
	/**
	 * Reset to true in init() and never changed in the code shown, so every login asks the DAO to
	 * remember the credentials.
	 */
	boolean isRemember = true;
	boolean isOffline = false;
	/** 商户识别码 **/
	TextView tvCode = null;
	Spinner spLoginType = null;
	/**
	 * At most one login task is kept; login() cancels an unfinished one before starting another.
	 */
	HttpTask task = null;
	CheckBox cbOffline;
	Spinner spLinkName;
	ArrayAdapter<String> linkAdapter;
	/**
	 * Backing list of linkAdapter, cleared and refilled in place so notifyDataSetChanged sees the
	 * new names.
	 */
	List<String> linkNameList=new Vector<String>();
	/** 登录控制 **/
	String[] loginTypeList = { "个性定制", "免费体验"};
	LinkInfo curLinkInfo=null;
	/**
	 * Indexed by spinner position in LinkNameSpinnerSelectedListener, so its order has to match
	 * the names shown in spLinkName.
	 */
	List<LinkInfo> linkList=new Vector<LinkInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		init();
	}

	private void init() {
		btnLogin = (MyImageButton) this.findViewById(R.id.login_btn_login);
		btnReg = (MyImageButton) this.findViewById(R.id.login_btn_reg);
		etUsername = (EditText) this.findViewById(R.id.login_username);
		etPasswd = (EditText) this.findViewById(R.id.login_passwd);
		etMerchantCode=(EditText) this.findViewById(R.id.login_merchantCode);
		isRemember=true;

		// 改变按钮的状态
		cbOffline = (CheckBox) this.findViewById(R.id.login_cb_offline);
		// Only enables or disables the controls; the offline flag itself is read back from the DAO
		// in initLoginType and is not saved here.
		cbOffline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						spLoginType.setEnabled(!isChecked);
						setEnable(!isChecked);
					}
				});
		cbOffline.setChecked(false);
		isOffline = false;

		spLoginType = (Spinner) this.findViewById(R.id.login_sp_logintype);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, loginTypeList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spLoginType.setAdapter(adapter);
		spLoginType.setOnItemSelectedListener(new LoginTypeSpinnerSelectedListener());

		// 处理登录请求
		btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		// 处理注册请求
		btnReg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						RegActivity.class);
				startActivity(intent);
			}
		});

		// 隐藏键盘
		this.findViewById(R.id.login_bg).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						hideKeyboard();
					}
				});

		// 分享按钮
		TextView tvShare = (TextView) this.findViewById(R.id.login_tv_share);
		tvShare.setVisibility(View.INVISIBLE);
		tvShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				sendIntent.putExtra(
						Intent.EXTRA_TEXT,
						"推荐您使用微助手，很不错，点击网址免费安装\r\n"
								+ "http://www.app-vendor.example/download/wzs.htm" + "\r\n");
				sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 
				startActivity(Intent.createChooser(sendIntent, "分享"));
			}
		});

		// 处理分享
		ImageButton imgbtnShare = (ImageButton) LoginActivity.this
				.findViewById(R.id.login_btn_share);
		imgbtnShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MgrUtilDao util = MgrUtilDao.getInstance(LoginActivity.this);
				String result = "";
				if (TextUtils.isEmpty(util.getDownloadlink())) {
					result = "尚未初始化，请登录后完成初始化";
				} else {
					result = util.getDownloadlink();
				}
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				sendIntent.putExtra(Intent.EXTRA_TEXT, result);
				sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(sendIntent, "分享"));
			}
		});

		// 处理设置请求
		ImageButton btnSetting = (ImageButton) this
				.findViewById(R.id.login_btn_setting);
		btnSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MgrUtilDao util=MgrUtilDao.getInstance(LoginActivity.this);
				// The DAO flag picks between the full link list screen and the add-link screen,
				// which returns a result so the code label can be refreshed.
				if(util.useCodeList){
					// 进入到设置界面
					Intent intent = new Intent(LoginActivity.this,
							LinkListActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(LoginActivity.this,
							LinkAddActivity.class);
					startActivityForResult(intent, REQUEST_SETTING_ADDLINK);
				}
			}
		});

		// 点击重新进行设置
		tvCode = (TextView) this.findViewById(R.id.login_tv_code);
		tvCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						LinkAddActivity.class);
				startActivityForResult(intent, REQUEST_SETTING_ADDLINK);
			}
		});

		// Fills the code label before the link spinner exists; the spinner itself is filled later
		// by loadCodeData in onResume.
		setCode();
		
		// 添加商码中下拉菜单项目
		spLinkName = (Spinner) this.findViewById(R.id.login_sp_code);
		linkAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, linkNameList);
		linkAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spLinkName.setAdapter(linkAdapter);
		spLinkName.setOnItemSelectedListener(new LinkNameSpinnerSelectedListener());
		
		// A negative index makes initLoginType use the login type stored in the DAO rather than a
		// spinner position.
		initLoginType(-1);
	}

	/** 载入编码 **/
	private void loadCodeData() {
		try {
			MgrUtilDao mgrUtil = MgrUtilDao.getInstance(LoginActivity.this);
			// Kept as the list the link spinner listener indexes into, while the names shown come
			// from the DAO's cached list.
			linkList=mgrUtil.queryLinkListFromDB();
			/** 刷新数据，设置当前选择索引 **/
			int index=0;
			// With no saved links, -1 empties the spinner and leaves curLinkInfo as it was.
			if(mgrUtil.getLinkList().size()<=0){
				refreshLinkAdapter(-1);
			}else{
				// Restores the selection to the stored code id; if that record is gone the first
				// link is selected instead.
				LinkInfo li=mgrUtil.queryLinkListFromDBById(mgrUtil.getCodeId());
				if(li!=null){
					index=mgrUtil.getLinkListIndex(li);
					refreshLinkAdapter(index);
				}else{
					refreshLinkAdapter(0);
				}
			}
		} catch (Exception e) {
			// Any DAO or database failure is shown as a toast instead of ending the activity.
			Toast.makeText(this, "初始化错误," + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/** 刷新列表 **/
	private void refreshLinkAdapter(int index){
		/** 刷新数据，设置当前选择索引 **/
		MgrUtilDao mgrUtil = MgrUtilDao.getInstance(LoginActivity.this);
		linkNameList.clear();
		// The name list is always cleared first, so a negative index leaves the spinner showing
		// nothing.
		if(index<0){
			linkAdapter.notifyDataSetChanged();
			return;
		}
		linkNameList.addAll(mgrUtil.getLinkNameList());
		linkAdapter.notifyDataSetChanged();
		// Setting the selection can fire LinkNameSpinnerSelectedListener, which stores that link
		// as the current code.
		spLinkName.setSelection(index, true);
		List<LinkInfo> list=mgrUtil.getLinkList();
		if(list==null){
			return;
		}
		// The DAO list and the name list share one order, so the same index finds the matching
		// record.
		curLinkInfo=list.get(index);
	}
	
	/** 设置识别码**/
	private void setCode() {
		// 判断设备识别码是否为空
		MgrUtilDao util = MgrUtilDao.getInstance(this);
		if (TextUtils.isEmpty(util.getCode())) {
			this.tvCode.setText("未验证(单击设置进行验证)");
		} else {
			String code=util.getCode();
			// Long codes are cut for display, e.g. a 12-character code shows its first 8
			// characters followed by "...".
			if(code.length()>8){
				code=code.substring(0,8)+"...";
			}
			this.tvCode.setText(String.format("商家识别码%s(单击设置修改)",code));
		}
	}

	/**
	 * 处理二维码扫描结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_SETTING_SCAN){
			switch (resultCode) {
				case RESULT_OK:
					// The scan screen returns the code under the "scanId" extra; it is stored and
					// saved before the label is redrawn.
					Bundle bundle = data.getExtras();
					String scanResult = bundle.getString("scanId");
					Toast.makeText(this, "扫描商家身份识别码:" + scanResult, Toast.LENGTH_LONG)
							.show();
					// 将结果存入到配置文件中
					MgrUtilDao util = MgrUtilDao.getInstance(this);
					util.setCode(scanResult);
					util.saveSetting();
					setCode();
					break;
				default:
					break;
			}
		}else if(requestCode==REQUEST_SETTING_ADDLINK){
			switch (resultCode) {
				case RESULT_OK:	
					// The add-link screen stores the code itself, so only the label needs
					// refreshing.
					setCode();
					break;
				default:
					break;
			}
		}
	}

	/** 是否允许编辑 **/
	private void setEnable(boolean isEnable) {
		etUsername.setEnabled(isEnable);
		etPasswd.setEnabled(isEnable);
		etMerchantCode.setEnabled(isEnable);
	}

	/** 初始化登录控制 **/
	private void initLoginType(int selectedIndex) {
		MgrUtilDao util = MgrUtilDao.getInstance(this);
		cbOffline.setChecked(util.isOffline());
		spLoginType.setEnabled(!util.isOffline());
		// Example: initLoginType(-1) with a stored type of 1 fills the default account fields and
		// locks them.
		int loginType=selectedIndex<0?util.getLoginType():selectedIndex;
	 
		switch(loginType){
		case 0:
			// Fields stay editable unless offline mode is stored.
			setEnable(!util.isOffline());
			this.spLoginType.setSelection(0);
			if (util.isRemember()) {
				etUsername.setText(util.getUsername());
				etPasswd.setText(util.getPasswd());
				etMerchantCode.setText(util.getCode());
			}
			break;
		case 1:
			setEnable(false);
			this.spLoginType.setSelection(1);
			etUsername.setText(MgrUtilDao.default_username);
			etPasswd.setText(MgrUtilDao.default_passwd);
			break;
		case 2:
			setEnable(false);
			this.spLoginType.setSelection(2);
			if (util.isRemember()) {
				etUsername.setText(util.getUsername());
				etPasswd.setText(util.getPasswd());
			}
			// 未保存账号时使用默认用户
			if (TextUtils.isEmpty(etUsername.getText().toString().trim())) {
				etUsername.setText(MgrUtilDao.default_username);
				etPasswd.setText(MgrUtilDao.default_passwd);
			}
			break;
		// Unknown stored types behave like type 0 but leave the merchant code field alone.
		default:
			setEnable(!util.isOffline());
			this.spLoginType.setSelection(0);
			if (util.isRemember()) {
				etUsername.setText(util.getUsername());
				etPasswd.setText(util.getPasswd());
			}
			break;
		}
	}

	/**
	 * 登录
	 */
	private void login() {
		// 获取用户名和密码
		this.username = this.etUsername.getText().toString().trim();
		this.passwd = this.etPasswd.getText().toString().trim();
		this.code=this.etMerchantCode.getText().toString().trim();
		// 验证
		if (TextUtils.isEmpty(this.username)
				|| TextUtils.isEmpty(this.passwd) || TextUtils.isEmpty(this.code)) {
			Toast.makeText(this, "商码账号或密码不得为空", Toast.LENGTH_SHORT).show();
		} 
		else {
			showDialog(DIALOG_LOGIN);
			// Cancelling an older unfinished task keeps a late result from closing the dialog or
			// opening the next screen for the new attempt.
			if (this.task != null
					&& this.task.getStatus() != Status.FINISHED) {
				this.task.cancel(true);
			}
			this.task = new HttpTask(this);
			// Runs doInBackground on a worker thread; onPostExecute and onProgressUpdate come back
			// on the UI thread.
			this.task.execute();
		}
	}

	private void hideKeyboard() {
		((android.view.inputmethod.InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示应用更新
	 */
	private void showAppUpdate() {
		// Without a newer version the login goes straight to MessageActivity and this screen
		// closes.
		if (!Utils.hasNewVersion(this, MgrUtilDao.getInstance(this)
				.getVersion())) {
			Intent intent = new Intent(this, MessageActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setIcon(R.drawable.ic_launcher)
				.setMessage("发现新版本，需要升级后才能使用")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(LoginActivity.this,
								MessageActivity.class);
						startActivity(intent);
						finish();
					}
				})
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 打开下载地址
								MgrUtilDao util = MgrUtilDao
										.getInstance(LoginActivity.this);
								// Confirming opens the stored download link in a viewer; this
								// screen stays open, while cancelling continues to
								// MessageActivity.
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(util.getDownloadlink()));
								startActivity(intent);
							}
						}).create().show();
	}

	/**
	 * 显示退出提示
	 */
	@SuppressWarnings("unused")
	private void showQuitAlert() {
		new AlertDialog.Builder(this)
				.setTitle("退出")
				.setIcon(R.drawable.ic_launcher)
				.setMessage("是否确认退出？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 如果结果还没返回，则取消
								if (task != null) {
									task.cancel(true);
								}
								finish();
							}
						}).create().show();
	}

	@Override
	protected void onResume() {
		// Reloaded on every resume so links added or removed in the settings screens show up when
		// the user returns.
		loadCodeData();
		super.onResume();
	}

	/**
	 * 处理创建对话框的请求
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dg = null;
		switch (id) {
		case DIALOG_LOGIN:
			// Built through showDialog, so the activity keeps this dialog for the id and reuses it
			// on later logins.
			ProgressDialog progressDialog = ProgressDialog.show(this,
					"登录中..", "登录中，请稍后....", true, true);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							// Cancelling the dialog cancels the running task, so onPostExecute is
							// not called and no screen change follows.
							if (task == null) {
								return;
							}
							task.cancel(true);
						}
					});
			dg = progressDialog;
			break;
		default:
			dg = super.onCreateDialog(id);
			break;
		}
		return dg;
	}

	/**
	 * 登录任务
	 */
	class HttpTask extends AsyncTask<String, String, String> {
		private Context context;

		public HttpTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				MgrUtilDao util = MgrUtilDao.getInstance(LoginActivity.this);
				UserInfo ui = new UserInfo();
				ui.setUsername(LoginActivity.this.username);
				ui.setPasswd(LoginActivity.this.passwd);
				ui.setCode(LoginActivity.this.code);
				ui.setRemember(LoginActivity.this.isRemember);
				// Sends the snapshot fields to the DAO; any exception it throws falls to the catch
				// below.
				util.login(ui);
				// An empty string marks success, whereas null marks failure, and onPostExecute
				// checks only for null.
				return "";
			} catch (Exception e) {
				// The error text goes through publishProgress so the toast is shown on the UI
				// thread.
				publishProgress("登录发生错误：" + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is closed on both outcomes, and only success goes on to the version
			// check.
			LoginActivity.this.dismissDialog(DIALOG_LOGIN);
			if (result != null) {
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT)
						.show();
				// 跳转到功能管理界面
				showAppUpdate();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Shows the single message passed by doInBackground when the login fails.
			Toast.makeText(LoginActivity.this, values[0], Toast.LENGTH_SHORT)
					.show();
			super.onProgressUpdate(values);
		}
	}

	// 处理登录类型选择
	class LoginTypeSpinnerSelectedListener implements
			OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			// Reapplies the field rules for the chosen position, so picking the second entry fills
			// in the default account.
			initLoginType(position);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	// 处理商家选择
	class LinkNameSpinnerSelectedListener implements
			OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			// The selected link becomes the current code: its URL is stored as the code and its
			// database id lets loadCodeData restore this selection later.
			curLinkInfo=linkList.get(position);
			String linkUrl=curLinkInfo.getLinkUrl();
			MgrUtilDao util = MgrUtilDao.getInstance(LoginActivity.this);
			util.setCode(linkUrl);
			util.setCodeId(curLinkInfo.getDbId());
			util.saveSetting();
			setCode();
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

}
