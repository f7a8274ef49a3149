/*
 * Hosts a web page in an AgentWeb-managed WebView, lets the page call native code through a
 * JavaScript bridge, and turns print lines sent by the page into printer output. The static
 * usePrinter switch picks one of two printer paths: commands queued on WorkService.workThread, or
 * an AidlPrinter obtained by binding a device service through conn. Page loads go through loadUrl,
 * which posts MSG_NETWORK to handler so webview.loadUrl(url) runs on the main thread. Print data
 * reaches print(String) from the bridge or from onPrint, is URL-decoded and parsed as a JSON array
 * of HTML lines, and is split into text above a QR code, the QR code and text below it. printNum,
 * guarded by printNumObj, counts unfinished device-service text jobs so QR printing can wait for
 * them.
 */
package com.miralor.aslfmgr.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miralor.aslfmgr.dao.MgrUtilDao;
import com.miralor.aslfmgr.printer.WorkService;
import com.miralor.aslfmgr.printer.WorkThread;
import com.miralor.utils.LogWriter;
import com.miralor.utils.Utils;
import com.download.library.DownloadImpl;
import com.download.library.DownloadListenerAdapter;
import com.download.library.DownloadingListener;
import com.download.library.Extra;
import com.download.library.ResourceRequest;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultDownloadImpl;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.MiddlewareWebChromeBase;
import com.just.agentweb.MiddlewareWebClientBase;
import com.just.agentweb.PermissionInterceptor;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebListenerManager;
import com.just.agentweb.WebViewClient;
import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.lkl.cloudpos.aidl.printer.AidlPrinterListener;
import com.lkl.cloudpos.aidl.printer.PrintItemObj;

