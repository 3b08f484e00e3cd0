/*
 * Calls the SOAP web service through ksoap2, with one static method per remote operation. Each
 * method builds a SoapObject named after the operation in nameSpace1 and adds its arguments as
 * named string properties. It then wraps the object in a .NET-style envelope and posts it to
 * wsadd1, using nameSpace1 + "/" + the method name as the SOAPAction, and returns the first
 * property of the reply as a string. Any exception during the exchange becomes the string
 * "connectFault", which callers such as LoginActivity test for. The two save operations return
 * "ok" whenever the call completes, without reading the reply.
 */
package com.welnero.bagpickmain;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MyWebService {
    /**
     * Every method shares this field and replaces it with a fresh request before using it, so no
     * request data carries over from one call to the next.
     */
    private static SoapObject soapob;
    private static String nameSpace1 = "http://192.168.1.100/testfmis";
    private static String nameSpace2 = "http://tempuri.org/";
    /**
     * Built once when the class is first loaded, so the host comes from the system property
     * "bagpick.ip" as it is at that moment. Later changes to that property, or calls to
     * MyApp.setcurip, do not affect it.
     */
    private static String wsadd1 = "http://" + System.getProperty("bagpick.ip", "203.0.113.10") + ":8098/testfmis/service.asmx";
    private static String wsadd2 = "http://203.0.113.20:8088/BhsWs.asmx";
    /**
     * Sent as the "password" property by checkMobileLogin and by the query methods that include
     * it.
     */
    private static String password = "YOUR_SERVICE_PASSWORD";
    
    /**
     * Takes no arguments. This method and the next three use a SOAP 1.2 envelope; the remaining
     * methods use SOAP 1.1.
     */
    public static String getbagpickupdatecode()
    {
    	String connectFault = "connectFault";
        String methodName = "getbagpickupdatecode";
        soapob = new SoapObject(nameSpace1, methodName);

        SoapSerializationEnvelope enve = new SoapSerializationEnvelope(
                SoapEnvelope.VER12);
        enve.bodyOut = soapob;
        // dotNet switches ksoap2 to the serialization style that ASP.NET web services expect.
        enve.dotNet = true;
        enve.setOutputSoapObject(soapob);
        // A new transport is created on every call, so calls share no connection object.
        HttpTransportSE trans = new HttpTransportSE(wsadd1);
        trans.debug = true;
        try
        {
            // The call blocks until the reply arrives or fails, so callers must run it off the
            // main thread, as LoginActivity does.
            trans.call(nameSpace1 + "/" + methodName, enve);
            // Only the first property of the reply body is returned. A reply body that is not a
            // SoapObject fails the cast and ends in the catch.
            return ((SoapObject)enve.bodyIn).getPropertyAsString(0);
        }
        catch (Exception e)
        {
            // Network errors, SOAP faults and parse errors all produce the same string, so callers
            // cannot tell them apart.
            return connectFault;
        }
    	
    }
    
    public static String getbasicdb(String id)
    {
    	String connectFault = "connectFault";
        String methodName = "getbasicdb";
        soapob = new SoapObject(nameSpace1, methodName);
        
        // Property names must match the remote parameter names, because the .NET service binds
        // arguments by name.
        soapob.addProperty("id", id);
        
        SoapSerializationEnvelope enve = new SoapSerializationEnvelope(
                SoapEnvelope.VER12);
        enve.bodyOut = soapob;
        enve.dotNet = true;
        enve.setOutputSoapObject(soapob);
        HttpTransportSE trans = new HttpTransportSE(wsadd1);
        trans.debug = true;
        try
        {
            trans.call(nameSpace1 + "/" + methodName, enve);
            return ((SoapObject)enve.bodyIn).getPropertyAsString(0);
        }
        catch (Exception e)
        {
            return connectFault;
        }
    	
    }
    
    public static String getpicadd(String strfltdt,String tempbagid)
    {
    	String connectFault = "connectFault";
        String methodName = "getpicadd";
        soapob = new SoapObject(nameSpace1, methodName);
        
        // Both arguments are passed through unchanged, in declared order.
        soapob.addProperty("strfltdt", strfltdt);
        soapob.addProperty("tempbagid", tempbagid);
        
        SoapSerializationEnvelope enve = new SoapSerializationEnvelope(
                SoapEnvelope.VER12);
        enve.bodyOut = soapob;
        enve.dotNet = true;
        enve.setOutputSoapObject(soapob);
        HttpTransportSE trans = new HttpTransportSE(wsadd1);
        trans.debug = true;
        try
        {
            trans.call(nameSpace1 + "/" + methodName, enve);
            return ((SoapObject)enve.bodyIn).getPropertyAsString(0);
        }
        catch (Exception e)
        {
            return connectFault;
        }
    	
    }
    
    //行李扫描信息返回
    public static String bagpickgetfunction(String right, String hbh, String tempbarcode,String flag,String sysflag)
    {
    	// Sends right, hbh, tempbarcode, flag and sysflag in that order and returns the service's
    	// single string result.
    	String connectFault = "connectFault";
        String methodName = "bagpickgetfunction";
        soapob = new SoapObject(nameSpace1, methodName);
        
        soapob.addProperty("right", right);
        soapob.addProperty("hbh", hbh);
        soapob.addProperty("tempbarcode", tempbarcode);
        soapob.addProperty("flag", flag);
        soapob.addProperty("sysflag", sysflag);
        
        SoapSerializationEnvelope enve = new SoapSerializationEnvelope(
                SoapEnvelope.VER12);
        enve.bodyOut = soapob;
        enve.dotNet = true;
        enve.setOutputSoapObject(soapob);
        HttpTransportSE trans = new HttpTransportSE(wsadd1);
        trans.debug = true;
        try
        {
            trans.call(nameSpace1 + "/" + methodName, enve);
            return ((SoapObject)enve.bodyIn).getPropertyAsString(0);
        }
        catch (Exception e)
        {
            return connectFault;
        }
    	
    }
    
    //行李扫描信息保存
    public static String bagpicksetfunction(String par1, String par2, String par3,String flag,String sysflag)
    {
    	String connectFault = "connectFault";
        String methodName = "bagpicksetfunction";
        soapob = new SoapObject(nameSpace1, methodName);
        
        soapob.addProperty("par1", par1);
        soapob.addProperty("par2", par2);
        soapob.addProperty("par3", par3);
        soapob.addProperty("flag", flag);
        soapob.addProperty("sysflag", sysflag);
        
        // The save operations use a SOAP 1.1 envelope.
        SoapSerializationEnvelope enve = new SoapSerializationEnvelope(
                SoapEnvelope.VER10);
        enve.bodyOut = soapob;
        enve.dotNet = true;
        enve.setOutputSoapObject(soapob);
        HttpTransportSE trans = new HttpTransportSE(wsadd1);
        trans.debug = true;
        try
        {
            trans.call(nameSpace1 + "/" + methodName, enve);
            // The reply is cast but never read, so "ok" means only that the call finished without
            // an exception; a reply body that is not a SoapObject still fails here.
            SoapObject bodyIn = (SoapObject)enve.bodyIn;
            
            return "ok";
        }
        catch (Exception e)
        {
            return connectFault;
        }
    	
    }
    
    //补录登记信息保存
    public static String bagpickappend(String curuser,String curfltnr,String curaddbagid,String fltdt,String etd,String arvcd,String bagdef,String otherfltnr,String psrname,String flag,String sysflag)
    {
    	// Sends all eleven arguments as properties in their declared order.
    	String connectFault = "connectFault";
        String methodName = "bagpickappend";
        soapob = new SoapObject(nameSpace1, methodName);
        
        soapob.addProperty("curuser", curuser);
        soapob.addProperty("curfltnr", curfltnr);
        soapob.addProperty("curaddbagid", curaddbagid);
        soapob.addProperty("fltdt", fltdt);
        soapob.addProperty("etd", etd);
        soapob.addProperty("arvcd", arvcd);
        soapob.addProperty("bagdef", bagdef);
        soapob.addProperty("otherfltnr", otherfltnr);
        soapob.addProperty("psrname", psrname);
        soapob.addProperty("flag", flag);
        soapob.addProperty("sysflag", sysflag);
        
        SoapSerializationEnvelope enve = new SoapSerializationEnvelope(
                SoapEnvelope.VER10);
        enve.bodyOut = soapob;
        enve.dotNet = true;
        enve.setOutputSoapObject(soapob);
        HttpTransportSE trans = new HttpTransportSE(wsadd1);
        trans.debug = true;
        try
        {
            trans.call(nameSpace1 + "/" + methodName, enve);
            SoapObject bodyIn = (SoapObject)enve.bodyIn;
            
            // As in bagpicksetfunction, "ok" reflects only that the call finished without an
            // exception, not what the reply contained.
            return "ok";
        }
        catch (Exception e)
        {
            return connectFault;
        }
    	
    }
    
    //用户登录验证
    public static String checkMobileLogin(String user, String pass)
    {
    	String connectFault = "connectFault";
        String methodName = "checkMobileLogin";
        soapob = new SoapObject(nameSpace1, methodName);
        
        soapob.addProperty("user", user);
        soapob.addProperty("pass", pass);
        // The service password is added after the user's own credentials.
        soapob.addProperty("password", password);
        
        SoapSerializationEnvelope enve = new SoapSerializationEnvelope(
                SoapEnvelope.VER10);
        enve.bodyOut = soapob;
        enve.dotNet = true;
        enve.setOutputSoapObject(soapob);
        HttpTransportSE trans = new HttpTransportSE(wsadd1);
        trans.debug = true;
        try
        {
            trans.call(nameSpace1 + "/" + methodName, enve);
            // Returns the raw reply. LoginActivity treats "error" and "loginerror" as failures and
            // otherwise splits the reply on "//" into five fields.
            return ((SoapObject)enve.bodyIn).getPropertyAsString(0);
        }
        catch (Exception e)
        {
            return connectFault;
        }
    	
    }
    
    //本站滞留行李信息查询
    public static String getbagpickmainmessage(String user, String querydate,String role,String sysflag)
    {
    	String connectFault = "connectFault";
        String methodName = "getbagpickmainmessage";
        soapob = new SoapObject(nameSpace1, methodName);
        
        soapob.addProperty("user", user);
        soapob.addProperty("querydate", querydate);
        soapob.addProperty("role", role);
        // The query methods place the service password after their own arguments and before
        // sysflag.
        soapob.addProperty("password", password);
        soapob.addProperty("sysflag", sysflag);
        
        SoapSerializationEnvelope enve = new SoapSerializationEnvelope(
                SoapEnvelope.VER10);
        enve.bodyOut = soapob;
        enve.dotNet = true;
        enve.setOutputSoapObject(soapob);
        HttpTransportSE trans = new HttpTransportSE(wsadd1);
        trans.debug = true;
        try
        {
            trans.call(nameSpace1 + "/" + methodName, enve);
            return ((SoapObject)enve.bodyIn).getPropertyAsString(0);
        }
        catch (Exception e)
        {
            return connectFault;
        }
    	
    }
    
    //本站跨航站行李信息查询
    public static String getzxmainmessage(String user, String hbh,String sysflag)
    {
    	String connectFault = "connectFault";
        String methodName = "getzxmainmessage";
        soapob = new SoapObject(nameSpace1, methodName);
        
        soapob.addProperty("user", user);
        soapob.addProperty("hbh", hbh);
        // Follows the same order: user, hbh, then the service password, then sysflag.
        soapob.addProperty("password", password);
        soapob.addProperty("sysflag", sysflag);
        
        SoapSerializationEnvelope enve = new SoapSerializationEnvelope(
                SoapEnvelope.VER10);
        enve.bodyOut = soapob;
        enve.dotNet = true;
        enve.setOutputSoapObject(soapob);
        HttpTransportSE trans = new HttpTransportSE(wsadd1);
        trans.debug = true;
        try
        {
            trans.call(nameSpace1 + "/" + methodName, enve);
            return ((SoapObject)enve.bodyIn).getPropertyAsString(0);
        }
        catch (Exception e)
        {
            return connectFault;
        }
    	
    }
    
    //批量取行李处理
    public static String getbagpickbaggage(String flightDateBegin, String flightDateEnd, String Destination,String flightName,String passengerName,String code,String sysflag)
    {
    	String connectFault = "connectFault";
        String methodName = "getbagpickbaggage";
        soapob = new SoapObject(nameSpace1, methodName);
        
        soapob.addProperty("flightDateBegin", flightDateBegin);
        soapob.addProperty("flightDateEnd", flightDateEnd);
        soapob.addProperty("Destination", Destination);
        soapob.addProperty("flightName", flightName);
        soapob.addProperty("passengerName", passengerName);
        soapob.addProperty("code", code);
        // Sends six search arguments, then the service password, then sysflag.
        soapob.addProperty("password", password);
        soapob.addProperty("sysflag", sysflag);
        
        SoapSerializationEnvelope enve = new SoapSerializationEnvelope(
                SoapEnvelope.VER10);
        enve.bodyOut = soapob;
        enve.dotNet = true;
        enve.setOutputSoapObject(soapob);
        HttpTransportSE trans = new HttpTransportSE(wsadd1);
        trans.debug = true;
        try
        {
            trans.call(nameSpace1 + "/" + methodName, enve);
            return ((SoapObject)enve.bodyIn).getPropertyAsString(0);
        }
        catch (Exception e)
        {
            return connectFault;
        }
    	
    }
    
    //行李航班确认函数
    public static String FlightNameEnsure(String flightDateBegin, String flightDateEnd, String flightName)
    {
    	// Sends only the date range and flight name, with no password or sysflag.
    	String connectFault = "connectFault";
        String methodName = "FlightNameEnsure";
        soapob = new SoapObject(nameSpace1, methodName);
        
        soapob.addProperty("flightDateBegin", flightDateBegin);
        soapob.addProperty("flightDateEnd", flightDateEnd);
        soapob.addProperty("flightName", flightName);
        
        SoapSerializationEnvelope enve = new SoapSerializationEnvelope(
                SoapEnvelope.VER10);
        enve.bodyOut = soapob;
        enve.dotNet = true;
        enve.setOutputSoapObject(soapob);
        HttpTransportSE trans = new HttpTransportSE(wsadd1);
        trans.debug = true;
        try
        {
            trans.call(nameSpace1 + "/" + methodName, enve);
            return ((SoapObject)enve.bodyIn).getPropertyAsString(0);
        }
        catch (Exception e)
        {
            return connectFault;
        }
    	
    }
    
    //跨航站行李国内信息
    public static String getBagsInfo(String flightDateBegin, String flightDateEnd, String Destination,String flightName,String passengerName,String code)
    {
    	// Sends the same six search arguments as getbagpickbaggage, but without the password or
    	// sysflag.
    	String connectFault = "connectFault";
        String methodName = "getBagsInfo";
        soapob = new SoapObject(nameSpace1, methodName);
        
        soapob.addProperty("flightDateBegin", flightDateBegin);
        soapob.addProperty("flightDateEnd", flightDateEnd);
        soapob.addProperty("Destination", Destination);
        soapob.addProperty("flightName", flightName);
        soapob.addProperty("passengerName", passengerName);
        soapob.addProperty("code", code);
        
        SoapSerializationEnvelope enve = new SoapSerializationEnvelope(
                SoapEnvelope.VER10);
        enve.bodyOut = soapob;
        enve.dotNet = true;
        enve.setOutputSoapObject(soapob);
        HttpTransportSE trans = new HttpTransportSE(wsadd1);
        trans.debug = true;
        try
        {
            trans.call(nameSpace1 + "/" + methodName, enve);
            return ((SoapObject)enve.bodyIn).getPropertyAsString(0);
        }
        catch (Exception e)
        {
            return connectFault;
        }
    	
    }

    
	//通过国内航班号提取航班国际部分信息
    public static String getFlightInfo(String flightName)
    {
    	// Sends the flight name as its only property.
    	String connectFault = "connectFault";
        String methodName = "getFlightInfo";
        soapob = new SoapObject(nameSpace1, methodName);
        
        soapob.addProperty("flightName", flightName);
        
        SoapSerializationEnvelope enve = new SoapSerializationEnvelope(
                SoapEnvelope.VER10);
        enve.bodyOut = soapob;
        enve.dotNet = true;
        enve.setOutputSoapObject(soapob);
        HttpTransportSE trans = new HttpTransportSE(wsadd1);
        trans.debug = true;
        try
        {
            trans.call(nameSpace1 + "/" + methodName, enve);
            return ((SoapObject)enve.bodyIn).getPropertyAsString(0);
        }
        catch (Exception e)
        {
            return connectFault;
        }
    	
    }
    
}
