package net.pelnonor.komutta.model;

public class NodePicture {

  private String date;
  private String pictureLink;

  public String getDate() {
    return date;
  }

  public String getPictureLink() {
    return pictureLink;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public void setPictureLink(String pictureLink) {
    this.pictureLink = pictureLink;
  }
}
