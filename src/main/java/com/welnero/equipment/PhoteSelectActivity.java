/*
 * Lets the user pick up to a capped number of photos, shows them in a three-column grid, and
 * uploads them one by one as multipart POST requests in a background task. Picked file paths live
 * in the static bitmapList, which is shared by every instance and outlives the activity. The add
 * button opens UploadPhotosDialog, and onActivityResult then copies paths from the app object's
 * temp string array into the list, up to imagecount. After every upload succeeds, the generated
 * server file names go back into that temp array, the main handler gets message 5, and the
 * activity finishes.
 */
package com.welnero.equipment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.MultiFormatReader;
import com.welnero.bagpick.R;
import com.welnero.bagpickmain.FTPClientFunctions;
import com.welnero.bagpickmain.MyApp;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Every grid change is shown by building a new MyGridAdapter through showPic, which reads the
 * static list directly.
 */
public class PhoteSelectActivity extends Activity implements View.OnClickListener {
	private ProgressBar mProgressBar = null;
	private TextView txt_imagecount;
	/**
	 * Comes from the launching intent's "ImageCount" extra and defaults to 0, in which case the
	 * add button only ever shows the limit-reached toast.
	 */
	private static int imagecount = 0;
	private Button Button_open_dialog;
	private Button Button_ensure;
	private Button Button_exit;
	private Button upload1;
	/**
	 * Because the list is static, onCreate can show paths kept from an earlier instance; only the
	 * exit button, the back key and a fully successful upload empty it.
	 */
	public static ArrayList<String> bitmapList = new ArrayList<String>();
	private GridView gridView;
	private ImageLoader imageLoader = new ImageLoader(this, 120, 90);
	private MyApp myApp;
	private String actionUrl = "";
	/**
	 * Filled by the upload task with one generated name per path, then handed to the app object on
	 * success.
	 */
	String[] filelist;
	/**
	 * The upload URL is read once here, so a change made later through the app object does not
	 * reach a running screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phote_select);
		myApp = (MyApp) getApplication();
		actionUrl = myApp.getuploadpicadd();
		txt_imagecount = (TextView) findViewById(R.id.TXT_imagecount);
		imagecount = getIntent().getIntExtra("ImageCount", 0);
		txt_imagecount.setText("最多可上传"+Integer.toString(imagecount)+"张");
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mProgressBar.setVisibility(View.GONE);
		Button_open_dialog = (Button) this.findViewById(R.id.button_open_dialog);
		Button_open_dialog.setOnClickListener(this);
		Button_ensure = (Button) this.findViewById(R.id.UploadEnsure);
		Button_ensure.setOnClickListener(this);
		Button_exit = (Button) this.findViewById(R.id.UploadExit);
		Button_exit.setOnClickListener(this);
		upload1 = (Button) this.findViewById(R.id.Upload1);
		upload1.setOnClickListener(this);
		upload1.setVisibility(View.GONE);
		gridView = (GridView) this.findViewById(R.id.ImageUploadGridView);
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setOnItemLongClickListener(itemLongClickListener);
		// Redraws any paths still in the static list from a previous visit.
		if (bitmapList.size() > 0) {
			showPic(bitmapList);
		}
		
	}

	/**
	 * Shows a toast for message 1 (server unreachable) or 2 (upload succeeded); onPostExecute
	 * sends 1 on failure.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(PhoteSelectActivity.this,"暂时无法连接到服务器，请稍后再试！" , Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				Toast.makeText(PhoteSelectActivity.this, "上传成功", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Opens ImageDetailActivity on the tapped photo, passing the whole path list and image type 1.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent i = new Intent(PhoteSelectActivity.this,
					ImageDetailActivity.class);
			// getItemId returns the position, so this id is the index into bitmapList.
			i.putExtra("extra_image", (int) id);
			i.putExtra("list_imageUrls", bitmapList);
			i.putExtra("ImageType", 1);
			startActivity(i);
		}
	};
	/**
	 * Keeps the pressed index in Position so the confirm button, which runs later, removes the
	 * right entry.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		private int Position;
		public boolean onItemLongClick(AdapterView<?> arg0, View view,
				int position, long id) {
			Position = position;
			DeleteDialog();
			return true;
		}

		private void DeleteDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					PhoteSelectActivity.this);
			builder.setMessage("删除");
			builder.setTitle("提示");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Rebuilding the adapter after the removal updates the grid and its
							// count.
							bitmapList.remove(Position);
							showPic(bitmapList);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.create().show();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_open_dialog:
				// The dialog is opened only while there is room under imagecount; onActivityResult
				// enforces the cap again because one pick can return several paths.
				if (bitmapList.size() < imagecount) {
					Intent intent = new Intent(this, UploadPhotosDialog.class);
					startActivityForResult(intent, 1);
				} else {
					Toast.makeText(this, "图片数目已达最大值", Toast.LENGTH_SHORT).show();
				}
	
				break;
			case R.id.Upload1:// 二维码扫描中的上传
				dogetcode();
				break;
			case R.id.UploadEnsure:
				if (bitmapList.size() > 0) {
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(0);
					// The task gets a copy, so a long-press delete during the upload cannot change
					// the list it is iterating.
					new MyAccessWcfTask().execute(new ArrayList<String>(bitmapList));
				} else {
					Toast.makeText(this, "未选中任何图片", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.UploadExit:
				bitmapList.clear();
				// Exiting discards the selection and deletes the photo folder on external storage
				// along with everything in it.
				File file = new File(Environment.getExternalStorageDirectory() + "/fmis/IMG/");
				delete(file);
				finish();
				break;
			default:
				break;
		}
	}

	void dogetcode() {
		String[] piclist = myApp.gettempstringarray();
		MultiFormatReader multiFormatReader = new MultiFormatReader();
    	String path=piclist[0];
	}


	/**
	 * Deletes a file, or a folder depth-first: children first, then the folder that is now empty;
	 * a path that does not exist is left alone.
	 */
	public static void delete (File file) {  
        if (file.isFile()) {  
            file.delete();  
            return;  
       }   
         if(file.isDirectory()){  
			File[] childFiles = file.listFiles();
			// 删除空文件夹
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}
			// 递归删除文件夹下的子文件
			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
         }
		  
    } 
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled; the paths are read from the app object rather than from
		// the result intent.
		Log.e("ad", "PhoteSelectActivity-onActivityResult");		
		// A cancelled pick adds nothing.
		if (resultCode == RESULT_CANCELED) {
			Log.e("ad", "PhoteSelectActivity-onActivityResult-resultCode == 0");
		} else {
			switch (requestCode) {
				case 1:
					String[] piclist = myApp.gettempstringarray();
					Log.e("ad",
							"PhoteSelectActivity-onActivityResult-requestCode == 1");
					for (String img : piclist) {
						// Stops at the cap; with imagecount 3, two paths already held and three
						// returned, one is added and the rest are dropped with a toast.
						if (bitmapList.size() >= imagecount) {
							Toast.makeText(this, "图片数目已达最大值，超出范围的将不被加入", Toast.LENGTH_SHORT)
									.show();
							break;
						} else if (img != null) {
	
							// Null entries in the returned array are skipped and do not use up
							// space under the cap.
							bitmapList.add(img);
							Log.e("ad", "bitmapList.add(img)");
						}
					}
					showPic(bitmapList);
					break;
	
				default:
					break;
			}
		}
	}

	/**
	 * The parameter is never read; the adapter always uses the static list.
	 */
	private void showPic(List<String> bitmapList) {
		gridView = (GridView) this.findViewById(R.id.ImageUploadGridView);
		gridView.setNumColumns(3);
		MyGridAdapter madapter = new MyGridAdapter(this);
		gridView.setAdapter(madapter);
		Log.e("ad", "gridView.setAdapter(madapter)");

	}

	/**
	 * getItem returns the position itself, not the path, so callers must index bitmapList
	 * themselves.
	 */
	class MyGridAdapter extends BaseAdapter {
		Context context;

		public MyGridAdapter(Context context) {
			Log.e("ad", "MyGridAdapter(Context context)");
			this.context = context;
		}

		@Override
		public int getCount() {
			return bitmapList.size();
		}

		@Override
		public Object getItem(int item) {
			return item;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.e("ad", "getView");
			ImageView imageView;
			Bitmap bitmap;
			if (convertView == null) {
				Log.e("ad", "null == convertView");
				imageView = new ImageView(context);
				imageView.setLayoutParams(new GridView.LayoutParams(200, 200));
				imageView.setAdjustViewBounds(false);
				imageView.setPadding(10, 20, 10, 10);
			} else {
				imageView = (ImageView) convertView;				
				Log.e("ad", "imageView = (ImageView) convertView;");
			}
			// The bitmap is decoded from storage on every getView call, even for reused cells; a
			// failed decode shows the no_image drawable.
			bitmap = ImageLoader.getBitmapfromsd(bitmapList.get(position));
			if (null != bitmap) {
				imageView.setImageBitmap(bitmap);
				Log.e("ad", "imageView.setImageBitmap(bitmap);");
			} else {
				Log.e("ad", "null == bitmap");
				imageView.setImageResource(R.drawable.no_image);
			}
			return imageView;

		}
	}

	// 上传异步线程
	public class MyAccessWcfTask extends
			AsyncTask<ArrayList<String>, Integer, Boolean> {
		/**
		 * current accumulates progress across every file and is never reset, because each task
		 * object runs once.
		 */
		int duration = 0;
		int current = 0;
		@Override
		protected Boolean doInBackground(ArrayList<String>... params) {
			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			Boolean b;
			try {
				String imageuri = "";
				String resstr = "";
				String uploadflag="1";//0=不上传，1=上传至Web服务，2=上传至Ftp服务
				// Shadows the static list, so the loop works only on the copy passed to execute.
				ArrayList<String> bitmapList = params[0];
				filelist=new String[bitmapList.size()];
				for (int i = 0; i < bitmapList.size(); i++) {		
					if (uploadflag.equals("1")) {
						URL url = new URL(actionUrl);
						HttpURLConnection con = (HttpURLConnection) url.openConnection();
			
						// Each file adds four steps of 100/size/5 and one of 80/size/5 in integer
						// math; with two files that is 4×10+8 = 48 per file, 96 in all, and above
						// 20 files every step is 0.
						current += Math.floor(100 / bitmapList.size() / 5);
						publishProgress(current);
			
						DateFormat dateformat = new DateFormat();
						// The loop index is appended so that files sent within the same second
						// still get distinct names.
						String filename = "moblie"
								+ dateformat.format("yyyyMMdd_HHmmss",
								Calendar.getInstance(Locale.CHINA)) + String.valueOf(i)+".jpg";
						filelist[i]=filename;
						con.setDoInput(true);
						con.setDoOutput(true);
						con.setUseCaches(false);
						con.setRequestMethod("POST");
						con.setRequestProperty("Connection", "Keep-Alive");
						con.setRequestProperty("Charset", "UTF-8");
						con.setRequestProperty("Content-Type",
								"multipart/form-data;boundary=" + boundary);
						current += Math.floor(100 / bitmapList.size() / 5);
						publishProgress(current);
						// Writes one part named file1 with the generated file name, then the raw
						// file bytes, then the closing boundary.
						DataOutputStream ds = new DataOutputStream(con.getOutputStream());
						ds.writeBytes(twoHyphens + boundary + end);
						ds.writeBytes("Content-Disposition: form-data; " + "name=\"file1\";filename=\"" + filename + "\"" + end);
						ds.writeBytes(end);
			
						current += Math.floor(100 / bitmapList.size() / 5);
						publishProgress(current);
						FileInputStream fStream = new FileInputStream(bitmapList.get(i));
						int bufferSize = 1024;
						byte[] buffer = new byte[bufferSize];
						int length = -1;
			
						current += Math.floor(100 / bitmapList.size() / 5);
						publishProgress(current);
			
						while ((length = fStream.read(buffer)) != -1) {
							ds.write(buffer, 0, length);
			
						}
						ds.writeBytes(end);
						ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
						fStream.close();
						ds.flush();
						// Reading the reply sends the request; each byte becomes one char, so only
						// single-byte replies come through unchanged.
						InputStream is = con.getInputStream();
			
						StringBuffer b1 = new StringBuffer();
						int ch;
						while ((ch = is.read()) != -1) {
							b1.append((char) ch);
						}
			
						// A reply that is not a success ends the loop, so the check below sees it.
						resstr = b1.toString().trim();
			
						ds.close();
						is.close();
						con.disconnect();
						if (!resstr.startsWith("S")) break;
			
						current += Math.floor(80 / bitmapList.size() / 5);
						publishProgress(current);
						// imageuri collects the names of files that succeeded, separated by "|".
						imageuri = imageuri + filename + "|";	
					}
					
					if (uploadflag.equals("2")) {
						FTPClientFunctions ftpClient = new FTPClientFunctions();
						String ftpServer="172.18.0.143";
						String ftpUser= "administrator";
						String ftpPass="<ftp-password>";
						String ftpUploadToPath = "";
						int ftpPort=21;
						if (ftpClient.ftpConnect(ftpServer, ftpUser, ftpPass, ftpPort)) {
							boolean ftpupresult = ftpClient.ftpUpload(bitmapList.get(i),"3",ftpUploadToPath);
							if(ftpupresult)
							{
								
							}						
						}
					}
				}
				
				// Success means every reply starts with "S". An empty reply, which also covers
				// an empty list, counts as failure.
				if (resstr.equals("") || !resstr.substring(0, 1).equals("S")) {
					b = false;
				} else {
					b = true;
				}
				
			} catch (Exception e) {
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success the generated names go to the app object before the main handler is told
			// with message 5 and the selection is cleared.
			if (result) {
				myApp.settempstringarray(filelist);
				Handler returnhandler=myApp.getmainhandler();
				Message msg=new Message();
				msg.what=5;
				returnhandler.sendMessage(msg);				
				bitmapList.clear();
				finish();		
			} else {
				// Any failure, including an exception in the background, ends here with the list
				// kept so the user can retry.
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);	
			}
			mProgressBar.setVisibility(View.GONE);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Progress is set, not added, because current already holds the running total.
			mProgressBar.setProgress(values[0]);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the selection but, unlike the exit button, leaves the photo folder on disk;
		// super still handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			bitmapList.clear();
		}
		return super.onKeyDown(keyCode, event);
	}


}
