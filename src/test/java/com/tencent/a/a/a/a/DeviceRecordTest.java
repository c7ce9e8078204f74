/*
 * Round-trips a c record through an in-memory subclass of f, checking that the stored text does
 * not hold the raw value and that e() gives null once a() returns false.
 */
package com.tencent.a.a.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device-id record is stored encoded and read back. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRecordTest {

	/**
	 * Keeps the stored text in a field so the test can inspect it; writable is what a() returns.
	 */
	private static class Store extends f {
		String data;
		boolean writable = true;

		Store() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		protected boolean a() {
			return writable;
		}

		@Override
		protected String b() {
			return data;
		}

		@Override
		protected void b(String value) {
			data = value;
		}
	}

	@Test
	public void recordRoundTripsEncoded() {
		c record = new c();
		record.a = "user-1";
		record.c = "mid-42";
		record.d = 1700000000L;
		Store store = new Store();
		store.a(record);
		assertFalse(store.data.contains("mid-42"));
		c back = store.e();
		assertEquals(record.toString(), back.toString());
		// The test never sets b, so it stays null after the trip.
		assertNull(back.b);

		store.writable = false;
		assertNull(store.e());
	}
}
