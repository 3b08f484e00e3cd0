/*
 * Lets the user add a photo either by camera capture or through a file-list picker, then
 * re-encodes each chosen image as a JPEG copy under PIC_PATH and hands back the copies' paths.
 * Take photo reserves an empty timestamped file, keeps its path in the static fileUri and starts
 * the camera with request code 1; onActivityResult then compresses that file and publishes the
 * copy. Pick photo only starts ImgFileListActivity; the copies are made later by getpic, which
 * runs when handler, registered on MyApp in onCreate, receives message 2 and reads the file list
 * from MyApp's temp bundle. Paths return through myApp.settempstringarray, or the "image" extra
 * for request code 0, and each success path ends with RESULT_FIRST_USER and finish.
 */
package com.welnero.equipment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welnero.bagpick.R;
import com.welnero.bagpickmain.MyApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class UploadPhotosDialog extends Activity implements View.OnClickListener {
	private LinearLayout layout;

	private Button btn_take_photo, btn_pick_photo, btn_cancel;

	private Bitmap photo;
	/**
	 * Static so the path set in onClick can still be read when the camera result reaches
	 * onActivityResult; every instance of this class in the process shares it.
	 */
	private static String fileUri;
	private File file;
	private Intent intent;
	public List<String> bitmapList = new ArrayList<String>();
	/**
	 * Ends with a slash because file names are appended to it by plain string concatenation; each
	 * write first creates the folder with mkdirs.
	 */
	private static String PIC_PATH = Environment
			.getExternalStorageDirectory()
			+ "/fmis/IMG/";
	private MyApp myApp;
	private ImageLoader imageLoader = new ImageLoader(this, 120, 90);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_photo_dialog);
		myApp = (MyApp) UploadPhotosDialog.this.getApplication();
		// handler is a field initialized at construction, so it is already non-null here;
		// registering it on MyApp is what lets a message with what 2 start getpic.
		myApp.settempHandler(handler);
		// The launching intent is reused as the result data, so the "image" extra set for request
		// code 0 reaches the caller.
		intent = getIntent();
		btn_take_photo = (Button) this.findViewById(R.id.btn_take_photo);

		btn_pick_photo = (Button) this.findViewById(R.id.btn_pick_photo);
		btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_pick_photo.setOnClickListener(this);
		btn_take_photo.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick or capture does nothing and leaves this dialog open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// Resolves the content URI to a file path through the MediaStore DATA column, then
				// writes a compressed copy named cprs, a second-resolution timestamp and .jpg.
				try {
					ContentResolver resolver = getContentResolver();
					Uri originalUri = data.getData(); // 获得图片的uri
					MediaStore.Images.Media.getBitmap(resolver, originalUri);

					String[] proj = { MediaStore.Images.Media.DATA };

					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					if (path != null) {
						DateFormat f = new DateFormat();
						String  filename = "cprs"+f.format( "yyyyMMdd_HHmmss",
								Calendar.getInstance(Locale.CHINA))+".jpg";
						Bitmap bmnew = imageLoader.compressImageFromFile(path);
						File file1 = new File(PIC_PATH);
						file1.mkdirs();
						FileOutputStream out = null;
						try {
							out = new FileOutputStream(PIC_PATH+filename);
							bmnew.compress(Bitmap.CompressFormat.JPEG,
									100, out);
							Log.i("TestFile",
									"bmnew.compress(Bitmap.CompressFormat.JPEG, 100, b);");
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							// FileNotFoundException is an IOException, so rethrowing it lands in
							// the outer catch, which shows the error, sets RESULT_CANCELED and
							// finishes.
							throw e;
						} finally {
							// Runs on success and failure alike once the stream was opened, so the
							// file handle is always released.
							if (out != null) {
								try {
									out.flush();  
									Log.i("TestFile", "b.flush();");
									out.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						intent.putExtra("image",PIC_PATH+filename);
						Toast.makeText(getApplicationContext(), "已将" + path + "加入",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "不存在这个文件",
								Toast.LENGTH_SHORT).show();
					}
				} catch (IOException e) {
					Log.e("Lostinai", e.toString());
					Toast.makeText(this, "出错！", Toast.LENGTH_LONG).show();
					setResult(RESULT_CANCELED);
					finish();
					return;
				}

				break;
			case 1:
				// Unlike request code 0, the copy's path goes back through MyApp as a one-element
				// array, not as an intent extra; a fileUri ending in a.jpg gives a copy named
				// cprs, the timestamp, then a.jpg.
				if (fileUri != null) {
					String[] piclist = new String[1];
					String path = fileUri;
					DateFormat f = new DateFormat();
					String  filename = "cprs"+f.format( "yyyyMMdd_HHmmss",
							Calendar.getInstance(Locale.CHINA))+getkzm(path);
					Bitmap bmnew = imageLoader.compressImageFromFile(path);
					File file1 = new File(PIC_PATH);
					file1.mkdirs();
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(PIC_PATH+filename);
						bmnew.compress(Bitmap.CompressFormat.JPEG,
								100, out);
						Log.i("TestFile",
								"bmnew.compress(Bitmap.CompressFormat.JPEG, 100, b);");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(this, "出错！", Toast.LENGTH_LONG).show();
						setResult(RESULT_CANCELED);
						finish();
						return;
					} finally {
						if (out != null) {
							try {
								out.flush();  
								Log.i("TestFile", "b.flush();");
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					piclist[0] = PIC_PATH + filename;
					myApp.settempstringarray(piclist);
					Toast.makeText(getApplicationContext(), "已将" + PIC_PATH + filename + "加入",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "不存在这个文件",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			// Reached for any request code with RESULT_OK, including when no file was found, so
			// the caller still gets RESULT_FIRST_USER.
			setResult(RESULT_FIRST_USER,intent);
			UploadPhotosDialog.this.finish();
			Log.e("ad", "this.finish();");
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 监听点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			try {
				destoryImage();
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					DateFormat f = new DateFormat();
					String  filename = f.format( "yyyyMMdd_HHmmss",
							Calendar.getInstance(Locale.CHINA))+".jpg";
					// set the image file name
					fileUri = PIC_PATH+filename;
					file = new File(PIC_PATH, filename);
					// mkdirs on the target path creates the missing parent folders and also a
					// folder with the file's own name; delete removes that empty leaf folder so
					// createNewFile can make a regular empty file for the camera to fill.
					file.mkdirs();
					file.delete();
					if (!file.exists())
						try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(this, "出错！", Toast.LENGTH_LONG).show();
							break;
						}
					// create a intent to open the camera
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(file));
					intent.putExtra("fileUri",
							Uri.fromFile(file).toString());
					// Request code 1 routes the capture result to case 1 of onActivityResult.
					startActivityForResult(intent, 1);
				} else {
					Log.i("TestFile",
							"SD card is not avaiable/writeable right now.");
					Toast.makeText(this, "SD卡当前不能读/写", Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_pick_photo:
			destoryImage();
			Intent intent = new Intent();
			intent.setClass(this, ImgFileListActivity.class);
			// Started without a request code, so this activity stays open until handler receives
			// message 2 and getpic finishes it.
			this.startActivity(intent);
			break;
		case R.id.btn_cancel:
			UploadPhotosDialog.this.setResult(RESULT_CANCELED);
			UploadPhotosDialog.this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Frees the bitmap's pixels and clears the field, so a repeated call does nothing.
	 */
	private void destoryImage() {
		if (photo != null) {
			photo.recycle();
			photo = null;
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Any exception from getpic, such as a NullPointerException when the bundle holds no
			// "files" list, is logged and swallowed, and the dialog stays open.
			try {
				super.handleMessage(msg);
				switch (msg.what) {
				case 2: {
					getpic();
					break;
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	final private String IMAGE_TYPE = "image/*";

	void getpic() {
		List<String> list = new ArrayList<String>();
		Bundle bundle = myApp.gettempbundle();
		ArrayList<String> listfile = bundle.getStringArrayList("files");
		// One slot per listed file; a null path, or one whose copy can't be written, leaves its
		// slot null, so the array keeps the list's order and length.
		String[] piclist = new String[listfile.size()];
		for (int k = 0; k < listfile.size(); k++) {
			String path = listfile.get(k);
			if (path != null) {
				DateFormat f = new DateFormat();
				// The source's own file name follows the timestamp, so files handled within the
				// same second still get distinct names when their source names differ; the output
				// is JPEG whatever extension that name carries.
				String  filename = "cprs"+f.format( "yyyyMMdd_HHmmss",
						Calendar.getInstance(Locale.CHINA))+getkzm(path);
				Bitmap bmnew = imageLoader.compressImageFromFile(path);
				File file1 = new File(PIC_PATH);
				file1.mkdirs();
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(PIC_PATH+filename);
					bmnew.compress(Bitmap.CompressFormat.JPEG,
							100, out);
					Log.i("TestFile",
							"bmnew.compress(Bitmap.CompressFormat.JPEG, 100, b);");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					continue;
				} finally {
					if (out != null) {
						try {
							out.flush();  
							Log.i("TestFile", "b.flush();");
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				piclist[k] = PIC_PATH + filename;
			}
		}
		// For a list holding /a/p.jpg and null, the array has two slots: PIC_PATH joined with
		// cprs, the timestamp and p.jpg, then null.
		myApp.settempstringarray(piclist);
		UploadPhotosDialog.this.setResult(RESULT_FIRST_USER,intent);
		UploadPhotosDialog.this.finish();
	}
	String getkzm(String path)
	{
		 // lastIndexOf gives -1 when there is no slash, so substring(0) returns the whole path;
		 // /x/y/a.jpg gives a.jpg.
		 int ind = path.lastIndexOf("/");
		 return path.substring(ind+1);
	}
}
