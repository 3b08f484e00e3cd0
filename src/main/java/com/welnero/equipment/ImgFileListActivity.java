/*
 * Walks the external storage directory recursively during onCreate, collecting paths ending in
 * .jpg, .jpeg or .png, and shows each with a thumbnail and file name. filelist and the rows share
 * one order, so a tapped position indexes filelist directly. The chosen path is stored in the
 * application as a bundle before message 2 goes to the handler the application holds; then the
 * page closes.
 */
package com.welnero.equipment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.welnero.bagpick.R;
import com.welnero.bagpickmain.MyApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the photos on the phone's external storage; the tapped one goes back to
 * UploadPhotosDialog as the bundle's "files" list with message 2.
 */
public class ImgFileListActivity extends Activity {
	private ListView listView;
	private MyApp myApp;
	/**
	 * Filled once by findimg; row n of the list is filelist entry n.
	 */
	private List<String> filelist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgfilelist);
		setTitle("选择照片");
		myApp = (MyApp) getApplication();
		listView = (ListView) findViewById(R.id.listView1);
		// Runs on the main thread before the list is built, so a large storage tree delays the
		// page.
		findimg(Environment.getExternalStorageDirectory());
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (String path : filelist) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("img", path);
			listItem.put("name", new File(path).getName());
			listItems.add(listItem);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, listItems, R.layout.imgfileadapter,
				new String[] { "img", "name" },
				new int[] { R.id.filephoto_imgview, R.id.filename_textview });
		// Image views get a freshly decoded thumbnail on every bind; returning false for other
		// views leaves the file name to the default text binding.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data, String text) {
				if (view instanceof ImageView) {
					((ImageView) view).setImageBitmap(ImageLoader.getBitmapfromsd((String) data));
					return true;
				}
				return false;
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	// 递归查找图片文件
	void findimg(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for a path it cannot list, which ends that branch without error.
		if (files == null) {
			return;
		}
		// Sorted by path so the list order is the same each time the page opens.
		Arrays.sort(files);
		for (File f : files) {
			// Lower-cased so upper-case extensions such as .JPG also match.
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				findimg(f);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				filelist.add(f.getPath());
			}
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ArrayList<String> files = new ArrayList<String>();
			files.add(filelist.get(position));
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("files", files);
			// Stored before sending, so the receiver finds the bundle when it handles message 2.
			myApp.settempbundle(bundle);
			Handler returnhandler = myApp.gettempHandler();
			Message msg = new Message();
			msg.what = 2;
			returnhandler.sendMessage(msg);
			finish();
		}
	};
}
