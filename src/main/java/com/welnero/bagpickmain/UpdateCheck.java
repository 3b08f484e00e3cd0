/*
 * Startup screen that checks the server's version code, then either syncs the local db21 table and
 * opens LoginActivity, or downloads a new APK, checks that it is signed like the running app and
 * hands it to the installer. Work that waits on the network runs on short-lived threads, which
 * never touch the UI; they post a numbered message to handler instead, and handler does the UI
 * step on the main thread. The progress dialog pd is shared: ShowWait and doupdate each replace
 * it, and handler cases 0, 1, 3 and 4 cancel whichever one is current.
 */
package com.welnero.bagpickmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.iflytek.cloud.SpeechUtility;
import com.welnero.bagpick.R;
import com.welnero.models.MySQLiteHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateCheck extends Activity {
   String newVerName="";
   String curVerName="20190806";
   ProgressDialog pd=null;
   Dialog dialog;
   String UPDATE_SERVERAPK="BagPick.apk";
   MySQLiteHelper myHelper = new MySQLiteHelper(this);
   private MyApp myApp;
   private int iptestcount;

   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.updatechk);
       myApp=(MyApp)getApplication(); 
       // The host comes from the system property bagpick.ip, with a built-in fallback; it must be
       // set before conmain, whose success path passes it to WebService_bhsdb.initip.
       myApp.setcurip(System.getProperty("bagpick.ip", "203.0.113.10"));
       iptestcount=1;
       
       //创建语音配置对象，必须先创建后才能使用语音功能
	  SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id));
       
       conmain();
       
   }   

	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
   
   public void ShowWait() {
		pd = new ProgressDialog(this);
		pd.setTitle("正在连接服务器");
		pd.setMessage("请稍后。。。");
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.show();
	}
   
   /**
    * Asks for the server's version code off the main thread. A reply of "connectFault" or "error"
    * counts an attempt and posts 1 (retry dialog). Any other reply posts 2 (sync data) when it
    * equals curVerName and 3 (download) otherwise. An exception is only printed and posts no
    * message.
    */
   void conmain()
   {
		ShowWait();
		new Thread() {
			public void run() {
				try {
					String txt1=MyWebService.getbagpickupdatecode().trim();        	   	            	   	            	           
				              if(txt1.equals("connectFault")||txt1.equals("error")){            	  
				           	   iptestcount=iptestcount+1;
				           	   Message message =handler.obtainMessage(); message.what = 1; handler.sendMessage(message);        
				              }else{
				            	  // Must run before any WebService_bhsdb call, because that
				            	  // class's endpoint fields stay null until initip sets them.
				            	  WebService_bhsdb.initip(myApp.getcurip());
				            	if(txt1.equals(curVerName)){
				            		Message message =handler.obtainMessage(); message.what = 2; handler.sendMessage(message); 	
				            	    }else{
				            		  //更新
				            		  Message message =handler.obtainMessage(); message.what = 3; handler.sendMessage(message);
				            	    }
				               }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
   }
   /**
    * Created on the main thread, so handleMessage runs there. Codes: 0 install, 1 retry dialog, 2
    * start data sync, 3 start download, 4 open login, 5 refresh download progress.
    */
   Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:         	  				
				pd.cancel();
				update();
				break;
			case 1:
			   pd.cancel();
			   dotryagain();
			   break;
			// The spinner stays up during the sync; case 4 cancels it when the sync thread
			// finishes.
			case 2:
				  initdata();
				   break;
			case 3:
				           	   
				           pd.cancel();  
				           doupdate();
				           break;
			case 4:
				           pd.cancel();
				           domainform();
				           break;
			case 5://设置进度条值
				// Clamps the bar at 100, so a computed value of 103 is shown as 100.
				if (nowdownrate <= 100) {
					pd.setProgress(nowdownrate);
				} else pd.setProgress(100);
				break;
			}
		}
	};  
	
	/**
	 * Download percentage, written by the download thread and read by handler case 5.
	 */
	int nowdownrate;

	/**
	 * Continue calls conmain again, which shows a fresh spinner; Exit finishes the activity and
	 * ends the process.
	 */
	void dotryagain(){
		dialog= new AlertDialog.Builder(UpdateCheck.this)
	     .setTitle("提示")
	     .setMessage("暂时无法连接到服务器，是否继续连接？")
	     .setPositiveButton("继续",
	             new DialogInterface.OnClickListener() {
	                 public void onClick(DialogInterface dialog, int whichButton) {
	                	 dialog.dismiss();
	                	   conmain();
	                 }
	             })
	     .setNegativeButton("退出",
	             new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int whichButton) {
		            	     UpdateCheck.this.finish();	
		            	     System.exit(0);
		             }
	             }).create();
		dialog.show();		
	}
	void domainform(){
		Intent sw = new Intent(UpdateCheck.this,LoginActivity.class);
		startActivity(sw);
		UpdateCheck.this.finish();
	}
   
   /**
    * Message 4 is posted after the try block, so LoginActivity opens even when updatedb21 throws.
    */
   void initdata()
   {
		new Thread() {
			public void run() {
				try {
						updatedb21();		
				} catch (Exception e) {
					 e.printStackTrace();
				 }
				Message message =handler.obtainMessage(); message.what = 4; handler.sendMessage(message);
			}
		}.start();	  
   }
  
   /**
    * Incremental sync of db21. When the table has rows, the largest db21_4 is sent to getbasicdb
    * as id; an empty table sends "0". The reply holds records separated by "[M]" and fields
    * separated by "|". Each record deletes any row with the same db21_1 and then inserts all four
    * fields, so db21_1 acts as the key. Example: "A|x|y|5[M]B|p|q|6" replaces rows A and B.
    */
   void updatedb21(){
        int codeColumn;
        String tempstr;
        String sql=" select count(*) as num  from db21 ";
        Cursor tempcur=new MySQLiteHelper(getApplicationContext()).getdata(sql);
        tempcur.moveToFirst();
        codeColumn = tempcur.getColumnIndex("num");
        tempstr = tempcur.getString(codeColumn).trim();     
        tempcur.close();
        
        String updatetxt="connectFault";
        String id="0";
        // count(*) is read back as a string, and "0" means the table is empty.
        if(!tempstr.equals("0")){
             sql=" select max(db21_4) as maxno  from db21 ";
             tempcur=new MySQLiteHelper(getApplicationContext()).getdata(sql);
             tempcur.moveToFirst();
             codeColumn = tempcur.getColumnIndex("maxno");
             id=tempcur.getString(codeColumn).trim();
             tempcur.close();
        }
        
    
	    	   // Retries with no limit and no pause until the reply is something other than
	    	   // "connectFault" or "error".
	    	   while(updatetxt.equals("connectFault")||updatetxt.equals("error"))
	    	   {
	           	   updatetxt=MyWebService.getbasicdb(id);
	    	   }
	       // "anyType{}" is the text of an empty SOAP result, so nothing is applied.
	       if(!updatetxt.equals("anyType{}"))
	       {
		       String temparr[]=updatetxt.split("\\[M\\]");
		       if(temparr.length>0){
				 SQLiteDatabase db=myHelper.getWritableDatabase();		  				  
				  try {  
					  // All records commit together. If any one throws, for example a record with
					  // fewer than four fields, setTransactionSuccessful is skipped and
					  // endTransaction rolls back the whole batch.
					  db.beginTransaction();  		    
			          for (int k=0;k<temparr.length;k++)
			          {
			        	  // The -1 limit keeps trailing empty fields: "A|x||" gives four fields
			        	  // ("A", "x", "", "") rather than two.
			        	  String tempa[]=temparr[k].split("\\|",-1);
			        	// db21_1,db21_2,db21_3,db21_4
			        	  sql="delete from db21 where db21_1=?";
			        	  db.execSQL(sql, new Object[]{tempa[0]});
			        	  sql="insert into db21(db21_1,db21_2,db21_3,db21_4) values(?,?,?,?)";								      
			        	  db.execSQL(sql, new Object[]{tempa[0],tempa[1],tempa[2],tempa[3]});
			          }
			          db.setTransactionSuccessful();
		    		} catch (Exception e) {  
		    			e.printStackTrace();  
		    		} finally {  			
		    		db.endTransaction();  
		         }
			   }
	       }
  }
	
   
   /**
    * Swaps the spinner for a 0–100 bar and downloads BagPick.apk from the application's download
    * base address.
    */
   void doupdate() {
	    pd = new ProgressDialog(this);
		pd.setTitle("正在下载更新");
		pd.setMessage("请稍后。。。");
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setProgress(0);
		pd.setMax(100);
		pd.show();
		
		downFile(myApp.getdladd()+UPDATE_SERVERAPK);
	} 
   
   /**
    * Streams the response to external storage in 1 KB chunks and posts message 5 after each chunk.
    * When the file's signatures match the running app, down triggers installation. A mismatch
    * deletes the file and posts 1, and so does any exception.
    */
   public void downFile(final String url) {
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					int length = (int) entity.getContentLength();

					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File file = new File(
								Environment.getExternalStorageDirectory(), UPDATE_SERVERAPK);
						if (file != null) {
							Log.i("bai", "helllooooooooo");
						}
						fileOutputStream = new FileOutputStream(file);

						byte[] b = new byte[1024];
						int charb = -1;
						int count = 0;
						while ((charb = is.read(b)) != -1) {
							fileOutputStream.write(b, 0, charb);
							count += charb;
							// The 100L makes the product a long, so large files don't overflow
							// int. Example: 512 of 2048 bytes gives 25.
							nowdownrate = (int) (count * 100L / length);

							// 更新进度
							Message message =handler.obtainMessage(); message.what = 5; handler.sendMessage(message);

						}
						is.close();
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					File apk = new File(Environment.getExternalStorageDirectory(), UPDATE_SERVERAPK);
					if (hasOwnSignature(apk)) {
						down();
					} else {
						apk.delete();
						Message message =handler.obtainMessage(); message.what = 1; handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw, true));
					System.out.println("==========");
					System.out.println(sw.toString());
					Message message =handler.obtainMessage(); message.what = 1; handler.sendMessage(message);
				}

			}
		}.start();
	}
   
   /**
    * Returns true only when both the archive and the installed package report at least one
    * signature and the two signature sets are equal, regardless of order. An archive the package
    * manager can't parse yields null and returns false.
    */
   private boolean hasOwnSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| own.signatures == null || own.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(own.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

   /**
    * Posts 0 from a new thread; handler then cancels the bar and calls update on the main thread.
    */
   public void down() {
		new Thread() {
			public void run() {
				 Message message =handler.obtainMessage(); message.what = 0; handler.sendMessage(message);
			}
		}.start();
	}

	public void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
						UPDATE_SERVERAPK)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	    
}
