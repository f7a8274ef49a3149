/*
 * Keeps the app settings in the private "setting" SharedPreferences and the link rows in the
 * linkinfo table of MgrDBHelper's database. It talks to the server through request, which sends a
 * JSON POST or a GET and unwraps a {success, result, error} answer. getInstance shares one
 * instance per application context. Some preferences are mirrored in fields, which load fills at
 * construction and again after login; the other page addresses are read from preferences on each
 * getter call. The city and link queries cache their last results in provList, cityMap and
 * linkList, which the list getters read.
 */
package com.miralor.aslfmgr.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.miralor.aslfmgr.info.CityInfo;
import com.miralor.aslfmgr.info.LinkInfo;
import com.miralor.aslfmgr.info.RegInfo;
import com.miralor.aslfmgr.info.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import net.miralor.aslfmgr.R;

/**
 * Settings, the local link table and the client of the back-office server.
 */
public class MgrUtilDao {
	/** Keys of the login answer kept as settings: page addresses, version and download link. */
	private static final String[] PAGE_KEYS = { "targetUrl", "sklb_url", "ddlb_url", "lslb_url", "txxd_url", "yj_url",
			"qj_url", "lf_url", "more_url", "moreurl", "customurl", "version", "downloadlink" };
	/**
	 * Replaced when getInstance is given a different application context; otherwise every caller
	 * shares it.
	 */
	private static MgrUtilDao instance = null;

	public static boolean useMyListView = true;
	public static String default_username = "demo";
	public static String default_passwd = "123456";
	public boolean useCodeList = true;

	/**
	 * Home page for openUrl(null). Like the next four fields, it is copied from preferences by
	 * load.
	 */
	public String targetUrl;
	public String sklb_url;
	public String ddlb_url;
	public String lslb_url;
	public String txxd_url;

	/**
	 * Always the application context, because the private constructor is only called from
	 * getInstance with one.
	 */
	private final Context context;
	private final SharedPreferences sp;
	private final MgrDBHelper helper;
	private String username;
	private String passwd;
	private String code;
	private long codeId;
	private boolean isRemember;
	/**
	 * Holds the last list from queryLinkListFromDB or queryLinkList. getLinkNameList and
	 * getLinkListIndex read it.
	 */
	private List<LinkInfo> linkList = new Vector<LinkInfo>();
	private List<CityInfo> provList = new Vector<CityInfo>();
	/**
	 * Maps a province code to its cities; queryCityListFromServer fills it.
	 */
	private Map<String, List<CityInfo>> cityMap = new HashMap<String, List<CityInfo>>();

	private MgrUtilDao(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		helper = new MgrDBHelper(context);
		load();
	}

