// Stand-in for the Downloader library's Extra: the settings of a download request.
package com.download.library;

import java.util.HashMap;
import java.util.Map;

public class Extra {

	String url;
	final Map<String, String> headers = new HashMap<>();
	int retry;
	long blockMaxTime;
	boolean autoOpen;
}
