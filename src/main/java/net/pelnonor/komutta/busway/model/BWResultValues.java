/*
 * Holds one result row (two colour strings, a message, an int code and a node name) and lets
 * Android pass it between components as a Parcelable. The Parcel constructor reads the fields in
 * the same order that writeToParcel writes them: string, string, string, int, string. A field
 * added to one side but not the other shifts every later value, so the two must change together.
 * CREATOR is the hook Android calls to rebuild single instances and arrays from a parcel.
 */
package net.pelnonor.komutta.busway.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BWResultValues implements Parcelable {

  private String color1;
  private String color2;
  private String msg;
  private int code;
  private String nodeName;

  public BWResultValues(String color1, String color2, String msg, int code, String nodeName) {
    this.color1 = color1;
    this.color2 = color2;
    this.msg = msg;
    this.code = code;
    this.nodeName = nodeName;
  }

  /**
   * The read order must match writeToParcel exactly, because a Parcel has no field names, only a
   * position in the stream.
   */
  public BWResultValues(Parcel in) {
    this.color1 = in.readString();
    this.color2 = in.readString();
    this.msg = in.readString();
    this.code = in.readInt();
    this.nodeName = in.readString();
  }

  /**
   * Returns 0 because no field is a file descriptor.
   */
  public int describeContents() {
    return 0;
  }

  public int getCode() {
    return this.code;
  }

  public String getColor1() {
    return this.color1;
  }

  public String getColor2() {
    return this.color2;
  }

  public String getMsg() {
    return this.msg;
  }

  public String getNodeName() {
    return this.nodeName;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public void setColor1(String color1) {
    this.color1 = color1;
  }

  public void setColor2(String color2) {
    this.color2 = color2;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public void setNodeName(String nodeName) {
    this.nodeName = nodeName;
  }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.color1);
    dest.writeString(this.color2);
    dest.writeString(this.msg);
    dest.writeInt(this.code);
    dest.writeString(this.nodeName);
  }

  public static final Parcelable.Creator<BWResultValues> CREATOR = new Parcelable.Creator<BWResultValues>() {
    public BWResultValues createFromParcel(Parcel in) {
      return new BWResultValues(in);
    }

    public BWResultValues[] newArray(int size) {
      return new BWResultValues[size];
    }
  };
}
