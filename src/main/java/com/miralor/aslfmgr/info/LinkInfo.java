/*
 * A link entry: either a local table row with its dbId, or a server merchant entry marked not
 * local. It is Serializable with a fixed serialVersionUID.
 */
package com.miralor.aslfmgr.info;

import java.io.Serializable;

public class LinkInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until insertLinkInfo stores the new row id; server entries keep 0.
	 */
	long dbId;
	String name;
	String linkUrl;
	/** False for entries read from the server's merchant list. */
	boolean isLocal = true;

	public long getDbId() {
		return dbId;
	}
	public void setDbId(long dbId) {
		this.dbId = dbId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLinkUrl() {
		return linkUrl;
	}
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	public boolean isLocal() {
		return isLocal;
	}
	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}
}
