/*
 * Holds a named route with two stop lists, one for the main direction and one for the reverse,
 * plus a color string. The name is fixed by the constructor; the lists and the color stay null
 * until they are set.
 */
package net.pelnonor.komutta.model;

import java.util.ArrayList;

public class AngkotRouteWithNodes {

  private ArrayList<RouteNode> main;
  private ArrayList<RouteNode> reverse;
  private String color;
  private String name;

  public AngkotRouteWithNodes(String name) {
    this.name = name;
  }

  public String getColor() {
    return color;
  }

  public ArrayList<RouteNode> getMain() {
    return main;
  }

  public String getName() {
    return name;
  }

  public ArrayList<RouteNode> getReverse() {
    return reverse;
  }

  public void setColor(String color) {
    this.color = color;
  }

  public void setMain(ArrayList<RouteNode> main) {
    this.main = main;
  }

  public void setReverse(ArrayList<RouteNode> reverse) {
    this.reverse = reverse;
  }
}
