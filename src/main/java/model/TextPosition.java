/*
 * An immutable Parcelable pairing optional text with an x and y float, so a text and its position
 * can pass between Android components. All three fields are final and set once, either in the
 * constructor or from a Parcel.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public class TextPosition implements Parcelable {
    @Nullable
    private final String text;
    private final float x;
    private final float y;

    public TextPosition(@Nullable String text, float x, float y){
        this.text = text;
        this.x = x;
        this.y = y;
    }

    @Nullable public String getText() {
        return text;
    }

    public float getX(){
        return x;
    }

    public float getY(){
        return y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as string, float, float, which the Parcel constructor must read back in the same
        // order; a null text survives the round trip as null.
        dest.writeString(this.text);
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
    }

    protected TextPosition(Parcel in) {
        this.text = in.readString();
        this.x = in.readFloat();
        this.y = in.readFloat();
    }

    /**
     * Android locates this field by the name CREATOR to rebuild instances and arrays of them.
     */
    public static final Parcelable.Creator<TextPosition> CREATOR = new Parcelable.Creator<TextPosition>() {
        @Override
        public TextPosition createFromParcel(Parcel source) {
            return new TextPosition(source);
        }

        @Override
        public TextPosition[] newArray(int size) {
            return new TextPosition[size];
        }
    };
}
