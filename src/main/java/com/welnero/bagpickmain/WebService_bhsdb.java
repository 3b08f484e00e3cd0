/*
 * Static SOAP client for ASMX web services on port 8098 of the host given to initip, which must be
 * called before any other method. Each call method builds a request with named string properties,
 * sends it through ksoap2 with a .NET-style envelope, and returns the first property of the
 * response as a string. Any exception during the call is reported as the string "connectFault",
 * which callers compare against. Every call stores its request in the one static soapob field
 * before sending it.
 */
package com.welnero.bagpickmain;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebService_bhsdb {
 /**
  * Endpoint URLs and namespaces, all null until initip assigns them.
  */
 private static String wsadd1;	
 private static String wsadd2;
 private static String wsaddjpush;
 private static String nameSpaceadd1;
 private static String nameSpace1;
 private static String nameSpaceadd2;
 private static String nameSpace2;
 private static String nameSpaceaddjpush;
 private static SoapObject soapob; 
 private static String password="PASSWORD_PLACEHOLDER";
 private static String runcodeflag;
 
		public static void initip(String curip){
			 wsaddjpush="http://"+curip+":8098/jpush/Service.asmx";
			 nameSpaceaddjpush="http://tempuri.org/";
			 nameSpace1="http://tempuri.org/";
		 	 nameSpaceadd1="";
			 wsadd1="http://"+curip+":8098/wsbhs/service.asmx";
			 nameSpace2="http://tempuri.org/";
	 	     nameSpaceadd2="";
		 	 wsadd2="http://"+curip+":8098/wsbhs/service.asmx";
		 	 runcodeflag="0";
		}	
 	
	public static String FlightNameEnsure1(String startdate,String enddate,String newflightno) {
		String dbresult="";		
		soapob = new SoapObject(nameSpace2, "FlightNameEnsure"); 
		soapob.addProperty("flightDateBegin", startdate);
		soapob.addProperty("flightDateEnd", enddate);
		soapob.addProperty("flightName", newflightno);
	
		SoapSerializationEnvelope enve = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		enve.bodyOut = soapob;
		// With dotNet set, ksoap2 sends the request in the form ASP.NET services expect.
		enve.dotNet = true;
		enve.setOutputSoapObject(soapob);
		HttpTransportSE trans = new HttpTransportSE(wsadd2);
		trans.debug = true;
		try {
			trans.call(nameSpace2 + nameSpaceadd2 + "FlightNameEnsure", enve);		
			SoapObject so = (SoapObject) enve.bodyIn;
			dbresult=so.getPropertyAsString(0);
		}
		catch (Exception e) {
		   dbresult="connectFault";
		}	 
		return dbresult;		
	} 
	
	/**
	 * Property names must match the service's parameter names exactly, including the capital D in
	 * "Destination".
	 */
	public static String getBagsInfo1(String flightDateBegin,String flightDateEnd,String destination,String flightName,String passengerName,String code) {
		String dbresult="";		
		soapob = new SoapObject(nameSpace2, "getBagsInfo"); 
		soapob.addProperty("flightDateBegin", flightDateBegin);
		soapob.addProperty("flightDateEnd", flightDateEnd);
		soapob.addProperty("Destination", destination);
		soapob.addProperty("flightName", flightName);
		soapob.addProperty("passengerName", passengerName);
		soapob.addProperty("code", code);	
		SoapSerializationEnvelope enve = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		enve.bodyOut = soapob;
		enve.dotNet = true;
		enve.setOutputSoapObject(soapob);
		HttpTransportSE trans = new HttpTransportSE(wsadd2);
		trans.debug = true;
		try {
			trans.call(nameSpace2 + nameSpaceadd2 + "getBagsInfo", enve);		
			SoapObject so = (SoapObject) enve.bodyIn;
			dbresult=so.getPropertyAsString(0);
		}
		catch (Exception e) {
		   dbresult="connectFault";
		}	 
		return dbresult;		
	}
	

	/**
	 * Same request pattern as FlightNameEnsure1, with code, flight name and date.
	 */
	public static String getBagTraceInfo1(String code,String flightname,String flightDate) {
		String dbresult="";		
		soapob = new SoapObject(nameSpace2, "getBagTraceInfo"); 
		soapob.addProperty("code", code);
		soapob.addProperty("flightName", flightname);
		soapob.addProperty("flightDate", flightDate);		
	
		SoapSerializationEnvelope enve = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		enve.bodyOut = soapob;
		enve.dotNet = true;
		enve.setOutputSoapObject(soapob);
		HttpTransportSE trans = new HttpTransportSE(wsadd2);
		trans.debug = true;
		try {
			trans.call(nameSpace2 + nameSpaceadd2 + "getBagTraceInfo", enve);		
			SoapObject so = (SoapObject) enve.bodyIn;
			dbresult=so.getPropertyAsString(0);
		}
		catch (Exception e) {
		   dbresult="connectFault";
		}	 
		return dbresult;		
	}
	
	/**
	 * Sends only the flight name and returns the first response property, or "connectFault".
	 */
	public static String getFlightInfo1(String newflightno) {
		String dbresult="";		
		soapob = new SoapObject(nameSpace2, "getFlightInfo"); 
		soapob.addProperty("flightName", newflightno);	
	
		SoapSerializationEnvelope enve = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		enve.bodyOut = soapob;
		enve.dotNet = true;
		enve.setOutputSoapObject(soapob);
		HttpTransportSE trans = new HttpTransportSE(wsadd2);
		trans.debug = true;
		try {
			trans.call(nameSpace2 + nameSpaceadd2 + "getFlightInfo", enve);		
			SoapObject so = (SoapObject) enve.bodyIn;
			dbresult=so.getPropertyAsString(0);
		}
		catch (Exception e) {
		   dbresult="connectFault";
		}	 
		return dbresult;		
	}	
	
	/**
	 * Uses the jpush endpoint instead of wsadd2. Its SOAPAction is nameSpaceaddjpush + "sendMsg",
	 * with no add segment between them.
	 */
	public static String sendMsg(String message,String id,String flag,String title) {
		String dbresult="";		
		soapob = new SoapObject(nameSpaceaddjpush, "sendMsg"); 
		soapob.addProperty("message", message);
		soapob.addProperty("id", id);
		soapob.addProperty("flag", flag);
		soapob.addProperty("title", title);
	
		SoapSerializationEnvelope enve = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		enve.bodyOut = soapob;
		enve.dotNet = true;
		enve.setOutputSoapObject(soapob);
		HttpTransportSE trans = new HttpTransportSE(wsaddjpush);
		trans.debug = true;
		try {
			trans.call(nameSpaceaddjpush + "sendMsg", enve);		
			SoapObject so = (SoapObject) enve.bodyIn;
			dbresult=so.getPropertyAsString(0);
		}
		catch (Exception e) {
		   dbresult="connectFault";
		}	 
		return dbresult;		
	}	
	
}
