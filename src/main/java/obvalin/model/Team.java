/*
 * Holds a team name and id and carries both through Android parcels, name first.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Team implements Parcelable {

    private String name;
    private int teamId;

    public static Creator<Team> CREATOR = new Creator<Team>() {
        @Override
        public Team createFromParcel(Parcel source) {
            return new Team(source);
        }

        @Override
        public Team[] newArray(int size) {
            return new Team[size];
        }
    };

    public String getName() {
        return name;
    }

    public Team() {
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);

        dest.writeInt(this.teamId);
    }

    private Team(Parcel in) {
        this.name = in.readString();
        teamId = in.readInt();

    }

    /**
     * Two teams are equal when their names match, and teamId is ignored. A null name on this
     * object throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Team && name.equals(((Team) o).name);
    }
}
