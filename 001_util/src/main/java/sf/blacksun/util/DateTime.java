/*
 * Wraps a java.util.Calendar together with a two-value locale flag (UTC or US) that changes only
 * the layout of the string getters. The getInstance factories build instances from a Date, from
 * epoch milliseconds or from a string. A string is first tried against the default DateFormat
 * pattern, then scanned with regexes for separate date, time and am/pm parts. The accessors read
 * fields from the calendar and give the month as 1-based, while set() takes it 0-based. The
 * mutators change that one calendar in place and return this, so calls can be chained.
 */
package sf.blacksun.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.oro.text.perl.Perl5Util;

/**
* This is a DateTime class
*/

public class DateTime
{
	// ===========================================================================
	// = initialization related
	// ===========================================================================

	// = static variables =

	protected static final String[] Weekdays =
	{ 
		"",
		"Sun",
		"Mon",
		"Tue",
		"Wed",
		"Thu",
		"Fri",
		"Sat",
	};

	/**
	 * Values for the locale field: US selects month-first layouts, and any other value selects
	 * year-first layouts.
	 */
	protected static final int UTC = 0;
	protected static final int US = 1;


	// = instance variables =

	protected Calendar theCalendar = null;
	/**
	 * Constructors leave this at UTC; only the getInstance factories switch it to US.
	 */
	protected int locale = UTC;


	// = complicated initialization way =

	public DateTime(Date d)
	{
		// The calendar starts at the current moment in the default zone, and setTime then
		// overwrites it.
		theCalendar = Calendar.getInstance();
		setTime(d);
	}

	public DateTime()
	{
		this(new Date());
	}

	public DateTime setTime(Date d)
	{
		// Replaces every calendar field from the Date; the locale flag is unchanged.
		theCalendar.setTime(d);
		return this;
	}

	public static DateTime getInstance()
	{
		return new DateTime(new Date());
	}

	public static DateTime getInstance(Date date, String locale)
	{
		DateTime d = new DateTime(date);

		// The locale must not be null here, because equalsIgnoreCase is called on it; any text
		// other than "US" keeps UTC.
		if(locale.equalsIgnoreCase("US"))
		{
			d.locale = US;
		}

		return d;
	}

	public static DateTime getInstance(String date, String locale)
	{
		try
		{
			// DateFormat.getInstance() gives the default SHORT date-and-time format; on success
			// the result keeps the UTC layout whatever locale is passed.
			return new DateTime(SimpleDateFormat.getInstance().parse(date));
		}
		catch(ParseException x)
		{
			// not in the default format, fall through to the manual parse below
		}
		catch(Exception x)
		{
			// Any failure other than a ParseException is logged and returns null without trying
			// the regex parse.
			Msg.err("DateTime.getInstance(String):", x);
			return null;
		}


		try
		{
			Perl5Util util = new Perl5Util();

			// Parts missing from the string keep these values: no time gives midnight, and no date
			// leaves year 0, month index 0, day 1.
			int y = 0, m = 0, d = 1, hh = 0, mm = 0, ss = 0;
		
			// Perl5Util.match is not anchored, so the y-m-d run may sit anywhere in the string;
			// "2000-01-01 00:00:00" gives y=2000, m=1, d=1.
			if(util.match("/(\\d+)-(\\d+)-(\\d+)/", date))
			{
				y = Integer.parseInt(util.group(1));
				m = Integer.parseInt(util.group(2));
				d = Integer.parseInt(util.group(3));

				if(util.group(1).length() <= 2) y += 1900;
				// Years of one or two digits are read as 1900s, then any such year before 1970 moves
				// up a century: "97" gives 1997, and "05" gives 1905 and then 2005. A four-digit
				// year is kept.
				if(y < 1970 && util.group(1).length() <= 2) y += 100;

				// Turns the month into Calendar's 0-based index; a month of 0 stays 0 instead of
				// becoming -1.
				if(m > 0) m --;
			}
			else if(util.match("/(\\d+)/(\\d+)/(\\d+)/", date))
			{
				// US order m/d/y: "12/31/97" gives m=12 (index 11), d=31, and y=97, which becomes
				// 1997 under the century rule below.
				m = Integer.parseInt(util.group(1));
				d = Integer.parseInt(util.group(2));
				y = Integer.parseInt(util.group(3));

				if(util.group(3).length() <= 2) y += 1900;
				if(y < 1970 && util.group(3).length() <= 2) y += 100;

				if(m > 0) m--;
			}
			

			// The three-part time is tried first; the two-part pattern would also match
			// "23:59:59", as 23:59, and lose the seconds.
			if(util.match("/(\\d+):(\\d+):(\\d+)/", date))
			{
				hh = Integer.parseInt(util.group(1));
				mm = Integer.parseInt(util.group(2));
				ss = Integer.parseInt(util.group(3));
			}
			else if(util.match("/(\\d+):(\\d+)/", date))
			{
				hh = Integer.parseInt(util.group(1));
				mm = Integer.parseInt(util.group(2));
			}


			if(util.match("/([pP][mM])/", date))
			{
				// Only hours below 12 move: 11:59:59pm gives 23, while 12:59:59 PM stays 12.
				if(hh < 12) hh += 12;
			}
			else if(hh == 12 && util.match("/([aA][mM])/", date))
			{
				// 12:00 AM is midnight.
				hh = 0;
			}

			// The set() call below does not touch MILLISECOND, so the result keeps the millisecond
			// of the moment it was created.
			DateTime theResult = new DateTime();

			// Unlike the other locale overloads, this one accepts a null locale.
			if(locale != null && locale.equalsIgnoreCase("US"))
			{
				theResult.locale = US;
			}

			// A lenient calendar rolls out-of-range values forward, so "2001-02-30" becomes March
			// 2.
			theResult.set(y, m, d, hh, mm, ss);
			return theResult;
		}
		catch(Exception x)
		{
			// Reached when, for example, a digit run is too large for int, as in
			// "99999999999-1-1", where parseInt throws.
			Msg.err("DateTime.getInstance(String): Invalid date string: " + date, x);
			return null;
		}
	}

