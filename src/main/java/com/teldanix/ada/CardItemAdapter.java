/*
 * Fills bank-card list rows from card beans: getView inflates the card layout, caches its widgets
 * in a ViewHolder kept in the row's tag, then writes the bank name, a masked card number, a fixed
 * card-type label and a bank logo. The logo comes from getBankImg, which maps the bean's bank code
 * to a drawable. Widgets are bound only when the adapter was built with type 1.
 */
package com.teldanix.ada;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldanix.R;
import com.teldanix.bean.CardInfoBean;

import java.util.List;

public class CardItemAdapter extends BaseAdapter {
	/**
	 * Raw list whose elements getView casts to CardInfoBean; getCount treats null as an empty
	 * list.
	 */
	private List  list;
	private int layout;
	private LayoutInflater inflater;

	// 定义组件
	class ViewHolder {

		public TextView tvdate; // 时间
		public TextView tvbh; // 车牌号码
		public TextView tvbno; // 班次号
		public TextView tvdh; // 调令单号
		public TextView tvweightvolume; // 体积重量
		public TextView tvcost; // 运费
		public TextView tvje; // 金额
		public TextView tvtype; // 装货类型
		public TextView tvzd; // 装货地址
		public TextView tvqd; // 交货地址
		public Button btntrack;
		public TextView tvcarno;//送货车号
		public TextView tv_bankname;
		public TextView tv_cardtype;
		public TextView tv_bankNo;
		public ImageView img;

	}
	private Context mContext;
	private int type;
	/**
	 * The row layout is always card_item; type only decides whether getView builds a ViewHolder
	 * for new rows.
	 */
	public CardItemAdapter(Context context,List list ,int type) {
		this.list= list;
		this.layout=R.layout.card_item;
		this.type= type;
		this.mContext=context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A recycled row reuses the holder stored in its tag, so the findViewById lookups run once
		// per inflated row, not once per bind.
		ViewHolder viewHolder = null;
		// 判断列表，当前行,是否为空，如果列表为空，则重新构建一行
		if (convertView == null) {

			convertView = inflater.inflate(layout, null);

			// For any type other than 1 no holder is built or tagged, and the binding below then
			// works with a null holder.
			if (type==1) {
				viewHolder = new ViewHolder();
				// 找出行中的组件
				viewHolder.tv_bankname = (TextView) convertView
						.findViewById(R.id.tv_bankname);
				viewHolder.tv_cardtype = (TextView) convertView
						.findViewById(R.id.tv_cardtype);
				viewHolder.tv_bankNo = (TextView) convertView
						.findViewById(R.id.tv_bankNo);
				viewHolder.img = (ImageView) convertView.findViewById(R.id.img);

				// 保存到行Tag
				convertView.setTag(viewHolder);
			}

		} else {

			viewHolder = (ViewHolder) convertView.getTag();

		}
		CardInfoBean card =(CardInfoBean) list.get(position);
		 
		if (card != null) {
			viewHolder.tv_bankname.setText(card.getBank_Name());
			// Shows the first four and last four characters around a fixed mask, e.g.
			// "6222021234567890" becomes "6222 **** **** 7890"; a number shorter than four
			// characters makes substring throw StringIndexOutOfBoundsException.
			viewHolder.tv_bankNo.setText(card.getBank_CardNo().substring(0, 4)  +" **** **** "+ card.getBank_CardNo().substring(card.getBank_CardNo().length()-4));
			viewHolder.tv_cardtype.setText("借记卡");
			// The logo resource comes from the bean's bank code via getBankImg.
			viewHolder.img.setImageResource(getBankImg(card.getBank_No()));
		}

		return convertView;

	}
	public int getCount() {
		return list == null ? 0 : list.size();
	}
	/**
	 * Any code not listed keeps the default bank_orther image; a null code throws
	 * NullPointerException, because a switch on a String dereferences it.
	 */
	public int getBankImg(String number){
		int Img=R.drawable.bank_orther;
		switch (number) {
		case "01020000":
			Img=R.drawable.bank_gs;
			break;
		case "01030000":
			Img=R.drawable.bank_ny;
			break;
		case "01040000":
			Img=R.drawable.bank_zg;
			break;
		case "01050000":
			Img=R.drawable.bank_js;
			break;
		case "01000000":
			Img=R.drawable.bank_cx;
			break;
		case "03010000":
			Img=R.drawable.bank_jt;
			break;
		case "03080000":
			Img=R.drawable.bank_zs;
			break;
		case "03020000":
			Img=R.drawable.bank_zx;
			break;
		case "03090000":
			Img=R.drawable.bank_xy;
			break;
		case "03050000":
			Img=R.drawable.bank_ms;
			break;
		case "03160000":
			Img=R.drawable.bank_zsy;
			break;
		case "03070000":
			Img=R.drawable.bank_pa;
			break;
		case "14144500":
			Img=R.drawable.bank_hzs;
			break;
		// This case gives the same result as the default.
		case "64314730":
			Img= R.drawable.bank_orther;
			break;
		}
		
		return Img;
	}
}
