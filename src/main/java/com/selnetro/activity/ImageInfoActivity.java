/*
 * Shows the single image named by the intent's "url" extra across the whole screen, with no title
 * or status bar, and closes when the image is tapped.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全屏查看图片，点击关闭
 */
public class ImageInfoActivity extends Activity {
	private ImageView imgInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both window settings come before super.onCreate and setContentView, because window
		// features must be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_info_layout);
		imgInfo = (ImageView) findViewById(R.id.imgInfo);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.act_banner_none)
				.showImageForEmptyUri(R.drawable.act_banner_none)
				.cacheInMemory().cacheOnDisc().build();
		// A missing or empty url shows the placeholder drawable instead of an image.
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), imgInfo, options);
		imgInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