	public static DateTime getInstance(long date, String locale)
	{
		DateTime d = new DateTime(new Date(date));
		if(locale.equalsIgnoreCase("US"))
		{
			d.locale = US;
		}
		return d;
	}

	public static DateTime getInstance(Date date)
	{
		// "" never equals "US", so these one-argument overloads always give the UTC layout.
		return getInstance(date, "");
	}

	public static DateTime getInstance(String date)
	{
		return getInstance(date, "");
	}

	public static DateTime getInstance(long date)
	{
		return getInstance(date, "");
	}



	// ===========================================================================
	// = simple accessor way =

	public int getYear()
	{
		return theCalendar.get(Calendar.YEAR);
	}

	public int getMonth()
	{
		return theCalendar.get(Calendar.MONTH) + 1; // zero-based
	}

	public int getDay()
	{
		return theCalendar.get(Calendar.DAY_OF_MONTH);
	}

	public int getHour()
	{
		return theCalendar.get(Calendar.HOUR_OF_DAY);
	}

	public int getHourAPM()
	{
		// Calendar.HOUR runs 0 to 11, so both noon and midnight give 0.
		return theCalendar.get(Calendar.HOUR);
	}

	public int getMinute()
	{
		return theCalendar.get(Calendar.MINUTE);
	}

	public int getSecond()
	{
		return theCalendar.get(Calendar.SECOND);
	}

	public int getWeekday()
	{
		// Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday).
		return theCalendar.get(Calendar.DAY_OF_WEEK);
	}



	// ===========================================================================
	// = simple mutator way =

	/** month is 0 based. */
	public DateTime set(int year, int month, int day, int hour, int minute, int second)
	{
		theCalendar.set(year, month, day, hour, minute, second);
		return this;
	}

	/** month is 0 based. */
	public DateTime set(int year, int month, int day)
	{
		theCalendar.set(year, month, day);
		return this;
	}

	public DateTime setYMD(int year, int month, int day)
	{
		return set(year, month, day);
	}

	public DateTime setHMS(int h, int m, int s)
	{
		// getMonth() is 1-based, so 1 is subtracted to get back Calendar's index; the date stays
		// the same.
		theCalendar.set(getYear(), getMonth() - 1, getDay(), h, m, s);
		return this;
	}



	// ===========================================================================
	// = to string =

	public String toString()
	{
		// Calendar.toString lists the calendar's internal fields; it does not give a formatted
		// date.
		return theCalendar.toString();
	}

