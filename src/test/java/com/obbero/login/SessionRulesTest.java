/*
 * Checks without any screen: ParserFactory turns a reply's JSON into a Bundle, and
 * UserInfoBean.setAccess copies a login bundle into the session singleton. The parser checks pin
 * that only replies with state 1 keep their payload fields, and that a reply without state, or not
 * JSON at all, gives an empty bundle.
 */
package com.obbero.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.obbero.AppTestBase;
import com.obbero.http.ParserFactory;
import com.obbero.keepcool.model.UserInfoBean;

import org.junit.Test;

/** The rules the account screens rest on: how replies are read, and how a login is stored. */
public class SessionRulesTest extends AppTestBase {

	@Test
	public void parserFactoryKeepsFieldsOnlyFromStateOne() {
		// Here state arrives as the string "1", yet it reads back below as the int 1.
		Bundle ok = ParserFactory.parserLogin("{\"state\":\"1\",\"message\":\"登录成功\",\"uid\":\"7\",\"token\":\"t\"}");
		assertEquals(1, ok.getInt("state"));
		assertEquals("登录成功", ok.getString("message"));
		assertEquals("7", ok.getString("uid"));
		// A key missing from the reply stays missing; the parser adds no defaults.
		assertFalse(ok.containsKey("name"));

		Bundle refused = ParserFactory.parserLogin("{\"state\":0,\"message\":\"手机号或密码错误\",\"uid\":\"7\"}");
		assertEquals(0, refused.getInt("state"));
		assertEquals("手机号或密码错误", refused.getString("message"));
		// With state 0 only state and message survive, and uid is dropped although the reply has
		// it.
		assertFalse(refused.containsKey("uid"));
		// State 2 is dropped as well, so any state other than 1 loses the payload.
		assertFalse(ParserFactory.parserCode("{\"state\":2,\"message\":\"x\",\"code\":\"123456\"}").containsKey("code"));

		// No state, or no JSON at all: an empty bundle, which every screen reads as a failure.
		assertTrue(ParserFactory.parseBase("{\"message\":\"x\"}").isEmpty());
		assertTrue(ParserFactory.parserLogin("<html>502</html>").isEmpty());
	}

	@Test
	public void aLoginIsStoredOverWhatTheBundleLeavesOut() {
		UserInfoBean user = UserInfoBean.getInstance();
		user.setName("王先生");
		Bundle login = new Bundle();
		login.putString("sex", "2");
		// The bundle holds only sex, yet the name set before stays. setAccess overwrites only what
		// the bundle carries.
		user.setAccess(login);
		assertTrue(user.isLogin());
		assertEquals("女", user.getSex());
		assertEquals("王先生", user.getName());

		login.putString("sex", "0");
		user.setAccess(login);
		assertEquals("男", user.getSex());
	}
}
