/*
 * Robolectric test that adds three bank cards for a driver, logs in and opens the card list from
 * the main screen. It then checks the count, the empty text's visibility, and each row's texts and
 * icon.
 */
package com.teldanix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BankCardsJobTest {
	@Test
	public void listsTheCardsMaskedWithTheirBanksIcons() {
		String phone = Host.driver(true);
		// Added with no bank number or name, yet its row is expected to show 中国工商银行 with bank_gs.
		Host.admin("addBankCard", "phone", phone, "cardNo", "6222020200112233445");
		Host.admin("addBankCard", "phone", phone, "cardNo", "6225880112345678", "bankNo", "03080000", "bankName", "招商银行");
		Host.admin("addBankCard", "phone", phone, "cardNo", "6210981234", "bankNo", "40000000", "bankName", "临沂农商银行");
		Activity main = Host.login(phone);
		main.findViewById(R.id.change_card_data_rl).performClick();
		Activity cards = Host.next();
		ListView lv = cards.findViewById(R.id.card_listview);
		// Waits until the screen has given the list an adapter before reading it.
		Host.waitUntil(() -> lv.getAdapter() != null);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals(View.GONE, cards.findViewById(R.id.card_empty_tv).getVisibility());
		// Each mask keeps the first and last four digits around a fixed "**** ****". For example,
		// the ten-digit 6210981234 gives 6210 **** **** 1234.
		String[][] rows = {{"中国工商银行", "借记卡", "6222 **** **** 3445"}, {"招商银行", "借记卡", "6225 **** **** 5678"},
				{"临沂农商银行", "借记卡", "6210 **** **** 1234"}};
		int[] icons = {R.drawable.bank_gs, R.drawable.bank_zs, R.drawable.bank_orther};
		for (int i = 0; i < 3; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(Arrays.asList(rows[i]), Host.texts(row));
			// Compares the resource id that Robolectric's shadow records for the drawable.
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
		}
	}
}
