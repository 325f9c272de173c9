package com.selnetro.activity;

import java.io.IOException;
import java.io.InputStream;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.selnetro.net.HttpUtils;

/**
 * Starts Universal Image Loader once for the whole app; every list screen displays images with it.
 * Pictures come from the same server as the API requests (HttpUtils' setting).
 */
public class SelnetroApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Every network image URI is passed through HttpUtils.toServer before download. Caches
		// still key on the URI given to displayImage.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.imageDownloader(new BaseImageDownloader(this) {
					@Override
					protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
						// Only network streams are rewritten. Drawable, file and asset URIs go
						// through the other downloader methods unchanged.
						return super.getStreamFromNetwork(HttpUtils.toServer(imageUri), extra);
					}
				}).build());
	}
}
