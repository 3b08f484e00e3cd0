/*
 * Signs a user in against the web service and opens a work screen chosen by role. onCreate
 * restores the saved username from the private preferences "bagpickmb", and restores the password
 * only when the remember box was ticked. A login click checks for empty fields and shows a spinner
 * through ShowWait. A worker thread then calls MyWebService.checkMobileLogin, copies the reply's
 * fields into the shared MyApp, saves the preferences and posts a code to handler. The handler
 * runs on the main thread, cancels the spinner, and either shows an error toast or opens the next
 * activity and finishes this one.
 */
package com.welnero.bagpickmain;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.welnero.bagpick.R;

import java.text.SimpleDateFormat;

public class LoginActivity extends Activity {

	private Button btnLogin=null;
	private Button btnExit=null;
	private TextView txtUser=null;
	private TextView txtPass=null;
	
	private SharedPreferences sharedPreferences;  
	private CheckBox chkpass;
	
	private MyApp myApp;
	
	/**
	 * ShowWait sets this before the worker thread starts, and every handler branch cancels it, so
	 * no message may arrive before ShowWait has run.
	 */
	ProgressDialog pd = null;
	
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		this.btnLogin = (Button) super.findViewById(R.id.btnLogin);
		this.btnLogin.setOnClickListener(new LoginListener());
		this.btnExit = (Button) super.findViewById(R.id.btnExit);
		this.btnExit.setOnClickListener(new ExitListener());
		this.txtUser = (TextView) super.findViewById(R.id.txtUser);
		this.txtPass = (TextView) super.findViewById(R.id.txtPass);
		this.chkpass=(CheckBox) super.findViewById(R.id.chkRemember);
		this.txtUser.requestFocus();
		
		// Uses the same file name and keys as the save in LoginListener; the defaults "none" and
		// "0" mean nothing has been stored yet.
		sharedPreferences = getSharedPreferences("bagpickmb", MODE_PRIVATE); 
        String user=sharedPreferences.getString("user", "none");
        String pass=sharedPreferences.getString("pass", "none");
        String chkFlag=sharedPreferences.getString("chkf", "0");  
        
        this.myApp=(MyApp)this.getApplication();
        
