/*
 * Binds combined-order beans to rows of an order list, with an int mode given at construction
 * deciding how each row is filled. getView inflates a fresh row for every position and builds
 * start and end text from the first order in each bean, based on its import or export direction.
 * In modes 1 and 4 it compares the bean's head number with the logged-in user's vehicle, taken
 * from the application object, to choose a tag icon. Mode 1 also checks the local order table to
 * flag unread rows. addItem, setList and clearList change the backing list and call
 * notifyDataSetChanged so the list re-requests its rows.
 */
package com.teldanix.ada;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldanix.R;
import com.teldanix.app.MyApplication;
import com.teldanix.bean.CombineOrdersBean;
import com.teldanix.bean.OrderBean;
import com.teldanix.dao.OrderInfoDao;
import com.teldanix.util.StringUtils;
import com.teldanix.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ListItemAdapter extends BaseAdapter {

	/**
	 * Either the caller's list, held by reference, or a shallow copy made by setList; getCount
	 * treats null as empty.
	 */
	private List<CombineOrdersBean> list;
	private int layout;
	private LayoutInflater inflater;

	/**
	 * The application object, which supplies loginphone for the unread query and vehicle for the
	 * own-vehicle comparison.
	 */
	private MyApplication userInfo;

	/**
	 * Selects one of four binding branches (1 to 4); any other value returns the inflated row with
	 * no data bound.
	 */
	private int type;

	private Context mContext;

	public ListItemAdapter(Context context, List<CombineOrdersBean> list, int type) {

		this.list = list;
		this.layout = R.layout.item_orders_center_listview;
		this.type = type;
		this.mContext = context;

		this.userInfo = (MyApplication) this.mContext.getApplicationContext();

		this.inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the bean at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored, so every bind inflates a new row and each widget's visibility
		// starts from the layout's defaults.
		View view = inflater.inflate(layout, null);
		if (type == 1)
		{
			TextView tvNumber = (TextView) view.findViewById(R.id.order_number_tv);
			TextView tvType = (TextView) view.findViewById(R.id.title2_type_tv);
			TextView tvFreightRates = (TextView) view.findViewById(R.id.title2_freight_rates_tv);
			TextView tvStarts = (TextView) view.findViewById(R.id.order_center_starts_tv);
			TextView tvEnds = (TextView) view.findViewById(R.id.order_center_ends_tv);
			ImageView icon_bq = (ImageView) view.findViewById(R.id.icon_bq);
			ImageView unread = (ImageView) view.findViewById(R.id.unread_iv);

			// Hidden first, so only the local-table check below can show the unread marker.
			unread.setVisibility(View.GONE);

			CombineOrdersBean cbo = list.get(position);
			// A bean with no head number counts as unread when t_Order_info has no row matching
			// both its waybill and the login phone; this opens a new OrderInfoDao for every such
			// row bound.
			if (cbo.getCPV_HeadNumber() == null || cbo.getCPV_HeadNumber().equals("")) {
				OrderInfoDao orderInfoDao = new OrderInfoDao(mContext);

				// 本地没有记录的订单标记为未读
				if (orderInfoDao
						.rawQuery(" select * from t_Order_info where orderNumber =? and userid =? ",
								new String[] { cbo.getCPCO_Waybill(), userInfo.loginphone }).size() <= 0) {
					unread.setVisibility(View.VISIBLE);
				} else {
					unread.setVisibility(View.GONE);

				}

			} else {
				// A head number makes the tag icon visible here. The check further down only swaps
				// its image when the number is the user's own, so for another vehicle's number the
				// icon stays visible with the layout's default image.
				icon_bq.setVisibility(View.VISIBLE);
			}

			tvNumber.setText(cbo.getCPCO_Waybill());
			tvType.setText("类型：" + Util.getCPO_TypeName((cbo.getCPO_Type())));
			// Modes 1 and 4 pass the price through StringUtils.SplitStr with index 0, while modes
			// 2 and 3 show the raw price string.
			tvFreightRates.setText(StringUtils.SplitStr(cbo.getCPCO_StandardPrice(), 0));
			// Only the first order of the combined bean decides the route, and an empty order list
			// makes get(0) throw.
			OrderBean order = cbo.getCPO_Orders().get(0);
			// Import rows run from the station name to the unload province, city and county;
			// export rows run from the load address to the station; any other value, including
			// null, runs from the load address to the unload address.
			if ("进口".equals(order.getCPO_ImportAExport())) {
				tvStarts.setText(StringUtils.SplitStr(order.getCPO_StationName(), 0));
				tvEnds.setText(
						order.getCPO_UnloadProvince() + order.getCPO_UnloadCity() + StringUtils.SplitStr(order.getCPO_UnloadCounty(), 0));
			} else if ("出口".equals(order.getCPO_ImportAExport())) {
				tvStarts.setText(order.getCPO_LoadProvince() + order.getCPO_LoadCity() + StringUtils.SplitStr(order.getCPO_LoadCounty(), 0));
				tvEnds.setText(StringUtils.SplitStr(order.getCPO_StationName(), 0));
			} else {
				tvStarts.setText(order.getCPO_LoadProvince() + order.getCPO_LoadCity() + StringUtils.SplitStr(order.getCPO_LoadCounty(), 0));
				tvEnds.setText(order.getCPO_UnloadProvince() + order.getCPO_UnloadCity() + StringUtils.SplitStr(order.getCPO_UnloadCounty(), 0));
			}

			// The empty-string test comes first and uses "".equals, so a null head number never
			// reaches a dereference in this condition.
			if ("".equals(cbo.getCPV_HeadNumber()) || cbo.getCPV_HeadNumber() == null) {
				icon_bq.setVisibility(View.GONE);
			} else {

				// Needs userInfo.vehicle to be non-null whenever a bean carries a head number.
				if (cbo.getCPV_HeadNumber().equals(userInfo.vehicle.getCPV_HeadNumber())) {
					// 自己车
					icon_bq.setImageResource(R.drawable.icon_bq1);
					icon_bq.setVisibility(View.VISIBLE);
				}

			}
		} else if (type == 2)
		{
			TextView tvNumber = (TextView) view.findViewById(R.id.order_number_tv);
			TextView tvType = (TextView) view.findViewById(R.id.title2_type_tv);
			TextView tvFreightRates = (TextView) view.findViewById(R.id.title2_freight_rates_tv);
			TextView tvStarts = (TextView) view.findViewById(R.id.order_center_starts_tv);
			TextView tvEnds = (TextView) view.findViewById(R.id.order_center_ends_tv);
			ImageView icon_bq = (ImageView) view.findViewById(R.id.icon_bq);

			CombineOrdersBean cbo = list.get(position);

			tvNumber.setText(cbo.getCPCO_Waybill());
			tvType.setText("类型：" + Util.getCPO_TypeName((cbo.getCPO_Type())));
			tvFreightRates.setText(cbo.getCPCO_StandardPrice());
			OrderBean order = cbo.getCPO_Orders().get(0);
			if ("进口".equals(order.getCPO_ImportAExport())) {
				tvStarts.setText(StringUtils.SplitStr(order.getCPO_StationName(), 0));
				tvEnds.setText(
						order.getCPO_UnloadProvince() + order.getCPO_UnloadCity() + StringUtils.SplitStr(order.getCPO_UnloadCounty(), 0));
			} else if ("出口".equals(order.getCPO_ImportAExport())) {
				tvStarts.setText(order.getCPO_LoadProvince() + order.getCPO_LoadCity() + StringUtils.SplitStr(order.getCPO_LoadCounty(), 0));
				tvEnds.setText(StringUtils.SplitStr(order.getCPO_StationName(), 0));
			} else {
				tvStarts.setText(order.getCPO_LoadProvince() + order.getCPO_LoadCity() + StringUtils.SplitStr(order.getCPO_LoadCounty(), 0));
				tvEnds.setText(order.getCPO_UnloadProvince() + order.getCPO_UnloadCity() + StringUtils.SplitStr(order.getCPO_UnloadCounty(), 0));
			}

			// Modes 2 and 3 always hide the tag icon and never touch the unread marker, which
			// keeps its layout default.
			icon_bq.setVisibility(View.GONE);
		} else if (type == 3)
		{
			TextView tvNumber = (TextView) view.findViewById(R.id.order_number_tv);
			TextView tvType = (TextView) view.findViewById(R.id.title2_type_tv);
			TextView tvFreightRates = (TextView) view.findViewById(R.id.title2_freight_rates_tv);
			TextView tvStarts = (TextView) view.findViewById(R.id.order_center_starts_tv);
			TextView tvEnds = (TextView) view.findViewById(R.id.order_center_ends_tv);
			ImageView icon_bq = (ImageView) view.findViewById(R.id.icon_bq);

			CombineOrdersBean cbo = list.get(position);
			tvNumber.setText(cbo.getCPCO_Waybill());
			tvType.setText("类型：" + Util.getCPO_TypeName((cbo.getCPO_Type())));
			tvFreightRates.setText(cbo.getCPCO_StandardPrice());
			OrderBean order = cbo.getCPO_Orders().get(0);
			if ("进口".equals(order.getCPO_ImportAExport())) {
				tvStarts.setText(StringUtils.SplitStr(order.getCPO_StationName(), 0));
				tvEnds.setText(
						order.getCPO_UnloadProvince() + order.getCPO_UnloadCity() + StringUtils.SplitStr(order.getCPO_UnloadCounty(), 0));
			} else if ("出口".equals(order.getCPO_ImportAExport())) {
				tvStarts.setText(order.getCPO_LoadProvince() + order.getCPO_LoadCity() + StringUtils.SplitStr(order.getCPO_LoadCounty(), 0));
				tvEnds.setText(StringUtils.SplitStr(order.getCPO_StationName(), 0));
			} else {
				tvStarts.setText(order.getCPO_LoadProvince() + order.getCPO_LoadCity() + StringUtils.SplitStr(order.getCPO_LoadCounty(), 0));
				tvEnds.setText(order.getCPO_UnloadProvince() + order.getCPO_UnloadCity() + StringUtils.SplitStr(order.getCPO_UnloadCounty(), 0));
			}

			icon_bq.setVisibility(View.GONE);
		}

		else if (type == 4) {
			TextView tvNumber = (TextView) view.findViewById(R.id.order_number_tv);
			TextView tvType = (TextView) view.findViewById(R.id.title2_type_tv);
			TextView tvFreightRates = (TextView) view.findViewById(R.id.title2_freight_rates_tv);
			TextView tvStarts = (TextView) view.findViewById(R.id.order_center_starts_tv);
			TextView tvEnds = (TextView) view.findViewById(R.id.order_center_ends_tv);
			ImageView icon_bq = (ImageView) view.findViewById(R.id.icon_bq);

			CombineOrdersBean cbo = list.get(position);

			tvNumber.setText(cbo.getCPCO_Waybill());
			tvType.setText("类型：" + Util.getCPO_TypeName((cbo.getCPO_Type())));
			tvFreightRates.setText(StringUtils.SplitStr(cbo.getCPCO_StandardPrice(), 0));
			OrderBean order = cbo.getCPO_Orders().get(0);
			if ("进口".equals(order.getCPO_ImportAExport())) {
				tvStarts.setText(StringUtils.SplitStr(order.getCPO_StationName(), 0));
				tvEnds.setText(
						order.getCPO_UnloadProvince() + order.getCPO_UnloadCity() + StringUtils.SplitStr(order.getCPO_UnloadCounty(), 0));
			} else if ("出口".equals(order.getCPO_ImportAExport())) {
				tvStarts.setText(order.getCPO_LoadProvince() + order.getCPO_LoadCity() + StringUtils.SplitStr(order.getCPO_LoadCounty(), 0));
				tvEnds.setText(StringUtils.SplitStr(order.getCPO_StationName(), 0));
			} else {
				tvStarts.setText(order.getCPO_LoadProvince() + order.getCPO_LoadCity() + StringUtils.SplitStr(order.getCPO_LoadCounty(), 0));
				tvEnds.setText(order.getCPO_UnloadProvince() + order.getCPO_UnloadCity() + StringUtils.SplitStr(order.getCPO_UnloadCounty(), 0));
			}

			// Unlike mode 1, mode 4 shows a tag for every assigned vehicle: icon_bq1 for the
			// user's own head number and icon_bq2 for any other.
			if ("".equals(cbo.getCPV_HeadNumber()) || cbo.getCPV_HeadNumber() == null) {
				icon_bq.setVisibility(View.GONE);
			} else {

				if (cbo.getCPV_HeadNumber().equals(userInfo.vehicle.getCPV_HeadNumber())) {
					// 自己车
					icon_bq.setImageResource(R.drawable.icon_bq1);
					icon_bq.setVisibility(View.VISIBLE);
				} else {
					icon_bq.setImageResource(R.drawable.icon_bq2);
					icon_bq.setVisibility(View.VISIBLE);
				}
			}
		}

		return view;
	}

	/**
	 * 向ListView中添加一条新数据
	 * 
	 */
	public void addItem(CombineOrdersBean orderBean) {
		// Appends to whichever list is currently held, so while that is still the constructor's
		// list, the caller's list grows too.
		list.add(orderBean);
		this.notifyDataSetChanged();
	}

	/**
	 * The argument is not used; this only asks the list to redraw, relying on the bean having been
	 * changed in place.
	 */
	public void flushItem(CombineOrdersBean orderBean) {
		this.notifyDataSetChanged();
	}

	/**
	 * 向列表中添加多条记录，并清除旧记录
	 * 
	 * @param data
	 */
	public void setList(ArrayList<CombineOrdersBean> data) {
		if (data != null) {
			// The shallow copy means later adds or removes on data no longer reach the adapter,
			// though both share the same bean objects; a null argument leaves the current list and
			// skips the refresh.
			this.list = (ArrayList<CombineOrdersBean>) data.clone();
			this.notifyDataSetChanged();
		}
	}

	/**
	 * 清空列表中的数据
	 */
	public void clearList() {
		// Clears in place, which also empties the caller's list if it is still the one given to
		// the constructor.
		if (list != null)
			list.clear();
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}
}
