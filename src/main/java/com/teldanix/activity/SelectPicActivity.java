/*
 * Shows a picture or lets the user supply one, depending on extra "from". In view mode it hides
 * the three choice buttons and loads extra "url" on a thread through UploadUtil.getBitMap. In
 * upload mode a click starts the camera (writing into a new MediaStore row) or the gallery picker.
 * onActivityResult then copies the chosen image to a cache file on a thread, uploads it with
 * UploadUtil.uploadFile, deletes the temporary copies and returns the server path to the caller.
 * cameraUri is shared by the click, the result and the saved state, so it must survive a recreate.
 */
package com.teldanix.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldanix.R;
import com.teldanix.service.UploadUtil;
import com.teldanix.view.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extra "from" = "view": shows the picture at extra "url". Otherwise the user takes a photo or
 * picks one; it is uploaded and the activity returns RESULT_OK with "imageUrl", the server's path.
 */
public class SelectPicActivity extends BaseActivity {

	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;

	private ImageView picImageView;
	// Where the camera writes the photo: a MediaStore row, since a file Uri cannot be handed to
	// the camera (targetSdk >= 24) and the manifest has no FileProvider.
	private Uri cameraUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);
		findViewById(R.id.back_btn).setOnClickListener(this);
		picImageView = (ImageView) findViewById(R.id.select_pic_imageview);
		View takeBtn = findViewById(R.id.take_photo_btn);
		View pickBtn = findViewById(R.id.pick_photo_btn);
		View cancelBtn = findViewById(R.id.cancel_btn);
		TextView title = (TextView) findViewById(R.id.title_textview);
		if (savedInstanceState != null) {
			// Restored before any result arrives, since onActivityResult reads cameraUri after a
			// recreate.
			cameraUri = savedInstanceState.getParcelable("cameraUri");
		}
		if ("view".equals(getIntent().getStringExtra("from"))) {
			title.setText("查看图片");
			takeBtn.setVisibility(View.GONE);
			pickBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
			final String url = getIntent().getStringExtra("url");
			// The literal text "null" counts as no picture, like null or "", and in that case
			// nothing is loaded and the image stays empty.
			if (url == null || url.equals("") || url.equals("null")) {
				Toast.makeText(this, "暂无图片！", Toast.LENGTH_SHORT).show();
				return;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = UploadUtil.getBitMap(url);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (bitmap != null) {
								picImageView.setImageBitmap(bitmap);
							} else {
								Toast.makeText(SelectPicActivity.this, "图片加载失败！", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}).start();
		} else {
			title.setText("上传图片");
			takeBtn.setOnClickListener(this);
			pickBtn.setOnClickListener(this);
			cancelBtn.setOnClickListener(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may push this activity out of memory.
		outState.putParcelable("cameraUri", cameraUri);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.take_photo_btn) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo_" + System.currentTimeMillis() + ".jpg");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (cameraUri == null) {
				Toast.makeText(this, "无法打开相机！", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(intent, TAKE_PHOTO);
		} else if (id == R.id.pick_photo_btn) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, PICK_PHOTO);
		} else if (id == R.id.cancel_btn || id == R.id.back_btn) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != TAKE_PHOTO && requestCode != PICK_PHOTO) {
			return;
		}
		final boolean fromCamera = requestCode == TAKE_PHOTO;
		// The camera's image is at the cameraUri set before launching; the picker's is the Uri in
		// the returned data, which is null if it sent none.
		final Uri uri = fromCamera ? cameraUri : (data == null ? null : data.getData());
		if (resultCode != RESULT_OK || uri == null) {
			// Back on the choice; a camera row left empty is removed.
			if (fromCamera && cameraUri != null) {
				getContentResolver().delete(cameraUri, null, null);
			}
			return;
		}
		// The non-cancelable loading dialog stays up until the UI-thread step hides it, whatever
		// the upload's outcome.
		UIHelper.showDialogForLoading(this, "正在上传...", false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = "";
				// The external cache dir can be null, for example when storage is unmounted, so
				// the internal cache is the fallback.
				File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
				File file = new File(dir, "upload_" + System.currentTimeMillis() + ".jpg");
				try {
					// The upload works on a local copy because the content Uri gives only a
					// stream; a copy or upload failure leaves path "", which becomes the failure
					// toast below.
					copy(uri, file);
					path = UploadUtil.uploadFile(file);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The temporary file and the camera row are removed after success or failure
				// alike, so neither is left behind; a picked gallery image is never deleted.
				file.delete();
				if (fromCamera) {
					getContentResolver().delete(uri, null, null);
				}
				final String imageUrl = path;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UIHelper.hideDialogForLoading();
						// An empty path keeps the activity open so the user can try again; only a
						// non-empty path is returned with RESULT_OK.
						if (imageUrl == null || imageUrl.equals("")) {
							Toast.makeText(SelectPicActivity.this, "上传失败，请重试！", Toast.LENGTH_SHORT).show();
							return;
						}
						Intent result = new Intent();
						result.putExtra("imageUrl", imageUrl);
						setResult(RESULT_OK, result);
						finish();
					}
				});
			}
		}).start();
	}

	/**
	 * Streams the Uri's content into file in 8 KB chunks until read returns -1; both streams are
	 * closed in finally even when a read or write throws, and the exception reaches the caller.
	 */
	private void copy(Uri uri, File file) throws Exception {
		InputStream in = getContentResolver().openInputStream(uri);
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
