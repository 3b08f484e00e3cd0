/*
 * Calls the SOAP wrappers of MyWebService and WebService_bhsdb directly, with no screen, against
 * the BagService on port 8098 at the address in the bagpick.ip property. A bag added with
 * bagpickappend is read back through every query that can see it. With the service stopped, every
 * wrapper returns the text "connectFault" instead of throwing.
 */
package com.welnero.bagpickmain;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stub.bagservice.BagService;

public class ServiceCallTest {
	/**
	 * A flight date and a flight number the service knows; the FlightNameEnsure check shows CA1501
	 * leaving at 08:30 for PEK.
	 */
	static final String D = "2026-08-01", F = "CA1501";
	BagService server;

	@Before
	public void startServer() throws IOException {
		server = BagService.start(8098);
		WebService_bhsdb.initip(System.getProperty("bagpick.ip"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The record with its sent time (now) as T. */
	static String t(String s) {
		// Any stamp shaped yyyy-MM-dd HH:mm:ss becomes T, so "0已发送//<stamp>//" compares as
		// "0已发送//T//" whatever second the bag was sent. The bare date D stays, since the pattern
		// needs a time too.
		return s.replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d", "T");
	}

	@Test
	public void callsNoScreenMakesAnswerFromServiceData() {
		assertEquals("ok", MyWebService.bagpickappend("1001", "MU5101", "0781000001", D, "09:15", "SHA", "0", F, "孙七", "add", "1"));
		String bag = "0781000001//MU5101//2026-08-01//09:15//SHA//孙七//0已发送//T//";
		assertEquals(bag, t(MyWebService.getbagpickbaggage(D, D, "SHA", "MU5101", "孙七", "", "1")));
		assertEquals(bag, t(MyWebService.getBagsInfo("", "", "", "", "", "0781000001")));
		assertEquals(bag, t(WebService_bhsdb.getBagsInfo1(D, D, "", "", "孙七", "")));
		assertEquals(bag, t(WebService_bhsdb.getBagTraceInfo1("0781000001", "MU5101", D)));
		// The new bag has no picture, so the reply is an empty element, read as "anyType{}".
		assertEquals("anyType{}", MyWebService.getpicadd(D, "0781000001"));
		assertEquals("bag0999123456.jpg", MyWebService.getpicadd(D, "0999123456"));
		assertEquals("CA1501//08:30//PEK", MyWebService.FlightNameEnsure(D, "2026-08-02", F));
		assertEquals("MU5101//09:15//SHA", MyWebService.getFlightInfo("MU5101"));
		// Empty filters list every flight, with the records joined by "[M]".
		assertEquals("CA1501//08:30//PEK[M]MU5101//09:15//SHA[M]CZ3101//13:40//CAN", WebService_bhsdb.FlightNameEnsure1("", "", ""));
		assertEquals("CZ3101//13:40//CAN", WebService_bhsdb.getFlightInfo1("CZ3101"));
	}

	@Test
	public void everyCallGivesConnectFaultWhenNothingListens() {
		server.stop();
		assertEquals(Collections.nCopies(18, "connectFault"), Arrays.asList(MyWebService.getbagpickupdatecode(), MyWebService.getbasicdb("0"),
				MyWebService.getpicadd(D, "0999123456"), MyWebService.bagpickgetfunction("4", F, F, "getactzx", "1"),
				MyWebService.bagpicksetfunction("5555", "4001", "", "modpass", "1"),
				MyWebService.bagpickappend("1001", F, "0999000002", D, "08:30", "PEK", "0", "", "周八", "add", "1"), MyWebService.checkMobileLogin("4001", "4444"),
				MyWebService.getbagpickmainmessage("2001", D, "zxhis", "1"), MyWebService.getzxmainmessage("2001", F, "1"),
				MyWebService.getbagpickbaggage(D, D, "", "", "", "", "1"), MyWebService.FlightNameEnsure("", "", F), MyWebService.getBagsInfo("", "", "", "", "", ""),
				MyWebService.getFlightInfo(F), WebService_bhsdb.FlightNameEnsure1("", "", F), WebService_bhsdb.getBagsInfo1("", "", "", "", "", ""),
				WebService_bhsdb.getBagTraceInfo1("", F, D), WebService_bhsdb.getFlightInfo1(F), WebService_bhsdb.sendMsg("m", "2001", "1", "t")));
	}
}
