/*
 * A calendar day with a zero-based month, the convention Calendar and GregorianCalendar use, plus
 * localized day and month names. create fills every member; ofDay sets only the day, leaving month
 * and year at 0 and both names null. getFormattedDate turns the stored numbers into a date-time
 * string through DateUtils.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import obvalin.utility.DateUtils;

public final class DateItem implements Parcelable {
  private int day,month,year;
  private String  dayName,monthName;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.day);
    dest.writeInt(this.month);
    dest.writeInt(this.year);
    dest.writeString(this.dayName);
    dest.writeString(this.monthName);
  }

  public DateItem(Parcel in) {
    this.day = in.readInt();
    this.month = in.readInt();
    this.year = in.readInt();
    this.dayName=in.readString();
    this.monthName=in.readString();
 }

  public static Parcelable.Creator<DateItem> CREATOR =
      new Parcelable.Creator<DateItem>() {
        @Override
        public DateItem createFromParcel(Parcel source) {
          return new DateItem(source);
        }

        @Override
        public DateItem[] newArray(int size) {
          return new DateItem[size];
        }
      };

  public DateItem() {}

  public static DateItem ofDay(int day) {
    DateItem item = new DateItem();
    item.day = day;
    return item;
  }
  public static DateItem create(int dayD,int monthD,int yearD) {
    DateItem item = new DateItem();

    item.day = dayD;
    item.month = monthD;
    item.year = yearD;
    // Names use the default locale. Each comes from its own formatted string.
    SimpleDateFormat simpledateformat = new SimpleDateFormat("EEEE");
    // The calendar is lenient, so an out-of-range day such as 32 is rolled into the next month
    // when the names are computed, while day, month and year are stored as given.
    GregorianCalendar calendar = new GregorianCalendar(yearD, monthD, dayD);
    item.dayName=simpledateformat.format(calendar.getTime());
    item.monthName=new SimpleDateFormat("MMMM").format(calendar.getTime());

    return item;
  }

  public int getDay() {
    return day;
  }

  public int getMonth() {
    return month;
  }

  public int getYear() {
    return year;
  }

  @Override
  public String toString() {
    // Adds 1 to the stored zero-based month, so month 0 prints as 1.
    return day + "("+dayName+"), "+(month+1)+"("+monthName+"), "+year;
  }
public String getFormattedDate(){
    Calendar calendar=Calendar.getInstance();
    // set changes only the date fields, so hour, minute and second stay those of the moment of the
    // call, and the time part of the result differs from call to call.
    calendar.set(year , month , day);
    return DateUtils.getInstance().format(calendar.getTime(),"yyyy-MM-dd HH:mm:ss");
}

public String getDate() {
    // Returns the formatted string, not a DateItem.
    return getFormattedDate();
}
}
