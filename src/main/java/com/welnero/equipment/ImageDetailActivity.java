/*
 * Reads a position and a list of paths from the intent and shows the path at that position in one
 * image view. For type 0 it hands the path to an ImageLoader sized to the screen, which shows a
 * placeholder until the download finishes. Otherwise it decodes the file directly.
 */
package com.welnero.equipment;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welnero.bagpick.R;

import java.util.ArrayList;

/**
 * Shows one photo of a list full size: ImageType 0 a url on the service, 1 a file on the phone.
 */
public class ImageDetailActivity extends Activity {
	private ImageView imageView;
	private ProgressBar progressBar;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_fragment);
		setTitle("查看图片");
		imageView = (ImageView) findViewById(R.id.imageView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		// Defaults to the first entry when no position is passed.
		int position = getIntent().getIntExtra("extra_image", 0);
		ArrayList<String> list_imageUrls = getIntent().getStringArrayListExtra("list_imageUrls");
		String path = list_imageUrls.get(position);
		if (getIntent().getIntExtra("ImageType", 0) == 0) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Math.max keeps the target at least 1 pixel; with 0 the sample-size loop condition
			// would hold for every size.
			imageLoader = new ImageLoader(this, Math.max(dm.widthPixels, 1), Math.max(dm.heightPixels, 1));
			imageLoader.DisplayImage(path, imageView);
		} else {
			// Decoded synchronously on the main thread, reduced toward 480 by 480.
			imageView.setImageBitmap(ImageLoader.getBitmapfromsd(path));
		}
	}
}
