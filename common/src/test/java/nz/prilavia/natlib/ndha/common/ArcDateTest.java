/*
 * Checks that an ArcDate built from a fourteen-digit timestamp reads back both as an HTTP date
 * string and as milliseconds, and that text in any other layout fails with a UtilException whose
 * cause is a ParseException.
 */
package nz.prilavia.natlib.ndha.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import nz.prilavia.natlib.ndha.common.exceptions.UtilException;

import org.junit.jupiter.api.Test;

class ArcDateTest {

	@Test
	void readsAnArcDateBackAsHttpDateAndMillis() throws UtilException {
		ArcDate arcDate = new ArcDate("20080115093000");
		String httpDate = arcDate.getDateInHttpStringFormat();
		// Only the text up to the seconds is compared; whatever follows is left unchecked.
		assertTrue(httpDate.startsWith("Tue, 15 Jan 2008 09:30:00 "), httpDate);
		// GregorianCalendar uses the default time zone, so the expected milliseconds are for local
		// time.
		assertEquals(new GregorianCalendar(2008, Calendar.JANUARY, 15, 9, 30, 0).getTimeInMillis(),
				arcDate.getDateInArcFormat());
	}

	@Test
	void aMalformedArcDateGivesUtilException() {
		UtilException e = assertThrows(UtilException.class, () -> new ArcDate("2008-01-15"));
		assertInstanceOf(ParseException.class, e.getCause());
	}
}