	public String getFormatted(String format)
	{
		for(int i = 0; i < format.length(); i++)
		{
			char fc = format.charAt(i);
		}

		Msg.err("DateTime.getFormatted(): FIXME");
		return null;
	}

	public String getNumericTimeString()
	{
		return Sprint.f("%02d%02d%02d").a(getHour()).a(getMinute()).a(getSecond()).end();
	}

	public String getTimeString()
	{
		return Sprint.f("%02d:%02d:%02d").a(getHour()).a(getMinute()).a(getSecond()).end();
	}

	public String getHourMinuteString()
	{
		// The hour has no padding; the minute is padded to two digits.
		return Sprint.f("%d:%02d").a(getHour()).a(getMinute()).end();
	}

	public String getMinuteSecondString()
	{
		return Sprint.f("%d:%02d").a(getMinute()).a(getSecond()).end();
	}

	public String getYearString()
	{
		return Sprint.f("%04d").a(getYear()).end();
	}

	public String getMonthString()
	{
		return Sprint.f("%d").a(getMonth()).end();
	}

	public String getWeekdayString()
	{
		// getWeekday is 1 to 7, which matches the array where index 0 is an unused blank, so 1
		// gives "Sun".
		return Sprint.f("%s").a(Weekdays[getWeekday()]).end();
	}

	public String getNumericDateString()
	{
		// US gives month-day-year digits, and every other locale gives year-month-day.
		if(locale == US)
		{
			return Sprint.f("%02d%02d%04d").a(getMonth()).a(getDay()).a(getYear()).end();
		}
		else
		{
			return Sprint.f("%04d%02d%02d").a(getYear()).a(getMonth()).a(getDay()).end();
		}
	}

	public String getDateString()
	{
		if(locale == US)
		{
			return Sprint.f("%02d/%02d/%04d").a(getMonth()).a(getDay()).a(getYear()).end();
		}
		else
		{
			return Sprint.f("%04d-%02d-%02d").a(getYear()).a(getMonth()).a(getDay()).end();
		}
	}

	public String getYearMonthString()
	{
		if(locale == US)
		{
			return Sprint.f("%d/%04d").a(getMonth()).a(getYear()).end();
		}
		else
		{
			return Sprint.f("%04d-%d").a(getYear()).a(getMonth()).end();
		}
	}

	public String getYearStartOfMonthString()
	{
		// Gives the same layout as getYearMonthString.
		if(locale == US)
		{
			return Sprint.f("%d/%04d").a(getMonth()).a(getYear()).end();
		}
		else
		{
			return Sprint.f("%04d-%d").a(getYear()).a(getMonth()).end();
		}
	}

	public String getStartOfYearStartOfMonthString()
	{
		// Only January shows the year together with the month; every other month shows just its
		// number. Even the US branch puts the year first.
		if(getMonth() == 1)
		{
			if(locale == US)
			{
				return Sprint.f("%04d/%d").a(getYear()).a(getMonth()).end();
			}
			else
			{
				return Sprint.f("%04d-%d").a(getYear()).a(getMonth()).end();
			}
		}
		else
		{
			return Sprint.f("%d").a(getMonth()).end();
		}
	}

	public String getMonthDayString()
	{
		if(locale == US)
		{
			return Sprint.f("%d/%d").a(getMonth()).a(getDay()).end();
		}
		else
		{
			return Sprint.f("%d-%d").a(getMonth()).a(getDay()).end();
		}
	}

	public String getStartOfMonthString()
	{
		// Gives the same layout as getMonthDayString.
		if(locale == US)
		{
			return Sprint.f("%d/%d").a(getMonth()).a(getDay()).end();
		}
		else
		{
			return Sprint.f("%d-%d").a(getMonth()).a(getDay()).end();
		}
	}

	public String getMonthDayHourMinuteString()
	{
		if(locale == US)
		{
			return Sprint.f("%d/%d %02d:%02d").a(getMonth()).a(getDay()).a(getHour()).a(getMinute()).end();
		}
		else
		{
			return Sprint.f("%d-%d %02d:%02d").a(getMonth()).a(getDay()).a(getHour()).a(getMinute()).end();
		}
	}

