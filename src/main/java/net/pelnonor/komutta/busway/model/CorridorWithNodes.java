/*
 * Groups a corridor's name and colour with two ordered RouteNode lists, one for the main direction
 * and one for the reverse. The constructor sets only the name; main, reverse and color stay null
 * until their setters run.
 */
package net.pelnonor.komutta.busway.model;

import java.util.ArrayList;

import net.pelnonor.komutta.model.RouteNode;

public class CorridorWithNodes {
  private ArrayList<RouteNode> main;
  private ArrayList<RouteNode> reverse;
  private String name;
  private String color;

  public CorridorWithNodes(String name) {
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