	public static synchronized MgrUtilDao getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A different application context builds a new instance instead of reusing the one bound
		// to the old context.
		if (instance == null || instance.context != app) {
			instance = new MgrUtilDao(app);
		}
		return instance;
	}

	private void load() {
		// Missing keys load as empty strings, codeId as 0 and isRemember as true.
		targetUrl = sp.getString("targetUrl", "");
		sklb_url = sp.getString("sklb_url", "");
		ddlb_url = sp.getString("ddlb_url", "");
		lslb_url = sp.getString("lslb_url", "");
		txxd_url = sp.getString("txxd_url", "");
		username = sp.getString("username", "");
		passwd = sp.getString("passwd", "");
		code = sp.getString("code", "");
		codeId = sp.getLong("codeId", 0);
		isRemember = sp.getBoolean("isRemember", true);
	}

	public void saveSetting() {
		// apply writes to disk asynchronously, but later reads through sp see the new values at
		// once.
		sp.edit().putString("username", username).putString("passwd", passwd).putString("code", code)
				.putLong("codeId", codeId).putBoolean("isRemember", isRemember).apply();
	}

	/** Sends body as JSON (GET when null) and returns the answer's result, or throws its error. */
	private Object request(String path, String body) throws Exception {
		// The base address comes from the "server" preference, or the server_url resource when
		// that is unset. path is appended as is, so query strings are carried inside path.
		String server = sp.getString("server", context.getString(R.string.server_url));
		HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
		// Only a non-null body turns on output, which makes HttpURLConnection send a POST instead
		// of a GET.
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// The whole body is collected before parsing; the loop ends when read returns -1.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		JSONObject json = new JSONObject(out.toString("UTF-8"));
		conn.disconnect();
		// A missing or false success flag throws with the error text, which is empty when the
		// answer has no error field.
		if (!json.optBoolean("success")) {
			throw new Exception(json.optString("error"));
		}
		// opt returns null when result is absent. Callers cast the value to JSONObject or
		// JSONArray themselves.
		return json.opt("result");
	}

	public void login(UserInfo ui) throws Exception {
		// Each PAGE_KEYS entry is copied from the result object into preferences, and a missing
		// key is stored as an empty string.
		JSONObject result = (JSONObject) request("/api/login", ui.toJson());
		SharedPreferences.Editor editor = sp.edit();
		for (String key : PAGE_KEYS) {
			editor.putString(key, result.optString(key));
		}
		editor.apply();
		// load also rereads username and passwd from preferences, so the assignments below must
		// come after it or they would be overwritten.
		load();
		username = ui.getUsername();
		isRemember = ui.isRemember();
		// When remember is off, passwd and code keep the values load just read from preferences.
		if (isRemember) {
			passwd = ui.getPasswd();
			code = ui.getCode();
		}
		saveSetting();
	}

	public void reg(RegInfo ri) throws Exception {
		request("/api/reg", ri.toJson());
	}

	/** Opens url, or the home page when null, in the device's browser. */
	public void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url == null ? targetUrl : url));
		// NEW_TASK is required because the context is the application context, not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void queryCityListFromServer() throws Exception {
		// Provinces are the cities under parent code 0. Each province then costs one more request
		// for its own cities.
		List<CityInfo> provs = queryCities("0");
		for (CityInfo prov : provs) {
			cityMap.put(prov.getCode(), queryCities(prov.getCode()));
		}
		// provList is replaced only after every city request has succeeded. A failure part-way
		// leaves the old provList, though cityMap may already hold some new entries.
		provList = provs;
	}

	private List<CityInfo> queryCities(String pcode) throws Exception {
		JSONArray array = (JSONArray) request("/api/city?pcode=" + pcode, null);
		List<CityInfo> list = new Vector<CityInfo>();
		for (int i = 0; i < array.length(); i++) {
			CityInfo info = new CityInfo();
			info.setCode(array.getJSONObject(i).getString("code"));
			info.setName(array.getJSONObject(i).getString("name"));
			list.add(info);
		}
		return list;
	}

	public List<CityInfo> getProvList() {
		return provList;
	}

	public List<String> getProvStrList() {
		List<String> list = new Vector<String>();
		for (CityInfo info : provList) {
			list.add(info.getName());
		}
		return list;
	}

	public List<CityInfo> getCityListByPcode(String pcode) {
		List<CityInfo> list = cityMap.get(pcode);
		// An unknown code gives a new empty list, not null.
		return list == null ? new Vector<CityInfo>() : list;
	}

	public List<String> getCityStrListByPcode(String pcode) {
		List<String> list = new Vector<String>();
		for (CityInfo info : getCityListByPcode(pcode)) {
			list.add(info.getName());
		}
		return list;
	}

	private List<LinkInfo> queryLinks(String selection, String[] args) {
		// Rows come sorted by dbId; a null selection reads every row.
		Cursor c = helper.getReadableDatabase().query("linkinfo", new String[] { "dbId", "name", "linkUrl" },
				selection, args, null, null, "dbId");
		List<LinkInfo> list = new Vector<LinkInfo>();
		while (c.moveToNext()) {
			LinkInfo info = new LinkInfo();
			info.setDbId(c.getLong(0));
			info.setName(c.getString(1));
			info.setLinkUrl(c.getString(2));
			list.add(info);
		}
		c.close();
		return list;
	}

	public List<LinkInfo> queryLinkListFromDB() {
		linkList = queryLinks(null, null);
		return linkList;
	}

	public LinkInfo queryLinkListFromDBById(long id) {
		List<LinkInfo> list = queryLinks("dbId=?", new String[] { String.valueOf(id) });
		// Returns null when no row has that id.
		return list.isEmpty() ? null : list.get(0);
	}

	/** Local rows followed by the server's merchants whose code is not stored locally. */
	public List<LinkInfo> queryLinkList(boolean fromServer) throws Exception {
		List<LinkInfo> list = queryLinks(null, null);
		if (fromServer) {
			JSONArray array = (JSONArray) request("/api/merchants", null);
			// A server entry is skipped when its code equals a local row's linkUrl, so the local
			// row wins. Added entries keep dbId 0 and are marked not local.
			next: for (int i = 0; i < array.length(); i++) {
				String linkUrl = array.getJSONObject(i).getString("code");
				for (LinkInfo info : list) {
					if (linkUrl.equals(info.getLinkUrl())) {
						continue next;
					}
				}
				LinkInfo info = new LinkInfo();
				info.setName(array.getJSONObject(i).getString("name"));
				info.setLinkUrl(linkUrl);
				info.setLocal(false);
				list.add(info);
			}
		}
		linkList = list;
		return list;
	}

	public List<LinkInfo> getLinkList() {
		return linkList;
	}

	public List<String> getLinkNameList() {
		List<String> list = new Vector<String>();
		for (LinkInfo info : linkList) {
			list.add(info.getName());
		}
		return list;
	}

	public int getLinkListIndex(LinkInfo linkInfo) {
		for (int i = 0; i < linkList.size(); i++) {
			// Matching is by dbId, not by identity. Server entries all have dbId 0, so any of them
			// matches the first entry with dbId 0.
			if (linkList.get(i).getDbId() == linkInfo.getDbId()) {
				return i;
			}
		}
		return -1;
	}

	private ContentValues linkValues(LinkInfo linkInfo) {
		ContentValues values = new ContentValues();
		values.put("name", linkInfo.getName());
		values.put("linkUrl", linkInfo.getLinkUrl());
		return values;
	}

	public void insertLinkInfo(LinkInfo linkInfo) {
		// The new row id is written back into linkInfo. insertOrThrow throws on a failed insert
		// instead of returning -1.
		linkInfo.setDbId(helper.getWritableDatabase().insertOrThrow("linkinfo", null, linkValues(linkInfo)));
	}

	public void updateLinkInfo(LinkInfo linkInfo) {
		helper.getWritableDatabase().update("linkinfo", linkValues(linkInfo), "dbId=?",
				new String[] { String.valueOf(linkInfo.getDbId()) });
	}

	public void deleteLinkInfoByDbId(long dbId) {
		helper.getWritableDatabase().delete("linkinfo", "dbId=?", new String[] { String.valueOf(dbId) });
	}

	/**
	 * Unlike the fields set by load, these page getters read the preference on every call, so they
	 * see a login's values at once.
	 */
	public String getYj_url() {
		return sp.getString("yj_url", "");
	}

	public String getQj_url() {
		return sp.getString("qj_url", "");
	}

	public String getLf_url() {
		return sp.getString("lf_url", "");
	}

	public String getMore_url() {
		return sp.getString("more_url", "");
	}

	public String getMoreurl() {
		return sp.getString("moreurl", "");
	}

	public String getCustomurl() {
		return sp.getString("customurl", "");
	}

	public String getVersion() {
		return sp.getString("version", "");
	}

	public String getDownloadlink() {
		return sp.getString("downloadlink", "");
	}

	public int getLoginType() {
		return sp.getInt("loginType", 0);
	}

	public boolean isOffline() {
		return sp.getBoolean("isOffline", false);
	}

	public boolean isRemember() {
		return isRemember;
	}

	public String getUsername() {
		return username;
	}

	public String getPasswd() {
		return passwd;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Changes memory only; saveSetting persists it along with the other credentials.
	 */
	public void setCode(String code) {
		this.code = code;
	}

	public long getCodeId() {
		return codeId;
	}

	public void setCodeId(long codeId) {
		this.codeId = codeId;
	}
}
