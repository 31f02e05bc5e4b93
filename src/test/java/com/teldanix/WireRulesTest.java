/*
 * Exercises Webservice's SOAP calls against the back office and checks the raw reply text of each.
 * The login helper signs VerLogin2 with getVerCode of phone then password and fills a VehicleBean
 * from the JSON reply. The first test uses that helper both to edit the driver and to read the
 * edit back.
 */
package com.teldanix;

import static org.junit.Assert.assertEquals;

import com.teldanix.bean.VehicleBean;
import com.teldanix.service.Params;
import com.teldanix.service.Webservice;
import com.teldanix.util.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

/** The SOAP call and reply against the stand-in, and the check string the server verifies. */
@RunWith(RobolectricTestRunner.class)
public class WireRulesTest {
	private static final String NS = "http://tempuri.org/";
	private static final String LOGIN = Params.SERVER + "interface/login.asmx";

	private static VehicleBean login(String phone) throws Exception {
		Map<String, Object> m = new HashMap<>();
		m.put("name", phone);
		m.put("pwd", "abc123");
		m.put("datetime", "2017-08-01 10:20:30");
		m.put("verStr", Webservice.getVerCode(phone + "abc123"));
		VehicleBean v = new VehicleBean();
		JsonHelper.toJavaBean(v, Webservice.getData(LOGIN, NS, "VerLogin2", m));
		return v;
	}

	@Test
	public void escapedTextsRoundTripAndAWrongCheckIsRefused() throws Exception {
		String phone = Host.driver(false);
		VehicleBean v = login(phone);
		assertEquals(phone, v.getCPV_DriverPhone());
		// Holds markup characters, a CDATA terminator and a character reference, so the name must
		// survive escaping on the way out and on the way back.
		String odd = "<李&amp;'\"]]>四> &#1;";
		v.setCPV_DriverName(odd);
		// The server refuses an update whose head number belongs to another driver, so the plate
		// takes its digits from the phone, from index 6 on.
		v.setCPV_HeadNumber("鲁Q" + phone.substring(6));
		String json = "[" + JsonHelper.toJSON(v) + "]";
		String update = "2017-08-01 10:20:30";
		HashMap<String, String> rpc = new HashMap<>();
		rpc.put("json", json);
		rpc.put("update", update);
		// Signed over json alone, which the server answers with "2"; the next signature appends
		// update after json, the order the server concatenates.
		rpc.put("verifyStr", Webservice.getVerCode(json));
		assertEquals("2", Webservice.getData(LOGIN, NS, "UpdateDriverInfo2", rpc));
		rpc.put("verifyStr", Webservice.getVerCode(json + update));
		assertEquals("1", Webservice.getData(LOGIN, NS, "UpdateDriverInfo2", rpc));
		VehicleBean back = login(phone);
		assertEquals(odd, back.getCPV_DriverName());
		assertEquals(v.getCPV_HeadNumber(), back.getCPV_HeadNumber());
	}

	@Test
	public void addLogSendsANullValueAsEmpty() throws Exception {
		Host.server();
		// A fresh phone keeps the log filter below to this run's entry; for example, a nanoTime of
		// 5012345678 gives 13812345678.
		String phone = "138" + System.nanoTime() % 100000000;
		assertEquals("1", Webservice.addLog("登录<&>", null, phone));
		JSONObject e = new JSONArray(Host.admin("log", "phone", phone)).getJSONObject(0);
		assertEquals("登录<&>", e.getString("title"));
		assertEquals("", e.getString("content"));
	}

	@Test
	public void unreachableServerOrFaultGivesEmpty() throws Exception {
		Host.server();
		int port;
		// Port 0 gets a free port, and closing the socket leaves nothing listening there, so the
		// first call cannot connect.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		assertEquals("", Webservice.getData("http://localhost:" + port + "/interface/login.asmx", NS, "AddLog", null));
		assertEquals("", Webservice.getData(LOGIN, NS, "NoSuchMethod", new HashMap<String, Object>()));
	}
}
