/*
 * Groups check-ins under one date label. add appends to a list that starts empty; setCheckIns
 * replaces that list, and later add calls append to the new one.
 */
package net.pelnonor.komutta.model;

import java.util.ArrayList;
import java.util.List;

public class CheckInProfileItem {

  private String dateLabel;
  private List<UserCheckIn> checkIns = new ArrayList<>();

  public void add(UserCheckIn item){
    checkIns.add(item);
  }

  public List<UserCheckIn> getCheckIns() {
    return checkIns;
  }

  public String getDateLabel() {
    return dateLabel;
  }

  public void setCheckIns(List<UserCheckIn> checkIns) {
    this.checkIns = checkIns;
  }

  public void setDateLabel(String dateLabel) {
    this.dateLabel = dateLabel;
  }
}