	public String getHourMinuteMonthDayString()
	{
		if(locale == US)
		{
			return Sprint.f("%02d:%02d %d/%d").a(getHour()).a(getMinute()).a(getMonth()).a(getDay()).end();
		}
		else
		{
			return Sprint.f("%02d:%02d %d-%d").a(getHour()).a(getMinute()).a(getMonth()).a(getDay()).end();
		}
	}

	public String getDateTimeString()
	{
		if(locale == US)
		{
			return Sprint.f(
				"%02d/%02d/%04d %02d:%02d:%02d").a(getMonth()).a(getDay()).a(getYear()).a(getHour()).a(getMinute()).a(getSecond()).end();
		}
		else
		{
			return Sprint.f(
				"%04d-%02d-%02d %02d:%02d:%02d").a(getYear()).a(getMonth()).a(getDay()).a(getHour()).a(getMinute()).a(getSecond()).end();
		}
	}

	public Date getDate()
	{
		// Calendar.getTime returns a new Date, so changing it does not affect this object.
		return theCalendar.getTime();
	}

	public long getTime()
	{
		return getDate().getTime();
	}

	public Calendar getCalendar()
	{
		// Returns the live calendar; changes made through it change this DateTime.
		return theCalendar;
	}



	// ===========================================================================
	// = misc =

	public DateTime add(Date d)
	{
		// Treats d's epoch milliseconds as a length of time: new Date(3600000) adds one hour.
		theCalendar.setTime(new Date(getTime() + d.getTime()));
		return this;
	}

	public DateTime subtract(Date d)
	{
		theCalendar.setTime(new Date(getTime() - d.getTime()));
		return this;
	}

	public DateTime add(int y, int m, int d)
	{
		// getMonth() is 1-based, hence m-1. The time of day is kept, and the lenient calendar
		// carries any overflow. From 2001-12-31, (0,0,60) gives day 91 of December, which is
		// 2002-03-01. Then (0,13,30) gives month index 15 and day 31 of 2002, which is April 31
		// 2003, rolled to 2003-05-01.
		theCalendar.set(getYear() + y, getMonth() + (m-1), getDay() + d);
		return this;
	}



	// ===========================================================================
	// = Test =
	// ===========================================================================

	public static void main(String args[])
	{
		test1(args);
	}

	protected static void test1(String args[])
	{
		DateTime d1 = getInstance("2000-01-01 00:00:00");
		System.err.println("DateTime.test1(): d1 2000-01-01 00:00:00=" + d1.getDate().toString());
		System.err.println("DateTime.test1(): d1 2000-01-01 00:00:00=" + d1.getDateTimeString());

		DateTime d2 = getInstance("12/31/97 23:59:59");
		System.err.println("DateTime.test1(): d2 12/31/97 23:59:59=" + d2.getDate().toString());
		System.err.println("DateTime.test1(): d2 12/31/97 23:59:59=" + d2.getDateTimeString());

		DateTime d3 = getInstance("2000-12-31 11:59:59pm");
		System.err.println("DateTime.test1(): d3 2000-12-31 11:59:59pm=" + d3.getDate().toString());
		System.err.println("DateTime.test1(): d3 2000-12-31 11:59:59pm=" + d3.getDateTimeString());

		DateTime d4 = getInstance("12/31/2001 12:59:59 PM");
		System.err.println("DateTime.test1(): d4 12/31/2001 12:59:59 PM=" + d4.getDate().toString());
		System.err.println("DateTime.test1(): d4 12/31/2001 12:59:59 PM=" + d4.getDateTimeString());

		// An empty string matches none of the patterns, so every default from the regex parse is
		// used.
		DateTime d5 = getInstance("");
		System.err.println("DateTime.test1(): d5=" + d5.getDate().toString());
		System.err.println("DateTime.test1(): d5=" + d5.getDateTimeString());

		d4.add(0, 0, 60);
		System.err.println("DateTime.test1(): d4 12/31/2001 12:59:59 PM+=(0,0,60)=" + d4.getDate().toString());
		System.err.println("DateTime.test1(): d4 12/31/2001 12:59:59 PM+=(0,0,60)=" + d4.getDateTimeString());

		d4.add(0, 13, 30);
		System.err.println("DateTime.test1(): d4 12/31/2001 12:59:59 PM+=(0,13,30)=" + d4.getDate().toString());
		System.err.println("DateTime.test1(): d4 12/31/2001 12:59:59 PM+=(0,13,30)=" + d4.getDateTimeString());
	}
}
