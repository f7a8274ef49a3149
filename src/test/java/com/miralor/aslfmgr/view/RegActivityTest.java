/*
 * Checks registration in RegActivity against the test backend: province loading with the server
 * down and then up, the city list that follows a province, each form check in order, a duplicate
 * company name refused by the server, and a successful registration that finishes the activity.
 */
package com.miralor.aslfmgr.view;

import static com.miralor.aslfmgr.view.LoginActivityTest.toast;
import static com.miralor.aslfmgr.Backend.until;
import static org.junit.Assert.*;

import com.miralor.aslfmgr.Backend;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backoffice.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class RegActivityTest {
	/**
	 * Fills the six fields in order (account, password, repeat, company, contact, phone), clicks
	 * register and returns the next toast. Clearing toasts first makes the wait see a new one
	 * rather than the previous message.
	 */
	static String reg(RegActivity r, String... v) throws Exception {
		r.etUsername.setText(v[0]);
		r.etPasswd.setText(v[1]);
		r.etPasswd1.setText(v[2]);
		r.etCompanyname.setText(v[3]);
		r.etRealname.setText(v[4]);
		r.etTel.setText(v[5]);
		ShadowToast.reset();
		r.btnReg.performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		return toast();
	}

	@Test
	public void registerWithChecks() throws Exception {
		BackOfficeServer server = Backend.start();
		// With the server stopped, the province request fails, so the form cannot pass its
		// province check.
		server.stop();
		RegActivity r0 = Robolectric.buildActivity(RegActivity.class).setup().get();
		until(() -> toast().startsWith("发生错误"));
		assertEquals("请选择省份", reg(r0, "abcd", "123456", "123456", "新影楼", "张三", "138"));
		server = Backend.start();
		RegActivity r = Robolectric.buildActivity(RegActivity.class).setup().get();
		until(() -> toast().equals("获得省市信息成功"));
		assertEquals("北京市", r.spProv.getSelectedItem());
		assertEquals("[东城区, 西城区, 朝阳区]", r.cityStrList.toString());
		r.spProv.setSelection(1);
		until(() -> r.cityStrList.contains("杭州市"));
		assertEquals(Arrays.asList("杭州市", "宁波市", "温州市"), r.cityStrList);
		r.spCity.setSelection(2);
		// The padded " abc " is still refused, so the surrounding spaces do not count toward the
		// four characters.
		assertEquals("请输入账号，长度不小于4位", reg(r, " abc ", "123456", "123456", "新影楼", "张三", "138"));
		assertEquals("请输入密碼，长度不小于6位", reg(r, "abcd", "12345", "12345", "新影楼", "张三", "138"));
		assertEquals("请再次输入密碼", reg(r, "abcd", "123456", "", "新影楼", "张三", "138"));
		assertEquals("两次密码输入不一致", reg(r, "abcd", "123456", "123457", "新影楼", "张三", "138"));
		assertEquals("请输入影楼名称", reg(r, "abcd", "123456", "123456", "", "张三", "138"));
		assertEquals("请输入联系人", reg(r, "abcd", "123456", "123456", "新影楼", "", "138"));
		assertEquals("请输入手机号", reg(r, "abcd", "123456", "123456", "新影楼", "张三", ""));
		assertEquals("发生错误：商家名称已存在", reg(r, "abcd", "123456", "123456", "体验影楼", "张三", "138"));
		assertFalse(r.isFinishing());
		assertEquals("注册成功", reg(r, "abcd", "123456", "123456", "新影楼", "张三", "138"));
		assertTrue(r.isFinishing());
		// The registration data carries the values picked through the province and city selections
		// above.
		assertTrue(r.regInfo.toJson().contains("\"prov\":\"330000\",\"city\":\"330300\""));
		server.stop();
	}
}
