package com.teldanix;

import static com.teldanix.OrderSteps.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;

import com.teldanix.activity.OrdersDetailActivity;
import com.teldanix.dao.OrderInfoDao;
import com.teldanix.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderCenterJobTest {
	@Test
	public void listPagesSortsRefreshesAndOpensAnOrderMarkedRead() {
		String phone = driver();
		// eleven orders, the oldest with the earliest arrival: newest first it is the first row of page 2
		List<String> w = new ArrayList<>();
		for (int i = 1; i <= 11; i++)
			w.add(publish("arrival", String.format("2000-01-%02d 09:00", i)));
		Activity main = Host.login(phone);
		XListView l = (XListView) main.findViewById(R.id.order_center_xListView);
		Host.waitUntil(() -> rows(l).size() == 10);
		assertEquals(w.get(10), rows(l).get(0));
		assertEquals(View.VISIBLE, row(l, w.get(9)).findViewById(R.id.unread_iv).getVisibility());

		footer(l).performClick(); // "加载更多"
		later();
		Host.waitUntil(() -> rows(l).size() > 10);
		assertEquals(w.get(0), rows(l).get(10));

		main.findViewById(R.id.rb_daochang).performClick(); // by arrival: page 1 only, earliest first
		Host.waitUntil(() -> rows(l).size() == 10 && rows(l).get(0).equals(w.get(0)));
		assertEquals(w.subList(0, 10), rows(l));

		Host.admin("cancelOrder", "waybill", w.get(0));
		long t = SystemClock.uptimeMillis();
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 300, 0));
		later();
		Host.waitUntil(() -> rows(l).get(0).equals(w.get(1)));

		Activity detail = open(l, w.get(1));
		assertEquals(OrdersDetailActivity.class, detail.getClass());
		assertEquals(1, new OrderInfoDao(main).rawQuery("select * from t_Order_info where orderNumber=? and userid=?",
				new String[] { w.get(1), phone }).size());
		assertEquals(View.GONE, row(l, w.get(1)).findViewById(R.id.unread_iv).getVisibility());
		assertEquals(View.VISIBLE, row(l, w.get(2)).findViewById(R.id.unread_iv).getVisibility());
	}

	private static View footer(XListView l) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) l.getAdapter();
		return ((ViewGroup) a.getView(a.getCount() - 1, null, l)).getChildAt(0);
	}
}