        if (!user.equals("none")){
        	this.txtUser.setText(user);
        }
        // The password is restored only when chkf is "1", and the save writes "1" only when the
        // remember box was ticked.
        if (chkFlag.equals("1")){
        	this.txtPass.setText(pass);
        	this.chkpass.setChecked(true);
        }
        
	}
	
	
	private class ExitListener implements View.OnClickListener {    
        public void onClick(View v) {
        	finish();
        	System.exit(0);
        }
	}
	
	private class LoginListener implements View.OnClickListener {    
        public void onClick(View v) {
        	String user=txtUser.getText().toString().trim();
        	String pass=txtPass.getText().toString().trim();
        	// Both values are trimmed first, so whitespace-only input counts as empty and no
        	// request is sent.
        	if (user.equals("")||pass.equals("")) {
        		Toast.makeText(getApplicationContext(),"用户名和密码都不能为空！",Toast.LENGTH_LONG).show();
        	}
        	else{
        		ShowWait();
        		// The network call runs off the main thread and reports back only through handler
        		// messages: 0 for no connection or any exception, 1 for bad credentials, 2 for
        		// success.
        		new Thread(){
        			public void run() {
        			try{
        				String txt=MyWebService.checkMobileLogin(txtUser.getText().toString().trim(), txtPass.getText().toString().trim()).trim();
    					// Every MyWebService call returns "connectFault" on an exception, so a
    					// failed request and a server "error" reply are handled the same way here.
    					if (txt.equals("connectFault")||txt.equals("error")) {
    						Message message=handler.obtainMessage();
    						message.what=0;
    						handler.sendMessage(message);
    					}
    					else{
    						if (txt.equals("loginerror")) {
        						Message message=handler.obtainMessage();
        						message.what=1;
        						handler.sendMessage(message);
    						}
    						else{
    							// The limit -1 keeps trailing empty fields, so "R//N//H//T//"
    							// still yields five entries with an empty last one. A reply with
    							// fewer than five fields throws, and the exception is reported as
    							// code 0.
    							String[] temptxtarray=txt.split("//",-1);
    							myApp.setuser(txtUser.getText().toString().trim());
    							myApp.setpass(txtPass.getText().toString().trim());
    							myApp.setright(temptxtarray[0].trim());
    							myApp.setusername(temptxtarray[1].trim());
    							myApp.sethbh(temptxtarray[2].trim());
    							// These per-session values are reset on every successful login, so
    							// nothing left over from an earlier user is carried forward.
    							myApp.setaddhbh("");
    							myApp.setmainflag("0");
    							myApp.setfindflag("0");
    							myApp.setexitflag("0");
    							myApp.setlistflightno("");
    							myApp.setlistbagcode("");
    							myApp.setlogintime(temptxtarray[3].trim());
    							myApp.setsysflag(temptxtarray[4].trim());
    							String updatetxt="connectFault";
        						int errnum=0;
        						// The do-while sends at least once and repeats while the reply is
        						// not "ok" and errnum is at most 3, which allows at most four
        						// attempts (errnum 1 to 4). Login continues whatever the last
        						// reply was.
        						do{
        							updatetxt=WebService_bhsdb.sendMsg("登录系统!", txtUser.getText().toString().trim(), "1", "退出系统");
        							errnum++;
        						}
        						while (!updatetxt.equals("ok")&&(errnum<=3));

    							sharedPreferences = getSharedPreferences("bagpickmb", MODE_PRIVATE); 
    					    	SharedPreferences.Editor editor = sharedPreferences.edit();
    					    	editor.putString("user", txtUser.getText().toString().trim());
    					    	if (chkpass.isChecked()){
    					    		editor.putString("pass", txtPass.getText().toString().trim());
    					    		editor.putString("chkf", "1");	
    					    	}
    					    	else{
    					    		// Unticking the box removes the stored password and writes
    					    		// chkf "0", so the next onCreate leaves the password field
    					    		// empty.
    					    		editor.remove("pass");
    					    		editor.putString("chkf", "0");	
    					    	}
    					    	editor.commit();
    							
        						Message message=handler.obtainMessage();
        						message.what=2;
        						handler.sendMessage(message);
    							}
    	                    } 
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message message=handler.obtainMessage(); message.what=0; handler.sendMessage(message);
                    }
        			}//end run
        		}.start();
                      
        	}
		}
	}
	
	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there and
	 * can cancel the dialog and show toasts.
	 */
	Handler handler = new Handler(){        
     	//Handler就是信息处理者
      @Override
      public void handleMessage(Message msg) {
        //handleMessage为处理消息的方法
		super.handleMessage(msg);
        switch(msg.what)
        {
	        case 0:
	        	pd.cancel();
	        	Toast.makeText(getApplicationContext(),"暂时无法连接到服务器，请稍后再试！",Toast.LENGTH_LONG).show();
        		break;
	        case 1:
	        	pd.cancel();
        		Toast.makeText(getApplicationContext(),"用户名或密码错误！",Toast.LENGTH_LONG).show();
	        	break;
	        case 2:
	        	pd.cancel();
	        	// Rights 1, 5 and 7 open ZjActivity, 2 and 6 open ZxActivity, and 4 opens
	        	// PzActivity. Any other value opens nothing, but the activity still finishes.
	        	if (myApp.getright().equals("1")||myApp.getright().equals("5")||myApp.getright().equals("7")) {
		    		Intent sw = new Intent(LoginActivity.this,ZjActivity.class); 
		    		startActivity(sw);
		    	}
		    	if (myApp.getright().equals("2")||myApp.getright().equals("6")) {
		    		Intent sw = new Intent(LoginActivity.this,ZxActivity.class); 
			    	startActivity(sw);
		    	}
		    	
		    	if (myApp.getright().equals("4")) {
		    		Intent sw = new Intent(LoginActivity.this,PzActivity.class); 
			    	startActivity(sw); 
		    	}
		    	finish();
        		break;
        }
	 }
    };
	
	public void ShowWait()
	{
		// Each call builds a new dialog and keeps it in pd for the handler to cancel.
		pd= new ProgressDialog(LoginActivity.this);
		pd.setTitle("正在验证用户");
		pd.setMessage("请稍后。。。");
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.show();
	}

	
}
