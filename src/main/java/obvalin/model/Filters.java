/*
 * Search and filter settings: a query, include and exclude string lists, templates and an int
 * limit. The getters normalize values for callers: a missing include or exclude list comes back as
 * a new empty list, and the query is trimmed and lower-cased. The parcel order is limit, excludes,
 * templates, includes, query, and the protected constructor reads them in that order.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import obvalin.utility.Utils;

public final class Filters implements Parcelable {
  private int limit;
  private ArrayList<String> excludes;
  private ArrayList<Template> templates;
  private ArrayList<String> includes;
  private String query;

  public Filters() {}

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.limit);
    dest.writeStringList(this.excludes);
    dest.writeTypedList(this.templates);
    dest.writeStringList(this.includes);
    dest.writeString(this.query);
  }

  protected Filters(Parcel in) {
    this.limit = in.readInt();
    this.excludes = in.createStringArrayList();
    this.templates = in.createTypedArrayList(Template.CREATOR);
    this.includes = in.createStringArrayList();
    this.query = in.readString();
  }

  public static final Parcelable.Creator<Filters> CREATOR =
      new Parcelable.Creator<Filters>() {
        @Override
        public Filters createFromParcel(Parcel source) {
          return new Filters(source);
        }

        @Override
        public Filters[] newArray(int size) {
          return new Filters[size];
        }
      };

  public int getLimit() {
    return limit;
  }

  public ArrayList<String> getIncludes() {
    // When includes is null, a fresh empty list is returned; adding to it stores nothing, so
    // callers must use setIncludes.
    return includes == null ? new ArrayList<String>() : includes;
  }

  public ArrayList<String> getExcludes() {
    // Same rule as getIncludes: a fresh list is returned, and changes to it are not kept.
    return excludes == null ? new ArrayList<String>() : excludes;
  }

  public String getNormalizedQuery() {
    // For example, "  Box A " becomes "box a" and null becomes ""; toLowerCase uses the default
    // locale.
    return Utils.nullToEmpty(query).trim().toLowerCase();
  }

  public ArrayList<Template> getTemplates() {
    // Returned as stored, so unlike the include and exclude lists it may be null.
    return templates;
  }

  public void setIncludes(ArrayList<String> includes) {
    this.includes = includes;
  }

  public void setExcludes(ArrayList<String> excludes) {
    this.excludes = excludes;
  }

  public void setQuery(String query) {
    this.query = query;
  }

  public void setLimit(int limit) {
    this.limit = limit;
  }

  public void setTemplates(ArrayList<Template> templates) {
    this.templates = templates;
  }

  public String getFilterText() {
    return getNormalizedQuery();
  }

  /** The chosen TaskSortingFilter code (kept as the limit). */
  public int getSortingFilterCode() {
    return getLimit();
  }

  public String getFilterString() {
    return getNormalizedQuery();
  }
}
