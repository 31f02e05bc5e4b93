/*
 * Checks JsonHelper in both directions on VehicleBean and CombineOrdersBean. A JSON key fills the
 * bean property of the same name, with the value converted to that property's type, and arrays are
 * left unset. In the other direction, toJSON keeps the property names and types, and its output
 * read back gives equal values.
 */
package com.teldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teldanix.bean.CombineOrdersBean;
import com.teldanix.bean.VehicleBean;
import com.teldanix.util.JsonHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JSON to bean (the login reply, the order lists) and bean to JSON (the vehicle-data screens). */
@RunWith(RobolectricTestRunner.class)
public class JsonRulesTest {
	@Test
	public void repliesFillBeansByKeyAndType() throws Exception {
		VehicleBean v = new VehicleBean();
		// The JSON types differ from the bean's: the string "2" fills an int, 95.5 fills a float,
		// and a date string fills a java.sql.Date.
		JsonHelper.toJavaBean(v, "{\"CPV_HeadNumber\":\"鲁Q12345\",\"CPV_Token\":\"\",\"OrderCount\":3,"
				+ "\"RateCount\":\"2\",\"FavorableRate\":95.5,\"CPV_AuditDate\":\"2017-08-01\",\"UserName\":\"x\"}");
		assertEquals("鲁Q12345", v.getCPV_HeadNumber());
		assertEquals("", v.getCPV_Token());
		assertEquals(3, v.getOrderCount());
		assertEquals(2, v.getRateCount());
		assertEquals(95.5f, v.getFavorableRate(), 0);
		assertEquals(java.sql.Date.valueOf("2017-08-01"), v.getCPV_AuditDate());

		CombineOrdersBean c = new CombineOrdersBean();
		JsonHelper.toJavaBean(c, "{\"CPCO_Waybill\":\"W1\",\"CompanyName\":\"示例物流\",\"CPCO_FreightRates\":1500,"
				+ "\"CPO_Orders\":[{\"CPO_OrderNumber\":\"W1-1\"}]}");
		assertEquals("W1", c.getCPCO_Waybill());
		assertEquals("示例物流", c.getCompanyName());
		// The number 1500 read into a String property comes out as "1500".
		assertEquals("1500", c.getCPCO_FreightRates());
		assertNull(c.getCPO_Orders()); // arrays are the caller's
	}

	@Test
	public void beanToJsonKeepsKeysTypesAndComesBack() throws Exception {
		VehicleBean v = new VehicleBean();
		// The quote and backslash test that escaping survives the trip through toJSON and back.
		v.setCPV_HeadNumber("鲁Q\"12\\345");
		v.setOrderCount(7);
		v.setFavorableRate(88.5f);
		v.setCPV_AuditDate(java.sql.Date.valueOf("2017-08-01"));
		JSONObject j = JsonHelper.toJSON(v);
		assertEquals("鲁Q\"12\\345", j.getString("CPV_HeadNumber"));
		// The unset DAC is written as "", while the unset CPV_DriverName is written as JSON null.
		assertEquals("", j.getString("DAC"));
		assertEquals(7, j.getInt("OrderCount"));
		assertTrue(j.isNull("CPV_DriverName"));
		// Keys keep the property's exact case, and getClass is not written out.
		assertFalse(j.has("cPV_HeadNumber") || j.has("Class"));

		VehicleBean back = new VehicleBean();
		JsonHelper.toJavaBean(back, j.toString());
		assertEquals(v.getCPV_HeadNumber(), back.getCPV_HeadNumber());
		assertEquals(7, back.getOrderCount());
		assertEquals(88.5f, back.getFavorableRate(), 0);
		assertEquals(v.getCPV_AuditDate(), back.getCPV_AuditDate());
	}
}
