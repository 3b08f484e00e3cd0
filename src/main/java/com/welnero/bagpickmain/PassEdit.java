/*
 * Lets the signed-in user change their password. onCreate reads the user, the current password and
 * the system flag from the MyApp application object. The confirm listener checks the three fields
 * locally, then doeditpass sends the change to the web service on a background thread. That thread
 * reports back through handler with what 0 (failure) or 1 (success). On success the handler saves
 * the new password in MyApp and in the "bagpickmb" preferences, then closes the screen; ShowWait
 * runs first because both handler cases cancel pd.
 */
package com.welnero.bagpickmain;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welnero.bagpick.R;

public class PassEdit extends Activity {
	private TextView txtOld;
	private TextView txtNew1;
	private TextView txtNew2;
	private Button butConfirm;
	private Button butCancel;
	private SharedPreferences sharedPreferences;
	ProgressDialog pd = null;
	private MyApp myApp;
	/**
	 * Copy taken once in onCreate; the old-password check compares against this copy, not a fresh
	 * read from MyApp.
	 */
	private String curpass;
	private String curuser;
	private String sysflag;
	Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passedit);
		
		setTitle("密码修改");
		myApp=(MyApp)getApplication();
		curuser=myApp.getuser();
		curpass=myApp.getpass();
		sysflag=myApp.getsysflag();
		txtOld=(TextView)super.findViewById(R.id.txtORiPass);
		txtNew1=(TextView)super.findViewById(R.id.txtNewPass);
		txtNew2=(TextView)super.findViewById(R.id.txtNewPass2);
		butConfirm=(Button)super.findViewById(R.id.btnPEConfirm);
		butConfirm.setOnClickListener(click1);
		butCancel=(Button)super.findViewById(R.id.btnPECancel);
		butCancel.setOnClickListener(click1);
	}
	@Override
	protected void onResume(){
		super.onResume();
		// When MyApp's find flag is "1", the screen closes itself each time it returns to the
		// foreground.
		if(myApp.getfindflag().equals("1")){
			finish();
		}
    }
	private View.OnClickListener click1 = new View.OnClickListener(){
		public void  onClick(View v){
			switch(v.getId()){			
			case R.id.btnPEConfirm:
				String oldpass=txtOld.getText().toString().trim();
				String newpass1=txtNew1.getText().toString().trim();
				String newpass2=txtNew2.getText().toString().trim();
				// Checks run in order: any empty field after trimming, then mismatched new
				// entries, then a wrong old password; the server is called only when all pass. For
				// example, old "abc" with new entries "x" and "y" stops at the mismatch before the
				// old password is compared.
				if(!oldpass.equals("")&&!newpass1.equals("")&&!newpass2.equals("")){
					if(!newpass1.equals(newpass2)){
						Toast.makeText(PassEdit.this.getApplicationContext(), "两次输入的新密码不一致！", Toast.LENGTH_LONG).show();
					}else{
						if(!oldpass.equals(curpass)){
							Toast.makeText(PassEdit.this.getApplicationContext(), "原密码输入错误！", Toast.LENGTH_LONG).show();
						}else{
							doeditpass();
						}						
					}
				}else{
					Toast.makeText(PassEdit.this.getApplicationContext(), "密码不能为空！", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.btnPECancel:
				PassEdit.this.finish();
				break;
			}
		}
	};
	void doeditpass(){
		final String newpass=txtNew1.getText().toString().trim();
		ShowWait();
		new Thread(){
			@SuppressWarnings("static-access")
			public void run(){
		    	try{
		    		// Any reply other than "ok" posts what=0; an exception from the call is only
		    		// printed, so no message is sent and the progress dialog stays open.
		    		if(!MyWebService.bagpicksetfunction(newpass,curuser,"","modpass",sysflag).equals("ok")){
		    			Message message=handler.obtainMessage();
		    			message.what=0;
		    			handler.sendMessage(message);
		    			
		    		}else{
		    			Message message=handler.obtainMessage();
		    			message.what=1;
		    			handler.sendMessage(message);
		    			
		    		}
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}
	    	}			
		}.start();
	}
	Handler handler=new Handler(){
    	public void handleMessage(Message msg){
    		super.handleMessage(msg);
    		switch (msg.what){
    			case 0:
    				pd.cancel();
		    		Toast.makeText(PassEdit.this.getApplicationContext(), "暂时无法连接到服务器，请稍后再试！", Toast.LENGTH_LONG).show();
		    		break;
    			case 1:
    				pd.cancel();
    				// txtNew2 holds the same text as txtNew1 here, because the confirm check
    				// required the two to match.
    				myApp.setpass(txtNew2.getText().toString().trim());
    			    sharedPreferences=getSharedPreferences("bagpickmb",Context.MODE_PRIVATE); 				
    	    		SharedPreferences.Editor editor=sharedPreferences.edit();
    	    		editor.putString("pass",txtNew2.getText().toString().trim());
    	    		editor.commit();
    				PassEdit.this.finish();
		    		break;
	    	}	    	
    	}
    };
    public void ShowWait(){
		// A new dialog is built on every call and kept in pd, which the handler later cancels.
		pd=new ProgressDialog(this);
		pd.setTitle("正在连接服务器");
		pd.setMessage("请稍后。。。");
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.show();
	}
}
