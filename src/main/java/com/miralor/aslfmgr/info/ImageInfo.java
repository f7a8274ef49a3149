/*
 * Holds one picture slot on a screen: its bitmap, thumbnail and server details, plus the
 * ImageButton that shows it. The status field decides whether the slot counts as holding a
 * picture. copy fills this slot from another one and marks it as filled. getImageStr then turns a
 * filled slot into a name-and-Base64 text string.
 */
package com.miralor.aslfmgr.info;

import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.ImageButton;

import com.miralor.utils.Utils;

public class ImageInfo {
	//图片状态
	public static final int STATUS_NO = 0;
	public static final int STATUS_IMAGE = 1;
	public static final int STATUS_READY = 2;
	/**
	 * Starts as STATUS_READY, so getImageStr returns an empty string until the status becomes
	 * STATUS_IMAGE.
	 */
	int status = STATUS_READY;
	
	ImageButton btnImg;//对应的ImageButton
	Bitmap bitmap;
	String imageName;
	
	String id;
	String wiId;
	String picDomain;
	String thumbName;
	String picPath;
	int fileSize;
	String postTimeStr;
	Bitmap thumbBitmap;
	
	/**
	 * setBtnImg must be called before this, or the last line throws a NullPointerException. The
	 * bitmaps are shared by reference, not duplicated. btnImg is not copied, and the status
	 * becomes STATUS_IMAGE whatever the source's status was.
	 */
	public void copy(ImageInfo info){
		this.bitmap = info.getBitmap();
		this.thumbBitmap = info.getThumbBitmap();
		this.imageName = info.getImageName();
		this.id = info.getId();
		this.wiId = info.getWiId();
		this.picDomain = info.getPicDomain();
		this.thumbName = info.getThumbName();
		this.picPath = info.getPicPath();
		this.fileSize = info.getFileSize();
		this.postTimeStr = info.getPostTimeStr();
		this.status = ImageInfo.STATUS_IMAGE;
		btnImg.setImageBitmap(this.bitmap);
	}
	
	public String getImageStr(){
		String str = "";
		if( status == STATUS_IMAGE ){
			// The result is the name, then "|", then the Base64 of the bitmap's bytes. For
			// example, a slot named "a.jpg" gives "a.jpg|" followed by the encoded bytes.
			// Base64.DEFAULT breaks the encoded text into lines, so the result contains newlines.
			str = imageName+"|"+Base64.encodeToString(Utils.bitmap2Bytes(bitmap), Base64.DEFAULT);
		}
		return str;
	}
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public ImageButton getBtnImg() {
		return btnImg;
	}
	public void setBtnImg(ImageButton btnImg) {
		this.btnImg = btnImg;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public String getImageName() {
		return imageName;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getWiId() {
		return wiId;
	}
	public void setWiId(String wiId) {
		this.wiId = wiId;
	}
	public String getPicDomain() {
		return picDomain;
	}
	public void setPicDomain(String picDomain) {
		this.picDomain = picDomain;
	}
	public String getThumbName() {
		return thumbName;
	}
	public void setThumbName(String thumbName) {
		this.thumbName = thumbName;
	}
	public String getPicPath() {
		return picPath;
	}
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	public int getFileSize() {
		return fileSize;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
	public String getPostTimeStr() {
		return postTimeStr;
	}
	public void setPostTimeStr(String postTimeStr) {
		this.postTimeStr = postTimeStr;
	}
	public Bitmap getThumbBitmap() {
		return thumbBitmap;
	}
	public void setThumbBitmap(Bitmap thumbBitmap) {
		this.thumbBitmap = thumbBitmap;
	}
}
