/*
 * One calendar cell: a DateItem for the day, a DateTasks summary for that day and a boolean flag.
 * getFlag, isDisabled, isOtherMonth, setFlag and setOutsideMonth all read or write that same flag.
 * Parceling writes date and tasks as nested Parcelables and then the flag; the private constructor
 * reads them back in that order with each class's loader.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class DateInfo implements Parcelable {
  private DateItem date;
  private DateTasks tasks;
  private boolean flag;

  public DateItem getDate() {
    return date;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(this.date, flags);
    dest.writeParcelable(this.tasks, flags);
    dest.writeByte(this.flag ? (byte) 1 : (byte) 0);
  }

  private DateInfo(Parcel in) {
    this.date = in.readParcelable(DateItem.class.getClassLoader());
    this.tasks = in.readParcelable(DateTasks.class.getClassLoader());
    this.flag = in.readByte() != 0;
  }

  public static final Parcelable.Creator<DateInfo> CREATOR =
      new Parcelable.Creator<DateInfo>() {
        @Override
        public DateInfo createFromParcel(Parcel source) {
          return new DateInfo(source);
        }

        @Override
        public DateInfo[] newArray(int size) {
          return new DateInfo[size];
        }
      };

  public DateInfo() {}

  public DateTasks getTasks() {
    return tasks;
  }

  public boolean getFlag() {
    return flag;
  }

  public void setDate(DateItem date) {
    this.date = date;
  }

  public void setTasks(DateTasks tasks) {
    this.tasks = tasks;
  }

  public void setFlag(boolean flag) {
    this.flag = flag;
  }

  @Override
  public String toString() {
    // Missing parts print as "null".
    return date + ": " + tasks;
  }

  public DateItem getDateItem() {
    return getDate();
  }

  public DateTasks getDateTasks() {
    return getTasks();
  }

  public boolean isDisabled() {
    return getFlag();
  }

  public void setDateItem(DateItem date) {
    setDate(date);
  }

  public void setDateTasks(DateTasks tasks) {
    setTasks(tasks);
  }

  /** A day of the previous or next month filling the calendar grid. */
  public void setOutsideMonth(boolean outsideMonth) {
    setFlag(outsideMonth);
  }

  public boolean isOtherMonth() {
    return getFlag();
  }
}
