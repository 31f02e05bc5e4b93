package com.teldanix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.teldanix.activity.GrobeHistoryActivity;
import com.teldanix.activity.OrdersDetailActivity;
import com.teldanix.activity.ReceivedDetailActivity;
import com.teldanix.activity.SettleActivity;
import com.teldanix.bean.CombineOrdersBean;
import com.teldanix.service.Webservice;
import com.teldanix.view.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class GrabHistoryJobTest {
	static ListView open(String phone) {
		Activity main = Host.login(phone);
		main.findViewById(R.id.personal_center_button).performClick();
		main.findViewById(R.id.order_detail_relativelayout).performClick();
		return OrderSteps.await(GrobeHistoryActivity.class).findViewById(R.id.history_xListView);
	}

	/**
	 * Every order the vehicle bid on is listed; a row opens the settle screen, the received order, or the order itself; a refresh
	 * with the network off says so, stops, and leaves the list empty.
	 */
	@Test
	public void historyRowsOpenByTheOrdersState() {
		String phone = Host.driver(false), head = OrderSteps.bind(phone), done = OrderSteps.finished(head, "1500");
		String taken = Host.admin("publishOrder"), quoted = Host.admin("publishOrder", "lower", "1000", "upper", "2000",
				"arrival", new SimpleDateFormat("yyyy-MM-dd 09:00").format(new Date(System.currentTimeMillis() + 3 * 86400000L)));
		for (String[] q : new String[][]{{taken, "1500", "10"}, {quoted, "1200", "1"}}) {
			assertEquals(q[2], OrderSteps.soap("order", "ReceiveGrobeOrder", "headNumber", head, "orderNumber", q[0], "price", q[1],
					"verStr", Webservice.getVerCode(head + q[0] + q[1])));
		}
		ListView list = open(phone);
		Host.waitUntil(() -> OrderSteps.rows(list).size() == 3);
		Object[][] want = {{done, SettleActivity.class}, {taken, ReceivedDetailActivity.class}, {quoted, OrdersDetailActivity.class}};
		for (Object[] row : want) {
			list.performItemClick(null, OrderSteps.rows(list).indexOf(row[0]) + 1, 0);
			CombineOrdersBean o = OrderSteps.startOf((Class<?>) row[1]).getParcelableExtra("CombineOrdersBean");
			assertEquals(row[0], o.getCPCO_Waybill());
		}
		Host.offline();
		OrderSteps.pull(list);
		Host.waitUntil(() -> "请开启网络连接,否则影响使用！".equals(ShadowToast.getTextOfLatestToast()) && OrderSteps.rows(list).isEmpty()
				&& !Host.texts(list.getAdapter().getView(0, null, list)).contains("正在刷新...") && !UIHelper.mLoadingDialog.isShowing());
	}

	/** A new driver's history is empty and loading more says there is no more (the toast comes from a worker thread). */
	@Test
	public void emptyHistoryThenNoMore() {
		ListView list = open(Host.driver(true));
		Host.waitUntil(() -> {
			OrderSteps.more(list);
			return "数据已经全部加载，没有更多数据".equals(ShadowToast.getTextOfLatestToast());
		});
		assertEquals(0, OrderSteps.rows(list).size());
	}
}
