/*
 * DateUtil's day arithmetic is checked across a month end: GregorianCalendar months count from 0,
 * so (2026, 0, 31) is January 31, and adding one or two days must roll into February in both
 * formats.
 */
package cn.jalrovel.util;

import static org.junit.Assert.assertEquals;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

	@Test
	public void dateTabsRollOverTheMonthEnd() {
		GregorianCalendar jan31 = new GregorianCalendar(2026, 0, 31);
		assertEquals("2月1日", DateUtil.getDateStrAsMonthDay(DateUtil.getDateByAddNum(jan31.getTime(), 1)));
		assertEquals("2026-02-02", DateUtil.getDateStrByDate(DateUtil.getDateByAddNum(jan31.getTime(), 2)));
	}
}