import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.miralor.aslfmgr.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements OnTabActivityResultListener {

	//外部服务的启动Action
	public final static String LKL_SERVICE_ACTION ="lkl_cloudpos_mid_service";
	/**
	 * Static, so every instance shares it. true sends output through WorkService commands; false
	 * binds the device service and uses AidlPrinter. onCreate, initPrint, exitPrint, print,
	 * onResume and onDestroy all branch on it.
	 */
	public static boolean usePrinter = true;
	/**
	 * A result for this code is treated as a URL and loaded; a result for REQUEST_CODE_SCAN is
	 * handed to the page's setScanResult.
	 */
	public static final int REQUEST_URL_SCAN = 0X0000;
	public static final int REQUEST_CODE_SCAN = 0x0001;
	public static final int REQUEST_SELECT_IMAGE = 0X0002;
	/**
	 * What values handled by handler: MSG_NETWORK loads url and MSG_PRINT runs initPrint.
	 */
	private static final int MSG_NETWORK = 0;
	private static final int MSG_PRINT = 1;
	private static final int MSG_APPUPDATE = 2;
	/**
	 * Item ids handled in onContextItemSelected.
	 */
	private static final int MENU_REFRESH = 0;
	private static final int MENU_HOME = 1;
	private static final int MENU_LOGINTYPE = 2;

	protected AgentWeb mAgentWeb;
	private MiddlewareWebChromeBase mMiddleWareWebChrome;
	private MiddlewareWebClientBase mMiddleWareWebClient;

	private TextView tvTitle = null;
	/**
	 * Default page until one of the init overloads replaces it; MSG_NETWORK and MENU_HOME load
	 * whatever this holds when they run.
	 */
	String url = "http://www.baidu.com";
	
	ProgressBar bar = null;

	private static Handler mHandler;
	
	/**
	 * Built with the no-argument constructor on the thread that creates the activity, so messages
	 * sent from the Timer thread and from loadUrl's worker thread are handled on the main thread,
	 * where WebView calls must be made.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case MSG_NETWORK:
				webview.loadUrl(url);
				break;
			case MSG_PRINT:
				 initPrint();
				break;
			default:
				break;
			}
		}
	};

	// 底部tab的布局控件
	MyTabBar tabBar;
	// 顶部工具栏的布局控件
	MyToolBar toolBar;

	/** 网页加载管理类 */
	protected WebView webview;
	/**
	 * Set only by init(String, String).
	 */
	String tabId = "";

	/**
	 * Returning false lets AgentWeb go ahead with every permission request; the interceptor only
	 * logs the URL and action.
	 */
	protected PermissionInterceptor mPermissionInterceptor = new PermissionInterceptor() {
		@Override
		public boolean intercept(String mUrl, String[] permissions, String action) {
			LogWriter.log( "mUrl:" + mUrl + " action:" + action);
			/**
			 * return true 禁止执行当前AgentWeb提供的操作
			 */
			return false;
		}
	};
	/**
	 * WebViewClient
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {

		// Maps a URL to the time its load started; onPageStarted writes it and onPageFinished
		// reads it to log the load duration.
		private HashMap<String, Long> timer = new HashMap<>();

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
		}


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return super.shouldOverrideUrlLoading(view, request);
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			return super.shouldInterceptRequest(view,request);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 对intent://scheme协议的处理，优酷视频播放页出现此协议
			if (url.startsWith("intent://") && url.contains("com.youku.phone")) {
				return true;
			}


			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			LogWriter.log( "mUrl:" + url + " onPageStarted  target:" + url);
			timer.put(url, System.currentTimeMillis());
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LogWriter.log( "onPageFinished url="+url);
			super.onPageFinished(view, url);
			// Guards against a finish callback for a URL that onPageStarted never recorded, where
			// get would return null and unboxing would throw.
			if (timer.get(url) != null) {
				LogWriter.log( "  page mUrl:" + url + "  used time:" + (System
						.currentTimeMillis() - timer.get(url)));
			}
		}


		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);

		}

        // Legacy error callback; s1 is the failing URL. For mailto:, geo: and tel: URLs the parent
        // handling is skipped and the error is only logged.
        @Override
        public void onReceivedError(WebView webView, int errorCode, String s, String s1) {
			Log.d("webutil", "errorCode=" + errorCode + ", description=" + s);

			if (!s1.startsWith("mailto:") && !s1.startsWith("geo:") && !s1.startsWith("tel:") ) {

				super.onReceivedError(webView, errorCode, s, s1);
			}
        }

		@Override
		public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
			super.onReceivedSslError(webView, sslErrorHandler, sslError);
		}

	};

	/**
	 * WebChromeClient
	 */
	private WebChromeClient mWebChromeClient = new WebChromeClient() {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// closeIndicator in init turns AgentWeb's own indicator off, so this bar is the only
			// progress display. It is hidden once progress reaches 100.
			bar.setProgress(newProgress);
			bar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
		}
	};
	/**
	 * Holds whatever text the page last passed to AndroidInterface.showDescription.
	 */
	String htmlStr = "";
	
	/**
	 * Null until onDeviceConnected fills it after the bound service connects. Every AidlPrinter
	 * call in this class checks it first.
	 */
	public AidlPrinter printerDev = null;
	

	/**
	 * Passed to bindService and to unbindService in onDestroy. On connect, the raw binder is
	 * wrapped as AidlDeviceService and the printer is fetched from it.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogWriter.log("行业SDK服务连接成功" );
			Toast.makeText(MessageActivity.this, "行业SDK服务连接成功",
					Toast.LENGTH_SHORT).show();
			if (service != null) {
				AidlDeviceService aidlService = AidlDeviceService.Stub
						.asInterface(service);
				onDeviceConnected(aidlService);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogWriter.log("行业SDK服务断开了" );
			Toast.makeText(MessageActivity.this, "行业SDK服务断开了",
					Toast.LENGTH_SHORT).show();
		}

	};
	
	/**
	 * Lock for printNum. AidlPrinterListener callbacks arrive on binder threads while the UI
	 * thread reads and resets the count, so every access goes through this object.
	 */
	public Object printNumObj = new Object();
	// 标记当前是否有数据等待打印
	public int printNum = 0;


	ImageButton btnTabIcon1 = null;
	ImageButton btnTabIcon2 = null;
	ImageButton btnTabIcon3 = null;
	ImageButton btnTabIcon4 = null;
	ImageButton btnTabIcon5 = null;

	/**
	 * Tab selection passed to tabBar.setCurrentTab in initTop. It defaults to the last tab and
	 * position 0, and can be overridden by intent extras in init.
	 */
	int index = 0;
	int position = 0;

	/**
	 * Stored by init(String, boolean).
	 */
	boolean isOffline = false;

	
	/**
	 * requestWindowFeature must come before setContentView, or Android throws. Permissions are
	 * requested only in WorkService mode on API 23 and above. init runs last because it looks up
	 * views in the inflated layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		checkSdkVersion();
		setContentView(R.layout.message);

		if(usePrinter) {
			// 针对Android6.0以上版本动态申请权限
			if (Build.VERSION.SDK_INT >= 23) {
				String[] mPermissionList = new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION};
				Utils.initPermission(this, Manifest.permission.BLUETOOTH);
				Utils.initPermission(this, Manifest.permission.BLUETOOTH_ADMIN);
				Utils.initPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
				Utils.initPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
			}
		}

		init();
	}

	/**
	 * Records the tab id, then loads the URL as an online page.
	 */
	public void init(String url,String tabId){
		this.tabId=tabId;
		init(url,false);
	}

	/**
	 * Finds the views, picks the start URL, builds AgentWeb and registers the bridge. It must run
	 * before any method that touches webview or mAgentWeb.
	 */
	public void init(){
		
		bar = (ProgressBar) findViewById(R.id.myProgressBar);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		setTitleEnable(false);

		index = MyTabBar.tabNameList.length - 1;
		position = 0;
		String targetUrl=MgrUtilDao.getInstance(this).targetUrl;
		// When the launching intent carries any extras, index, position and url are all read from
		// them; getInt returns 0 for a missing key.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			index = extras.getInt("index");
			position = extras.getInt("position");
            targetUrl=extras.getString("url");
		}

		// initTop reads index and position, so it must follow the extras lookup.
		initTop();

		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_layout);

		// AgentWeb fills rl_layout and uses the settings from getSettings, the two clients above,
		// STRICT_CHECK security, a prompt before handing links to other apps and interception of
		// unknown schemes. go loads targetUrl as the first page.
		mAgentWeb = AgentWeb.with(this)//传入Activity or Fragment
				.setAgentWebParent(relativeLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb的父控件。
				.closeIndicator() //关闭进度条
				.setAgentWebWebSettings(getSettings())//设置 IAgentWebSettings。
				.setWebChromeClient(mWebChromeClient) //WebChromeClient
				.setWebViewClient(mWebViewClient) //WebViewClient
				.setPermissionInterceptor(mPermissionInterceptor) //权限拦截
				.setMainFrameErrorView(R.layout.agentweb_error_page, -1)
				.setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
				.setMainFrameErrorView(R.layout.agentweb_error_page, -1)
			.setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
				.interceptUnkownUrl() //拦截找不到相关页面的Scheme
				.createAgentWeb()//创建AgentWeb。
				.ready()//设置 WebSettings。
				.go(targetUrl); //WebView载入该url地址的页面并显示。


		// Page scripts reach the bridge as window.java_obj; only methods annotated with
		// @JavascriptInterface are exposed. This must follow createAgentWeb, which supplies the
		// holder.
		mAgentWeb.getJsInterfaceHolder().addJavaObject("java_obj",new AndroidInterface(mAgentWeb,this)); // 设置持有关系


		// Every other use of webview in this class depends on this assignment.
		webview = mAgentWeb.getWebCreator().getWebView();


		// One-shot timer. After 3 seconds it posts MSG_PRINT so initPrint runs on the main thread,
		// and cancelling inside run ends the Timer's thread after that single run.
		final Timer timer = new Timer();
		TimerTask task  = new TimerTask(){
			public void run() {
				Message message = new Message();
				message.what = MSG_PRINT;
				message.obj = 200;
				handler.sendMessage(message);
				timer.cancel();
			}
		};

		timer.schedule(task,3*1000);
	}

	/**
	 * Replaces AgentWeb's download handling. bindAgentWebSupport captures the AgentWeb instance so
	 * setDownloader can pass its permission interceptor to DefaultDownloadImpl.
	 */
	public IAgentWebSettings getSettings() {
		return new AbsAgentWebSettings() {
			private AgentWeb mAgentWeb;
			@Override
			protected void bindAgentWebSupport(AgentWeb mAgentWeb) {
				this.mAgentWeb = mAgentWeb;
			}

			@Override
			public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
				return super.setDownloader(webView,
						new DefaultDownloadImpl((Activity) webView.getContext(), webView, mAgentWeb.getPermissionInterceptor()) {
							@Override
							protected ResourceRequest createResourceRequest(String url) {
								// Each download uses quick progress callbacks and a visible
								// indicator, opens automatically without an MD5 check, retries up
								// to 5 times and has a block limit of 100 * 1000 ms, which is 100
								// seconds.
								return DownloadImpl.getInstance().with(getApplicationContext()).url(url)
										.quickProgress()
										.addHeader("", "")
										.setEnableIndicator(true)
										.autoOpenIgnoreMD5()
										.setRetry(5)
										.setBlockMaxTime(100 * 1000);
							}
							@Override
							protected void taskEnqueue(ResourceRequest resourceRequest) {
								// The listener overrides only forward to DownloadListenerAdapter;
								// they are hooks for reacting to download start, progress and
								// result.
								resourceRequest.enqueue(new DownloadListenerAdapter() {
									@Override
									public void onStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, Extra extra) {
										super.onStart(url, userAgent, contentDisposition, mimetype, contentLength, extra);
									}

									@DownloadingListener.MainThread
									@Override
									public void onProgress(String url, long downloaded, long length, long usedTime) {
										super.onProgress(url, downloaded, length, usedTime);

									}

									@Override
									public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
										return super.onResult(throwable, path, url, extra);
									}
								});
							}
						});
			}

		};

	}



	/**
	 * Returns true whenever printerDev exists and the state query succeeds, whatever state value
	 * comes back. Returns false when printerDev is null or the remote call throws; in every case
	 * the outcome is shown in a toast and logged.
	 */
	public boolean getPrintState() {
		try {
			if (printerDev != null) {
				int state = printerDev.getPrinterState();

					Toast.makeText(this, "获取到的打印机状态为"+state,
							Toast.LENGTH_SHORT).show();
					LogWriter.log("获取到的打印机状态为"+state );

					return true;
			}
			else
			{
				Toast.makeText(this,"打印机对象为空",
						Toast.LENGTH_SHORT).show();
				LogWriter.log("打印机对象为空" );
				return false;
			}
		} catch (RemoteException e) {
			LogWriter.log("获取到的打印机状态失败"+e.getMessage());
			Toast.makeText(this, "获取到的打印机状态失败"+e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
		
		return false;
	}
	
	/**
	 * Runs from conn.onServiceConnected on the main thread. getPrinter returns a binder, which is
	 * wrapped as AidlPrinter; if the call fails, printerDev stays as it was.
	 */
	public void onDeviceConnected(AidlDeviceService pl) {
		try {
			printerDev = AidlPrinter.Stub.asInterface(pl.getPrinter());
			Toast.makeText(this,"绑定打印服务成功",
					Toast.LENGTH_SHORT).show();
		} catch (RemoteException e) {
			e.printStackTrace();
			Toast.makeText(this,"绑定打印服务失败",
					Toast.LENGTH_SHORT).show();
		}
	}
	


	/**
	 * The boolean from bindService only says whether binding started. The actual connection
	 * arrives later through conn. Any exception thrown while binding is swallowed.
	 */
	public void bindService(){
		try {
			Intent it = new Intent();
			it.setAction(LKL_SERVICE_ACTION);
			it.setPackage("com.lklcloudpos.midservice");//控件服务包名
			if(this.bindService(it, conn, Context.BIND_AUTO_CREATE)){
				LogWriter.log("服务绑定成功" );
				Toast.makeText(this, "服务绑定成功",
						Toast.LENGTH_SHORT).show();
				}
				else{
				LogWriter.log("服务绑定失败" );
				Toast.makeText(this, "服务绑定失败",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Resolves an implicit service Intent to exactly one component. It returns null when no
	 * service or more than one matches; otherwise it copies the Intent, keeping extras, and sets
	 * the component on the copy.
	 */
	public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
		// Retrieve all services that can match the given intent
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
		// Make sure only one match was found
		if (resolveInfo == null || resolveInfo.size() != 1) {
			return null;
		}
		// Get component info and create ComponentName
		ResolveInfo serviceInfo = resolveInfo.get(0);
		Log.d("PackageName", resolveInfo.size() + "");
		String packageName = serviceInfo.serviceInfo.packageName;
		String className = serviceInfo.serviceInfo.name;
		
		ComponentName component = new ComponentName(packageName, className);
		// Create a new intent. Use the old one for extras and such reuse
		Intent explicitIntent = new Intent(implicitIntent);
		// Set the component to be explicit
		explicitIntent.setComponent(component);
		return explicitIntent;
	}
	
	/**
	 * Device-service text printing. addPrint is called before submitting, and the listener calls
	 * delPrint on finish or error, so printNum stays above 0 while the job is outstanding. Align
	 * 0, 1 and 2 map to left, centre and right at font size 8; any other value submits an empty
	 * list.
	 */
	public void printText1(final String dataStr, final int align) {
		try {
			if (printerDev != null) {
				addPrint();
				printerDev.printText(new ArrayList<PrintItemObj>() {

					{
						if (align == 0) {
							add(new PrintItemObj(dataStr, 8, false, PrintItemObj.ALIGN.LEFT));
						} else if (align == 1) {
							add(new PrintItemObj(dataStr, 8, false, PrintItemObj.ALIGN.CENTER));
						} else if (align == 2) {
							add(new PrintItemObj(dataStr, 8, false, PrintItemObj.ALIGN.RIGHT));
						}
					}
				}, new AidlPrinterListener.Stub() {

					@Override
					public void onPrintFinish() throws RemoteException {
						LogWriter.log("打印完成");
						delPrint();
					}

					@Override
					public void onError(int errorCode) throws RemoteException {
						LogWriter.log("打印出错，错误码为：" + errorCode);
						delPrint();
					}
				});

			} else {
				LogWriter.log("打印机对象为空");
				return;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			// Balances the addPrint above when submitting itself fails, so the count does not stay
			// raised.
			delPrint();
			Toast.makeText(this, "打印异常",
					Toast.LENGTH_SHORT).show();
			LogWriter.log("打印异常");
		}
	}

	/**
	 * Decodes base64Data into a bitmap and prints it through the device service. Invalid base64,
	 * or bytes that BitmapFactory cannot decode (which makes it return null), end in the generic
	 * catch and a toast.
	 */
	public void printQrCode1(final String base64Data) {
		try {
			if (printerDev != null) {
				byte[] imgdata= Base64.decode(base64Data, Base64.DEFAULT);
				Bitmap mBitmap = BitmapFactory.decodeByteArray(imgdata, 0, imgdata.length);
				// 等待之前的文本打印完成
				while (isPrint())
				{
					Thread.sleep(1000);
				}
				// 二维码打印
				printerDev.printBmp(100,mBitmap.getWidth(), mBitmap.getHeight(),  mBitmap, new AidlPrinterListener.Stub() {

					@Override
					public void onPrintFinish() throws RemoteException {
						LogWriter.log("二维码打印成功");
					}

					@Override
					public void onError(int errorCode) throws RemoteException {
						LogWriter.log("二维码打印错误:" + errorCode);
					}

				});

			} else {
				Toast.makeText(this,"打印机对象为空",
						Toast.LENGTH_SHORT).show();
				LogWriter.log("打印机对象为空");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "打印异常:" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
			LogWriter.log("打印异常" + e.getMessage());
		}
	}


    /**
	 * 初始化打印机
	 */
	public void initPrint() {
        // Starts WorkService only if a service with that class name is not already running, so the
        // startup timer and retries from print do not start it twice. Any failure is only shown as
        // a toast.
        try {
			if(usePrinter == false)
				return;

			if (!Utils.isServiceRunning(this, "com.miralor.aslfmgr.printer.WorkService")){
				startService(new Intent(this, WorkService.class));
			}
		}
		catch(Exception e)
		{
			Toast.makeText(this,"初始化打印机错误:" + e.getMessage(),Toast.LENGTH_SHORT).show();
		}
    }

	/**
	 * WorkService.exitPrint is called before the service is stopped. onDestroy calls this in
	 * WorkService mode.
	 */
	public void exitPrint()
	{
		try {
			if(usePrinter == false)
				return;

			WorkService.exitPrint();

			if (Utils.isServiceRunning(this, "com.miralor.aslfmgr.printer.WorkService")){
				stopService(new Intent(this, WorkService.class));
			}
		}
		catch(Exception e)
		{
			Toast.makeText(this,"停止打印机错误:" + e.getMessage(),Toast.LENGTH_SHORT).show();
		}
	}

	 /**
	  * Asks the page for its lines by calling getPrintLines(). evaluateJavascript hands back the
	  * JSON form of the script's return value, so a string result arrives wrapped in quotes, which
	  * print removes. webview.post keeps the WebView call on its own thread.
	  */
	 public void onPrint() {
		// 发送指令给页面，请求它上传需要打印的信息
		webview.post(new Runnable() {

			@Override
			public void run() {
				webview.evaluateJavascript("javascript:getPrintLines()",
                        new ValueCallback<String>() {

                            @Override
                            public void onReceiveValue(String s) {
                                print(s);
                            }
                        });
				return;
			}
		});
	}

    /**
     * Called before a device-service text job is submitted; delPrint undoes it when the job ends.
     */
    public void addPrint()
    {
    	synchronized(printNumObj)
        {
    		printNum++;
			LogWriter.log("addPrint printNum=" + printNum);
    	}
    }
    
    public void delPrint()
    {
    	synchronized(printNumObj)
        {
    		printNum--;
    		LogWriter.log("delPrint printNum=" + printNum);
    	}
    }
    
    /**
     * True while at least one counted job has not yet reported finish or error; printQrCode1 polls
     * this.
     */
    public boolean isPrint()
    {
    	boolean bFlag = false;
    	synchronized(printNumObj)
        {
    		LogWriter.log("isPrint printNum=" + printNum);
    		if(printNum > 0)
    			bFlag = true;
    		else
    			bFlag = false;
    	}
    	return bFlag;
    }

    /**
     * print resets the count to 0 before each new job.
     */
    public void setPrint(int number)
    {
    	synchronized(printNumObj)
        {
    		printNum=number;
    	}
    }
    
	/**
	 * Main print pipeline for a JSON array of HTML-formatted lines. Each failure case returns
	 * early with a toast, and any exception from decoding or parsing is shown as a toast in the
	 * catch at the end.
	 */
	public void print(final String printData)
	{
		try {
			if(usePrinter) {
				// A missing worker thread means WorkService is not running yet. It is started and
				// the user is asked to print again; nothing is printed on this call.
				if (WorkService.workThread == null) {
					Toast.makeText(this, "初始化打印机，请重新打印", Toast.LENGTH_SHORT).show();
					initPrint();
					return;
				}
			}


			// URLDecoder turns '+' into a space, so literal plus signs are escaped first. For
			// example "a+b" becomes "a%2Bb", which decodes back to "a+b" rather than "a b".
			String retStr = URLDecoder.decode(printData.replace("+", "%2B"), "UTF-8");


			LogWriter.log(retStr);

			if (TextUtils.isEmpty(retStr)) {
				Toast.makeText(this, "无可打印的数据", Toast.LENGTH_SHORT).show();
				return;
			}

			// "null" is what evaluateJavascript returns when the page gives back null or
			// undefined; "[]" is an empty array.
			if (retStr.equalsIgnoreCase("null") || retStr.equalsIgnoreCase("[]")) {
				Toast.makeText(this, "无可打印的数据", Toast.LENGTH_SHORT).show();
				return;
			}

			Toast.makeText(this, "正在打印", Toast.LENGTH_SHORT).show();
			if(usePrinter) {
				// With no printer connected, SearchBTActivity is opened so the user can pick one,
				// and this job is dropped.
				if (!WorkService.workThread.isConnected()) {
					Toast.makeText(this, "打印机未连接", Toast.LENGTH_SHORT).show();
					Intent serverIntent = new Intent(this,
							SearchBTActivity.class);
					startActivity(serverIntent);
					return;
				}
			}

			// Removes the surrounding quotes of a JSON string result; for example "\"[\"x\"]\""
			// becomes "[\"x\"]", which JSONArray can parse.
			if (retStr.startsWith("\"") == true) {
				retStr = retStr.substring(1, retStr.length() - 1);
			}

			// Clears any count left over from earlier jobs, so printQrCode1 only waits for text
			// submitted by this call.
			setPrint(0);

			JSONArray array = new JSONArray(retStr);

			String topData = "";
			String bottom = "";

			String qrCode = "";



			for (int i = 0; i < array.length(); i++) {
				// Every element must be a string. Any other element makes the cast throw, and the
				// whole job ends in the catch.
				String line = (String) array.get(i);

				boolean bCenter = false;

				// The centre, dashed and qrCode markers are matched as substrings of the raw HTML,
				// before Utils.delHtmlTag produces textStr.
				if (line.contains("center")) {
					bCenter = true;
				}

				boolean bDashed = false;

				if (line.contains("dashed")) {
					bDashed = true;
				}

				String textStr = Utils.delHtmlTag(line);

				// A QR line adds no text. In WorkService mode the code takes the title attribute;
				// otherwise it takes the data after "base64,". Both markers are 7 characters long.
				// For example, title="AB12" gives begin at the first quote + 1, so the substring
				// is AB12"…, which is cut at the quote to AB12. The while loop runs at most once,
				// and if there are several QR lines the last one wins.
				if (line.contains("qrCode")) {
					if(usePrinter) {
						int begin = line.indexOf("title=\"");
						while (true) {
							if (begin < 0)
								break;
							begin = begin + 7;
							qrCode = line.substring(begin);

							if (qrCode != null) {
								int end = qrCode.indexOf("\"");
								if (end >= 0) {
									qrCode = qrCode.substring(0, end);
								}

								break;
							}
						}
					}
					else
					{
						int begin = line.indexOf("base64,");
						while (true) {
							if (begin < 0)
								break;
							begin = begin + 7;
							qrCode = line.substring(begin);

							if (qrCode != null) {
								int end = qrCode.indexOf("\"");
								if (end >= 0) {
									qrCode = qrCode.substring(0, end);
								}

								break;
							}
						}
					}

				} else {
					// Centred text is padded as if each character took two columns of a 30-column
					// line: 5 characters give (30 - 10) / 2 = 10 spaces on each side. More than 15
					// characters gives a negative count, and genStrByNum then adds nothing.
					if (bDashed == false && textStr.length() != 0) {
						if (line.contains("center")) {

							String spaceStr = "";

							int nNum = (30 - textStr.length() * 2 ) / 2;
							spaceStr = genStrByNum(" ", nNum);

							textStr = String.format("%s%s%s", spaceStr, textStr, spaceStr);
						}

					} else {
						// A dashed line with no text becomes 30 dashes. A dashed line with text
						// marked centre or margin-left is padded with dashes using the same
						// formula. Any other dashed text is printed unchanged.
						if (textStr.length() == 0) {
							textStr = genStrByNum("-", 30);
						} else {
							if (line.contains("center")) {

								String spaceStr = "";

								int nNum = (30 - textStr.length() * 2 ) / 2;
								spaceStr = genStrByNum("-", nNum);

								textStr = String.format("%s%s%s", spaceStr, textStr, spaceStr);
							} else if (line.contains("margin-left")) {
								String spaceStr = "";

								int nNum = (30 - textStr.length() * 2 ) / 2;
								spaceStr = genStrByNum("-", nNum);

								textStr = String.format("%s%s%s", spaceStr, textStr, spaceStr);
							}

						}

					}
					textStr += "\r\n";

					// Lines before the first QR line go to topData and lines after it go to
					// bottom, because qrCode stays non-empty once set.
					if(TextUtils.isEmpty(qrCode))
					    topData += textStr;
					else
						bottom += textStr;

				}


			}



			// Both paths print top text, then the QR code, then bottom text. The device path calls
			// the QR printer only when a code was found.
			if(usePrinter) {
				printText(topData,0);
				printQrCode(qrCode);
				printText(bottom , 0);
			}
			else
			{
				printText1(topData,0);
				if (!TextUtils.isEmpty(qrCode))
					printQrCode1(qrCode);
				printText1(bottom , 0);
			}



			// Three line breaks are printed after the bottom text on either path.
			if(usePrinter)
				printText("\r\n\r\n\r\n",  0);
			else
				printText1("\r\n\r\n\r\n",  0);
		} catch (Exception e) {
			LogWriter.log(e.getMessage());
			Toast.makeText(this, "打印错误:"+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Concatenates symbol nNum times; for zero or a negative count the loop never runs and the
	 * result is "".
	 */
	public String  genStrByNum(String symbol,int nNum)
	{
		String retStr = "";
		for (int i=0; i < nNum;i++)
		{
			retStr += symbol;
		}

		return retStr;

	}


	public void print(final String printData, final String bp) {
	}

    public void setTitleEnable(boolean bEnable){
		tvTitle.setVisibility(bEnable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Queues a fixed sequence of WorkService commands, so the size, alignment, character spacing
	 * and line spacing settings are sent before the GBK text command, followed by a command
	 * carrying a zero-length byte array. Requires WorkService.workThread to be non-null, which
	 * print checks before calling.
	 */
	public void printText(String dataStr, int align) {
		// align 0--居左,1--居中,2--居右
		byte[] dataCode = new byte[0];

		Bundle param = new Bundle();
		param.putInt("intpara1", 0x0f); // setTxtSizeAll 字号
		param.putInt("intpara2", 0xff); // setTxtSizeAll
		WorkService.workThread.handleCmd(100118,
				param);

		// 设置居中 居左 居右
		Bundle txtalign = new Bundle();
		txtalign.putInt("intpara1", align);
		WorkService.workThread.handleCmd(100112,
				txtalign);

		// 设置字符左右间距
		Bundle txtspace = new Bundle();
		txtspace.putInt("intpara1", 0);
		WorkService.workThread.handleCmd(100116,
				txtspace);

		Bundle txtline = new Bundle();
		txtline.putInt("intpara1", 32);
		WorkService.workThread.handleCmd(100114,
				txtline);

		// 打印文本

		Bundle printtxt = new Bundle();
		printtxt.putString("strpara1", dataStr);
		printtxt.putString("strpara2", "GBK");
		printtxt.putInt("intpara1", 0);
		printtxt.putInt("intpara2", 0);
		printtxt.putInt("intpara3", 0);
		printtxt.putInt("intpara4", 0);
		printtxt.putInt("intpara5", 0);

		WorkService.workThread
				.handleCmd(100110, printtxt);

		// 打印缓存数据
		Bundle printdata = new Bundle();
		printdata.putByteArray("bytespara1", dataCode);
		printdata.putInt("intpara1", 0);
		printdata.putInt("intpara2", dataCode.length);

		WorkService.workThread.handleCmd(100100,
				printdata);

	}

	/**
	 * Sends the QR text to the worker thread in a single command, with no settings sent first.
	 */
	public void printQrCode(String dataStr) {

		// 打印二维码

		Bundle printstr = new Bundle();
		printstr.putString("strpara1", dataStr);
		printstr.putInt("intpara1", 4);
		printstr.putInt("intpara2", 4);

		WorkService.workThread.handleCmd(100122,
				printstr);
	}

	/**
	 * Converts the bytes with Utils.bytes2Bimap, sets centre alignment, then sends the bitmap to
	 * the worker thread with a width of 384.
	 */
	public void printImage(byte[] image) {
		// 将byte[]转成bitmap
		Bitmap dstBitmap = Utils.bytes2Bimap(image);


		// 居中
		Bundle txtalign = new Bundle();
		txtalign.putInt("intpara1", 1); // 0不居中 ;1 居中
		WorkService.workThread.handleCmd(100112, txtalign);
		// 打印图片

		Bundle printstr = new Bundle();
		printstr.putParcelable("parce1", dstBitmap); // image bitmap
		printstr.putInt("intpara1", 384); // 位图宽度
		printstr.putInt("intpara2", 0);
		printstr.putInt("intpara2", 0);
		printstr.putInt("intpara2", 0);

		WorkService.workThread.handleCmd(100306,
				printstr);
	}

	/**
	 * Build.VERSION.SDK is a string, so it is parsed. Any parse failure is ignored and hardware
	 * acceleration is left unset.
	 */
	private void checkSdkVersion() {
		try {
			if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
				// 开启硬件加速
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Draws the whole page, not just the visible part: content height times scale, rounded by
	 * adding 0.5 before the int cast. For example 2000 * 1.5 gives 3000. The JPEG at quality 70
	 * goes to external storage, and the bitmap is returned even if writing fails.
	 */
	public Bitmap getSnapshot() {
		float scale = webview.getScale();
		double height = webview.getContentHeight() * scale;
		Bitmap bitmap = Bitmap.createBitmap(webview.getWidth(), (int) (height + 0.5), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		webview.draw(canvas);
		FileOutputStream fos = null;
		try {
			String path = Environment.getExternalStorageDirectory().getPath() + "/webview_capture1.jpg";
			fos = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
			fos.flush();
		} catch (Exception e) {
			LogWriter.log(e.getMessage());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		return bitmap;
	}


	/**
	 * Holds the activity only through a WeakReference, so queued messages do not keep a destroyed
	 * activity alive. arg1 == 1 on MSG_CONNECT is reported as success.
	 */
	static class MHandler extends Handler{
        WeakReference<MessageActivity> mActivity;

        MHandler(MessageActivity activity){
            mActivity = new WeakReference<MessageActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg){
            MessageActivity theActivity = mActivity.get();
            switch (msg.what){
                case WorkThread.MSG_CONNECT:
                    int ret = msg.arg1;
                    Toast.makeText(theActivity,ret==1?"Success":"Fail",Toast.LENGTH_SHORT).show();
                    LogWriter.log("Result: "+ret);
                    break;
            }
        }
    }


	/**
	 * Print listener that reports the error code or success by toast and log.
	 */
	private class PrintStateChangeListener extends
			AidlPrinterListener.Stub {

		@Override
		public void onError(int error) throws RemoteException {
			Toast.makeText(MessageActivity.this,
					"数据打印失败," + "错误码" + error , Toast.LENGTH_SHORT)
					.show();
			LogWriter.log("数据打印失败," + "错误码" + error);
		}

		@Override
		public void onPrintFinish() throws RemoteException {
			Toast.makeText(MessageActivity.this, "数据打印成功", Toast.LENGTH_SHORT)
					.show();
			LogWriter.log("数据打印成功");
		}

	}

	class JsObject {
	}

    /**
     * Methods called by page scripts run on a WebView background thread, so each one that touches
     * UI posts its work to deliver, which is bound to the main looper. showDescription only stores
     * a string and does not post.
     */
    public class AndroidInterface
    {
        private AgentWeb agent;
        private Context context;
        private Handler deliver = new Handler(Looper.getMainLooper());

        public AndroidInterface(AgentWeb agent, Context context)
        {
            this.agent = agent;
            this.context = context;
        }

		@JavascriptInterface
		public void openScan(){
			deliver.post(new Runnable() {
				@Override
				public void run() {

					// The scan result returns in onActivityResult under REQUEST_CODE_SCAN and is
					// passed to the page's setScanResult.
					Intent scan = new Intent(MessageActivity.this,CaptureSettingActivity.class);
					startActivityForResult(scan, REQUEST_CODE_SCAN);
					LogWriter.log("openScan()");
				}
			});
		}

		@JavascriptInterface
		public void relogin() {
			deliver.post(new Runnable() {
				@Override
				public void run() {
					onBackLogin();
					LogWriter.log("relogin()");
				}
			});
		}

        @JavascriptInterface
        public void showDescription(String str)
        {
            htmlStr = str;
        }

        @JavascriptInterface
        public void print(final String dataStr)
        {
            // Hops to the main thread, shows a toast, then posts again through webview so
            // print(String) runs after work already queued on the view.
            deliver.post(new Runnable() {
                @Override
                public void run() {
					Toast.makeText(MessageActivity.this,
							"测试", Toast.LENGTH_SHORT)
							.show();

                    webview.post(new Runnable() {

                        @Override
                        public void run() {
							MessageActivity.this.print(dataStr);
                            return;
                        }
                    });
                }
            });

        }

		@JavascriptInterface
		public void logintimeout() {
			deliver.post(new Runnable() {
				@Override
				public void run() {
					// Only the positive button is set; tapping it calls onBackLogin, which opens
					// the login screen and closes this activity.
					new AlertDialog.Builder(MessageActivity.this).setTitle("返回登录").setMessage("返回登录").setPositiveButton("返回登录", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							onBackLogin();
						}
					}).create().show();
				}
			});

		}

	}

	private void requestPermission() {
	}

	/**
	 * Links the tab bar to the toolbar in web mode and selects the tab from index and position.
	 * Back moves through the WebView history only when there is history to go back to; scan opens
	 * the capture screen with REQUEST_URL_SCAN.
	 */
	public void initTop() {

		tabBar = (MyTabBar) findViewById(R.id.tab_bar);
		toolBar = (MyToolBar) findViewById(R.id.tool_bar);

		tabBar.toolBar = toolBar;
		tabBar.type = MyTabBar.TYPE_WEB;
		tabBar.setCurrentTab(index, position);
		toolBar.setOnClickBack(new MyToolBar.ICallBack() {

			@Override
			public void onClickBack(View v) {
				if (webview.canGoBack()) {
					webview.goBack();
				}
			}
		});
		toolBar.setOnClickScan(new MyToolBar.ICallBack() {

			@Override
			public void onClickBack(View v) {
				Intent scan = new Intent(MessageActivity.this,
						CaptureSettingActivity.class);
				startActivityForResult(scan, REQUEST_URL_SCAN);

			}
		});
	}

	/**
	 * A URL scan loads the returned loadUrl through init(String). A code scan is sent to the page
	 * as setScanResult with the value quoted by JSONObject.quote, so a"b arrives as "a\"b" and
	 * cannot break the script. Cancelled results return early, before super is called.
	 */
	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
			Intent data) {
		if (requestCode == REQUEST_URL_SCAN) {
			// 处理扫描结果（在界面上显示）
			if (resultCode != RESULT_OK) {
				return;
			}
			Bundle bundle = data.getExtras();
			String newUrl = bundle.getString("loadUrl");
			init(newUrl);

		} else if (requestCode == REQUEST_CODE_SCAN) {
			// 处理扫描结果（在界面上显示）
			if (resultCode != RESULT_OK) {
				return;
			}
			Bundle bundle = data.getExtras();
			String loadUrl = bundle.getString("loadUrl");

			String js = String.format("setScanResult(%s)",
					JSONObject.quote(loadUrl));

			webview.evaluateJavascript(js, null);

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Lets a hosting tab activity pass results on, so they follow the same path as
		// onActivityResult.
		onActivityResult(requestCode, resultCode, data);
	}

	public void setWebViewLoadType(){

	}

	public void setTopBtnEnable(int index, boolean enable) {

		btnTabIcon1.setSelected(!enable);
		btnTabIcon2.setSelected(!enable);
		btnTabIcon3.setSelected(!enable);
		btnTabIcon4.setSelected(!enable);
		btnTabIcon5.setSelected(!enable);
		init(url, false);
	}
	
	public void init(String url, boolean isOffline) {
		if(url.substring(0, 1).equals("/")){
			url = "file:///" + url;
		}
		this.url = url;
		this.isOffline = isOffline;
		loadUrl();
	}

	/**
	 * Loads the URL as given, with no file prefix and without changing isOffline.
	 */
	public void init(String url){
		this.url = url;
		loadUrl();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_REFRESH:
				// Refresh reloads the current page; Home loads the stored url, which can differ
				// from the page now shown.
				webview.reload();
				break;
			case MENU_HOME: {
				webview.loadUrl(url);
			}
			break;
			case MENU_LOGINTYPE: {
				setWebViewLoadType();
			}
			break;
		}

		return super.onContextItemSelected(item);
	}

	private void showLoadDialog(String message) {
	}

	/**
	 * The worker thread only posts MSG_NETWORK. handler then calls webview.loadUrl(url) on the
	 * main thread, reading url when the message is handled, so a later init that runs before then
	 * wins.
	 */
	private void loadUrl() {

		setWebViewLoadType();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = MSG_NETWORK;
				message.obj = 200;
				handler.sendMessage(message);
			}
		}).start();
	}

	public void getPrintStr() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// AgentWeb consumes the key when it can act on it, such as going back in web history.
		// Otherwise the key goes to the parent activity when this one is embedded in a host, or to
		// the default handling.
		if (mAgentWeb.handleKeyEvent(keyCode, event)) {
			return true;
		}

		return getParent() == null ? super.onKeyDown(keyCode, event) : getParent().onKeyDown(keyCode, event);


	}

	protected void onExit() {
		finish();
	}

	/**
	 * Finishing removes this page from the back stack, so Back from the login screen does not
	 * return here.
	 */
	protected void onBackLogin() {
		Intent loginIntent = new Intent(MessageActivity.this, LoginActivity.class);
		startActivity(loginIntent);
		finish();
	}

	public void showQuitAlert() {
		new AlertDialog.Builder(MessageActivity.this).setTitle("退出")
				.setMessage("是否确定退出？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// An empty handler; the dialog just closes.
					public void onClick(DialogInterface dlg, int which) {
					}
				})
				.setPositiveButton("返回登录", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int which) {
						onBackLogin();
					}
				})
				.create().show();
	}


	@Override
	protected void onResume() {
		super.onResume();

		// In device-service mode, bindService runs on every resume.
		mAgentWeb.getWebLifeCycle().onResume();
		if(usePrinter == false)
			this.bindService();
	}

	@Override
	protected void onDestroy() {
		// Undoes the mode's setup: WorkService mode stops the print service, and device mode
		// unbinds conn. AgentWeb's WebView lifecycle is ended after super.onDestroy.
		if(usePrinter) {
			this.exitPrint();
		}
		else
		{
			this.unbindService(conn);
		}
		super.onDestroy();
		mAgentWeb.getWebLifeCycle().onDestroy();
	}

}
