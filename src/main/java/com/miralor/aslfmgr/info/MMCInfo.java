/*
 * A category record that can be serialized and carries its list of messages. companyId and
 * parentId together decide which of three kinds the category is.
 */
package com.miralor.aslfmgr.info;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class MMCInfo implements Serializable {
	public static int STATUS_NO = 0;
	public static int STATUS_TRUE = 1;
	public static int STATUS_FALSE = 2;
	 
	private static final long serialVersionUID = -4009828447295062572L;
	String id;
	String title;
	int companyId = 0;
	int parentId = 0;
	boolean isSystem;//是否系统
	/**
	 * isAdd and isEdit hold one of the three STATUS_ values (not a boolean), even though their
	 * getters are named like boolean checks.
	 */
	int isAdd = MMCInfo.STATUS_NO;//是否已添加
	int isEdit = MMCInfo.STATUS_NO;//是否已编辑
	
	/**
	 * A Vector locks each single call, but setMmList swaps the whole list reference.
	 */
	List<MicroMsgInfo> mmList = new Vector<MicroMsgInfo>();
	
	//行业分类分为三种: 行业(0,0), 默认分类(0,>0), 用户自定义分类(>0, 任意)
	public boolean isIndustry(){
		// Examples: (0,0) is an industry, (0,5) is a default class, and (3, any value) is
		// user-defined. A negative companyId, or companyId 0 with a negative parentId, matches
		// none of the three checks.
		return (companyId == 0 && parentId == 0);
	}
	public boolean isDefaultClass(){
		return (companyId == 0 && parentId > 0);
	}
	public boolean isUserDefineClass(){
		return (companyId > 0);
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public List<MicroMsgInfo> getMmList() {
		return mmList;
	}
	public void setMmList(List<MicroMsgInfo> mmList) {
		this.mmList = mmList;
	}
	public boolean isSystem() {
		return isSystem;
	}
	public void setSystem(boolean isSystem) {
		this.isSystem = isSystem;
	}
	public int isAdd() {
		return isAdd;
	}
	public void setAdd(int isAdd) {
		this.isAdd = isAdd;
	}
	public int isEdit() {
		return isEdit;
	}
	public void setEdit(int isEdit) {
		this.isEdit = isEdit;
	}
	public int getCompanyId() {
		return companyId;
	}
	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}
	public int getParentId() {
		return parentId;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
}
