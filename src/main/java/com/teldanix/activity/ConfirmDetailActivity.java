/*
 * Shows the detail screen for a confirmation order, built from the OrderBean passed in the
 * starting Intent plus a few string extras. InitValue picks one of three layouts from the "type"
 * extra and the bean's import/export field, then fills the text views. The two type-"0" layouts
 * can also show an attachment URL. Image URLs (.jpg/.png) load at once on a background thread, are
 * decoded there and posted to handler, which draws them into the shared img field. Other files
 * load when the button is tapped; showFile writes them to a fixed path on external storage and
 * opens them with FileUtil.openFile.
 */
package com.teldanix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldanix.R;
import com.teldanix.bean.OrderBean;
import com.teldanix.http.HttpUtils;
import com.teldanix.service.Params;
import com.teldanix.util.FileUtil;
import com.teldanix.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

/**
 * <p>功能：显示订单详细</p>
 */

public class ConfirmDetailActivity extends BaseActivity {

	// 保存路径
	private static final String savePath = "/sdcard/ddjk/";
	// 保存文件名
	private static final String saveFileName = "/sdcard/ddjk/file";

	private static final int NoSd = 3;
	private static final int DOWN_OVER = 4;

	/**
	 * Target view for handler. getImg sets it just before starting each download thread, so the
	 * latest getImg call decides which view a decoded bitmap goes to.
	 */
	private ImageView img;

