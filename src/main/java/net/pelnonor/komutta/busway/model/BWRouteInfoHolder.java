/*
 * Pairs a node name with a list of StopItem entries. That list stays null until setOwner supplies
 * it, and because setOwner takes a raw List, the element types go unchecked.
 */
package net.pelnonor.komutta.busway.model;

import java.util.List;

import net.pelnonor.komutta2.busway.model.StopItem;

public class BWRouteInfoHolder {
  private String nodeName;
  private List<StopItem> owner;

  public BWRouteInfoHolder(String nodeName) {
    this.nodeName = nodeName;
  }

  public String getNodeName() {
    return this.nodeName;
  }

  public List<StopItem> getOwner() {
    return this.owner;
  }

  public void setNodeName(String nodeName) {
    this.nodeName = nodeName;
  }

  public void setOwner(List owner) {
    this.owner = owner;
  }
}
