/*
 * Holds in-memory session state that activities share for the life of the process. This covers the
 * signed-in credentials and the fields taken from the login reply, screen flags, list selections,
 * handlers and temporary objects passed between screens, and server URLs built from one host.
 * Every field is a plain getter/setter pair with no persistence, so all values are lost when the
 * process ends. LoginActivity fills most fields on a successful login. onCreate seeds simno and
 * phoneno with "none"; every other field stays null until a setter runs.
 */
package com.welnero.bagpickmain;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

public class MyApp extends Application {
	
	private String user;
	private String pass;
	/**
	 * Filled from the first field of the login reply; LoginActivity compares it with the values
	 * "1" to "7" to choose the next screen.
	 */
	private String right;
	/**
	 * Filled from the third field of the login reply, and username from the second.
	 */
	private String hbh;
	private String username;
	/**
	 * LoginActivity clears addhbh to "" and sets mainflag to "0" on every login.
	 */
	private String addhbh;
	private String mainflag;

	/**
	 * These four URLs are only ever set through setcurip or their own setters, and those setters
	 * take a host, not a URL.
	 */
	private String dladd;
	private String uploadpicadd;
	private String uploadpicdir;
	private String bagpicdir;
	
	//r路径服务器ip
	private String curip;
	//登入PDA的sim卡号
	private String simno;
	//登入PDA的手机号码
	private String phoneno;
	
    private String light;
    
    /**
     * LoginActivity resets both list values to "" on each login.
     */
    private String listflightno;
    private String listbagcode;
    
    /**
     * The temporary fields and handlers hold whatever reference was passed in, so the caller that
     * sets one and every later reader share the same object.
     */
    private Bundle tempbundle;
    private String[] tempstringarray;
    private Handler mainhandler;
    private Handler temphandler = null;
    
    /**
     * LoginActivity sets both flags to "0" on each login.
     */
    private String findflag;
    private String exitflag;
    
    /**
     * logintime and sysflag come from the fourth and fifth fields of the login reply; several
     * MyWebService methods take a sysflag argument.
     */
    private String logintime;
    private String sysflag;
    
    public String getsimno() {
        return this.simno;
    }
    public void setsimno(String value) {
        this.simno = value;
    }
    
    public String getphoneno() {
        return this.phoneno;
    }
    public void setphoneno(String value) {
        this.phoneno = value;
    }
    
    public String getlight() {
        return this.light;
    }
    public void setlight(String value) {
        this.light = value;
    }
	
    public String getuser() {
        return this.user;
    }

    public void setuser(String value) {
        this.user = value;
    }
    
    public String getlistflightno() {
        return this.listflightno;
    }
    public void setlistflightno(String value) {
        this.listflightno = value;
    }
    
    public String getlistbagcode() {
        return this.listbagcode;
    }
    public void setlistbagcode(String value) {
        this.listbagcode = value;
    }

    public String getpass() {
        return this.pass;
    }

    public void setpass(String value) {
        this.pass = value;
    }
    
    public String getright() {
        return this.right;
    }

    public void setright(String value) {
        this.right = value;
    }
    
    public String gethbh() {
        return this.hbh;
    }

    public void sethbh(String value) {
        this.hbh = value;
    }
    
    public String getusername() {
        return this.username;
    }

    public void setusername(String value) {
        this.username = value;
    }
    
    public String getmainflag() {
        return this.mainflag;
    }

    public void setmainflag(String value) {
        this.mainflag = value;
    }
    
    public String getfindflag() {
        return this.findflag;
    }

    public void setfindflag(String value) {
        this.findflag = value;
    }
    
    public String getexitflag() {
        return this.exitflag;
    }

    public void setexitflag(String value) {
        this.exitflag = value;
    }
    
    public String getcurip() {
        return this.curip;
    }

    public void setcurip(String value) {
        this.curip = value;
        this.setdladd(value);
        this.setuploadpicadd(value);
        this.setbagpicdir(value);
        this.setuploadpicdir(value);
    }
    
    public String getdladd() {
        return this.dladd;
    }

    public void setdladd(String ip) {
        this.dladd = "http://" + ip + ":8098/update/";
    }
    
    public String getbagpicdir() {
        return this.bagpicdir;
    }

    public void setbagpicdir(String ip) {
        this.bagpicdir = "http://" + ip + ":8098/bagpic/";
    }
    
    public String getuploadpicdir() {
        return this.uploadpicdir;
    }

    public void setuploadpicdir(String ip) {
        this.uploadpicdir = "http://" + ip + ":8098/wsbhs/";
    }
    
    public String getuploadpicadd() {
        return this.uploadpicadd;
    }

    public void setuploadpicadd(String ip) {
        this.uploadpicadd = "http://" + ip + ":8098/wsbhs/uploadbagpic.aspx";
    }
    
    
    public String getsysflag() {
        return this.sysflag;
    }

    public void setsysflag(String value) {
        this.sysflag = value;
    }
    
    public String getlogintime() {
        return this.logintime;
    }
    public void setlogintime(String value) {
        this.logintime = value;
    }
    
    public String getaddhbh() {
        return this.addhbh;
    }

    public void setaddhbh(String value) {
        this.addhbh = value;
    }
    
    public Handler getmainhandler() {
        return this.mainhandler;
    }
    public void setmainhandler(Handler value) {
        this.mainhandler = value;
    }
    
    public String[] gettempstringarray() {
        return this.tempstringarray;
    }
    public void settempstringarray(String[] value) {
        this.tempstringarray = value;
    }
    
    /**
     * temphandler starts as null and stays null until this setter is called.
     */
    public void settempHandler(Handler handler) {
        this.temphandler = handler;
    }
    
    public Handler gettempHandler() {
        return this.temphandler;
    }
    
    
    public Bundle gettempbundle() {
        return this.tempbundle;
    }
    
    public void settempbundle(Bundle value) {
        this.tempbundle = value;
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
		
		//初始化参数
        this.setsimno("none");
        this.setphoneno("none");

	}

}