	private OrderBean OBean;
	/**
	 * Created during construction, so it is bound to the main looper and may touch views. A
	 * message with what 0 carries the Bitmap in obj, as getImg sends it. Any other what reads it
	 * from the "bmp" data key. BitmapFactory.decodeStream returns null for undecodable data, and
	 * in that case nothing is shown.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bitmap bm;
			if (msg.what == 0) {
				bm = (Bitmap) msg.obj;
			} else {
				Bundle data = msg.getData();
				bm = (Bitmap) data.get("bmp");
			}
			if (bm != null && bm.getByteCount() > 0) {
				img.setVisibility(View.VISIBLE);
				img.setImageBitmap(bm);
			}
		};
	};

	private Intent localIntent;

	/**
	 * Its switch has only a DOWN_OVER case, with an empty body, so a NoSd message from showFile
	 * has no visible effect here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DOWN_OVER:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localIntent = getIntent();
		// Every branch of InitValue dereferences OBean, so callers must always put an "OrdersBean"
		// parcelable in the Intent.
		OBean = localIntent.getParcelableExtra("OrdersBean");
		InitValue();
	}

	private void InitValue() {

		// A null or missing "type" fails this check and takes the final else branch. Within type
		// "0", any import/export value other than the two literals sets no content view at all.
		if ("0".equals(localIntent.getStringExtra("type"))) {
			if ("进口".equals(OBean.getCPO_ImportAExport())) {
				setContentView(R.layout.activity_ordersdetail2);
				String name = localIntent.getStringExtra("name");
				String address = localIntent.getStringExtra("address");
				String loadName = localIntent.getStringExtra("loadName");
				String loadPhone = localIntent.getStringExtra("loadPhone");
				final String url = localIntent.getStringExtra("url");

				TextView title = (TextView) findViewById(R.id.title_textview);
				title.setText("确认单详情");
				TextView name_tv = (TextView) findViewById(R.id.name_tv);
				name_tv.setText(name);

				TextView OceanBill_tv = (TextView) findViewById(R.id.OceanBill_tv);
				OceanBill_tv.setText(OBean.getCPO_OceanBill());

				TextView StationName_tv = (TextView) findViewById(R.id.StationName_tv);
				// SplitStr is called with index 0 for the station name, station person and unload
				// address, while unloadName_tv below takes index 1 of the same unload-address
				// string.
				StationName_tv.setText(StringUtils.SplitStr(OBean.getCPO_StationName(), 0));

				TextView StationPerson_tv = (TextView) findViewById(R.id.StationPerson_tv);
				StationPerson_tv.setText(StringUtils.SplitStr(OBean.getCPO_StationPerson(), 0));

				TextView unload_add_tv = (TextView) findViewById(R.id.unload_add_tv);
				unload_add_tv.setText(StringUtils.SplitStr(OBean.getCPO_UnloadAddress(), 0));

				TextView unloadName_tv = (TextView) findViewById(R.id.unloadName_tv);
				unloadName_tv.setText(StringUtils.SplitStr(OBean.getCPO_UnloadAddress(), 1));

				final TextView img_url = (TextView) findViewById(R.id.img_url);
				final ImageView img = (ImageView) findViewById(R.id.img);

				if (url != null) {
					// Shows the text after the last slash, e.g. "upload/a/report.pdf" gives
					// "report.pdf". A URL without a slash gives lastIndexOf -1, so the whole
					// string is shown.
					img_url.setText(url.substring(url.lastIndexOf("/") + 1, url.length()));

					Button fujian = (Button) findViewById(R.id.fujian);
					// The extension test is case-insensitive, so "A.PNG" counts as an image but
					// ".jpeg" does not. getImg repeats the same test to choose between decoding
					// and saving.
					if (url.toLowerCase().endsWith(".jpg") || url.toLowerCase().endsWith(".png")) { // 如果为图片
						img_url.setVisibility(View.GONE);
						fujian.setVisibility(View.GONE);
						img.setVisibility(View.VISIBLE);
						// 如果为图片，默认显示
						if (!url.contains("http")) {
							// A URL without "http" is treated as server-relative, e.g.
							// "upload/x.png" becomes Params.SERVER + "upload/x.png".
							getImg(img, Params.SERVER + url);
						} else {
							getImg(img, url);
						}
					} else {
						img_url.setVisibility(View.VISIBLE);
						fujian.setVisibility(View.VISIBLE);
						img.setVisibility(View.GONE);
						// Each tap starts a new download thread and rewrites the same saved file.
						fujian.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 如果不是图片，点击后显示
								if (!url.contains("http")) {
									getImg(img, Params.SERVER + url);
								} else {
									getImg(img, url);
								}
							}
						});
					}
				}

			} else if ("出口".equals(OBean.getCPO_ImportAExport())) {
				// Export layout: station person and load person are shown unsplit, and only part 0
				// of the load address is shown.
				setContentView(R.layout.activity_ordersdetail);
				String name = localIntent.getStringExtra("name");
				String address = localIntent.getStringExtra("address");
				String loadName = localIntent.getStringExtra("loadName");
				String loadPhone = localIntent.getStringExtra("loadPhone");
				final String url = localIntent.getStringExtra("url");

				TextView title = (TextView) findViewById(R.id.title_textview);
				title.setText("确认单详情");
				TextView name_tv = (TextView) findViewById(R.id.name_tv);
				name_tv.setText(name);

				TextView StationPerson_tv = (TextView) findViewById(R.id.StationPerson_tv);
				StationPerson_tv.setText(OBean.getCPO_StationPerson());

				TextView OceanBill_tv = (TextView) findViewById(R.id.OceanBill_tv);
				OceanBill_tv.setText(OBean.getCPO_OceanBill());

				TextView load_add_tv = (TextView) findViewById(R.id.load_add_tv);
				load_add_tv.setText(StringUtils.SplitStr(OBean.getCPO_LoadAddress(), 0));

				TextView loadName_tv = (TextView) findViewById(R.id.loadName_tv);
				loadName_tv.setText(OBean.getCPO_LoadPerson());

				TextView HKSDate_tv = (TextView) findViewById(R.id.HKSDate_tv);
				HKSDate_tv.setText(OBean.getCPO_HKSDate());

				final TextView img_url = (TextView) findViewById(R.id.img_url);
				final ImageView img = (ImageView) findViewById(R.id.img);

				if (url != null) {
					img_url.setText(url.substring(url.lastIndexOf("/") + 1, url.length()));

					Button fujian = (Button) findViewById(R.id.fujian);
					if (url.toLowerCase().endsWith(".jpg") || url.toLowerCase().endsWith(".png")) { // 如果为图片
						img_url.setVisibility(View.GONE);
						fujian.setVisibility(View.GONE);
						img.setVisibility(View.VISIBLE);
						// 如果为图片，默认显示
						if (!url.contains("http")) {
							getImg(img, Params.SERVER + url);
						} else {
							getImg(img, url);
						}
					} else {
						img_url.setVisibility(View.VISIBLE);
						fujian.setVisibility(View.VISIBLE);
						img.setVisibility(View.GONE);
						fujian.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 如果不是图片，点击后显示
								if (!url.contains("http")) {
									getImg(img, Params.SERVER + url);
								} else {
									getImg(img, url);
								}
							}
						});
					}
				}
			}
		} else {
			// This layout reads no "url" extra, so it never shows attachment views.
			setContentView(R.layout.activity_ordersdetail1);
			String name = localIntent.getStringExtra("name");
			String address = localIntent.getStringExtra("address");
			String loadName = localIntent.getStringExtra("loadName");
			String loadPhone = localIntent.getStringExtra("loadPhone");

			TextView title = (TextView) findViewById(R.id.title_textview);
			title.setText("确认单详情");
			TextView name_tv = (TextView) findViewById(R.id.name_tv);
			name_tv.setText(name);

			TextView OceanBill_tv = (TextView) findViewById(R.id.OceanBill_tv);
			OceanBill_tv.setText(OBean.getCPO_OceanBill());

			TextView load_add_tv = (TextView) findViewById(R.id.load_add_tv);
			load_add_tv.setText(OBean.getCPO_LoadAddress());

			TextView loadName_tv = (TextView) findViewById(R.id.loadName_tv);
			loadName_tv.setText(OBean.getCPO_LoadPerson());

			TextView unload_add_tv = (TextView) findViewById(R.id.unload_add_tv);
			unload_add_tv.setText(StringUtils.SplitStr(OBean.getCPO_UnloadAddress(), 0));

			TextView unloadName_tv = (TextView) findViewById(R.id.unloadName_tv);
			unloadName_tv.setText(StringUtils.SplitStr(OBean.getCPO_UnloadAddress(), 1));

		}

	}

	/**
	 * Returns at once. Results arrive later through handler for images or through showFile for
	 * other files. The prefixed URL passed by callers keeps its extension, so the image test below
	 * gives the same answer as in InitValue.
	 */
	private void getImg(final ImageView img, final String url) {
		this.img = img;
		// Network and file work run off the UI thread. Any exception is printed and ends the
		// thread, and nothing is shown.
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream isl = HttpUtils.getImageViewInputStream(url);
					if (url.toLowerCase().endsWith(".jpg") || url.toLowerCase().endsWith(".png")) {
						Bitmap bp = BitmapFactory.decodeStream(isl);
						isl.close();
						Message msg = new Message();
						msg.what = 0;
						msg.obj = bp;
						// The bitmap is handed to the main-thread handler because views may only
						// be changed on the UI thread.
						handler.sendMessage(msg);
					} else {
						showFile(isl, url);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	// 下载附件并打开
	private void showFile(InputStream is, String name) {
		try {
			// 判断是否可用
			boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
			if (sdCardExist) {
				// 获取根目录
				Environment.getExternalStorageDirectory();
			} else {
				mHandler.sendEmptyMessage(NoSd);
			}

			File Dir = new File(savePath);
			if (!Dir.exists()) {
				// mkdir creates only the last directory, so its parent must already exist.
				Dir.mkdir();
			}
			// Every non-image download goes to this one path, so each replaces the previous file.
			// The URL is passed as the name argument to openFile.
			File file = new File(saveFileName);
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int ch = -1;
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while ((ch = is.read(buf)) > 0) {
				fos.write(buf, 0, ch);
			}

			FileUtil.openFile(ConfirmDetailActivity.this, file, name);
			fos.close();
			is.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * These lifecycle overrides only delegate to the superclass.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
