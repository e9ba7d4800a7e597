package fr.cg64.nature64.data.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralrilix.framework.utils.PzString;

import fr.cg64.nature64.R;

public class CG64Image implements Parcelable {
    public String url;
    public String title;
    public String copyright;
    public String author;

    // /////////////////////////////////////////////////////////////////////
    // Constructors
    // /////////////////////////////////////////////////////////////////////
    public CG64Image() {
    }

    public CG64Image(Parcel parcel) {
        readFromParcel(parcel);
    }

    // /////////////////////////////////////////////////////////////////////
    // Conforme au Parcelable
    // /////////////////////////////////////////////////////////////////////
    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(copyright);
        dest.writeString(author);
    }

    /**
     * Android uses this creator to rebuild instances from a parcel, through the Parcel constructor
     * and readFromParcel.
     */
    public static final Parcelable.Creator<CG64Image> CREATOR = new Parcelable.Creator<CG64Image>() {

        public CG64Image createFromParcel(Parcel in) {
            return new CG64Image(in);
        }

        public CG64Image[] newArray(int size) {
            return new CG64Image[size];
        }
    };

    // /////////////////////////////////////////////////////////////////////
    // Methodes privees
    // /////////////////////////////////////////////////////////////////////
    private void readFromParcel(Parcel in) {
        url = in.readString();
        title = in.readString();
        copyright = in.readString();
        author = in.readString();
    }

    public String getCaptionString(Context context) {
        String s = "";
        StringBuilder stringBuilder = new StringBuilder();

        if (title != null && !title.equals("") && !title.equals("null")) {
            stringBuilder.append(PzString.capitalizeFirstLetter(title)).append("\n");

            if (author != null && !author.equals("") && !author.equals("null")) {
                stringBuilder.append("\n").append(context.getString(R.string.caption_author))
                        .append(" : ").append(author);
            }

            if (copyright != null && !copyright.equals("") && !copyright.equals("null")) {
                stringBuilder.append("\n").append(context.getString(R.string.caption_copyright))
                        .append(" : ").append(copyright);
            }

            s = stringBuilder.toString();
        } else {
            stringBuilder.append(context.getString(R.string.caption_no_title));
            s = stringBuilder.toString();
        }

        return s;
    }
}
